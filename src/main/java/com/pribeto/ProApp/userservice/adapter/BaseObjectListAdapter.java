/*
 * Keeps the context and the row list for subclass adapters, which only add getView. A null list
 * counts as empty, getItem indexes the list directly, and each row's id is its position.
 */
package com.pribeto.ProApp.userservice.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：保存上下文和数据，子类只需实现getView。
 */
public abstract class BaseObjectListAdapter extends BaseAdapter {

	protected Context mContext;
	protected List<? extends Object> mDatas;

	public BaseObjectListAdapter(Context context, List<? extends Object> datas) {
		mContext = context;
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
