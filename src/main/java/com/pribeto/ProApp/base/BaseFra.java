/*
 * Base class for support-library fragments hosted inside a BaseAct. When attached, it keeps the
 * host activity cast to BaseAct. In onCreate it reads the device ID, the push agent and the screen
 * size into protected fields for subclasses. Subclasses use startFragment to swap content in the
 * fragment_pager container, showDialog for a one-button alert and getUserID for the saved user ID.
 * onResume and onPause mark each visible period with analytics page start and end events, and the
 * static newInstance maps one of three ConstantData section names to its fragment.
 */
package com.pribeto.ProApp.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.data.ConstantData;
import com.pribeto.ProApp.userservice.frag.HealthInformationFrag;
import com.pribeto.ProApp.userservice.frag.PharmacyProfileFra;
import com.pribeto.ProApp.userservice.frag.StoreInformationFrag;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class BaseFra extends Fragment {

	private static final String TAG = "BaseFra";

	/**
	 * 当前activity
	 */
	protected BaseAct mActivity;
	/**
	 * fragment管理器
	 */
	protected FragmentManager mFragmentManager = null;
	/**
	 * fragment事务
	 */
	protected FragmentTransaction mFragmentTransaction = null;
	/**
	 * 友盟推送获取user
	 */
	protected PushAgent mPushAgent;
	/**
	 * 消息提示
	 */
	protected AlertDialog dialog;
	/**
	 * 获取设备宽，高
	 */
	protected int screenWidth;
	protected int screenHeight;
	protected String device;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is not a BaseAct, so every subclass must
		// be placed in one.
		mActivity = (BaseAct) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i(TAG, "onActivityCreated...");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getActivity() is non-null here because onCreate runs after onAttach; getDeviceId needs
		// the READ_PHONE_STATE permission.
		TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		device = tm.getDeviceId();

		mPushAgent = PushAgent.getInstance(getActivity());

		// Width and height are in pixels, read once at creation and not refreshed afterwards.
		screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();

		screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView...");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * fragment跳转
	 * 
	 * @param fragment
	 *            目标fragment
	 * @param fragTag
	 *            目标fragment tag
	 * @param isAddToBackStack
	 *            是否添加到返回栈
	 */
	protected void startFragment(Fragment fragment, String fragTag, boolean isAddToBackStack) {
		// Both branches do the same animated replace; only this one records it on the back stack
		// under fragTag, so Back brings the previous fragment back.
		if (isAddToBackStack) {

			getActivity()
					.getSupportFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
					.replace(R.id.fragment_pager,
							fragment,
							fragTag).addToBackStack(fragTag).commit();
		} else {
			getActivity().getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
					.replace(R.id.fragment_pager, fragment, fragTag)
					.commit();
		}
	}

	/**
	 * Back and outside touches cannot close this alert; only its positive button, which has no
	 * listener, dismisses it, and the instance stays in the dialog field.
	 */
	protected void showDialog(CharSequence title, CharSequence message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("确定", null);
		builder.setCancelable(false);
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * 药店简介、门店信息、健康资讯静态初始化
	 */
	public static Fragment newInstance(Context context, String str) {
		Fragment frag = null;

		// TextUtils.equals handles null, so a null or unmatched str falls through and the method
		// returns null.
		if (TextUtils.equals(str, ConstantData.PHARMACY_PROFILE)) {
			frag = new PharmacyProfileFra();
		} else if (TextUtils.equals(str, ConstantData.STORE_INFORMATION)) {
			frag = new StoreInformationFrag();
		} else if (TextUtils.equals(str, ConstantData.HEALTH_INFORMATION)) {
			frag = new HealthInformationFrag();
		}

		return frag;
	}

	protected String getUserID() {
		// Returns an empty string when no userID key has been saved in the PHHC file.
		SharedPreferences sp = getActivity().getSharedPreferences("PHHC",
				Context.MODE_PRIVATE);
		return sp.getString("userID", "");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause; all subclasses report under this one page name unless
		// they override both methods.
		MobclickAgent.onPageStart("MainScreen"); // 统计页面，"MainScreen"为页面名称
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
}
