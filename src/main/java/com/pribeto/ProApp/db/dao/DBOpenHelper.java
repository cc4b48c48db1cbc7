/*
 * Opens the local SQLite database localuserdata at version 2 through one shared helper. On first
 * creation it builds five tables for drug info, dose times, account info, members and sent
 * messages. SQLiteOpenHelper calls onCreate only when the database file does not exist yet, and
 * calls onUpgrade when an existing file has a lower version.
 */
package com.pribeto.ProApp.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	/**
	 * Private, so instances come only from newInstanceOflocaDB.
	 */
	private DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	private static DBOpenHelper localDBhelper = null;
	
	/**
	 * The context from the first call is kept for the life of the process; later calls return that
	 * same helper whatever context they pass.
	 */
	public static DBOpenHelper newInstanceOflocaDB(Context context)
	{
		if(localDBhelper == null)
		{
			localDBhelper = new DBOpenHelper(context, "localuserdata", null, 2);
		}
		return localDBhelper;
	}
	
	/**创建表*/
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The first three tables use plain CREATE TABLE, which fails if the table exists; this is
		// safe here because onCreate runs only on a new file. The last two use IF NOT EXISTS.
		String createdrugInfoTableSQL = "Create  TABLE drugInfoTable(\n" +
				"userID char(36) NOT NULL\n" +

				", memberID char(36) NOT NULL\n" +
				", productDrugID varchar(36)\n" +
				", basicDrugID varchar(36)\n" +
				", guideDrugID varchar(36)NOT NULL\n" +
				", drugName nvarchar(100) NOT NULL\n" +
				", remark varchar(36)\n" +
				")";
		db.execSQL(createdrugInfoTableSQL);
		
		String createtakeTimeTableSQL = "Create  TABLE takeTimeTable(\n" +
				"userID char(36) NOT NULL\n" +
				", memberID char(36) NOT NULL\n" +
				", guideDrugID char(36) NOT NULL\n" +
				", productDrugID varchar(36)\n" +
				", basicDrugID varchar(36)\n" +
				", takeDate text NOT NULL\n" +
				", takeTimes text NOT NULL\n" +
				", takeMethod varchar(36)\n" +
				", takeFrequency varchar(36)\n" +
				", takeCycle varchar(36)\n" +
				", takeDose varchar(36) NOT NULL\n" +
				", takeDoseUnit varchar(36) NOT NULL\n" +
				", takeState varchar(36) NOT NULL\n" +
				", takeNote text \n" +
				")";
		db.execSQL(createtakeTimeTableSQL);
		
		// state defaults to '0' when an insert leaves it out; the newline before default is just
		// whitespace to SQLite.
		String accountInfoTable = "Create  TABLE accountInfoTable(\n" +
				"userID char(36) NOT NULL\n" +
				", mobileNumber char(36) NOT NULL\n" +
				", password char(36) NOT NULL\n" +
				", updateTime varchar(36) NOT NULL\n" +
				", inviteCode varchar(6)\n" +
				", state varchar(1)\n default '0')";
		db.execSQL(accountInfoTable);
		// Columns with no declared type, such as nickName, get no type affinity in SQLite and keep
		// values as they are stored.
		String creatememberInfoTableSQL = "CREATE TABLE IF NOT EXISTS memberInfoTable(userID NOT NULL,memberID char(36) NOT NULL, " +
				"nickName NOT NULL, isFamily NOT NULL, photo, mobileNumber, sex, birthDay, " +
				"getupTime, breakfastTime, lunchTime, dinnerTime, sleepTime)";
		db.execSQL(creatememberInfoTableSQL);
		String createsendMessageTableSQL = "CREATE TABLE IF NOT EXISTS sendMessageTable(userID NOT NULL,drugStoreID char(36),sendNewsID char(36) NOT NULL," +
				" sendTime NOT NULL, sendTitle NOT NULL,sendDescription,sendPhotoUrl NOT NULL, photoLocalUrl , showType, hasRead)";
		db.execSQL(createsendMessageTableSQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
