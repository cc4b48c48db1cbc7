package com.pribeto.ProApp.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.TestSupport;
import com.pribeto.ProApp.db.dao.DBOpenHelper;
import com.pribeto.ProApp.main.MainActivity;
import com.pribeto.ProApp.user.fra.LoginFra;
import com.pribeto.ProApp.user.fra.UserFra;
import com.pribeto.ProApp.utils.AbMd5;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Steps the user tests share: accounts on the stub server, the user tab, dialogs and screens. */
final class UserSteps {
	private static int phones;

	private UserSteps() {
	}

	static String newPhone() {
		return String.format("139%04d%04d", System.currentTimeMillis() % 10000, ++phones);
	}

	/** Registers an account on the stub server (as another device would) and returns its userID. */
	static String register(String mobile, String pwd) throws Exception {
		String code = api("getCheckCode", "{\"mobileNumber\":\"" + mobile + "\",\"type\":\"1\"}").getString("verificationCode");
		return api("register", new JSONObject().put("mobileNumber", mobile).put("pwd", AbMd5.MD5(pwd))
				.put("verificationCode", code).put("inviteCode", "").toString()).getString("userID");
	}

	static boolean canLogIn(String mobile, String pwd) throws Exception {
		return api("login", new JSONObject().put("mobileNumber", mobile).put("pwd", AbMd5.MD5(pwd)).toString())
				.getString("stateCode").equals("100");
	}

	/** The "data" object of a server answer. */
	static JSONObject api(String name, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:8111/guarder/api/user/" + name).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("json=" + URLEncoder.encode(json, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(read(c)).getJSONObject("data");
	}

	static int status(String url) throws Exception {
		return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
	}

	static String read(HttpURLConnection c) throws Exception {
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** MainActivity as the start leaves it, with a fresh LoginFra (it is a process-wide singleton). */
	static MainActivity main() throws Exception {
		TestSupport.resetDatabases();
		TestSupport.setStatic(LoginFra.class, "instance", new LoginFra());
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The user tab, then LoginFra with the phone and password typed in. */
	static void login(MainActivity main, String mobile, String pwd) throws Exception {
		if (!(shown(main) instanceof LoginFra)) {
			main.findViewById(R.id.rb_user).performClick();
			TestSupport.waitFor(() -> shown(main) instanceof LoginFra);
		}
		type(main, R.id.input_cellphone, mobile);
		type(main, R.id.input_password, pwd);
		main.findViewById(R.id.button_login).performClick();
	}

	/** Logs in through LoginFra and waits for UserFra and the synchronised member rows. */
	static String loggedIn(MainActivity main, String mobile, String pwd) throws Exception {
		login(main, mobile, pwd);
		TestSupport.waitFor(() -> shown(main) instanceof UserFra);
		String uid = prefs().getString("userID", "");
		TestSupport.waitFor(() -> count("select * from memberInfoTable where memberID = ?", uid) == 1);
		return uid;
	}

	static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_pager);
	}

	static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("PHHC", Context.MODE_PRIVATE);
	}

	static SQLiteDatabase db() {
		return DBOpenHelper.newInstanceOflocaDB(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	static int count(String sql, String... args) {
		Cursor c = db().rawQuery(sql, args);
		int n = c.getCount();
		c.close();
		return n;
	}

	static String value(String sql, String... args) {
		Cursor c = db().rawQuery(sql, args);
		String v = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return v;
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps a view and lets the app's callbacks run. */
	static void tap(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		TestSupport.waitFor(() -> true);
	}

	/** Waits for an alert dialog with this message and returns it. */
	static AlertDialog dialog(String message) throws Exception {
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog dialog, int which) throws Exception {
		dialog.getButton(which).performClick();
		TestSupport.waitFor(() -> true);
	}

	/** Starts the activity the given one started, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
		TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T act = Robolectric.buildActivity(cls, intent).setup().get();
		TestSupport.waitFor(() -> true);
		return act;
	}

	/** The view of the DialogFragment that the activity shows under this tag. */
	static View dialogView(Activity a, String tag) {
		a.getFragmentManager().executePendingTransactions();
		return a.getFragmentManager().findFragmentByTag(tag).getView();
	}
}
