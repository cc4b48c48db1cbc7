/*
 * Robolectric tests of the loading screen and the shared dialog. Before each test the database
 * singletons are cleared, so the test opens a fresh database. start() builds LoadingAct, waits
 * until it starts another activity, checks that it finishes itself, and returns the intent it
 * started.
 */
package com.pribeto.ProApp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Activity;
import android.database.Cursor;
import android.widget.TextView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.TestSupport;
import com.pribeto.ProApp.base.CommonDialog;
import com.pribeto.ProApp.db.dao.DrugDBOpenHelper;
import com.pribeto.ProApp.user.act.WelcomeAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void settle() throws Exception {
		TestSupport.settle();
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.resetDatabases();
	}

	private static Intent start() throws Exception {
		LoadingAct loading = Robolectric.buildActivity(LoadingAct.class).setup().get();
		final ShadowActivity shadow = shadowOf(loading);
		TestSupport.waitFor(() -> shadow.peekNextStartedActivity() != null);
		assertTrue(loading.isFinishing());
		return shadow.getNextStartedActivity();
	}

	@Test
	public void firstStartCopiesDrugInfoAndShowsGuideThenLaterStartsGoToMain() throws Exception {
		assertEquals(WelcomeAct.class.getName(), start().getComponent().getClassName());
		// Built but never started; it serves only as a context for opening the drug database.
		LoadingAct any = Robolectric.buildActivity(LoadingAct.class).get();
		Cursor cursor = DrugDBOpenHelper.newInstanceOfdrugDB(any).getWritableDatabase()
				.rawQuery("select count(*) from drugSearchTable where type='1'", null);
		cursor.moveToFirst();
		// More than twenty type 1 rows show that the first start copied the drug data into the
		// database.
		assertTrue(cursor.getInt(0) > 20);
		cursor.close();

		// The second start reuses the state the first one left behind, so it goes straight to
		// MainActivity instead of the guide.
		assertEquals(MainActivity.class.getName(), start().getComponent().getClassName());
	}

	@Test
	public void commonDialogShowsItsTitle() throws Exception {
		CommonDialog dialog = new CommonDialog(Robolectric.buildActivity(Activity.class).setup().get(), 0, "提示",
				"确定退出吗？", "取消", "确定", v -> { });
		dialog.show();
		assertEquals("提示", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
	}
}
