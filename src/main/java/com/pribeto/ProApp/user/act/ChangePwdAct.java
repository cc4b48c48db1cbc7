/*
 * Lets a signed-in user change their password. ViewUtils.inject binds the annotated views and
 * routes taps on back and save to onclick. save reads the user ID from the "PHHC" preferences and
 * posts MD5 hashes of the old and new passwords as one JSON form field. It then reads the
 * response's result and stateCode to show either a success dialog that closes the screen or an
 * error dialog. onResume keeps the soft keyboard hidden.
 */
package com.pribeto.ProApp.user.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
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

import org.json.JSONObject;

public class ChangePwdAct extends BaseAct {
	@ViewInject(R.id.back)
	FrameLayout back;

	@ViewInject(R.id.old_pwd)
	private EditText old_pwd;

	@ViewInject(R.id.new_pwd)
	private EditText new_pwd;

	@ViewInject(R.id.save)
	private TextView save;

	/**
	 * Wired by ViewUtils.inject, so taps reach this method only after onCreate has run the
	 * injection.
	 */
	@OnClick({R.id.back, R.id.save })
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.enter_from_left,
					R.anim.exit_to_right);
			break;
		case R.id.save:

			save();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myuser_change_pwd);
		// Must follow setContentView, because the annotated ids are looked up in the layout just
		// set.
		ViewUtils.inject(this);
	}

	private void save() {

		String url = "http://apptest.pharmacy.example:8111/guarder/api/user/updatePassWord";
		RequestParams params = new RequestParams();
		JSONObject obj = new JSONObject();

		try {
			SharedPreferences preferences = getSharedPreferences(
					"PHHC", MODE_PRIVATE);
			// Falls back to an empty string when no ID is stored, and the request is still sent.
			String userID = preferences.getString("userID", "");
			obj.put("userID", userID);
			// Both fields are hashed as typed, including empty input.
			obj.put("oldPwd", AbMd5.MD5(old_pwd.getText().toString()));
			obj.put("newPwd", AbMd5.MD5(new_pwd.getText().toString()));

			// the request body carries password hashes, so it is not logged
			LogUtils.e("请求修改密码json");

			// The whole payload travels as a single form field named json.
			params.addBodyParameter("json", obj.toString());
			HttpUtils http = new HttpUtils();

			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtils.e("请求失败");
							LogUtils.e(msg);
							showDialog("提示", "修改失败", ChangePwdAct.this);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String resultValue = JsonReplaceUtils
									.commonReplaceMethod(responseInfo.result);
							LogUtils.e("请求成功");
							try {
								LogUtils.e("修改密码返回的json:"
										+ resultValue);
								JSONObject baseData = new JSONObject(resultValue);
								// If "data" is absent, the JSONException lands in the catch below,
								// so no dialog appears even for a non-200 result.
								JSONObject data = baseData.getJSONObject("data");

								// Success needs both result "200" and stateCode "100"; otherwise
								// the message shown comes from errorReason or error.
								if (baseData.getString("result").equals("200")) {
									if (data.getString("stateCode").equals("100")) {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												ChangePwdAct.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
										builder.setTitle("提示");
										builder.setMessage("修改成功");
										builder.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														ChangePwdAct.this
																.finish();
														ChangePwdAct.this
																.overridePendingTransition(
																		R.anim.slide_null,
																		R.anim.slide_out_right);
													}
												});
										// Not cancelable, so the only way out is the confirm
										// button, which closes the screen.
										builder.setCancelable(false);
										// Stored in the inherited dialog field rather than a local
										// variable.
										dialog = builder.create();
										dialog.show();

									} else {
										showDialog("提示",data.getString("errorReason"),ChangePwdAct.this);
									}
								} else {
									showDialog("提示", baseData.getString("error"),
											ChangePwdAct.this);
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
	protected void onResume() {
		super.onResume();
		// Applied on every resume, so the keyboard stays hidden when the user returns to the
		// screen.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

}
