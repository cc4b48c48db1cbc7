/*
 * Logs messages at error level under one shared app tag; a null message is logged as "null".
 */
package com.pribeto.ProApp.utils;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "ProApp";

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
