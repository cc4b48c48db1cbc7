/*
 * Shows a splash screen while a background thread either copies the bundled raw drug database into
 * the app's databases directory, on first run only, or waits three seconds. Then it posts message
 * 1 to a main-thread Handler, which opens the welcome screen on first launch and the main screen
 * afterwards. In parallel, onCreate starts the push agent and, for a logged-in user who enabled
 * reminders, creates local alarms. The "PHHC" preferences carry every flag used here: isInsertDB,
 * guide, userID, isButtonChecked and drugStoreName.
 */
package com.pribeto.ProApp.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.base.BaseAct;
import com.pribeto.ProApp.localalarm.AlarmQueries;
import com.pribeto.ProApp.localalarm.LocalAlarmManager;
import com.pribeto.ProApp.service.UMPushIntentService;
import com.pribeto.ProApp.user.act.WelcomeAct;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LoadingAct extends BaseAct {

	private boolean isUpdate;
	/**
	 * True once a previous run finished the full database copy; read once in onCreate before the
	 * worker thread starts.
	 */
	private boolean isInsertDB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_loading);
		isInsertDB = getSharedPreferences("PHHC", Context.MODE_PRIVATE)
				.getBoolean("isInsertDB", false);
		MobclickAgent.openActivityDurationTrack(false);
		// Either branch ends by posting message 1, so the splash always closes; on first run its
		// length is the copy time instead of three seconds.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (!isInsertDB) {
					insertDrugInfoDB();
				} else {
					LogUtils.e("已经插入药品数据库");
					try {
						Thread.sleep(3 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				mHandler.sendEmptyMessage(1);
			}
		}).start();
		 // mPushAgent, userId, device_token and localDB are inherited fields from BaseAct.
		 mPushAgent = PushAgent.getInstance(this);
	        mPushAgent.setDebugMode(true);
	        mPushAgent.enable();
	        mPushAgent.setPushIntentServiceClass(UMPushIntentService.class);
	        mPushAgent.onAppStart();
	
	        userId = getSharedPreferences("PHHC", Context.MODE_PRIVATE)
					.getString("userID", "");
	        device_token = UmengRegistrar.getRegistrationId(this);
	        String cropName = getSharedPreferences("PHHC", Context.MODE_PRIVATE).getString(
					"drugStoreName", "");
	        AlarmQueries queries = new AlarmQueries(localDB);
		
		// Alarms are created only when a userID is stored and isButtonChecked is true; the store
		// name labels them, or a fixed default name when none is saved.
		if(getUserID() != null && !getUserID().equals("")){
			boolean isButtonChecked = getSharedPreferences("PHHC", Context.MODE_PRIVATE).getBoolean(
					"isButtonChecked", false);
			if(isButtonChecked){
				if(cropName != null && !cropName.equals("")){
		    		LocalAlarmManager.createAlarmClock(getUserID(), cropName, queries, this);
		    		LogUtils.e("有邀请码的本地提醒创建成功了");
		    	}else{
		    		LocalAlarmManager.createAlarmClock(getUserID(), "购药宝", queries, this);
		    		LogUtils.e("没有邀请码的本地提醒创建成功了");
		    	}
			}
			
		}
		
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may start
	 * activities even though the message is sent from the worker thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// 从sp中获取保存的guide标记.0表示没显示引导页1表示显示引导页
				SharedPreferences guide_info = getSharedPreferences("PHHC",
						Context.MODE_PRIVATE);
				int guide = guide_info.getInt("guide", 0);
				// 已经进入过欢迎页.直接隐藏欢迎页
				if (guide == 1) {
					finish();
					startActivity(new Intent(LoadingAct.this,
							MainActivity.class));

				} else {
					// The guide flag is committed before leaving, so the welcome screen appears
					// only on the first launch that reaches this point.
					guide_info.edit().putInt("guide", 1).commit();
					finish();
					startActivity(new Intent(LoadingAct.this,
							WelcomeAct.class));
					overridePendingTransition(R.anim.enter_from_right,
							R.anim.exit_to_left);

				}
				break;

			default:
				break;
			}

		};
	};
	
	
	protected void insertDrugInfoDB() {
		// Strips "/files" from the files directory to get the app data directory, e.g.
		// "/data/data/pkg/files" becomes "/data/data/pkg/", then appends "databases/drug_info".
		String directory = this.getFilesDir().getPath().replace("/files", "/");
		String dataDirectory = Environment.getDataDirectory().getAbsolutePath();
		LogUtils.e("我是绝对路径" + dataDirectory);
		LogUtils.e(directory);
		File databasesDir = new File(directory + "databases/");
		File target = new File(directory + "databases/" + "drug_info");
		if (!databasesDir.exists()) {
			databasesDir.mkdir();
		}
		FileOutputStream sbos = null;
		InputStream dbis = null;
		try {
			dbis = this.getResources().openRawResource(R.raw.drug_info);
			// Opening the stream truncates any existing target, so a partial file from an
			// interrupted earlier copy is overwritten.
			sbos = new FileOutputStream(target);
			byte[] buffer = new byte[1024];
			int count = 0;
			LogUtils.e("开始第一次药品导入数据库...");
			// The copy goes in 1024-byte chunks, and only count bytes are written each pass
			// because the last read is usually short.
			while ((count = dbis.read(buffer)) != -1) {
				sbos.write(buffer, 0, count);
			}
			LogUtils.e("第一次导入药品数据库完成...");
			// The flag is committed only once the whole copy is written, so a failed copy is
			// made again on the next start.
			getSharedPreferences("PHHC", Context.MODE_PRIVATE).edit()
					.putBoolean("isInsertDB", true).commit();
			// 第一次导入药品数据库完成
		} catch (IOException e) {
			e.getStackTrace();
			LogUtils.e("第一次导入药品数据库出现异常...");
		} finally {
			// Both streams are closed even after a failure, each in its own try so an error
			// closing one still lets the other close.
			if (sbos != null) {
				try {
					sbos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (dbis != null) {
				try {
					dbis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
