/*
 * List adapter that fills each row with a drug's name and description, reusing the recycled row
 * view; the list and context come from the base class, so setContext must be called first.
 */
package com.pribeto.ProApp.medical.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.db.model.DrugItem;

/** Search results of the add-drug screen: drug name and specification. */
public class AddDrugAdp extends DrugItemListAdp {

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
