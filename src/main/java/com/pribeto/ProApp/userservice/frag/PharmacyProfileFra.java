/*
 * Shows the pharmacy profile page, whose URL comes from the host PharmacyDetailsAct, in a WebView
 * with JavaScript, DOM storage and geolocation turned on. onStart configures the view, reads the
 * URL from the activity and loads it only while the view has no page yet. The WebViewClient sends
 * tel links to an ACTION_VIEW intent and finishes the activity for pages ending in over.html. For
 * any other link it has the activity hide its loading layer, then loads the link in place.
 * Geolocation is granted only to origins that match the page's scheme, host and port.
 */
package com.pribeto.ProApp.userservice.frag;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.base.BaseFra;
import com.pribeto.ProApp.userservice.PharmacyDetailsAct;
import com.pribeto.ProApp.utils.LogUtil;

@SuppressLint("JavascriptInterface")
public class PharmacyProfileFra extends BaseFra {
	private View mview;

	private String url;

	private WebView web_pharmacy_profile;
	private RelativeLayout rl_user_goback;// 返回

	/**
	 * Set to the host activity on each in-page navigation, just before it is called.
	 */
	private Invisiball invisiball;

	/**
	 * 这个方法实现的隐藏加载层
	 */
	public interface Invisiball {
		public void invisiball();
	}

	public void setInvisiball(Invisiball listener) {
		this.invisiball = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mview = inflater.inflate(R.layout.frag_pharmacy_profile, container, false);
		web_pharmacy_profile = (WebView) mview.findViewById(R.id.web_pharmacy_profile);
		return mview;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onStart() {
		super.onStart();
		// intit runs before url is assigned, but isPageOrigin reads url only when a prompt
		// arrives, and by then it is set.
		intit();
		url = ((PharmacyDetailsAct) getActivity()).getUrl();
		web_pharmacy_profile.getSettings().setJavaScriptEnabled(true);
		web_pharmacy_profile.requestFocus();
		web_pharmacy_profile.setWebViewClient(new webViewClient());
		// Only a new view loads the first page; back from the dialer the page the user is on stays.
		if (web_pharmacy_profile.getUrl() == null) {
			web_pharmacy_profile.loadUrl(url);
		}
	}

	private void intit() {
		WebSettings webSettings = web_pharmacy_profile.getSettings();
		webSettings.setDomStorageEnabled(true);
		/* 启用定位 */
		web_pharmacy_profile.getSettings().setGeolocationEnabled(true);

		web_pharmacy_profile.setWebChromeClient(new WebChromeClient() { // 设置定位的权限标志
					public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
						// The final false means the grant is not retained, so the same origin is
						// asked again on its next request.
						callback.invoke(origin, isPageOrigin(origin), false);
						super.onGeolocationPermissionsShowPrompt(origin, callback);
					}
				});
	}

	/**
	 * Uri.getPort gives -1 when no port is written, so an origin that omits the port does not
	 * match a page URL that spells one out, even the default port.
	 */
	private boolean isPageOrigin(String origin) {
		if (url == null || origin == null) {
			return false;
		}
		Uri page = Uri.parse(url);
		Uri requester = Uri.parse(origin);
		return page.getHost() != null && page.getHost().equalsIgnoreCase(requester.getHost())
				&& page.getScheme() != null && page.getScheme().equalsIgnoreCase(requester.getScheme())
				&& page.getPort() == requester.getPort();
	}

	class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.e(url);
			// Every branch returns true, so the WebView never follows a link on its own.
			if (url.startsWith("tel")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			} else if(url.endsWith("over.html")){
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			}else {
				// The cast requires the host activity to implement Invisiball.
				setInvisiball(( (PharmacyDetailsAct) getActivity()) );
				if (invisiball != null) {
					invisiball.invisiball();
				}
				view.loadUrl(url);
			}
			return true;
		}
	}

}
