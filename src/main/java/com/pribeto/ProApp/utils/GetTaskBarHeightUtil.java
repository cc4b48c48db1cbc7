package com.pribeto.ProApp.utils;

import android.content.Context;

/** Height of the status bar in pixels, 0 when the system gives none. */
public class GetTaskBarHeightUtil {
	public static int getStatusHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when no such dimension exists.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
