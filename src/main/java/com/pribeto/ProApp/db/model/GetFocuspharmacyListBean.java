/*
 * Wraps a FocuspharmacyBean with an int result code.
 */
package com.pribeto.ProApp.db.model;

public class GetFocuspharmacyListBean {

	/**状态码*/
	private int result;
	/**数据体*/
	private FocuspharmacyBean data;
	
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	
	/**
	 * This is null until set, so callers must check it before reading the inner list.
	 */
	public FocuspharmacyBean getData() {
		return data;
	}
	public void setData(FocuspharmacyBean data) {
		this.data = data;
	}
	@Override
	public String toString() {
		return "GetFocuspharmacyListBean [result=" + result + ", data=" + data
				+ "]";
	}
	
}
