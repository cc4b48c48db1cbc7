/*
 * A text-search screen that loads every type-'1' drug row into memory on a worker thread and
 * filters the rows as the user types. A row matches when its pinyin starts with the upper-cased
 * input or its name starts with the input. The keyboard is requested after a 500 ms delay, and the
 * list stays hidden until the first text change. Tapping a row opens DrugDetailAct with the
 * product id and name. Cancel closes this screen and starts ResearchAct again. Filtering can run
 * while the worker is still adding rows, and then it sees only the rows loaded so far.
 */
package com.pribeto.ProApp.medical.act;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.base.BaseAct;
import com.pribeto.ProApp.db.model.DrugItem;
import com.pribeto.ProApp.medical.adapter.DrugItemSecondAdp;
import com.pribeto.ProApp.utils.GetTaskBarHeightUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class ResearchSecondAct extends BaseAct {

    @ViewInject(R.id.cancel)
    TextView cancel;

    @ViewInject(R.id.input_search)
    EditText input_search;

    @ViewInject(R.id.ls_listview)
    ListView ls_listview;

    /**
     * Reverses the transition from ResearchAct: it finishes, restarts that screen and slides down.
     */
    @OnClick({R.id.cancel})
    public void onclick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                finish();
                Intent intent = new Intent(this, ResearchAct.class);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_from_up,
                        R.anim.exit_to_down);
                break;
        }
    }

    /**
     * Overwritten for each row by the worker thread.
     */
    String productDrugId;
    String showName;
    String basicDrugId;
    String drugDescription;
    DrugItemSecondAdp drugItemAdapter;
    List<DrugItem> drugItemlist;

    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_drug_second_research);

        ViewUtils.inject(this);
        // A copy-on-write list lets filterData iterate over a snapshot on the main thread while
        // the worker appends, without a ConcurrentModificationException.
        drugItemlist = new CopyOnWriteArrayList<DrugItem>();
        // Created once and reused. filterData only swaps its data and context.
        drugItemAdapter = new DrugItemSecondAdp();

        // 自己弹出键盘工具类
        final Timer timer = new Timer();
        // Waits 500 ms so the field is on screen before the keyboard is asked for. The TimerTask
        // runs on a timer thread, which the task ends once it has run.
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) input_search
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(input_search, 0);
                timer.cancel();
            }
        }, 500);

        new Thread(new Runnable() {
            @Override
            public void run() {

                // 定义查询的sql语句
                String querySql = "select productDrugId, showName, basicDrugId, "
                        + " commonPinyin, firstWord from drugSearchTable where type = '1' "
                        + " ORDER BY showName ";

                LogUtils.i(querySql);
                Cursor cursor = drugDB.rawQuery(querySql, null);

                while (cursor.moveToNext()) {
                    productDrugId = cursor.getString(0);
                    showName = cursor.getString(1);
                    basicDrugId = cursor.getString(2);
                    String pinyin = cursor.getString(3);
                    String letter = cursor.getString(4);
                    // The five-argument DrugItem keeps commonPinyin, which filterData matches
                    // against.
                    drugItemlist.add(new DrugItem(productDrugId, showName,
                            basicDrugId, pinyin, letter));
                }
                cursor.close();

            }
        }).start();
        // Hidden until the first text change calls filterData, which makes it visible.
        ls_listview.setVisibility(View.INVISIBLE);

        ls_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> ad, View view, int position,
                                    long id) {

                LogUtils.e("药品搜索第二个页面：点击listview条目是：" + position);
                DrugItem drugItem = (DrugItem) ad.getItemAtPosition(position);
                String productDrugId = drugItem.getProductDrugId();
                String drugName = drugItem.getDrugName();

                Intent intent = new Intent(ResearchSecondAct.this,
                        DrugDetailAct.class);
                // Only productDrugID and drugName are passed. basicDrugID is not sent from this
                // screen.
                intent.putExtra("productDrugID", productDrugId);
                intent.putExtra("drugName", drugName);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_null);
            }
        });

        input_search.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                LogUtils.i("搜索框输入的是：" + s.toString());
                LogUtils.i("搜索框输入的是：" + s.toString().toUpperCase());
                // Filtering runs on every edit, over the whole in-memory list.
                filterData(s.toString());
            }
        });

    }

    /**
     * 数据过滤
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // 过滤后的数据
        ArrayList<DrugItem> filterDateList = new ArrayList<DrugItem>();
        // The upper-cased input is matched against pinyin and the raw input against the name.
        // Typing "ab" matches pinyin starting "AB" or names starting "ab".
        String filterStrUpper = filterStr.toUpperCase();
        // 输入为空时列表保持为空
        if (!TextUtils.isEmpty(filterStrUpper)) {
            filterDateList.clear();
            for (DrugItem drugItem : drugItemlist) {
                if (drugItem.getPinyin().startsWith(filterStrUpper)
                        || drugItem.getDrugName().startsWith(filterStr)) {
                    filterDateList.add(drugItem);
                }
            }
        }
        // 将过滤后的数据设置到适配器
        drugItemAdapter.setContext(this);
        drugItemAdapter.setArrayList(filterDateList);
        ls_listview.setAdapter(drugItemAdapter);
        ls_listview.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status bar height is only logged.
        int statusHeight = GetTaskBarHeightUtil.getStatusHeight(this);
        LogUtils.e("药品查询任务栏的高度-------" + statusHeight + "px");

    }

}
