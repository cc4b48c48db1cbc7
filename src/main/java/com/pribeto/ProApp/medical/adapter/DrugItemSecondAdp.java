package com.pribeto.ProApp.medical.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.db.model.DrugItem;

import java.util.ArrayList;

/** Rows of drug names found by the search screen. */
public class DrugItemSecondAdp extends BaseAdapter {

	private Context context;
	private ArrayList<DrugItem> list = new ArrayList<DrugItem>();

	public void setContext(Context context) {
		this.context = context;
	}

	public void setArrayList(ArrayList<DrugItem> list) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.drug_item_second, null);
		}
		((TextView) convertView.findViewById(R.id.drugName)).setText(list.get(position).getDrugName());
		return convertView;
	}
}
