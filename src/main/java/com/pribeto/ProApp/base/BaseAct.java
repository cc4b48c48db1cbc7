/*
 * Base activity for the app's screens. onCreate opens the local database, opens the drug database
 * only when its file already exists, takes the push agent, and stores the screen size both in
 * fields and in the "PHHC" preferences. onResume and onPause forward to MobclickAgent, so
 * subclasses are counted without calls of their own. The dialog helpers give subclasses one alert
 * style, one tracked progress dialog, and a content dialog that any tap closes.
 */
package com.pribeto.ProApp.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.pribeto.ProApp.db.dao.DBOpenHelper;
import com.pribeto.ProApp.db.dao.DrugDBOpenHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * Base for the app's activities: opens the local and drug databases, keeps the screen size and
 * the push agent, and shows the common dialogs.
 */
public class BaseAct extends FragmentActivity {

	/** 当前定位城市及坐标 */
	public static String city = "北京";
	/**
	 * Static like city, so every activity sees the last coordinates stored; both start at 0.
	 */
	public static double geoLat;
	public static double geoLng;
	/** 最近选择的成员头像及其位置 */
	protected static String photoFlag = "";
	protected static int photoIndex;

	protected SQLiteDatabase localDB;
	protected SQLiteDatabase drugDB;
	protected String userId;
	protected String device_token;
	protected PushAgent mPushAgent;
	protected String aliasRule;
	/**
	 * Holds only the alert most recently built by showDialog; each call replaces it.
	 */
	protected AlertDialog dialog;
	protected int screenWidth;
	protected int screenHeight;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localDB = DBOpenHelper.newInstanceOflocaDB(this).getWritableDatabase();
		// LoadingAct copies drug_info on the first start, after this runs: opening it before the
		// copy would create an empty database in its place.
		if (getDatabasePath("drug_info").exists()) {
			drugDB = DrugDBOpenHelper.newInstanceOfdrugDB(this).getWritableDatabase();
		}
		mPushAgent = PushAgent.getInstance(this);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// This is rewritten each time an activity is created, and commit() writes it
		// synchronously.
		getSharedPreferences("PHHC", MODE_PRIVATE).edit().putInt("screenWidth", screenWidth)
				.putInt("screenHeight", screenHeight).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public String getUserID() {
		// Falls back to "" when no user ID is stored.
		return getSharedPreferences("PHHC", MODE_PRIVATE).getString("userID", "");
	}

	protected void showDialog(String title, String message, Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("确定", null);
		// Back does not close this alert; only the OK button does, and its null listener just
		// dismisses it.
		builder.setCancelable(false);
		dialog = builder.create();
		dialog.show();
	}

	protected void showProgressDialog(String message, Context context) {
		// Each call makes a new dialog and drops the reference to the previous one, so
		// dismissProgressDialog closes only the latest one.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	protected void dismissProgressDialog() {
		// Does nothing when no progress dialog has been shown yet.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/** 显示以view为内容的对话框，返回键、点击外部或点击内容均可关闭 */
	protected void showDialogWithCancel(View view, int gravity) {
		final Dialog cancelDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		cancelDialog.setContentView(view);
		cancelDialog.getWindow().setGravity(gravity);
		cancelDialog.setCanceledOnTouchOutside(true);
		// Replaces any click listener the view already had, so a tap anywhere on the content
		// closes the dialog.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDialog.dismiss();
			}
		});
		cancelDialog.show();
	}
}
