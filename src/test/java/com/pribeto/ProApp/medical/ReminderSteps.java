package com.pribeto.ProApp.medical;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.TestSupport;
import com.pribeto.ProApp.base.BaseAct;
import com.pribeto.ProApp.db.dao.DBOpenHelper;
import com.pribeto.ProApp.main.MainActivity;
import com.pribeto.ProApp.medical.act.DrugRemaindHtmAct;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Steps of the reminder tests: a logged-in start, the JSON the pages send, and the local tables. */
final class ReminderSteps {
	static final String USER = "u-medical2";
	/**
	 * The productDrugID of 华法林钠片, matched in saved rows and in scan results.
	 */
	static final String WARFARIN = "d54ecbbb-4803-55b6-80db-e27d1ff75864";

	private ReminderSteps() {
	}

	/** The main screen of a user who logged in earlier. */
	static MainActivity loggedIn() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("PHHC", Context.MODE_PRIVATE).edit()
				.putString("userID", USER).commit();
		// These BaseAct fields are static, so they are reset here rather than carried over from an
		// earlier test.
		TestSupport.setStatic(BaseAct.class, "photoFlag", "");
		TestSupport.setStatic(BaseAct.class, "photoIndex", 0);
		return MedicalTabSteps.main();
	}

	/** MedicalFra tv_alarm, then a member as alarm.html's addMember sends it. */
	static DrugRemaindHtmAct alarmPage(MainActivity main, String memberID, String nick) throws Exception {
		DrugRemaindHtmAct act = MedicalTabSteps.click(main, R.id.tv_alarm, DrugRemaindHtmAct.class);
		act.addDrugPeople(member(memberID, nick, "07:00"));
		return act;
	}

	/**
	 * An empty getup makes a member whose rest times are still to be asked for.
	 */
	static String member(String memberID, String nick, String getup) throws Exception {
		return new JSONObject().put("memberID", memberID).put("nick", nick).put("sex", "1").put("photo", "remind_user2")
				.put("getup", getup).put("breakfast", "07:30").put("lunch", "12:00").put("dinner", "18:00")
				.put("sleep", "22:00").put("updateTime", "2024-01-01 08:00:00").toString();
	}

	/** alarm.html's save(): one drug taken at the given times on each of the given days. */
	static String plan(String memberID, String guideID, String productID, String name, String note, String times,
			String... days) throws Exception {
		JSONArray list = new JSONArray();
		for (String d : days) {
			list.put(new JSONObject().put("takeDate", d).put("takeTimes", times));
		}
		// beginDate and endDate are the first and last day given; with no days, days[0] throws.
		JSONObject drug = new JSONObject().put("basicDrugID", "b-" + guideID).put("beginDate", days[0])
				.put("drugName", name).put("endDate", days[days.length - 1]).put("guideDrugID", guideID)
				.put("productDrugID", productID).put("takeCycle", "1").put("takeCycleUnit", "天").put("takeDose", "1.50")
				.put("takeDoseUnit", "1").put("takeFreqCount", String.valueOf(times.split("\\|").length))
				.put("takeFreqDays", "1").put("takeMethod", "").put("takeNote", note)
				.put("remark", note.isEmpty() ? "" : note + "|").put("takeTimeList", list);
		return new JSONObject().put("updateTime", "2024-01-01 08:00:00").put("memberID", memberID)
				.put("drugList", new JSONArray().put(drug)).toString();
	}

	static String day(int offset) {
		// The multiplier is long, so offset * 86400000L cannot overflow an int; the date uses the
		// current clock and the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	static SQLiteDatabase db() {
		return DBOpenHelper.newInstanceOflocaDB(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	/** One text column of the rows that match, joined by ";" in insertion order. */
	static String rows(String sql, String... args) {
		StringBuilder sb = new StringBuilder();
		// The cursor is closed even on failure; no matching rows give "".
		try (Cursor c = db().rawQuery(sql, args)) {
			while (c.moveToNext()) {
				// The separator goes only between values, never before the first.
				sb.append(sb.length() == 0 ? "" : ";").append(c.getString(0));
			}
		}
		return sb.toString();
	}

	/** The page the WebView last loaded, with the app's \\uXXXX escapes of a javascript: call undone. */
	static String page(WebView webView) {
		String url = shadowOf(webView).getLastLoadedUrl();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			if (url.startsWith("\\u", i)) {
				sb.append((char) Integer.parseInt(url.substring(i + 2, i + 6), 16));
				i += 5;
			} else {
				sb.append(url.charAt(i));
			}
		}
		return sb.toString();
	}
}
