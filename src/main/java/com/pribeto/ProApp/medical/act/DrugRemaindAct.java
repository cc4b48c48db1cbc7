/*
 * Shows a day-by-day medication reminder screen with a date that steps a day back or forward, the
 * chosen member at the top, and an add button that offers scanning or adding by hand. onCreate
 * reads the user's members from the local memberInfoTable on a worker thread into a
 * CopyOnWriteArrayList, then signals the main-thread handler. The handler shows either the member
 * picked earlier (photoFlag, photoIndex) or the first member. Tapping the middle area opens a
 * bottom dialog with one avatar per member; tapping an avatar updates the top area, photoFlag,
 * photoIndex and needPassBean. The manual-add path hands needPassBean to MannualAddAct.
 */
package com.pribeto.ProApp.medical.act;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.base.BaseAct;
import com.pribeto.ProApp.db.model.MemberInfoBean;
import com.pribeto.ProApp.utils.JudgeNetworkState;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DrugRemaindAct extends BaseAct {
	@ViewInject(R.id.tv_back)
	FrameLayout tv_back;
	@ViewInject(R.id.tv_add_drug)
	TextView tv_add_drug;
	@ViewInject(R.id.tv_date)
	TextView tv_date;
	@ViewInject(R.id.ll_middle)
	LinearLayout ll_middle;
	@ViewInject(R.id.tv_icon)
	ImageView tv_icon;
	@ViewInject(R.id.tv_icon_name)
	TextView tv_icon_name;
	@ViewInject(R.id.ll_four_user)
	LinearLayout ll_four_user;
	@ViewInject(R.id.ll_other)
	LinearLayout ll_other;
	@ViewInject(R.id.previousDay)
	ImageView previousDay;
	@ViewInject(R.id.nextDay)
	ImageView nextDay;

	/**
	 * Replaced by a new Dialog each time showSelectMemberDialog runs; the avatar click listeners
	 * dismiss whichever dialog is current.
	 */
	private Dialog mDialog;
	/**
	 * Static, so every instance of this screen shares it; onCreate resets it to the current time
	 * and switchDay shifts it in place.
	 */
	private static long longDate; //当前显示日期的毫秒值
	private String currentDate; //未刷新当前日期
	/**
	 * Filled on the worker thread in onCreate and read on the main thread by the handler and the
	 * click code.
	 */
	List<MemberInfoBean> list; //所有服药人信息列表
	/**
	 * Stays null until the handler sees a non-empty list; the manual-add tap checks for null
	 * before using it.
	 */
	private MemberInfoBean needPassBean; //需要传给手动添加界面的服药人对象

	/**
	 * Shows the chosen member on top once the members have been loaded; with no member nothing is
	 * shown, and a remembered index past the list falls back to index 0.
	 */
	private Handler handler = new Handler(){
		// The handler is created with the activity on the UI thread, so this runs on the main
		// thread and may touch views; msg.what is not read.
		@Override
		public void handleMessage(Message msg) {
			if (list.isEmpty()) {
				return;
			}
			//判断之前有没有选择过服药人
			if (!(photoFlag == null || photoFlag.equals("")) && photoIndex < list.size()) {
				tv_icon.setImageDrawable(judgePhoto(photoFlag)); //显示之前选中的服药人
				tv_icon_name.setText(list.get(photoIndex).getNickName());
				needPassBean = list.get(photoIndex);
			}else {
				tv_icon.setImageDrawable(judgePhoto(list.get(0).getPhoto()));
				tv_icon_name.setText(list.get(0).getNickName());
				//默认取第0个服药人对象
				needPassBean = list.get(0);
			}
		};
	};
	
	@OnClick({R.id.tv_back,R.id.ll_middle,R.id.tv_add_drug,R.id.previousDay,R.id.nextDay })
	public void onclick(View v){
		// xUtils binds this method to the five listed ids during ViewUtils.inject.
		switch (v.getId()) {
		case R.id.tv_back:
			this.finish();
			this.overridePendingTransition(R.anim.slide_null,R.anim.slide_out_right);
			break;
		// showSelectMemberDialog must run before the loop, because it points ll_four_user and
		// ll_other at the new dialog's containers, so the avatars go into that dialog and not the
		// activity layout.
		case R.id.ll_middle:
			//弹出dialog
			showSelectMemberDialog();
			//遍历list集合，给弹出人头像赋值
			for (int i = 0; i < list.size(); i++) {
				View view = View.inflate(this, R.layout.select_drug_user_item, null);
				final ImageView tv_photo = (ImageView) view.findViewById(R.id.iv_photo);
				final TextView tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
				// Zero width with weight 1 makes the items in a row share its width equally, e.g.
				// four members each get a quarter.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
				view.setLayoutParams(lp);
				
				tv_nickname.setText(list.get(i).getNickName());
				tv_nickname.setGravity(Gravity.CENTER_HORIZONTAL);
				// Every avatar starts with its plain image; the block below swaps in the selected
				// image for at most one item.
				tv_photo.setImageDrawable(judgePhoto(list.get(i).getPhoto()));
				
				/**
				 * 先判断photoFlag是否为空，
				 * 如果为空，说明还没有选择过服药人，就把第0个人的图片变为选中状态；
				 * 否则photoIndex与i相同时就把该人图片变为选中状态
				 */
				if (!(photoFlag == null || photoFlag.equals(""))) {
					// The selected image comes from photoFlag, the name last picked, not from this
					// member's own photo.
					if (photoIndex == i) {
						switch (photoFlag) {
						case "remind_user1":
							tv_photo.setImageResource(R.drawable.remind_user1slt);
							break;
						case "remind_user2":
							tv_photo.setImageResource(R.drawable.remind_user2slt);
							break;
						case "remind_user3":
							tv_photo.setImageResource(R.drawable.remind_user3slt);
							break;
						case "remind_user4":
							tv_photo.setImageResource(R.drawable.remind_user4slt);
							break;
						case "remind_user5":
							tv_photo.setImageResource(R.drawable.remind_user5slt);
							break;
						case "remind_user6":
							tv_photo.setImageResource(R.drawable.remind_user6slt);
							break;
						case "remind_user7":
							tv_photo.setImageResource(R.drawable.remind_user7slt);
							break;
						case "remind_user8":
							tv_photo.setImageResource(R.drawable.remind_user8slt);
							break;
						}
					}	
				}else {
					if (i == 0) {
						switch (list.get(0).getPhoto()) {
						case "remind_user1":
							tv_photo.setImageResource(R.drawable.remind_user1slt);
							break;
						case "remind_user2":
							tv_photo.setImageResource(R.drawable.remind_user2slt);
							break;
						case "remind_user3":
							tv_photo.setImageResource(R.drawable.remind_user3slt);
							break;
						case "remind_user4":
							tv_photo.setImageResource(R.drawable.remind_user4slt);
							break;
						case "remind_user5":
							tv_photo.setImageResource(R.drawable.remind_user5slt);
							break;
						case "remind_user6":
							tv_photo.setImageResource(R.drawable.remind_user6slt);
							break;
						case "remind_user7":
							tv_photo.setImageResource(R.drawable.remind_user7slt);
							break;
						case "remind_user8":
							tv_photo.setImageResource(R.drawable.remind_user8slt);
							break;
						}
					}	
				}
				
				//给ImageView控件设置点击事件
				tv_photo.setId(i);
				// The view id carries the list index and the tag carries the photo name; the
				// listener reads both back from the tapped view.
				tv_photo.setTag(list.get(i).getPhoto());
				tv_photo.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Cases 0 to 4 each run the same steps for their own index: top image and
						// name, needPassBean, selected image on the tapped item, then photoFlag
						// and photoIndex so the next dialog highlights it, then dismiss.
						switch (v.getId()) {
						case 0:
							tv_icon.setImageDrawable(switchPhotoOnTop(v.getTag().toString()));
							tv_icon_name.setText(list.get(v.getId()).getNickName());
							
							needPassBean = list.get(v.getId());
							
							tv_photo.setImageDrawable(switchPhoto(v.getTag().toString()));
							
							//记录选中的photo，下次弹出时保持选中状态
							photoFlag = v.getTag().toString();
							//保存选中人的索引
							photoIndex = v.getId();
							mDialog.dismiss();
							break;
						case 1:
							tv_icon.setImageDrawable(switchPhotoOnTop(v.getTag().toString()));
							tv_icon_name.setText(list.get(v.getId()).getNickName());
							needPassBean = list.get(v.getId());
							
							tv_photo.setImageDrawable(switchPhoto(v.getTag().toString()));
							
							//记录选中的photo，下次弹出时保持选中状态
							photoFlag = v.getTag().toString();
							//保存选中人的索引
							photoIndex = v.getId();
							mDialog.dismiss();
							break;
						case 2:
							tv_icon.setImageDrawable(switchPhotoOnTop(v.getTag().toString()));
							tv_icon_name.setText(list.get(v.getId()).getNickName());
							needPassBean = list.get(v.getId());
							
							tv_photo.setImageDrawable(switchPhoto(v.getTag().toString()));
							
							//记录选中的photo，下次弹出时保持选中状态
							photoFlag = v.getTag().toString();
							//保存选中人的索引
							photoIndex = v.getId();
							mDialog.dismiss();
							break;
						case 3:
							tv_icon.setImageDrawable(switchPhotoOnTop(v.getTag().toString()));
							tv_icon_name.setText(list.get(v.getId()).getNickName());
							needPassBean = list.get(v.getId());
							
							tv_photo.setImageDrawable(switchPhoto(v.getTag().toString()));
							
							//记录选中的photo，下次弹出时保持选中状态
							photoFlag = v.getTag().toString();
							//保存选中人的索引
							photoIndex = v.getId();
							mDialog.dismiss();
							break;
						case 4:
							tv_icon.setImageDrawable(switchPhotoOnTop(v.getTag().toString()));
							tv_icon_name.setText(list.get(v.getId()).getNickName());
							needPassBean = list.get(v.getId());
							tv_photo.setImageDrawable(switchPhoto(v.getTag().toString()));
							
							//记录选中的photo，下次弹出时保持选中状态
							photoFlag = v.getTag().toString();
							//保存选中人的索引
							photoIndex = v.getId();
							mDialog.dismiss();
							break;
						}
						
					}
				});
				//服药人个数正好是5时，第5个放到ll_other中显示
				if (list.size() == 5 && i == 4) {
					tv_nickname.setText(list.get(i).getNickName());
					// The fifth item also gets the plain avatar as its background, behind the
					// image set above.
					tv_photo.setBackgroundDrawable(judgePhoto(list.get(i).getPhoto()));
					ll_other.addView(view);
				}else {
					ll_four_user.addView(view);
					//dialog中动态加载的布局居中
					ll_four_user.setGravity(Gravity.CENTER);
				}
			}
			break;
		case R.id.tv_add_drug:
			//判断网络连接状态
			if (JudgeNetworkState.isConnected(this)) {
				final PopupWindow popupWindow = new PopupWindow();
				View view = View.inflate(this, R.layout.select_add_drug_method_dialog,null);
				RelativeLayout scan = (RelativeLayout) view.findViewById(R.id.scan);
				RelativeLayout manualAdd = (RelativeLayout) view.findViewById(R.id.manualAdd);
				scan.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						LogUtils.e("扫一扫");
						// 获取条码扫描Action
						Intent intent = new Intent("com.google.zxing.client.android.SCAN");
						intent.putExtra("com.google.zxing.client.android.SCAN.SCAN_MODE", "QR_CODE_MODE");
						DrugRemaindAct.this.startActivityForResult(intent, 0);
					}
				});
				manualAdd.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						LogUtils.e("手工添加");
						popupWindow.dismiss();
						//还没有服药人时不能手动添加，再判断网络连接状态
						if (needPassBean == null) {
							showDialog("提示", "请先添加服药人", DrugRemaindAct.this);
						} else if (JudgeNetworkState.isConnected(DrugRemaindAct.this)) {
							Intent intent = new Intent(DrugRemaindAct.this, MannualAddAct.class);
							//把选中的服药人传给手动添加界面
							intent.putExtra("MemberInfoBean", needPassBean);
							startActivity(intent);
						}else {
							showDialog("提示", "网络未连接", DrugRemaindAct.this);
						}
					}
				});
				//给Popupmwindow加载布局
				popupWindow.setContentView(view);
				//给Popupwindow设置宽度
				popupWindow.setWidth(screenWidth / 2);
				//给Popupwindow设置高度
				popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
				//设置透明背景，可以获取焦点
				popupWindow.setBackgroundDrawable(getDrawable());
				// Focusable lets the popup receive key events such as back.
				popupWindow.setFocusable(true);
				//设置点击外部可以消失,必须设置背景时才有效
				popupWindow.setOutsideTouchable(true);
				//使弹出框显示在tv_add_drug下方
				popupWindow.showAsDropDown(tv_add_drug, 0, 0);
			}else {
				showDialog("提示", "网络未连接，请检查网络！", DrugRemaindAct.this);
			}
			
			break;
			//前一天
		case R.id.previousDay:
			// Each arrow moves the shared longDate itself, so taps add up: previousDay twice then
			// nextDay once shows the day before the starting day.
			tv_date.setText(switchDay(false, "yyyy-MM-dd"));
			break;
	        //后一天
		case R.id.nextDay:
			tv_date.setText(switchDay(true, "yyyy-MM-dd"));
			break;
		}
	}
	/**
	 * 弹出选择服药人的对话框
	 */
	private void showSelectMemberDialog(){
		// Builds a new dialog on every call: CustomDialog style, placed at the bottom, full screen
		// width and half the screen height, e.g. 1080 by 1920 gives 1080 by 960.
		mDialog = new Dialog(this, R.style.CustomDialog);
		View view = View.inflate(this, R.layout.select_take_drug_people_dialog, null);
		ll_four_user = (LinearLayout) view.findViewById(R.id.ll_four_user);
		ll_other = (LinearLayout) view.findViewById(R.id.ll_other);
		mDialog.setContentView(view);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setGravity(Gravity.BOTTOM);
		LayoutParams lp = mDialog.getWindow().getAttributes();
		lp.width = screenWidth;
		lp.height = screenHeight/2;
		mDialog.getWindow().setAttributes(lp);
		mDialog.show();
	}
	/**
	 * 日期滚动
	 * @param isAdd 滚动方向，true下一天  false前一天
	 * @param dateFromat  格式
	 * @return 按格式输出的日期
	 */
	private String switchDay(boolean isAdd, String dateFromat){
		// 1000 * 60 * 60 * 24 is 86,400,000 ms, which fits in int arithmetic before it is added to
		// the long; steps are fixed 24-hour spans formatted in the default time zone and locale.
		if (isAdd) {
			longDate = longDate + 1000 * 60 * 60 * 24;
		} else {
			longDate = longDate - 1000 * 60 * 60 * 24;
		}
		SimpleDateFormat f = new SimpleDateFormat(dateFromat);
		Date d = new Date(longDate);
		return f.format(d);
	}
	
	/**
	 * A no-argument helper, separate from the framework's getDrawable(int); the transparent oval
	 * gives the popup a non-null background that draws nothing visible.
	 */
	private Drawable getDrawable() {
		ShapeDrawable bgdrawable = new ShapeDrawable(new OvalShape());
		// 指定该形状的填充色为透明色
		bgdrawable.getPaint().setColor(getResources().getColor(android.R.color.transparent));
		return bgdrawable;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView and then ViewUtils.inject must come before any use of injected fields
		// such as tv_date.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_drug_remaind);
		ViewUtils.inject(this);
		
		// Starts every new screen at the current time; currentDate keeps that first formatted day.
		longDate = System.currentTimeMillis();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Date d = new Date(longDate);
		currentDate = f.format(d);
		tv_date.setText(currentDate);
		
		//所有服药人的list对象
		list = new CopyOnWriteArrayList<MemberInfoBean>();
		//查询家庭成员数据库，把服药人数据放在list里面
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs the query off the UI thread; columns are read by position 0 to 12, so the
				// bean depends on memberInfoTable's column order.
				String userIDArg = String.valueOf(getUserID());
				String sql = "select * from memberInfoTable where userID = ?" ;
				LogUtils.e("选择服药人查询sql是：" + sql + " " + userIDArg);
				Cursor cursor = localDB.rawQuery(sql, new String[] { userIDArg });
				while (cursor.moveToNext()) {
					String userID = cursor.getString(0);
					String memberID = cursor.getString(1);
					String nickName = cursor.getString(2);
					String isFamily = cursor.getString(3);
					String photo = cursor.getString(4);
					String mobileNumber = cursor.getString(5);
					String sex = cursor.getString(6);
					String birthDay = cursor.getString(7);
					String wakeUpTime = cursor.getString(8);
					String breakfastTime = cursor.getString(9);
					String lunchTime = cursor.getString(10);
					String dinnerTime = cursor.getString(11);
					String sleepTime = cursor.getString(12);
					list.add(new MemberInfoBean(userID, memberID, nickName, isFamily, photo, mobileNumber, sex, birthDay,wakeUpTime, breakfastTime, lunchTime, dinnerTime,sleepTime));
				}
				cursor.close();
				// Signals the handler only after every row has been added and the cursor closed.
				handler.sendEmptyMessage(1);
				
			}
		}).start(); 
	}
	
	/**
	 * 判断photo
	 * @return 返回drawable对象
	 */
	private Drawable judgePhoto(String photo){
		// Maps the eight known photo names to the plain avatar drawables; any other name returns
		// null, which leaves the ImageView empty.
		Drawable drawable = null;
		switch (photo) {
		case "remind_user1":
			drawable = getResources().getDrawable(R.drawable.remind_user1);
			break;
		case "remind_user2":
			drawable = getResources().getDrawable(R.drawable.remind_user2);
			break;
		case "remind_user3":
			drawable = getResources().getDrawable(R.drawable.remind_user3);
			break;
		case "remind_user4":
			drawable = getResources().getDrawable(R.drawable.remind_user4);
			break;
		case "remind_user5":
			drawable = getResources().getDrawable(R.drawable.remind_user5);
			break;
		case "remind_user6":
			drawable = getResources().getDrawable(R.drawable.remind_user6);
			break;
		case "remind_user7":
			drawable = getResources().getDrawable(R.drawable.remind_user7);
			break;
		case "remind_user8":
			drawable = getResources().getDrawable(R.drawable.remind_user8);
			break;
		}
		return drawable;
		
	}
	
	/**
	 * 返回Photo的选中状态图片
	 */
	private Drawable switchPhoto(String photo){
		// Maps the same names to the slt variants that mark the chosen avatar; an unknown name
		// gives null.
		Drawable drawable = null;
		switch (photo) {
		case "remind_user1":
			drawable = getResources().getDrawable(R.drawable.remind_user1slt);
			break;
		case "remind_user2":
			drawable = getResources().getDrawable(R.drawable.remind_user2slt);
			break;
		case "remind_user3":
			drawable = getResources().getDrawable(R.drawable.remind_user3slt);
			break;
		case "remind_user4":
			drawable = getResources().getDrawable(R.drawable.remind_user4slt);
			break;
		case "remind_user5":
			drawable = getResources().getDrawable(R.drawable.remind_user5slt);
			break;
		case "remind_user6":
			drawable = getResources().getDrawable(R.drawable.remind_user6slt);
			break;
		case "remind_user7":
			drawable = getResources().getDrawable(R.drawable.remind_user7slt);
			break;
		case "remind_user8":
			drawable = getResources().getDrawable(R.drawable.remind_user8slt);
			break;
		}
		return drawable;
		
	}
	/**
	 * 改变头像
	 */
	private Drawable switchPhotoOnTop(String photo){
		// Gives the same plain drawables as judgePhoto for the same name; used to set the top
		// avatar after a tap.
		Drawable drawable = null;
		switch (photo) {
		case "remind_user1":
			drawable = getResources().getDrawable(R.drawable.remind_user1);
			break;
		case "remind_user2":
			drawable = getResources().getDrawable(R.drawable.remind_user2);
			break;
		case "remind_user3":
			drawable = getResources().getDrawable(R.drawable.remind_user3);
			break;
		case "remind_user4":
			drawable = getResources().getDrawable(R.drawable.remind_user4);
			break;
		case "remind_user5":
			drawable = getResources().getDrawable(R.drawable.remind_user5);
			break;
		case "remind_user6":
			drawable = getResources().getDrawable(R.drawable.remind_user6);
			break;
		case "remind_user7":
			drawable = getResources().getDrawable(R.drawable.remind_user7);
			break;
		case "remind_user8":
			drawable = getResources().getDrawable(R.drawable.remind_user8);
			break;
		}
		return drawable;
		
	}
	
	
}
