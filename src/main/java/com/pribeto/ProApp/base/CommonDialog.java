/*
 * Modal dialog built from the dialog_common layout, with an optional title, one line of text and
 * up to two buttons. Any button click is passed to the ComDialogListener given at construction.
 * The constructors only store the strings. initViews, called from onCreate, looks up the views and
 * fills them in, so the strings must be set before the dialog is first shown.
 */
package com.pribeto.ProApp.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.utils.AbStrUtil;

public class CommonDialog extends Dialog implements android.view.View.OnClickListener {

	Context context;
	/**
	 * Must be non-null whenever a button is shown, because onClick calls it without a check.
	 */
	public ComDialogListener listener;

	/** 标题 */
	private TextView tv_dialog_title;
	private TextView tv_dialog_one;
	private TextView tv_dialog_two;
	private TextView tv_dialog_three;
	/** 靠屏幕左侧按钮 */
	private Button cancelBtn;
	/** 靠屏幕右侧按钮 */
	private Button quitBtn;

	private LinearLayout ll_dialog_row1, ll_dialog_row2, ll_dialog_row3, ll_dialog_row4;

	// 标题
	private String title = null;
	// 第一个内容
	private String textone = null;
	// 第二个内容
	private String textsecond = null;
	// 第三个内容
	private String textthird = null;
	// 左侧按钮文字内容
	private String btnLeft = null;
	// 右侧按钮文字内容
	private String btnRight = null;
	// 先染红字符段
	private SpannableString secondcolor = null;

	/**
	 * All texts stay null here, so both buttons are hidden and the text line shows nothing.
	 */
	public CommonDialog(Context context, int theme, ComDialogListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
	}

	public CommonDialog(Context context, int theme, String textone, String btnLeft, String btnRight,
			ComDialogListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		this.textone = textone;
		this.btnLeft = btnLeft;
		this.btnRight = btnRight;
	}

	public CommonDialog(Context context, int theme, String title, String textone, String btnLeft,
			String btnRight,
			ComDialogListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		this.title = title;
		this.textone = textone;
		this.btnLeft = btnLeft;
		this.btnRight = btnRight;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_common);
		// With both off, the dialog closes only when code calls dismiss, for example from the
		// listener.
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		initViews();
	}

	@Override
	public void onClick(View v) {
		// The clicked view is passed on, so the listener tells the buttons apart by id:
		// btn_cancel_dialog or btn_confirm_dialog.
		listener.onClick(v);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
	}

	private void initViews() {
		tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);
		tv_dialog_one = (TextView) findViewById(R.id.tv_dialog_one);
		ll_dialog_row1 = (LinearLayout) findViewById(R.id.ll_dialog_row1);
		ll_dialog_row2 = (LinearLayout) findViewById(R.id.ll_dialog_row2);
		ll_dialog_row3 = (LinearLayout) findViewById(R.id.ll_dialog_row3);
		ll_dialog_row4 = (LinearLayout) findViewById(R.id.ll_dialog_row4);
		quitBtn = (Button) findViewById(R.id.btn_confirm_dialog);
		cancelBtn = (Button) findViewById(R.id.btn_cancel_dialog);

		// The title text is set only when one was given.
		if (!AbStrUtil.isEmpty(title)) {
			tv_dialog_title.setText(title);
		}

		tv_dialog_one.setText(textone);
		// Only null hides a button; an empty string still shows it, with no text.
		if (btnLeft == null) {
			cancelBtn.setVisibility(View.GONE);
		} else {
			cancelBtn.setText(btnLeft);
			cancelBtn.setOnClickListener(this);
		}
		if (btnRight == null) {
			quitBtn.setVisibility(View.GONE);
		} else {
			quitBtn.setText(btnRight);
			quitBtn.setOnClickListener(this);
		}
	}

	public interface ComDialogListener {
		public void onClick(View v);
	}
}
