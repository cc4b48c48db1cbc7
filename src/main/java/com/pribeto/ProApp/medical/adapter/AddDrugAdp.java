package com.pribeto.ProApp.medical.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.db.model.DrugItem;

import java.util.ArrayList;
import java.util.List;

/** Search results of the add-drug screen: drug name and specification. */
public class AddDrugAdp extends BaseAdapter {

	private Context context;
	private List<DrugItem> list = new ArrayList<DrugItem>();

	public void setContext(Context context) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.add_drug_adp, null);
		}
		DrugItem item = list.get(position);
		((TextView) convertView.findViewById(R.id.drugName)).setText(item.getDrugName());
		((TextView) convertView.findViewById(R.id.tv_spec)).setText(item.getDrugDescription());
		return convertView;
	}
}
