/*
 * Lists the messages stored locally for one drug store and opens a tapped message as a web page.
 * Each onStart reads drugStoreID from the host activity's intent, queries sendMessageTable on a
 * new thread, and posts the rows through a Handler created with the fragment. That Handler builds
 * a new SendMessageAdapter and scrolls to the end. Tapping a row hides the list, shows the WebView
 * and loads a page keyed by the row's sendNewsID. onPause empties the list, and the next onStart
 * fills it again.
 */
package com.pribeto.ProApp.userservice.frag;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.base.BaseFra;
import com.pribeto.ProApp.db.dao.DBOpenHelper;
import com.pribeto.ProApp.db.model.MessageBean;
import com.pribeto.ProApp.userservice.adapter.SendMessageAdapter;

import java.util.ArrayList;
import java.util.List;

public class HealthInformationFrag extends BaseFra {

	private View mView;
	private ListView lv_health_information;
	private RelativeLayout rl_user_goback;// 返回
	private WebView wv_health_information; // 新闻（为h5界面）
	private SendMessageAdapter mAdapter; // list的adapter
	private SQLiteDatabase db;
	/**
	 * Kept in a field, but opened and closed inside the worker thread's run.
	 */
	private Cursor cursor;
	private String drugStoreID; // 传过来的值 用于数据库查询的sql语句
	/**
	 * Row clicks index into this list; the handler passes the same object to the adapter, so
	 * positions match.
	 */
	private List<MessageBean> messageList = new ArrayList<MessageBean>(); // 存放查询到的元素

	private String TAG = "HealthInformationFrag";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.frag_health_information, container, false);
		lv_health_information = (ListView) mView.findViewById(R.id.lv_health_information);

		wv_health_information = (WebView) mView.findViewById(R.id.wv_health_information);
		return mView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every onStart, so each return to the fragment re-queries the table and creates a
		// new adapter.
		init();
		setListener();
	}

	/**
	 * 初始化界面元素
	 */
	private void init() {
		// 得到传过来的值，用于数据库查询的sql语句
		drugStoreID = getActivity().getIntent().getStringExtra("drugStoreID");
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 准备数据
				List<MessageBean> rows = new ArrayList<MessageBean>();
				db = DBOpenHelper.newInstanceOflocaDB(getActivity()).getWritableDatabase();
				String sql = "select sendNewsID,sendTime,sendTitle,sendDescription,sendPhotoUrl,hasRead from sendMessageTable where drugStoreID =?";
				// Only the SQL text is logged, not the bound ID.
				Log.e(TAG, sql);
				// String.valueOf turns a missing extra into the text "null", so the query then
				// matches only rows stored with that text.
				cursor = db.rawQuery(sql, new String[] { String.valueOf(drugStoreID) });
				while (cursor.moveToNext()) {
					MessageBean messageBean = new MessageBean();
					messageBean.setSendNewsID(cursor.getString(0));
					messageBean.setSendTime(cursor.getString(1));
					messageBean.setSendTitle(cursor.getString(2));
					messageBean.setSendDescription(cursor.getString(3));
					messageBean.setSendPhotoUrl(cursor.getString(4));
					// The rows go into a new list; the handler makes it messageList on the UI thread,
					// so the list that an attached adapter holds is not changed here.
					rows.add(messageBean);
				}
				cursor.close();
				// The handler does not check what; obj carries the row list.
				handler.obtainMessage(1, rows).sendToTarget();
			}
		}).start();
	}

	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// The unchecked cast relies on the worker thread always sending a List of MessageBean.
			messageList = (List<MessageBean>) msg.obj;
			mAdapter = new SendMessageAdapter(getActivity(), messageList);
			lv_health_information.setAdapter(mAdapter);
			// list总是显示在最下面
			lv_health_information.setSelection(lv_health_information.getCount());
			return true;
		}
	});

	private void setListener() {

		lv_health_information.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressLint("SetJavaScriptEnabled")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				lv_health_information.setVisibility(View.GONE);
				wv_health_information.setVisibility(View.VISIBLE);
				String sendNewsID = messageList.get(position).getSendNewsID();
				String url = "http://apptest.pharmacy.example:8111/guarder/html/newsinfo.html?nid=" + sendNewsID;
				wv_health_information.getSettings().setJavaScriptEnabled(true);
				wv_health_information.requestFocus();
				// The client keeps followed links inside this WebView.
				wv_health_information.setWebViewClient(new webViewClient());
				wv_health_information.loadUrl(url);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// The list is emptied here and refilled on the next onStart; the adapter is told, so the
		// list view does not keep the old count.
		messageList.clear();
		// mAdapter is still null if onPause comes before the first handler message.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	class webViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps navigation in the same view.
			view.loadUrl(url);
			return true;
		}

	}
}
