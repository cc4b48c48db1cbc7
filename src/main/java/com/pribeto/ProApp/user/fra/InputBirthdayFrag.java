/*
 * Opens a DatePicker at a starting date chosen from three sources and returns the picked date
 * through the listener on confirm; cancel closes without calling back. The picker is capped at the
 * current time, and months are converted between the 1-12 form used here and DatePicker's 0-based
 * form.
 */
package com.pribeto.ProApp.user.fra;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;

import com.pribeto.ProApp.R;

import java.util.Calendar;

/**
 * 输入生日的dialogfragment: starts at the "date" argument (yyyy-MM-dd), else at the newInstance date, else today;
 * confirm returns year, month (1-12) and day.
 */
public class InputBirthdayFrag extends DialogFragment {
	private ConfirmInterface listener;
	/**
	 * Set by newInstance directly on the instance rather than through arguments; 0 for year means
	 * no start date was given.
	 */
	private int year, month, day;

	public static InputBirthdayFrag newInstance(int year, int month, int day) {
		InputBirthdayFrag frag = new InputBirthdayFrag();
		frag.year = year;
		frag.month = month;
		frag.day = day;
		return frag;
	}

	public void setConfirmInterface(ConfirmInterface listener) {
		this.listener = listener;
	}

	public interface ConfirmInterface {
		void onConfirmInterface(int year, int month, int day);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View rootView = inflater.inflate(R.layout.input_birthday_dialog, container, false);
		// Arguments may be absent when the caller never calls setArguments, so this guards before
		// reading "date".
		String date = getArguments() == null ? null : getArguments().getString("date");
		// For example "1990-05-20" gives 1990, 5 and 20; an empty or malformed string falls
		// through to the next case.
		if (date != null && date.matches("\\d{4}-\\d{2}-\\d{2}")) {
			year = Integer.parseInt(date.substring(0, 4));
			month = Integer.parseInt(date.substring(5, 7));
			day = Integer.parseInt(date.substring(8));
		} else if (year == 0) {
			Calendar today = Calendar.getInstance();
			year = today.get(Calendar.YEAR);
			// Calendar months are 0-based; adding 1 keeps the month field in 1-12.
			month = today.get(Calendar.MONTH) + 1;
			day = today.get(Calendar.DAY_OF_MONTH);
		}
		final DatePicker picker = (DatePicker) rootView.findViewById(R.id.datePicker);
		// Dates after now cannot be picked.
		picker.setMaxDate(System.currentTimeMillis());
		// Converts back to the 0-based month DatePicker expects.
		picker.updateDate(year, month - 1, day);
		rootView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns the month as 1-12, which AddMemberAct formats with two digits.
				listener.onConfirmInterface(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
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
}
