/*
 * Hosts a WebView that runs the medication-reminder pages bundled in the app's assets, and exposes
 * this activity to their scripts as the drugRemaind object. Most script calls forward to the local
 * reminder or drug database helpers, or to SharedPreferences, and return their strings or counts
 * straight to the page. When a page asks to pick or scan a drug, a child activity is started.
 * onActivityResult then turns its result into JSON and pushes it back by loading a javascript: URL
 * that calls getsearchdrug or scanfinish. An intent from an alarm instead opens the guide page for
 * one member, date and time point.
 */
package com.pribeto.ProApp.medical.act;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.base.BaseAct;
import com.pribeto.ProApp.db.dao.DrugDBOpenHelper;
import com.pribeto.ProApp.db.model.DrugsBean;
import com.pribeto.ProApp.medical.db.DrugRemaindDBUtils;
import com.pribeto.ProApp.medical.db.QueryDrugDBUtils;
import com.pribeto.ProApp.utils.AbMd5;
import com.pribeto.ProApp.utils.AbStrUtil;
import com.pribeto.ProApp.utils.JsonReplaceUtils;
import com.pribeto.ProApp.utils.JudgeNetworkState;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用药提醒--html设计
 */
public class DrugRemaindHtmAct extends BaseAct {
	/**本地数据库操作*/
	private DrugRemaindDBUtils localDBUtils;
	private WebView webView;
	/**
	 * Value the page passed to startResearchAct; it is written unquoted into the getsearchdrug
	 * call so the page can match the picked drug to its own entry.
	 */
	private String index;
	/**
	 * memberID：网页传过来的用药人id
	 * memberID2：从本地数据库获取的memberId
	 * */
	private String memberID,memberID2;
	/**
	 * productIdArray is forwarded to the drug picker; takeTimes holds the URL-encoded JSON array
	 * of time points built in loadGuide.
	 */
	private String productIdArray,takeTimes;
	/**
	 * Both query helpers wrap the same drugDB handle; GetUnite goes through this one and
	 * getDrugUnit through drugDBUtils.
	 */
	private QueryDrugDBUtils medicineUtils;
	private QueryDrugDBUtils drugDBUtils;
	/**
	 * WebViewSetting runs first so the script interface is registered and alarm.html starts
	 * loading; loadGuide then replaces that page with the guide page only when the intent came
	 * from an alarm.
	 */
	@SuppressLint(value = "JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_drug_remaind_htm);
		webView = (WebView) findViewById(R.id.webView);
		WebViewSetting();
		// 初始化数据库所需变量
		drugDBUtils = new QueryDrugDBUtils(this, drugDB);
		localDBUtils = new DrugRemaindDBUtils(this, localDB);
		medicineUtils = new QueryDrugDBUtils(this, drugDB);
		loadGuide();
	}
	/**从闹钟通知点进来时加载该时间点的提醒页*/
	private void loadGuide() {
		//从闹钟那里传过来的数据
		Intent it = getIntent();
		String nickName = it.getStringExtra("nickName");
		String fromAlarm = it.getStringExtra("AlarmReceiver");
		String currentDate = it.getStringExtra("currentDate");
		String currentTimedot = it.getStringExtra("currentTimedot");
		// Only intents carrying the AlarmReceiver extra load the guide page; otherwise alarm.html
		// stays.
		if(fromAlarm != null){
			String memberSql = "select memberID from memberInfoTable where nickName = ?";
			// String.valueOf turns a missing nickName into the text null; if several rows match,
			// the loop leaves the last memberID, and if none match, memberID2 keeps its earlier
			// value.
			Cursor memberCursor = localDB.rawQuery(memberSql, new String[]{String.valueOf(nickName)});
			while(memberCursor.moveToNext()){
				memberID2 = memberCursor.getString(0);
			}
			memberCursor.close();
			String sql = "select takeTimes from takeTimeTable where memberID = ? and takeDate = ?";
			Cursor timeCursor = localDB.rawQuery(sql, new String[]{String.valueOf(memberID2), String.valueOf(currentDate)});
			// The TreeSet merges the comma-separated times of every row for that day, drops
			// duplicates and orders them as strings, so rows 08:00,12:00 and 12:00,20:00 give
			// ["08:00","12:00","20:00"].
			TreeSet<String> list = new TreeSet<String>();
			while(timeCursor.moveToNext()){
				list.addAll(Arrays.asList(timeCursor.getString(0).split(",")));
			}
			timeCursor.close();
			JSONArray  listJsonArray = new JSONArray(list);
			LogUtils.e("编码前的时间数组：" + listJsonArray.toString());
			// Each value is URL-encoded so the JSON brackets, quotes and commas stay inside one
			// query parameter; if encoding throws, the stack trace is printed and takeTimes keeps
			// its previous value.
			try {
				currentDate = URLEncoder.encode(currentDate, "UTF-8");
				currentTimedot = URLEncoder.encode(currentTimedot, "UTF-8");
				takeTimes = URLEncoder.encode(listJsonArray.toString(), "UTF-8");
				LogUtils.e("编码后的时间数组：" + takeTimes);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The guide page reads memberID, date, t (the time array) and time from this query
			// string.
			webView.loadUrl("file:///android_asset/guideinfo.html?memberID="+memberID2+"&date=" + currentDate + "&t=" + takeTimes + "&time=" + currentTimedot);
			LogUtils.e("file:///android_asset/guideinfo.html?memberID="+memberID2+"&date=" + currentDate + "&t=" + takeTimes + "&time=" + currentTimedot);
		}
	}
	/**闹钟通知点击时本页已在栈顶：按新的intent加载提醒页*/
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is needed because loadGuide reads getIntent; without it the extras of the
		// first alarm would be shown again.
		setIntent(intent);
		loadGuide();
	}
	/**
	 * 功能:配置WebView的缓存、数据库并加载页面
	 * */
	public void WebViewSetting(){
		WebSettings webseting = webView.getSettings();
		// Registering this activity under drugRemaind gives page scripts every method below marked
		// JavascriptInterface; JavaScript itself is enabled further down, before the first page
		// load.
		webView.addJavascriptInterface(this, "drugRemaind");
		/**打开本地DOM存储API功能*/
		webseting.setDomStorageEnabled(true);
		/**设置缓存的大小*/
		webseting.setAppCacheMaxSize(1024*1024*8);
		/**获取应用的路径，设置缓存的路径*/
		String appCacheDir = getApplicationContext().getCacheDir().getAbsolutePath();
		// The application cache is capped at 8 MB (1024*1024*8 = 8388608 bytes) and kept in the
		// app's cache directory.
		webseting.setAppCachePath(appCacheDir);
		/**默认缓存模式*/
		webseting.setAllowFileAccess(true);
		webseting.setAppCacheEnabled(true);
		webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
		/**启用地理定位*/
		webseting.setGeolocationEnabled(true);
		webseting.setDatabaseEnabled(true);
		/**设置webseting数据库路径*/
		String databasePath = getApplicationContext().getDir("database",Context.MODE_PRIVATE).getPath();
		webseting.setAllowFileAccess(true);
		// Web SQL databases go in the app-private directory returned by getDir for the name
		// database.
		webseting.setDatabasePath(databasePath);
		webseting.setJavaScriptEnabled(true);
		webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
		//申请焦点
		webView.requestFocus();
		webView.loadUrl("file:///android_asset/alarm.html");

		//设置Web视图：只在本页加载应用自带的页面，其他地址不加载
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for any address outside the bundled assets makes the WebView drop
				// that navigation; asset URLs return false and load in place.
				return !url.startsWith("file:///android_asset/");
			}
		});
	}
	/**
	 * Chrome client that grants a database quota of twice the estimated size, so an estimate of 5
	 * MB yields 10 MB.
	 */
	private class HelloWebViewClient extends WebChromeClient {
		@Override
		@Deprecated
		public void onExceededDatabaseQuota(String url, String databaseIdentifier,long currentQuota,
												long estimatedSize,long totalUsedQuota,WebStorage.QuotaUpdater quotaUpdater) {
			/**
			 * double the quote for databases
			 * */
			long quotaUpdate = estimatedSize * 2;
			quotaUpdater.updateQuota(quotaUpdate);
		}
	}
	/**
	 * 作用：去往添加药品界面
	 * 保存网页传过来的memberID、index、productIdArray，并附带给AddDrugAct
	 * */
	@JavascriptInterface
	public void startResearchAct(String memberID,String index,String productIdArray) {
		// These fields outlive the call: index is echoed back in onActivityResult, and memberID is
		// the fallback in saveDate.
		this.memberID = memberID;
		this.index = index;
		this.productIdArray = productIdArray;
		Intent intent = new Intent(this, AddDrugAct.class);
		intent.putExtra("remaind", "remaind");
		intent.putExtra("index", index);/**记录从Web页传至Java页的索引，方便之后交互时使用*/
		intent.putExtra("productIdArray", productIdArray);
		// onActivityResult switches on result codes only and handles 6 as a picked drug, so this
		// request code 8 is never checked.
		startActivityForResult(intent, 8);
		overridePendingTransition(R.anim.enter_from_down, R.anim.exit_to_up);
	}
	/**获取单位*/
	@JavascriptInterface
	public String GetUnite(String doseUnitID){
		return medicineUtils.GetUnite(doseUnitID);
	}
	/**
	 * 作用：去往扫描界面
	 * */
	@JavascriptInterface
	public void startCodeAct(){
		/**首先判断网络是否存在,
		 * 如果不存在弹出提示信息框*/
		if(JudgeNetworkState.isConnected(this)){
			/**启动条码扫描界面*/
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			/**设置扫描的格式*/
			intent.putExtra("com.google.zxing.client.android.SCAN.SCAN_MODE", "QR_CODE_MODE");
			/**标记这是html中的扫描*/
			intent.putExtra("html", "html");
			// A numeric scan result is looked up locally, but QR text is sent to a web service,
			// and connectivity is checked before the scanner starts; the html extra marks the scan
			// as coming from this page.
			startActivityForResult(intent, 222);
			overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
		}else{
			/**显示网络异常状况，对话框在UI线程创建*/
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDialog("提示", "当前网络无连接", DrugRemaindHtmAct.this);
				}
			});
		}
	}
	/**
	 * 作用：弹出提示信息
	 * 参数：Context 提示内容
	 * 返回值：Void
	 * */
	@JavascriptInterface
	public void showAlert(final String Context){
		/**网页在桥接线程调用，对话框在UI线程创建*/
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Both buttons have empty handlers, so either one only closes the dialog.
				AlertDialog alertDialog=new AlertDialog.Builder(DrugRemaindHtmAct.this)
						.setTitle("提示信息")
						.setIcon(R.drawable.dotn)
						.setMessage(Context)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {

							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						})
						.create();
				alertDialog.show() ;
			}
		});
	}
	/**
	 * 说明：查询该用药人的休息时间
	 * 参数：memberID
	 * 返回值：String
	 * */
	@JavascriptInterface
	public String judgeResttime(String memberID){
		return localDBUtils.judgeResttime(memberID);
	}
	/**
	 * 说明：保存休息时间到本地
	 * 参数：jsonRestTime
	 * 返回值：int
	 * */
	@JavascriptInterface
	public int addRestTime(String jsonRestTime){
		return localDBUtils.addRestTime(jsonRestTime);
	}
	/**
	 * 用于获取用药人信息
	 * */
	@JavascriptInterface
	public String getMemberInfo(String memberID){
		return localDBUtils.getMemberInfo(memberID);
	}
	/**
	 * 说明：新增用药人
	 * 参数：jsonDrugPeople 用药人信息
	 * 返回值：int
	 */
	@JavascriptInterface
	public int addDrugPeople(String jsonDrugPeople){
		// The new member is stored under the id returned by getUserID.
		return localDBUtils.addDrugPeople(jsonDrugPeople,getUserID());
	}
	/**用于js调用,获取用户id*/
	@JavascriptInterface
	public String getUserId_2(){
		// Gives the page the same user id that addDrugPeople, saveDate and GetmemberBaseInfo use.
		return getUserID();
	}
	@JavascriptInterface
	public String saveDate(String jsonObject){
		// If the JSON carries memberID, it replaces the field; if the key is absent or the text
		// does not parse, the memberID saved by startResearchAct is used and the raw text is still
		// saved.
		try {
			/**扫码添加时网页未经startResearchAct传过memberID，以保存数据中的为准*/
			memberID = new JSONObject(jsonObject).optString("memberID", memberID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return localDBUtils.saveDate(getUserId_2(),memberID, jsonObject);
	}
	/**
	 * 函数作用：获取单位
	 * 参数：ProductID 产品ID
	 * */
	@JavascriptInterface
	public String getDrugUnit(String ProductID) throws JSONException {
		return drugDBUtils.GetDrugUnit(ProductID);
	}
	/**
	 * 作用：查询memberTable的数据
	 * */
	@JavascriptInterface
	public  String GetmemberBaseInfo()  throws  JSONException{
		return localDBUtils.GetmemberBaseInfo(getUserID());
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch tests the result code rather than the request code: 6 is a drug chosen in the
		// picker, 7 a scan result, and anything else is ignored.
		switch (resultCode) {
			case 6:
				/**从结果列表返回信息时*/
				DrugsBean drugsBean = (DrugsBean) data.getSerializableExtra("drugsBean");
					 // freq, dose and unit are sent empty for the page to fill; the page receives
					 // {result:"1", data:{...}}.
					 JSONObject drug = new JSONObject();
				try {
					 drug.put("drugName",drugsBean.getDrugName());
					 drug.put("basicDrugID",drugsBean.getBasicDrugId());
					 drug.put("productDrugID",drugsBean.getProductDrugId());
					 drug.put("freq","");
					 drug.put("dose","");
					 drug.put("unit","");
					 JSONObject message = new JSONObject();
							message.put("result","1");
							message.put("data", drug);
					LogUtils.e("传递到data的"+drug);
					// The index from startResearchAct goes into the call unquoted, while the
					// message passes through toJsString so its quotes cannot end the script
					// literal.
					LogUtils.e("传递到web的"+message);
				/** 回调给 就是web之前向java传过来的索引参数*/
					webView.loadUrl("javascript:getsearchdrug(" + index + "," + toJsString(message.toString()) + ")");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 7:
				/**从扫码界面返回信息*/
				String result = data.getStringExtra("result");
				LogUtils.e("扫描出的结果是："+result);
				// A purely numeric result is treated as a barcode and resolved from the local drug
				// database; anything else goes to getScanTwoCode.
				if(AbStrUtil.isNumber(result)) {
					// barCodeTable is matched against MD5 hashes, so the scan is hashed first with
					// a leading 0 and, when nothing matches, again as scanned: 6901234567892 tries
					// the hash of 06901234567892, then that of 6901234567892.
					String md5BarCode = "0" + result;//先补0再计算MD5
					md5BarCode = AbMd5.MD5(md5BarCode);
					LogUtils.e("扫描出来的productDrugId是："+md5BarCode);
					String sqlpdi = "select productDrugID from barCodeTable where barCode = '" + md5BarCode + "'";
					LogUtils.e("查询条码表的sql是：" + sqlpdi);
					SQLiteDatabase db = DrugDBOpenHelper.newInstanceOfdrugDB(this).getWritableDatabase();
					Cursor cursor = db.rawQuery(sqlpdi, null);
					String pdi = null;
					// The first lookup keeps only its first row, while the retry loop keeps the
					// last matching row.
					if (cursor.moveToNext()){
						pdi = cursor.getString(0);
						LogUtils.e("查询药品表出来的productDrugId是：" + pdi);
					}
					else{
						/*不补0再查询一次*/
						String secondMd5BarCode = AbMd5.MD5(result);
						LogUtils.e("第二次扫描出来的productDrugId是："+secondMd5BarCode);
						String sqlpdi2 = "select productDrugID from barCodeTable where barCode = '" + secondMd5BarCode + "'";
						LogUtils.e("第二次查询条码表的sql是：" + sqlpdi2);
						Cursor cursor2 = db.rawQuery(sqlpdi2, null);
						while(cursor2.moveToNext()){
							pdi = cursor2.getString(0);
						}
						cursor2.close();
					}
					cursor.close();
					// With no product id from either try, a dialog is shown and nothing is sent to
					// the page.
					if (pdi == null) {
						showDialog("提示", "未找到药品", this);
						break;
					}
					String sql = "select basicDrugID,showName,drugDoseUnit,drugDose,drugFreq from drugSearchTable where productDrugID = '" + pdi + "'";
					LogUtils.e("查询药品搜索表的sql是：" + sql);
					Cursor cs = db.rawQuery(sql, null);
					// Each matching row sends its own scanfinish call with a one-element drugList;
					// null or empty unit, dose and freq become empty strings.
					while (cs.moveToNext()) {
						String basicDrugID = cs.getString(0);
						String fullName = cs.getString(1);
						String unit;
						if(AbStrUtil.isEmpty(cs.getString(2))){
							unit = "";
						}else
							unit = cs.getString(2);
						String dose;
						if(AbStrUtil.isEmpty(cs.getString(3))){
							dose = "";
						}else
							dose = cs.getString(3);
						String freq;
						if(AbStrUtil.isEmpty(cs.getString(4))){
							freq = "";
						}else
							freq = cs.getString(4);
						LogUtils.e("查询药品搜索表的basicDrugID是：" + basicDrugID);
						LogUtils.e("查询药品搜索表的showName是：" + fullName);
						JSONObject scannedDrug = new JSONObject();
						JSONObject message = new JSONObject();
						JSONArray drugList = new JSONArray();
						try {
							scannedDrug.put("basicDrugID", basicDrugID);
							scannedDrug.put("productDrugID", pdi);
							scannedDrug.put("drugName", fullName);
							scannedDrug.put("freq", freq);
							scannedDrug.put("dose", dose);
							scannedDrug.put("unit", unit);
							message.put("result", "1");
							message.put("drugList", drugList.put(scannedDrug));
							LogUtils.e("传给网页的参数："+message.toString());
							webView.loadUrl("javascript:scanfinish(" + toJsString(message.toString()) + ")");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					cs.close();
				}else{
					/**这是二维码扫描出的结果*/
					LogUtils.e("这是二维码扫描出的结果扫描出的结果是："+result);
					getScanTwoCode(result);
				}
				break;
			default:
				break;
		}
	}
	/**
	 * 将文本转为单引号包裹的JavaScript字符串字面量
	 */
	private static String toJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length() * 6 + 2);
		sb.append('\'');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				// Hex digits are left-padded to four; a char never exceeds 0xFFFF, so four always
				// suffice, and characters beyond that arrive as two surrogate chars that
				// JavaScript joins again.
				for (int j = hex.length(); j < 4; j++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		sb.append('\'');
		return sb.toString();
	}
	/**
	 * 扫描二维码返回
	 */
	private void getScanTwoCode(String result) {
		// The scanned text is posted as a form field named json that holds {"code": result}.
		String url = "http://api.example:8111/guarder/api/drug/guideScan";
		RequestParams params = new RequestParams();
		JSONObject obj = new JSONObject();
		try {
			obj.put("code", result);
		LogUtils.e("请求json"+obj.toString());
			params.addBodyParameter("json", obj.toString());
	HttpUtils http = new HttpUtils();
	http.send(HttpRequest.HttpMethod.POST, url, params,
			new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0,String arg1) {
			// On failure the page gets no call and no dialog; only the log records it.
			LogUtils.e("扫描二维码请求失败");
				LogUtils.e(arg1);
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String response = JsonReplaceUtils.commonReplaceMethod(arg0.result);
				LogUtils.e("进入到扫描二维码的onSuccess中。。");
				/** 开始解析 */
				try{
				LogUtils.e("获取扫描二维码返回的json:" + response);
				// data is read before result is checked, so a reply without a data object falls
				// into the catch and shows the not-found dialog.
				JSONObject data = new JSONObject(response);
				JSONObject datas = data.getJSONObject("data");
				String res = data.getString("result");
				// drugList goes to scanfinish only when result is 200 and stateCode is 100;
				// another stateCode shows errorReason, and another result shows the error text, or
				// a generic server error when that text is empty.
				if(res.equals("200")){
					String state = datas.getString("stateCode");
					if(state.equals("100")){
						LogUtils.e("扫描二维码请求成功");
						JSONArray drugList = datas.getJSONArray("drugList");
						JSONObject message =new JSONObject();
						message.put("result","1");
						message.put("drugList",drugList );
						webView.loadUrl("javascript:scanfinish(" + toJsString(message.toString()) + ")");
			}else{
					String errorReason = datas.getString("errorReason");
					showDialog("提示", errorReason,DrugRemaindHtmAct.this);
	}
	}else {
		/*请求错误*/
		String errorRes = data.getString("error");
		if(errorRes == null || errorRes.equals("")){
		showDialog("提示", "服务器错误", DrugRemaindHtmAct.this);
		}else{
		showDialog("提示", errorRes,DrugRemaindHtmAct.this);
		}
	}
	} catch (Exception e) {
				e.printStackTrace();
					// Any parse error or missing key in the reply is reported to the user as drug
					// not found.
					showDialog("提示", "未找到药品", DrugRemaindHtmAct.this);
				}
		}
		});
		} catch (Exception e) {
		// Errors thrown while the request is built or handed to HttpUtils end here and are only
		// printed.
		e.printStackTrace();
	}
	}

    /**
	 * 函数说明：以key保存一个值到SharedPreferences中
	 * 参数1：key
	 * 参数2：value
	 * */
	@JavascriptInterface
	@SuppressLint(value = "CommitPrefEdits")
    public void saveEscape(String key,String value){
        // saveEscape, getEscape and deleteEscape share the private DrugRemaind preferences file as
        // a key-value store for the page; commit writes synchronously before returning.
        SharedPreferences mySharedPreferences= getSharedPreferences("DrugRemaind",
                MODE_PRIVATE);
	    SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
	@JavascriptInterface
    public String getEscape(String key){
	    String value;
	    SharedPreferences mySharedPreferences= getSharedPreferences("DrugRemaind",
                MODE_PRIVATE);
       // A missing key yields an empty string, and the null check keeps null from reaching the
       // page.
       value = mySharedPreferences.getString(key,"");//第一个存储的数组的标记，第二个默认值，无则为"".
		if(value == null) {
			value = "";
		}
	    return value;
    }
	@JavascriptInterface
    public void deleteEscape(String key){
	    SharedPreferences mySharedPreferences= getSharedPreferences("DrugRemaind",
                MODE_PRIVATE);
	    SharedPreferences.Editor editor = mySharedPreferences.edit();
        // Removes only this key; other keys in the file stay.
        editor.remove(key).commit();//删除此数组
    }

	/**
	 * 用于drug中的用药人信息
	 * 参数1:用药人id
	 * 参数2:产品药物id
	 * */
	@JavascriptInterface
	public String getOnTakeDrug(String memberID,String productDrugIDstr){
		return localDBUtils.getOnTakeDrug(memberID,productDrugIDstr);
	}
	/**
	 * 用于drug中的用药人信息
	 * 参数1:用药人id
	 * */
	@JavascriptInterface
	public String getServingMedici(String memberID){
		return localDBUtils.getServingMedici(memberID);
	}
	 /**
     * 作用：按日期和用药人id获取用药信息，出错时返回""
     * 参数类型：String
     * */ 
     @JavascriptInterface
   	public String GetmemberDrugInfoByDateAndMemID(String memberID,String Date){
    	 // Any exception from the lookup is swallowed and the page receives an empty string.
    	 String str="";
    	 try{
    	  str= localDBUtils.GetmemberDrugInfoByDateAndMemID(memberID,Date);
    	 }catch(Exception e){
    		 e.printStackTrace();
    	 }
 		return str;
    }
     @JavascriptInterface
     public String getMemBerInfoGuide(String memberID ,String date,String time){
     	  String str="";
     	  try {
     		 // Only JSONException is caught and turned into an empty string; other exceptions
     		 // leave the method.
     		 str=localDBUtils.getMemBerInfoGuide(memberID ,date,time);
     	  } catch (JSONException e) {
     			e.printStackTrace();
     	  }
     	return str;
     }
	@JavascriptInterface
	public String getSPUserID(){
		// Reads userID from the separate PHHC preferences file and returns an empty string when it
		// was never stored.
		SharedPreferences userSetInfo = this.getSharedPreferences("PHHC",MODE_PRIVATE);
		String user_userID = userSetInfo.getString("userID","");
		return user_userID;
	}
	/**
	 * 被调用的位置：html
	 * 作用：结束页面
	 */
	@JavascriptInterface
	public void finishForHtml() {
		super.finish();
		// The transition is set right after finish so the page closes with the enter-from-left,
		// exit-to-right animation.
		overridePendingTransition(R.anim.enter_from_left,R.anim.exit_to_right);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/**如果按下手机上的【返回】键，且webView可以后退时*/
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			/**执行JS方法*/
			webView.loadUrl("javascript:back()");
			// Back calls the page's own back() function instead of moving through WebView history,
			// and the key is consumed; with no history, the activity handles the key in the usual
			// way.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
