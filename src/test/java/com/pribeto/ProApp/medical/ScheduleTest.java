/*
 * Exercises the medication schedule page's JavaScript bridge by calling the bridge methods
 * directly from Java. The plan is a warfarin plan that the reminder page saved for one family
 * member. schedule builds that plan over four dates with doses at 08:00 and 20:00, then opens the
 * schedule screen. The tests compare the JSON the bridge returns and the rows read back from
 * takeTimeTable. Edits, deletions and taken marks therefore go through the same table the reminder
 * page wrote.
 */
package com.pribeto.ProApp.medical;

import static com.pribeto.ProApp.medical.ReminderSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.TestSupport;
import com.pribeto.ProApp.main.MainActivity;
import com.pribeto.ProApp.medical.act.MedicationScheduleAct;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The schedule page schedule.html (MedicationScheduleAct, bridge "myObj") on a plan saved by the reminder page. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
	/**
	 * These are four plan dates from ReminderSteps.day, computed per test instance. Expected JSON
	 * and SQL rows are built from them rather than written out, so they match whatever the dates
	 * are.
	 */
	private final String d0 = day(0), d1 = day(1), d2 = day(2), d3 = day(3);

	private MedicationScheduleAct schedule(String note) throws Exception {
		MainActivity main = loggedIn();
		// The plan goes in through the reminder page's own save, so the schedule reads exactly
		// what that page stores. note becomes the remark later listed in notelist.
		alarmPage(main, "m1", "妈妈").saveDate(plan("m1", "g1", WARFARIN, "华法林钠片", note, "08:00|20:00", d0, d1, d2, d3));
		MedicationScheduleAct act = MedicalTabSteps.click(main, R.id.tv_schedule, MedicationScheduleAct.class);
		assertEquals("file:///android_asset/schedule.html", page((WebView) act.findViewById(R.id.wb_medication_schedule)));
		return act;
	}

	private static String times() {
		// This yields one "date times" row per date of plan g1 in date order, joined by rows with
		// ';' as the assertions show.
		return rows("select takeDate||' '||takeTimes from takeTimeTable where guideDrugID='g1' order by takeDate");
	}

	@After
	public void settle() throws Exception {
		TestSupport.settle();
	}

	@Test
	public void monthDayListTakenMarkAndEditsOfOneDayOrFromThatDayOn() throws Exception {
		MedicationScheduleAct act = schedule("饭后");
		assertEquals("[{\"memberID\":\"m1\",\"nick\":\"妈妈\",\"photo\":\"remind_user2.png\"}]", act.GetmemberBaseInfo());
		assertEquals("[\"" + d0 + "\",\"" + d1 + "\",\"" + d2 + "\",\"" + d3 + "\"]", act.GetMemCurrentMonth("m1"));
		String slot = "{\"guideDrugID\":\"g1\",\"productDrugID\":\"" + WARFARIN + "\",\"takeState\":\"%s\"}";
		// Only the 20:00 dose of d1 is marked taken, so the next check sees takeState 1 there and
		// 0 at 08:00 on the same day.
		act.setDrugState("g1", d1, "20:00", "1");
		assertEquals("[{\"timePoint\":\"08:00\",\"drugInfo\":[" + String.format(slot, "0") + "]},{\"timePoint\":\"20:00\",\"drugInfo\":["
				+ String.format(slot, "1") + "]}]", act.GetMemPillInfoByCurrentDate("m1", d1));
		assertEquals("华法林钠片", act.getDrugName(WARFARIN));
		assertTrue(act.GetMemPillInfoByDate("m1", d1).contains("\"usage\":\"每天2次  每次1.5\",\"Unit\":\"1\""));
		assertEquals("[{\"drugName\":\"华法林钠片\",\"usage\":\"每天2次 每次1.5\",\"Unit\":\"1\",\"notelist\":[{\"note\":\"饭后\"}]}]",
				act.getMemBerInfoGuide("m1", d1, "08:00"));
		String one = act.GetOneDrugInfo("g1", d1);
		assertTrue(one, one.contains("\"begin\":\"" + d0 + "\",\"end\":\"" + d3 + "\"") && one.contains("\"time\":\"08:00,20:00\""));
		assertEquals("1", act.GetUniteID("片"));
		assertTrue(act.GetDrugUnit(WARFARIN).contains("\"doseUnit\":\"mg\""));

		// The last argument picks the scope. Here "2" changes d1 alone to a single 07:00 dose and
		// leaves d0, d2 and d3 at 08:00,20:00.
		act.saveDrugInfo("g1", "1", d0, d3, d1, "1", "饭前", "07:00", "0", "0", "2");
		assertEquals(d0 + " 08:00,20:00;" + d1 + " 07:00;" + d2 + " 08:00,20:00;" + d3 + " 08:00,20:00", times());
		// With "1" the edit runs from d2 to the end. d2 and d3 get three times, and d1 keeps its
		// earlier one-day edit. The frequency stored for d3 is the count of times, 3.
		act.saveDrugInfo("g1", "1", d0, d3, d2, "1", "", "09:00,12:00,21:00", "0,0,0", "1", "1");
		assertEquals(d0 + " 08:00,20:00;" + d1 + " 07:00;" + d2 + " 09:00,12:00,21:00;" + d3 + " 09:00,12:00,21:00", times());
		assertEquals(WARFARIN + " 3", rows("select productDrugID||' '||takeFrequency from takeTimeTable where takeDate=?", d3));
	}

	@Test
	public void emptyRemarkAndDeletingOneDayAgainstFromADayOn() throws Exception {
		MedicationScheduleAct act = schedule("");
		assertEquals("[{\"drugName\":\"华法林钠片\",\"usage\":\"每天2次 每次1.5\",\"Unit\":\"1\",\"notelist\":[{\"note\":\"\"}]}]",
				act.getMemBerInfoGuide("m1", d1, "20:00"));
		// Deleting a single day drops d1 only. Deleting from d2 removes that day and every later
		// one, leaving d0 alone, and a date with no doses lists as [].
		act.delateDayDrugInfo("g1", d1);
		assertEquals("[\"" + d0 + "\",\"" + d2 + "\",\"" + d3 + "\"]", act.GetMemCurrentMonth("m1"));
		act.delateDrugInfo("g1", d2);
		assertEquals("[\"" + d0 + "\"]", act.GetMemCurrentMonth("m1"));
		assertEquals("[]", act.GetMemPillInfoByCurrentDate("m1", d3));
	}

	@Test
	public void editFromADayOnWithNoEndDateOrNoDoseThatDayKeepsThePlan() throws Exception {
		MedicationScheduleAct act = schedule("");
		String plan = times();
		// An empty end date is still answered with "1" but changes no row, so the plan read just
		// before stays the same.
		assertEquals("1", act.saveDrugInfo("g1", "1", d0, "", d1, "1", "", "09:00", "0", "1", "1"));
		assertEquals(plan, times());
		act.delateDayDrugInfo("g1", d1);
		// Editing from d1 after d1's doses were deleted also leaves d2 and d3 at 08:00,20:00
		// rather than moving them to 09:00.
		assertEquals("1", act.saveDrugInfo("g1", "1", d0, d3, d1, "1", "", "09:00", "0", "1", "1"));
		assertEquals(d0 + " 08:00,20:00;" + d2 + " 08:00,20:00;" + d3 + " 08:00,20:00", times());
	}

	@Test
	public void onlyTheAppsOwnPagesLoadBesideTheBridge() throws Exception {
		MedicationScheduleAct act = MedicalTabSteps.click(loggedIn(), R.id.tv_schedule, MedicationScheduleAct.class);
		WebView web = (WebView) act.findViewById(R.id.wb_medication_schedule);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Returning false lets the WebView load the bundled asset page. Returning true for an
		// outside address keeps that page out of the view that exposes the bridge.
		assertFalse(client.shouldOverrideUrlLoading(web, "file:///android_asset/schedule.html"));
		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.example.com/"));
	}
}
