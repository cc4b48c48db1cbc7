/*
 * A ListView that watches its own scrolling. onScroll records how far the visible rows reach; when
 * scrolling comes to rest with the last row visible, onScrollStateChanged shows the footer's
 * loading layout and calls onLoad. isLoading blocks any further call until the owner calls
 * loadComplete, which hides the layout again and allows the next load.
 */
package com.pribeto.ProApp.userservice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pribeto.ProApp.R;

/**
 * 滑到底部时显示"加载中"脚布局并回调onLoad的ListView；加载完调用loadComplete。
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
	private View footer;
	private View loadLayout;
	private OnLoadListener listener;
	private boolean isLoading;
	/**
	 * Holds one past the last visible position, so it can be compared directly with
	 * totalItemCount; both counts include the footer row.
	 */
	private int lastVisibleItem;
	private int totalItemCount;

	public interface OnLoadListener {
		void onLoad();
	}

	public LoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		footer = LayoutInflater.from(context).inflate(R.layout.listview_footer, this, false);
		loadLayout = footer.findViewById(R.id.load_layout);
		loadLayout.setVisibility(View.GONE);
		// 脚布局不可点击，点到它时不会回调到列表项点击
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setInterface(OnLoadListener listener) {
		this.listener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: with 20 rows plus the footer, showing positions 15 to 20 gives 15 + 6 = 21 =
		// totalItemCount, so the load starts once the list comes to rest. The zero check skips the
		// state before the first scroll report.
		if (totalItemCount > 0 && lastVisibleItem == totalItemCount && scrollState == SCROLL_STATE_IDLE && !isLoading) {
			isLoading = true;
			loadLayout.setVisibility(View.VISIBLE);
			if (listener != null) {
				listener.onLoad();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	public void loadComplete() {
		isLoading = false;
		loadLayout.setVisibility(View.GONE);
	}
}
