/*
 * A title-less dialog that lets the user pick one of eight portraits. Three parallel arrays tie
 * index i to its view, its normal drawable and its highlighted drawable. The choice is held in
 * portrait as a string from "1" to "8". It is seeded from the "portrait_database" argument and
 * replaced by each tap, and showSelection redraws all eight views after every change. Confirm
 * passes that string to the listener and closes the dialog.
 */
package com.pribeto.ProApp.user.fra;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.pribeto.ProApp.R;

/**
 * 选择头像的dialogfragment: eight portraits, the chosen one drawn in its "slt" form; confirm returns "1".."8".
 */
public class SelectPortraitDialogFra extends DialogFragment {
	/**
	 * IDS, NORMAL and SELECTED must keep the same length and order, because entry i of each
	 * belongs to portrait number i + 1.
	 */
	private static final int[] IDS = { R.id.tx1, R.id.tx2, R.id.tx3, R.id.tx4, R.id.tx5, R.id.tx6, R.id.tx7, R.id.tx8 };
	private static final int[] NORMAL = { R.drawable.remind_user1, R.drawable.remind_user2, R.drawable.remind_user3,
			R.drawable.remind_user4, R.drawable.remind_user5, R.drawable.remind_user6, R.drawable.remind_user7,
			R.drawable.remind_user8 };
	private static final int[] SELECTED = { R.drawable.remind_user1slt, R.drawable.remind_user2slt,
			R.drawable.remind_user3slt, R.drawable.remind_user4slt, R.drawable.remind_user5slt,
			R.drawable.remind_user6slt, R.drawable.remind_user7slt, R.drawable.remind_user8slt };
	private ConfirmInterface listener;
	/**
	 * Filled in onCreateView. showSelection reads every slot, so it must not run before all eight
	 * views are found.
	 */
	private ImageView[] portraits = new ImageView[8];
	/**
	 * Stays null until a valid argument or a tap sets it; while it is null, no image is
	 * highlighted.
	 */
	private String portrait;

	public static SelectPortraitDialogFra newInstance(int num) {
		SelectPortraitDialogFra frag = new SelectPortraitDialogFra();
		Bundle args = new Bundle();
		args.putInt("num", num);
		frag.setArguments(args);
		return frag;
	}

	public void setConfirmInterface(ConfirmInterface listener) {
		this.listener = listener;
	}

	public interface ConfirmInterface {
		void onConfirmInterface(String portrait);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View rootView = inflater.inflate(R.layout.select_portrait_dialog, container, false);
		String current = getArguments().getString("portrait_database");
		// Only remind_user1 through remind_user8 are accepted. "remind_user3" becomes "3" because
		// the prefix is 11 characters long, and any other value leaves the selection empty.
		if (current != null && current.matches("remind_user[1-8]")) {
			portrait = current.substring(11);
		}
		for (int i = 0; i < 8; i++) {
			// Copied into a final local so that each click listener keeps its own number instead
			// of the loop variable.
			final String number = String.valueOf(i + 1);
			portraits[i] = (ImageView) rootView.findViewById(IDS[i]);
			portraits[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					portrait = number;
					showSelection();
				}
			});
		}
		// Draws the starting state once all eight views exist, highlighting the argument's
		// portrait if there is one.
		showSelection();
		rootView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes null when neither the argument nor a tap chose a portrait.
				listener.onConfirmInterface(portrait);
				dismiss();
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

	private void showSelection() {
		for (int i = 0; i < 8; i++) {
			// Compares strings, so with portrait "3" only index 2 gets its selected drawable and
			// the other seven go back to normal.
			portraits[i].setImageResource(String.valueOf(i + 1).equals(portrait) ? SELECTED[i] : NORMAL[i]);
		}
	}
}
