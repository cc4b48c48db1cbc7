/*
 * Fills list rows from MemberManagerBean items, showing nickname and portrait. The static portrait
 * lookup is also used by AddMemberAct, so list and detail screens map the stored photo name the
 * same way.
 */
package com.pribeto.ProApp.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.db.model.MemberManagerBean;
import com.pribeto.ProApp.userservice.adapter.BaseObjectListAdapter;

import java.util.List;

/**
 * 家庭成员列表适配器: portrait and nickname of each member.
 */
public class MemberManagerApdater extends BaseObjectListAdapter {
	private static final int[] PORTRAITS = { R.drawable.remind_user1, R.drawable.remind_user2,
			R.drawable.remind_user3, R.drawable.remind_user4, R.drawable.remind_user5,
			R.drawable.remind_user6, R.drawable.remind_user7, R.drawable.remind_user8 };

	public MemberManagerApdater(Context context, List<MemberManagerBean> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its inflated view and only its texts and image are rebound.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.member_manager_list_item, parent, false);
		}
		MemberManagerBean bean = (MemberManagerBean) getItem(position);
		((TextView) convertView.findViewById(R.id.tv_nickname)).setText(bean.getNickName());
		((ImageView) convertView.findViewById(R.id.tv_photo)).setImageResource(portrait(bean.getPhoto()));
		return convertView;
	}

	/** "remind_userN" to its drawable; anything else gets the default remind_user4. */
	public static int portrait(String photo) {
		// The pattern admits only digits 1 to 8, so the index stays 0 to 7; "remind_user3" gives
		// charAt(11) '3', index 2, remind_user3, while null or "remind_user9" falls to
		// remind_user4.
		if (photo != null && photo.matches("remind_user[1-8]")) {
			return PORTRAITS[photo.charAt(11) - '1'];
		}
		return R.drawable.remind_user4;
	}
}
