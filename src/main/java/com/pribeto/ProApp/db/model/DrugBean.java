/*
 * Names one drug by a display name plus two id strings, a product-drug id and a basic-drug id. It
 * is mutable through setters and printable through toString.
 */
package com.pribeto.ProApp.db.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape. Adding,
 * removing or renaming fields changes it and breaks reading of previously serialized instances.
 */
public class DrugBean implements Serializable{
	/**
	 * 药品名称
	 */
	private String drugName;
	/**
	 * 商品通用名id
	 */
	private String productDrugID;
	/**
	 * 基本药物id
	 */
	private String basicDrugID;

	public String getDrugName() {
		return drugName;
	}

	public void setDrugName(String drugName) {
		this.drugName = drugName;
	}

	public String getProductDrugID() {
		return productDrugID;
	}

	public void setProductDrugID(String productDrugID) {
		this.productDrugID = productDrugID;
	}

	public String getBasicDrugID() {
		return basicDrugID;
	}

	public void setBasicDrugID(String basicDrugID) {
		this.basicDrugID = basicDrugID;
	}

	@Override
	public String toString() {
		return "DrugBean [drugName=" + drugName + ", productDrugID="
				+ productDrugID + ", basicDrugID=" + basicDrugID + "]";
	}

}
