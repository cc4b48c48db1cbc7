/*
 * Holds three strings that describe one drug product: a specification text, a factory and a
 * product drug id. Nothing is validated, trimmed or copied.
 */
package com.pribeto.ProApp.db.model;

public class CompanyItem {
	String drugSpecifications;
	String factory;
	String productDrugId;
	
	
	
	public String getDrugSpecifications() {
		return drugSpecifications;
	}



	public void setDrugSpecifications(String drugSpecifications) {
		this.drugSpecifications = drugSpecifications;
	}



	public String getFactory() {
		return factory;
	}



	public void setFactory(String factory) {
		this.factory = factory;
	}



	public String getProductDrugId() {
		return productDrugId;
	}



	public void setProductDrugId(String productDrugId) {
		this.productDrugId = productDrugId;
	}



	/**
	 * This is the only constructor, so every instance needs all three values up front. A null
	 * argument leaves that field null, and the setters can replace each value afterwards.
	 */
	public CompanyItem(String drugSpecifications, String factory,
			String productDrugId) {
		super();
		this.drugSpecifications = drugSpecifications;
		this.factory = factory;
		this.productDrugId = productDrugId;
	}



	

}
