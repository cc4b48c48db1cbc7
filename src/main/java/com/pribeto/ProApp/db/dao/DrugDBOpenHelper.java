/*
 * One SQLiteOpenHelper per process for the version-1 "drug_info" database. onCreate and onUpgrade
 * are empty, so the tables must already be in the file when it is opened.
 */
package com.pribeto.ProApp.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the prebuilt "drug_info" database that LoadingAct copies from res/raw; it is only read.
 */
public class DrugDBOpenHelper extends SQLiteOpenHelper {
	private DrugDBOpenHelper(Context context) {
		super(context, "drug_info", null, 1);
	}

	private static DrugDBOpenHelper drugDBhelper = null;

	public static DrugDBOpenHelper newInstanceOfdrugDB(Context context) {
		// The first context passed in is kept for the life of the process.
		if (drugDBhelper == null) {
			drugDBhelper = new DrugDBOpenHelper(context);
		}
		return drugDBhelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
