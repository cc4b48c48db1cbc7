/*
 * Loads the url passed as an extra into a WebView and routes tapped links out of it. A tel: link
 * opens the dialer. Any other link goes to PharmacyDetailsAct with the same "AddPharmacyAct"
 * marker AddPharmacyAct uses, so that screen parses did, pid, lng, lat and ct out of the url, and
 * this screen finishes.
 */
package com.pribeto.ProApp.userservice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.base.BaseAct;

@SuppressLint("SetJavaScriptEnabled")
public class PharmacyInformationAct extends BaseAct implements
		View.OnClickListener {

	private WebView web_service;
	private FrameLayout rl_user_goback;

	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pharmacy_information);
		findViews();
		init();
		setListener();
	}

	private void findViews() {
		rl_user_goback = (FrameLayout) findViewById(R.id.rl_user_goback);
		web_service = (WebView) findViewById(R.id.web_service);
	}

	private void init() {
		// The url comes only from the intent, and no default is set.
		url = getIntent().getStringExtra("url");
		// 开启支持js
		web_service.getSettings().setJavaScriptEnabled(true);
		// 获取焦点
		web_service.requestFocus();
		web_service.setWebViewClient(new webViewClient());
		web_service.loadUrl(url);

	}

	private void setListener() {
		rl_user_goback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_user_goback:
			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			break;
		}
	}

	class webViewClient extends WebViewClient {

		/**
		 * Returning true keeps the WebView from navigating anywhere itself; every link leaves
		 * through one of the two branches.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("tel")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_null);
			} else {
				// The tapped url must carry the parameter order PharmacyDetailsAct expects when it
				// cuts out did, pid and the coordinates.
				Intent intent = new Intent(PharmacyInformationAct.this,
						PharmacyDetailsAct.class);
				intent.putExtra("AddPharmacyAct", "AddPharmacyAct");
				intent.putExtra("url", url);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_null);
			}
			return true;
		}

	}

}
