/*
 * Read-only snapshot of one member: owner and member IDs, nickname, family flag, photo key, phone,
 * sex, birthday and the five rest times. All are strings set once by the constructor. It is
 * Serializable so it can travel as the Intent extra that MannualAddAct reads.
 */
package com.pribeto.ProApp.db.model;

import java.io.Serializable;

/**
 * One row of memberInfoTable, in column order; photo is a key from remind_user1 to remind_user8.
 */
public class MemberInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userID, memberID, nickName, isFamily, photo, mobileNumber, sex, birthDay;
	private String wakeUpTime, breakfastTime, lunchTime, dinnerTime, sleepTime;

	/**
	 * Takes thirteen strings in a fixed order; the compiler cannot catch two swapped times, which
	 * would just store wrong values.
	 */
	public MemberInfoBean(String userID, String memberID, String nickName, String isFamily, String photo,
			String mobileNumber, String sex, String birthDay, String wakeUpTime, String breakfastTime,
			String lunchTime, String dinnerTime, String sleepTime) {
		this.userID = userID;
		this.memberID = memberID;
		this.nickName = nickName;
		this.isFamily = isFamily;
		this.photo = photo;
		this.mobileNumber = mobileNumber;
		this.sex = sex;
		this.birthDay = birthDay;
		this.wakeUpTime = wakeUpTime;
		this.breakfastTime = breakfastTime;
		this.lunchTime = lunchTime;
		this.dinnerTime = dinnerTime;
		this.sleepTime = sleepTime;
	}

	public String getUserID() {
		return userID;
	}

	public String getMemberID() {
		return memberID;
	}

	public String getNickName() {
		return nickName;
	}

	public String getPhoto() {
		return photo;
	}

	/**
	 * The meal and sleep getters return the stored string as is; MannualAddAct treats an empty one
	 * as an unset rest time.
	 */
	public String getBreakfastTime() {
		return breakfastTime;
	}

	public String getLunchTime() {
		return lunchTime;
	}

	public String getDinnerTime() {
		return dinnerTime;
	}

	public String getSleepTime() {
		return sleepTime;
	}
}
