package com.pribeto.ProApp.userservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.TestSupport;
import com.pribeto.ProApp.db.dao.DBOpenHelper;
import com.pribeto.ProApp.main.MainActivity;
import com.pribeto.ProApp.main.test.UITestActivity;
import com.pribeto.ProApp.service.UMPushIntentService;
import com.pribeto.ProApp.userservice.frag.HealthInformationFrag;
import com.pribeto.ProApp.userservice.view.LoadMoreListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The user-service tab's jobs, from MainActivity (logged in) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {
	private static final String HTML = "http://apptest.example:8111/guarder/html/";
	private String uid;
	private ActivityController<MainActivity> main;

	@After
	public void settle() throws Exception {
		TestSupport.settle();
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.resetDatabases();
		String mobile = String.format("137%08d", System.currentTimeMillis() % 100000000); // new each test
		String code = api("getCheckCode", "{\"mobileNumber\":\"" + mobile + "\",\"type\":\"1\"}")
				.getString("verificationCode");
		uid = api("register", "{\"mobileNumber\":\"" + mobile + "\",\"pwd\":\"pw\",\"verificationCode\":\""
				+ code + "\",\"inviteCode\":\"\"}").getString("userID");
		RuntimeEnvironment.getApplication().getSharedPreferences("PHHC", Context.MODE_PRIVATE).edit()
				.putString("userID", uid).commit();
	}

	// ------------------------------------------------------------ jobs

	@Test
	public void listShowsFollowedStoresOfTheCityWithUnreadDotAndEmptyView() throws Exception {
		ListView empty = openTab();
		assertEquals("北京", text(main.get(), R.id.tv_user_address));
		TestSupport.waitFor(() -> main.get().findViewById(R.id.rl_null_userservice).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, empty.getVisibility());

		follow("bj12", "bj03", "sh01");
		push("bj12", "n91", "{\"shopID\":\"bj12\"}");
		main.pause().resume();
		ListView list = (ListView) main.get().findViewById(R.id.lv_userservice);
		TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(3, list.getAdapter().getCount()); // 2 stores of 北京 + the footer
		assertEquals(View.VISIBLE, main.get().getIv_red_dot().getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("百姓健康药房", text(row, R.id.drugstore_name));
		assertEquals("社区药房，医保定点，提供用药咨询", text(row, R.id.tv_drugstore_introduction));
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_news_isread).getVisibility());
		row = list.getAdapter().getView(1, null, list);
		assertEquals("康宁大药房(朝阳店)", text(row, R.id.drugstore_name));
		assertEquals(View.GONE, row.findViewById(R.id.iv_news_isread).getVisibility());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageAndAnEmptyLastPageKeepsTheList() throws Exception {
		follow("bj01", "bj02", "bj03", "bj04", "bj05", "bj06", "bj07", "bj08", "bj09", "bj10", "bj11", "bj12");
		org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // scrolled by finger
		LoadMoreListView list = (LoadMoreListView) openTab();
		View footer = list.findViewById(R.id.load_layout);
		assertEquals(View.GONE, footer.getVisibility());
		scrollToEnd(list);
		assertEquals(View.VISIBLE, footer.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 13); // 12 stores + footer
		assertTrue(list.getFirstVisiblePosition() > 0); // the list stays where it was scrolled to
		assertEquals(View.GONE, footer.getVisibility());

		loadMore(list); // page 3 is empty
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle(); // the empty page's answer
		}
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, main.get().findViewById(R.id.rl_null_userservice).getVisibility());
		assertEquals(13, list.getAdapter().getCount());
		assertFalse(list.getAdapter().isEnabled(12)); // a tap on the footer is no item click

		// a city switch (完成 without scrolling picks 北京) starts again at page 1
		cityPicker().findViewById(R.id.tv_complete).performClick();
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 11);
		loadMore(list);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 13);
	}

	@Test
	public void choosingACityReloadsTheListForIt() throws Exception {
		follow("bj12", "sh01", "sh03");
		ListView list = openTab();
		Dialog dialog = cityPicker();
		NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.np_city);
		TestSupport.waitFor(() -> picker.getDisplayedValues() != null);
		assertEquals("上海市", picker.getDisplayedValues()[1]);
		Method scroll = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
		scroll.setAccessible(true);
		scroll.invoke(picker, 1, true);
		dialog.findViewById(R.id.tv_complete).performClick();
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("上海", text(main.get(), R.id.tv_user_address));
		assertEquals("仁济药房", text(list.getAdapter().getView(0, null, list), R.id.drugstore_name));

		// the add page then gets the chosen city and no location
		main.get().findViewById(R.id.iv_vip_add).performClick();
		Intent add = shadowOf(main.get()).getNextStartedActivity();
		assertEquals("上海", add.getStringExtra("city"));
		assertEquals("0", add.getStringExtra("type"));

		// picking the located city again goes back to located mode
		cityPicker().findViewById(R.id.tv_complete).performClick();
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		main.get().findViewById(R.id.iv_vip_add).performClick();
		add = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(null, add.getStringExtra("city"));
		assertEquals("1", add.getStringExtra("type"));
	}

	@Test
	public void addingAPharmacyFollowsItOnTheServerAndListsIt() throws Exception {
		push("bj03", "n03", "{\"shopID\":\"bj03\"}");
		ListView list = openTab();
		main.get().findViewById(R.id.iv_vip_add).performClick();
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(null, intent.getStringExtra("city"));
		AddPharmacyAct add = Robolectric.buildActivity(AddPharmacyAct.class, intent).setup().get();
		WebView web = (WebView) add.findViewById(R.id.web_service);
		String page = shadowOf(web).getLastLoadedUrl();
		assertTrue(page, page.startsWith(HTML + "storelist.html?ct=null&lat=0.0&lng=0.0&type=1&uid=" + uid));
		String store = link(get(page), "did=bj03");
		tap(web, store);
		assertTrue(add.isFinishing());

		PharmacyDetailsAct details = Robolectric.buildActivity(PharmacyDetailsAct.class,
				shadowOf(add).getNextStartedActivity()).setup().get();
		assertEquals(View.VISIBLE, details.findViewById(R.id.rb).getVisibility()); // a chain store
		assertEquals(View.VISIBLE, details.findViewById(R.id.iv_red_dotQ).getVisibility());
		details.findViewById(R.id.rb_store_infomation).performClick();
		TestSupport.waitFor(() -> details.findViewById(R.id.web_pharmacy_detail) != null);
		WebView stores = (WebView) details.findViewById(R.id.web_pharmacy_detail);
		assertTrue(shadowOf(stores).getLastLoadedUrl().startsWith(HTML + "storeinfo.html?did=bj03&pid=bj01&uid=" + uid));
		details.findViewById(R.id.rb_pharmacy_details).performClick();
		TestSupport.waitFor(() -> details.findViewById(R.id.web_pharmacy_profile) != null);
		WebView profile = (WebView) details.findViewById(R.id.web_pharmacy_profile);
		assertEquals(store, shadowOf(profile).getLastLoadedUrl());
		String attention = link(get(store), "attention.html");
		tap(profile, attention);
		assertEquals(View.GONE, details.findViewById(R.id.rb).getVisibility());
		tap(profile, link(get(attention), "over.html"));
		assertTrue(details.isFinishing());

		main.pause().resume();
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("康宁大药房(朝阳店)", text(list.getAdapter().getView(0, null, list), R.id.drugstore_name));
	}

	@Test
	public void detailsShowStoresTabAndPushedNewsWhichOpenAndGetRead() throws Exception {
		follow("bj12", "bj02");
		push("bj12", "n01", "{\"shopID\":\"bj12\"}");
		ListView list = openTab();
		assertEquals(View.VISIBLE, main.get().getIv_red_dot().getVisibility());

		// a chain store shows the store-information tab
		list.performItemClick(null, 1, 1);
		PharmacyDetailsAct chain = Robolectric.buildActivity(PharmacyDetailsAct.class,
				shadowOf(main.get()).getNextStartedActivity()).setup().get();
		chain.findViewById(R.id.rb_store_infomation).performClick();
		TestSupport.waitFor(() -> true);
		assertEquals("门店信息", text(chain, R.id.tv_title));
		WebView stores = (WebView) chain.findViewById(R.id.web_pharmacy_detail);
		assertTrue(shadowOf(stores).getLastLoadedUrl().startsWith(HTML + "storeinfo.html?did=bj02&pid=&uid=" + uid));

		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals("bj12", intent.getStringExtra("drugStoreID"));
		PharmacyDetailsAct details = Robolectric.buildActivity(PharmacyDetailsAct.class, intent).setup().get();
		assertEquals(View.VISIBLE, details.findViewById(R.id.rb_not_stores).getVisibility());
		assertEquals(View.VISIBLE, details.findViewById(R.id.iv_red_dot0).getVisibility());
		details.findViewById(R.id.rb_not_health_information).performClick();
		assertEquals(View.GONE, details.findViewById(R.id.iv_red_dot0).getVisibility());
		assertEquals("0", hasRead("bj12"));
		TestSupport.waitFor(() -> details.findViewById(R.id.lv_health_information) != null);
		ListView news = (ListView) details.findViewById(R.id.lv_health_information);
		TestSupport.waitFor(() -> news.getAdapter() != null && news.getAdapter().getCount() == 1);
		assertEquals("标题n01", text(news.getAdapter().getView(0, null, news), R.id.tv_pharmacy_name));
		news.performItemClick(null, 0, 0);
		WebView page = (WebView) details.findViewById(R.id.wv_health_information);
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(View.GONE, news.getVisibility());
		assertEquals("http://apptest.pharmacy.example:8111/guarder/html/newsinfo.html?nid=n01",
				shadowOf(page).getLastLoadedUrl());
		main.pause().resume();
		assertEquals(View.GONE, main.get().getIv_red_dot().getVisibility());
	}

	@Test
	public void newsListCountFollowsItsRowsWhenTheDetailsPauseAndReturn() throws Exception {
		push("bj12", "n01", "{\"shopID\":\"bj12\"}");
		ActivityController<PharmacyDetailsAct> details = Robolectric.buildActivity(PharmacyDetailsAct.class, new Intent()
				.putExtra("UserServiceFra", "UserServiceFra").putExtra("drugStoreType", "1").putExtra("drugStoreID", "bj12")).setup();
		details.get().findViewById(R.id.rb_not_health_information).performClick();
		TestSupport.waitFor(() -> details.get().findViewById(R.id.lv_health_information) != null);
		ListView news = (ListView) details.get().findViewById(R.id.lv_health_information);
		TestSupport.waitFor(() -> news.getAdapter() != null && news.getAdapter().getCount() == 1);
		details.pause();
		assertEquals(news.getAdapter().getCount(), news.getCount()); // the list view's own count
		Field field = HealthInformationFrag.class.getDeclaredField("handler");
		field.setAccessible(true);
		Handler handler = (Handler) field.get(details.get().getSupportFragmentManager().findFragmentById(R.id.fragment_pager));
		details.stop().restart(); // the rows are read again on a worker thread
		for (long end = System.currentTimeMillis() + 5000; !handler.hasMessages(1) && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		assertTrue(handler.hasMessages(1)); // read, not yet shown
		assertEquals(news.getAdapter().getCount(), news.getCount());
		details.resume();
		TestSupport.waitFor(() -> news.getAdapter().getCount() == 1 && news.getCount() == 1);
	}

	@Test
	public void aStoreTappedWhileTheListReloadsOpens() throws Exception {
		follow("bj12");
		ListView list = openTab();
		main.pause().resume(); // back on the tab: the list is asked for again
		list.performItemClick(null, 0, 0);
		assertEquals("bj12", shadowOf(main.get()).getNextStartedActivity().getStringExtra("drugStoreID"));
	}

	@Test
	public void malformedPushMessagesAreDropped() throws Exception {
		pushBody("not json");
		pushBody("{\"body\":\"{\\\"custom\\\":\\\"[]\\\"}\"}");
		push("bj12", "n02", "{\"title\":\"no shop id\"}");
		Cursor c = db().rawQuery("select count(*) from sendMessageTable", null);
		c.moveToFirst();
		assertEquals(0, c.getInt(0));
		c.close();
	}

	@Test
	public void pharmacyInformationUiTestAndReceiverAreRegistered() throws Exception {
		String store = HTML + "drugstoreinfoattention.html?did=bj12&pid=&uid=" + uid + "&lng=&lat=&lngd=&latd=&ct=%E5%8C%97%E4%BA%AC%E5%B8%82";
		PharmacyInformationAct info = Robolectric.buildActivity(PharmacyInformationAct.class,
				new Intent().putExtra("url", store)).setup().get();
		WebView web = (WebView) info.findViewById(R.id.web_service);
		assertEquals(store, shadowOf(web).getLastLoadedUrl());
		tap(web, store);
		PharmacyDetailsAct details = Robolectric.buildActivity(PharmacyDetailsAct.class,
				shadowOf(info).getNextStartedActivity()).setup().get();
		assertEquals(View.VISIBLE, details.findViewById(R.id.rb_not_stores).getVisibility());
		assertEquals(store, shadowOf((WebView) details.findViewById(R.id.web_pharmacy_profile)).getLastLoadedUrl());
		details.findViewById(R.id.rl_user_goback).performClick();
		assertTrue(details.isFinishing());

		UITestActivity ui = Robolectric.buildActivity(UITestActivity.class).setup().get();
		assertNotNull(ui.findViewById(R.id.rb_health_information));
		assertEquals("com.pribeto.ProApp.broadcastreceiver.MyBroadcastReceiver", RuntimeEnvironment.getApplication()
				.getPackageManager().queryBroadcastReceivers(new Intent("UMMessage"), 0).get(0).activityInfo.name);
	}

	// ------------------------------------------------------------ helpers

	/** Starts the main screen and opens the user-service tab; returns its list once loaded. */
	private ListView openTab() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		return reopenTab();
	}

	private ListView reopenTab() throws Exception {
		main.get().findViewById(R.id.rb_userservice).performClick();
		TestSupport.waitFor(() -> main.get().findViewById(R.id.lv_userservice) != null);
		ListView list = (ListView) main.get().findViewById(R.id.lv_userservice);
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1
				|| main.get().findViewById(R.id.rl_null_userservice).getVisibility() == View.VISIBLE);
		return list;
	}

	private Dialog cityPicker() throws Exception {
		main.get().findViewById(R.id.tv_user_address).performClick();
		TestSupport.waitFor(() -> true);
		return ((DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("ChoiceCityFragment")).getDialog();
	}

	/** Scrolls to the end; the request goes out 3 s later. */
	private static void loadMore(ListView list) {
		scrollToEnd(list);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/** What the list gets from a stopped scroll at its end. */
	private static void scrollToEnd(ListView list) {
		while (list.getLastVisiblePosition() < list.getAdapter().getCount() - 1) {
			list.scrollListBy(list.getHeight() / 2);
		}
		((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** A tapped link, as the WebView hands it to its client. */
	private static void tap(WebView web, String url) {
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
	}

	private void push(String shop, String news, String custom) throws Exception {
		JSONObject c = new JSONObject(custom);
		if (c.has("shopID")) {
			c.put("newsID", news).put("publishTime", "2024-03-0" + news.length() + " 09:00").put("title", "标题" + news)
					.put("content", "内容" + news).put("imgUrl", "http://app.example:8111/guarder/Image/service_img.png");
		}
		JSONObject body = new JSONObject().put("custom", new JSONArray().put(c).toString());
		pushBody(new JSONObject().put("body", body.toString()).toString());
	}

	/** The Umeng stand-in starts the registered push service with the message in extra "body". */
	private static void pushBody(String message) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UMPushIntentService.class).putExtra("body", message);
		Method handle = UMPushIntentService.class.getSuperclass().getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		handle.invoke(Robolectric.buildIntentService(UMPushIntentService.class, intent).create().get(), intent);
	}

	private static android.database.sqlite.SQLiteDatabase db() {
		return DBOpenHelper.newInstanceOflocaDB(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	private static String hasRead(String store) {
		Cursor c = db().rawQuery("select hasRead from sendMessageTable where drugStoreID=?", new String[] { store });
		assertTrue(c.moveToFirst());
		String s = c.getString(0);
		c.close();
		return s;
	}

	private static String text(Object in, int id) {
		View v = in instanceof View ? ((View) in).findViewById(id) : ((android.app.Activity) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private void follow(String... stores) throws Exception {
		for (String s : stores) {
			assertTrue(get(HTML + "attention.html?did=" + s + "&uid=" + uid + "&op=1").contains("已关注"));
		}
	}

	private static String link(String html, String part) {
		Matcher m = Pattern.compile("href=\"([^\"]*" + Pattern.quote(part) + "[^\"]*)\"").matcher(html);
		assertTrue(html, m.find());
		return m.group(1);
	}

	private static JSONObject api(String name, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:8111/guarder/api/" + name).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("json=" + URLEncoder.encode(json, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		JSONObject data = new JSONObject(read(c)).getJSONObject("data");
		assertEquals("100", data.getString("stateCode"));
		return data;
	}

	private static String get(String url) throws Exception {
		return read((HttpURLConnection) new URL(url).openConnection());
	}

	private static String read(HttpURLConnection c) throws Exception {
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
