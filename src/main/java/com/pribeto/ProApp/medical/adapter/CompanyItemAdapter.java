package com.pribeto.ProApp.medical.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.db.model.CompanyItem;

import java.util.ArrayList;

/** Rows of the "more" sheet: specification and maker of each product with the same name. */
public class CompanyItemAdapter extends BaseAdapter {

	private ArrayList<CompanyItem> list;
	private Context context;

	public CompanyItemAdapter(ArrayList<CompanyItem> list, Context context) {
		this.list = list;
		this.context = context;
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
			convertView = View.inflate(context, R.layout.list_company_item, null);
		}
		CompanyItem item = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_spec)).setText(item.getDrugSpecifications());
		((TextView) convertView.findViewById(R.id.company)).setText(item.getFactory());
		return convertView;
	}
}
