/*
 * Opens the feedback page from UrlData.LOCAIONURL in a WebView; back finishes the screen with the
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
 * 意见反馈: the server's feedback page in a WebView, sent with the user's ID.
 */
public class FeedBackAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opinion_feedback_fragment);
		WebView webView = (WebView) findViewById(R.id.opinionFeedbackWebView);
		webView.setWebViewClient(new WebViewClient());
		// The user ID is appended as the uid query parameter exactly as returned, without URL
		// encoding.
		webView.loadUrl(UrlData.LOCAIONURL + "/feedback.html?uid=" + getUserID());
		findViewById(R.id.back_opinion_feedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
			}
		});
	}
}
