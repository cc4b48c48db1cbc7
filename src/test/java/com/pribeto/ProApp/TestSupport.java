package com.pribeto.ProApp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pribeto.ProApp.db.dao.DBOpenHelper;
import com.pribeto.ProApp.db.dao.DrugDBOpenHelper;

import com.lidroid.xutils.HttpUtils;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/** Shared test plumbing: fresh database helpers per test and waiting on the app's threads. */
public final class TestSupport {
	private TestSupport() {
	}

	/** The helpers are process-wide singletons; each Robolectric test gets a new data folder. */
	public static void resetDatabases() throws Exception {
		setStatic(DBOpenHelper.class, "localDBhelper", null);
		setStatic(DrugDBOpenHelper.class, "drugDBhelper", null);
	}

	public static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		// Fields are found by name, so renaming them in the helpers breaks the tests.
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper until the condition holds (HTTP answers and worker threads post to it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Allows 15 seconds of wall-clock time, polling every 20 ms.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in time");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One more pass, so work posted by the step that met the condition also runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets the HTTP and image threads finish and runs what they post. Robolectric resets the main
	 * looper between tests, so an answer arriving later would reach the views of the next test.
	 */
	public static void settle() throws Exception {
		Field f = HttpUtils.class.getDeclaredField("EXECUTOR");
		f.setAccessible(true);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(null);
		int[] quiet = { 0 };
		// The pool counts as idle only after three checks in a row find no active thread. A busy
		// check resets the count, so a short gap between tasks is not taken for the end.
		waitFor(() -> (quiet[0] = pool.getActiveCount() == 0 ? quiet[0] + 1 : 0) >= 3);
	}
}
