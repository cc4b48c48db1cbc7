package com.pribeto.ProApp.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that tells its listener when the soft keyboard shows or hides: with adjustResize the
 * window shrinks (keyboard shown) or grows back (hidden).
 */
public class InputMethodRelativeLayout extends RelativeLayout {

	public interface OnSizeChangedListenner {
		void onSizeChange(boolean show, int w, int h);
	}

	private OnSizeChangedListenner listenner;

	public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListenner(OnSizeChangedListenner listenner) {
		this.listenner = listenner;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh is 0 on the first layout, which is not a keyboard change. Width-only changes are
		// ignored.
		if (listenner != null && oldh != 0 && h != oldh) {
			// A shorter height means the keyboard came up.
			listenner.onSizeChange(h < oldh, w, h);
		}
	}
}
