package com.pribeto.ProApp.localalarm;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.lidroid.xutils.util.LogUtils;

import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于本地闹钟管理的类
 * <p/>
 * 方法：创建本地闹钟、创建本地通知、注销所有的本地通知
 */
public class LocalAlarmManager {
    /**
     * Static state is shared by every caller. count numbers the PendingIntents and is what the
     * cancel loop relies on; it is also kept as "alarmCount" in the preferences, so the cancel loop
     * reaches the request codes a process issued before it was restarted.
     */
    private static AlarmManager alarmManager;
    private static Intent myIntent;
    private static PendingIntent pendingIntent;
    /**
     * count goes back to 0 once every request code issued has been cancelled.
     */
    public static int count = 0;

    /**
     * Clears old alarms first, then schedules one alarm for each future entry returned by
     * createPillTime.
     */
    public static void createAlarmClock(String UserID, String drugStoreName, AlarmQueries aq,Context context) {

        //通知清零
		LocalAlarmManager.unregisterAllLocalNotifications(context);
		
		
		//获取本地通知数据
        JSONArray alarmInfos =  aq.createPillTime(UserID);
		
		for(int i=0;i<alarmInfos.length();i++){
			
			try {
                JSONObject timeinfo = alarmInfos.getJSONObject(i);
                Log.e("alarmdebug", timeinfo.getString("alarmPerson"));
                Log.e("alarmdebug", timeinfo.getString("alarmDate") + " " + timeinfo.getString("alarmTime"));

                String currentDate = timeinfo.getString("alarmDate");
                String currentTimedot = timeinfo.getString("alarmTime");//加黑点的时间


                // Pads to the "yyyy-MM-dd HH:mm:ss:SSS" form that getBetweenTime parses. For
                // example, "08:00" becomes "2020-01-01 08:00:00:000".
                String currentTime = timeinfo.getString("alarmDate") + " " + timeinfo.getString("alarmTime") + ":00:000";

                Log.e("alarmdebug", timeinfo.getString("pillInfo"));
                String AlarmMessage = "";

                String nickName = aq.getNickName(timeinfo.getString("alarmPerson"));

                AlarmMessage += drugStoreName + "提醒您:" + aq.getNickName(timeinfo.getString("alarmPerson")) + ",请服用";

                JSONArray drunginfolist = new JSONArray(timeinfo.getString("pillInfo"));
                for (int t = 0; t < drunginfolist.length(); t++) {
                    String GetPillID = drunginfolist.getJSONObject(t).getString("guideDrugID");
                    AlarmMessage += aq.getProductName(GetPillID) + ",";
                }
                // Drops the trailing comma after the last drug. With no drugs it removes the last
                // character of ",请服用" instead.
                AlarmMessage = AlarmMessage.substring(0, AlarmMessage.length() - 1);

                AlarmMessage += "(" + timeinfo.getString("alarmTime") + ")";

                try {
                    long delayTime = aq.getBetweenTime(currentTime);
                    LogUtils.e("获取用药日期与当前时间的毫秒差：："+delayTime);
                    // Only future times are scheduled, and a parse failure yields 0, so it is
                    // skipped.
                    if (delayTime > 0) {
                        registerLocalNotification(delayTime, AlarmMessage, context, nickName, currentDate, currentTimedot);
                    }
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 创建本地通知
     *
     * @param delayTime     间隔 x 毫秒后调用系统服务
     * @param AlarmMessage  用药说明
     * @param nickName      截取到对话框的
     */
    public static void registerLocalNotification(long delayTime, String AlarmMessage, Context context, String nickName, String currentDate, String currentTimedot) {
        // Each call uses a fresh request code, so alarms don't replace each other.
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        myIntent = new Intent(context, AlarmReceiver.class); //这里的参数应该为自己的广播接收对象的类
        myIntent.putExtra("msg", AlarmMessage);
        myIntent.putExtra("id", count);
        myIntent.putExtra("nickName", nickName);
        myIntent.putExtra("currentDate", currentDate);
        myIntent.putExtra("currentTimedot", currentTimedot);
        System.out.println("alarm id = " + count);

        // Flags 0 with a unique request code keeps each alarm's extras separate.
        pendingIntent = PendingIntent.getBroadcast(context, count++, myIntent, 0);
        context.getSharedPreferences("PHHC", Context.MODE_PRIVATE).edit().putInt("alarmCount", count).apply();

        // RTC_WAKEUP wakes the device, so an alarm due while it is asleep is delivered on time.
        alarmManager.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + delayTime, pendingIntent);


    }

    /**
     * 注销所有的本地通知
     */
    public static void unregisterAllLocalNotifications(Context context) {
        // 清除所有通知
        NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mManager.cancelAll();
        // Cancelling matches by request code and component only; extras are ignored, so the bare
        // intent is enough. The PendingIntent is cancelled too, so a reused request code gets the
        // new extras.
        SharedPreferences sp = context.getSharedPreferences("PHHC", Context.MODE_PRIVATE);
        count = Math.max(count, sp.getInt("alarmCount", 0));
        for (int p = 0; p < count; p++) {
            // 取消对应的闹钟
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmReceiver.class);
            PendingIntent pendIntent = PendingIntent.getBroadcast(context, p, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            alarmMgr.cancel(pendIntent);
            pendIntent.cancel();
        }
        count = 0;
        sp.edit().putInt("alarmCount", 0).commit();
    }


}
