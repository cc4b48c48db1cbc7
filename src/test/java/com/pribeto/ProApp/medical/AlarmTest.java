/*
 * Robolectric tests of medication reminders, driven through DrugRemaindHtmAct and the
 * ReminderSteps helpers. Saving a plan schedules one alarm per dose time, and the tests fire the
 * alarms through the AlarmManager shadow. Firing posts notifications whose text names the member,
 * drug and time. Tapping a notification reopens DrugRemaindHtmAct with a guide page that lists the
 * member's times for that day and the drugs due at the tapped time.
 */
package com.pribeto.ProApp.medical;

import static com.pribeto.ProApp.medical.ReminderSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.TestSupport;
import com.pribeto.ProApp.localalarm.LocalAlarmManager;
import com.pribeto.ProApp.medical.act.DrugRemaindHtmAct;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The alarms a saved plan sets: AlarmReceiver's notification and the reminder page (guideinfo.html) its tap opens. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	@After
	public void settle() throws Exception {
		TestSupport.settle();
	}

	@Test
	public void dueAlarmsNotifyWithTheChosenRingAndAnOlderTapOpensItsOwnDay() throws Exception {
		DrugRemaindHtmAct act = alarmPage(loggedIn(), "m1", "妈妈");
		act.getSharedPreferences("PHHC", Context.MODE_PRIVATE).edit().putString("flagOfSound", "cuckoo")
				.putString("drugStoreName", "康民药房").commit();
		act.saveDate(plan("m1", "g1", WARFARIN, "华法林钠片", "饭后", "08:00|20:00", day(1)));
		act.saveDate(plan("m1", "g3", WARFARIN, "阿司匹林肠溶片", "", "12:30", day(1)));
		act.addDrugPeople(member("m2", "奶奶", "07:00"));
		act.saveDate(plan("m2", "g2", WARFARIN, "硝苯地平片", "", "09:10", day(1)));
		AlarmManager am = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
		// Two times for the first drug, one for the second and one for the other member's drug
		// make four alarms.
		assertEquals(4, shadowOf(am).getScheduledAlarms().size());
		// Fires the two earliest alarms, which the checks below identify as the 08:00 and 09:10
		// doses; the 12:30 and 20:00 alarms stay pending.
		shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
		shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
		// Idles the main looper so that what the receivers posted has run before the notifications
		// are counted.
		TestSupport.waitFor(() -> true);

		NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(2, shadowOf(nm).getAllNotifications().size());
		String msg = "康民药房提醒您:妈妈,请服用华法林钠片(08:00)";
		// Finds the notification by its text, because the order of the two notifications is not
		// asserted.
		Notification n = shadowOf(nm).getAllNotifications().stream()
				.filter(x -> shadowOf(x).getContentText().toString().equals(msg)).findFirst().get();
		assertEquals("购药宝", shadowOf(n).getContentTitle().toString());
		assertEquals(msg, shadowOf(n).getContentText().toString());
		// The sound URI points at the raw resource named by the flagOfSound preference set above.
		assertEquals("android.resource://com.pribeto.ProApp/" + R.raw.cuckoo, n.sound.toString());
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0 && (n.defaults & Notification.DEFAULT_VIBRATE) != 0);
		// The later of the two fired alarms is also shown as an alert dialog.
		assertEquals("康民药房提醒您:奶奶,请服用硝苯地平片(09:10)",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(DrugRemaindHtmAct.class.getName(), tap.getComponent().getClassName());
		DrugRemaindHtmAct guide = Robolectric.buildActivity(DrugRemaindHtmAct.class, tap).setup().get();
		// t lists, URL-encoded and in clock order, every time the member has that day across both
		// drugs, and time is the tapped one.
		String url = "file:///android_asset/guideinfo.html?memberID=m1&date=" + day(1)
				+ "&t=%5B%2208%3A00%22%2C%2212%3A30%22%2C%2220%3A00%22%5D&time=08%3A00";
		assertEquals(url, page((WebView) guide.findViewById(R.id.webView)));
		// Only drugs due at 08:00 appear, so the 12:30 drug is left out. The plan's note comes
		// back inside notelist.
		assertEquals("[{\"drugName\":\"华法林钠片\",\"usage\":\"每天2次 每次1.5\",\"Unit\":\"1\",\"notelist\":[{\"note\":\"饭后\"}]}]",
				guide.getMemBerInfoGuide("m1", day(1), "08:00"));
		// Escape records are keyed by member, day, time and drug name; a deleted key reads back as
		// an empty string.
		String key = "m1_" + day(1) + "_08:00_华法林钠片";
		guide.saveEscape(key, "2");
		assertEquals("2", guide.getEscape(key));
		guide.deleteEscape(key);
		assertEquals("", guide.getEscape(key));
	}

	@Test
	public void tapForAMemberWithNoTimesThatDayOrOnAnOpenPageLoadsTheGuide() throws Exception {
		DrugRemaindHtmAct act = alarmPage(loggedIn(), "m1", "妈妈");
		act.saveDate(plan("m1", "g1", WARFARIN, "华法林钠片", "", "09:00", day(1)));
		// The tap names a day with no plan entries. The page still loads with an empty time list,
		// and the guide data is an empty array.
		Intent tap = new Intent(act, DrugRemaindHtmAct.class).putExtra("AlarmReceiver", "AlarmReceiver")
				.putExtra("nickName", "妈妈").putExtra("currentDate", day(2)).putExtra("currentTimedot", "09:00");
		ActivityController<DrugRemaindHtmAct> c = Robolectric.buildActivity(DrugRemaindHtmAct.class, tap).setup();
		assertTrue(page((WebView) c.get().findViewById(R.id.webView)).contains("&t=%5B%5D&time=09%3A00"));
		assertEquals("[]", c.get().getMemBerInfoGuide("m1", day(2), "09:00"));

		// A new intent on the already open page reloads it for the new day, which now lists the
		// 09:00 dose.
		c.newIntent(new Intent(tap).putExtra("currentDate", day(1)));
		TestSupport.waitFor(() -> true);
		assertTrue(page((WebView) c.get().findViewById(R.id.webView)).contains("&t=%5B%2209%3A00%22%5D&time=09%3A00"));
	}

	@Test
	public void aPlanChangedAfterARestartReplacesTheAlarmsSetBeforeAndTheyWakeTheDevice() throws Exception {
		DrugRemaindHtmAct act = alarmPage(loggedIn(), "m1", "妈妈");
		act.saveDate(plan("m1", "g1", WARFARIN, "华法林钠片", "", "08:00|20:00", day(1)));
		// Resetting the static counter makes the next save behave like one from a fresh process.
		// The two earlier alarms must still be replaced, leaving only the 09:00 alarm.
		LocalAlarmManager.count = 0; // a new process
		act.saveDate(plan("m1", "g1", WARFARIN, "华法林钠片", "", "09:00", day(1)));
		AlarmManager am = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		// RTC_WAKEUP means the alarm wakes a sleeping device. Its pending intent carries the
		// reminder text in the msg extra.
		assertEquals(AlarmManager.RTC_WAKEUP, shadowOf(am).peekNextScheduledAlarm().type);
		assertEquals("购药宝提醒您:妈妈,请服用华法林钠片(09:00)",
				shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra("msg"));
	}
}
