/*
 * Robolectric tests of drug search, starting from MainActivity through the MedicalTabSteps
 * helpers. The first test walks the alphabetical list: it checks the row count against the
 * database, uses the side bar, opens a detail page, switches makers and toggles the font. The
 * second test covers the search screen's matching and its way back. The third touches the side bar
 * before the list has any data.
 */
package com.pribeto.ProApp.medical;

import static com.pribeto.ProApp.medical.MedicalTabSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.TestSupport;
import com.pribeto.ProApp.db.dao.DrugDBOpenHelper;
import com.pribeto.ProApp.db.model.CompanyItem;
import com.pribeto.ProApp.db.model.DrugItem;
import com.pribeto.ProApp.main.MainActivity;
import com.pribeto.ProApp.medical.act.DrugDetailAct;
import com.pribeto.ProApp.medical.act.ResearchAct;
import com.pribeto.ProApp.medical.act.ResearchSecondAct;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class DrugSearchTest {

	/**
	 * Returns the URL that the shadow WebView last recorded as loaded.
	 */
	private static String url(DrugDetailAct detail) {
		return shadowOf((WebView) detail.findViewById(R.id.drugDetailWebView)).getLastLoadedUrl();
	}

	@After
	public void settle() throws Exception {
		TestSupport.settle();
	}

	@Test
	public void listJumpsByLetterAndOpensDetailWithMoreMakersAndFontToggle() throws Exception {
		MainActivity main = main();
		View banner = main.findViewById(R.id.iv_view_pager);
		// Waits until the banner has a bitmap background, meaning its image request has completed.
		TestSupport.waitFor(() -> banner.getBackground() instanceof BitmapDrawable);

		ResearchAct research = click(main, R.id.tv_drugsearch, ResearchAct.class);
		ListView list = (ListView) research.findViewById(R.id.list);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		Cursor rows = DrugDBOpenHelper.newInstanceOfdrugDB(main).getWritableDatabase()
				.rawQuery("select count(*) from drugSearchTable where type = '1' and firstWord between 'A' and 'Z'", null);
		rows.moveToFirst();
		// The list holds exactly the type 1 drugs whose first letter is A to Z, so rows with any
		// other first letter are left out.
		assertEquals(rows.getInt(0), list.getAdapter().getCount());
		rows.close();
		View bar = research.findViewById(R.id.alpha);
		// Aims at the middle of the eighth of 27 equal cells, the one for H. On a 540-pixel bar, y
		// = 540 × 7.5 / 27 = 150.
		float y = bar.getHeight() * (7 + 0.5f) / 27; // "H"
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		int h = list.getSelectedItemPosition();
		// The selected row must be the first H row: it is an H and the row before it is not.
		assertEquals("H", ((DrugItem) list.getItemAtPosition(h)).getSortLetters());
		assertTrue(!"H".equals(((DrugItem) list.getItemAtPosition(h - 1)).getSortLetters()));

		// The loop has no bound, so this drug must be in the list.
		int row = 0;
		while (!((DrugItem) list.getItemAtPosition(row)).getDrugName().equals("阿莫西林胶囊")) {
			row++;
		}
		clickRow(list, row);
		DrugDetailAct detail = open(research, DrugDetailAct.class);
		assertEquals("7917c932-91b1-5559-8abe-0b1caa9abb18", detail.getIntent().getStringExtra("basicDrugID"));
		String pid = ((DrugItem) list.getItemAtPosition(row)).getProductDrugId();
		assertTrue(url(detail).endsWith("productID=" + pid + "&drugName=阿莫西林胶囊"));
		// Fetches the page with the name parameter replaced, which needs network access. The drug
		// name still appears, so the page takes it from the product id and not from drugName.
		try (InputStream in = new URL(url(detail).replace("阿莫西林胶囊", "x")).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("阿莫西林胶囊"));
		}

		detail.findViewById(R.id.check_more).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		ListView more = (ListView) sheet.findViewById(R.id.lv_more_drug);
		// This drug has three makers. Choosing the second closes the sheet and reloads the page
		// with that maker's product id.
		assertEquals(3, more.getAdapter().getCount());
		clickRow(more, 1);
		assertTrue(!sheet.isShowing());
		assertTrue(url(detail).contains("productID=" + ((CompanyItem) more.getAdapter().getItem(1)).getProductDrugId()));

		WebSettings settings = ((WebView) detail.findViewById(R.id.drugDetailWebView)).getSettings();
		// Each click toggles the text size between LARGER and NORMAL.
		detail.findViewById(R.id.change_size).performClick();
		assertEquals(WebSettings.TextSize.LARGER, settings.getTextSize());
		detail.findViewById(R.id.change_size).performClick();
		assertEquals(WebSettings.TextSize.NORMAL, settings.getTextSize());
	}

	@Test
	public void searchFiltersByPinyinOrNamePrefixAndShowsNothingWithoutMatch() throws Exception {
		ResearchAct research = click(main(), R.id.tv_drugsearch, ResearchAct.class);
		// The search button replaces the list screen: ResearchAct finishes and ResearchSecondAct
		// starts.
		research.findViewById(R.id.search).performClick();
		assertTrue(research.isFinishing());
		ResearchSecondAct second = open(research, ResearchSecondAct.class);

		// Both pinyin initials and the start of the name match, each finding one drug; a query
		// with no match leaves the list empty.
		ListView lv = search(second, R.id.input_search, R.id.ls_listview, "hfl", 1);
		assertEquals("华法林钠片", ((DrugItem) lv.getItemAtPosition(0)).getDrugName());
		search(second, R.id.input_search, R.id.ls_listview, "华法", 1);
		search(second, R.id.input_search, R.id.ls_listview, "QQQ", 0);
		// Initials match in upper case as well as lower case.
		lv = search(second, R.id.input_search, R.id.ls_listview, "DGX", 1);
		clickRow(lv, 0);
		DrugDetailAct detail = open(second, DrugDetailAct.class);
		assertTrue(url(detail).endsWith("productID=6d213ab0-dda2-5d60-8a55-86e3823f39ec&drugName=地高辛片"));
		// a single maker: the "more" button is disabled
		assertTrue(!detail.findViewById(R.id.check_more).isClickable());

		// Cancel leaves the search screen by starting ResearchAct again.
		second.findViewById(R.id.cancel).performClick();
		open(second, ResearchAct.class);
	}

	@Test
	public void sideBarTouchedWhileTheListLoadsDoesNothing() throws Exception {
		MainActivity main = main();
		SQLiteDatabase drugs = DrugDBOpenHelper.newInstanceOfdrugDB(main).getWritableDatabase();
		drugs.beginTransaction(); // holds the loading thread back
		ResearchAct research;
		try {
			research = click(main, R.id.tv_drugsearch, ResearchAct.class);
			View bar = research.findViewById(R.id.alpha);
			// The touch reaches a side bar whose list has no data yet. The test passes if nothing
			// throws and the list still loads afterwards.
			bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, bar.getHeight() / 2f, 0));
		} finally {
			// Released in finally so that a failure above cannot leave the database locked for the
			// waits and later tests.
			drugs.endTransaction();
		}
		ListView list = (ListView) research.findViewById(R.id.list);
		TestSupport.waitFor(() -> list.getAdapter() != null);
	}
}
