/*
 * Runs the account flows of the user tab against the server and the app's local database. Each
 * test registers a fresh phone number through UserSteps, opens MainActivity and drives screens by
 * taps, typed text and dialog buttons. Outcomes are checked in three places: the dialog or toast
 * text, rows in accountInfoTable and memberInfoTable, and the preferences holding the logged-in
 * userID. Server work finishes asynchronously, so TestSupport.waitFor polls for outcomes, and
 * settle after each test lets pending work end before the next test starts. Check-code countdowns
 * are cancelled through stopCountdown, and private fields and methods are reached by reflection
 * where no view exposes them.
 */
package com.pribeto.ProApp.user;

import static com.pribeto.ProApp.user.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.TestSupport;
import com.pribeto.ProApp.main.MainActivity;
import com.pribeto.ProApp.medical.fra.MedicalFra;
import com.pribeto.ProApp.user.act.ChangePwdAct;
import com.pribeto.ProApp.user.act.ForgetPwdAct;
import com.pribeto.ProApp.user.act.RegistAct;
import com.pribeto.ProApp.user.fra.LoginFra;
import com.pribeto.ProApp.user.fra.UserFra;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;

/** The account jobs of the user tab: log in and out, register, passwords. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@After
	public void settle() throws Exception {
		TestSupport.settle();
	}

	@Test
	public void logInSynchronisesTheAccountAndLogOutShowsLoginAgain() throws Exception {
		String mobile = newPhone();
		String uid = register(mobile, "secret1");
		MainActivity main = main();
		assertEquals(uid, loggedIn(main, mobile, "secret1"));
		// Logging in marks this account's row with state '1' and synchronises a member row whose
		// memberID is the userID itself, carrying the default self nickname.
		assertEquals(1, count("select * from accountInfoTable where userID = ? and state = '1'", uid));
		assertEquals("自己", value("select nickName from memberInfoTable where memberID = ?", uid));

		tap(main, R.id.exit_user);
		// Confirming the logout dialog blanks userID and aliasRule to "" rather than removing
		// them. It also sets the account row's state to '0' and shows the login fragment again.
		press(dialog("退出成功"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(shown(main) instanceof LoginFra);
		assertEquals("", prefs().getString("userID", null));
		assertEquals("", prefs().getString("aliasRule", null));
		assertEquals("0", value("select state from accountInfoTable where userID = ?", uid));
	}

	@Test
	public void logInRefusesABadNumberAndAWrongPasswordAndBackLeavesForTheMedicalTab() throws Exception {
		String mobile = newPhone();
		register(mobile, "secret1");
		MainActivity main = main();
		// A five-digit number is refused by the format check before any password is tried.
		login(main, "12345", "secret1");
		dialog("您输入的手机号不正确");
		login(main, mobile, "wrong1");
		dialog("用户名或密码错误");
		// Neither refused attempt stored a userID.
		assertEquals("", prefs().getString("userID", ""));
		tap(main, R.id.back_login);
		assertTrue(shown(main) instanceof MedicalFra);
	}

	@Test
	public void registerChecksTheFormThenReturns2001AndMainShowsUserFra() throws Exception {
		MainActivity main = main();
		// Empty credentials only bring up the login page, from which registration is started for a
		// result with request code 1001.
		login(main, "", "");
		tap(main, R.id.button_register);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1001, started.requestCode);
		RegistAct reg = Robolectric.buildActivity(RegistAct.class, started.intent).setup().get();
		String mobile = newPhone();
		type(reg, R.id.input_cellphone, mobile);
		type(reg, R.id.input_auth_code, "123456");
		type(reg, R.id.input_password, "secret1");
		tap(reg, R.id.button_complete); // no code asked for yet
		dialog("该手机号已经注册或者验证码错误或已经失效，如尚未注册，请重新获取验证码！");
		tap(reg, R.id.button_get_check_code);
		// The countdown is cancelled right after the tap that started it, so its timer thread does
		// not keep running behind the remaining steps.
		stopCountdown(reg);
		Field field = RegistAct.class.getDeclaredField("verificationCode");
		field.setAccessible(true);
		// The verification code arrives asynchronously in a private field, which is polled until
		// it is set.
		TestSupport.waitFor(() -> field.get(reg) != null); // the code the SMS brings
		String code = (String) field.get(reg);
		// Whichever of 111111 and 222222 differs from the real code is typed, so the code is six
		// digits and always wrong. For example, a real 111111 gets 222222.
		type(reg, R.id.input_auth_code, code.equals("111111") ? "222222" : "111111");
		tap(reg, R.id.button_complete);
		dialog("该手机号已经注册或者验证码错误或已经失效，如尚未注册，请重新获取验证码！");
		// A four-digit code, and then a password under six characters, are each refused locally
		// with their own message.
		type(reg, R.id.input_auth_code, "1234");
		tap(reg, R.id.button_complete);
		dialog("请输入6位验证");
		type(reg, R.id.input_auth_code, code);
		type(reg, R.id.input_password, "123");
		tap(reg, R.id.button_complete);
		dialog("密码不能少于6位");
		type(reg, R.id.input_password, "secret1");
		tap(reg, R.id.button_complete);
		press(dialog("注册成功"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(reg.isFinishing());
		// Success finishes RegistAct with result code 2001 and stores the new userID in the
		// preferences, and the account row holds the typed number.
		assertEquals(2001, shadowOf(reg).getResultCode());
		String uid = prefs().getString("userID", "");
		assertEquals(mobile, value("select mobileNumber from accountInfoTable where userID = ?", uid));
		assertEquals("自己", value("select nickName from memberInfoTable where memberID = ?", uid));
		// Main receives the result as it would from the finished activity and switches to UserFra.
		// canLogIn then checks the password with the server.
		shadowOf(main).receiveResult(started.intent, 2001, null);
		TestSupport.waitFor(() -> shown(main) instanceof UserFra);
		assertTrue(canLogIn(mobile, "secret1"));
	}

	@Test
	public void registerRefusesAWrongNumberATakenNumberAndHidesTheLogoForTheKeyboard() throws Exception {
		String taken = newPhone();
		register(taken, "secret1");
		RegistAct reg = Robolectric.buildActivity(RegistAct.class).setup().get();
		// An empty form is refused before anything is sent.
		tap(reg, R.id.button_complete);
		dialog("您输入的数据有误");
		type(reg, R.id.input_cellphone, taken);
		tap(reg, R.id.button_get_check_code);
		stopCountdown(reg);
		// A number already registered is refused at the check-code step.
		dialog("该手机号已注册");
		View root = reg.findViewById(R.id.layout_login_main);
		// The layout is first done at full height, giving the 500-pixel pass a taller height to
		// shrink from. The logo hides while the root is short and shows again once the height is
		// restored.
		root.layout(0, 0, 480, 800);
		root.layout(0, 0, 480, 500); // the keyboard takes the lower part
		assertEquals(View.GONE, reg.findViewById(R.id.rl_logo).getVisibility());
		root.layout(0, 0, 480, 800);
		assertEquals(View.VISIBLE, reg.findViewById(R.id.rl_logo).getVisibility());
	}

	@Test
	public void forgotPasswordSetsANewOneWithTheCheckCode() throws Exception {
		String mobile = newPhone();
		register(mobile, "secret1");
		MainActivity main = main();
		login(main, "", "");
		tap(main, R.id.forget_password);
		ForgetPwdAct forget = next(main, ForgetPwdAct.class);
		// An unregistered number makes the check-code request fail.
		type(forget, R.id.ed_cellphone, newPhone());
		tap(forget, R.id.tv_check_code);
		stopCountdown(forget);
		dialog("该手机号未注册");
		type(forget, R.id.ed_cellphone, mobile);
		// The button is re-enabled by hand so the second tap reaches its handler after the first
		// tap's countdown was cancelled.
		forget.findViewById(R.id.tv_check_code).setEnabled(true);
		tap(forget, R.id.tv_check_code);
		stopCountdown(forget);
		TestSupport.settle(); // a fresh code from the server stands in for the SMS
		// The current code for this number is read straight from the server's getCheckCode reply.
		String code = api("getCheckCode", "{\"mobileNumber\":\"" + mobile + "\",\"type\":\"2\"}").getString("verificationCode");
		// The same 111111-or-222222 choice guarantees the first code is wrong.
		type(forget, R.id.tv_code, code.equals("111111") ? "222222" : "111111");
		type(forget, R.id.ed_newPWD, "newpass1");
		tap(forget, R.id.bt_confirm);
		dialog("验证码错误或已失效，请重新获取验证码");
		type(forget, R.id.tv_code, code);
		tap(forget, R.id.bt_confirm);
		press(dialog("修改成功"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(forget.isFinishing());
		// The login must succeed with the new password.
		loggedIn(main, mobile, "newpass1");
	}

	@Test
	public void changePasswordNeedsTheOldOne() throws Exception {
		String mobile = newPhone();
		register(mobile, "secret1");
		MainActivity main = main();
		loggedIn(main, mobile, "secret1");
		tap(main, R.id.user_pwd);
		ChangePwdAct change = next(main, ChangePwdAct.class);
		type(change, R.id.old_pwd, "wrong1");
		type(change, R.id.new_pwd, "newpass1");
		tap(change, R.id.save);
		// A wrong old password is refused even though the new one is valid.
		dialog("原密码错误");
		type(change, R.id.old_pwd, "secret1");
		tap(change, R.id.save);
		press(dialog("修改成功"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(change.isFinishing());
		assertTrue(canLogIn(mobile, "newpass1"));
	}

	@Test
	public void updateCheckOffersTheNewerVersionAndTheDownloadNotifies() throws Exception {
		String mobile = newPhone();
		register(mobile, "secret1");
		// isNew is static and outlives earlier tests, so it is reset first. The start-up check
		// sets it true when the server's version matches the installed one.
		TestSupport.setStatic(DowloadAPK.class, "isNew", false);
		MainActivity main = main(); // checks at start: the server has this version
		TestSupport.waitFor(() -> DowloadAPK.isNew);
		loggedIn(main, mobile, "secret1");
		tap(main, R.id.user_check);
		assertEquals("已是最新版本，无须更新", ShadowToast.getTextOfLatestToast());

		// Lowering the installed versionName below the server's makes the next check offer an
		// upgrade. Accepting opens a view intent whose address must answer HTTP 200.
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "0.9";
		tap(main, R.id.user_check);
		press(dialog("检测到新版，是否升级？"), DialogInterface.BUTTON_POSITIVE);
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(200, status(view.getDataString()));

		// The private download routine is invoked directly with the app's files directory.
		// Completion is awaited on notification 115566 until it carries the finished title, and
		// the file written there must be non-empty.
		Method download = DowloadAPK.class.getDeclaredMethod("dowloadAPK", Context.class, String.class);
		download.setAccessible(true);
		download.invoke(new DowloadAPK(main), main, main.getFilesDir().getPath());
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		TestSupport.waitFor(() -> shadowOf(nm).getNotification(115566) != null
				&& "下载完成".equals(shadowOf(nm).getNotification(115566).extras.getString(Notification.EXTRA_TITLE)));
		assertTrue(new File(main.getFilesDir(), "ProApp.apk").length() > 0);
	}

	@Test
	public void unreadMessagesShowTheDotEvenAfterAReadOne() throws Exception {
		String mobile = newPhone();
		register(mobile, "secret1");
		MainActivity main = main();
		String uid = loggedIn(main, mobile, "secret1");
		// One unread message (hasRead 0) and one read message (hasRead 1) are inserted for this
		// user, in that order.
		String sql = "insert into sendMessageTable (userID,sendNewsID,sendTime,sendTitle,sendPhotoUrl,hasRead) values(?,?,'2024-01-01','t','',?)";
		db().execSQL(sql, new Object[] { uid, "n1", "0" });
		db().execSQL(sql, new Object[] { uid, "n2", "1" });
		// Leaving for the service tab and coming back makes the user tab reload, and the one
		// unread message is enough to show the dot.
		tap(main, R.id.rb_service);
		tap(main, R.id.rb_user);
		assertTrue(shown(main) instanceof UserFra);
		assertEquals(View.VISIBLE, main.getIv_red_dot().getVisibility());
	}

	@Test
	public void logInWithAnOlderLocalCopyMarksTheAccountLoggedIn() throws Exception {
		String mobile = newPhone();
		String uid = register(mobile, "secret1");
		MainActivity main = main();
		loggedIn(main, mobile, "secret1");
		tap(main, R.id.exit_user);
		press(dialog("退出成功"), DialogInterface.BUTTON_POSITIVE);
		// Ageing the local updateTime makes the server's record the newer one, so the next login
		// synchronises again and sets the state back to '1'.
		db().execSQL("update accountInfoTable set updateTime = '2000-01-01 00:00:00' where userID = ?", new Object[] { uid });
		loggedIn(main, mobile, "secret1"); // the server's copy is newer: synchronised again
		assertEquals("1", value("select state from accountInfoTable where userID = ?", uid));
	}

	@Test
	public void updateCheckComparesTheVersionPartsAsNumbers() throws Exception {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// The installed version "1" is set against the server's two-part version. Compared part by
		// part as numbers, the two are equal, so the check leaves isNew true.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1";
		TestSupport.setStatic(DowloadAPK.class, "isNew", false);
		main(); // checks at start: the server has 1.0, the same version
		TestSupport.settle();
		assertTrue(DowloadAPK.isNew);
	}

	/** The 60 s countdown that a check-code tap starts runs on a timer thread and would outlive the test. */
	private static void stopCountdown(Activity act) throws Exception {
		// getDeclaredField on the runtime class finds only fields declared there, so each activity
		// passed in must itself declare a Timer field named timer.
		Field timer = act.getClass().getDeclaredField("timer");
		timer.setAccessible(true);
		((Timer) timer.get(act)).cancel();
	}
}
