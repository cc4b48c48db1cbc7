/*
 * Holds at most one page at a time. show destroys the adapter item at the old index, then
 * instantiates the item at the new one, and currentItem keeps the object the adapter returned so
 * it can be destroyed on the next change. The pager does not observe the adapter, so callers must
 * call setCurrentItem after changing the page list.
 */
package com.pribeto.ProApp.medical.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager without off-screen preloading: only the current page of its PagerAdapter is
 * instantiated and laid out to fill this view; pages change (and are rebuilt after the page list
 * changed) through setCurrentItem.
 */
public class LazyViewPager extends ViewGroup {
	private PagerAdapter adapter;
	private int current;
	private Object currentItem;

	public LazyViewPager(Context context) {
		super(context);
	}

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(PagerAdapter adapter) {
		this.adapter = adapter;
		current = 0;
		show(0);
	}

	public PagerAdapter getAdapter() {
		return adapter;
	}

	public int getCurrentItem() {
		return current;
	}

	public void setCurrentItem(int item) {
		show(item);
	}

	private void show(int item) {
		if (currentItem != null) {
			adapter.destroyItem((View) this, current, currentItem);
			currentItem = null;
		}
		// Negative indexes become 0; an index at or past the count leaves the pager empty.
		current = Math.max(item, 0);
		if (current < adapter.getCount()) {
			currentItem = adapter.instantiateItem((View) this, current);
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Every child is forced to exactly the pager's own measured size.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			// r - l and b - t are this view's own width and height, so each child fills it from
			// its top-left corner.
			getChildAt(i).layout(0, 0, r - l, b - t);
		}
	}
}
