/*
 * Checks a server text file for the newest version name and compares it with the installed
 * version, one numeric segment at a time. If the installed version is older, it shows a dialog
 * whose confirm button opens an ACTION_VIEW activity on a versioned APK address; otherwise it sets
 * the static isNew flag. A separate private routine downloads a fixed APK into a given directory
 * and shows progress in an ongoing notification. When the download finishes, it swaps that
 * notification for an auto-cancelling one that opens the file with the package-archive MIME type.
 * Both network calls are asynchronous, so all results arrive in the xUtils callbacks.
 */
package com.pribeto.ProApp.user;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.pribeto.ProApp.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;

public class DowloadAPK {
	/**
	 * Static, so every instance shares it; it is set to true only when the server version is not
	 * newer and is never reset to false here.
	 */
	public static boolean isNew = false;
	private Context context;
	/**
	 * Holds the download address built when the user confirms the upgrade dialog.
	 */
	private Uri uri;

	public DowloadAPK(Context context) {
		this.context = context;
	}

	/**
	 * Sends the request and returns at once; the outcome is handled only inside the callback
	 * below.
	 */
	public void checkUpdate() {
		HttpUtils httpUtils = new HttpUtils();
		String url = "http://apptest.pharmacy.example:8111/guarder/txt/AppVersion.txt";
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					// Installed version name, filled in by onSuccess before the comparison.
					private String vesionName;
					// Kept as a field so the cancel button's listener can dismiss the dialog it
					// belongs to.
					private AlertDialog checkDialog;

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("检查版本更新请求成功...");
						LogUtils.e("服务器返回的版本号" + responseInfo.result);
						try {
							PackageInfo pi = context.getPackageManager()
									.getPackageInfo(context.getPackageName(), 0);
							vesionName = pi.versionName;
							LogUtils.e("当前版本号：" + vesionName);
							// Trimming drops surrounding whitespace, such as a trailing newline in
							// the text file, before the version is split and parsed.
							final String serverVerName = responseInfo.result.trim();
							// 按数字逐段比较版本号，缺少的段按0计
							String[] mine = vesionName.split("\\."), server = serverVerName.split("\\.");
							// i keeps the result of the first segment that differs, and the loop
							// stops there. For installed "1.2" against server "1.10", segment 0
							// compares 1 with 1, then segment 1 compares 2 with 10 and gives -1,
							// so an update is offered where a plain string compare would not.
							// "1.2" against "1.2.0" stays 0, and a non-numeric segment throws into
							// the catch below.
							int i = 0;
							for (int n = 0; i == 0 && n < Math.max(mine.length, server.length); n++) {
								i = Integer.compare(n < mine.length ? Integer.parseInt(mine[n]) : 0,
										n < server.length ? Integer.parseInt(server[n]) : 0);
							}
							LogUtils.e("vesionName.compareTo:" + i);
							// Only a strictly newer server version opens the dialog.
							if (i < 0) {
								LogUtils.e("当前版本号小于服务器版本号");
								AlertDialog.Builder builder = new AlertDialog.Builder(
										context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
								builder.setTitle("版本升级提示：");
								builder.setMessage("检测到新版，是否升级？");
								builder.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												 // The path is only logged; the confirm action opens
												 // the remote address instead.
												 String savePath = context.getFilesDir()
												 .getPath();
												 LogUtils.e("APK保存路径：" + savePath);

												 // The file name embeds the trimmed server version,
												 // so server text "2.1" gives ProApp_2.1.apk.
												 uri = Uri.parse("http://downloads.pharmacy.example/appdown/ProApp_"+serverVerName+".apk");
												 Intent it = new Intent(Intent.ACTION_VIEW, uri);
												 context.startActivity(it);
											}

										});
								builder.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												checkDialog.dismiss();
											}

										});
								checkDialog = builder.create();
								checkDialog.show();
							} else {
								// Reached for equal or newer installed versions.
								isNew = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("检查版本更新请求中...");
						LogUtils.e(current + "/" + total);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("检查版本更新请求失败...");
					}
				});
	}

	/**
	 * Saves to saveDir + "/ProApp.apk", the same path onSuccess later turns into a file URI.
	 */
	private void dowloadAPK(final Context context, final String saveDir) {
		HttpUtils http = new HttpUtils();
		String target = saveDir + "/ProApp.apk";
		String urlAPK="http://downloads.pharmacy.example/appdown/ProApp.apk";

		http.download(urlAPK, target, true, true,
				new RequestCallBack<File>() {
					// These three are created in onStart and used by the later callbacks, so
					// onStart must run before any progress or success call.
					private NotificationManager mNotificationManager;
					private Notification mNotification;
					private RemoteViews contentView;

					@Override
					public void onStart() {
						LogUtils.e("开始下载apk");
						mNotificationManager = (NotificationManager) context
								.getSystemService(Context.NOTIFICATION_SERVICE);
						mNotification = new Notification(R.drawable.send_icon,
								"新版购药宝正在下载...", System.currentTimeMillis());
						// Ongoing, so the user cannot swipe the notification away during the
						// download.
						mNotification.flags = Notification.FLAG_ONGOING_EVENT;
						contentView = new RemoteViews(context.getPackageName(),
								R.layout.download_notification_layout);
						mNotification.contentView = contentView;
						contentView.setTextViewText(R.id.name, "新版购药宝正在下载...");
						// Every notify uses id 115566, so each progress update and the final
						// notification replace the same entry.
						mNotificationManager.notify(115566, mNotification);
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						LogUtils.e("下载apk中...");
						// The cast applies to current * 100, and the long division then yields the
						// percentage: 512 of 2048 bytes gives 51200 / 2048 = 25%.
						contentView.setTextViewText(R.id.tv_progress, "下载进度："
								+ ((int) (current * 100) / total) + "%");
						LogUtils.e("下载进度" + current + "/" + total);
						// The progress bar takes ints, so both byte counts are cast.
						contentView.setProgressBar(R.id.progressbar,
								(int) total, (int) current, false);
						mNotificationManager.notify(115566, mNotification);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("下载apk失败...");
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						LogUtils.e("下载apk成功...");
						mNotification.flags = Notification.FLAG_AUTO_CANCEL;
						mNotification.contentView = null;
						// Built from saveDir with the same file name as the download target.
						Uri uri = Uri.parse("file://" + saveDir + "/ProApp.apk");
						LogUtils.e("下载apk保存根目录：" + uri.toString());
						LogUtils.e("下载apk保存目录：" + uri.toString());
						Intent it = new Intent();
						// NEW_TASK is set because the notification launches this intent from
						// outside any activity task.
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						it.setAction(Intent.ACTION_VIEW);
						it.setDataAndType(uri,
								"application/vnd.android.package-archive");

						// Request code 0 with FLAG_UPDATE_CURRENT makes a later completed download
						// update this same pending intent.
						PendingIntent contentIntent = PendingIntent
								.getActivity(context, 0, it,
										PendingIntent.FLAG_UPDATE_CURRENT);
						// Reads the ticker text and time from the progress notification before the
						// assignment replaces it.
						mNotification = new Notification.Builder(context).setSmallIcon(R.drawable.send_icon)
								.setTicker(mNotification.tickerText).setWhen(mNotification.when)
								.setAutoCancel(true).setContentTitle("下载完成")
								.setContentText("文件已下载完毕").setContentIntent(contentIntent).build();
						mNotificationManager.notify(115566, mNotification);
					}
				});
	}

}
