/*
 * Both settings live in the "PHHC" SharedPreferences, which MemberDetailAct also reads. The switch
 * listener stores the flag, then builds or clears the local alarms. The ring list is a full-screen
 * Dialog built anew on each tap. Its rows and tick marks pair up by index in RINGS and MARKS, and
 * the chosen ring is stored as the row's resource entry name, which showMarks compares against to
 * set the ticks.
 */
package com.pribeto.ProApp.user.act;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.base.BaseAct;
import com.pribeto.ProApp.localalarm.AlarmQueries;
import com.pribeto.ProApp.localalarm.LocalAlarmManager;

/**
 * 设置: the medication reminder switch (PHHC "isButtonChecked", creates or removes the local alarms) and the
 * ring list (PHHC "flagOfSound", the names AlarmReceiver maps to its sounds).
 */
public class SettingAct extends BaseAct implements View.OnClickListener {
	/** 用药计划打开提醒的次数 (MedicationScheduleDBUtils counts the reminders it switches on) */
	public static int isOpenRemaind;
	/**
	 * RINGS and MARKS must keep the same length and order, because showMarks shows MARKS[i] for
	 * RINGS[i].
	 */
	private static final int[] RINGS = { R.id.cuckoo, R.id.electric, R.id.happy, R.id.guitar, R.id.churchRing,
			R.id.birdVoice, R.id.dogVoice, R.id.mysteryNote, R.id.note };
	private static final int[] MARKS = { R.id.mark_cuckoo, R.id.mark_electric, R.id.mark_happy, R.id.mark_guitar,
			R.id.mark_churchRing, R.id.mark_birdVoice, R.id.mark_dogVoice, R.id.mark_mysteryNote, R.id.mark_note };
	private SharedPreferences sp;
	private Dialog ringDialog;
	private View ringView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myuser_set_member);
		sp = getSharedPreferences("PHHC", MODE_PRIVATE);
		findViewById(R.id.my_user_set_back).setOnClickListener(this);
		findViewById(R.id.ringSettingRelative).setOnClickListener(this);
		CheckBox switchButton = (CheckBox) findViewById(R.id.switch_button);
		// The saved state is set before the listener is attached, so restoring it does not create
		// or remove alarms.
		switchButton.setChecked(sp.getBoolean("isButtonChecked", false));
		switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit writes the flag synchronously before the alarms are touched.
				sp.edit().putBoolean("isButtonChecked", isChecked).commit();
				if (isChecked) {
					String cropName = sp.getString("drugStoreName", "");
					LocalAlarmManager.createAlarmClock(getUserID(), cropName.equals("") ? "购药宝" : cropName,
							new AlarmQueries(localDB), SettingAct.this);
				} else {
					LocalAlarmManager.unregisterAllLocalNotifications(SettingAct.this);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_user_set_back:
			finish();
			overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
			break;
		case R.id.ringSettingRelative:
			// Inflated anew on each open; ringView is kept in a field so showMarks and later ring
			// taps update this dialog's ticks.
			ringView = View.inflate(this, R.layout.set_ring, null);
			ringView.findViewById(R.id.back_ring_list).setOnClickListener(this);
			for (int id : RINGS) {
				ringView.findViewById(id).setOnClickListener(this);
			}
			showMarks();
			ringDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
			ringDialog.setContentView(ringView);
			ringDialog.show();
			break;
		case R.id.back_ring_list:
			ringDialog.dismiss();
			break;
		default:// 铃声: the row's id name is the key AlarmReceiver reads
			// For example, tapping R.id.guitar stores "guitar"; only ring rows reach this default,
			// since both back views have their own cases.
			sp.edit().putString("flagOfSound", getResources().getResourceEntryName(v.getId())).commit();
			showMarks();
			break;
		}
	}

	private void showMarks() {
		// When nothing is stored yet, no entry name matches, so every mark stays hidden.
		String flagOfSound = sp.getString("flagOfSound", "");
		for (int i = 0; i < RINGS.length; i++) {
			boolean chosen = getResources().getResourceEntryName(RINGS[i]).equals(flagOfSound);
			ringView.findViewById(MARKS[i]).setVisibility(chosen ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
