/*
 * Holds one news message: a publish time, title, summary, image url and news id, all as unparsed
 * strings. There is no constructor, so each field is null until its setter runs.
 */
package com.pribeto.ProApp.db.model;

public class MessageBean {
	/**发布时间*/
	private String sendTime;
	/**标题*/
	private String sendTitle;
	/**摘要*/
	private String sendDescription;
	/**图片地址*/
	private String sendPhotoUrl;
	/**资讯Id*/
	private String sendNewsID;
	/**
	 * The time is returned exactly as stored. No date parsing or formatting happens here.
	 */
	public String getSendTime() {
		return sendTime;
	}
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
	public String getSendTitle() {
		return sendTitle;
	}
	public void setSendTitle(String sendTitle) {
		this.sendTitle = sendTitle;
	}
	public String getSendDescription() {
		return sendDescription;
	}
	public void setSendDescription(String sendDescription) {
		this.sendDescription = sendDescription;
	}
	public String getSendPhotoUrl() {
		return sendPhotoUrl;
	}
	public void setSendPhotoUrl(String sendPhotoUrl) {
		this.sendPhotoUrl = sendPhotoUrl;
	}
	public String getSendNewsID() {
		return sendNewsID;
	}
	public void setSendNewsID(String sendNewsID) {
		this.sendNewsID = sendNewsID;
	}
	/**
	 * All five fields are printed in declaration order. Null fields show as "null", which helps
	 * tell missing data apart from empty strings in logs.
	 */
	@Override
	public String toString() {
		return "MessageBean [sendTime=" + sendTime + ", sendTitle="
				+ sendTitle + ", sendDescription=" + sendDescription
				+ ", sendPhotoUrl=" + sendPhotoUrl + ", sendNewsID="
				+ sendNewsID + "]";
	}
	
	
}
