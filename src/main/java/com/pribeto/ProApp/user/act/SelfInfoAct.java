/*
 * Loads the current member's profile and rest times from memberInfoTable on two background
 * threads, then posts message 1 to a main-thread Handler that fills the views. Each row opens a
 * dialog fragment whose confirm callback only rewrites the shown text, or tempPhoto for the
 * portrait, while RestTimeAct's result replaces restTimeBean. Saving runs saveAndIsRepeated
 * (nickname check), then save (POST of a JSON body), then, on result "200" with stateCode "100",
 * saveInfoToDB, which updates two local tables and finishes. isModify compares the views against
 * the loaded *_database fields so that the back button can offer to save.
 */
package com.pribeto.ProApp.user.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.base.BaseAct;
import com.pribeto.ProApp.db.model.RestTimeBean;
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
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfInfoAct extends BaseAct {

	RelativeLayout portrait;
	RelativeLayout honey_name;
	RelativeLayout sex;
	RelativeLayout cellphone;
	RelativeLayout birthday;
	RelativeLayout self_relax_time;

	TextView title;

	FrameLayout back;
	private TextView tv_delete;

	ImageView portraitImage;

	TextView text_under_portrait;
	// 昵称
	TextView honey_name_text_view;
	// 性别
	TextView sex_text_view;
	// 手机号
	TextView cellphone_text_view;
	// 生日
	TextView birthday_text_view;
	TextView save;// 保存修改
	// 休息时间数据
	private RestTimeBean restTimeBean;
	private String isFamily;
	/********
	 * 数据库里的字段
	 ********/

	int year_database, month_database, day_database;
	/**
	 * Holds the photo name as loaded, for example "remind_user3"; the handler maps it to a
	 * drawable and isModify compares tempPhoto against it.
	 */
	String portrait_database = "";
	String honeyName_database = "";
	String sex_database = "";
	String cellphoneNum_database = "";
	String birthday_database = "";
	private Cursor cursor;// 游标

	private boolean isRepeated;// 昵称是否重复
	private boolean cellphoneSame;// 判断电话是否是原来电话
	String databaseName;

	/**
	 * Set equal to userID in onCreate and used as the key of the member query.
	 */
	protected String memberID;
	private String userID;// 账户ID
	/**
	 * Starts as the loaded photo name and is replaced by the picker with "remind_userN"; this is
	 * the value save sends and saveInfoToDB stores.
	 */
	private String tempPhoto;// 修改临时头像

	// 作息时间
	private String getupTime = "";
	/**
	 * These loaded copies stay fixed while restTimeBean may be replaced from RestTimeAct, so
	 * isModify can detect a change in the rest times.
	 */
	private String breakfastTime = "";
	private String lunchTime = "";
	private TextView title2;
	private String dinnerTime = "";
	private String sleepTime = "";

	protected String nickName;// 昵称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complete_personal_information);

		// 读取账户ID
		SharedPreferences preference = getSharedPreferences("PHHC", MODE_PRIVATE);
		// Defaults to "" when no userID is stored, in which case the queries look for memberID "".
		userID = preference.getString("userID", "");

		// 初始化控件
		findViewID();
		// 设置meberID
		memberID = userID;

		// The two queries run on separate threads with no ordering between them; only
		// queryMemberTable posts to the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 查询作息时间表
				queryRestTimeInDB();
			}
		}).start();

		// 查询menberTable表
		new Thread(new Runnable() {
			@Override
			public void run() {
				queryMemberTable();
			}
		}).start();

		// 设置保存监听器
		save.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAndIsRepeated();
			}
		});
	}

	// 查询作息时间表
	private void queryRestTimeInDB() {
		/***
		 * 查询作息时间表
		 ***/
		restTimeBean = new RestTimeBean();
		String sql = "select getupTime,breakfastTime,lunchTime,dinnerTime,sleepTime from memberInfoTable where memberID = ?";
		Cursor cursor = localDB.rawQuery(sql, new String[] { userID });
		if (cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				// Rows with a null getup time are skipped, so the strings keep their "" defaults;
				// if several rows match, the last non-null row wins.
				if (cursor.getString(0) != null) {
					restTimeBean.setWakeUpTime(cursor.getString(0));
					getupTime = cursor.getString(0);
					restTimeBean.setBreakfastTime(cursor.getString(1));
					breakfastTime = cursor.getString(1);
					restTimeBean.setLunchTime(cursor.getString(2));
					lunchTime = cursor.getString(2);
					restTimeBean.setDinnerTime(cursor.getString(3));
					dinnerTime = cursor.getString(3);
					restTimeBean.setSleepTime(cursor.getString(4));
					sleepTime = cursor.getString(4);
				}
			}

		}
		cursor.close();
	}

	/**
	 * Created once with the activity; queryMemberTable sets what = 1 on it and sends it to
	 * mHandler.
	 */
	Message msg = new Message();
	/**
	 * Built during activity construction on the main thread, so handleMessage runs there and may
	 * touch views that the background query cannot.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 设置控件内容
				switch (String.valueOf(portrait_database)) {

				case "remind_user1":
					portraitImage.setBackgroundResource(R.drawable.remind_user1);
					break;
				case "remind_user2":
					portraitImage.setBackgroundResource(R.drawable.remind_user2);
					break;
				case "remind_user3":
					portraitImage.setBackgroundResource(R.drawable.remind_user3);
					break;
				case "remind_user4":
					portraitImage.setBackgroundResource(R.drawable.remind_user4);
					break;
				case "remind_user5":
					portraitImage.setBackgroundResource(R.drawable.remind_user5);
					break;
				case "remind_user6":
					portraitImage.setBackgroundResource(R.drawable.remind_user6);
					break;
				case "remind_user7":
					portraitImage.setBackgroundResource(R.drawable.remind_user7);
					break;
				case "remind_user8":
					portraitImage.setBackgroundResource(R.drawable.remind_user8);
					break;
				default:
					break;
				}
				text_under_portrait.setText(nickName);
				honey_name_text_view.setText(nickName);

				// 性别
				if (sex_database.equals("1"))
					sex_text_view.setText("男");
				else
					sex_text_view.setText("女");
				cellphone_text_view.setText(cellphoneNum_database);
				birthday_text_view.setText(birthday_database);
				break;
			}
		}
	};
	// 返回键与休息时间的点击监听器
	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回键
			case R.id.back:
				// Shows a save/discard prompt only when isModify finds a difference; otherwise it
				// leaves at once with the same slide-out animation.
				if (isModify()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							SelfInfoAct.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
					builder.setTitle("提示");
					builder.setMessage("成员信息已经修改，是否保存");
					builder.setPositiveButton("保存",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// This does not finish the activity itself; after a successful
									// save, finishing comes from the OK button of saveInfoToDB's
									// dialog.
									saveAndIsRepeated();
								}
							});
					builder.setNegativeButton("放弃",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
									overridePendingTransition(
											R.anim.enter_from_left,
											R.anim.exit_to_right);
								}
							});
					AlertDialog dialog = builder.create();
					dialog.show();
				} else {
					finish();
					overridePendingTransition(R.anim.enter_from_left,
							R.anim.exit_to_right);
				}
				break;

			// 设置休息时间
			case R.id.selfinfo_relax_time:// 修改自己的休息时间
				// Passes the current restTimeBean plus a "self" marker; the edited bean comes back
				// through onActivityResult with result code 3002.
				Intent it = new Intent(SelfInfoAct.this, RestTimeAct.class);
				it.putExtra("resttime", restTimeBean);
				it.putExtra("self", "self");
				startActivityForResult(it, 3001);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 查询MenberTable表 将成员信息查询出来
	 * 
	 */
	private void queryMemberTable() {
		String sql = "select nickName,photo,sex,mobileNumber,birthDay  from memberInfoTable where memberID = ?";
		cursor = localDB.rawQuery(sql, new String[] { String.valueOf(memberID) });
		LogUtils.e("个人信息查询的sql语句是：" + sql);
		if (cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				// Rows with a null nickname are ignored; a null phone or birthday keeps "" so that
				// it matches an empty view in isModify.
				if (cursor.getString(0) != null) {
					nickName = cursor.getString(0);
					// tempPhoto and portrait_database start equal, so photoSame stays true until
					// the picker changes tempPhoto.
					tempPhoto = portrait_database = cursor.getString(1);
					sex_database = cursor.getString(2);
					if (cursor.getString(3) != null)
						cellphoneNum_database = cursor.getString(3);
					if (cursor.getString(4) != null)
						birthday_database = cursor.getString(4);
				}
			}
		}
		cursor.close();
		// This method runs on a worker thread, so the view update is handed to mHandler rather
		// than done here.
		msg.what = 1;
		mHandler.sendMessage(msg);
	}

	/**
	 * 检查个人信息是否有改动
	 */
	private boolean isModify() {
		boolean modified = false;// 判断是否发生改变
		// Compares text_under_portrait, which the nickname dialog updates together with
		// honey_name_text_view.
		boolean nickSame = text_under_portrait.getText().toString()
				.equals(nickName);
		String sex;
		// Example: stored sex "1" and view 男 give "1", so sexSame is true; choosing 女 gives "0"
		// and marks a change.
		if (sex_text_view.getText().toString().equals("男")) {
			sex = "1";
		} else {
			sex = "0";
		}
		boolean sexSame = sex.equals(sex_database);
		LogUtils.e(cellphone_text_view.getText().toString());
		LogUtils.e(cellphoneNum_database);
		// Kept in a field; it is assigned only here.
		cellphoneSame = cellphone_text_view.getText().toString()
				.equals(cellphoneNum_database);
		boolean birthdaySame = birthday_text_view.getText().toString()
				.equals(birthday_database);
		boolean photoSame = tempPhoto == null || tempPhoto.equals(portrait_database);// null: no photo picked
		boolean restTimeSame;// 作息时间修改
		// restTimeBean is null only before queryRestTimeInDB creates it; after that, any of the
		// five times differing from the loaded strings counts as a change.
		if (restTimeBean == null) {
			restTimeSame = true;
		} else {
			if (restTimeBean.getWakeUpTime().equals(getupTime)
					&& restTimeBean.getBreakfastTime().equals(breakfastTime)
					&& restTimeBean.getLunchTime().equals(lunchTime)
					&& restTimeBean.getDinnerTime().equals(dinnerTime)
					&& restTimeBean.getSleepTime().equals(sleepTime))
				restTimeSame = true;
			else
				restTimeSame = false;
		}
		// One difference in any of the six checks is enough to report a modification.
		if (!nickSame || !sexSame || !cellphoneSame || !birthdaySame
				|| !restTimeSame || !photoSame)
			modified = true;
		return modified;
	}

	private void findViewID() {

		// back and the rest-time row share the onclick listener, which dispatches by view id; each
		// other row gets its own listener class.
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		title = (TextView) findViewById(R.id.title);
		back = (FrameLayout) findViewById(R.id.back);
		back.setOnClickListener(onclick);
		self_relax_time = (RelativeLayout) findViewById(R.id.selfinfo_relax_time);
		self_relax_time.setOnClickListener(onclick);

		portrait = (RelativeLayout) findViewById(R.id.portrait);
		portrait.setOnClickListener(new MyClickPortraitListener());
		portraitImage = (ImageView) findViewById(R.id.portrait_image);
		honey_name = (RelativeLayout) findViewById(R.id.honey_name);
		honey_name.setOnClickListener(new MyClickHoneyNameListener());
		honey_name_text_view = (TextView) findViewById(R.id.honey_name_edit_text);
		text_under_portrait = (TextView) findViewById(R.id.text_under_portrait);
		sex = (RelativeLayout) findViewById(R.id.sex);
		sex.setOnClickListener(new MyClickSexListener());
		sex_text_view = (TextView) findViewById(R.id.sex_text_view);
		cellphone = (RelativeLayout) findViewById(R.id.cellphone);
		cellphone.setOnClickListener(new MyClickCellphoneNumListener());
		cellphone_text_view = (TextView) findViewById(R.id.cellphone_text_view);
		birthday = (RelativeLayout) findViewById(R.id.birthday);
		birthday.setOnClickListener(new MyClickBirthdayListener());
		birthday_text_view = (TextView) findViewById(R.id.birthday_text_view);
		// The save click listener is attached in onCreate after this method has run.
		save = (TextView) findViewById(R.id.save);

	}

	// 更换图片的监听器
	class MyClickPortraitListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			SelectPortraitDialogFra selectPortraitDialogFragment = SelectPortraitDialogFra
					.newInstance(1);
			Bundle bundle = new Bundle();
			// The picker receives the current choice under the key "portrait_database", so a photo
			// picked earlier in this session is shown as selected.
			bundle.putString("portrait_database", tempPhoto);
			selectPortraitDialogFragment.setArguments(bundle);
			selectPortraitDialogFragment
					.setConfirmInterface(new SelectPortraitDialogFra.ConfirmInterface() {
						@Override
						public void onConfirmInterface(String portrait) {
							// A null choice is treated as "4"; for example, confirming with
							// nothing picked sets remind_user4 and tempPhoto "remind_user4".
							if (portrait == null) {
								portrait = "4";
							}
							// "1" to "8" set both the image and tempPhoto; any other value changes
							// nothing.
							switch (portrait) {
							case "1":
								portraitImage
										.setImageResource(R.drawable.remind_user1);
								tempPhoto = "remind_user1";
								LogUtils.e(portrait_database);
								break;
							case "2":
								portraitImage
										.setImageResource(R.drawable.remind_user2);
								tempPhoto = "remind_user2";
								LogUtils.e(portrait_database);
								break;
							case "3":
								portraitImage
										.setImageResource(R.drawable.remind_user3);
								tempPhoto = "remind_user3";
								LogUtils.e(portrait_database);
								break;
							case "4":
								portraitImage
										.setImageResource(R.drawable.remind_user4);
								tempPhoto = "remind_user4";
								LogUtils.e(portrait_database);
								break;
							case "5":
								portraitImage
										.setImageResource(R.drawable.remind_user5);
								tempPhoto = "remind_user5";
								LogUtils.e(portrait_database);
								break;
							case "6":
								portraitImage
										.setImageResource(R.drawable.remind_user6);
								tempPhoto = "remind_user6";
								LogUtils.e(portrait_database);
								break;
							case "7":
								portraitImage
										.setImageResource(R.drawable.remind_user7);
								tempPhoto = "remind_user7";
								break;
							case "8":
								portraitImage
										.setImageResource(R.drawable.remind_user8);
								tempPhoto = "remind_user8";
								break;
							default:
								break;
							}
						}
					});
			selectPortraitDialogFragment
					.show(getFragmentManager(), "selectPortraitDialogFragment");
		}
	}

	// 更换昵称的监听器
	class MyClickHoneyNameListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ChangeHoneyNameDialogFra changeHoneyNameDialogFragment = ChangeHoneyNameDialogFra
					.newInstance(1);
			Bundle bundle = new Bundle();
			// The dialog starts from the nickname currently shown; whether the new name is taken
			// is checked only at save time in saveAndIsRepeated.
			bundle.putString("nickName", honey_name_text_view.getText()
					.toString());
			changeHoneyNameDialogFragment.setArguments(bundle);
			changeHoneyNameDialogFragment
					.setConfirmInterface(new ChangeHoneyNameDialogFra.ConfirmInterface() {
						@Override
						public void onConfirmInterface(String honeyName) {
							text_under_portrait.setText(honeyName);
							// Both nickname views are kept equal, because isModify and save read
							// text_under_portrait while the duplicate check reads
							// honey_name_text_view.
							honey_name_text_view.setText(honeyName);
						}
					});
			changeHoneyNameDialogFragment.show(getFragmentManager(),
					"selectPortraitDialogFragment");
		}
	}

	// 更换性别监听器
	class MyClickSexListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ChangeSexDialogFra changeSexDialogFragment = ChangeSexDialogFra
					.newInstance("男");
			Bundle bundle = new Bundle();
			bundle.putString("sex", sex_text_view.getText().toString());
			changeSexDialogFragment.setArguments(bundle);
			changeSexDialogFragment
					.setConfirmInterface(new ChangeSexDialogFra.ConfirmInterface() {
						@Override
						public void onConfirmInterface(String sex) {
							// The dialog reports "man" or "woman", which become the display
							// strings that isModify, save and saveInfoToDB turn into "1" or "0".
							switch (sex) {
							case "man":
								sex_text_view.setText("男");
								break;
							case "woman":
								sex_text_view.setText("女");
								break;
							default:
								break;
							}
						}
					});
			changeSexDialogFragment.show(getFragmentManager(),
					"changeSexDialogFragment");
		}
	}

	// 更换手机号监听器
	class MyClickCellphoneNumListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			InputCellphoneNumDialogFra inputCellphoneNumDialogFragment = InputCellphoneNumDialogFra
					.newInstance(1);
			Bundle bundle = new Bundle();
			bundle.putString("number", cellphone_text_view.getText().toString());
			inputCellphoneNumDialogFragment.setArguments(bundle);
			inputCellphoneNumDialogFragment
					.setConfirmInterface(new InputCellphoneNumDialogFra.ConfirmInterface() {
						@Override
						public void onConfirmInterface(String cellphoneNum) {
							// The number is shown exactly as returned; it is not checked here, and
							// save sends this text as mobileNumber.
							cellphone_text_view.setText(cellphoneNum);
						}
					});
			inputCellphoneNumDialogFragment.show(getFragmentManager(),
					"changeSexDialogFragment");
		}
	}

	class MyClickBirthdayListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			InputBirthdayFrag inputBirthdayDialogFragment = InputBirthdayFrag
					.newInstance(year_database, month_database, day_database);
			Bundle bundle = new Bundle();
			bundle.putString("date", birthday_text_view.getText().toString());
			inputBirthdayDialogFragment.setArguments(bundle);
			inputBirthdayDialogFragment
					.setConfirmInterface(new InputBirthdayFrag.ConfirmInterface() {
						/**
						 * 确认数据，进行显示
						 */
						@Override
						public void onConfirmInterface(int year, int month,
								int day) {
							// Zero-pads month and day; for example 1990, 3, 7 gives "1990-03-07",
							// and 1990, 12, 25 gives "1990-12-25".
							String month_show, day_show;
							if (month <= 9)
								month_show = "0" + month;
							else
								month_show = Integer.toString(month);

							if (day <= 9)
								day_show = "0" + day;
							else
								day_show = Integer.toString(day);

							birthday_text_view.setText(year + "-" + month_show
									+ "-" + day_show);
						}
					});
			inputBirthdayDialogFragment.show(getFragmentManager(),
					"inputBirthdayDialogFragment");
		}
	}

	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent data) {
		super.onActivityResult(requestcode, resultcode, data);
		// Dispatches on the result code, not the request code; 3002 carries a RestTimeBean under
		// "resttime" that replaces restTimeBean, so isModify and save see the new times.
		switch (resultcode) {

		case 3002:
			restTimeBean = (RestTimeBean) data.getSerializableExtra("resttime");
			break;

		}
	}

	/**
	 * 保存个人信息
	 */
	private void save() {

		// Without a connection only a toast is shown; nothing is sent and nothing is written
		// locally.
		if (JudgeNetworkState.isConnected(this)) {
			showProgressDialog("正在修改...", this);
			String url = "http://server.example:8111/guarder/api/user/modifyMember";
			RequestParams params = new RequestParams();
			JSONObject obj = new JSONObject();
			try {
				obj.put("userID", userID);
				// memberID is sent with the same value as userID, because this screen edits the
				// account's own member row.
				obj.put("memberID", userID);
				obj.put("nickName", text_under_portrait.getText());
				String sex;
				if (sex_text_view.getText().toString().equals("男")) {
					sex = "1";
				} else {
					sex = "0";
				}
				obj.put("sex", sex);

				obj.put("photo", tempPhoto);
				obj.put("birthDay", birthday_text_view.getText());
				obj.put("mobileNumber", cellphone_text_view.getText());
				obj.put("getupTime", restTimeBean.getWakeUpTime());
				obj.put("breakfastTime", restTimeBean.getBreakfastTime());
				obj.put("lunchTime", restTimeBean.getLunchTime());
				obj.put("dinnerTime", restTimeBean.getDinnerTime());
				obj.put("sleepTime", restTimeBean.getSleepTime());
				LogUtils.e("请求json" + obj.toString());
				// The whole object travels as a single form body field named "json".
				params.addBodyParameter("json", obj.toString());

				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST, url, params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException exception,
									String errorMessage) {
								LogUtils.e("请求失败");
								LogUtils.e(errorMessage);
								dismissProgressDialog();
								showDialog("提示", "修改失败",SelfInfoAct.this);
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> response) {
								// The raw response goes through
								// JsonReplaceUtils.commonReplaceMethod before it is parsed.
								String resultValue = JsonReplaceUtils
										.commonReplaceMethod(response.result);
								LogUtils.e("请求成功");
								try {
									LogUtils.e("修改个人信息返回的json:"
											+ resultValue);
									JSONObject baseData = new JSONObject(resultValue);
									// "data" is read before "result" is checked, so a response
									// without it throws into the catch below and shows 修改失败.
									JSONObject data = baseData
											.getJSONObject("data");
									// Two-level status: result "200" with stateCode "100" leads to
									// the local update; another stateCode shows errorReason, and
									// another result shows error.
									if (baseData.getString("result").equals(
											"200")) {
										if (data.getString("stateCode").equals(
												"100")) {
											saveInfoToDB(data);
										} else {
											dismissProgressDialog();
											showDialog(
													"提示",
													data.getString("errorReason"),
													SelfInfoAct.this);
										}
									} else {
										dismissProgressDialog();
										showDialog("提示",
												baseData.getString("error"),SelfInfoAct.this);
									}
								} catch (Exception e) {
									dismissProgressDialog();
									showDialog("提示", "修改失败",SelfInfoAct.this);
									e.printStackTrace();
								}
							}
						});

			} catch (Exception e) {
				// A failure while building the request only closes the progress dialog; no message
				// is shown.
				dismissProgressDialog();
				e.printStackTrace();
			}
		} else {
			ToastHelper.toastLong(this, "网络无连接，请检查网络");
		}
	}

	/**
	 * Writes the same values that were sent to the server into memberInfoTable, stores the
	 * server's updateTime for the account, then shows a success dialog whose OK finishes the
	 * activity.
	 */
	private void saveInfoToDB(JSONObject data) throws JSONException {
		String sql;

		String sex;
		if (sex_text_view.getText().toString().equals("男")) {
			sex = "1";
		} else {
			sex = "0";
		}
		sql = "update memberInfoTable set nickName = ?,sex = ?,photo = ?,birthDay = ?,mobileNumber = ?,"
				+ "getupTime = ?,breakfastTime = ?,lunchTime = ?,dinnerTime = ?,sleepTime = ? where memberID = ?";
		Object[] memberArgs = new Object[] {
				text_under_portrait.getText().toString(), sex, tempPhoto,
				birthday_text_view.getText().toString(),
				cellphone_text_view.getText().toString(),
				restTimeBean.getWakeUpTime(), restTimeBean.getBreakfastTime(),
				restTimeBean.getLunchTime(), restTimeBean.getDinnerTime(),
				restTimeBean.getSleepTime(), userID };
		LogUtils.e("更新成员表的个人信息sql：" + sql);
		String sql1 = "update accountInfoTable set updateTime = ? where userID = ?";
		// If the response lacks updateTime, getString throws here, before either execSQL, so
		// neither table changes and the caller's catch shows 修改失败.
		Object[] accountArgs = new Object[] { data.getString("updateTime"), userID };
		LogUtils.e("更新账户表的信息sql：" + sql1);
		// The member row is written before the account's updateTime.
		localDB.execSQL(sql, memberArgs);
		localDB.execSQL(sql1, accountArgs);
		dismissProgressDialog();
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				SelfInfoAct.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setTitle("提示");
		builder.setMessage("修改成功");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		// Not cancelable, so the only way out of the dialog is OK, which finishes.
		builder.setCancelable(false);
		dialog = builder.create();
		dialog.show();
	}

	private void saveAndIsRepeated() {
		isRepeated = false;
		// Lists this user's other nicknames by excluding the loaded one, so keeping one's own name
		// is not a duplicate. Example: loaded "A" with others "B" and "C": entering "B" is
		// rejected, while "A" or "D" goes on to save.
		String sql = "select nickName from memberInfoTable where userID = ? and nickName != ?";
		Cursor cursor = localDB.rawQuery(sql,
				new String[] { userID, String.valueOf(nickName) });
		if (cursor != null) {
			while ((cursor.moveToNext())) {
				if (honey_name_text_view.getText().toString()
						.equals(cursor.getString(0))) {
					isRepeated = true;
					break;
				}
			}
		}
		if (isRepeated) {
			showDialog("提示", "昵称已存在",SelfInfoAct.this);
		} else
			save();
	}
}
