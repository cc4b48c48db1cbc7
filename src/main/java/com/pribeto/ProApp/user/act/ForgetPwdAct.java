/*
 * Resets a forgotten password in two steps: request an SMS verification code for a phone number,
 * then submit that code with the MD5 of the new password. Tapping the code button checks the
 * number, sends the code request, disables the button and starts a 60-second countdown. A Timer
 * thread posts ticks to a main-thread Handler, which updates the label and re-enables the button
 * at zero. The number is captured when the code is requested, and modifyPWD reuses it rather than
 * rereading the field. onDestroy dismisses any dialog and stops the timer.
 */
package com.pribeto.ProApp.user.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.base.BaseAct;
import com.pribeto.ProApp.utils.AbMd5;
import com.pribeto.ProApp.utils.JsonReplaceUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ForgetPwdAct extends BaseAct {

	@ViewInject(R.id.iv_back)
	ImageView iv_back;

	@ViewInject(R.id.ed_cellphone)
	EditText ed_cellphone;

	@ViewInject(R.id.tv_code)
	EditText tv_code;

	@ViewInject(R.id.tv_check_code)
	TextView tv_check_code;

	@ViewInject(R.id.ed_newPWD)
	EditText ed_newPWD;

	@ViewInject(R.id.bt_confirm)
	Button bt_confirm;

	@OnClick({ R.id.iv_back, R.id.tv_check_code, R.id.bt_confirm })
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			break;
		case R.id.tv_check_code:
			mobileNumber = ed_cellphone.getText().toString();
			// Accepts exactly 11 digits starting with 1, such as 12345678901; a leading "+" or ten
			// digits fail.
			if (mobileNumber.matches("1[0-9]{10}")) {
				getVerCode();
				// Disabled before the first tick so further taps cannot start a second timer
				// during the countdown.
				tv_check_code.setEnabled(false);
				timer = new Timer();
				// With a zero delay and post-decrement, the messages sent are 60, 59, ... down to
				// 0, one per second, and 0 ends the countdown.
				jishi = 60;
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// The TimerTask runs on the Timer's own thread, so the view changes go
						// through the handler instead of being made here.
						handler.sendEmptyMessage(jishi--);
					}
				}, 0, 1000);
			} else {
				showDialog("提示", "您输入的手机号不正确", this);
			}
			break;
		case R.id.bt_confirm:
			modifyPWD();
			break;
		}

	}

	private int jishi;
	private Timer timer;
	private String mobileNumber;

	/**
	 * Created during activity construction on the main thread, so handleMessage runs where views
	 * may be touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				tv_check_code.setEnabled(true);
				tv_check_code.setText("获取验证码");
				tv_check_code.setBackgroundResource(R.drawable.round_button);
				// Cancelling stops further ticks; without it, jishi would go negative and the else
				// branch would show negative seconds.
				timer.cancel();
			} else {
				tv_check_code.setText(msg.what + "秒后再次获取");
				tv_check_code.setBackgroundResource(R.drawable.round_button_gray);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_forget_pwd);
		ViewUtils.inject(this);
	}

	private void getVerCode() {

		String url = "http://apptest.pharmacy.example:8111/guarder/api/user/getCheckCode";
		RequestParams params = new RequestParams();
		String type = "2";
		JSONObject obj = new JSONObject();

		try {
			obj.put("mobileNumber", mobileNumber);
			obj.put("type", type);

			LogUtils.e("请求json" + obj.toString());

			params.addBodyParameter("json", obj.toString());
			HttpUtils http = new HttpUtils();

			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						// A failure is only logged; the countdown keeps running and no dialog is
						// shown.
						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtils.e("请求失败");
							LogUtils.e(msg);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String resultValue = JsonReplaceUtils
									.commonReplaceMethod(responseInfo.result);
							LogUtils.e("请求成功");
							try {
								LogUtils.e("获取验证码返回的json:"
										+ resultValue);
								JSONObject baseData = new JSONObject(resultValue);
								JSONObject data = baseData.getJSONObject("data");

								if (baseData.getString("result").equals("200")) {
									// On success nothing is shown; the countdown started in
									// onclick is the only feedback.
									if (data.getString("stateCode").equals("100")) {
									} else {
										showDialog("提示", data.getString("errorReason"),
												ForgetPwdAct.this);
									}
								} else {
									showDialog("提示", baseData.getString("error"),
											ForgetPwdAct.this);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void modifyPWD() {

		String url = "http://apptest.pharmacy.example:8111/guarder/api/user/setNewPwd";
		RequestParams params = new RequestParams();

		JSONObject obj = new JSONObject();

		try {
			// This is the number from the last code request and stays null if no code was ever
			// requested.
			obj.put("mobileNumber", mobileNumber);
			obj.put("verificationCode", tv_code.getText().toString());
			// Hashed the same way the change-password screen hashes passwords.
			obj.put("pwd", AbMd5.MD5(ed_newPWD.getText().toString()));

			// the request body carries the code and password hash, so it is not logged
			LogUtils.e("找回密码请求json");

			params.addBodyParameter("json", obj.toString());
			HttpUtils http = new HttpUtils();

			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtils.e("找回密码请求失败");
							LogUtils.e(msg);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String resultValue = JsonReplaceUtils
									.commonReplaceMethod(responseInfo.result);
							LogUtils.e("找回密码请求成功");
							try {
								LogUtils.e("找回密码返回的json:"
										+ resultValue);

								JSONObject baseData = new JSONObject(resultValue);
								JSONObject data = baseData.getJSONObject("data");

								if (baseData.getString("result").equals("200")) {
									if (data.getString("stateCode").equals("100")) {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												ForgetPwdAct.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
										builder.setTitle("提示");
										builder.setMessage("修改成功");
										builder.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														ForgetPwdAct.this
																.finish();
														ForgetPwdAct.this
																.overridePendingTransition(
																		R.anim.slide_null,
																		R.anim.slide_out_right);
													}
												});
										// Not cancelable, so the user must press confirm, which
										// closes the screen.
										builder.setCancelable(false);
										dialog = builder.create();
										dialog.show();
									} else {
										showDialog("提示", data.getString("errorReason"), ForgetPwdAct.this);
									}
								} else {
									showDialog("提示", baseData.getString("error"),
											ForgetPwdAct.this);
								}
							} catch (Exception e) {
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
		// Dismisses the dialog before the window goes away and cancels the timer so no ticks reach
		// the handler after destroy.
		if (dialog != null) {
			dialog.dismiss();
		}
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

}
