/*
 * Edits a nickname pre-filled from the "nickName" argument. Save trims the input, measures it with
 * the weighted length, and calls the listener and closes only when the name is non-empty and at
 * most 16 units long. Cancel closes without calling back.
 */
package com.pribeto.ProApp.user.fra;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.utils.ToastHelper;

/**
 * 修改昵称的dialogfragment: at most 8 Chinese or 16 English characters (a non-ASCII character counts twice).
 */
public class ChangeHoneyNameDialogFra extends DialogFragment {
	private ConfirmInterface listener;
	private EditText input;

	public static ChangeHoneyNameDialogFra newInstance(int num) {
		ChangeHoneyNameDialogFra frag = new ChangeHoneyNameDialogFra();
		Bundle args = new Bundle();
		args.putInt("num", num);
		frag.setArguments(args);
		return frag;
	}

	public void setConfirmInterface(ConfirmInterface listener) {
		this.listener = listener;
	}

	public interface ConfirmInterface {
		void onConfirmInterface(String honeyName);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View rootView = inflater.inflate(R.layout.change_honey_name_dialog, container, false);
		input = (EditText) rootView.findViewById(R.id.input_honey_name);
		// The "nickName" key comes from the bundle the caller sets through setArguments after
		// newInstance.
		input.setText(getArguments().getString("nickName"));
		rootView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed first, so input made only of spaces counts as empty.
				String name = input.getText().toString().trim();
				int length = 0;
				for (char c : name.toCharArray()) {
					// For example, "Tom" counts 3, while seven Chinese characters plus "abc" count
					// 17 and are refused.
					length += c < 128 ? 1 : 2;
				}
				if (name.length() == 0) {
					ToastHelper.toastShort(getActivity(), "请输入昵称");
				} else if (length > 16) {
					ToastHelper.toastShort(getActivity(), "昵称请在8个汉字或16个英文字符以内");
				} else {
					// The listener must be set before show, since it is called without a null
					// check.
					listener.onConfirmInterface(name);
					dismiss();
				}
			}
		});
		rootView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return rootView;
	}
}
