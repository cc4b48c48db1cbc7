/*
 * Collects one member's fields in text views. Each field is edited through a dialog fragment whose
 * callback writes the new value back into its view, while the rest times live in restTimeBean and
 * return from RestTimeAct through onActivityResult. onCreate calls loadMember before it shows the
 * portrait, so a subclass can fill memberID, photo and the views first. save checks the input
 * locally and sends a JSON object through post. Only after the server accepts does it write the
 * row through saveToDB, which a subclass can override to update instead of insert.
 */
package com.pribeto.ProApp.user.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.base.BaseAct;
import com.pribeto.ProApp.db.model.RestTimeBean;
import com.pribeto.ProApp.user.adapter.MemberManagerApdater;
import com.pribeto.ProApp.user.fra.ChangeHoneyNameDialogFra;
import com.pribeto.ProApp.user.fra.ChangeSexDialogFra;
import com.pribeto.ProApp.user.fra.InputBirthdayFrag;
import com.pribeto.ProApp.user.fra.InputCellphoneNumDialogFra;
import com.pribeto.ProApp.user.fra.SelectPortraitDialogFra;
import com.pribeto.ProApp.utils.JsonReplaceUtils;
import com.pribeto.ProApp.utils.JudgeNetworkState;
import com.pribeto.ProApp.utils.ToastHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

import java.util.UUID;

/**
 * 添加家庭成员: portrait, nickname (unique for the account), sex, phone, birthday and rest times; saved to the
 * server with modifyMember under a new memberID, then into memberInfoTable. MemberDetailAct edits one.
 */
public class AddMemberAct extends BaseAct implements View.OnClickListener {
	protected TextView title, text_under_portrait, honey_name_text_view, sex_text_view, cellphone_text_view,
			birthday_text_view;
	protected ImageView portraitImage;
	/**
	 * photo holds a drawable entry name such as "remind_user4", not a resource id;
	 * MemberManagerApdater.portrait turns it into the drawable.
	 */
	protected String userID, memberID, photo = "remind_user4";
	/**
	 * Passed to RestTimeAct as the "resttime" extra and replaced as a whole object when a result
	 * comes back.
	 */
	protected RestTimeBean restTimeBean = new RestTimeBean();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_add_member);
		userID = getUserID();
		title = (TextView) findViewById(R.id.title);
		text_under_portrait = (TextView) findViewById(R.id.text_under_portrait);
		honey_name_text_view = (TextView) findViewById(R.id.honey_name_edit_text);
		sex_text_view = (TextView) findViewById(R.id.sex_text_view);
		cellphone_text_view = (TextView) findViewById(R.id.cellphone_text_view);
		birthday_text_view = (TextView) findViewById(R.id.birthday_text_view);
		portraitImage = (ImageView) findViewById(R.id.portrait_image);
		// Every view listed here is routed to onClick below; MemberDetailAct registers its delete
		// view separately in its own loadMember.
		for (int id : new int[] { R.id.back, R.id.save, R.id.portrait, R.id.honey_name, R.id.sex, R.id.cellphone,
				R.id.birthday, R.id.selfinfo_relax_time }) {
			findViewById(id).setOnClickListener(this);
		}
		// Must run after the findViewById calls, since loadMember writes to title and the text
		// views; the portrait is set afterwards because loadMember may change photo.
		loadMember();
		portraitImage.setImageResource(MemberManagerApdater.portrait(photo));
	}

	/** A new member: the suggested rest times, sex 男. */
	protected void loadMember() {
		// A fresh random ID on each open, so the duplicate-name query in save can only match other
		// members' rows.
		memberID = UUID.randomUUID().toString();
		title.setText("添加成员");
		sex_text_view.setText("男");
		restTimeBean.setWakeUpTime("07:00");
		restTimeBean.setBreakfastTime("07:30");
		restTimeBean.setLunchTime("12:00");
		restTimeBean.setDinnerTime("18:00");
		restTimeBean.setSleepTime("22:00");
	}

	protected Intent restTimeIntent() {
		return new Intent(this, RestTimeAct.class).putExtra("add", "add");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
			break;
		case R.id.save:
			save();
			break;
		case R.id.selfinfo_relax_time:
			// The request goes out with code 3001, but onActivityResult checks only the result
			// code, not this request code.
			startActivityForResult(restTimeIntent().putExtra("resttime", restTimeBean), 3001);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			break;
		case R.id.portrait:
			SelectPortraitDialogFra portraitFra = SelectPortraitDialogFra.newInstance(1);
			Bundle bundle = new Bundle();
			bundle.putString("portrait_database", photo);
			portraitFra.setArguments(bundle);
			portraitFra.setConfirmInterface(new SelectPortraitDialogFra.ConfirmInterface() {
				@Override
				public void onConfirmInterface(String portrait) {
					// A null choice falls back to "4", so photo always keeps the "remind_user"
					// prefix; for example "7" gives "remind_user7".
					photo = "remind_user" + (portrait == null ? "4" : portrait);
					portraitImage.setImageResource(MemberManagerApdater.portrait(photo));
				}
			});
			portraitFra.show(getFragmentManager(), "selectPortraitDialogFragment");
			break;
		case R.id.honey_name:
			ChangeHoneyNameDialogFra nameFra = ChangeHoneyNameDialogFra.newInstance(1);
			Bundle nameBundle = new Bundle();
			// Pre-fills the dialog with the name currently shown.
			nameBundle.putString("nickName", honey_name_text_view.getText().toString());
			nameFra.setArguments(nameBundle);
			nameFra.setConfirmInterface(new ChangeHoneyNameDialogFra.ConfirmInterface() {
				@Override
				public void onConfirmInterface(String honeyName) {
					text_under_portrait.setText(honeyName);
					honey_name_text_view.setText(honeyName);
				}
			});
			nameFra.show(getFragmentManager(), "changeHoneyNameDialogFragment");
			break;
		case R.id.sex:
			// setArguments below replaces the bundle newInstance built, so the dialog's tick
			// follows the sex shown now rather than this "男".
			ChangeSexDialogFra sexFra = ChangeSexDialogFra.newInstance("男");
			Bundle sexBundle = new Bundle();
			sexBundle.putString("sex", sex_text_view.getText().toString());
			sexFra.setArguments(sexBundle);
			sexFra.setConfirmInterface(new ChangeSexDialogFra.ConfirmInterface() {
				@Override
				public void onConfirmInterface(String sex) {
					// The dialog answers "man" or "woman"; any answer other than "woman" shows 男.
					sex_text_view.setText(sex.equals("woman") ? "女" : "男");
				}
			});
			sexFra.show(getFragmentManager(), "changeSexDialogFragment");
			break;
		case R.id.cellphone:
			InputCellphoneNumDialogFra phoneFra = InputCellphoneNumDialogFra.newInstance(1);
			Bundle phoneBundle = new Bundle();
			phoneBundle.putString("number", cellphone_text_view.getText().toString());
			phoneFra.setArguments(phoneBundle);
			phoneFra.setConfirmInterface(new InputCellphoneNumDialogFra.ConfirmInterface() {
				@Override
				public void onConfirmInterface(String cellphoneNum) {
					cellphone_text_view.setText(cellphoneNum);
				}
			});
			phoneFra.show(getFragmentManager(), "inputCellphoneNumDialogFragment");
			break;
		case R.id.birthday:
			// With zeros the dialog starts at the "date" argument, or at today when that is not
			// yyyy-MM-dd, as it is for a still-empty birthday.
			InputBirthdayFrag birthdayFra = InputBirthdayFrag.newInstance(0, 0, 0);
			Bundle dateBundle = new Bundle();
			dateBundle.putString("date", birthday_text_view.getText().toString());
			birthdayFra.setArguments(dateBundle);
			birthdayFra.setConfirmInterface(new InputBirthdayFrag.ConfirmInterface() {
				@Override
				public void onConfirmInterface(int year, int month, int day) {
					// The month arrives 1-based and is zero-padded, so 2001, 3, 9 becomes
					// "2001-03-09", the form InputBirthdayFrag parses back.
					birthday_text_view.setText(String.format("%d-%02d-%02d", year, month, day));
				}
			});
			birthdayFra.show(getFragmentManager(), "inputBirthdayDialogFragment");
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 3002 replaces the bean; any other result keeps the current times.
		if (resultCode == 3002) {
			restTimeBean = (RestTimeBean) data.getSerializableExtra("resttime");
		}
	}

	private void save() {
		String nickName = honey_name_text_view.getText().toString();
		// memberID != ? leaves out this member's own row, so MemberDetailAct can save an unchanged
		// name, while another member of the same user with that name blocks the save.
		Cursor cursor = localDB.rawQuery(
				"select nickName from memberInfoTable where userID = ? and nickName = ? and memberID != ?",
				new String[] { userID, nickName, memberID });
		boolean isRepeated = cursor.getCount() > 0;
		cursor.close();
		// The checks run in order: empty name, then duplicate name, then network; the query has
		// already run even when the name is empty.
		if (nickName.length() == 0) {
			showDialog("提示", "请输入昵称", this);
		} else if (isRepeated) {
			showDialog("提示", "昵称已存在", this);
		} else if (!JudgeNetworkState.isConnected(this)) {
			ToastHelper.toastLong(this, "网络无连接，请检查网络");
		} else {
			showProgressDialog("正在保存...", this);
			// Sex goes to the server and to memberInfoTable as "1" for 男 and "0" otherwise;
			// MemberDetailAct reads "0" back as 女.
			final String sex = sex_text_view.getText().toString().equals("男") ? "1" : "0";
			JSONObject obj = new JSONObject();
			try {
				obj.put("userID", userID);
				obj.put("memberID", memberID);
				obj.put("nickName", nickName);
				obj.put("sex", sex);
				obj.put("photo", photo);
				obj.put("birthDay", birthday_text_view.getText().toString());
				obj.put("mobileNumber", cellphone_text_view.getText().toString());
				obj.put("getupTime", restTimeBean.getWakeUpTime());
				obj.put("breakfastTime", restTimeBean.getBreakfastTime());
				obj.put("lunchTime", restTimeBean.getLunchTime());
				obj.put("dinnerTime", restTimeBean.getDinnerTime());
				obj.put("sleepTime", restTimeBean.getSleepTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs only after the server has accepted the call and updateTime has been stored; it
			// reads the views again, so the local row gets what is on screen at that moment.
			post("modifyMember", obj, "保存失败", new Runnable() {
				@Override
				public void run() {
					// The order must match the placeholders of both saveToDB statements: the ten
					// fields first, then memberID and userID, which fill either the last two
					// columns or the where clause.
					saveToDB(new Object[] { honey_name_text_view.getText().toString(), photo,
							cellphone_text_view.getText().toString(), sex, birthday_text_view.getText().toString(),
							restTimeBean.getWakeUpTime(), restTimeBean.getBreakfastTime(), restTimeBean.getLunchTime(),
							restTimeBean.getDinnerTime(), restTimeBean.getSleepTime(), memberID, userID });
					AlertDialog.Builder builder = new AlertDialog.Builder(AddMemberAct.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
					builder.setTitle("提示");
					builder.setMessage("保存成功");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					// Not cancelable, so the screen closes only through 确定.
					builder.setCancelable(false);
					dialog = builder.create();
					dialog.show();
				}
			});
		}
	}

	/**
	 * Posts obj as the form field "json" to the member call of the user API. When the server accepts it, its
	 * updateTime goes into accountInfoTable and done runs; otherwise the server's reason, or failText, is shown.
	 */
	protected void post(String call, JSONObject obj, final String failText, final Runnable done) {
		// Both callbacks dismiss the progress dialog, so callers open one with showProgressDialog
		// before calling post.
		RequestParams params = new RequestParams();
		params.addBodyParameter("json", obj.toString());
		new HttpUtils().send(HttpRequest.HttpMethod.POST, "http://server.example:8111/guarder/api/user/" + call, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						dismissProgressDialog();
						showDialog("提示", failText, AddMemberAct.this);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissProgressDialog();
						try {
							// The reply is parsed at two levels: the outer "result" must be "200",
							// then data's "stateCode" must be "100"; data is read before either
							// check, so a reply without it, like any missing key or bad JSON, ends
							// in the catch with failText.
							JSONObject baseData = new JSONObject(JsonReplaceUtils.commonReplaceMethod(responseInfo.result));
							JSONObject data = baseData.getJSONObject("data");
							if (!baseData.getString("result").equals("200")) {
								showDialog("提示", baseData.getString("error"), AddMemberAct.this);
							} else if (!data.getString("stateCode").equals("100")) {
								showDialog("提示", data.getString("errorReason"), AddMemberAct.this);
							} else {
								// The account's updateTime is written before done runs, so it is
								// stored even if done then throws.
								localDB.execSQL("update accountInfoTable set updateTime = ? where userID = ?",
										new Object[] { data.getString("updateTime"), userID });
								done.run();
							}
						} catch (Exception e) {
							e.printStackTrace();
							showDialog("提示", failText, AddMemberAct.this);
						}
					}
				});
	}

	/** args: nickName, photo, mobileNumber, sex, birthDay, the five times, memberID, userID */
	protected void saveToDB(Object[] args) {
		// isFamily is written as the literal '0' for every member added here.
		localDB.execSQL("insert into memberInfoTable (nickName,photo,mobileNumber,sex,birthDay,getupTime,breakfastTime,"
				+ "lunchTime,dinnerTime,sleepTime,memberID,userID,isFamily) values(?,?,?,?,?,?,?,?,?,?,?,?,'0')", args);
	}
}
