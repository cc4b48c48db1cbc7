/*
 * Fragment of PharmacyDetailsAct that shows a server page in a WebView. The page's query
 * parameters are the detail's ids, the user id, the coordinates and the city. Setup happens in
 * onStart, which reads these values from the hosting activity by casting it, so the host must be
 * PharmacyDetailsAct and must also implement SetInvisiball. Telephone links open the dialer; any
 * other link is loaded in the same WebView after the host hides its navigation bar.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.base.BaseFra;
import com.pribeto.ProApp.userservice.PharmacyDetailsAct;

/**
 * 门店信息：在WebView中显示连锁药店的各门店（服务器页面storeinfo.html），电话链接调起拨号。
 */
public class StoreInformationFrag extends BaseFra {
	private WebView web_pharmacy_detail;

	/**
	 * 隐藏药店详情页的导航栏
	 */
	public interface SetInvisiball {
		public void invisiball();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_store_information, container, false);
		web_pharmacy_detail = (WebView) view.findViewById(R.id.web_pharmacy_detail);
		return view;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onStart() {
		super.onStart();
		PharmacyDetailsAct act = (PharmacyDetailsAct) getActivity();
		// Null values become empty parameters. Only the city is URL-encoded, so a city name in
		// Chinese characters reaches the server intact.
		String url = "http://apptest.example:8111/guarder/html/storeinfo.html?did=" + orEmpty(act.getDid())
				+ "&pid=" + orEmpty(act.getPid()) + "&uid=" + getUserID() + "&lng=" + orEmpty(act.getLng())
				+ "&lat=" + orEmpty(act.getLat()) + "&ct=" + Uri.encode(orEmpty(act.getCity()));
		web_pharmacy_detail.getSettings().setJavaScriptEnabled(true);
		web_pharmacy_detail.getSettings().setDomStorageEnabled(true);
		web_pharmacy_detail.getSettings().setGeolocationEnabled(true);
		web_pharmacy_detail.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				// Grants the page's location request without a prompt and without retaining the
				// grant, so each request gets the same answer again.
				callback.invoke(origin, true, false);
			}
		});
		web_pharmacy_detail.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tel")) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} else {
					((SetInvisiball) getActivity()).invisiball();
					view.loadUrl(url);
				}
				// Returning true stops the WebView from loading the URL itself, because both
				// branches have already handled it.
				return true;
			}
		});
		// Only a new view loads the first page; back from the dialer the page the user is on stays.
		if (web_pharmacy_detail.getUrl() == null) {
			web_pharmacy_detail.loadUrl(url);
		}
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}
}
