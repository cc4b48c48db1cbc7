/*
 * Shows a drug's instructions in a WebView loaded from a remote page. The page address is built
 * from the productDrugID and drugName extras. Other variants of the same showName, grouped by
 * factory and specification, are read once from the local drug table. They are offered in a bottom
 * dialog, and picking one reloads the page with that product id. After the first complete page
 * load, a guide image is shown once, tracked by a boolean in the "PHHC" preferences. change_size
 * switches the page text between normal and larger.
 */
package com.pribeto.ProApp.medical.act;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.base.BaseAct;
import com.pribeto.ProApp.db.model.CompanyItem;
import com.pribeto.ProApp.medical.adapter.CompanyItemAdapter;
import com.pribeto.ProApp.utils.ToastHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class DrugDetailAct extends BaseAct implements AdapterView.OnItemClickListener {

	@ViewInject(R.id.change_size)
	FrameLayout change_size;

	@ViewInject(R.id.back_drug_detail)
	ImageView back_drug_detail;

	@ViewInject(R.id.drugDetailWebView)
	WebView drugDetailWebView;

	@ViewInject(R.id.pb)
	ProgressBar pb;

	@ViewInject(R.id.check_more)
	ImageView check_more;

	/**
	 * Created and filled by queryMoreDrug in onCreate. The dialog adapter and onItemClick both
	 * index it by position.
	 */
	ArrayList<CompanyItem> list;
	private ListView lv_more_drug;
	CompanyItemAdapter companyItemAdapter;
	String drugName;
	String basicDrugId;
	String productDrugId;
	private String url;
	/**
	 * Taps of change_size, starting at 1 because the page opens with normal text.
	 */
	int sizeTaps = 1;
	private AlertDialog dialog;
	/**
	 * Read from preferences in onCreate and true when the key is absent. It is cleared after the
	 * guide is shown.
	 */
	private boolean isShowTipDialog;

	@OnClick({ R.id.back_drug_detail, R.id.change_size, R.id.check_more })
	public void onclick(View v) {
		switch (v.getId()) {

		case R.id.back_drug_detail:
			this.finish();
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			break;

		case R.id.check_more:
			ToastHelper.toastShort(this, "更多");
			showMoreDialog();
			break;

		case R.id.change_size:
			// Even counts give normal text and odd give larger, so the first tap enlarges.
			if (sizeTaps % 2 == 0) {
				drugDetailWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
				sizeTaps++;
			} else {
				drugDetailWebView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
				sizeTaps++;
			}

			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_drug_detail);
		ViewUtils.inject(this);
		// A missing extra is null, which string concatenation writes as "null" in the URL.
		productDrugId = getIntent().getStringExtra("productDrugID");
		basicDrugId = getIntent().getStringExtra("basicDrugID");
		drugName = getIntent().getStringExtra("drugName");
		url = "http://apptest.medinfo.example:8111/guarder/getDurgInstructions?productID=" + productDrugId + "&drugName=" + drugName;
		pb.setMax(100);
		startWebView(url);
		// Must run before the size check below, because it creates list.
		queryMoreDrug();
		// No variants disables the button here. Exactly one variant is handled inside
		// queryMoreDrug, which also swaps the button's background.
		if (list.size() == 0) {
			check_more.setClickable(false);
		}
		SharedPreferences sp = getSharedPreferences("PHHC", Context.MODE_PRIVATE);
		// Read after startWebView has begun loading. Progress callbacks run on the UI thread after
		// onCreate returns, so they see this value.
		isShowTipDialog = sp.getBoolean("isShowTipDialog", true);
	}

	private void showMoreDialog() {
		// A new dialog is built on each tap. It is placed at the bottom, spans the screen width
		// and is one third of the screen height; for example, a height of 1920 px gives 640 px.
		dialog = new AlertDialog.Builder(this).create();

		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.drug_detail_dialog_style);
		LogUtils.e("手机屏幕的宽是：" + screenWidth);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = screenWidth;
		lp.height = screenHeight / 3;
		window.setAttributes(lp);

		View view = View.inflate(this, R.layout.select_company_dialog, null);

		lv_more_drug = (ListView) view.findViewById(R.id.lv_more_drug);
		lv_more_drug.setOnItemClickListener(this);
		companyItemAdapter = new CompanyItemAdapter(list, this);
		lv_more_drug.setAdapter(companyItemAdapter);
		// The window is sized before show(), and the custom layout is set after it.
		dialog.show();
		dialog.setContentView(view);
	}

	private void queryMoreDrug() {
		list = new ArrayList<CompanyItem>();
		// 单引号转义，避免破坏SQL语句
		String escapedName = drugName == null ? null : drugName.replace("'", "''");
		// Grouping gives one row per factory and specification pair. Its productDrugId comes from
		// one row of that group.
		String moreSql = "SELECT  drugSpecifications,factory,productDrugId " + "FROM drugSearchTable WHERE showName = '" + escapedName + "' " + "GROUP BY factory,drugSpecifications";
	
		Cursor cursor = drugDB.rawQuery(moreSql, null);
		LogUtils.e(cursor.toString());
		while (cursor.moveToNext()) {
			LogUtils.e(cursor.getString(0));
			LogUtils.e(cursor.getString(1));
			LogUtils.e(cursor.getString(2));
			CompanyItem companyItem = new CompanyItem(cursor.getString(0), cursor.getString(1), cursor.getString(2));
			list.add(companyItem);
		}
		cursor.close();
		if (list.size() == 1) {
			check_more.setClickable(false);
			check_more.setBackgroundResource(R.drawable.more_drug_unclick);
		}
	}

	/**
	 * 启动webView
	 * 
	 * @param url
	 */
	private void startWebView(String url) {
		// Runs again for every variant pick. The settings are applied again and the progress
		// listener is replaced before the new URL loads.
		WebSettings webSettings = drugDetailWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);

		LogUtils.e(url);
		drugDetailWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress runs from 0 to 100, which matches the bar's max set in onCreate.
				pb.setProgress(newProgress);
				// The flag is saved, and cleared in this screen, once the page reaches 100, so the
				// tip shows on the first completed load only.
				if (newProgress == 100) {
					pb.setVisibility(View.GONE);
					if (isShowTipDialog) {
						ImageView iv = new ImageView(getApplicationContext());
						iv.setImageResource(R.drawable.more_drug_guide);
						showDialogWithCancel(iv, Gravity.CENTER);
						//把是否显示tip的值设置给sp
						SharedPreferences.Editor editor = getSharedPreferences("PHHC", MODE_PRIVATE).edit();
						editor.putBoolean("isShowTipDialog", false);
						editor.commit();
						isShowTipDialog = false;
					}
				}

				super.onProgressChanged(view, newProgress);
			}
		});

		drugDetailWebView.loadUrl(url);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the product id changes; drugName stays the one from the starting intent, so the
		// variant's page uses the original name.
		productDrugId = list.get(position).getProductDrugId();
		LogUtils.e("药品productDrugId是：" + productDrugId);
		url = "http://apptest.medinfo.example:8111/guarder/getDurgInstructions?productID=" + productDrugId + "&drugName=" + drugName;
		startWebView(url);
		dialog.dismiss();
	}

}
