/*
 * A title-less dialog that collects a mobile number. The host registers a ConfirmInterface through
 * setConfirmInterface before showing it. The confirm button trims the typed text and checks it; a
 * valid number is handed to the listener and the dialog closes, while an invalid one keeps the
 * dialog open and shows a short toast.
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
 * 输入手机号的dialogfragment: accepts an 11-digit mobile number.
 */
public class InputCellphoneNumDialogFra extends DialogFragment {
	private ConfirmInterface listener;
	private EditText input;

	/**
	 * Puts num into the argument bundle, so the value survives when the framework re-creates the
	 * fragment.
	 */
	public static InputCellphoneNumDialogFra newInstance(int num) {
		InputCellphoneNumDialogFra frag = new InputCellphoneNumDialogFra();
		Bundle args = new Bundle();
		args.putInt("num", num);
		frag.setArguments(args);
		return frag;
	}

	public void setConfirmInterface(ConfirmInterface listener) {
		this.listener = listener;
	}

	public interface ConfirmInterface {
		void onConfirmInterface(String cellphoneNum);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This has to happen before the dialog's content is set, because a window feature can only
		// be requested before then.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View rootView = inflater.inflate(R.layout.input_cellphone_num_dialog, container, false);
		input = (EditText) rootView.findViewById(R.id.input);
		input.setText(getArguments().getString("number"));
		rootView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String number = input.getText().toString().trim();
				// Accepts exactly eleven digits with a leading 1. For example, "13800138000"
				// passes, but "1380013800" (ten digits) and "23800138000" fail and only the toast
				// appears.
				if (number.matches("1[0-9]{10}")) {
					listener.onConfirmInterface(number);
					dismiss();
				} else {
					ToastHelper.toastShort(getActivity(), "请输入11位手机号");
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
