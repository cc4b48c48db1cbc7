/*
 * Holds one checking result for a drug: a mechanism text, a level, a description and the drug's
 * system id. Every value is a string set through its setter, and none is parsed or validated here.
 */
package com.pribeto.ProApp.db.model;

public class ResultListBean {

	/**
	 * 机制
	 */
	private String mechanism;

	/**
	 * 提示级别
	 */
	private String resultLevel;

	/**
	 * 描述
	 */
	private String resultDescription;

	/**
	 * 系统内的通用名id
	 */
	private String systemDrugID;

	public String getSystemDrugID() {
		return systemDrugID;
	}

	public void setSystemDrugID(String systemDrugID) {
		this.systemDrugID = systemDrugID;
	}

	public String getResultDescription() {
		return resultDescription;
	}

	public void setResultDescription(String resultDescription) {
		this.resultDescription = resultDescription;
	}

	/**
	 * The level is a raw string, so any ordering or severity comparison is left to callers.
	 */
	public String getResultLevel() {
		return resultLevel;
	}

	public void setResultLevel(String resultLevel) {
		this.resultLevel = resultLevel;
	}

	public String getMechanism() {
		return mechanism;
	}

	public void setMechanism(String mechanism) {
		this.mechanism = mechanism;
	}

	/**
	 * The fields print in declaration order, not in the order of the accessors above.
	 */
	@Override
	public String toString() {
		return "ResultListBean [mechanism=" + mechanism + ", resultLevel="
				+ resultLevel + ", resultDescription=" + resultDescription
				+ ", systemDrugID=" + systemDrugID + "]";
	}

}
