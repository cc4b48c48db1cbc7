/*
 * Shows the act_pharmacy_details layout as a plain activity for viewing that page on its own.
 */
package com.pribeto.ProApp.main.test;

import android.app.Activity;
import android.os.Bundle;

import com.pribeto.ProApp.R;

/**
 * 测试界面UI模块的详细页面
 */
public class UITestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pharmacy_details);
	}

}
