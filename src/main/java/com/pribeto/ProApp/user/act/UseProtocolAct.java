/*
 * Shows the protocol page from UrlData.LOCAIONURL in a WebView. The back view and the accept
 * button share the onClick below, which only finishes the screen with the slide-out animation.
 */
package com.pribeto.ProApp.user.act;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.base.BaseAct;
import com.pribeto.ProApp.data.UrlData;

/**
 * 使用协议: the server's protocol page in a WebView; back or the accept button closes it.
 */
public class UseProtocolAct extends BaseAct implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.using_protocol_fragment);
		WebView webView = (WebView) findViewById(R.id.usingProtocolWebView);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(UrlData.LOCAIONURL + "/protocol.html");
		findViewById(R.id.back_using_protocol).setOnClickListener(this);
		findViewById(R.id.bt_accept).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the two views set in onCreate use this listener, so neither needs an id check.
		finish();
		overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
	}
}
