/*
 * Plain holder of a drug's name, basic and product IDs, and description. MannualAddAct copies the
 * name and both IDs into its reminder bean when the picker returns one.
 */
package com.pribeto.ProApp.db.model;

import java.io.Serializable;

/** A drug chosen for an interaction query or a reminder, passed on as the "drugsBean" extra. */
public class DrugsBean implements Serializable {
	/**
	 * A fixed ID lets a serialized instance be read back as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String drugName;
	private String basicDrugId;
	private String productDrugId;
	private String drugDescription;

	public String getDrugName() {
		return drugName;
	}

	public void setDrugName(String drugName) {
		this.drugName = drugName;
	}

	public String getBasicDrugId() {
		return basicDrugId;
	}

	public void setBasicDrugId(String basicDrugId) {
		this.basicDrugId = basicDrugId;
	}

	public String getProductDrugId() {
		return productDrugId;
	}

	public void setProductDrugId(String productDrugId) {
		this.productDrugId = productDrugId;
	}

	public String getDrugDescription() {
		return drugDescription;
	}

	public void setDrugDescription(String drugDescription) {
		this.drugDescription = drugDescription;
	}

	@Override
	public String toString() {
		// Lists all four fields; null ones print as "null".
		return "DrugsBean [drugName=" + drugName + ", basicDrugId=" + basicDrugId
				+ ", productDrugId=" + productDrugId + ", drugDescription=" + drugDescription + "]";
	}
}
