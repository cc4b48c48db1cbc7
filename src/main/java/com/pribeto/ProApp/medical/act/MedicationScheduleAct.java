/*
 * Shows the local page schedule.html from the app's assets in a WebView and exposes this activity
 * to the page's JavaScript as "myObj", so the page reads and writes medication data through Java.
 * onCreate caches the userID from the "PHHC" preferences and finds the WebView; init then builds
 * the database helpers and starts the load, and WebViewSetting enables JavaScript and registers
 * the bridge. Each bridge method hands the page's arguments to one of the helpers, to the
 * "DrugRemaind" preferences, or to toast and dialog UI. While the WebView has history, the back
 * key is passed to the page's own back() function.
 */
package com.pribeto.ProApp.medical.act;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.base.BaseAct;
import com.pribeto.ProApp.medical.db.MedicationScheduleDBUtils;
import com.pribeto.ProApp.medical.db.QueryDrugDBUtils;

import org.json.JSONException;

@SuppressLint("SetJavaScriptEnabled")
public class MedicationScheduleAct extends BaseAct {

	private WebView wb_medication_schedule;
	/**
	 * Both this and userDBUtils are built on the same localDB in init; read calls go through this
	 * one, while state changes, deletes and saves go through userDBUtils.
	 */
	private MedicationScheduleDBUtils medicationScheduleUtils;
	private MedicationScheduleDBUtils userDBUtils;
	/**
	 * Read once in onCreate, so later changes to the preference are only seen through getSPUserID.
	 */
	private String userID;
	private QueryDrugDBUtils medicineUtils; // 用药指导数据库操作帮助类
	
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_medication_schedule);
		SharedPreferences sp = getSharedPreferences("PHHC", Context.MODE_PRIVATE);
		// Falls back to an empty string when no user has been stored.
		userID = sp.getString("userID", ""); //获取缓存中的userID
		wb_medication_schedule = (WebView) this.findViewById(R.id.wb_medication_schedule);	
		// init needs the WebView found above, because it calls loadUrl on it.
		init();
		WebViewSetting();
		

	}
	/**
	 * 初始化操作
	 */
	private void init() {
		// localDB and drugDB are not declared in this class, so they come from BaseAct.
		userDBUtils = new MedicationScheduleDBUtils(this, localDB);
		medicationScheduleUtils = new MedicationScheduleDBUtils(this, localDB);
		medicineUtils = new QueryDrugDBUtils(this, drugDB);
		wb_medication_schedule.loadUrl("file:///android_asset/schedule.html");
	}
	
	public void WebViewSetting() {
		WebSettings webSettings = wb_medication_schedule.getSettings();
		webSettings.setJavaScriptEnabled(true);//设置启用支持javascript
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		/***用于android与js交互***/
		wb_medication_schedule.addJavascriptInterface(this, "myObj");
		// DOM storage lets the page keep data in localStorage between loads.
		wb_medication_schedule.getSettings().setDomStorageEnabled(true);
		// 8 * 1024 * 1024 caps the application cache at 8 MiB, stored under the app's cache
		// directory set just below.
		wb_medication_schedule.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
		String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
		wb_medication_schedule.getSettings().setAppCachePath(appCachePath);
		wb_medication_schedule.getSettings().setAllowFileAccess(true);
		wb_medication_schedule.getSettings().setAppCacheEnabled(true);
		// Only the app's own pages load in this WebView, which exposes myObj to them; any other
		// address is not loaded.
		wb_medication_schedule.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 本地页面返回false，由WebView自身加载；其他地址返回true，不加载
				return !url.startsWith("file:///android_asset/");
			}
		});

	}
	/**
	 * This overrides a BaseAct method and also serves the page. It returns the value cached in
	 * onCreate, not a fresh read.
	 */
	@Override
    @JavascriptInterface
    public String getUserID() {
    	return userID;
    }
	@JavascriptInterface
    public void showToast(String OutPut){
		/**返回Android提示信息***/
		Toast.makeText(this, OutPut, Toast.LENGTH_SHORT).show();
    }
	
	/**
	 * This and the getters below pass the page's arguments to a helper unchanged and return its
	 * string to the page. A JSONException thrown by the helper propagates out of the bridge call.
	 */
	@JavascriptInterface
    public String GetBaseInfo(String memberID,String date)throws JSONException{
		return medicationScheduleUtils.GetmemberDrugInfoByDateAndMemID(memberID, date);
    }
	@JavascriptInterface
	public String getMemBerInfoGuide(String memberID, String date, String time) throws JSONException {

		return medicationScheduleUtils.getMemBerInfoGuide(memberID, date, time);

	}
	@JavascriptInterface
    public String GetmemberBaseInfo()throws JSONException{
		return medicationScheduleUtils.GetmemberBaseInfo(userID);
    }
	@JavascriptInterface
    public String GetMemCurrentMonth(String MemberID)throws JSONException{
		return medicationScheduleUtils.GetMemCurrentMonth(MemberID);
	}
	@JavascriptInterface
    public String GetMemPillInfoByDate(String memberID,String takeDate)throws JSONException{
		return medicationScheduleUtils.GetMemPillInfoByDate(memberID,takeDate);
    }
	@JavascriptInterface
    public String GetMemPillInfoByCurrentDate(String memberID,String takeDate)throws JSONException{
		return medicationScheduleUtils.GetMemPillInfoByCurrentDate(memberID,takeDate);
    }
	@JavascriptInterface
    public String getDrugName(String productDrugID){
		/**获取药品名称****/
		return medicationScheduleUtils.getDrugName(productDrugID);
	}
	
	/**
	 * Unit lookups use the drug database helper built on drugDB, not the schedule helper.
	 */
	@JavascriptInterface
	public String GetUnite(String doseUnitID) {
		return medicineUtils.GetUnite(doseUnitID);
	}
	@JavascriptInterface
	public String GetUniteID(String doseName) {
		return medicineUtils.GetUniteID(doseName);
	}
	
	@JavascriptInterface
	public String GetDrugUnit(String productDrugid) throws JSONException {

		return medicineUtils.GetDrugUnit(productDrugid);
	}
	
	@JavascriptInterface
	public String GetOneDrugInfo(String guideDrugID, String takeDate) throws JSONException {
		/***** 获取单个药品信息 ********/

		return medicationScheduleUtils.GetOneDrugInfo(guideDrugID, takeDate);
	}
	
	/**
	 * The parameter named Context hides the Context class inside this method; it is the message
	 * shown in the dialog.
	 */
	@JavascriptInterface
    public void showAlert(final String Context){
		/**返回Android信息***/
		// The page calls in on the bridge thread; the dialog is built on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(MedicationScheduleAct.this).setTitle("提示信息").setIcon(R.drawable.dotn) 
						.setMessage(Context) // 显示内容
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {// 添加按钮
									// Both buttons have empty handlers, so either one only closes
									// the dialog.
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {// 添加返回按钮
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).create().show();// 显示此对话框
			}
		});
		}
	
	/**
	 * Writes from the page go through userDBUtils, and the helper's result string is returned to
	 * the page.
	 */
	@JavascriptInterface
    public String setDrugState(String guideDrugID,String date,String time,String state){
		return userDBUtils.setDrugState(guideDrugID,date,time,state);
    }
	
	@JavascriptInterface
    public String delateDrugInfo(String guideDrugID,String date){
		return userDBUtils.delateDrugInfo(guideDrugID,date);
    }
	@JavascriptInterface
    public String delateDayDrugInfo(String guideDrugID,String date){
		return userDBUtils.delateDayDrugInfo(guideDrugID,date);
    }
	@JavascriptInterface
    public String saveDrugInfo(String guideDrugID,String doseUnit,String begin,String end,String drugShowDate,
    		String interval,String remark,String time,String takeState,String type,String dose){
		/***保存用药指导信息***/
		return userDBUtils.saveDrugInfo(guideDrugID, doseUnit, begin, end, drugShowDate,
				interval, remark, time, takeState, type, dose);
		
		
	}
	
	/**
	 * Stores a page value in the "DrugRemaind" preferences. commit writes it before returning, so
	 * a getEscape called right after sees the new value.
	 */
	@JavascriptInterface
	@SuppressLint("CommitPrefEdits")
    public void saveEscape(String key,String value){
		SharedPreferences mySharedPreferences= getSharedPreferences("DrugRemaind", 
			Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor=mySharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
			
	}
	
	@JavascriptInterface
	public String getEscape(String key){
		SharedPreferences mySharedPreferences= getSharedPreferences("DrugRemaind", 
			Context.MODE_PRIVATE); 
		// A missing key yields an empty string, so the page never receives null.
		String str = mySharedPreferences.getString(key, "");

		if(str==null){
			str = "";
		}
		return str;
			
	}
	@JavascriptInterface
	public void deleteEscape(String key){
		SharedPreferences mySharedPreferences= getSharedPreferences("DrugRemaind", 
			Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor=mySharedPreferences.edit();
		// Removes the key and writes the change immediately with commit.
		editor.remove(key).commit();
			
	}
	@JavascriptInterface
	public String getSPUserID(){
		
		// Unlike getUserID, this reads the preferences on every call, so it reflects changes made
		// after onCreate.
		SharedPreferences sp = getSharedPreferences("PHHC", Context.MODE_PRIVATE);
		String spUserID = sp.getString("userID", ""); //获取缓存中的userID
		
		return spUserID;
			
	}
	
	@JavascriptInterface
	public void finishForHtml(){
		// Lets the page close the activity itself, with a slide from the left.
		super.finish();
		overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
			
	}
	
	/***
	 * 重写back键操作 
	 */
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean pressed;	
		/*** 按下的是否是back键且网页可以后退 ***/
		if (keyCode == KeyEvent.KEYCODE_BACK && wb_medication_schedule.canGoBack()== true ){
						
			// The page's back() decides how to step back. Returning true keeps the activity from
			// handling the key; in every other case the default handling applies.
			wb_medication_schedule.loadUrl("javascript:back()");
			pressed = true;
			// 已经处理

		} else {

			pressed = super.onKeyDown(keyCode, event);

		}
		return pressed;

	}
	



}
