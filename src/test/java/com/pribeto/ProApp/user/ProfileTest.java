/*
 * Covers the logged-in user tab beyond the account itself: the profile editor, family members,
 * rest times, reminder settings and the informational pages. Before each test, setUp registers a
 * fresh number, opens MainActivity and logs in, leaving main, uid and mobile for the test. Tests
 * tap views and press dialog buttons through UserSteps, and pass results between activities by
 * hand with receiveResult. They then check memberInfoTable rows, preferences, scheduled alarms or
 * the server's synchGet reply. The private helpers pick, nickName and page wrap the repeated
 * time-picker, nickname-dialog and web-page steps.
 */
package com.pribeto.ProApp.user;

import static com.pribeto.ProApp.user.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.TestSupport;
import com.pribeto.ProApp.db.model.RestTimeBean;
import com.pribeto.ProApp.main.MainActivity;
import com.pribeto.ProApp.user.act.AboutUsAct;
import com.pribeto.ProApp.user.act.AddMemberAct;
import com.pribeto.ProApp.user.act.CompanyIntroduceAct;
import com.pribeto.ProApp.user.act.FeedBackAct;
import com.pribeto.ProApp.user.act.MemberAct;
import com.pribeto.ProApp.user.act.MemberDetailAct;
import com.pribeto.ProApp.user.act.RestTimeAct;
import com.pribeto.ProApp.user.act.SelfInfoAct;
import com.pribeto.ProApp.user.act.SettingAct;
import com.pribeto.ProApp.user.act.UseProtocolAct;
import com.pribeto.ProApp.user.act.WelcomeAct;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The profile, family member, settings and about jobs of the user tab, logged in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * This is the logged-in main screen, rebuilt for every test because JUnit makes a new test
	 * instance each time.
	 */
	private MainActivity main;
	/**
	 * uid is the userID the login returned, and it is also the memberID of the user's self row.
	 * mobile is the registered number.
	 */
	private String uid, mobile;

	@After
	public void settle() throws Exception {
		TestSupport.settle();
	}

	@Before
	public void setUp() throws Exception {
		// A new number per test keeps each registration apart from earlier ones.
		mobile = newPhone();
		register(mobile, "secret1");
		main = main();
		uid = loggedIn(main, mobile, "secret1");
	}

	@Test
	public void profileEditsEachFieldThroughItsDialogAndSaves() throws Exception {
		tap(main, R.id.user_selfinfo);
		SelfInfoAct self = next(main, SelfInfoAct.class);
		// The profile loads asynchronously, so the test waits for the default self nickname before
		// editing.
		TestSupport.waitFor(() -> text(self, R.id.honey_name_edit_text).equals("自己"));
		tap(self, R.id.portrait);
		// dialogView finds each dialog by fragment tag. The nickname and phone dialogs are looked
		// up under the portrait and sex tags.
		View v = dialogView(self, "selectPortraitDialogFragment");
		v.findViewById(R.id.tx2).performClick();
		v.findViewById(R.id.confirm).performClick();
		tap(self, R.id.honey_name);
		v = dialogView(self, "selectPortraitDialogFragment");
		// Nine characters exceed the limit in the toast, so the dialog stays open for a second
		// try.
		type(v, R.id.input_honey_name, "一二三四五六七八九");
		v.findViewById(R.id.save).performClick();
		assertEquals("昵称请在8个汉字或16个英文字符以内", ShadowToast.getTextOfLatestToast());
		type(v, R.id.input_honey_name, "小明");
		v.findViewById(R.id.save).performClick();
		tap(self, R.id.sex);
		// Choosing woman is stored as sex "0", as the final row check shows.
		dialogView(self, "changeSexDialogFragment").findViewById(R.id.woman_relative).performClick();
		tap(self, R.id.cellphone);
		v = dialogView(self, "changeSexDialogFragment");
		// Seven digits are refused, and only eleven are accepted.
		type(v, R.id.input, "1380000");
		v.findViewById(R.id.confirm).performClick();
		assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());
		type(v, R.id.input, "13800001111");
		v.findViewById(R.id.confirm).performClick();
		tap(self, R.id.birthday);
		v = dialogView(self, "inputBirthdayDialogFragment");
		((DatePicker) v.findViewById(R.id.datePicker)).updateDate(1990, 4, 6);
		v.findViewById(R.id.confirm).performClick();
		assertEquals("1990-05-06", text(self, R.id.birthday_text_view));

		tap(self, R.id.selfinfo_relax_time);
		ShadowActivity.IntentForResult started = shadowOf(self).getNextStartedActivityForResult();
		RestTimeAct rest = Robolectric.buildActivity(RestTimeAct.class, started.intent).setup().get();
		assertEquals("07:00", text(rest, R.id.wakeUpTime)); // registration leaves the times empty
		// A 06:30 wake-up comes back with result code 3002 and is later saved as getupTime.
		pick(rest, R.id.wakeUp, 6, 30);
		tap(rest, R.id.back_relax_time);
		assertEquals(3002, shadowOf(rest).getResultCode());
		// The result is delivered by hand because the two activities were built separately and
		// nothing else passes it along.
		shadowOf(self).receiveResult(started.intent, 3002, shadowOf(rest).getResultIntent());

		tap(self, R.id.save);
		press(dialog("修改成功"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(self.isFinishing());
		// One joined row check covers every edit: nickname, portrait remind_user2, sex 0, phone,
		// birthday and wake-up time. synchGet then shows the save reached the server.
		assertEquals("小明|remind_user2|0|13800001111|1990-05-06|06:30", value("select nickName||'|'||photo||'|'||sex||'|'"
				+ "||mobileNumber||'|'||birthDay||'|'||getupTime from memberInfoTable where memberID = ?", uid));
		assertTrue(api("synchGet", "{\"userID\":\"" + uid + "\"}").getString("memberList").contains("小明"));
	}

	@Test
	public void aPhoneOnlyEditIsOfferedForSavingOnBack() throws Exception {
		tap(main, R.id.user_selfinfo);
		SelfInfoAct self = next(main, SelfInfoAct.class);
		TestSupport.waitFor(() -> text(self, R.id.honey_name_edit_text).equals("自己"));
		tap(self, R.id.cellphone);
		View v = dialogView(self, "changeSexDialogFragment");
		type(v, R.id.input, "13800002222");
		v.findViewById(R.id.confirm).performClick();
		tap(self, R.id.back);
		// Changing only the phone still counts as an edit, so back asks whether to save, and yes
		// saves and confirms.
		press(dialog("成员信息已经修改，是否保存"), DialogInterface.BUTTON_POSITIVE);
		press(dialog("修改成功"), DialogInterface.BUTTON_POSITIVE);
		assertEquals("13800002222", value("select mobileNumber from memberInfoTable where memberID = ?", uid));
	}

	@Test
	public void familyMembersAreAddedEditedAndDeleted() throws Exception {
		tap(main, R.id.user_member);
		MemberAct members = next(main, MemberAct.class);
		tap(members, R.id.add_familyMember);
		AddMemberAct add = next(members, AddMemberAct.class);
		// An empty nickname is refused first, then the existing self nickname, before a new one is
		// accepted.
		tap(add, R.id.save);
		dialog("请输入昵称");
		nickName(add, "自己");
		tap(add, R.id.save);
		dialog("昵称已存在");
		nickName(add, "妈妈");
		tap(add, R.id.sex);
		dialogView(add, "changeSexDialogFragment").findViewById(R.id.woman_relative).performClick();
		tap(add, R.id.selfinfo_relax_time);
		ShadowActivity.IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
		RestTimeAct rest = Robolectric.buildActivity(RestTimeAct.class, started.intent).setup().get();
		assertEquals("22:00", text(rest, R.id.sleepTime));
		tap(rest, R.id.back_relax_time);
		// The rest-time screen's own result code and intent are passed back unchanged, here
		// carrying its defaults.
		shadowOf(add).receiveResult(started.intent, shadowOf(rest).getResultCode(), shadowOf(rest).getResultIntent());
		tap(add, R.id.save);
		press(dialog("保存成功"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(add.isFinishing());
		String memberID = value("select memberID from memberInfoTable where userID = ? and nickName = '妈妈'", uid);
		// The new member gets isFamily 0, sex 0 for woman and the default 07:00 and 22:00 times.
		// The server then lists two members: the self row and this one.
		assertEquals("0|0|07:00|22:00", value("select isFamily||'|'||sex||'|'||getupTime||'|'||sleepTime from memberInfoTable"
				+ " where memberID = ?", memberID));
		assertEquals(2, new JSONArray(api("synchGet", "{\"userID\":\"" + uid + "\"}").getString("memberList")).length());

		MemberAct reloaded = Robolectric.buildActivity(MemberAct.class).setup().get();
		ListView list = (ListView) reloaded.findViewById(R.id.listview);
		// Only one of the user's two member rows is listed.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		MemberDetailAct detail = next(reloaded, MemberDetailAct.class);
		assertEquals("妈妈", text(detail, R.id.title));
		assertEquals("女", text(detail, R.id.sex_text_view));
		tap(detail, R.id.selfinfo_relax_time);
		// The rest-time intent carries the member's ID and its stored times. It is reused below to
		// rebuild the detail screen because it holds the memberID extra.
		Intent restIntent = shadowOf(detail).getNextStartedActivity();
		assertEquals(memberID, restIntent.getStringExtra("memberID"));
		assertNotNull(restIntent.getSerializableExtra("resttime"));
		tap(detail, R.id.sex);
		// Switching to man saves sex "1".
		dialogView(detail, "changeSexDialogFragment").findViewById(R.id.man_relative).performClick();
		tap(detail, R.id.save);
		press(dialog("保存成功"), DialogInterface.BUTTON_POSITIVE);
		assertEquals("1", value("select sex from memberInfoTable where memberID = ?", memberID));

		detail = Robolectric.buildActivity(MemberDetailAct.class, restIntent).setup().get();
		tap(detail, R.id.tv_delete);
		press(dialog("确定删除该成员吗？"), DialogInterface.BUTTON_POSITIVE);
		// Settling lets the delete finish before the checks run.
		TestSupport.settle();
		assertTrue(detail.isFinishing());
		assertEquals(0, count("select * from memberInfoTable where memberID = ?", memberID));

		prefs().edit().clear().commit(); // a fresh install: the login fills the tables from synchGet
		// Dropping the local database and preferences makes the next login rebuild members from
		// the server. The single remaining row therefore shows the delete reached the server too.
		RuntimeEnvironment.getApplication().deleteDatabase("localuserdata");
		loggedIn(main(), mobile, "secret1");
		assertEquals(1, count("select * from memberInfoTable where userID = ?", uid));
	}

	@Test
	public void aFifthFamilyMemberIsRefusedAndOneTheServerLacksStays() throws Exception {
		// Four members are added only locally, so the server does not know them, and the list
		// reaches its limit of four.
		for (int i = 0; i < 4; i++) {
			db().execSQL("insert into memberInfoTable (userID,memberID,nickName,isFamily) values(?,?,?,'0')",
					new Object[] { uid, "m" + i, "成员" + i });
		}
		MemberAct members = Robolectric.buildActivity(MemberAct.class).setup().get();
		ListView list = (ListView) members.findViewById(R.id.listview);
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		tap(members, R.id.add_familyMember);
		// A fifth member is refused by a dialog and starts no screen.
		dialog("家庭成员已达到上限，不能添加");
		assertNull(shadowOf(members).getNextStartedActivity());

		MemberDetailAct detail = Robolectric.buildActivity(MemberDetailAct.class,
				new Intent().putExtra("memberID", "m0").putExtra("titleName", "成员0")).setup().get();
		tap(detail, R.id.tv_delete);
		press(dialog("确定删除该成员吗？"), DialogInterface.BUTTON_POSITIVE);
		// The server rejects deleting a member it lacks, and the local row is then kept.
		dialog("成员不存在");
		assertEquals(1, count("select * from memberInfoTable where memberID = 'm0'"));
	}

	@Test
	public void settingsSwitchTheRemindersAndPickTheRing() throws Exception {
		// Tomorrow is now plus 86400000 ms (one day), so the inserted 08:00 dose lies in the
		// future whatever time the test runs.
		String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
		db().execSQL("insert into takeTimeTable (userID,memberID,guideDrugID,takeDate,takeTimes,takeDose,takeDoseUnit,takeState)"
				+ " values(?,?,'g1',?,'08:00','1','片','0')", new Object[] { uid, uid, tomorrow });
		tap(main, R.id.user_set);
		SettingAct set = next(main, SettingAct.class);
		AlarmManager alarms = (AlarmManager) set.getSystemService(Context.ALARM_SERVICE);
		CheckBox button = (CheckBox) set.findViewById(R.id.switch_button);
		// Switching on stores isButtonChecked true and schedules one alarm for the one pending
		// dose, and switching off clears both.
		button.performClick();
		assertTrue(prefs().getBoolean("isButtonChecked", false));
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		button.performClick();
		assertTrue(!prefs().getBoolean("isButtonChecked", true));
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

		tap(set, R.id.ringSettingRelative);
		Dialog rings = ShadowDialog.getLatestDialog();
		// Picking a ring stores its name in flagOfSound and moves the visible check mark to it.
		rings.findViewById(R.id.churchRing).performClick();
		assertEquals("churchRing", prefs().getString("flagOfSound", ""));
		assertEquals(View.VISIBLE, rings.findViewById(R.id.mark_churchRing).getVisibility());
		assertEquals(View.INVISIBLE, rings.findViewById(R.id.mark_cuckoo).getVisibility());
	}

	@Test
	public void feedbackAboutUsAndTheGuideShowTheirPages() throws Exception {
		tap(main, R.id.user_feedback);
		// Each page check covers both the URL the screen loaded and the server's answer to it, and
		// the feedback page gets the userID as a query parameter.
		page(next(main, FeedBackAct.class), R.id.opinionFeedbackWebView, "/feedback.html?uid=" + uid);
		tap(main, R.id.user_aboutus);
		AboutUsAct about = next(main, AboutUsAct.class);
		tap(about, R.id.user_companyinfo);
		page(next(about, CompanyIntroduceAct.class), R.id.companyIntroduceWebView, "/company.html");
		tap(about, R.id.user_protocol);
		UseProtocolAct protocol = next(about, UseProtocolAct.class);
		page(protocol, R.id.usingProtocolWebView, "/protocol.html");
		// Accepting the protocol only closes its screen.
		tap(protocol, R.id.bt_accept);
		assertTrue(protocol.isFinishing());
		tap(about, R.id.user_welcome);
		WelcomeAct welcome = next(about, WelcomeAct.class);
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcomePageViewPaper);
		pager.setCurrentItem(4);
		// The jump button sits on page 4 and exists only once the pager has built that page, hence
		// the wait.
		TestSupport.waitFor(() -> welcome.findViewById(R.id.jumpIntoAboutUs) != null);
		tap(welcome, R.id.jumpIntoAboutUs);
		assertTrue(welcome.isFinishing());
		assertNull(shadowOf(welcome).getNextStartedActivity()); // back to AboutUs
	}

	@Test
	public void restTimesAreCheckedAsEditedWithGapsInMinutesAndWithoutABean() throws Exception {
		AddMemberAct add = Robolectric.buildActivity(AddMemberAct.class).setup().get();
		tap(add, R.id.selfinfo_relax_time);
		RestTimeAct rest = Robolectric.buildActivity(RestTimeAct.class, shadowOf(add).getNextStartedActivity()).setup().get();
		// Breakfast at 06:30, before the default 07:00 wake-up, is refused outright.
		pick(rest, R.id.breakfast, 6, 30);
		tap(rest, R.id.back_relax_time);
		dialog("早餐时间不能早于起床时间");
		pick(rest, R.id.wakeUp, 7, 50);
		pick(rest, R.id.breakfast, 8, 0); // ten minutes after waking: below the suggested 15
		// Wake-up at 07:50 and breakfast at 08:00 give a gap of 480 - 470 = 10 minutes. A confirm
		// dialog appears instead of an error, and the screen stays open.
		tap(rest, R.id.back_relax_time);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.report_confirm));
		assertTrue(!rest.isFinishing());

		// Opened with only the self extra and no rest-time bean, the screen still returns 3002 and
		// a bean with the default 07:00 wake-up.
		RestTimeAct bare = Robolectric.buildActivity(RestTimeAct.class, new Intent().putExtra("self", "self")).setup().get();
		tap(bare, R.id.back_relax_time);
		assertEquals(3002, shadowOf(bare).getResultCode());
		assertEquals("07:00", ((RestTimeBean) shadowOf(bare).getResultIntent().getSerializableExtra("resttime")).getWakeUpTime());
	}

	@Test
	public void aProfileWithoutAPhotoOpensAndGoesBack() throws Exception {
		// A null photo must not stop the profile from loading and closing.
		db().execSQL("update memberInfoTable set photo = null where memberID = ?", new Object[] { uid });
		tap(main, R.id.user_selfinfo);
		SelfInfoAct self = next(main, SelfInfoAct.class);
		TestSupport.waitFor(() -> text(self, R.id.honey_name_edit_text).equals("自己"));
		tap(self, R.id.back);
		assertTrue(self.isFinishing());
	}

	@Test
	public void theMemberRowsShownStayTappableWhileTheListReloads() throws Exception {
		db().execSQL("insert into memberInfoTable (userID,memberID,nickName,isFamily) values(?,'m0','成员0','0')", new Object[] { uid });
		ActivityController<MemberAct> members = Robolectric.buildActivity(MemberAct.class).setup();
		ListView list = (ListView) members.get().findViewById(R.id.listview);
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The row view is taken before the delete, as it would still be on screen.
		View row = list.getAdapter().getView(0, null, list);
		db().execSQL("delete from memberInfoTable where memberID = 'm0'"); // deleted in its detail screen
		// Pausing and resuming starts a reload that will find no rows.
		members.pause().resume();
		// The loop polls in 10 ms steps while the main looper is idle, at most 500 times or about
		// 5 s, and stops once work is queued.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10); // until the reload has posted its rows, not yet shown
		}
		list.performItemClick(row, 0, 0);
		// The stale row still opens the deleted member's detail with memberID m0. The list empties
		// only after the queued work runs.
		assertEquals("m0", shadowOf(members.get()).getNextStartedActivity().getStringExtra("memberID"));
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
	}

	private static void pick(Activity a, int row, int hour, int minute) throws Exception {
		// The row's tap opens the time dialog, the picker is set directly, and confirm applies the
		// value.
		tap(a, row);
		Dialog picker = ShadowDialog.getLatestDialog();
		TimePicker time = (TimePicker) picker.findViewById(R.id.timePicker);
		time.setHour(hour);
		time.setMinute(minute);
		picker.findViewById(R.id.confirm).performClick();
	}

	private static void nickName(Activity a, String name) throws Exception {
		tap(a, R.id.honey_name);
		// On the add and detail screens the nickname dialog is found under this tag.
		View v = dialogView(a, "changeHoneyNameDialogFragment");
		type(v, R.id.input_honey_name, name);
		v.findViewById(R.id.save).performClick();
	}

	private static void page(Activity a, int web, String path) throws Exception {
		// The last URL the WebView was asked to load must equal the server's html base plus path,
		// and that URL must answer HTTP 200.
		String url = shadowOf((WebView) a.findViewById(web)).getLastLoadedUrl();
		assertEquals("http://api.example:8111/guarder/html" + path, url);
		assertEquals(200, status(url));
	}
}
