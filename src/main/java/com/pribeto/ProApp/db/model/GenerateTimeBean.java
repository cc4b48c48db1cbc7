/*
 * Gathers the input for timing reminders: a user id, a member id, a dining time and a list of
 * DrugRemaindBean entries.
 */
package com.pribeto.ProApp.db.model;

import java.util.List;

public class GenerateTimeBean {

	/**
	 * 用户id
	 */
	private String userID;

	/**
	 * 成员id
	 */
	private String memberID;

	/**
	 * 吃饭时间
	 */
	private String diningTime = "30";

	/**
	 * This stays null until setDrugList is called. There is no empty-list default.
	 */
	private List<DrugRemaindBean> drugList;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	/**
	 * The default is the string "30" rather than a number, so callers must parse it themselves.
	 */
	public String getDiningTime() {
		return diningTime;
	}

	public void setDiningTime(String diningTime) {
		this.diningTime = diningTime;
	}

	public String getMemberID() {
		return memberID;
	}

	public void setMemberID(String memberID) {
		this.memberID = memberID;
	}

	public List<DrugRemaindBean> getDrugList() {
		return drugList;
	}

	public void setDrugList(List<DrugRemaindBean> drugList) {
		this.drugList = drugList;
	}

}
