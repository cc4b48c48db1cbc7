/*
 * Shows a web page listing pharmacies for a city and hands the user's picks on to other screens.
 * onCreate binds the views, then init reads the city and type extras and calls getData. getData
 * builds the page address from those extras, the saved user id and, unless type is "0", the
 * coordinates held in BaseAct, and then loads it into the WebView. The inner WebViewClient decides
 * what happens to each link tapped in the page.
 */
package com.pribeto.ProApp.userservice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.base.BaseAct;

@SuppressLint("SetJavaScriptEnabled")
public class AddPharmacyAct extends BaseAct implements View.OnClickListener {
	private WebView web_service;
	private FrameLayout rl_user_goback;
	private String userId;
	private TextView tv_add_drugstore;
	private String city;
	private String type;
	public String url;
	private double longitude;
	private String latitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_user_service);
		findViews();
		init();
	}

	private void findViews() {
		rl_user_goback = (FrameLayout) findViewById(R.id.rl_user_goback);
		tv_add_drugstore = (TextView) findViewById(R.id.tv_add_drugstore);
		web_service = (WebView) findViewById(R.id.web_service);
	}

	private void init() {
		tv_add_drugstore.setText("添加药店");
		rl_user_goback.setOnClickListener(this);
		Intent intent = getIntent();
		city = intent.getStringExtra("city");
		type = intent.getStringExtra("type");
		// Type "0" sends empty lat and lng values; any other type sends BaseAct.geoLat and geoLng,
		// turned into text by concatenation with "".
		if (type.equals("0")) {
			// 不带经纬度
			getData(city, "", "", type);
		} else {
			getData(city, BaseAct.geoLat + "", BaseAct.geoLng + "", type);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_user_goback:
			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			break;
		}

	}

	private void getData(String city, String lat, String lng, String type) {
		SharedPreferences sp = getSharedPreferences("PHHC", MODE_PRIVATE);
		// The id comes from the private "PHHC" preferences; if it was never saved, the page gets
		// an empty uid.
		userId = sp.getString("userID", "");
		String url = "http://apptest.example:8111/guarder/html/storelist.html?ct=" + city
				+ "&lat=" +lat+ "&lng="+lng+"&type=" + type + "&uid=" + userId;
		WebSettings webSettings = web_service.getSettings();
		// 运行加载和使用javascript代码
		web_service.requestFocus();
		// JavaScript, geolocation and DOM storage are set before loadUrl, so they already apply to
		// the first page load.
		web_service.getSettings().setJavaScriptEnabled(true);
		// 允许网站定位操作
		web_service.getSettings().setGeolocationEnabled(true);
		// 启用DOM缓存
		webSettings.setDomStorageEnabled(true);

		// 定位的监听
		web_service.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// Location is granted to every origin that asks, with no prompt; the false flag
				// means the grant is not remembered.
				callback.invoke(origin, true, false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

		});
		web_service.setWebViewClient(new webViewClient());
		web_service.loadUrl(url);
	}
	
	// 返回键的监听
		@Override
		public void onBackPressed() {
			super.onBackPressed();
		}

	// 打电话的监听
	class webViewClient extends WebViewClient {

		/**
		 * Returning true stops the WebView from ever following a link itself, which is why the
		 * store-info and navigation branches call loadUrl explicitly.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("tel")) {
				// A tel: link goes out as an ACTION_VIEW intent, which the system hands to the
				// dialer.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			} else if (url.contains("drugstoreinfo.html")) {
				tv_add_drugstore.setText("药店信息");
				view.loadUrl(url);
			} else if (url.contains("navigation.html")) {
				tv_add_drugstore.setText("药店信息");
				view.loadUrl(url);
			} else {
				// Any other link closes this screen. The "AddPharmacyAct" extra tells
				// PharmacyDetailsAct to read its ids from this url instead of from extras.
				Intent intent = new Intent(AddPharmacyAct.this,
						PharmacyDetailsAct.class);
				intent.putExtra("AddPharmacyAct", "AddPharmacyAct");
				intent.putExtra("url", url);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			}
			return true;
		}

	}

}
