/*
 * Reuses AddMemberAct's screen and save path and overrides three hooks. loadMember fills the
 * fields from memberInfoTable instead of defaults, restTimeIntent tells RestTimeAct which member
 * is shown, and saveToDB updates the existing row. onClick handles only the delete view and passes
 * every other view to the parent. Deletion uses the same post helper, and local rows are removed
 * only after the server accepts.
 */
package com.pribeto.ProApp.user.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.localalarm.AlarmQueries;
import com.pribeto.ProApp.localalarm.LocalAlarmManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成员详情: shows one family member (extras "memberID", "titleName"), saves edits like AddMemberAct and deletes
 * the member on the server (deleteMember), then with its drugs and taking times from the local tables.
 */
public class MemberDetailAct extends AddMemberAct {

	@Override
	protected void loadMember() {
		// Replaces the random ID the parent would create, so save, the duplicate check and delete
		// all act on this existing member.
		memberID = getIntent().getStringExtra("memberID");
		title.setText(getIntent().getStringExtra("titleName"));
		Cursor cursor = localDB.rawQuery("select nickName,photo,sex,mobileNumber,birthDay,getupTime,breakfastTime,"
				+ "lunchTime,dinnerTime,sleepTime from memberInfoTable where memberID = ?", new String[] { memberID });
		// When no row matches, the views keep their layout text and photo keeps its default.
		if (cursor.moveToNext()) {
			text_under_portrait.setText(cursor.getString(0));
			honey_name_text_view.setText(cursor.getString(0));
			photo = cursor.getString(1);
			// "0" shows 女; any other value, null included, shows 男, matching the "1"/"0" that save
			// writes.
			sex_text_view.setText("0".equals(cursor.getString(2)) ? "女" : "男");
			cellphone_text_view.setText(cursor.getString(3));
			birthday_text_view.setText(cursor.getString(4));
			restTimeBean.setWakeUpTime(cursor.getString(5));
			restTimeBean.setBreakfastTime(cursor.getString(6));
			restTimeBean.setLunchTime(cursor.getString(7));
			restTimeBean.setDinnerTime(cursor.getString(8));
			restTimeBean.setSleepTime(cursor.getString(9));
		}
		cursor.close();
		View tv_delete = findViewById(R.id.tv_delete);
		tv_delete.setVisibility(View.VISIBLE);
		// Registered here because the parent's onCreate id list does not include tv_delete.
		tv_delete.setOnClickListener(this);
	}

	@Override
	protected Intent restTimeIntent() {
		return new Intent(this, RestTimeAct.class).putExtra("detail", "detail").putExtra("memberID", memberID);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.tv_delete) {
			super.onClick(v);
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setTitle("提示");
		builder.setMessage("确定删除该成员吗？");
		builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("userID", userID);
					obj.put("memberID", memberID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				showProgressDialog("正在删除...", MemberDetailAct.this);
				post("deleteMember", obj, "删除失败", new Runnable() {
					@Override
					public void run() {
						// takeTimeTable and drugInfoTable rows go before the member row, all
						// selected by the same userID and memberID pair.
						Object[] args = new Object[] { userID, memberID };
						localDB.execSQL("delete from takeTimeTable where userID = ? and memberID = ?", args);
						localDB.execSQL("delete from drugInfoTable where userID = ? and memberID = ?", args);
						localDB.execSQL("delete from memberInfoTable where userID = ? and memberID = ?", args);
						// Alarms are rebuilt from the tables just cleared only while SettingAct's
						// reminder switch is on; an empty drugStoreName is replaced by 购药宝.
						if (getSharedPreferences("PHHC", MODE_PRIVATE).getBoolean("isButtonChecked", false)) {
							String cropName = getSharedPreferences("PHHC", MODE_PRIVATE).getString("drugStoreName", "");
							LocalAlarmManager.createAlarmClock(userID, cropName.equals("") ? "购药宝" : cropName,
									new AlarmQueries(localDB), MemberDetailAct.this);
						}
						finish();
						overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
					}
				});
			}
		});
		builder.setNegativeButton("取消", null);
		dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void saveToDB(Object[] args) {
		// Takes the args in AddMemberAct's order, whose last two entries, memberID and userID,
		// fill the where clause here.
		localDB.execSQL("update memberInfoTable set nickName = ?,photo = ?,mobileNumber = ?,sex = ?,birthDay = ?,"
				+ "getupTime = ?,breakfastTime = ?,lunchTime = ?,dinnerTime = ?,sleepTime = ? where memberID = ? and userID = ?",
				args);
	}
}
