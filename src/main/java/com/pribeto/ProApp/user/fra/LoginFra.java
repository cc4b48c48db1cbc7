/*
 * Runs the login screen as a fragment: it reads a phone number and password, checks the number's
 * format, and POSTs a JSON body with the MD5 of the password and the stored device token to the
 * login endpoint through a shared xUtils HttpUtils. On success it saves the userID and push alias
 * in shared preferences and compares the server's updateTime with the local accountInfoTable row,
 * choosing between a first-time insert, a quick re-login that only rebuilds alarms, or a full sync
 * via downloadData. downloadData clears this user's drug, take-time and member rows and refills
 * them from the sync response. The callbacks depend on fields set by earlier steps: device_token
 * by checkAccountPassword, and userID and localDB by the login response.
 */
package com.pribeto.ProApp.user.fra;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.base.BaseFra;
import com.pribeto.ProApp.db.dao.DBOpenHelper;
import com.pribeto.ProApp.localalarm.AlarmQueries;
import com.pribeto.ProApp.localalarm.LocalAlarmManager;
import com.pribeto.ProApp.main.MainActivity;
import com.pribeto.ProApp.user.act.ForgetPwdAct;
import com.pribeto.ProApp.user.act.RegistAct;
import com.pribeto.ProApp.utils.AbMd5;
import com.pribeto.ProApp.utils.JsonReplaceUtils;
import com.pribeto.ProApp.utils.LogUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.message.proguard.k;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录作为一个fragment 只有用户登录成功后才会切换成用户主页面
 */
public class LoginFra extends BaseFra {

    /**
     * One instance is created when the class loads, and getInstance returns that same object on
     * every call.
     */
    private static LoginFra instance = new LoginFra();
    private Button forget_pwd,regist,button_login;
    private EditText input_cellphone,input_password;
    /**
     * A single HttpUtils sends both the login request and the sync request.
     */
    private HttpUtils httpUtils=new HttpUtils();
    /**
     * mobileNumber and pwd are captured on each login click and read again by insertAccount.
     * userID is set only when a login response is accepted, and downloadData and every insert
     * helper read it.
     */
    private String mobileNumber,pwd,userID;
    /**
     * device_token is loaded from preferences in checkAccountPassword and later joined into the
     * push alias. dtype is set to "a" on each login click.
     */
    private String device_token,dtype;
    /**
     * pDialog is shown for the whole login request, and each branch of the login callback
     * dismisses it.
     */
    private ProgressDialog pDialog;
    private ProgressDialog progressDialog;
    /**
     * localDB is opened in the login success callback. downloadData's callback and the insert
     * helpers write through it, so they only work after a login response has arrived.
     */
    private SQLiteDatabase localDB;
    private ImageButton back_login;

    public static LoginFra getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout and routes all four clickable views to the one shared onclick
        // listener.
        View rootView = inflater.inflate(R.layout.act_myuser_login, container, false);
        regist=(Button) rootView.findViewById(R.id.button_register);
        regist.setOnClickListener(onclick);
        forget_pwd=(Button) rootView.findViewById(R.id.forget_password);
        forget_pwd.setOnClickListener(onclick);
        button_login=(Button) rootView.findViewById(R.id.button_login);
        button_login.setOnClickListener(onclick);
        input_cellphone=(EditText) rootView.findViewById(R.id.input_cellphone);
        input_password=(EditText) rootView.findViewById(R.id.input_password);
         back_login = (ImageButton) rootView.findViewById(R.id.back_login);
        back_login.setOnClickListener(onclick);
        return rootView;
    }

    /**
     * 点击button的监听
     */
    private View.OnClickListener onclick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's ID.
            switch (v.getId()){
                // The host is cast to MainActivity, so this branch needs that activity as host. It
                // performs a click on the activity's service button to leave the login screen.
                case R.id.back_login:
                    ((MainActivity) getActivity()).getRb_service().performClick();
                    break;
                //登陆按钮的点击事件
                case R.id.button_login:
                    // The text is taken as typed, without trimming, so a stray space makes the
                    // phone pattern check fail.
                    mobileNumber = input_cellphone.getText().toString();
                    pwd = input_password.getText().toString();
                    dtype="a";
                    //验证请求网络
                    checkAccountPassword(mobileNumber, pwd);
                    break;
                //忘记密码的点击事件
                case R.id.forget_password:
                    // Opens the forgotten-password screen and slides it in from the right.
                    startActivity(new Intent(getActivity(), ForgetPwdAct.class));
                    //切换动画
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);

                    break;
                //注册的点击事件
                case R.id.button_register:
                    // The activity, not the fragment, starts the registration screen with request
                    // code 1001, so the result is delivered to the activity's onActivityResult.
                    getActivity().startActivityForResult(new Intent(getActivity(), RegistAct.class),1001);
                    //切换动画
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);

                    break;
            }
        }
    };

    /**
     * 验证手机号或密码是否正确
     * @param mobileNumber 输入的手机号
     * @param pwd 输入的密码
     */
    private void checkAccountPassword(String mobileNumber, String pwd) {
        // matches() must cover the whole string, so the number needs exactly 11 digits with a
        // leading 1. For example, "13800000000" passes, while "1380000000" (10 digits) or
        // "+8613800000000" shows the wrong-number dialog instead.
        if (mobileNumber.matches("1[0-9]{10}")) {
            // The dialog cannot be dismissed by a touch outside it, so it stays until one of the
            // request callbacks dismisses it.
            pDialog = new ProgressDialog(this.getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            pDialog.setMessage("登陆中...");
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
            RequestParams params = new RequestParams();
            JSONObject json = new JSONObject();
            SharedPreferences preferences = getActivity().getSharedPreferences("PHHC",Context.MODE_PRIVATE);
             // When no token is stored, this is "", and the alias built later becomes just
             // "userID@".
             device_token = preferences.getString("device_token","");
            try {
                json.put("mobileNumber", mobileNumber);
                // The server receives the MD5 hash, not the typed password. insertAccount stores
                // the same hash locally.
                json.put("pwd", AbMd5.MD5(pwd));
                json.put("dtype", dtype);
                json.put("device", device_token);
                // The whole payload travels as one form field named "json".
                params.addBodyParameter("json", json.toString());
                LogUtils.e("登陆请求的参数是："+params.toString());
                //和服务器联网获取数据
                getUserData(params);
            } catch (Exception e) {
                // If building the JSON fails, the dialog is closed and no request is sent.
                pDialog.dismiss();
                e.printStackTrace();
            }
        } else {
            //手机号不正确的弹窗提示
            AlertDialog alertDialog = getAlertDialogWithCellphoneWrong();
            // A badly formed number never reaches the network, and only this alert is shown.
            alertDialog.show();
        }
    }

    /**
     * 获取用户的信息
     * @param params 登录请求的参数
     */
    private void getUserData(RequestParams params) {
        // The POST is asynchronous: this method returns at once, and the outcome is handled in
        // onSuccess or onFailure.
        httpUtils.send(HttpRequest.HttpMethod.POST,
                "http://apptest.example:8111/guarder/api/user/login",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> requestResult) {
                        // A writable database is fetched on every successful response and kept in
                        // localDB for downloadData and the insert helpers.
                        localDB=DBOpenHelper.newInstanceOflocaDB(getActivity()).getWritableDatabase();
                        //验证结果
                        try {
                            // The raw body is passed through JsonReplaceUtils before it is parsed.
                            String newResult = JsonReplaceUtils.commonReplaceMethod(requestResult.result);
                            JSONObject baseData = new JSONObject(newResult);
                            // Success takes two checks: outer "result" must be "200" and inner
                            // "stateCode" must be "100". Any other value shows the server's own
                            // message in a dialog.
                            if (baseData.getString("result").equals("200")) {
                                JSONObject data = baseData.getJSONObject("data");
                                final String aliasRule;
                                if (data.getString("stateCode").equals("100")) {

                                    // userID is stored in the field for the later sync and in
                                    // preferences. The alias "userID@device_token" is also saved
                                    // there.
                                    userID = data.getString("userID");
                                    //保存该用户的ID
                                    getActivity().getSharedPreferences("PHHC",Context.MODE_PRIVATE).edit().putString("userID", data.getString("userID")).commit();
                                    //获取别名设置规则
                                    aliasRule=userID+"@"+device_token;
                                    //保存别名规则
                                    getActivity().getSharedPreferences("PHHC",Context.MODE_PRIVATE).edit().putString("aliasRule", aliasRule).commit();
                                    //设置别名
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // mPushAgent is inherited from BaseFra. Registration
                                            // runs on a separate thread, and any exception is only
                                            // printed, so the login flow continues either way.
                                            try {
                                                mPushAgent.addAlias(aliasRule, "gyb365");
                                            } catch (k.e e) {
                                                e.printStackTrace();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).start();


                                    //查询本地的用户表中当前用户ID对应的updateTime
                                    String querySql="select updateTime from accountInfoTable where userID=?";
                                    // Any rows found leave the last one's updateTime in the
                                    // variable. When no row exists it stays null, and null or
                                    // empty is treated as a user new to this device. In that case
                                    // downloadData starts the async sync and insertAccount writes
                                    // the account row at once.
                                    Cursor cursor=localDB.rawQuery(querySql,new String[]{data.getString("userID")});
                                    String updateTime=null;
                                    while (cursor.moveToNext()){
                                        updateTime=cursor.getString(0);
                                    }
                                    cursor.close();
                                    //根据查询结果进行不同的判断
                                    if (updateTime==null||updateTime.equals("")){

                                        //下行数据请求,并插入数据库
                                        downloadData();
                                        //本地用户不存在，直接向用户表插入数据
                                        insertAccount(data,localDB);
                                    }else{
                                        // Equal timestamps mean the local tables already match the
                                        // server, so no sync is done. The account is marked logged
                                        // in and the alarms are rebuilt.
                                        String serverTime=data.getString("updateTime");

                                        if (serverTime.equals(updateTime)){
                                            //状态置为1表示已登陆
                                            String sql="update accountInfoTable set state = '1' where userID = ?";

                                            // state '1' marks this account as the logged-in one.
                                            localDB.execSQL(sql, new Object[]{data.getString("userID")});

                                            //获取药箱名称
                                            String cropName = getActivity().getSharedPreferences("PHHC",Context.MODE_PRIVATE).getString("drugStoreName","");
                                            // getUserID() is inherited from BaseFra, and alarms
                                            // are created only when it is non-empty. The alarm
                                            // call receives the stored drugStoreName, or a fixed
                                            // default name when none is stored, and the reminder
                                            // switch is then saved as on.
                                            AlarmQueries queries = new AlarmQueries(localDB);
                                            if (getUserID()!=null&&!getUserID().equals("")){
                                                if (cropName!=null&&!cropName.equals("")){
                                                //创建系统的闹钟 需要用户id和药箱名称
                                                LocalAlarmManager.createAlarmClock(getUserID(), cropName, queries, getActivity());
                                                    LogUtils.e("有邀请码的本地提醒创建成功了");
                                                }else{
                                                    LocalAlarmManager.createAlarmClock(getUserID(), "购药宝", queries, getActivity());
                                                    LogUtils.e("没有邀请码的本地提醒创建成功了");
                                                }
                                                //保存提醒的开关状态
                                                getActivity().getSharedPreferences("PHHC",Context.MODE_PRIVATE).edit().putBoolean("isButtonChecked", true).commit();


                                            }

                                        }else{
                                            // On different timestamps, downloadData starts
                                            // asynchronously, so the row update below runs before
                                            // the sync data arrives.
                                            LogUtils.e("当前本地updateTime为"+updateTime+"---服务器updateTime为"+serverTime);
                                            //下行数据请求,并插入数据库
                                            downloadData();
                                            //更新用户主表中的updateTime，状态置为1表示已登陆
                                            String sql="update accountInfoTable set updateTime = ?, state = '1' where userID = ?";
                                            // Storing the server's updateTime means the next login
                                            // takes the quick path if the server data has not
                                            // changed.
                                            localDB.execSQL(sql, new Object[]{serverTime, data.getString("userID")});

                                        }

                                    }

                                    // Each accepted login ends here. The dialog is closed and
                                    // UserFra replaces this fragment in fragment_pager, without
                                    // waiting for any sync that is still running.
                                    pDialog.dismiss();
                                    //跳转到个人页面
                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_pager, new UserFra()).commit();

                                } else {
                                    // The request was handled, but the credentials were rejected.
                                    // The server's errorReason is shown.
                                    pDialog.dismiss();
                                    //输入的密码或手机号有误
                                    showDialog("提示", data.getString("errorReason"));
                                }
                            } else {
                                // The outer result was not "200", so the server's error text is
                                // shown instead.
                                pDialog.dismiss();
                               showDialog("提示", baseData.getString("error"));
                            }
                        } catch (Exception e) {
                            // A parse or database error closes the dialog and prints the stack
                            // trace, without a message to the user.
                            pDialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On a network failure only the dialog is closed and a log is written. The
                        // user sees no message.
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                        LogUtils.e("请求失败");
                    }
                });
    }

    /**
     * 本地更新的数据插入用户主表
     * @param data   返回的数据中的data
     * @param localDB  本地数据库
     */
    //账户表插入数据（根据返回的结果）
    private void insertAccount(JSONObject data, SQLiteDatabase localDB) throws JSONException {
        //插入当前的账户信息，状态值为1
        String acountSql = "insert into accountInfoTable (userID, mobileNumber, password,updateTime,inviteCode,state) values(?,?,?,?,'','1')";

        // Writes the account row from the entered phone number and the MD5 of the entered
        // password. The server supplies userID and updateTime, inviteCode is set to '', and state
        // '1' marks it logged in.
        LogUtil.e("往账户表插入的sql语句是："+acountSql);
        localDB.execSQL(acountSql, new Object[]{data.getString("userID"), mobileNumber, AbMd5.MD5(pwd), data.getString("updateTime")});

    }

    /**
     * 下行数据请求
     */
    private void downloadData(){
        // The sync request sends only the userID field, so this must run after the login response
        // has set it.
        RequestParams params =new RequestParams();
        JSONObject json = new JSONObject();
        try {
            json.put("userID",userID);
            params.addBodyParameter("json",json.toString());
            // The sync runs asynchronously. Its callback writes through localDB, which the login
            // callback opened.
            httpUtils.send(HttpRequest.HttpMethod.POST,
                    "http://apptest.example:8111/guarder/api/user/synchGet", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            LogUtils.e("下行数据请求失败");
                            LogUtils.e(msg);

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            LogUtils.e("下行数据请求成功");
                            try {
                                String resultValue = JsonReplaceUtils.commonReplaceMethod(responseInfo.result);
                                LogUtils.e("获取下行返回的json:"+resultValue);
                                JSONObject baseData = new JSONObject(resultValue);
                                // Uses the same two-level status check as login: "result" must be
                                // "200" and "stateCode" must be "100".
                                if (baseData.getString("result").equals("200")) {
                                    JSONObject data = baseData.getJSONObject("data");
                                    if (data.getString("stateCode").equals("100")) {

                                        //先删除此账户相关的所有表数据
                                        String sql2 = "delete  from drugInfoTable where userID = ?";
                                        String sql3 = "delete  from takeTimeTable where userID = ?";
                                        String sql4 = "delete  from memberInfoTable where userID = ?";
                                        // Removing this user's rows first lets a repeated sync
                                        // refill the three tables without duplicating them. Other
                                        // users' rows and accountInfoTable are left alone.
                                        localDB.execSQL(sql2, new Object[]{userID});
                                        localDB.execSQL(sql3, new Object[]{userID});
                                        localDB.execSQL(sql4, new Object[]{userID});

                                        //会员表插入数据
                                        if(data.getString("memberList") != null&&!data.getString("memberList").equals("")){
                                            // memberList arrives as a JSON string inside data and
                                            // is parsed a second time here.
                                            JSONArray memberArray=new JSONArray(data.getString("memberList"));

                                            // An entry whose memberID is "NULL Collection" is a
                                            // marker, not a record. For [A, marker] only A is
                                            // inserted, a lone [marker] inserts nothing, and any
                                            // other list, such as [A, B], is inserted in full.
                                            if (memberArray.length()==2){
                                                JSONObject memberObj_s=(JSONObject) memberArray.get(1);
                                                String memberID_s=memberObj_s.getString("memberID");
                                                if (memberID_s.equals("NULL Collection")){
                                                    JSONObject memberObj=(JSONObject) memberArray.get(0);
                                                    String isFamily;
                                                    // isFamily is "1" only for the member whose ID
                                                    // equals the logged-in userID, and "0" for everyone
                                                    // else.
                                                    if(userID.equals(memberObj.getString("memberID"))){
                                                        isFamily="1";
                                                    }else{
                                                        isFamily="0";
                                                    }
                                                    insertIntoMemberDB(memberObj, isFamily);
                                                }else {
                                                    insetIntoMemerDBAll(memberArray);
                                                }
                                            }else if (memberArray.length()==1){
                                                JSONObject memberObj=memberArray.getJSONObject(0);
                                                if (!memberObj.getString("memberID").equals("NULL Collection")){
                                                    insetIntoMemerDBAll(memberArray);
                                                }
                                            }else{
                                                insetIntoMemerDBAll(memberArray);
                                            }
                                        }

                                        //服药时间表插入数据
                                        if(data.getString("takeTimeList") != null&&!data.getString("takeTimeList").equals("")){
                                            // takeTimeList uses the same marker rule as the member
                                            // list. Each real entry carries a nested takeDrugTimes
                                            // object, which holds the date, times and state.
                                            JSONArray takeTimeArray=new JSONArray(data.getString("takeTimeList"));
                                            if (takeTimeArray.length()==2){
                                                JSONObject takeTimeObj_s=(JSONObject) takeTimeArray.get(1);
                                                String memberID_s=takeTimeObj_s.getString("memberID");
                                                if(memberID_s.equals("NULL Collection")){
                                                    JSONObject takeTimeObj=(JSONObject) takeTimeArray.get(0);
                                                    JSONObject takeTimeDrugObj= takeTimeObj.getJSONObject("takeDrugTimes");

                                                    insertTakeTimeDB(takeTimeObj, takeTimeDrugObj);
                                                }else {
                                                    insetTakeTimeDBAll(takeTimeArray);
                                                }
                                            }else if (takeTimeArray.length()==1){
                                                JSONObject takeTimeObj_s=takeTimeArray.getJSONObject(0);
                                                if (!takeTimeObj_s.getString("memberID").equals("NULL Collection")){
                                                    insetTakeTimeDBAll(takeTimeArray);
                                                }
                                            }else{
                                                insetTakeTimeDBAll(takeTimeArray);
                                             }

                                        }
                                        //药品信息表插入数据
                                        if(data.getString("drugList") != null&&!data.getString("drugList").equals("")){
                                            // drugList follows the same marker rule. drugObj is
                                            // read before the check but inserted only when the
                                            // second entry is the marker.
                                            JSONArray drugArray=new JSONArray(data.getString("drugList"));
                                            if (drugArray.length()==2){
                                            JSONObject drugObj_s=(JSONObject)drugArray.get(1);
                                            String memberID_s=drugObj_s.getString("memberID");
                                            JSONObject drugObj=(JSONObject) drugArray.get(0);
                                            if(memberID_s.equals("NULL Collection")){

                                                insertDrugInfoDB(drugObj);
                                            }else {

                                                insertDrugInfoDBAll(drugArray);
                                            }
                                            }else if(drugArray.length()==1){
                                                JSONObject drugObj_s=drugArray.getJSONObject(0);
                                                    if (!drugObj_s.getString("memberID").equals("NULL Collection")){
                                                        insertDrugInfoDBAll(drugArray);

                                                    }
                                            }else{
                                                insertDrugInfoDBAll(drugArray);

                                            }
                                        }
                                        //获取药箱名称
                                        String cropName = mActivity.getSharedPreferences("PHHC",Context.MODE_PRIVATE).getString("drugStoreName","");
                                        //创建系统的闹钟 需要用户id和药箱名称
                                        AlarmQueries queries = new AlarmQueries(localDB);
                                        // After the tables are refilled, alarms are rebuilt from
                                        // the fresh data, again with the stored drugStoreName or
                                        // the fixed default name. mActivity is inherited from
                                        // BaseFra.
                                        if (userID!=null&&!userID.equals("")){
                                            if (cropName!=null&&!cropName.equals("")){
                                                //创建系统的闹钟 需要用户id和药箱名称
                                                LocalAlarmManager.createAlarmClock(userID, cropName, queries, mActivity);
                                                LogUtils.e("有邀请码的本地提醒创建成功了");
                                            }else {

                                                //创建系统的闹钟 需要用户id和药箱名称
                                                LocalAlarmManager.createAlarmClock(userID, "购药宝", queries, mActivity);
                                                LogUtils.e("没有邀请码的本地提醒创建成功了");
                                            }
                                        }

                                    } else {
                                        // A rejected sync shows the server's message, but the
                                        // login flow has already moved on to UserFra.
                                        showDialog("提示", data.getString("errorReason"));
                                    }
                                } else {
                                    showDialog("提示", baseData.getString("error"));
                                }

                            } catch (Exception e) {
                                // An exception here stops the remaining deletes or inserts and is
                                // only printed.
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts every element in array order, marker entries included, so callers filter markers out
     * before calling it.
     */
    private void insertDrugInfoDBAll(JSONArray drugArray) throws JSONException {
        for (int i=0;i<drugArray.length();i++){
            JSONObject drugObj=(JSONObject) drugArray.get(i);
            insertDrugInfoDB(drugObj);
        }
    }

    /**
     * userID comes from the field, not the JSON entry. Each listed key must be present, or
     * getString throws a JSONException that ends the whole sync callback.
     */
    private void insertDrugInfoDB(JSONObject drugObj) throws JSONException {
        String sql = "insert into drugInfoTable (userID,basicDrugID,drugName,guideDrugID,memberID,productDrugID,remark) values(?,?,?,?,?,?,?)";
        Object[] args = new Object[]{
                userID,
                drugObj.getString("basicDrugID"),
                drugObj.getString("drugName"),
                drugObj.getString("guideDrugID"),
                drugObj.getString("memberID"),
                drugObj.getString("productDrugID"),
                drugObj.getString("remark")};
        LogUtils.e("下行数据插入服药时间表的sql语句是："+sql);
        // Column and argument order must match one-to-one: seven placeholders for seven values.
        localDB.execSQL(sql, args);
    }

    /**
     * Passes each entry together with its nested takeDrugTimes object. An entry without that
     * object throws and stops the loop.
     */
    private void insetTakeTimeDBAll(JSONArray takeTimeArray) throws JSONException {
        for (int i=0;i<takeTimeArray.length();i++){
            JSONObject takeTimeObj=takeTimeArray.getJSONObject(i);
            JSONObject takeTimeDrugObj= takeTimeObj.getJSONObject("takeDrugTimes");
            insertTakeTimeDB(takeTimeObj,takeTimeDrugObj);
        }
    }



    /**
     * Computes isFamily separately for each member, so only the entry matching userID is flagged
     * "1".
     */
    private void insetIntoMemerDBAll(JSONArray memberArray) throws JSONException {
        for (int i=0;i<memberArray.length();i++){
            JSONObject memberObj=memberArray.getJSONObject(i);
            String isFamily;
            if(userID.equals(memberObj.getString("memberID"))){
                isFamily="1";
            }else{
                isFamily="0";
            }
            insertIntoMemberDB(memberObj, isFamily);
        }
    }

    //服药时间表插入数据
    private void insertTakeTimeDB(JSONObject takeTimeObj, JSONObject takeTimeDrugObj) throws JSONException {
        String sql;
        Object[] args;
        // When the server sends an empty takeState, one "0" is built per comma-separated time. For
        // example, takeTimes "08:00,12:00,18:00" splits into 3, and the loop skips i=0 because the
        // starting "0" covers it, giving "0,0,0".
        String takeState = "0";
        if(takeTimeDrugObj.getString("takeState").equals("")||takeTimeDrugObj.getString("takeState")  == null){
            String takeTimes = takeTimeDrugObj.getString("takeTimes");
            String[] take_times = takeTimes.split(",");
            // 每个服药时间对应一个未服用状态
            for (int i = 0; i < take_times.length; i++) {
                if (i == 0) {
                    continue;
                } else {
                    takeState += ",0";
                }
            }
            // The takeFrequency column is filled from the JSON key takeFreqCount, and takeDate and
            // takeTimes come from the nested object.
            sql = "insert into takeTimeTable (userID,basicDrugID,guideDrugID,memberID,productDrugID,takeCycle,takeDose,takeDoseUnit,takeDate,takeState,takeTimes,takeFrequency,takeMethod,takeNote) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            args = new Object[]{
                    userID,
                    takeTimeObj.getString("basicDrugID"),
                    takeTimeObj.getString("guideDrugID"),
                    takeTimeObj.getString("memberID"),
                    takeTimeObj.getString("productDrugID"),
                    takeTimeObj.getString("takeCycle"),
                    takeTimeObj.getString("takeDose"),
                    takeTimeObj.getString("takeDoseUnit"),
                    takeTimeDrugObj.getString("takeDate"),
                    takeState,
                    takeTimeDrugObj.getString("takeTimes"),
                    takeTimeObj.getString("takeFreqCount"),
                    takeTimeObj.getString("takeMethod"),
                    takeTimeObj.getString("takeNote")};
        }else{
            // When the server sends a takeState, it is stored unchanged. That is the only
            // difference from the branch above.
            sql = "insert into takeTimeTable (userID,basicDrugID,guideDrugID,memberID,productDrugID,takeCycle,takeDose,takeDoseUnit,takeDate,takeState,takeTimes,takeFrequency,takeMethod,takeNote) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            args = new Object[]{
                    userID,
                    takeTimeObj.getString("basicDrugID"),
                    takeTimeObj.getString("guideDrugID"),
                    takeTimeObj.getString("memberID"),
                    takeTimeObj.getString("productDrugID"),
                    takeTimeObj.getString("takeCycle"),
                    takeTimeObj.getString("takeDose"),
                    takeTimeObj.getString("takeDoseUnit"),
                    takeTimeDrugObj.getString("takeDate"),
                    takeTimeDrugObj.getString("takeState"),
                    takeTimeDrugObj.getString("takeTimes"),
                    takeTimeObj.getString("takeFreqCount"),
                    takeTimeObj.getString("takeMethod"),
                    takeTimeObj.getString("takeNote")};
        }

        LogUtils.e("下行数据插入服药时间表的sql语句是："+sql);
        localDB.execSQL(sql, args);
    }

    /**
     * 将服务器返回的json中的会员信息插入本地
     * @param memberObj  返回的json中的memberList里的某一条
     * @param isFamily   是否是联系人（0为联系人，1为用户本人）
     */
    private void insertIntoMemberDB(JSONObject memberObj,String isFamily) throws JSONException {
        // Thirteen placeholders match the thirteen values in args, in the same order.
        String sql = "insert into memberInfoTable (userID, memberID, nickName,isFamily,photo,mobileNumber,sex,birthDay,getupTime,breakfastTime,lunchTime,dinnerTime,sleepTime) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
        Object[] args = new Object[]{
                userID,
                memberObj.getString("memberID"),
                memberObj.getString("nickName"),
                isFamily,
                memberObj.getString("photo"),
                memberObj.getString("mobileNumber"),
                memberObj.getString("sex"),
                memberObj.getString("birthDay"),
                memberObj.getString("getupTime"),
                memberObj.getString("breakfastTime"),
                memberObj.getString("lunchTime"),
                memberObj.getString("dinnerTime"),
                memberObj.getString("sleepTime")};
        localDB.execSQL(sql, args);

    }
    /**
     * 输入的手机号不正确的提醒
     */
    AlertDialog getAlertDialogWithCellphoneWrong() {
        // One OK button with a null listener just closes the dialog. setCancelable(false) stops
        // the back key from closing it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("提示");
        builder.setMessage("您输入的手机号不正确");
        builder.setPositiveButton("确定", null);
        builder.setCancelable(false);
        return builder.create();
    }
    /**
     * 用户密码不正确的提醒
     */
     AlertDialog getAlertDialogWithUsernameOrPasswordWrong() {
        // Built the same way as the wrong-number alert, but with a wrong username-or-password
        // message.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("提示");
        builder.setMessage("用户名或密码错误，请确认");
        builder.setPositiveButton("确定", null);
        builder.setCancelable(false);
        return builder.create();
    }


}
