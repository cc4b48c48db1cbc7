/*
 * An Android screen for editing five daily times (wake-up, breakfast, lunch, dinner and sleep),
 * held as "HH:mm" text in five TextViews. onCreate fills those texts from defaults, from a
 * RestTimeBean passed in the launching Intent, or from a local database row, depending on which of
 * the "self", "add" or "detail" extras is set. Tapping a row opens a 24-hour TimePicker dialog
 * that writes the picked time back to that row's text. The top button copies the texts into the
 * bean and checks their order and the minute gaps between them. It then either returns the bean
 * with result code 3002 or shows a dialog that offers to keep the entered times or restore the
 * defaults.
 */
package com.pribeto.ProApp.user.act;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.base.BaseAct;
import com.pribeto.ProApp.db.model.RestTimeBean;
import com.pribeto.ProApp.user.fra.InputRestTimeFra;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 作息时间Act
 * 作息时间由用户自己输入，系统写上各个时间选项的建议意见
 * 然后计算各时间选项之间的差值
 * 如果有任何一个时间选项之间的差值不满足建议的时间差，就出现提示框
 * 提示用户是否按系统所建议的时间创建长期计划
 */
public class RestTimeAct extends BaseAct {

	@ViewInject(R.id.back_relax_time) FrameLayout back_relax_time;
	/**
	 * Each row is clickable and opens the picker for the TextView beside it. The TextViews hold
	 * the edited times until insertDataIntoBean copies them into the bean.
	 */
	@ViewInject(R.id.wakeUp)          RelativeLayout wakeUp;
	@ViewInject(R.id.breakfast)       RelativeLayout breakfast;
	@ViewInject(R.id.lunch)           RelativeLayout lunch;
	@ViewInject(R.id.dinner)          RelativeLayout dinner;
	@ViewInject(R.id.sleep)           RelativeLayout sleep;
	@ViewInject(R.id.wakeUpTime)      TextView wakeUpTime;
	@ViewInject(R.id.breakfastTime)   TextView breakfastTime;
	@ViewInject(R.id.lunchTime)       TextView lunchTime;
	@ViewInject(R.id.dinnerTime)      TextView dinnerTime;
	@ViewInject(R.id.sleepTime)       TextView sleepTime;
	/**
	 * Used only as the query argument when the "detail" extra selects the database branch in
	 * onCreate.
	 */
	private String memberID;
	/**
	 * Read from the "PHHC" preferences in onCreate and used as the key of the database update.
	 */
	private String userID;
	private String self;
	private String add;
	private String detail;
	/**
	 * Comes from the "resttime" extra, or is created by insertDataIntoBean when absent. It is the
	 * object returned to the caller.
	 */
	private RestTimeBean restTimeBean;
	/**
	 * Opened only by the "detail" branch of onCreate and closed in onResume.
	 */
	private Cursor cursor;
	/**
	 * Holds whichever dialog was shown last. Every dismiss call goes through this field, so only
	 * the newest dialog can be closed here.
	 */
	private Dialog dialog;
	/**
	 * One handler for the top button and the five rows. The row cases pass the current text, split
	 * into hour and minute, to the picker dialog.
	 */
	@OnClick({R.id.back_relax_time,R.id.wakeUp,R.id.breakfast,R.id.lunch,R.id.dinner,R.id.sleep})
	public void onclick(View v){
		switch(v.getId()){
		case R.id.back_relax_time://点击页面上方的确定按钮响应事件
			insertDataIntoBean();// the checks below read the bean, so it takes the edited times first
			// These are String comparisons, so they order times correctly only when both sides are
			// zero-padded "HH:mm". For example, "07:30" sorts before "12:00", because '0' is lower
			// than '1'.
			if(restTimeBean.getWakeUpTime().compareTo(restTimeBean.getBreakfastTime())>0){
				showDialog("提示","早餐时间不能早于起床时间",this);
			}else if(restTimeBean.getBreakfastTime().compareTo(restTimeBean.getLunchTime())>0){
				showDialog("提示","午餐时间不能早于早餐时间",this);
			}else if(restTimeBean.getLunchTime().compareTo(restTimeBean.getDinnerTime())>0){
				showDialog("提示","晚餐时间不能早于午餐时间",this);
			}else if(restTimeBean.getDinnerTime().compareTo(restTimeBean.getSleepTime())>0){
				if(restTimeBean.getBreakfastTime().compareTo(restTimeBean.getSleepTime())<0){
					showDialog("提示","起床时间不能早于睡觉时间",this);
				}else if(restTimeBean.getSleepTime().compareTo("24:00")>0){
					showDialog("提示","睡觉时间不能早于晚餐时间",this);
				}else{
					//系统建议的作息时间
					showRestTimeDialog();
				}
			}else{
				// The times are parsed from the TextViews, which match the bean just filled. Each
				// becomes minutes since midnight, e.g. "07:30" gives 7*60+30 = 450.
				int wakeUpHour = Integer.parseInt(wakeUpTime.getText().toString().split(":")[0]);
				int wakeUpMinute = Integer.parseInt(wakeUpTime.getText().toString().split(":")[1]);
				int wakeUps = wakeUpHour*60+wakeUpMinute;//时间换算为分钟
				
				int breakfastHour = Integer.parseInt(breakfastTime.getText().toString().split(":")[0]);
				int breakfastMinute = Integer.parseInt(breakfastTime.getText().toString().split(":")[1]);
				int breakfasts = breakfastHour*60+breakfastMinute;
				
				int lunchHour = Integer.parseInt(lunchTime.getText().toString().split(":")[0]);
				int lunchMinute = Integer.parseInt(lunchTime.getText().toString().split(":")[1]);
				int lunchs = lunchHour*60+lunchMinute;
				
				int dinnerHour = Integer.parseInt(dinnerTime.getText().toString().split(":")[0]);
				int dinnerMinute = Integer.parseInt(dinnerTime.getText().toString().split(":")[1]);
				int dinners = dinnerHour*60+dinnerMinute;
				
				int sleepHour = Integer.parseInt(sleepTime.getText().toString().split(":")[0]);
				int sleepMinute = Integer.parseInt(sleepTime.getText().toString().split(":")[1]);
				int sleeps = sleepHour*60+sleepMinute;
				
				int breakfastMinus = breakfasts-wakeUps;
				int lunchMinus     = lunchs-breakfasts;
				int dinnerMinus    = dinners-lunchs;
				int sleepMinus     = sleeps-dinners;
				// Bounds are in minutes. The defaults 07:00/07:30/12:00/18:00 give gaps of
				// 30, 270 and 360, so they pass every check and reach the save branch.
				if(breakfastMinus<15||breakfastMinus>120){
					showRestTimeDialog();
				}else if(lunchMinus<180||lunchMinus>360){
					showRestTimeDialog();
				}else if(dinnerMinus<240||dinnerMinus>480){
					showRestTimeDialog();
				}else{
					// Every check passed, so the bean goes back under the "resttime" key with
					// result code 3002, and the screen closes with a slide-out animation.
					Intent intent = new Intent();
					intent.putExtra("resttime", restTimeBean);
					setResult(3002, intent);
					finish();
					overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
				}
			}
			
			break;
		case R.id.wakeUp:
			// substring(0, 2) and substring(3) expect a two-digit hour. A text such as "7:30"
			// would yield "7:" and throw NumberFormatException.
			showInputRestTimeDialog(Integer.valueOf(wakeUpTime.getText().toString().substring(0, 2)), Integer.valueOf(wakeUpTime.getText().toString().substring(3,wakeUpTime.getText().toString().length())),wakeUpTime,0);
			break;
		case R.id.breakfast:
			showInputRestTimeDialog(Integer.valueOf(breakfastTime.getText().toString().substring(0, 2)), Integer.valueOf(breakfastTime.getText().toString().substring(3,breakfastTime.getText().toString().length())),breakfastTime,1);
			break;
		case R.id.lunch:
			showInputRestTimeDialog(Integer.valueOf(lunchTime.getText().toString().substring(0, 2)), Integer.valueOf(lunchTime.getText().toString().substring(3,lunchTime.getText().toString().length())),lunchTime,2);
			break;
		case R.id.dinner:
			showInputRestTimeDialog(Integer.valueOf(dinnerTime.getText().toString().substring(0, 2)), Integer.valueOf(dinnerTime.getText().toString().substring(3,dinnerTime.getText().toString().length())),dinnerTime,3);
			break;
		case R.id.sleep:
			showInputRestTimeDialog(Integer.valueOf(sleepTime.getText().toString().substring(0, 2)), Integer.valueOf(sleepTime.getText().toString().substring(3, sleepTime.getText().toString().length())),sleepTime,4);
			break;
		}
	}
	
	private InputRestTimeFra irt;
	/**
	 * 在item项目选择好了之后，供用户选择的按钮
	 */
	private void showRestTimeDialog(){
		View view = View.inflate(this, R.layout.dialog_report, null);
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		// The dialog cannot be cancelled by back or an outside tap, so it closes only through one
		// of its two buttons.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// The dialog is sized from the inherited screen dimensions: a quarter of the height and
		// four fifths of the width.
		lp.height = screenHeight/4;
		lp.width  = screenWidth*4/5;
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		dialog.getWindow().setAttributes(lp);
		TextView report_confirm = (TextView) view.findViewById(R.id.report_confirm);
		TextView report_cancel  = (TextView) view.findViewById(R.id.report_cancel);
		report_confirm.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// Copies the current texts again before returning. The texts cannot change while
				// this modal dialog is up.
				insertDataIntoBean();
				Intent intent = new Intent();
				intent.putExtra("resttime", restTimeBean);
				setResult(3002, intent);
				dialog.dismiss();
				finish();
			}
		});
		report_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The defaults are reset through the handler. It ignores the message content, so
				// any message triggers the reset.
				mHandler.sendEmptyMessage(1);
			}
			
		});
		dialog.show();
	}
	
	/**
	 * Resets only the five texts and closes the dialog. The bean keeps the rejected times until
	 * the next confirm copies the texts again.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			//恢复系统建议的作息时间
			wakeUpTime.setText("07:00");   //起床时间   7:00
			breakfastTime.setText("07:30");
			lunchTime.setText("12:00");
			dinnerTime.setText("18:00");
			sleepTime.setText("22:00");
			dialog.dismiss();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.relax_time);
		ViewUtils.inject(this);
		// The launch mode is chosen by the first of three extras that holds its matching literal.
		// If none matches, the texts keep whatever the layout gives them.
		Intent intent = getIntent();
		self = intent.getStringExtra("self");
		add = intent.getStringExtra("add");
		memberID = intent.getStringExtra("memberID");
		restTimeBean = (RestTimeBean) intent.getSerializableExtra("resttime");
		detail = intent.getStringExtra("detail");
		userID = getSharedPreferences("PHHC", MODE_PRIVATE).getString("userID", "");
		if(self!=null&&self.equals("self")){
			// The null check comes first and short-circuits, so a launch without a bean, or with
			// an empty wake-up time, shows the defaults.
			if(restTimeBean==null||restTimeBean.getWakeUpTime().equals("")){
				wakeUpTime.setText("07:00");          //起床时间   7:00
				breakfastTime.setText("07:30");
				lunchTime.setText("12:00");
				dinnerTime.setText("18:00");
				sleepTime.setText("22:00");
			}else{
				wakeUpTime.setText(restTimeBean.getWakeUpTime());
				breakfastTime.setText(restTimeBean.getBreakfastTime());
				lunchTime.setText(restTimeBean.getLunchTime());
				dinnerTime.setText(restTimeBean.getDinnerTime());
				sleepTime.setText(restTimeBean.getSleepTime());
			}
		}else if(add!=null&&add.equals("add")){
			// This branch reads the bean without a null check, so it expects the caller to pass a
			// "resttime" extra.
			wakeUpTime.setText(restTimeBean.getWakeUpTime());
			breakfastTime.setText(restTimeBean.getBreakfastTime());
			lunchTime.setText(restTimeBean.getLunchTime());
			dinnerTime.setText(restTimeBean.getDinnerTime());
			sleepTime.setText(restTimeBean.getSleepTime());
		}else if(detail!=null&&detail.equals("detail")){
			String sql = "select getupTime,breakfastTime,lunchTime,dinnerTime,sleepTime from memberInfoTable where memberID = ?";
			cursor = localDB.rawQuery(sql, new String[]{String.valueOf(memberID)});
			// Every row is visited, and the last row with a non-null first column wins. Rows with
			// a null wake-up time leave the texts unchanged.
			if(cursor.getCount()!=0){
				while(cursor.moveToNext()){
					if(cursor.getString(0)!=null){
						wakeUpTime.setText(cursor.getString(0));
						breakfastTime.setText(cursor.getString(1));
						lunchTime.setText(cursor.getString(2));
						dinnerTime.setText(cursor.getString(3));
						sleepTime.setText(cursor.getString(4));
					}
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onCreate, so the cursor is closed once its rows have been copied
		// into the texts.
		if(cursor!=null)
			cursor.close();
	}
	
	/**
	 * Copies the displayed text into the bean that is passed back; a launch without a "resttime"
	 * extra gets a new bean here.
	 */
	private void insertDataIntoBean(){
		if(restTimeBean==null)restTimeBean = new RestTimeBean();
		restTimeBean.setWakeUpTime(wakeUpTime.getText().toString());
		restTimeBean.setBreakfastTime(breakfastTime.getText().toString());
		restTimeBean.setLunchTime(lunchTime.getText().toString());
		restTimeBean.setDinnerTime(dinnerTime.getText().toString());
		restTimeBean.setSleepTime(sleepTime.getText().toString());
	}
	
	/**
	 * hour and minute seed the picker. The new time is written to timeView.
	 */
	private void showInputRestTimeDialog(int hour,int minute,final TextView timeView, final int order){
		AlertDialog.Builder builder = new AlertDialog.Builder(RestTimeAct.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		View view = View.inflate(this, R.layout.input_relax_time_dialog, null);
		TextView confirm = (TextView) view.findViewById(R.id.confirm); // '确定'按钮
		TextView cancel  = (TextView) view.findViewById(R.id.cancel);  // '取消'按钮
		final TimePicker picker = (TimePicker) view.findViewById(R.id.timePicker);// 时间选择器
		picker.setIs24HourView(true);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		confirm.setOnClickListener(new View.OnClickListener() {
			private String restTime;
			@Override
			public void onClick(View v) {
				// The four branches zero-pad hour and minute, e.g. 9 and 5 become "09:05". This
				// keeps the format that the substring parsing and the String comparisons rely on.
				if(picker.getCurrentHour()>=10&&picker.getCurrentMinute()>=10){
					restTime = picker.getCurrentHour().toString()+":"+picker.getCurrentMinute().toString();
				}else if(picker.getCurrentHour()>=10&&picker.getCurrentMinute()<10){
					restTime = picker.getCurrentHour().toString()  +":0"+picker.getCurrentMinute().toString();
					
				}else if(picker.getCurrentHour()<10&&picker.getCurrentMinute()<10){
					restTime = "0"+picker.getCurrentHour().toString()+":0"+picker.getCurrentMinute().toString();
				}else if(picker.getCurrentHour()<10&&picker.getCurrentMinute()>=10){
					restTime = "0"+picker.getCurrentHour().toString()+":"+picker.getCurrentMinute().toString();
				}
				// Every order value writes to the same timeView, so order does not change the
				// result.
				switch(order){
					case 0:
						timeView.setText(restTime);
						break;
					case 1:
						timeView.setText(restTime);
						break;
					case 2:
						timeView.setText(restTime);
						break;
					case 3:
						timeView.setText(restTime);
						break;
					case 4:
						timeView.setText(restTime);
						break;
				}
				// At this point the field holds this picker dialog, so only the picker dialog is
				// closed.
				dialog.dismiss();
			}
			
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(false);
		// The dialog is stretched to full screen width and placed at the bottom. The inflated view
		// is set on the window after show().
		dialog = builder.create();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = screenWidth;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		dialog.show();
		window.setContentView(view);
	}
	
	/**
	 * Writes the five texts to the row matching userID. The wake-up time goes into the getupTime
	 * column, which is the same column the "detail" branch reads.
	 */
	private void saveRestTimeIntoDB(){
		String sql = "update memberInfoTable set "
				+ "getupTime = ?,"
				+ "breakfastTime = ?,"
				+ "lunchTime = ?,"
				+ "dinnerTime = ?,"
				+ "sleepTime = ?"
				+ " where userID = ?";
		LogUtils.e("保存作息时间的sql语句是："+sql);
		localDB.execSQL(sql, new Object[]{
				wakeUpTime.getText().toString(),
				breakfastTime.getText().toString(),
				lunchTime.getText().toString(),
				dinnerTime.getText().toString(),
				sleepTime.getText().toString(),
				userID});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Each key is written through its own editor with a synchronous commit, under the same names
	 * used for the database columns.
	 */
	private void saveRestTimeIntoSP(){
		getSharedPreferences("PHHC", MODE_PRIVATE).edit().putString("getupTime", wakeUpTime.getText().toString()).commit();
		getSharedPreferences("PHHC", MODE_PRIVATE).edit().putString("breakfastTime", breakfastTime.getText().toString()).commit();
		getSharedPreferences("PHHC", MODE_PRIVATE).edit().putString("lunchTime", lunchTime.getText().toString()).commit();
		getSharedPreferences("PHHC", MODE_PRIVATE).edit().putString("dinnerTime", dinnerTime.getText().toString()).commit();
		getSharedPreferences("PHHC", MODE_PRIVATE).edit().putString("sleepTime", sleepTime.getText().toString()).commit();
	}
	
	/**
	 * Stores the same five default times that onCreate and the cancel handler put into the texts.
	 */
	private void saveDefaultRestTimeIntoSP(){
		getSharedPreferences("PHHC", MODE_PRIVATE).edit().putString("getupTime", "07:00").commit();
		getSharedPreferences("PHHC", MODE_PRIVATE).edit().putString("breakfastTime", "07:30").commit();
		getSharedPreferences("PHHC", MODE_PRIVATE).edit().putString("lunchTime", "12:00").commit();
		getSharedPreferences("PHHC", MODE_PRIVATE).edit().putString("dinnerTime", "18:00").commit();
		getSharedPreferences("PHHC", MODE_PRIVATE).edit().putString("sleepTime", "22:00").commit();
	}
	
}
