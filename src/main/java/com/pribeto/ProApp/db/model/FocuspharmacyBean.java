/*
 * Carries the data part of a followed-pharmacies reply: an error reason, a state code and a list
 * of DrugStoreListBean entries. GetFocuspharmacyListBean wraps it with a numeric result.
 */
package com.pribeto.ProApp.db.model;

import java.util.List;

public class FocuspharmacyBean {

	/**错误原因*/
	private String errorReason;
	/**状态码*/
	private String stateCode;
	/**相关药店列表*/
	private List<DrugStoreListBean> drugStoreList;
	public String getErrorReason() {
		return errorReason;
	}
	public void setErrorReason(String errorReason) {
		this.errorReason = errorReason;
	}
	/**
	 * The state code is a String here, so comparing it with DataBean's int code needs a
	 * conversion.
	 */
	public String getStateCode() {
		return stateCode;
	}
	public void setStateCode(String stateCode) {
		this.stateCode = stateCode;
	}
	public List<DrugStoreListBean> getDrugStoreList() {
		return drugStoreList;
	}
	public void setDrugStoreList(List<DrugStoreListBean> drugStoreList) {
		this.drugStoreList = drugStoreList;
	}
	/**
	 * The list prints through each DrugStoreListBean's toString, giving nested brackets.
	 */
	@Override
	public String toString() {
		return "FocuspharmacyBean [errorReason=" + errorReason + ", stateCode="
				+ stateCode + ", drugStoreList=" + drugStoreList + "]";
	}
	
	
}
