/*
 * Registers a new account by phone number in two steps: one button asks the server to send a
 * verification code, and the complete button checks the input and posts the registration.
 * getVerCode stores the code from the server's reply in the verificationCode field, and the
 * complete handler compares the typed code with it, so registration can only go ahead after a code
 * request has succeeded. On a successful reply, register writes an account row and the user's own
 * member row to localDB and saves userID, pwd and drugStoreName to the "PHHC" preferences. It also
 * adds a push alias on a background thread and shows a dialog that sets result 2001 and closes the
 * screen. A Timer and the handler run a 60-second countdown on the code button, and onSizeChange
 * hides the logo while the soft keyboard is shown.
 */
package com.pribeto.ProApp.user.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.base.BaseAct;
import com.pribeto.ProApp.user.view.InputMethodRelativeLayout;
import com.pribeto.ProApp.utils.AbMd5;
import com.pribeto.ProApp.utils.JsonReplaceUtils;
import com.pribeto.ProApp.utils.LogUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.message.proguard.k;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistAct extends BaseAct implements View.OnClickListener, InputMethodRelativeLayout.OnSizeChangedListenner {

	// ========Controller==========
	ImageButton back_register;// 返回按钮
	Button registered_user_login;// 登陆按钮

	EditText input_cellphone;// 号码
	TextView button_get_auth_code;// 获取验证码
	EditText input_authCode;// 验证码
	EditText input_password;// 密码
	EditText input_invite;// 邀请码
	Button button_complete;// 完成按钮
	private InputMethodRelativeLayout mLayout;
	String type;
	private RelativeLayout logo;
	/**
	 * Holds the code from the getCheckCode reply. It stays null until a request succeeds, and
	 * equals(null) is false, so the complete step refuses every code until then.
	 */
	private String verificationCode;

	/**
	 * Only logged; the registration body sends device_token instead.
	 */
	private String device;

	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	private String device_token;
	private RelativeLayout rl_logo;
	/**
	 * Written by both click cases and read by getVerCode and register, so each request sends
	 * whatever number was typed at the latest click.
	 */
	String mobileNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_regist);
		TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		device = tm.getDeviceId();
		LogUtil.e("当前设备的唯一标示是：" + device);

		button_get_auth_code = (TextView) findViewById(R.id.button_get_check_code);
		button_get_auth_code.setOnClickListener(this);
		button_complete = (Button) findViewById(R.id.button_complete);
		button_complete.setOnClickListener(this);
		registered_user_login = (Button) findViewById(R.id.registered_user_login);
		registered_user_login.setOnClickListener(this);
		input_cellphone = (EditText) findViewById(R.id.input_cellphone);
		input_password = (EditText) findViewById(R.id.input_password);
		input_authCode = (EditText) findViewById(R.id.input_auth_code);
		input_invite = (EditText) findViewById(R.id.input_invite);
		back_register = (ImageButton) findViewById(R.id.back_register);
		back_register.setOnClickListener(this);
		mLayout = (InputMethodRelativeLayout) findViewById(R.id.layout_login_main);
		mLayout.setOnSizeChangedListenner(this);
		rl_logo = (RelativeLayout) findViewById(R.id.rl_logo);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_register://返回按钮
			finish();
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
		case R.id.registered_user_login:// 登陆按钮
			finish();
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			break;
		case R.id.button_get_check_code:// 获取验证码按钮
			mobileNumber = input_cellphone.getText().toString();
			type = "1";
			// matches needs the whole string to fit: "13800000000" (1 plus ten digits) passes,
			// while a ten-digit "1380000000" fails.
			if (!mobileNumber.matches("1[0-9]{10}")) {
				showDialog("提示", "您输入的手机号不正确", this);
			} else {
				getVerCode();

				// The button stays disabled until the countdown reaches 0, so no second Timer can
				// be started to overwrite the field while the first is still running.
				button_get_auth_code.setEnabled(false);
				timer = new Timer();
				// With delay 0 and a period of 1000 ms, the post-decrement sends 60 at once, 59
				// one second later, and so on down to 0 after about 60 seconds.
				jishi = 60;
				// 定时器执行的任务
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						// Runs on the Timer's own thread; the handler carries each value to the UI
						// thread, where the button can be changed.
						handler.sendEmptyMessage(jishi--);
					}
				}, 0, 1000);
			}

			break;
		case R.id.button_complete:// 完成按钮
			mobileNumber = input_cellphone.getText().toString();
			// This local hides the field of the same name: it holds the typed code, while
			// this.verificationCode holds the server's code.
			String verificationCode = input_authCode.getText().toString();
			String inviteCode = input_invite.getText().toString();
			String pwd = input_password.getText().toString();
			String dtype = "a";
			if (!mobileNumber.matches("1[0-9]{10}")) {
				showDialog("提示", "您输入的数据有误", this);
			} else if (!verificationCode.matches("[0-9]{6}")) {
				showDialog("提示", "请输入6位验证", this);
			} else if (!pwd.matches(".{6,}")) {
				showDialog("提示", "密码不能少于6位", this);
			} else if (!verificationCode.equals(this.verificationCode)) {
				showDialog("提示", "该手机号已经注册或者验证码错误或已经失效，如尚未注册，请重新获取验证码！", this);
			} else {
				// The MD5 hash is what gets sent, and it is also what is later stored in
				// accountInfoTable and the preferences.
				pwd = AbMd5.MD5(pwd);
				register(inviteCode, pwd, dtype);
			}
			break;
		}

	}

	private void register(String inviteCode, String pwd, String dtype) {
		showProgressDialog("注册中...", this);
		String url = "http://api.example:8111/guarder/api/user/register";
		RequestParams params = new RequestParams();
		JSONObject body = new JSONObject();
		// Read again on each attempt; the same value goes into the body and into the push alias.
		device_token = getSharedPreferences("PHHC", MODE_PRIVATE).getString("device_token", "");
		try {
			body.put("mobileNumber", mobileNumber);
			// Here verificationCode is the field, the server's code, which the earlier check found
			// equal to the typed one.
			body.put("verificationCode", verificationCode);
			body.put("inviteCode", inviteCode);
			body.put("pwd", pwd);
			body.put("dtype", dtype);
			body.put("device", device_token);

			LogUtils.e(body.toString());
			// The whole JSON body goes as one form field named "json".
			params.addBodyParameter("json", body.toString());
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtils.e("注册请求失败");
					dismissProgressDialog();
					showDialog("提示", "服务器错误！", RegistAct.this);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String resultValue = JsonReplaceUtils.commonReplaceMethod(responseInfo.result);
					LogUtils.e("注册请求成功");
					LogUtil.e(resultValue);
					JSONObject baseData;
					JSONObject data;
					try {
						baseData = new JSONObject(resultValue);
						// data is parsed from the string value of "data". A reply without that key
						// throws, and the outer catch shows a server-error dialog.
						data = new JSONObject(baseData.getString("data"));
						LogUtils.e(data.toString());
						// There are two levels: result "200" means the request was handled, and
						// stateCode "100" means the registration was accepted. Otherwise the
						// server's errorReason or error text is shown.
						if (baseData.getString("result").equals("200")) {

							if (data.getString("stateCode").equals("100")) {

								// The alias joins userID and the push token with "@": userID "42"
								// and token "abc" give "42@abc". The value is also kept in the
								// preferences as aliasRule.
								final String aliasRule = data.getString("userID") + "@" + device_token;
								getSharedPreferences("PHHC", MODE_PRIVATE).edit().putString("aliasRule", aliasRule).commit();
								// addAlias runs on its own thread and is not waited for; its
								// failures are only printed, so the local inserts go ahead
								// regardless.
								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											mPushAgent.addAlias(aliasRule, "gyb365");
										} catch (k.e e) {
											e.printStackTrace();
										} catch (JSONException e) {
											e.printStackTrace();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).start();
								String acountSql = "insert into accountInfoTable (userID, mobileNumber, password,updateTime,inviteCode,state) values(?,?,?,?,?,'1')";
								LogUtil.e("往账户表插入的sql语句是：" + acountSql);
								localDB.execSQL(acountSql, new Object[] { data.getString("userID"), mobileNumber, pwd,
										data.getString("updateTime"), inviteCode });

								// The member row gets memberID equal to userID and nickName 自己.
								// MemberAct filters this row out with memberID != userID.
								String memberSql = "insert into memberInfoTable (userID, memberID, nickName,isFamily,photo,sex,getupTime,breakfastTime,lunchTime,dinnerTime,sleepTime) values(?,?,'自己','1','remind_user4','1','','','','','')";
								LogUtil.e("往成员表插入的sql语句是：" + memberSql);
								localDB.execSQL(memberSql, new Object[] { data.getString("userID"), data.getString("userID") });
								// Each value gets its own edit and commit. The saved userID is
								// what MemberAct later reads to load members.
								getSharedPreferences("PHHC", MODE_PRIVATE).edit().putString("userID", data.getString("userID")).commit();
								getSharedPreferences("PHHC", MODE_PRIVATE).edit().putString("pwd", pwd).commit();
								getSharedPreferences("PHHC", MODE_PRIVATE).edit().putString("drugStoreName", data.getString("drugStoreName")).commit();
								dismissProgressDialog();
								// The dialog is kept in a field so onDestroy can dismiss it if the
								// activity goes away while it is showing.
								builder = new AlertDialog.Builder(RegistAct.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
								builder.setTitle("恭喜您");
								builder.setMessage("注册成功");
								builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Result code 2001 tells the calling screen that
										// registration succeeded.
										setResult(2001);
										// RegistAct.this.dialog is used because the parameter
										// named dialog hides the field.
										RegistAct.this.dialog.dismiss();
										finish();
									}

								});
								// Not cancelable, so the only way out is the button that sets the
								// result.
								builder.setCancelable(false);
								dialog = builder.create();
								dialog.show();

							} else {
								showDialog("提示", data.getString("errorReason"), RegistAct.this);
								dismissProgressDialog();
							}

						} else {
							dismissProgressDialog();
							if (baseData.getString("error") == null || baseData.getString("error").equals("")) {
								showDialog("提示", "服务器错误", RegistAct.this);

							} else {
								showDialog("提示", baseData.getString("error"), RegistAct.this);
							}
						}
					} catch (Exception e) {
						// Catches JSON parse errors as well as failed database inserts, and shows
						// the same server-error dialog for both.
						e.printStackTrace();
						dismissProgressDialog();
						showDialog("提示", "服务器错误", RegistAct.this);
					}
				}
			});

		} catch (Exception e) {
			// Reached if building the JSON body throws; the progress dialog is closed and no
			// request is sent.
			e.printStackTrace();
			dismissProgressDialog();
		}

	}

	private int jishi;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// what carries the seconds left: 0 restores the button and stops the timer, and any
			// higher value shows the countdown on a gray background.
			if (msg.what == 0) {
				button_get_auth_code.setEnabled(true);
				button_get_auth_code.setText("获取验证码");
				button_get_auth_code.setBackgroundResource(R.drawable.round_button);
				timer.cancel();
			} else {
				button_get_auth_code.setText(msg.what + "秒后再次获取");
				button_get_auth_code.setBackgroundResource(R.drawable.round_button_gray);
			}
		};
	};
	private Timer timer;

	private void getVerCode() {
		String url = "http://api.example:8111/guarder/api/user/getCheckCode";
		RequestParams params = new RequestParams();
		JSONObject obj = new JSONObject();
		try {
			obj.put("mobileNumber", mobileNumber);
			// type is set to "1" in the click handler just before this call.
			obj.put("type", type);
			LogUtils.e("请求json" + obj.toString());
			params.addBodyParameter("json", obj.toString());
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					// A failed request is only logged; the countdown keeps running, so the user
					// must wait it out before asking again.
					LogUtils.e("验证码请求失败");
					LogUtils.e(msg);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String resultValue = JsonReplaceUtils.commonReplaceMethod(responseInfo.result);
					LogUtils.e("验证码请求成功");
					JSONObject baseData;
					JSONObject data;
					try {
						LogUtils.e("获取验证码返回的json:" + resultValue);
						baseData = new JSONObject(resultValue);
						data = baseData.optJSONObject("data");// an error reply may come without data
						if (baseData.getString("result").equals("200")) {
							if (!data.getString("stateCode").equals("100")) {
								showDialog("提示", data.getString("errorReason"), RegistAct.this);
							} else {
								// optString gives "" if the key is missing. A typed code must be
								// six digits, so it cannot equal "", and registration stays
								// blocked.
								verificationCode = data.optString("verificationCode");
							}

						} else {
							if (baseData.getString("error") == null || baseData.getString("error").equals("")) {
								showDialog("提示", "服务器错误", RegistAct.this);
							} else {
								showDialog("提示", baseData.getString("error"), RegistAct.this);
							}
						}
					} catch (Exception e) {
						// Errors here are only printed; no dialog appears and verificationCode
						// keeps its earlier value.
						e.printStackTrace();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the success dialog's window from outliving the activity.
		if (dialog != null) {
			dialog.dismiss();
		}
		if (timer != null) {
			// Stops any countdown ticks that are still running once the activity is destroyed.
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onSizeChange(boolean show, int w, int h) {
		if (show) {
			// While the keyboard is shown, a negative top padding moves the form up by 30 pixels
			// and the logo is removed to make room.
			mLayout.setPadding(0, -30, 0, 0);
			rl_logo.setVisibility(View.GONE);
		} else {
			mLayout.setPadding(0, 0, 0, 0);
			rl_logo.setVisibility(View.VISIBLE);
		}

	}
}
