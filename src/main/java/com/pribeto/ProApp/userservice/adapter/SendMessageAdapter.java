/*
 * Renders MessageBean rows that show a sent time, a title, a description and a poster image taken
 * from the bean's photo URL. BaseObjectListAdapter supplies the data storage and getItem. getView
 * only builds or reuses the row with a tag-cached holder and fills it. Every item passed in must
 * be a MessageBean, because getView casts each one.
 */
package com.pribeto.ProApp.userservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.db.model.MessageBean;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class SendMessageAdapter extends BaseObjectListAdapter {

	private Context context;

	public SendMessageAdapter(Context context, List<? extends Object> datas) {
		super(context, datas);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflation and the findViewById lookups happen only for a new row; recycled rows take the
		// holder back from their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_health_info_item, null);
			holder.tv_message_time = (TextView) convertView.findViewById(R.id.tv_message_time);
			holder.tv_pharmacy_name = (TextView) convertView.findViewById(R.id.tv_pharmacy_name);
			holder.tv_publicity_contents = (TextView) convertView.findViewById(R.id.tv_publicity_contents);
			holder.iv_playbill = (ImageView) convertView.findViewById(R.id.iv_playbill);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All fields are set on every call, including for reused rows, so no text from an earlier
		// position stays behind.
		MessageBean messageBean = (MessageBean) getItem(position);
		holder.tv_message_time.setText(messageBean.getSendTime());
		holder.tv_pharmacy_name.setText(messageBean.getSendTitle());
		holder.tv_publicity_contents.setText(messageBean.getSendDescription());
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.display(holder.iv_playbill, messageBean.getSendPhotoUrl());
		return convertView;
	}

	class ViewHolder {
		TextView tv_message_time;// 消息发送时间
		TextView tv_pharmacy_name;// 药房名字
		TextView tv_publicity_contents;// 宣传简介
		ImageView iv_playbill;// 宣传单
	}

}
