/*
 * Holds one pharmacy's description, id, logo image url and name as plain strings. DataBean keeps a
 * list of these. Unlike DrugStoreListBean, it has no store type field.
 */
package com.pribeto.ProApp.db.model;

public class PharmacyInformationBean {
	
	/**药店简介*/
	private String drugStoreDescription;
	/**药店ID*/
	private String drugStoreID;
	/**药店logo*/
	private String drugStoreImageUrl;
	/**药店名称*/
	private String drugStoreName;
	public String getDrugStoreDescription() {
		return drugStoreDescription;
	}
	public void setDrugStoreDescription(String drugStoreDescription) {
		this.drugStoreDescription = drugStoreDescription;
	}
	public String getDrugStoreID() {
		return drugStoreID;
	}
	public void setDrugStoreID(String drugStoreID) {
		this.drugStoreID = drugStoreID;
	}
	public String getDrugStoreImageUrl() {
		return drugStoreImageUrl;
	}
	public void setDrugStoreImageUrl(String drugStoreImageUrl) {
		this.drugStoreImageUrl = drugStoreImageUrl;
	}
	/**
	 * The name is returned as set. With no constructor, it is null until setDrugStoreName is
	 * called.
	 */
	public String getDrugStoreName() {
		return drugStoreName;
	}
	public void setDrugStoreName(String drugStoreName) {
		this.drugStoreName = drugStoreName;
	}
	/**
	 * The printed label matches the class name. The four fields appear in declaration order.
	 */
	@Override
	public String toString() {
		return "PharmacyInformationBean [drugStoreDescription="
				+ drugStoreDescription + ", drugStoreID=" + drugStoreID
				+ ", drugStoreImageUrl=" + drugStoreImageUrl
				+ ", drugStoreName=" + drugStoreName + "]";
	}

}
