/*
 * Hosts the main screen: three radio buttons swap fragments into one container, and the
 * user-service and user tabs need a stored userID, otherwise they show the login fragment. A red
 * dot shows unread messages: it becomes visible when any sendMessageTable row for the user has
 * hasRead "1". onCreate saves the push device token, registers a push alias built from the user ID
 * and token on a background thread, and starts an update check. Pressing back twice within two
 * seconds ends the process.
 */
package com.pribeto.ProApp.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.base.BaseAct;
import com.pribeto.ProApp.medical.fra.MedicalFra;
import com.pribeto.ProApp.user.DowloadAPK;
import com.pribeto.ProApp.user.fra.LoginFra;
import com.pribeto.ProApp.user.fra.UserFra;
import com.pribeto.ProApp.userservice.UserServiceFra;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.proguard.k;

import org.json.JSONException;

public class MainActivity extends BaseAct{
	protected Dialog checkDialog;
	protected boolean isUpdate;
	/**
	 * Injected by ViewUtils.inject in onCreate, so these are null until then.
	 */
	@ViewInject(R.id.rb_service) RadioButton rb_service;
	@ViewInject(R.id.rb_userservice) RadioButton rb_userservice;
	@ViewInject(R.id.rb_user) RadioButton rb_user;
	@ViewInject(R.id.fragment_pager)FrameLayout fl_content;
	@ViewInject(R.id.iv_red_dot) private ImageView iv_red_dot;
	
	/**
	 * The fragment instances are created once in onCreate and reused on every tab switch.
	 */
	private MedicalFra medicalFra;
	private UserFra userFra;
	private UserServiceFra userServiceFra;
	
	

	public RadioButton getRb_service() {
		return rb_service;
	}

	public void setRb_service(RadioButton rb_service) {
		this.rb_service = rb_service;
	}

	public RadioButton getRb_user() {
		return rb_user;
	}

	public void setRb_user(RadioButton rb_user) {
		this.rb_user = rb_user;
	}

	public RadioButton getRb_userservice() {
		return rb_userservice;
	}

	public void setRb_userservice(RadioButton rb_userservice) {
		this.rb_userservice = rb_userservice;
	}
	
	@OnClick({R.id.rb_service,R.id.rb_user,R.id.rb_userservice})
	public void serviceClick(View v){
		switch (v.getId()) {
		case R.id.rb_service:
			// Tab highlighting is done by hand: the chosen tab gets its green drawable and the
			// other two get plain ones.
			rb_service.setBackgroundResource(R.drawable.servicegreen);
			rb_userservice.setBackgroundResource(R.drawable.userservice);
			rb_user.setBackgroundResource(R.drawable.user);
			LogUtils.e("您点击了药学服务");
			getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.fragment_pager, medicalFra).commit();
			break;
		case R.id.rb_userservice:
			rb_user.setBackgroundResource(R.drawable.user);
			rb_service.setBackgroundResource(R.drawable.service);
			rb_userservice.setBackgroundResource(R.drawable.userservicegreen);
			/**判断是否有未读消息*/
			if(getUserID() != null && !getUserID().equals("")){
				if(userId != null && !userId.equals("")){
				 String sql = "select hasRead from sendMessageTable where userID = ?";
				Cursor cursor = localDB.rawQuery(sql, new String[] { userId });
				// The dot turns visible at the first row with "1" and the loop stops; otherwise
				// the last row leaves it hidden, and with no rows it stays unchanged.
				while(cursor.moveToNext()){
					String hasRead = cursor.getString(0);
					if(hasRead.equals("1")){
						getIv_red_dot().setVisibility(View.VISIBLE);
						break;
					}else{
						getIv_red_dot().setVisibility(View.GONE);
					}
				}
				cursor.close();
				}
				
				getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.fragment_pager, userServiceFra).commit();
			}else{
				Toast.makeText(this, "您还未登录，请先登录", Toast.LENGTH_SHORT).show();
				getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.fragment_pager, LoginFra.getInstance()).commit(); // 中间内容区域放置一个LoginFra登录界面
				overridePendingTransition(R.anim.enter_from_right,
						R.anim.exit_to_left);
				// Moves the selection to the user tab so it matches the login screen now shown.
				rb_user.setChecked(true);
			}
			
			break;
		case R.id.rb_user:
			
			rb_user.setBackgroundResource(R.drawable.usergreen);
			rb_userservice.setBackgroundResource(R.drawable.userservice);
			rb_service.setBackgroundResource(R.drawable.service);
			// Read fresh from preferences rather than from the userId field, so a login made after
			// onCreate is seen here.
			String userID = getSharedPreferences("PHHC",
					Context.MODE_PRIVATE).getString(
					"userID", "");
			if(userID != null && !userID.equals("")){
				getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.fragment_pager, userFra).commit();
			}else{
				LogUtils.w("当前用户的登陆userID=="+userID);
				getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.fragment_pager, LoginFra.getInstance()).commit();
			}
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.e("MainActivity的onResume方法执行了");
		/**判断是否有未读消息*/
		if(userId != null && !userId.equals("")){
		 String sql = "select hasRead from sendMessageTable where userID = ?";
		Cursor cursor = localDB.rawQuery(sql, new String[] { userId });
		while(cursor.moveToNext()){
			String hasRead = cursor.getString(0);
			if(hasRead.equals("1")){
				getIv_red_dot().setVisibility(View.VISIBLE);
				break;
			}else{
				getIv_red_dot().setVisibility(View.GONE);
			}
		}
		cursor.close();
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		ViewUtils.inject(this);

		// Setting the check programmatically fires no click, so the first fragment is added
		// explicitly below.
		rb_service.setChecked(true);
		MobclickAgent.setDebugMode(true);

		if (rb_service.isChecked()) {
			medicalFra = new MedicalFra();
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fragment_pager, medicalFra).commit(); // 中间内容区域放置一个MedicalFra药学服务界面
		}
		userFra = new UserFra();
		userServiceFra = new UserServiceFra();
		userId = getSharedPreferences("PHHC",
				Context.MODE_PRIVATE).getString(
				"userID", "");
		device_token = UmengRegistrar.getRegistrationId(this);
		 MobclickAgent.updateOnlineConfig(this);
		LogUtils.e(device_token);
		getSharedPreferences("PHHC",
				Context.MODE_PRIVATE).edit().putString("device_token", device_token).commit();
		
		if (userId != null && !userId.equals("")) {
			// The alias joins userId and the device token with "@", e.g. userId "42" and token "T"
			// give "42@T"; it is also saved to preferences.
			aliasRule = userId + "@" + device_token;
			getSharedPreferences("PHHC",
					Context.MODE_PRIVATE).edit().putString("aliasRule", aliasRule).commit();
			// addAlias runs off the main thread, and every exception is caught and printed, so a
			// failed registration does not affect the screen.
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
		}
		
		new DowloadAPK(this).checkUpdate();
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.gc();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The two databases inherited from BaseAct are closed here when the activity is destroyed.
		localDB.close();
		drugDB.close();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1001:
			// Only result 2001 for request 1001 replaces the content, and it uses a new UserFra
			// rather than the userFra field.
			if(resultCode == 2001){
				getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.fragment_pager, new UserFra()).commit();
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * always shows the hint.
	 */
	private long mExitTime;
	/**
	 * 监听按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// E.g. a hint at t and a second press at t+1500 ms exits, because 1500 ≤ 2000; a press
			// at t+2500 ms shows the hint again and resets the time.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(MainActivity.this, "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();

			} else {
				System.exit(0);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			LogUtils.e("您按了菜单键");
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			LogUtils.e("您按了HOME键");
		} else {
			return super.onKeyDown(keyCode, event);
		}
		// Menu and home presses are logged and consumed here without being passed to the
		// superclass.
		return true;
	}

	public ImageView getIv_red_dot() {
		return iv_red_dot;
	}

	public void setIv_red_dot(ImageView iv_red_dot) {
		this.iv_red_dot = iv_red_dot;
	}
	
}
