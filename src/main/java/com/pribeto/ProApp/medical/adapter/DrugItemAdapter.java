/*
 * Alphabetical drug adapter whose sections are the upper-cased first character code of each row's
 * sort letters; a row shows its letter header only when it is the first row of its section.
 */
package com.pribeto.ProApp.medical.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.db.model.DrugItem;

/** A-Z drug list: a letter header above the first row of each sort-letter group. */
public class DrugItemAdapter extends DrugItemListAdp implements SectionIndexer {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.drug_item, null);
		}
		TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
		TextView name = (TextView) convertView.findViewById(R.id.drugName);
		DrugItem item = list.get(position);
		// With sort letters A, A, B, rows 0 and 2 get headers and row 1 does not; only the first
		// row of a letter gets one, so rows of a letter must be adjacent.
		if (position == getPositionForSection(getSectionForPosition(position))) {
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(item.getSortLetters());
		} else {
			catalog.setVisibility(View.GONE);
		}
		name.setText(item.getDrugName());
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/** The first row whose sort letter is the given letter, or -1. */
	@Override
	public int getPositionForSection(int section) {
		// A linear scan, so each header check costs one pass over the list.
		for (int i = 0; i < list.size(); i++) {
			String letter = list.get(i).getSortLetters();
			if (letter != null && letter.length() > 0 && letter.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		String letter = list.get(position).getSortLetters();
		// A null or empty sort letter gives -1, which matches no row, so such rows never get a
		// header.
		return letter == null || letter.length() == 0 ? -1 : letter.toUpperCase().charAt(0);
	}
}
