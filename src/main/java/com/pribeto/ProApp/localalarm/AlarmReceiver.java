/*
 * Handles the broadcast that a scheduled alarm fires: it posts a notification and pops up a
 * dialog, both carrying the msg text. onReceive first stores the nickName extra in a field, then
 * showNotification builds a notification whose tap opens DrugRemaindHtmAct with the nickname, date
 * and time extras. The sound is chosen from the "PHHC" preferences. The legacy Notification object
 * only carries ticker, time, sound and defaults into the Builder that makes the posted
 * notification. The id extra is used both as the notification ID and as the PendingIntent request
 * code.
 */
package com.pribeto.ProApp.localalarm;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.WindowManager;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.main.MainActivity;
import com.pribeto.ProApp.medical.act.DrugRemaindHtmAct;

public class AlarmReceiver extends BroadcastReceiver {
    private NotificationManager mManager;
    private String nickName;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            System.out.println("没有推送信息");
        }
        // Must run before showNotification, which reads nickName from this field instead of from
        // the intent.
        nickName = intent.getStringExtra("nickName");
        // 通知
        showNotification(context, intent);
        // 对话框
        showDialogInBroadcastReceiver(context, intent.getStringExtra("msg"));

    }

    private void showNotification(Context context, Intent intent) {
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent remindIntent = new Intent(context.getApplicationContext(), DrugRemaindHtmAct.class);
        remindIntent.putExtra("AlarmReceiver", "AlarmReceiver");
        remindIntent.putExtra("nickName", nickName);
        remindIntent.putExtra("currentDate", intent.getStringExtra("currentDate"));
        remindIntent.putExtra("currentTimedot", intent.getStringExtra("currentTimedot"));
        // Looks up the send_icon drawable by name at runtime; getIdentifier returns 0 when no such
        // resource exists.
        int id = context.getResources().getIdentifier("send_icon", "drawable", context.getPackageName());
        // 1.创建一个通知
        Notification notification = new Notification(id, "新消息请查收", System.currentTimeMillis());
        // If DrugRemaindHtmAct is already in the task, the activities above it are cleared and
        // that instance receives the new intent instead of a new copy being started.
        remindIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The alarm's id as request code, together with FLAG_UPDATE_CURRENT, keeps each reminder's
        // PendingIntent distinct. Tapping one therefore opens the activity with its own date and
        // time extras.
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context.getApplicationContext(), intent.getIntExtra("id", 0),
                remindIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 加声音、震动
        //**************************声音选择设置**********************************
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        SharedPreferences sp = context.getSharedPreferences("PHHC", Context.MODE_PRIVATE);
        String flagOfSound = sp.getString("flagOfSound", "");

        if (flagOfSound != null) {
            switch (flagOfSound) {
                case "churchRing":       //教堂铃
                    notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.church_ring);
                    break;
                case "cuckoo":           //布谷鸟
                    notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.cuckoo);
                    break;
                case "dogVoice":         //狗叫声
                    notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.dog_voice);
                    break;
                case "birdVoice":        //鸟叫声
                    notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.bird_voice);
                    break;
                case "guitar":           //吉他
                    notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.guitar);
                    break;
                case "electric":         //電子
                    notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.electric);
                    break;
                case "happy":            //欢快
                    notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.happy);
                    break;
                case "mysteryNote":      //神秘音符
                    notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.mystery_note);
                    break;
                case "note":             //音符
                    notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.note);
                    break;
            }
        }
        //**************************声音选择设置**********************************
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // 2.设置通知信息
        notification = new Notification.Builder(context.getApplicationContext()).setSmallIcon(id)
                .setTicker(notification.tickerText).setWhen(notification.when).setContentTitle("购药宝")
                .setContentText(intent.getStringExtra("msg")).setContentIntent(pendingNotificationIntent)
                .setSound(notification.sound).setDefaults(notification.defaults).setAutoCancel(true).build();
        // 3.发送通知
        mManager.notify(intent.getIntExtra("id", 0), notification);

    }

    /**
     * message is the msg extra, the same text used as the notification body.
     */
    private void showDialogInBroadcastReceiver(final Context context, String message) {
        // 创建构建器
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // 标题
        SharedPreferences sp = context.getSharedPreferences("PHHC", Context.MODE_PRIVATE);
        // An empty or missing store name falls back to the app's own title.
        String cropName = sp.getString("drugStoreName", "");
        if (cropName != null && !cropName.equals("")) {
            builder.setTitle(cropName + "提醒您：");
        } else {
            builder.setTitle("购药宝提醒您：");
        }


        builder.setMessage(message);
        // 显示一个确认按钮
        builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
            }
        });
        // 得到AlertDialog
        AlertDialog dialog = builder.create();
        // The window size comes from screenWidth and screenHeight in preferences: a third of the
        // width and a quarter of the height, so 1080 wide gives 360. With nothing stored, the 100
        // defaults give 33 by 25 pixels.
        android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // 设置宽高
        params.width = context.getSharedPreferences("PHHC", Context.MODE_PRIVATE).getInt("screenWidth", 100) / 3;
        params.height = context.getSharedPreferences("PHHC", Context.MODE_PRIVATE).getInt("screenHeight", 100) / 4;
        dialog.getWindow().setAttributes(params);
        // 必须设置window的类型, 否则无法弹出
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // A receiver has no activity window, so the dialog appears as a system alert window. This
        // needs the app to hold the overlay permission on the device.
        dialog.show();
    }
}
