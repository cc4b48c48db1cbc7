/*
 * Lists the current user's family members from localDB and lets the user open a member's details
 * or add a new one. onCreate reads userID from the "PHHC" preferences and wires the list's item
 * clicks. Each onResume queries memberInfoTable on a background thread and passes the rows to the
 * handler, which replaces the list and sets a new adapter on the UI thread. The list field is
 * shared: the add button checks its size and item clicks index into it, so both use the rows from
 * the latest finished load.
 */
package com.pribeto.ProApp.user.act;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.base.BaseAct;
import com.pribeto.ProApp.db.model.MemberManagerBean;
import com.pribeto.ProApp.user.adapter.MemberManagerApdater;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 家庭成员管理页面
 */
public class MemberAct extends BaseAct {
    @ViewInject(R.id.my_member_back)
    FrameLayout member_back;
    @ViewInject(R.id.add_familyMember)
    ImageButton add_member;
    @ViewInject(R.id.listview)
    ListView listview;
    /**
     * Set to an empty list in onCreate, so a tap on add before the first load finishes passes the
     * size check.
     */
    private List<MemberManagerBean> list;
    private MemberManagerBean managerBean;
    private MemberManagerApdater apdater;
    private String userID;


    @OnClick({R.id.my_member_back, R.id.add_familyMember})
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.my_member_back:
                finish();
                overridePendingTransition(R.anim.enter_from_left,R.anim.exit_to_right);
                break;
            case R.id.add_familyMember:
                // The cap is four listed members, and the user's own row is not among them because
                // the query excludes it; only an exact count of 4 blocks adding.
                if (list.size() == 4) {
                    showDialog("提示", "家庭成员已达到上限，不能添加", this);
                } else {
                    startActivity(new Intent(this, AddMemberAct.class).putExtra("add", "add"));
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myuser_member_manger);
        SharedPreferences sp = getSharedPreferences("PHHC", MODE_PRIVATE);
        // RegistAct saves this key under the same preferences name when a registration succeeds.
        userID = sp.getString("userID", "");

        // Must follow setContentView so the annotated views can be found, and must come before
        // listview is used just below.
        ViewUtils.inject(this);

        list = new ArrayList<MemberManagerBean>();

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MemberAct.this, MemberDetailAct.class);
                // position indexes straight into list because the adapter was built from this same
                // list object.
                String memberID = list.get(position).getMemberID();
                String titleName = list.get(position).getNickName();
                intent.putExtra("memberID", memberID);
                intent.putExtra("titleName", titleName);
                MemberAct.this.startActivity(intent);
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            }
        });
    }

    @Override
    protected void onResume() {
        // Loading here rather than in onCreate means returning from AddMemberAct or
        // MemberDetailAct shows any changed rows.
        super.onResume();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both placeholders get userID; the second drops the row whose memberID equals
                // userID, which is the account's own row that RegistAct inserts at registration.
                String sql = "select memberID,nickName,photo from memberInfoTable where userID = ? and memberID != ?";
                Cursor cursor = localDB.rawQuery(sql, new String[] { userID, userID });
                List<MemberManagerBean> rows = new ArrayList<MemberManagerBean>();// the shown list changes on the UI thread only
                while (cursor.moveToNext()) {
                    managerBean = new MemberManagerBean(cursor.getString(0), cursor.getString(1), cursor.getString(2));
                    rows.add(managerBean);
                }
                // what is 1, but handleMessage does not check it and only casts obj.
                handler.obtainMessage(1, rows).sendToTarget();
            }
        }).start();

    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the UI
     * thread, where views may be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            list = (List<MemberManagerBean>) msg.obj;
            // A fresh adapter is built on each load instead of updating the old one.
            apdater = new MemberManagerApdater(MemberAct.this, list);
            listview.setAdapter(apdater);
        }
    };
}
