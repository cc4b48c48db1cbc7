/*
 * Builds up to five reminder beans in two parallel lists. viewList holds each inflated page and
 * drugList the DrugRemaindBean that page edits, always at the same index, and every page listener
 * writes straight into its own bean. The drug picker returns through onActivityResult with the
 * page index as request code. confirm checks every page and the member's rest times, then a dialog
 * calls save. save serializes the beans with Gson, adds per-day take times, an ID, a remark and
 * updateTime to the JSON, and hands it to DrugRemaindDBUtils; the activity finishes only when that
 * returns "1".
 */
package com.pribeto.ProApp.medical.act;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pribeto.ProApp.R;
import com.pribeto.ProApp.base.BaseAct;
import com.pribeto.ProApp.db.model.DrugRemaindBean;
import com.pribeto.ProApp.db.model.DrugsBean;
import com.pribeto.ProApp.db.model.GenerateTimeBean;
import com.pribeto.ProApp.db.model.MemberInfoBean;
import com.pribeto.ProApp.medical.adapter.MannualAddAdp;
import com.pribeto.ProApp.medical.db.DrugRemaindDBUtils;
import com.pribeto.ProApp.medical.db.QueryDrugDBUtils;
import com.pribeto.ProApp.medical.fra.DrugDoseFrag;
import com.pribeto.ProApp.medical.view.LazyViewPager;
import com.pribeto.ProApp.utils.AbStrUtil;
import com.pribeto.ProApp.utils.ToastHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 手动添加药品: one LazyViewPager page per drug (up to five) for the member passed as
 * "MemberInfoBean"; each page picks the drug, times a day, dose, dates, interval and note. On save
 * the take times are generated from the member's meal times plus diningTime minutes (and the sleep
 * time for a fourth dose) and written through DrugRemaindDBUtils.saveDate, which rebuilds the alarms.
 */
public class MannualAddAct extends BaseAct implements OnClickListener {
	/**
	 * The five tab views; their count caps the number of pages, and tab i selects page i.
	 */
	private static final int[] TABS = { R.id.tv_first, R.id.tv_second, R.id.tv_third, R.id.tv_forth, R.id.tv_fifth };
	private MemberInfoBean member;
	private LazyViewPager vp;
	private MannualAddAdp adapter;
	/**
	 * Kept index-aligned with drugList: every add and delete touches both lists at the same
	 * position.
	 */
	private List<View> viewList = new ArrayList<View>();
	private List<DrugRemaindBean> drugList = new ArrayList<DrugRemaindBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_drug_process_one);
		member = (MemberInfoBean) getIntent().getSerializableExtra("MemberInfoBean");
		vp = (LazyViewPager) findViewById(R.id.vp);
		for (int i = 0; i < TABS.length; i++) {
			findViewById(TABS[i]).setOnClickListener(this);
		}
		findViewById(R.id.tv_addDrug).setOnClickListener(this);
		findViewById(R.id.tv_nextStep).setOnClickListener(this);
		adapter = new MannualAddAdp(viewList, this);
		// The first page is added before setAdapter because LazyViewPager builds its page only in
		// setAdapter or setCurrentItem; notifyDataSetChanged alone does not redraw it.
		addPage();
		vp.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TABS.length; i++) {
			// The size check ignores taps on a tab whose page does not exist yet.
			if (v.getId() == TABS[i] && i < viewList.size()) {
				vp.setCurrentItem(i);
			}
		}
		if (v.getId() == R.id.tv_addDrug) {
			if (viewList.size() < TABS.length) {
				addPage();
				// Jumping to the new page is also what makes LazyViewPager build it.
				vp.setCurrentItem(viewList.size() - 1);
			} else {
				showDialog("提示", "一次最多添加" + TABS.length + "种药品", this);
			}
		} else if (v.getId() == R.id.tv_nextStep) {
			confirm();
		}
	}

	/** 新增一页药品 */
	private void addPage() {
		final DrugRemaindBean bean = new DrugRemaindBean();
		// The interval starts at "1", meaning every day, until the interval picker changes it.
		bean.setTakeCycle("1");
		final View page = View.inflate(this, R.layout.act_add_drug_viewpager, null);
		final TextView tv_freq = (TextView) page.findViewById(R.id.tv_freq);
		final TextView tv_dose = (TextView) page.findViewById(R.id.tv_dose);
		final TextView tv_interval = (TextView) page.findViewById(R.id.tv_interval);
		((TextView) page.findViewById(R.id.tv_begin_time)).setText(bean.getBeginDate());
		((TextView) page.findViewById(R.id.tv_end_time)).setText(bean.getEndDate());
		page.findViewById(R.id.tv_select_drug).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MannualAddAct.this, AddDrugAct.class);
				intent.putExtra("remaind", "remaind");
				// The request code is the page's index at tap time, so onActivityResult finds the
				// right bean even when pages were deleted before the tap.
				startActivityForResult(intent, viewList.indexOf(page));
				overridePendingTransition(R.anim.enter_from_down, R.anim.exit_to_up);
			}
		});
		page.findViewById(R.id.rl_drug_freq).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pickNumber(R.layout.drug_frequency_dialog, 4, new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
						// Frequency is always counted per single day; newVal is 1 to 4 from
						// pickNumber.
						bean.setTakeFreqDays("1");
						bean.setTakeFreqCount(String.valueOf(newVal));
						tv_freq.setText("每天" + newVal + "次");
					}
				});
			}
		});
		page.findViewById(R.id.rl_interval).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pickNumber(R.layout.frag_interval, 7, new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
						// An interval of 1 to 7 becomes the step in days that save uses between
						// take dates.
						bean.setTakeCycle(String.valueOf(newVal));
						tv_interval.setText("每" + newVal + "天");
					}
				});
			}
		});
		page.findViewById(R.id.rl_drug_dose).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DrugDoseFrag frag = DrugDoseFrag.newInstance(bean.getProductDrugID());
				frag.setConfirmInterface(new DrugDoseFrag.ConfirmInterface() {
					@Override
					public void onConfirmInterface(String dose, String unit) {
						bean.setTakeDose(dose);
						// The bean stores the ID found in the drug database for the unit text,
						// while the page shows the text itself.
						bean.setTakeDoseUnit(new QueryDrugDBUtils(MannualAddAct.this, drugDB).GetUniteID(unit));
						tv_dose.setText(dose + unit);
					}
				});
				frag.show(getFragmentManager(), "dose");
			}
		});
		// Both date rows share pickDate; the flag decides whether the begin or the end date is
		// set.
		pickDate(page, R.id.rl_begin, R.id.tv_begin_time, bean, true);
		pickDate(page, R.id.rl_end, R.id.tv_end_time, bean, false);
		page.findViewById(R.id.delete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The last remaining page cannot be deleted.
				if (viewList.size() > 1) {
					int index = viewList.indexOf(page);
					viewList.remove(index);
					// Removing the same index from both lists keeps each page and its bean
					// aligned.
					drugList.remove(index);
					adapter.notifyDataSetChanged();
					// Clamps to the new last page: deleting index 2 of three pages gives min(2, 1)
					// = 1.
					vp.setCurrentItem(Math.min(index, viewList.size() - 1));
					showTabs();
				}
			}
		});
		viewList.add(page);
		drugList.add(bean);
		adapter.notifyDataSetChanged();
		showTabs();
	}

	/** 页签显示每页所选的药名 */
	private void showTabs() {
		for (int i = 0; i < TABS.length; i++) {
			TextView tab = (TextView) findViewById(TABS[i]);
			// Tabs beyond the page count are hidden; a page with no drug name shows the fixed
			// prefix and its 1-based number, such as 2 for the second page.
			tab.setVisibility(i < drugList.size() ? View.VISIBLE : View.GONE);
			if (i < drugList.size()) {
				String name = drugList.get(i).getDrugName();
				tab.setText(AbStrUtil.isEmpty(name) ? "药品" + (i + 1) : name);
			}
		}
	}

	/** 弹出1到max的数字选择框，确定时回调 */
	private void pickNumber(int layout, int max, final NumberPicker.OnValueChangeListener listener) {
		View view = View.inflate(this, layout, null);
		// Every layout passed in must contain a NumberPicker with the id frequency.
		final NumberPicker picker = (NumberPicker) view.findViewById(R.id.frequency);
		picker.setMinValue(1);
		picker.setMaxValue(max);
		new AlertDialog.Builder(this).setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The value is reported only on OK, with oldVal 0; Cancel leaves the bean
						// unchanged.
						listener.onValueChange(picker, 0, picker.getValue());
					}
				}).setNegativeButton("取消", null).show();
	}

	private void pickDate(View page, int row, int text, final DrugRemaindBean bean, final boolean begin) {
		final TextView tv = (TextView) page.findViewById(text);
		page.findViewById(row).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				new DatePickerDialog(MannualAddAct.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// The picker's month is 0-based, hence +1; zero padding (month index 2,
						// day 5 gives "-03-05") keeps the dates comparable as strings in confirm.
						String date = String.format("%04d-%02d-%02d", year, month + 1, day);
						if (begin) {
							bean.setBeginDate(date);
						} else {
							bean.setEndDate(date);
						}
						tv.setText(date);
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 6 carries a drug; the size check drops a request code that no longer
		// names a page.
		if (resultCode == 6 && requestCode < drugList.size()) {
			DrugsBean drugsBean = (DrugsBean) data.getSerializableExtra("drugsBean");
			DrugRemaindBean bean = drugList.get(requestCode);
			bean.setDrugName(drugsBean.getDrugName());
			bean.setProductDrugID(drugsBean.getProductDrugId());
			bean.setBasicDrugID(drugsBean.getBasicDrugId());
			((TextView) viewList.get(requestCode).findViewById(R.id.drugName)).setText(drugsBean.getDrugName());
			showTabs();
		}
	}

	/** 检查每页信息后弹出确认框 */
	private void confirm() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < drugList.size(); i++) {
			DrugRemaindBean bean = drugList.get(i);
			// Notes are read only here, since no listener writes the note field into the bean.
			bean.setTakeNote(((EditText) viewList.get(i).findViewById(R.id.et_note)).getText().toString());
			if (AbStrUtil.isEmpty(bean.getDrugName()) || AbStrUtil.isEmpty(bean.getTakeFreqCount())
					|| AbStrUtil.isEmpty(bean.getTakeDose())) {
				showDialog("提示", "请完善第" + (i + 1) + "个药品的药名、频次和剂量", this);
				return;
			}
			// Dates set by pickDate are zero-padded yyyy-MM-dd, so string order is date order;
			// equal begin and end dates pass.
			if (bean.getEndDate().compareTo(bean.getBeginDate()) < 0) {
				showDialog("提示", "第" + (i + 1) + "个药品的结束日期早于开始日期", this);
				return;
			}
			names.add(bean.getDrugName());
		}
		// Breakfast, lunch, dinner and sleep times are all required because save may use any of
		// them; the wake-up time is not checked.
		if (AbStrUtil.isEmpty(member.getBreakfastTime()) || AbStrUtil.isEmpty(member.getLunchTime())
				|| AbStrUtil.isEmpty(member.getDinnerTime()) || AbStrUtil.isEmpty(member.getSleepTime())) {
			showDialog("提示", "请先设置" + member.getNickName() + "的作息时间", this);
			return;
		}
		View view = View.inflate(this, R.layout.confirm_add_drug_info_dialog, null);
		((TextView) view.findViewById(R.id.drugInfo)).setText("为" + member.getNickName() + "添加以下药品：");
		((ListView) view.findViewById(R.id.lv_drugList)).setAdapter(new ArrayAdapter<String>(this,
				R.layout.list_confirm_drug_item, R.id.tv_drugName, names));
		final Dialog dialog = new Dialog(this, R.style.CustomDialog);
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.CENTER);
		view.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.tv_save).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				save();
			}
		});
		dialog.show();
	}

	/** 生成服药时间并保存到本地库 */
	private void save() {
		GenerateTimeBean generate = new GenerateTimeBean();
		generate.setUserID(getUserID());
		generate.setMemberID(member.getMemberID());
		generate.setDrugList(drugList);
		// Gson turns the whole bean, including drugList, into a tree; entry i of its drugList
		// array is the same drug as drugList.get(i), which the loop relies on.
		JsonObject root = new Gson().toJsonTree(generate).getAsJsonObject();
		// diningTime is taken as whole minutes added to each meal time.
		int dining = Integer.parseInt(generate.getDiningTime());
		// This order decides which meals a count uses: 1 gives breakfast, 2 gives breakfast and
		// dinner, 3 gives all three meals.
		String[] mealTimes = { member.getBreakfastTime(), member.getDinnerTime(), member.getLunchTime() };
		JsonArray drugs = root.getAsJsonArray("drugList");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		try {
			for (int i = 0; i < drugs.size(); i++) {
				DrugRemaindBean bean = drugList.get(i);
				JsonObject drug = drugs.get(i).getAsJsonObject();
				int count = Integer.parseInt(bean.getTakeFreqCount());
				List<String> times = new ArrayList<String>();
				for (int k = 0; k < Math.min(count, 3); k++) {
					times.add(addMinutes(mealTimes[k], dining));
				}
				// A fourth daily dose uses the member's sleep time as is, without the dining
				// offset.
				if (count > 3) {
					times.add(member.getSleepTime());
				}
				// Sorting as strings is time order for zero-padded HH:mm. For example, breakfast
				// 07:30, lunch 12:00 and dinner 18:00, with 30 minutes and count 3, give
				// "08:00|12:30|18:30".
				java.util.Collections.sort(times);
				StringBuilder takeTimes = new StringBuilder();
				for (String t : times) {
					takeTimes.append(takeTimes.length() == 0 ? "" : "|").append(t);
				}
				JsonArray takeTimeList = new JsonArray();
				Calendar c = Calendar.getInstance();
				c.setTime(f.parse(bean.getBeginDate()));
				Date end = f.parse(bean.getEndDate());
				// Includes the end date and steps by takeCycle days: begin day 1, end day 5 and
				// cycle 2 give entries for days 1, 3 and 5.
				while (!c.getTime().after(end)) {
					JsonObject day = new JsonObject();
					day.addProperty("takeDate", f.format(c.getTime()));
					day.addProperty("takeTimes", takeTimes.toString());
					takeTimeList.add(day);
					c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(bean.getTakeCycle()));
				}
				// Each drug gets a new random ID on every save.
				drug.addProperty("guideDrugID", UUID.randomUUID().toString());
				// A non-empty note is stored with a trailing "|"; an empty one stays "".
				drug.addProperty("remark", bean.getTakeNote().length() == 0 ? "" : bean.getTakeNote() + "|");
				drug.add("takeTimeList", takeTimeList);
			}
		} catch (Exception e) {
			showDialog("提示", "日期或时间格式有误", this);
			return;
		}
		root.addProperty("updateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		// saveDate gets the JSON text; "1" counts as success and anything else as failure.
		String result = new DrugRemaindDBUtils(this, localDB).saveDate(getUserID(), member.getMemberID(), root.toString());
		if ("1".equals(result)) {
			ToastHelper.toastShort(this, "保存成功");
			finish();
		} else {
			showDialog("提示", "保存失败", this);
		}
	}

	/** HH:mm 加上若干分钟 */
	private static String addMinutes(String time, int minutes) {
		String[] hm = time.split(":");
		// Wraps at midnight: 23:50 plus 30 is 1460 % 1440 = 20 minutes, which gives "00:20".
		int total = (Integer.parseInt(hm[0].trim()) * 60 + Integer.parseInt(hm[1].trim()) + minutes) % (24 * 60);
		return String.format("%02d:%02d", total / 60, total % 60);
	}
}
