/*
 * One message row with sender, news ID, time, title, description, both photo URLs, show type and
 * read flag, all public String fields with no methods.
 */
package com.pribeto.ProApp.db.model;

/**
 * 推送来的药店资讯，对应sendMessageTable的一行。
 */
public class SendMessageBean {
	public String userID;
	public String drugStoreID;
	public String sendNewsID;
	public String sendTime;
	public String sendTitle;
	public String sendDescription;
	public String sendPhotoUrl;
	public String photoLocalUrl;
	public String showType;
	public String hasRead;
}
