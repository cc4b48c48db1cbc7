/*
 * Receives broadcasts. When the action is UMMessage it logs that extra, and for any action it
 * starts the push agent and logs the object under the bundle extra.
 */
package com.pribeto.ProApp.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pribeto.ProApp.utils.LogUtil;
import com.umeng.message.PushAgent;

public class MyBroadcastReceiver extends BroadcastReceiver {

	private  String TAG = "MyBroadcastReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("UMMessage")){
			String message = intent.getStringExtra("UMMessage");
			
			Log.d(TAG, message);
		}
		
		// This runs for every action, not only UMMessage.
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.onAppStart();
		
		Bundle bundle = intent.getExtras();
		Object object = bundle.get("bundle");
		LogUtil.e("MyBroadcastReceiver------------------"+object.toString());
		bundle.getString("account");
		mPushAgent.getMessageHandler();
	}
}
