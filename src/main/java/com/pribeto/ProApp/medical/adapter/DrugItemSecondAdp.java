/*
 * Adapter whose rows show only a drug name, reusing recycled row views; setContext must be called
 * before rows are drawn.
 */
package com.pribeto.ProApp.medical.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribeto.ProApp.R;

/** Rows of drug names found by the search screen. */
public class DrugItemSecondAdp extends DrugItemListAdp {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.drug_item_second, null);
		}
		((TextView) convertView.findViewById(R.id.drugName)).setText(list.get(position).getDrugName());
		return convertView;
	}
}
