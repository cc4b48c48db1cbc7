/*
 * Robolectric tests of the drug-interaction query, driven from the main screen with the
 * MedicalTabSteps helpers. start() and add() pick drugs in AddDrugAct and hand each pick to
 * QueryInteractionAct. The tests then either open QueryResultsAct and read its lists, or delete
 * rows through the confirm dialogs. Each start calls main(), which resets the databases. settle()
 * runs after every test.
 */
package com.pribeto.ProApp.medical;

import static com.pribeto.ProApp.medical.MedicalTabSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.TestSupport;
import com.pribeto.ProApp.db.model.DrugItem;
import com.pribeto.ProApp.medical.act.AddDrugAct;
import com.pribeto.ProApp.medical.act.AddDrugsAct;
import com.pribeto.ProApp.medical.act.QueryInteractionAct;
import com.pribeto.ProApp.medical.act.QueryResultsAct;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InteractionTest {

	/** MedicalFra tv_interact, AddDrugsAct, AddDrugAct: the first drug is picked by its pinyin. */
	private static QueryInteractionAct start(String pinyin) throws Exception {
		AddDrugsAct entry = click(main(), R.id.tv_interact, AddDrugsAct.class);
		AddDrugAct add = click(entry, R.id.iv_add_drugs, AddDrugAct.class);
		// Opening AddDrugAct from this path finishes AddDrugsAct, so the back stack holds only the
		// add screen.
		assertTrue(entry.isFinishing());
		// On this path the confirm button stays hidden; when ReminderTest opens AddDrugAct from
		// the reminder page, the same button is visible.
		assertEquals(View.GONE, add.findViewById(R.id.tv_confirm).getVisibility());
		// The pinyin must match exactly one row before row 0 is clicked; the click itself makes
		// AddDrugAct start QueryInteractionAct, which open() checks by class name.
		clickRow(search(add, R.id.input_search, R.id.ls_listview, pinyin, 1), 0);
		return open(add, QueryInteractionAct.class);
	}

	/** iv_add_drugs opens AddDrugAct for a result; its pick comes back with code 120. */
	private static void add(QueryInteractionAct query, String text, int rows) throws Exception {
		AddDrugAct add = click(query, R.id.iv_add_drugs, AddDrugAct.class);
		clickRow(search(add, R.id.input_search, R.id.ls_listview, text, rows), 0);
		// Robolectric does not deliver results by itself, so the code is asserted here before it
		// is passed on.
		assertEquals(120, shadowOf(add).getResultCode());
		// Hands AddDrugAct's own intent, code 120 and its result intent to onActivityResult of the
		// query screen, as the framework would on return.
		shadowOf(query).receiveResult(add.getIntent(), 120, shadowOf(add).getResultIntent());
	}

	private static int drugs(QueryInteractionAct query) {
		// The number of picked drugs is read from the list adapter rather than from a field of the
		// activity.
		return ((ListView) query.findViewById(R.id.lv_add_druglist)).getAdapter().getCount();
	}

	private static void confirm() {
		// Assumes the latest AlertDialog is the delete confirmation just opened by the caller.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the click, so a count taken right after
		// sees the deletion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void settle() throws Exception {
		TestSupport.settle();
	}

	@Test
	public void twoDrugsShowTheirInteractionLevelAndMechanism() throws Exception {
		QueryInteractionAct query = start("dgxp");
		add(query, "呋塞米", 1);
		assertEquals(2, drugs(query));
		QueryResultsAct results = click(query, R.id.iv_serch_drugs, QueryResultsAct.class);
		ExpandableListView el = (ExpandableListView) results.findViewById(R.id.el_query_results);
		// Results arrive asynchronously; the list is only read once it is visible, because its
		// adapter is empty before then.
		TestSupport.waitFor(() -> el.getVisibility() == View.VISIBLE);
		ExpandableListAdapter adapter = el.getExpandableListAdapter();
		assertEquals(1, adapter.getGroupCount());
		// Passing null as convertView inflates a fresh group row, so its text can be read without
		// laying out the list.
		View group = adapter.getGroupView(0, true, null, el);
		assertEquals("地高辛片VS呋塞米片", ((TextView) group.findViewById(R.id.tv_result_description)).getText().toString());
		View child = adapter.getChildView(0, 0, true, null, el);
		assertEquals("中度", ((TextView) child.findViewById(R.id.tv_function_grade)).getText().toString());
		assertTrue(((TextView) child.findViewById(R.id.tv_mechanism_action)).getText().toString().contains("低血钾"));
	}

	@Test
	public void oneDrugAndDuplicatesAreRefusedNoInteractionIsSaidAndRowsCanBeDeleted() throws Exception {
		QueryInteractionAct query = start("mtss");
		// With one drug the search is refused: a toast is shown and nothing is started.
		query.findViewById(R.id.iv_serch_drugs).performClick();
		assertEquals("请添加两种以上的药品", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(query).peekNextStartedActivity());

		add(query, "维生素", 1);
		// Adding the same drug again by its pinyin is refused with a toast, so the count stays at
		// 2.
		add(query, "wssc", 1);
		assertEquals("该药品已经添加，请重新添加其他药品", ShadowToast.getTextOfLatestToast());
		assertEquals(2, drugs(query));

		QueryResultsAct results = click(query, R.id.iv_serch_drugs, QueryResultsAct.class);
		TextView none = (TextView) results.findViewById(R.id.tv_result_description);
		// For a pair with no known interaction, the no-result text is shown instead of the
		// expandable list.
		TestSupport.waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals("暂无已知相互作用药物", none.getText().toString());

		ListView list = (ListView) query.findViewById(R.id.lv_add_druglist);
		// The row view is built from the adapter to reach its delete icon; the deletion only
		// happens after confirm().
		list.getAdapter().getView(1, null, list).findViewById(R.id.iv_delete_drug).performClick();
		confirm();
		assertEquals(1, drugs(query));
		// Clearing the whole list, once confirmed, leaves 0 rows and finishes the query screen.
		query.findViewById(R.id.tv_delete_drugslist).performClick();
		confirm();
		assertEquals(0, drugs(query));
		assertTrue(query.isFinishing());
	}

	@Test
	public void shownRowsStayTillTheNextSearchAnswersAndOnlyTheLastSearchShows() throws Exception {
		AddDrugAct add = click(click(main(), R.id.tv_interact, AddDrugsAct.class), R.id.iv_add_drugs, AddDrugAct.class);
		ListView lv = search(add, R.id.input_search, R.id.ls_listview, "dgxp", 1);
		EditText et = (EditText) add.findViewById(R.id.input_search);
		// Text that matches nothing; the old "dgxp" row must stay visible until this search's
		// answer is shown.
		et.setText("QQQ");
		Thread.sleep(500); // its search has run; its rows have not reached the screen yet
		// After 500 ms the search has run, but the list still shows the earlier single row.
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("地高辛片", ((DrugItem) lv.getItemAtPosition(0)).getDrugName());
		// Two texts typed back to back; only the answer for the last one, the empty string, may
		// reach the list.
		et.setText("hflnp");
		et.setText("");
		Thread.sleep(500);
		TestSupport.waitFor(() -> true);
		// An empty search ends with 0 rows, so the earlier "hflnp" answer never replaced it.
		assertEquals(0, lv.getAdapter().getCount());
	}
}
