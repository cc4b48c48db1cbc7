package com.pribeto.ProApp.utils;

import android.content.Context;
import android.widget.Toast;

/** Toasts; a null context (a fragment already detached) shows nothing. */
public class ToastHelper {
	public static void toastShort(Context context, String text) {
		if (context != null) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same null rule as toastShort, shown for longer.
	 */
	public static void toastLong(Context context, String text) {
		if (context != null) {
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		}
	}
}
