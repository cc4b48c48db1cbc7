/*
 * Shows one pharmacy under three tabs (profile, store info and health news), each backed by a
 * fragment that replaces the content of fragment_pager. init fills the ids, city and url in one of
 * two ways: from plain extras when opened from UserServiceFra, or by cutting query values out of a
 * url when opened with the AddPharmacyAct marker. onCreate then reads this store's hasRead flag
 * from sendMessageTable to decide which unread dot to show. Opening the news tab writes the flag
 * back as read. The fragments can read the parsed values through the public accessors.
 */
package com.pribeto.ProApp.userservice;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.base.BaseAct;
import com.pribeto.ProApp.db.dao.DBOpenHelper;
import com.pribeto.ProApp.userservice.frag.HealthInformationFrag;
import com.pribeto.ProApp.userservice.frag.PharmacyProfileFra;
import com.pribeto.ProApp.userservice.frag.StoreInformationFrag;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class PharmacyDetailsAct extends BaseAct implements View.OnClickListener,PharmacyProfileFra.Invisiball,StoreInformationFrag.SetInvisiball{
	@ViewInject(R.id.rb)
	RadioGroup rb;
	@ViewInject(R.id.rb_pharmacy_details)
	RadioButton rb_pharmacy_details;
	@ViewInject(R.id.rb_store_infomation)
	RadioButton rb_store_infomation;
	@ViewInject(R.id.rb_health_information)
	RadioButton rb_health_information;
	@ViewInject(R.id.rb_not_pharmacy_details)
	RadioButton rb_not_pharmacy_details;
	@ViewInject(R.id.rb_not_health_information)
	RadioButton rb_not_health_information;

	@ViewInject(R.id.fragment_pager)
	FrameLayout fl_content;
	@ViewInject(R.id.iv_red_dot0)
	ImageView iv_red_dot0;
	/**
	 * This dot is looked up by hand after ViewUtils.inject; iv_red_dot0 is injected.
	 */
	private ImageView iv_red_dotQ;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.rb_not_stores)
	RadioGroup rb_not_stores;
	@ViewInject(R.id.rl_user_goback)
	RelativeLayout rl_user_goback;
	private PharmacyProfileFra pharmacyProfileFra;
	private StoreInformationFrag storeFrag;
	private HealthInformationFrag newsFrag;
	/**
	 * Opened only when the news tab is chosen, for the update; the read in onCreate goes through
	 * localDB, inherited from BaseAct.
	 */
	private SQLiteDatabase db;
	private String userId;
	private String lat;
	private String lng;
	private String latd;
	private String lngd;
	private String url;
	private String city;
	private String did;
	private String pid;
	private String userServiceFraStr;//判断是从哪个界面过来的
	private String addPharmacyActStr;//判断是从添加药店过来的
	private String drugStoreType;
	private String drugStoreID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pharmacy_details);
		// Injection has to run before any annotated field is used, or those fields are still null.
		ViewUtils.inject(this);
		iv_red_dotQ = (ImageView)findViewById(R.id.iv_red_dotQ);
		// 默认显示药店详情
		rb_pharmacy_details.setChecked(true);
		// Both "details" buttons are checked because init shows only one of the two tab groups.
		rb_not_pharmacy_details.setChecked(true);
		if (rb_pharmacy_details.isChecked()) {
			// Each of the three fragments is created once here and reused on every later tab
			// switch.
			pharmacyProfileFra = new PharmacyProfileFra();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_pager, pharmacyProfileFra).commit();
		}
		
		storeFrag = new StoreInformationFrag();
		newsFrag = new HealthInformationFrag();
		// init must run before the query below, because it sets drugStoreID, drugStoreType and
		// pid.
		init();
		setLisener();
		String sql = "select hasRead from sendMessageTable where drugStoreID=?";
		// String.valueOf turns a null id into the text "null", which is then bound as the
		// parameter.
		Cursor cursor = localDB.rawQuery(sql, new String[] { String.valueOf(drugStoreID) });
		String hasRead = null;
		// If several rows match, the last one's value is kept.
		while (cursor.moveToNext()) {
			hasRead = cursor.getString(0); //1 未读 0 已读
		}
		cursor.close();
		// With no matching row, neither dot is touched and both keep their layout state.
		if (hasRead != null) {
			if (hasRead.equals("1")) {
				// drugStoreType is set only on the UserServiceFra path and pid only on the url
				// path. If both were set, the pid block runs last and wins. In each case the dot
				// shown follows the same rule init used to pick the tab group: type "0" or a
				// non-empty pid shows rb and iv_red_dotQ.
				if (drugStoreType != null) {
					if (drugStoreType.equals("0")) {
						iv_red_dotQ.setVisibility(View.VISIBLE);
						iv_red_dot0.setVisibility(View.GONE);
					} else {
						iv_red_dot0.setVisibility(View.VISIBLE);
						iv_red_dotQ.setVisibility(View.GONE);
					}
				}
				if (pid != null) {
					if (pid.length()==0) {
						iv_red_dot0.setVisibility(View.VISIBLE);
						iv_red_dotQ.setVisibility(View.GONE);
					} else {
						iv_red_dotQ.setVisibility(View.VISIBLE);
						iv_red_dot0.setVisibility(View.GONE);
					}
				}
			} else {
				iv_red_dotQ.setVisibility(View.GONE);
				iv_red_dot0.setVisibility(View.GONE);
			}
		}
	}

	//点击事件的监听
	private void setLisener() {
		rl_user_goback.setOnClickListener(this);
	}
	@Override
	//重写OnClick方法
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_user_goback :
			finish();
			overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
			break;
		}

	}
	// 初始化
	private void init() {
		tv_title.setText("药店详情");
		Intent intent = getIntent();
		userServiceFraStr = intent.getStringExtra("UserServiceFra");
		addPharmacyActStr = intent.getStringExtra("AddPharmacyAct");
		//判断是否是 全部门店、和我的药店
		if (userServiceFraStr != null && userServiceFraStr.equals("UserServiceFra")) {
			drugStoreType = intent.getStringExtra("drugStoreType");
			if (drugStoreType.equals("0")) {
				rb.setVisibility(View.VISIBLE);
			} else {
				rb_not_stores.setVisibility(View.VISIBLE);
			}
			did = intent.getStringExtra("did");
			userId = intent.getStringExtra("userId");
			drugStoreID = intent.getStringExtra("drugStoreID");
			city = intent.getStringExtra("city");
			// Only did, uid and ct get values on this path; pid and all coordinates go out empty.
			url = "http://apptest.example:8111/guarder/html/drugstoreinfoattention.html?did="
					+ did + "&pid=" + "&uid=" + userId + "&lng=" + "&lat="
					+ "&lngd=" + "&latd=" + "&ct=" + city ;
		} else {//判断是否是从 添加药店过来的
			if (addPharmacyActStr != null && addPharmacyActStr.equals("AddPharmacyAct")) {
				url = intent.getStringExtra("url");
				// The url must contain did, &pid, &uid, &lng=, &lat=, &lngd and &ct= in that
				// order. Example: "x?did=12&pid=&uid=7…" gives did from index 2+4=6 up to "&pid"
				// at 8, so "12"; pid runs from 9+4=13 up to "&uid" at 13, so "".
				int didX1 = url.indexOf("did");
				int didX2 = url.indexOf("&pid");
				did = url.substring(didX1+4, didX2);
				drugStoreID = did;
				int pidX1 = url.indexOf("pid");
				int pidX2 = url.indexOf("&uid");
				pid = url.substring(pidX1+4, pidX2);
				int ctX1 = url.indexOf("&ct=");
				// The city is everything after "&ct=" to the end, so ct has to be the last
				// parameter.
				city = url.substring(ctX1+4, url.length());
				int lngX1 = url.indexOf("&lng=");
				// "&lat" finds "&lat=" rather than "&latd" because lat comes first; "&lng="
				// likewise skips "&lngd=".
				int lngX2 = url.indexOf("&lat");
				lng = url.substring(lngX1+5, lngX2);
				int latX1 = url.indexOf("&lat=");
				int latX2 = url.indexOf("&lngd");
				lat = url.substring(latX1+5, latX2);
				// An empty pid shows the rb_not_stores group, and a non-empty pid shows the rb
				// group.
				if (pid.length() == 0) {
					rb_not_stores.setVisibility(View.VISIBLE);
				}else{
					rb.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	//导航栏的点击事件的监听
	@OnClick(value = { R.id.rb_pharmacy_details, R.id.rb_store_infomation,
			R.id.rb_health_information, R.id.rb_not_pharmacy_details,
			R.id.rb_not_health_information })
	public void serviceClick(View v) {
		// This handler is bound by the xUtils OnClick annotation during ViewUtils.inject, not by
		// setLisener.
		switch (v.getId()) {
		case R.id.rb_pharmacy_details:
		case R.id.rb_not_pharmacy_details:// 药店详情布局
			rb_pharmacy_details.setBackgroundResource(R.drawable.vip_pharmacy_choice);
			rb_not_pharmacy_details.setBackgroundResource(R.drawable.vip_pharmacy_choice);
			rb_store_infomation.setBackgroundResource(R.drawable.vip_stores_not_choice);
			rb_health_information.setBackgroundResource(R.drawable.vip_news_not_choice);
			rb_not_health_information.setBackgroundResource(R.drawable.vip_news_not_choice);
			tv_title.setText("药店详情");
			// replace swaps in the reused instance, so a fragment's own fields survive tab
			// switches.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_pager, pharmacyProfileFra).commit();
			break;
		case R.id.rb_store_infomation:// 门店信息加载
			tv_title.setText("门店信息");
			rb_store_infomation.setBackgroundResource(R.drawable.vip_stores_choice);
			rb_pharmacy_details.setBackgroundResource(R.drawable.vip_pharmacy_not_choice);
			rb_not_pharmacy_details.setBackgroundResource(R.drawable.vip_pharmacy_not_choice);
			rb_health_information.setBackgroundResource(R.drawable.vip_news_not_choice);
			rb_not_health_information.setBackgroundResource(R.drawable.vip_news_not_choice);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_pager, storeFrag).commit();
			break;
		case R.id.rb_health_information:
		case R.id.rb_not_health_information:// 健康资讯的加载
			tv_title.setText("健康资讯");
			rb_health_information.setBackgroundResource(R.drawable.vip_news_choice);
			rb_not_health_information.setBackgroundResource(R.drawable.vip_news_choice);
			rb_store_infomation.setBackgroundResource(R.drawable.vip_stores_not_choice);
			rb_pharmacy_details.setBackgroundResource(R.drawable.vip_pharmacy_not_choice);
			rb_not_pharmacy_details.setBackgroundResource(R.drawable.vip_pharmacy_not_choice);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_pager, newsFrag).commit();
			// Opening the news tab sets hasRead to 0 for this store and hides both dots, so the
			// next onCreate finds "0" and shows neither.
			db = DBOpenHelper.newInstanceOflocaDB(this).getWritableDatabase();
			String sql = "update sendMessageTable set hasRead=0 where" +
					" drugStoreID= ?";
			db.execSQL(sql, new Object[] { String.valueOf(drugStoreID) });
			iv_red_dotQ.setVisibility(View.GONE);
			iv_red_dot0.setVisibility(View.GONE);
			break;
		}
	}
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * lng, lat and pid are filled only on the url path; on the UserServiceFra path they stay null.
	 */
	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}



	@Override
	public void invisiball() {
		// Hides both tab groups, leaving the fragment area with no tab bar.
		rb.setVisibility(View.GONE);
		rb_not_stores.setVisibility(View.GONE);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

}
