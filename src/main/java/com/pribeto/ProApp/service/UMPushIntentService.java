/*
 * Turns an incoming push message into a stored news record. The intent's "body" extra holds JSON
 * whose own "body" field is a JSON string, and that string's "custom" field is a JSON array
 * string. Only the first array element is read, and its fields go into one sendMessageTable row
 * together with the stored user id.
 */
package com.pribeto.ProApp.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.pribeto.ProApp.db.dao.DBOpenHelper;
import com.pribeto.ProApp.db.model.SendMessageBean;
import com.pribeto.ProApp.utils.LogUtil;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import org.json.JSONArray;
import org.json.JSONObject;

public class UMPushIntentService extends UmengBaseIntentService {
	private String TAG = UMPushIntentService.class.getSimpleName();
	private String sql;
	private SendMessageBean messageBean;
	private String userId;

	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);

		try {
			String message = intent.getStringExtra("body");
			UMessage msg = new UMessage(new JSONObject(message));
			LogUtil.e(message);
			LogUtil.e(msg.toString());
			String body = new JSONObject(message).getString("body");
			JSONObject jo = new JSONObject(body);
			JSONArray jsonArray = new JSONArray(jo.getString("custom"));

			// Only the first element is used; an empty array makes get(0) throw, so nothing is
			// stored.
			JSONObject jsonObject = (JSONObject) jsonArray.get(0);

			LogUtils.e(jsonObject.getString("shopID"));
			SharedPreferences sp = getSharedPreferences("PHHC", Context.MODE_PRIVATE);
			// Falls back to the default when no user id has been saved, and the insert still goes
			// ahead.
			String userId = sp.getString("userID", "");

			SQLiteDatabase database = DBOpenHelper.newInstanceOflocaDB(getApplication()).getWritableDatabase();
			String imgUrl = jsonObject.getString("imgUrl");
			String sendBlockContent = "insert into sendMessageTable(userID,drugStoreID,sendNewsID,sendTime,sendTitle,sendPhotoUrl,sendDescription,showType,hasRead)"
					+ "values('"
					+ userId
					+ "','"
					+ jsonObject.getString("shopID")
					+ "','"
					+ jsonObject.getString("newsID")
					+ "',"
					+ "'"
					+ jsonObject.getString("publishTime")
					+ "','"
					+ jsonObject.getString("title") + "','" + jsonObject.getString("imgUrl") + "','','1','1')";

			// values are bound as parameters rather than concatenated into the statement
			String sendNewsContent = "insert into sendMessageTable(userID,drugStoreID,sendNewsID,sendTime,sendTitle,sendDescription,sendPhotoUrl,showType,hasRead) values "
					+ "(?,?,?,?,?,?,?,'1','1')";
			// Placeholders follow the column list, which puts sendDescription before sendPhotoUrl,
			// so "content" is bound before "imgUrl". Any missing key throws before the insert
			// runs.
			database.execSQL(sendNewsContent, new Object[] { userId, jsonObject.getString("shopID"),
					jsonObject.getString("newsID"), jsonObject.getString("publishTime"), jsonObject.getString("title"),
					jsonObject.getString("content"), jsonObject.getString("imgUrl") });

			LogUtils.e(sendNewsContent);
		} catch (Exception e) {
			// Malformed JSON, missing keys and database errors are all only logged, so that
			// message is dropped.
			LogUtil.e(e.getMessage());
		}

	}

}
