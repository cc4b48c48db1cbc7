/*
 * Loads the company page from UrlData.LOCAIONURL into a WebView; back finishes the screen with the
 * slide-out animation.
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
 * 公司介绍: the server's company page in a WebView.
 */
public class CompanyIntroduceAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_introduce_fragment);
		WebView webView = (WebView) findViewById(R.id.companyIntroduceWebView);
		// Setting a plain WebViewClient makes links open inside this WebView instead of being
		// handed to a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(UrlData.LOCAIONURL + "/company.html");
		findViewById(R.id.back_company_introduce).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
			}
		});
	}
}
