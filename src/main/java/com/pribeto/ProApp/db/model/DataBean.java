/*
 * Carries a pharmacy-list reply: a list of PharmacyInformationBean entries, an error reason text
 * and a numeric state code. Each field is set and read only through its accessor pair.
 */
package com.pribeto.ProApp.db.model;

import java.util.List;

public class DataBean {

	private List<PharmacyInformationBean> drugStoreList;

	private String errorReason;

	/**
	 * This is an int, so it reads 0 until set, unlike FocuspharmacyBean, which keeps its state
	 * code as a String.
	 */
	private int stateCode;

	public List<PharmacyInformationBean> getDrugStoreList() {
		return drugStoreList;
	}

	public void setDrugStoreList(List<PharmacyInformationBean> drugStoreList) {
		this.drugStoreList = drugStoreList;
	}

	public String getErrorReason() {
		return errorReason;
	}

	public void setErrorReason(String errorReason) {
		this.errorReason = errorReason;
	}

	public int getStateCode() {
		return stateCode;
	}

	public void setStateCode(int stateCode) {
		this.stateCode = stateCode;
	}

	@Override
	public String toString() {
		// The printed label is ConcernedPharmaciesBean rather than DataBean, so that is the text
		// to search for in logs. The list prints through each element's toString.
		return "ConcernedPharmaciesBean [drugStoreList=" + drugStoreList
				+ ", errorReason=" + errorReason + ", stateCode=" + stateCode
				+ "]";
	}

}
