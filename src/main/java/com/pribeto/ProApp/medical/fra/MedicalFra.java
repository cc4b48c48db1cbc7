/*
 * Builds the pharmacy-service home tab: a banner image loaded from the network, and four entries
 * that open drug search, medication reminders, drug interaction and the medication schedule.
 * Reminders and schedule need a logged-in user and a network connection. Without a user ID, the
 * tab swaps the main pager's fragment for the login screen and checks the user tab in
 * MainActivity. On each resume it reads the local message table for the current user and shows or
 * hides MainActivity's unread red dot.
 */
package com.pribeto.ProApp.medical.fra;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.base.BaseFra;
import com.pribeto.ProApp.db.dao.DBOpenHelper;
import com.pribeto.ProApp.main.MainActivity;
import com.pribeto.ProApp.medical.act.AddDrugsAct;
import com.pribeto.ProApp.medical.act.DrugRemaindHtmAct;
import com.pribeto.ProApp.medical.act.MedicationScheduleAct;
import com.pribeto.ProApp.medical.act.ResearchAct;
import com.pribeto.ProApp.user.fra.LoginFra;
import com.pribeto.ProApp.utils.JudgeNetworkState;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.util.LogUtils;

/**
 * 模块名称：药学服务页面
 */
public class MedicalFra extends BaseFra implements View.OnClickListener {

    private MainActivity main;
	/** 动态的imageView*/
	private ImageView iv_view_pager;
    /**药品查询框*/
	private TextView tv_drugsearch;
	/**用药提醒*/
	private TextView tv_alarm;
	/**药品交互*/
	private TextView tv_interact;
	/**用药时间表*/
	private TextView tv_schedule;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.e("药学服务页面创建了");
        
        // Kept so click handling can reach MainActivity's user-tab radio button. The cast requires
        // this fragment to be hosted by MainActivity.
        main = (MainActivity) getActivity();
	}

	@Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    	View rootView = inflater.inflate(R.layout.frag_main_medical,container, false);
        ViewUtils.inject(this,rootView);
        iv_view_pager = (ImageView) rootView.findViewById(R.id.iv_view_pager);
        // The loaded bitmap is set as the view's background rather than its image. If the download
        // fails, the bundled service_img drawable is used instead, so a failed load still shows a
        // banner.
        BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
		bitmapUtils.display(iv_view_pager, "http://app.example:8111/guarder/Image/service_img.png",
				new BitmapLoadCallBack<View>() {
					@Override
					public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
						LogUtils.e("BitmapUtils加载成功");
						container.setBackgroundDrawable(new BitmapDrawable(bitmap));
					}
					@Override
					public void onLoadFailed(View container, String uri, Drawable drawable) {
						LogUtils.e("BitmapUtils加载失败");
						container.setBackgroundResource(com.pribeto.ProApp.R.drawable.service_img);
					}
				});
        //药品查询
		tv_drugsearch = (TextView) rootView.findViewById(R.id.tv_drugsearch);
        //用药提醒
		tv_alarm = (TextView) rootView.findViewById(R.id.tv_alarm);
        //药品交互
		tv_interact = (TextView) rootView.findViewById(R.id.tv_interact);
        //用药时间表
		tv_schedule = (TextView) rootView.findViewById(R.id.tv_schedule);
		
		tv_alarm.setOnClickListener(this);
		tv_drugsearch.setOnClickListener(this);
		tv_interact.setOnClickListener(this);
		tv_schedule.setOnClickListener(this);
		
 		return rootView;      
    }
    
	@Override
	public void onClick(View v) {
		
		// Search and interaction open their screens directly with a slide-in from the right.
		// Reminders and schedule check login and network first.
		switch (v.getId()) {
		
		case R.id.tv_drugsearch:
			// 药品查询
			startActivity(new Intent(getActivity(),ResearchAct.class));
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			break;
			
		case R.id.tv_alarm:
			// 用药提醒
			if(getUserID() == null || getUserID().equals("")){
				getActivity().getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.fragment_pager, LoginFra.getInstance())
						.commit();
				getActivity().overridePendingTransition(
						R.anim.slide_in_right, R.anim.slide_null);
				main.getRb_user().setChecked(true);
			}else{
				// A logged-in user still needs a connection; otherwise a prompt dialog is shown
				// and no screen opens.
				if (JudgeNetworkState.isConnected(getActivity())) {
					startActivity(new Intent(getActivity(),
							DrugRemaindHtmAct.class));
					getActivity().overridePendingTransition(
							R.anim.slide_in_right, R.anim.slide_null);
				} else {
					showDialog("提示", "网络未连接，请检查网络");
				}
			}
			
			
			
			
			break;
			
		case R.id.tv_interact:
			// 药品交互
			startActivity(new Intent(getActivity(),AddDrugsAct.class));
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			break;
			
		case R.id.tv_schedule:
			// 用药时间表
			if(getUserID() == null || getUserID().equals("")){
				getActivity().getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.fragment_pager, LoginFra.getInstance())
						.commit();
				main.getRb_user().setChecked(true);
			}else{
				if (JudgeNetworkState.isConnected(getActivity())) {
					Intent intent = new Intent(getActivity(),
							MedicationScheduleAct.class);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.slide_in_right, R.anim.slide_null);
				} else {
					showDialog("提示", "网络未连接，请检查网络");
				}
			}
			
			
			break;
		}
		
	}
	
	
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        
        MainActivity main = (MainActivity) getActivity();
        
     // 判断是否有未读消息
     	if (getUserID() != null && !getUserID().equals("")) {
     		String sql = "select hasRead from " + "sendMessageTable"
     				+ " where userID = ?";
     		SQLiteDatabase db = DBOpenHelper.newInstanceOflocaDB(getActivity())
     				.getWritableDatabase();
     		Cursor cursor = db.rawQuery(sql, new String[] { getUserID() });

     		// Rows are read in order: each "0" hides the dot, and the first "1" shows it and
     		// returns at once. For rows "0","1" the dot is hidden, then shown, and the loop stops.
     		// With no rows the dot is untouched.
     		while (cursor.moveToNext()) {

     			if (cursor.getString(0).equals("1")) {// 1为未读
     				main.getIv_red_dot().setVisibility(View.VISIBLE);

     				// The early return skips the close after the loop, so the cursor is closed
     				// here first.
     				cursor.close();
     				return;

     			} else {
     				main.getIv_red_dot().setVisibility(View.GONE);
     			}

     		}
     		cursor.close();
     	}
        
    }
    
}
