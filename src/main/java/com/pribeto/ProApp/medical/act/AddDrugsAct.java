/*
 * A starting page for adding a drug. Back closes it. The add image opens AddDrugAct with the
 * AddDrugsAct marker, so that a pick there goes on to QueryInteractionAct. This page finishes
 * before starting AddDrugAct, so it does not stay on the back stack.
 */
package com.pribeto.ProApp.medical.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.base.BaseAct;

public class AddDrugsAct extends BaseAct implements View.OnClickListener {

	private ImageView iv_add_drugs;
	private FrameLayout rl_user_goback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_add_drugs);
		findViews();
		setListener();
	}

	/**
	 * 初始化控件
	 */
	private void findViews() {
		iv_add_drugs = (ImageView) findViewById(R.id.iv_add_drugs);
		rl_user_goback = (FrameLayout) findViewById(R.id.rl_user_goback);
	}

	/**
	 * 设置点击监听
	 */
	private void setListener() {
		iv_add_drugs.setOnClickListener(this);
		rl_user_goback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_user_goback:
			finish();
			overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
			break;

		// The marker makes AddDrugAct hide its confirm button and forward a tapped row to
		// QueryInteractionAct.
		case R.id.iv_add_drugs:
			Intent intent = new Intent(AddDrugsAct.this, AddDrugAct.class);
			intent.putExtra("AddDrugsAct", "AddDrugsAct");
			finish();
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			break;

		default:
			break;
		}
	}

}
