/*
 * Robolectric tests of the reminder page's bridge methods, called directly as alarm.html would
 * call them. Each call is checked by its return value, by the javascript: URL loaded into the
 * WebView (decoded with page()), by the local tables read through rows(), or by the alarms that
 * were scheduled. Members and plans come from the JSON builders in ReminderSteps. Two further
 * tests check that alarm and schedule ask for a login first, and that an alert requested from
 * another thread is shown.
 */
package com.pribeto.ProApp.medical;

import static com.pribeto.ProApp.medical.ReminderSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.TestSupport;
import com.pribeto.ProApp.main.MainActivity;
import com.pribeto.ProApp.medical.act.AddDrugAct;
import com.pribeto.ProApp.medical.act.DrugRemaindHtmAct;
import com.pribeto.ProApp.user.fra.LoginFra;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** The reminder page alarm.html (DrugRemaindHtmAct, bridge "drugRemaind"), its calls made as the page makes them. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	/**
	 * Starts the scanner, checks its action and request code 222, then answers with result code 7
	 * and the code in the "result" extra; the page's answer is read from the last loaded URL.
	 */
	private static String scan(DrugRemaindHtmAct act, String code) {
		act.startCodeAct();
		IntentForResult scan = shadowOf(act).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		assertEquals(222, scan.requestCode);
		shadowOf(act).receiveResult(scan.intent, 7, new Intent().putExtra("result", code));
		return page((WebView) act.findViewById(R.id.webView));
	}

	private static String dialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@After
	public void settle() throws Exception {
		TestSupport.settle();
	}

	@Test
	public void drugAddedBySearchIsSavedAsAPlanWithAlarms() throws Exception {
		DrugRemaindHtmAct act = alarmPage(loggedIn(), "m1", "妈妈");
		WebView web = (WebView) act.findViewById(R.id.webView);
		assertEquals("file:///android_asset/alarm.html", page(web));
		// The member list sent to the page keeps only memberID, nick and photo of the stored
		// member.
		assertEquals("[{\"memberID\":\"m1\",\"nick\":\"妈妈\",\"photo\":\"remind_user2\"}]", act.GetmemberBaseInfo());
		// "1" means the member's rest times are filled in.
		assertEquals("1", act.judgeResttime("m1"));

		act.startResearchAct("m1", "0", "");
		AddDrugAct add = MedicalTabSteps.open(act, AddDrugAct.class);
		// Opened from the reminder page, AddDrugAct shows its confirm button, unlike the
		// interaction path.
		assertEquals(View.VISIBLE, add.findViewById(R.id.tv_confirm).getVisibility());
		MedicalTabSteps.clickRow(MedicalTabSteps.search(add, R.id.input_search, R.id.ls_listview, "hflnp", 1), 0);
		// Passes on whatever code and result intent AddDrugAct set, since Robolectric does not
		// deliver them.
		shadowOf(act).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		// The page is handed the search result through getsearchdrug; the first argument echoes
		// the "0" passed to startResearchAct.
		assertTrue(page(web), page(web).startsWith("javascript:getsearchdrug(0,'{\"result\":\"1\",\"data\":{"));
		assertTrue(page(web).contains(WARFARIN) && page(web).contains("华法林钠片"));
		assertTrue(act.getDrugUnit(WARFARIN).contains("\"doseUnit\":\"片\""));
		assertEquals("片", act.GetUnite("1"));

		assertEquals("1", act.saveDate(plan("m1", "g1", WARFARIN, "华法林钠片", "饭后", "08:00|20:00", day(0), day(1))));
		// One row per day of the plan; the "|" between times is stored as ",", with one "0" state
		// per time.
		assertEquals("08:00,20:00/0,0;08:00,20:00/0,0",
				rows("select takeTimes||'/'||takeState from takeTimeTable where memberID=? and userID=?", "m1", USER));
		assertEquals("饭后|", rows("select remark from drugInfoTable where guideDrugID='g1'"));
		assertEquals("1", act.getServingMedici("m1"));
		assertEquals("{\"timearr\":[\"08:00\",\"20:00\"],\"drugarr\":[[{\"id\":\"b-g1\",\"name\":\"华法林钠片\"}],"
				+ "[{\"id\":\"b-g1\",\"name\":\"华法林钠片\"}]]}", act.GetmemberDrugInfoByDateAndMemID("m1", day(1)));
		AlarmManager am = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
		assertTrue(shadowOf(am).getScheduledAlarms().size() >= 2);
		assertTrue(act.getSharedPreferences("PHHC", Context.MODE_PRIVATE).getBoolean("isButtonChecked", false));
	}

	@Test
	public void restTimesAreAskedForAndScansGiveTheDrugsOrNotFound() throws Exception {
		DrugRemaindHtmAct act = alarmPage(loggedIn(), "m1", "妈妈");
		assertEquals(1, act.addDrugPeople(member("m2", "爸爸", "")));
		// An empty getup time makes judgeResttime return the member's record instead of "1".
		assertTrue(act.judgeResttime("m2").contains("\"nickName\":\"爸爸\""));
		assertEquals(1, act.addRestTime(member("m2", "爸爸", "06:30")));
		assertEquals("1", act.judgeResttime("m2"));
		// An unknown member gives an empty object.
		assertEquals("{}", act.judgeResttime("m9"));

		String zero = scan(act, "6986131171960"); // barCode = md5("0" + digits)
		assertTrue(zero, zero.startsWith("javascript:scanfinish('{\"result\":\"1\",\"drugList\":[{"));
		assertTrue(zero.contains("\"productDrugID\":\"cd6979e3-4d6b-5b2b-bd44-156bd6704c2e\"") && zero.contains("阿莫西林胶囊"));
		assertTrue(scan(act, "6988386263155").contains("\"productDrugID\":\"" + WARFARIN + "\"")); // md5(digits)
		// A code that matches no drug shows an alert instead of loading a script.
		scan(act, "123");
		assertEquals("未找到药品", dialog());

		// Guide codes are resolved asynchronously, so the page is polled until the expected drug
		// name shows up.
		scan(act, "GUIDE-0003");
		WebView web = (WebView) act.findViewById(R.id.webView);
		TestSupport.waitFor(() -> page(web).contains("阿卡波糖片"));
		assertTrue(page(web).startsWith("javascript:scanfinish(") && page(web).contains("盐酸二甲双胍片"));
		// Clearing the last dialog makes the following wait wait for a new alert, not the earlier
		// one.
		ShadowAlertDialog.reset();
		scan(act, "GUIDE-9999");
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("未找到该二维码对应的用药指导", dialog());

		// a drug added by scan only is saved for the member the page names
		assertEquals("1", act.saveDate(plan("m2", "g2", WARFARIN, "华法林钠片", "", "08:00", day(1))));
		// The plan's drug row is stored under m2, the member named in the JSON.
		assertEquals("m2", rows("select memberID from drugInfoTable where guideDrugID='g2'"));
	}

	@Test
	public void alarmAndScheduleAskForALoginFirst() throws Exception {
		// main() sets no userID, so this user is logged out.
		MainActivity main = MedicalTabSteps.main();
		main.findViewById(R.id.tv_alarm).performClick();
		TestSupport.waitFor(() -> true);
		// Instead of opening the reminder page, the main screen switches its pager to the login
		// fragment and checks the user tab.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_pager) instanceof LoginFra);
		assertTrue(main.getRb_user().isChecked());
		// A fresh main screen, so the schedule button is tried from the same logged-out state.
		main = MedicalTabSteps.main();
		main.findViewById(R.id.tv_schedule).performClick();
		TestSupport.waitFor(() -> true);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_pager) instanceof LoginFra);
		assertEquals(null, shadowOf(main).peekNextStartedActivity());
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("PHHC", 0).getString("userID", ""));
	}

	@Test
	public void anAlertThePageAsksForOnTheBridgeThreadIsShownAndNoRemotePageLoads() throws Exception {
		DrugRemaindHtmAct act = alarmPage(loggedIn(), "m1", "妈妈");
		// showAlert is called off the main thread, as bridge calls are; the dialog must still
		// appear once the main thread runs.
		Thread bridge = new Thread(() -> act.showAlert("请先选择用药人"));
		bridge.start();
		bridge.join();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("请先选择用药人", dialog());
		WebView web = (WebView) act.findViewById(R.id.webView);
		// True means the WebView does not load the remote URL itself.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/"));
	}
}
