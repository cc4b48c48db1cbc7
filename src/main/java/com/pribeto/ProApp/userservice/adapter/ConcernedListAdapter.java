/*
 * Binds a list of drug-store beans to rows that show a name, a description, an icon and an unread
 * marker. For each row, getView reuses or inflates the row view with a cached holder and fills the
 * text and icon from the bean. It then queries sendMessageTable in the supplied database by the
 * store's ID to decide whether the marker shows. onDataChange swaps the whole list and triggers a
 * redraw; the caller owns the database handle, and it must stay open while rows are drawn.
 */
package com.pribeto.ProApp.userservice.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.db.model.DrugStoreListBean;
import com.pribeto.ProApp.userservice.view.MyImageView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ConcernedListAdapter extends BaseAdapter {

	/**
	 * Every getView call reads through this handle; the adapter never closes it.
	 */
	private SQLiteDatabase db;
	private Context context;
	/**
	 * Must not be null, since getCount calls size() on it directly.
	 */
	List<DrugStoreListBean> drugStoreList = null;
	LayoutInflater inflater;

	public ConcernedListAdapter(Context context, List<DrugStoreListBean> drugStoreList, SQLiteDatabase db) {
		this.context = context;
		this.db = db;
		this.drugStoreList = drugStoreList;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the passed reference, so later changes to that list show up on the next redraw.
	 */
	public void onDataChange(List<DrugStoreListBean> list) {
		this.drugStoreList = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return drugStoreList.size();
	}

	@Override
	public Object getItem(int position) {
		return drugStoreList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// IDs are bare positions, so they do not stay with an item across onDataChange.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		final DrugStoreListBean dataBean = drugStoreList.get(position);
		// Only a fresh inflation sets up the holder and the icon's border colour and width;
		// recycled views keep what their first setup gave them.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.list_concerned_item, null);
			mHolder.drugstore_name = (TextView) convertView.findViewById(R.id.drugstore_name);
			mHolder.tv_drugstore_introduction = (TextView) convertView.findViewById(R.id.tv_drugstore_introduction);
			mHolder.iv_drugstore_icon = (MyImageView) convertView.findViewById(R.id.iv_drugstore_icon);
			mHolder.iv_news_isread = (ImageView) convertView.findViewById(R.id.iv_news_isread);
			mHolder.iv_drugstore_icon.setCorlor(context.getResources().getColor(R.color.vip_nologo_pic));
			mHolder.iv_drugstore_icon.setBorderwidth(3);
			// Holds the position the view was first built for and is not refreshed when the view
			// is reused.
			mHolder.pos = position;
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		mHolder.drugstore_name.setText(drugStoreList.get(position).getDrugStoreName());
		// The field is written here and read by the query below within the same call.
		drugStoreID = drugStoreList.get(position).getDrugStoreID();
		mHolder.tv_drugstore_introduction.setText(drugStoreList.get(position).getDrugStoreDescription());
		// A null URL and an empty URL both fall to the placeholder background.
		if (drugStoreList.get(position).getDrugStoreImageUrl() != null
				&& !drugStoreList.get(position).getDrugStoreImageUrl().equals("")) {
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			bitmapUtils.display(mHolder.iv_drugstore_icon, drugStoreList.get(position).getDrugStoreImageUrl());
		} else {
			mHolder.iv_drugstore_icon.setBackgroundResource(R.drawable.vip_nologo);
		}

		// If several rows match the store, the loop keeps the last row's hasRead; with no match
		// isRead stays null.
		String sql = "select hasRead from sendMessageTable where drugStoreID=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(drugStoreID) });
		String isRead = null;
		while (c.moveToNext()) {
			isRead = c.getString(0);
		}
		c.close();
		// Only the exact string "1" shows the marker; null, "0" or any other value hides it, and
		// GONE is set explicitly because a recycled row may still show it.
		if (isRead != null && isRead.equals("1")) {
			mHolder.iv_news_isread.setVisibility(View.VISIBLE);
		} else {
			mHolder.iv_news_isread.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView drugstore_name;
		TextView tv_drugstore_introduction;
		//用于把消息小红圈隐藏
		ImageView iv_news_isread;
		int pos = -1;
		MyImageView iv_drugstore_icon;
	}

	private String drugStoreID;
}
