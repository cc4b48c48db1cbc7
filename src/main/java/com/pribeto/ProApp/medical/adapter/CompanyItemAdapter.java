/*
 * Adapter whose rows show a product's specification and maker, built on a shared object-list base
 * that receives the context and the list.
 */
package com.pribeto.ProApp.medical.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.db.model.CompanyItem;
import com.pribeto.ProApp.userservice.adapter.BaseObjectListAdapter;

import java.util.ArrayList;

/** Rows of the "more" sheet: specification and maker of each product with the same name. */
public class CompanyItemAdapter extends BaseObjectListAdapter {

	public CompanyItemAdapter(ArrayList<CompanyItem> list, Context context) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_company_item, null);
		}
		// Rows reuse the recycled view; the item is cast back to CompanyItem, the type the
		// constructor takes.
		CompanyItem item = (CompanyItem) getItem(position);
		((TextView) convertView.findViewById(R.id.tv_spec)).setText(item.getDrugSpecifications());
		((TextView) convertView.findViewById(R.id.company)).setText(item.getFactory());
		return convertView;
	}
}
