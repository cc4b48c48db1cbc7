/*
 * Shows each CityListBean in the list as its city name in a single text row. Recycled rows are
 * reused through a ViewHolder kept in the view's tag.
 */
package com.pribeto.ProApp.userservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.db.model.CityListBean;

import java.util.List;

/**
 * 城市选择列表的适配器，每行显示一个城市名。
 */
public class ChoiceCityAdapter extends BaseObjectListAdapter {

	public ChoiceCityAdapter(Context context, List<CityListBean> city) {
		super(context, city);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its TextView looked up once. A recycled row gets its holder
		// back from the tag, which saves a findViewById call on every bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_choice_city_item, parent, false);
			holder.tv_item_city = (TextView) convertView.findViewById(R.id.tv_item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_item_city.setText(((CityListBean) getItem(position)).getCityName());
		return convertView;
	}
}
