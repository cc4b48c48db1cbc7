package com.pribeto.ProApp.medical;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.pribeto.ProApp.TestSupport;
import com.pribeto.ProApp.main.LoadingAct;
import com.pribeto.ProApp.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps of the medical-tab tests: start the app to its main screen and follow the screens it opens. */
final class MedicalTabSteps {
	private MedicalTabSteps() {
	}

	/** A later start (the guide was seen): LoadingAct copies drug_info and opens MainActivity. */
	static MainActivity main() throws Exception {
		// Every start uses fresh databases. guide=1 skips the guide, so LoadingAct goes straight
		// on to MainActivity.
		TestSupport.resetDatabases();
		RuntimeEnvironment.getApplication().getSharedPreferences("PHHC", Context.MODE_PRIVATE).edit()
				.putInt("guide", 1).commit();
		return open(Robolectric.buildActivity(LoadingAct.class).setup().get(), MainActivity.class);
	}

	static Intent next(Activity from) throws Exception {
		// Starts are recorded asynchronously. Taking the intent consumes it, so the next call sees
		// the following start.
		TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	static <T extends Activity> T open(Activity from, Class<T> cls) throws Exception {
		Intent intent = next(from);
		// Fails at once if a different screen was started.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static <T extends Activity> T click(Activity from, int id, Class<T> cls) throws Exception {
		from.findViewById(id).performClick();
		return open(from, cls);
	}

	/** Types into a search field and waits until the list shows the expected number of rows. */
	static ListView search(Activity act, int input, int list, String text, int rows) throws Exception {
		EditText et = (EditText) act.findViewById(input);
		ListView lv = (ListView) act.findViewById(list);
		// Text is set again on each try so the search runs again. The adapter may still be null
		// before the first answer.
		TestSupport.waitFor(() -> {
			et.setText(text);
			TestSupport.waitFor(() -> lv.getAdapter() != null);
			return lv.getAdapter().getCount() == rows;
		});
		return lv;
	}

	static void clickRow(ListView lv, int position) {
		// The position also serves as the item id.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}
}
