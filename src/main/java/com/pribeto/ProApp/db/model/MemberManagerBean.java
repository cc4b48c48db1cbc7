/*
 * Immutable list row holding only a member ID, nickname and photo key, all set by the constructor
 * and never changed.
 */
package com.pribeto.ProApp.db.model;

/**
 * 家庭成员列表的一行: memberID, nickName and photo ("remind_user1".."remind_user8").
 */
public class MemberManagerBean {
	private String memberID;
	private String nickName;
	private String photo;

	public MemberManagerBean(String memberID, String nickName, String photo) {
		this.memberID = memberID;
		this.nickName = nickName;
		this.photo = photo;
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
}
