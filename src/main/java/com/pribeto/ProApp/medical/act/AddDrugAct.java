/*
 * Lets the user search the local drug table as they type, pick a drug, and then either pass it on
 * or return it, depending on which marker extra the caller set. Each text change builds a prefix
 * query and runs it on a new thread. The query matches showName when AbStrUtil.isChinese accepts
 * the text, and the upper-cased commonPinyin otherwise. The thread posts its rows to handler,
 * which binds only the latest search's rows on the UI thread. A row tap copies the row's ids, name
 * and description into drugsBean. It then either opens QueryInteractionAct or finishes with result
 * 120 or 6. Confirm returns the typed text as the drug name with result 6.
 */
package com.pribeto.ProApp.medical.act;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.base.BaseAct;
import com.pribeto.ProApp.db.model.DrugItem;
import com.pribeto.ProApp.db.model.DrugsBean;
import com.pribeto.ProApp.medical.adapter.AddDrugAdp;
import com.pribeto.ProApp.utils.AbStrUtil;
import com.pribeto.ProApp.utils.GetTaskBarHeightUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// 这是藏药品的第二个界面

public class AddDrugAct extends BaseAct {

	/**
	 * The payload of every result or forwarded intent. Row taps fill its ids, name and
	 * description; confirm overwrites only the name with the typed text.
	 */
	private DrugsBean drugsBean;
	/**
	 * The caller markers read in onCreate. Which one is non-null decides whether confirm is
	 * visible and what a row tap does.
	 */
	private String addDrugsActName;
	private String remaind;
	private String queryInteractionActName;

	@ViewInject(R.id.tv_back)
	FrameLayout tv_back;

	@ViewInject(R.id.tv_confirm)
	TextView tv_confirm;

	@ViewInject(R.id.ls_listview)
	ListView ls_listview;

	@ViewInject(R.id.input_search)
	EditText input_search;

	/**
	 * The list view's adapter reads this list; only the UI thread changes it, to the rows of the
	 * latest search (the search threads fill lists of their own).
	 */
	CopyOnWriteArrayList<DrugItem> drugItemlist;
	AddDrugAdp drugItemAdapter;
	String basicDrugId;
	String productDrugId;
	String drugDescription;
	String showName;
	private ProgressDialog progressDialog;
	/** Counts the searches; only the latest one's rows are shown. */
	private int loadIndex;
	private Intent intent;

	/**
	 * Back only closes with the slide-out animation. Confirm finishes with result code 6, sending
	 * any ids set by an earlier row tap together with the typed text as the name.
	 */
	@OnClick({ R.id.tv_back, R.id.tv_add_drugs, R.id.tv_confirm })
	public void onclick(View v) {

		switch (v.getId()) {
		case R.id.tv_back:
			this.finish();
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			break;
		case R.id.tv_confirm:
			Intent intent = new Intent();
			drugsBean.setDrugName(input_search.getText().toString());
			intent.putExtra("drugsBean", drugsBean);
			setResult(6, intent);
			this.finish();
			overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
			break;

		default:
			break;
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * Message codes: 2 creates the progress dialog, 1 binds the rows of the latest search (arg1 its
	 * number, obj its rows) and dismisses the dialog, 3 refreshes the adapter. The dialog is never
	 * shown here, only created and dismissed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.arg1 != loadIndex) {
					break; // a later search was typed
				}
				// Replaces the contents of the shared list with this search's rows rather than
				// swapping in a new list object.
				drugItemlist.clear();
				drugItemlist.addAll((List<DrugItem>) msg.obj);
				drugItemAdapter.setContext(AddDrugAct.this);
				drugItemAdapter.setArrayList(drugItemlist);
				// Setting the adapter again makes the list view redraw from the refreshed rows.
				ls_listview.setAdapter(drugItemAdapter);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;

			case 2:
				progressDialog = new ProgressDialog(AddDrugAct.this);
				progressDialog.setMessage("查询中...");
				progressDialog.setCanceledOnTouchOutside(false);
				break;

			case 3:
				drugItemAdapter.notifyDataSetChanged();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;

			default:
				break;
			}
		}

	};


	/**
	 * Rebuilt on the UI thread at each keystroke and read later by that keystroke's search thread.
	 */
	private String querySql;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		drugsBean = new DrugsBean();
		drugItemlist = new CopyOnWriteArrayList<DrugItem>();
		drugItemAdapter = new AddDrugAdp();
		setContentView(R.layout.act_add_drug);
		ViewUtils.inject(this);
		intent = getIntent();
		addDrugsActName = intent.getStringExtra("AddDrugsAct");
		remaind = intent.getStringExtra("remaind");
		queryInteractionActName = intent.getStringExtra("QueryInteractionAct");

		// The markers are checked in this order. If none matches, the confirm button keeps the
		// visibility set by its layout.
		if (addDrugsActName != null && addDrugsActName.equals("AddDrugsAct") ) {
			tv_confirm.setVisibility(View.GONE);
		} else if (remaind != null && remaind.equals("remaind")) {
			tv_confirm.setVisibility(View.VISIBLE);
		}else if (queryInteractionActName != null && queryInteractionActName.equals("QueryInteractionAct") ) {
			tv_confirm.setVisibility(View.GONE);
		}

		ls_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private Intent intent;

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				LogUtils.e("药品搜索第二个页面：点击listview条目是：" + "" + position + "");

				// position indexes drugItemlist, which holds the rows the adapter is showing.
				String basicDrugId = drugItemlist.get(position).getBasicDrugId();
				String productDrugId = drugItemlist.get(position).getProductDrugId();
				String drugName = drugItemlist.get(position).getDrugName();
				String drugDescription = drugItemlist.get(position).getDrugDescription();

				drugsBean.setBasicDrugId(basicDrugId);
				drugsBean.setProductDrugId(productDrugId);
				drugsBean.setDrugDescription(drugDescription);
				drugsBean.setDrugName(drugName);
				// Any non-null AddDrugsAct value forwards here, while onCreate compares the value.
				// This screen is replaced by QueryInteractionAct instead of returning a result.
				if (addDrugsActName != null) {
					intent = new Intent(AddDrugAct.this, QueryInteractionAct.class);
					intent.putExtra("drugsBean", drugsBean);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
				} else if(queryInteractionActName != null){
					Intent intent = new Intent();
					intent.putExtra("drugsBean", drugsBean);
					// Result code 120 answers a caller that passed the QueryInteractionAct marker;
					// code 6 answers one that passed the remaind marker.
					setResult(120, intent);
					finish();
					overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
				}else if (remaind != null && remaind.equals("remaind")) {
					Intent intent = new Intent();
					intent.putExtra("drugsBean", drugsBean);
					setResult(6, intent);
					finish();
					overridePendingTransition(R.anim.slide_null, R.anim.slide_out_right);
				}
			}

		});

		// 输入了文字，弹出查询的数据库操作放在这里
		input_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence s, int start, int before, int count) {

				String queryS = s.toString();
				// 单引号转义，避免破坏SQL语句
				String escapedQuery = queryS.replace("'", "''");
				if (AbStrUtil.isChinese(queryS)) {
					LogUtils.e("输入的是中文：" + queryS);
					// Example: typed "amx" is not Chinese, so the else branch builds "commonPinyin
					// like 'AMX%'". A quote doubles, so "a'b" becomes like 'A''B%' and stays
					// inside the literal.
					querySql = "select productDrugId, showName, basicDrugId,  commonPinyin, firstWord ,basicSpecifications from drugSearchTable " + " where type = '1' "
							+ " and  showName like '" + escapedQuery + "%' order by commonPinyin";

				} else {
					querySql = "select productDrugId, showName, basicDrugId,  commonPinyin, firstWord ,basicSpecifications from drugSearchTable " + " where type = '1' "
							+ " and  commonPinyin like '" + escapedQuery.toUpperCase() + "%' order by commonPinyin";
					LogUtils.e("输入的是字母：" + queryS);
				}

				// Every keystroke numbers its search and starts its own thread, which fills its own
				// list; only the rows of the latest number are shown, so an older search that is
				// still running (or has read a later querySql) changes nothing.
				final int index = ++loadIndex;
				// Empty text starts no search and empties the list instead. Because loadIndex
				// still went up, a search still running is dropped. Example: typing "a" gets
				// number 1, deleting it gets number 2, and search 1's message is then ignored.
				if (!s.toString().equals("")) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							Looper.prepare();
							List<DrugItem> rows = new ArrayList<DrugItem>();

							// Message 2 is posted before the query, so the dialog exists before
							// message 1 tries to dismiss it. The handler processes messages in the
							// order they arrive.
							Message msg2 = new Message();
							msg2.what = 2;
							handler.sendMessage(msg2);
							LogUtils.i(querySql);
							Cursor cursor = drugDB.rawQuery(querySql, null);
							while (cursor.moveToNext()) {
								String productDrugId = cursor.getString(0);
								String showName = cursor.getString(1);
								String basicDrugId = cursor.getString(2);
								String pinyin = cursor.getString(3);
								String letter = cursor.getString(4);
								String drugSpecifications = cursor.getString(5);
								// DrugItem takes firstWord (letter) before commonPinyin (pinyin),
								// which is the reverse of their order in the select.
								rows.add(new DrugItem(productDrugId, showName, basicDrugId, letter, pinyin,drugSpecifications));
							}
							cursor.close();

							Message msg1 = new Message();
							msg1.what = 1;
							// arg1 carries this search's number so the handler can drop results
							// that a newer keystroke has replaced.
							msg1.arg1 = index;
							msg1.obj = rows;
							handler.sendMessage(msg1);
						};
					}).start();
				} else {
					drugItemlist.clear();
					drugItemAdapter.notifyDataSetChanged();
				}

				LogUtils.e("onTextChanged执行了");

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				LogUtils.e("beforeTextChanged执行了");
			}

			@Override
			public void afterTextChanged(Editable s) {
				LogUtils.e("afterTextChanged执行了");
			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The status bar height is only logged.
		int statusHeight = GetTaskBarHeightUtil.getStatusHeight(this);
		LogUtils.e("药品查询任务栏的高度-------" + statusHeight + "px");
	}

}
