/*
 * Shows two rows with a tick on the sex given in the "sex" argument. Tapping either row sends the
 * English word to the listener and closes the dialog.
 */
package com.pribeto.ProApp.user.fra;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.pribeto.ProApp.R;

/**
 * 修改性别的dialogfragment: the current sex ("男"/"女") carries a tick; a tap on a row returns "man" or "woman".
 */
public class ChangeSexDialogFra extends DialogFragment {
	private ConfirmInterface listener;

	public static ChangeSexDialogFra newInstance(String sex) {
		ChangeSexDialogFra frag = new ChangeSexDialogFra();
		Bundle args = new Bundle();
		args.putString("sex", sex);
		frag.setArguments(args);
		return frag;
	}

	public void setConfirmInterface(ConfirmInterface listener) {
		this.listener = listener;
	}

	public interface ConfirmInterface {
		void onConfirmInterface(String sex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View rootView = inflater.inflate(R.layout.change_sex_dialog, container, false);
		// Only exactly "女" ticks woman; any other value, or a missing one, ticks man.
		boolean woman = "女".equals(getArguments().getString("sex"));
		rootView.findViewById(R.id.mark_man).setVisibility(woman ? View.INVISIBLE : View.VISIBLE);
		rootView.findViewById(R.id.mark_woman).setVisibility(woman ? View.VISIBLE : View.INVISIBLE);
		View.OnClickListener onclick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both rows share this listener, and the clicked row's id picks the word.
				listener.onConfirmInterface(v.getId() == R.id.woman_relative ? "woman" : "man");
				dismiss();
			}
		};
		rootView.findViewById(R.id.man_relative).setOnClickListener(onclick);
		rootView.findViewById(R.id.woman_relative).setOnClickListener(onclick);
		return rootView;
	}
}
