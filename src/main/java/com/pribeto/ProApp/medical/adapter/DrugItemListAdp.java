/*
 * Base adapter holding the DrugItem list and the context its subclasses draw from. setArrayList
 * stores the caller's list itself and does not notify, so callers must call notifyDataSetChanged.
 */
package com.pribeto.ProApp.medical.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.pribeto.ProApp.db.model.DrugItem;

import java.util.ArrayList;
import java.util.List;

/** The list plumbing the drug-list adapters share; each draws its own rows. */
public abstract class DrugItemListAdp extends BaseAdapter {

	protected Context context;
	protected List<DrugItem> list = new ArrayList<DrugItem>();

	public void setContext(Context context) {
		// Subclasses inflate rows with this, so it must be set before the first getView.
		this.context = context;
	}

	public void setArrayList(List<DrugItem> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
