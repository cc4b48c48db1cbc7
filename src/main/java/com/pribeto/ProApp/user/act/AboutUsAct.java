/*
 * Shows the about screen and sends taps on its rows to other screens. The activity is the click
 * listener for all four bound views. Back finishes the screen with a left-slide animation. The
 * company, welcome and protocol rows each start their screen with a right-to-left slide.
 */
package com.pribeto.ProApp.user.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.base.BaseAct;

public class AboutUsAct extends BaseAct implements View.OnClickListener {

	ImageView back;
	RelativeLayout companyIntroduce;
	RelativeLayout functionIntroduce;
	RelativeLayout usingProtocol;
	RelativeLayout welcomePage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myuser_about_us);

		// Each id must exist in myuser_about_us; otherwise findViewById returns null and
		// setOnClickListener throws.
		back = (ImageView) findViewById(R.id.my_user_back);
		back.setOnClickListener(this);

		companyIntroduce = (RelativeLayout) findViewById(R.id.user_companyinfo);
		companyIntroduce.setOnClickListener(this);

		usingProtocol = (RelativeLayout) findViewById(R.id.user_protocol);
		usingProtocol.setOnClickListener(this);

		welcomePage = (RelativeLayout) findViewById(R.id.user_welcome);
		welcomePage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Uses the reverse of the forward slide, so closing looks like going back.
		case R.id.my_user_back:
			AboutUsAct.this.finish();
			overridePendingTransition(R.anim.enter_from_left,
					R.anim.exit_to_right);
			break;
		case R.id.user_companyinfo:

			Intent intent = new Intent(AboutUsAct.this,
					CompanyIntroduceAct.class);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_from_right,
					R.anim.exit_to_left);
			break;

		case R.id.user_welcome:

			Intent themeIntent = new Intent(AboutUsAct.this, WelcomeAct.class);
			// Only the welcome screen gets an extra; the other targets receive a bare intent.
			themeIntent.putExtra("AboutUsAct", "AboutUsAct");
			startActivity(themeIntent);
			overridePendingTransition(R.anim.enter_from_right,
					R.anim.exit_to_left);
			break;
		case R.id.user_protocol:

			Intent useIntent = new Intent(AboutUsAct.this,
					UseProtocolAct.class);
			startActivity(useIntent);
			overridePendingTransition(R.anim.enter_from_right,
					R.anim.exit_to_left);
			break;
		}
	}

}
