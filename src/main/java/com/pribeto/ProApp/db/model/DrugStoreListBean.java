/*
 * Holds one pharmacy entry: description, id, logo image url, name and type, all as plain strings.
 * It has the same fields as PharmacyInformationBean plus drugStoreType. FocuspharmacyBean keeps a
 * list of these.
 */
package com.pribeto.ProApp.db.model;

/**
 * With no constructor declared, every field starts null until its setter is called.
 */
public class DrugStoreListBean {
	/**药店简介*/
	private String drugStoreDescription;
	/**药店id*/
	private String drugStoreID;
	/**药店logo*/
	private String drugStoreImageUrl;
	/**药店名称*/
	private String drugStoreName;
	/**药店类型*/
	private String drugStoreType;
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
	public String getDrugStoreName() {
		return drugStoreName;
	}
	public void setDrugStoreName(String drugStoreName) {
		this.drugStoreName = drugStoreName;
	}
	/**
	 * The type is kept as a raw string. No set of allowed values is checked here.
	 */
	public String getDrugStoreType() {
		return drugStoreType;
	}
	public void setDrugStoreType(String drugStoreType) {
		this.drugStoreType = drugStoreType;
	}
	/**
	 * All five fields are printed, with null values appearing as the text "null".
	 */
	@Override
	public String toString() {
		return "DrugStoreListBean [drugStoreDescription="
				+ drugStoreDescription + ", drugStoreID=" + drugStoreID
				+ ", drugStoreImageUrl=" + drugStoreImageUrl
				+ ", drugStoreName=" + drugStoreName + ", drugStoreType="
				+ drugStoreType + "]";
	}
	
}
