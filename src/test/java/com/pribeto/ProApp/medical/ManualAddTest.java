/*
 * Robolectric tests of DrugRemaindAct and MannualAddAct. Members are set up through ReminderSteps:
 * loggedIn(), alarmPage() and addDrugPeople. The member chosen on one DrugRemaindAct is the one a
 * new instance shows, and it is passed as the "MemberInfoBean" extra to the manual add. Saved
 * plans are checked in the local tables with rows(). Side tests cover the dose-unit dialog before
 * a drug is chosen, ChoiceCityDialog, and the cases of no member or a deleted one.
 */
package com.pribeto.ProApp.medical;

import static com.pribeto.ProApp.medical.ReminderSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.TestSupport;
import com.pribeto.ProApp.db.dao.DrugDBOpenHelper;
import com.pribeto.ProApp.db.model.CityListBean;
import com.pribeto.ProApp.main.MainActivity;
import com.pribeto.ProApp.db.model.MemberInfoBean;
import com.pribeto.ProApp.medical.act.AddDrugAct;
import com.pribeto.ProApp.medical.act.DrugRemaindAct;
import com.pribeto.ProApp.medical.act.MannualAddAct;
import com.pribeto.ProApp.medical.view.ChoiceCityDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** DrugRemaindAct (opened by intent): member choice, day stepping and the manual add (MannualAddAct) for that member. */
@RunWith(RobolectricTestRunner.class)
public class ManualAddTest {

	/**
	 * setup() runs the full lifecycle, but the members load later, so this waits until the name
	 * view has text; it would hang if no member exists.
	 */
	private static DrugRemaindAct reminder() throws Exception {
		DrugRemaindAct act = Robolectric.buildActivity(DrugRemaindAct.class).setup().get();
		TextView name = (TextView) act.findViewById(R.id.tv_icon_name);
		TestSupport.waitFor(() -> name.getText().length() > 0);
		return act;
	}

	/** tv_add_drug, then "手动添加" in its popup. */
	private static Intent manualAdd(DrugRemaindAct act) throws Exception {
		// The add button shows a popup, not a screen; the manual item is clicked inside the
		// application's latest popup window.
		act.findViewById(R.id.tv_add_drug).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.manualAdd).performClick();
		return MedicalTabSteps.next(act);
	}

	private static TextView text(View v, int id) {
		return (TextView) v.findViewById(id);
	}

	private static TextView text(Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	@After
	public void settle() throws Exception {
		TestSupport.settle();
	}

	@Test
	public void chosenMemberGetsDrugsAddedByHand() throws Exception {
		// Two members: m1 from alarmPage, then m2 added through the same bridge method.
		alarmPage(loggedIn(), "m1", "妈妈").addDrugPeople(member("m2", "爸爸", "07:00"));
		DrugRemaindAct act = reminder();
		assertEquals("妈妈", text(act, R.id.tv_icon_name).getText().toString());
		// The date moves one day per click: +1, then two steps back gives -1, compared with day()
		// from ReminderSteps.
		act.findViewById(R.id.nextDay).performClick();
		assertEquals(day(1), text(act, R.id.tv_date).getText().toString());
		act.findViewById(R.id.previousDay).performClick();
		act.findViewById(R.id.previousDay).performClick();
		assertEquals(day(-1), text(act, R.id.tv_date).getText().toString());
		act.findViewById(R.id.ll_middle).performClick();
		// The member chooser dialog holds one entry per member, so two here.
		ViewGroup four = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_four_user);
		assertEquals(2, four.getChildCount());
		// Clicks the view with id 1 inside the second entry, which makes m2 the chosen member.
		four.getChildAt(1).findViewById(1).performClick();
		assertEquals("爸爸", text(act, R.id.tv_icon_name).getText().toString());
		// a new screen shows the member chosen before and hands that member to the manual add
		Intent intent = manualAdd(reminder());
		assertEquals("爸爸", ((MemberInfoBean) intent.getSerializableExtra("MemberInfoBean")).getNickName());

		MannualAddAct add = Robolectric.buildActivity(MannualAddAct.class, intent).setup().get();
		// The first drug page of the pager carries id 0 and the second id 1, as the later delete
		// shows.
		View page = add.findViewById(R.id.vp).findViewById(0);
		page.findViewById(R.id.tv_select_drug).performClick();
		AddDrugAct search = MedicalTabSteps.open(add, AddDrugAct.class);
		MedicalTabSteps.clickRow(MedicalTabSteps.search(search, R.id.input_search, R.id.ls_listview, "hflnp", 1), 0);
		// The chosen drug is handed back with result code 6, filling both the page and the first
		// tab label.
		shadowOf(add).receiveResult(search.getIntent(), 6, shadowOf(search).getResultIntent());
		assertEquals("华法林钠片", text(page, R.id.drugName).getText().toString());
		assertEquals("华法林钠片", text(add, R.id.tv_first).getText().toString());
		// The next step is refused while frequency and dose are empty, with an alert naming the
		// incomplete drug by position.
		add.findViewById(R.id.tv_nextStep).performClick();
		assertEquals("请完善第1个药品的药名、频次和剂量",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		page.findViewById(R.id.rl_drug_freq).performClick();
		AlertDialog freq = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) freq.findViewById(R.id.frequency)).setValue(2);
		freq.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> true);
		assertEquals("每天2次", text(page, R.id.tv_freq).getText().toString());
		page.findViewById(R.id.rl_drug_dose).performClick();
		TestSupport.waitFor(() -> true);
		// The dose dialog is a DialogFragment found by its "dose" tag; for this drug it offers
		// just two units.
		Dialog dose = ((DialogFragment) add.getFragmentManager().findFragmentByTag("dose")).getDialog();
		assertArrayEquals(new String[] { "片", "mg" }, ((NumberPicker) dose.findViewById(R.id.desc)).getDisplayedValues());
		((EditText) dose.findViewById(R.id.num)).setText("1.5");
		dose.findViewById(R.id.save).performClick();
		// The amount 1.5 is joined with the first unit, which is still selected.
		assertEquals("1.5片", text(page, R.id.tv_dose).getText().toString());
		((EditText) page.findViewById(R.id.et_note)).setText("饭后");

		// A second page is added and then deleted, which hides its tab; tv_first is clicked to
		// return to the remaining page.
		add.findViewById(R.id.tv_addDrug).performClick();
		assertEquals("药品2", text(add, R.id.tv_second).getText().toString());
		add.findViewById(R.id.vp).findViewById(1).findViewById(R.id.delete).performClick();
		assertEquals(View.GONE, add.findViewById(R.id.tv_second).getVisibility());
		add.findViewById(R.id.tv_first).performClick();

		add.findViewById(R.id.tv_nextStep).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The confirm dialog names the chosen member and lists only the one remaining drug.
		assertEquals("为爸爸添加以下药品：", text(confirm.getWindow().getDecorView(), R.id.drugInfo).getText().toString());
		assertEquals(1, ((ListView) confirm.findViewById(R.id.lv_drugList)).getAdapter().getCount());
		confirm.findViewById(R.id.tv_save).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		// Expects 8 takeTimeTable rows for m2 with the two times, dose 1.5 and unit code '1';
		// ReminderTest shows that GetUnite("1") gives the first unit.
		assertEquals(8, Integer.parseInt(rows("select count(*) from takeTimeTable where memberID='m2' and takeTimes='08:00,18:30'"
				+ " and takeDose='1.5' and takeDoseUnit='1' and productDrugID=?", WARFARIN)));
		// The note is saved in remark with a trailing "|", the same form plan() in ReminderSteps
		// builds.
		assertEquals("华法林钠片/饭后|", rows("select drugName||'/'||remark from drugInfoTable where memberID='m2'"));
	}

	@Test
	public void doseBeforeADrugIsChosenOffersEveryUnitOfTheUnitTable() throws Exception {
		alarmPage(loggedIn(), "m1", "妈妈");
		MannualAddAct add = Robolectric.buildActivity(MannualAddAct.class, manualAdd(reminder())).setup().get();
		// Adds an extra row to the unit table of the drug database before the dialog reads it.
		DrugDBOpenHelper.newInstanceOfdrugDB(add).getWritableDatabase()
				.execSQL("insert into drugDoseUnitTable values('140','贴',0)");
		add.findViewById(R.id.vp).findViewById(0).findViewById(R.id.rl_drug_dose).performClick();
		TestSupport.waitFor(() -> true);
		Dialog dose = ((DialogFragment) add.getFragmentManager().findFragmentByTag("dose")).getDialog();
		String[] units = ((NumberPicker) dose.findViewById(R.id.desc)).getDisplayedValues();
		// With no drug chosen, every row of the unit table is offered, the added one included, 140
		// in all.
		assertEquals(140, units.length);
		// One concatenation checks both ends: the first unit and the inserted one at index 139.
		assertEquals("片贴", units[0] + units[139]);
	}

	@Test
	public void cityDialogListsTheCitiesAndHandsItsButtonsToTheListener() throws Exception {
		CityListBean city = new CityListBean();
		city.setCityName("北京市");
		ChoiceCityDialog dialog = new ChoiceCityDialog(Robolectric.buildActivity(Activity.class).setup().get(),
				Arrays.asList(city));
		List<Integer> clicks = new ArrayList<Integer>();
		dialog.setChoiceCityDialogListener(v -> clicks.add(v.getId()));
		dialog.show();
		// The city list is found as the last child of the picker's parent.
		ViewGroup content = (ViewGroup) dialog.findViewById(R.id.np_city).getParent();
		ListView list = (ListView) content.getChildAt(content.getChildCount() - 1);
		assertEquals("北京市", text(list.getAdapter().getView(0, null, list), R.id.tv_item_text).getText().toString());
		dialog.findViewById(R.id.tv_cancle).performClick();
		dialog.findViewById(R.id.tv_complete).performClick();
		// The listener gets each button's view in click order: cancel, then complete.
		assertEquals(Arrays.asList(R.id.tv_cancle, R.id.tv_complete), clicks);
	}

	@Test
	public void noMemberYetOrAChosenOneSinceDeletedStillOpensTheScreen() throws Exception {
		MainActivity main = loggedIn();
		DrugRemaindAct act = Robolectric.buildActivity(DrugRemaindAct.class).setup().get();
		// The sleep lets the member query finish; waitFor then returns at once, since its
		// condition is already true.
		Thread.sleep(500); // the members are read
		TestSupport.waitFor(() -> true);
		assertEquals("", text(act, R.id.tv_icon_name).getText().toString());
		act.findViewById(R.id.tv_add_drug).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.manualAdd).performClick();
		// With no member, the manual add shows an alert and starts nothing.
		assertEquals("请先添加服药人", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, shadowOf(act).peekNextStartedActivity());

		alarmPage(main, "m1", "妈妈").addDrugPeople(member("m2", "爸爸", "07:00"));
		act = reminder();
		act.findViewById(R.id.ll_middle).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_four_user)).getChildAt(1).findViewById(1).performClick();
		// Deletes the chosen member from the table; a new screen then falls back to m1.
		db().delete("memberInfoTable", "memberID = ?", new String[] { "m2" });
		assertEquals("妈妈", text(reminder(), R.id.tv_icon_name).getText().toString());
	}
}
