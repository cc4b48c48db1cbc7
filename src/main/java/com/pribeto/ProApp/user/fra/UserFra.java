/*
 * Drives the user account tab: it inflates a screen whose rows open account, member, password,
 * settings, feedback and about screens, checks for an app update, or log the user out. One shared
 * click listener routes each tap by view id. Logout checks the network, shows a progress dialog,
 * removes the push alias on a worker thread and posts a logout request. On a confirmed success it
 * clears the stored login state and swaps in the login fragment. The progress dialog field is
 * created on the logout click and dismissed by the HTTP callbacks, and on each resume the local
 * message table drives the host activity's red-dot badge.
 */
package com.pribeto.ProApp.user.fra;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.base.BaseFra;
import com.pribeto.ProApp.db.dao.DBOpenHelper;
import com.pribeto.ProApp.localalarm.LocalAlarmManager;
import com.pribeto.ProApp.main.MainActivity;
import com.pribeto.ProApp.user.DowloadAPK;
import com.pribeto.ProApp.user.act.AboutUsAct;
import com.pribeto.ProApp.user.act.ChangePwdAct;
import com.pribeto.ProApp.user.act.FeedBackAct;
import com.pribeto.ProApp.user.act.MemberAct;
import com.pribeto.ProApp.user.act.SelfInfoAct;
import com.pribeto.ProApp.user.act.SettingAct;
import com.pribeto.ProApp.utils.JsonReplaceUtils;
import com.pribeto.ProApp.utils.JudgeNetworkState;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.message.proguard.k;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFra extends BaseFra {

    RelativeLayout aboutUs;
    RelativeLayout changePwd;//修改密码
    RelativeLayout selfinfo;
    RelativeLayout setmember;//设置
    RelativeLayout memberManger;//成员管理
    RelativeLayout feedback;//建议反馈
    TextView exit_user;//退出
    /**
     * Created on each logout click before quit() is called; the request callbacks in quit()
     * dismiss it, so it must be assigned before the request is sent.
     */
    private ProgressDialog pDialog;

    private RelativeLayout user_check;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_main_user, container, false);
        aboutUs = (RelativeLayout) rootView.findViewById(R.id.user_aboutus);
        selfinfo = (RelativeLayout) rootView.findViewById(R.id.user_selfinfo);
        changePwd = (RelativeLayout) rootView.findViewById(R.id.user_pwd);
        setmember = (RelativeLayout) rootView.findViewById(R.id.user_set);
        memberManger = (RelativeLayout) rootView.findViewById(R.id.user_member);
        feedback = (RelativeLayout) rootView.findViewById(R.id.user_feedback);
        exit_user = (TextView) rootView.findViewById(R.id.exit_user);
        user_check = (RelativeLayout) rootView.findViewById(R.id.user_check);

        // Every row shares the one listener, which tells them apart by view id, so a new row needs
        // both its id here and a matching case in onClick.
        user_check.setOnClickListener(onclick);
        aboutUs.setOnClickListener(onclick);
        selfinfo.setOnClickListener(onclick);
        changePwd.setOnClickListener(onclick);
        setmember.setOnClickListener(onclick);
        memberManger.setOnClickListener(onclick);
        feedback.setOnClickListener(onclick);
        exit_user.setOnClickListener(onclick);

        return rootView;
    }



    /**
     * As an instance field initializer this runs before onCreateView, so the listener is already
     * non-null when the rows register it.
     */
    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.user_selfinfo:
                    startActivity(new Intent(getActivity(), SelfInfoAct.class));
                    // The custom slide animation is applied after startActivity so that it
                    // replaces the default transition for this launch.
                    getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                    break;
                case R.id.user_member:
                    startActivity(new Intent(getActivity(), MemberAct.class));
                    getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                    break;
                case R.id.user_pwd:
                    startActivity(new Intent(getActivity(), ChangePwdAct.class));
                    getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                    break;
                case R.id.user_set:
                    startActivity(new Intent(getActivity(), SettingAct.class));
                    getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                    break;
                case R.id.user_feedback:
                    startActivity(new Intent(getActivity(), FeedBackAct.class));
                    getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                    break;
                case R.id.user_aboutus:
                    startActivity(new Intent(getActivity(), AboutUsAct.class));
                    getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                    break;
                case R.id.user_check:
                    // The toast below reads the static DowloadAPK.isNew right after checkUpdate()
                    // returns, so it reflects whatever that flag holds at that moment.
                    DowloadAPK down=new DowloadAPK(getActivity());
                    down.checkUpdate();
                    if(DowloadAPK.isNew){
                        Toast.makeText(getActivity(),"已是最新版本，无须更新",Toast.LENGTH_SHORT).show();
                    }

                    break;
                case R.id.exit_user:
                    // Without a connection no request is made and the user stays logged in; only
                    // the prompt dialog is shown.
                    if (JudgeNetworkState.isConnected(UserFra.this.getActivity())) {
                        pDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        pDialog.setMessage("退出中...");
                        //点击对话框外的区域不能取消对话框(要放在show()前面才有效)
                        pDialog.setCanceledOnTouchOutside(false);
                        pDialog.show();
                        getUserID();
                        SharedPreferences sp = UserFra.this.getActivity().getSharedPreferences("PHHC", Context.MODE_PRIVATE);
                        // Read on the UI thread and captured as final so the worker thread below
                        // can use it.
                        final String aliasRuleSP = sp.getString("aliasRule", "");
                        // Alias removal runs off the UI thread, and quit() does not wait for it,
                        // so logout proceeds whether or not the alias is removed; its exceptions
                        // are only printed.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                //删除推送别名
                                try {
                                    mPushAgent.removeAlias(aliasRuleSP, "gyb365");
                                } catch (k.e e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        // Sends the logout request; the dialog shown above is dismissed only by
                        // this request's callbacks.
                        quit();

                    }else {
                        showDialog("提示","当前网络不可用，请检查网络设置");
                    }

                    break;
            }
        }
    };

    /**
     * Posts the logout as a single form field "json" holding userID, type "a" and an empty device.
     * Success needs two checks: the top-level result must be "200" and data.stateCode must be
     * "100", e.g. {"result":"200","data":{"stateCode":"100"}} clears local state. A result of
     * "200" with another stateCode shows data.errorReason, any other result shows the "error"
     * field, and an unparsable body shows the generic failure message.
     */
    private void quit() {
        String url = "http://apptest.health-service.example:8111/guarder/api/user/loginOut";
        RequestParams params = new RequestParams();
        JSONObject obj = new JSONObject();
        try {
            obj.put("userID", getUserID());
            obj.put("type", "a");
            obj.put("device", "");
            // Logs the request body before sending.
            LogUtils.e(obj.toString());
            params.addBodyParameter("json", obj.toString());
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    pDialog.dismiss();
                    LogUtils.e("退出请求失败");
                    showDialog("提示", "退出失败");
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // The raw body goes through JsonReplaceUtils before parsing; the parsed value
                    // and the logged value are both the normalized text.
                    String resultValue = JsonReplaceUtils.commonReplaceMethod(responseInfo.result);
                    LogUtils.e("退出请求成功");
                    pDialog.dismiss();
                    try {
                        LogUtils.e("退出请求返回json" + resultValue);
                        JSONObject baseData = new JSONObject(resultValue);
                        if (baseData.getString("result").equals("200")) {
                            JSONObject data = baseData.getJSONObject("data");
                            if (data.getString("stateCode").equals("100")) {
                                clearLocalData(getUserID());
                                SharedPreferences mySharedPreferences = getActivity().getSharedPreferences("DrugRemaind", Context.MODE_PRIVATE);
                                // Drops the selected member kept in the separate "DrugRemaind"
                                // preferences so no member carries over to the next login.
                                mySharedPreferences.edit().remove("memberID").commit();
                                // Cancels the scheduled local reminders so none fire for the
                                // logged-out account.
                                LocalAlarmManager.unregisterAllLocalNotifications(getActivity());
                                showDialog("提示", "退出成功");
                            } else {// 失败
                                // The dialog was already dismissed above; this second call leaves
                                // it closed.
                                pDialog.dismiss();
                                showDialog("提示", data.getString("errorReason"));
                            }
                        } else {// 异常
                            pDialog.dismiss();
                            showDialog("提示", baseData.getString("error"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showDialog("提示", "退出失败");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the stored push alias first, unconditionally; with a null or empty userID it stops
     * there, leaving the account table, the stored userID and the current fragment untouched.
     */
    private void clearLocalData(String userID) {
        getActivity().getSharedPreferences("PHHC", Context.MODE_PRIVATE).edit().putString("aliasRule", "").commit();
        if (userID == null || userID.equals("")) {
            return;
        }
        //更新成员登出
        String sql = "update accountInfoTable set state = '0' where userID = ?";
        // Marks the account row as logged out (state '0') with a bound parameter, so only rows for
        // this userID change.
        DBOpenHelper.newInstanceOflocaDB(getActivity()).getWritableDatabase().execSQL(sql, new Object[]{userID});

        // Blanking the stored userID is what later makes onResume skip the message query, since it
        // treats an empty id as no user.
        getActivity().getSharedPreferences("PHHC", Context.MODE_PRIVATE).edit().putString("userID", "").commit();
        // Replaces the pager container's content with the login fragment, so the user lands on the
        // login screen after logout.
        getFragmentManager().beginTransaction().replace(R.id.fragment_pager, LoginFra.getInstance()).commit();
        getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    /**
     * Sets the host activity's red dot from the sendMessageTable rows of the current user: the
     * first row whose hasRead is "1" shows the dot and ends the scan, and each other row hides it.
     * For rows "0","1" the dot is hidden then shown; with no rows the dot keeps its previous
     * state.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The cast requires this fragment to be hosted by MainActivity.
        MainActivity main = (MainActivity) getActivity();
        // With no logged-in user the query is skipped and the dot is left as it was.
        if (getUserID() == null || getUserID().equals("")) {
            return;
        }
        String sql = "select hasRead from sendMessageTable where userID = ?";
        Cursor cursor = DBOpenHelper.newInstanceOflocaDB(getActivity()).getWritableDatabase().rawQuery(sql, new String[]{getUserID()});
        while (cursor.moveToNext()) {
            if (cursor.getString(0).equals("1")) {
                main.getIv_red_dot().setVisibility(View.VISIBLE);
                // Closed here because the early return skips the close after the loop.
                cursor.close();
                return;
            } else {
                main.getIv_red_dot().setVisibility(View.GONE);
            }
        }
        cursor.close();
    }
}
