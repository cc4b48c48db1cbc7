/*
 * Lists every drug row of type '1' from the local database in pinyin order. A letter side bar
 * jumps through the list, a search button switches to the text-search screen and a scan button
 * launches a QR scanner. onCreate injects the views, wires the listeners, shows a dialog and then
 * reads the rows on a worker thread into list. The worker sends a message, and the handler builds
 * the adapter on the main thread and dismisses the dialog. Tapping a row opens DrugDetailAct with
 * that row's ids and name.
 */
package com.pribeto.ProApp.medical.act;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.base.BaseAct;
import com.pribeto.ProApp.db.model.DrugItem;
import com.pribeto.ProApp.medical.adapter.DrugItemAdapter;
import com.pribeto.ProApp.medical.view.SideBar;
import com.pribeto.ProApp.utils.ToastHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class ResearchAct extends BaseAct {

    /**
     * Created and shown in onCreate and dismissed by mHandler once the rows are loaded.
     */
    private ProgressDialog dialog;

    @ViewInject(R.id.tv_back)
    FrameLayout tv_back;

    @ViewInject(R.id.scan)
    TextView scan;

    @ViewInject(R.id.search)
    ImageView search;

    @ViewInject(R.id.list)
    ListView listView;

    @ViewInject(R.id.alpha)
    SideBar alpha;

    /**
     * Bound by xUtils injection to the three views listed, so no setOnClickListener calls are
     * needed.
     */
    @OnClick({R.id.tv_back, R.id.search, R.id.scan})
    public void serviceClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                this.finish();
                overridePendingTransition(
                        R.anim.slide_null,
                        R.anim.slide_out_right);
                break;
            case R.id.search:
                // Finishes this screen before opening the search screen. That screen's cancel
                // button starts a new instance of this one.
                finish();
                Intent intent = new Intent(this, ResearchSecondAct.class);
                startActivity(intent);
                overridePendingTransition(
                        R.anim.enter_from_down,
                        R.anim.exit_to_up);
                break;
            case R.id.scan:
                // An implicit intent for the ZXing scan action in QR-code mode, started for a
                // result with request code 0.
                Intent it1 = new Intent("com.google.zxing.client.android.SCAN");
                it1.putExtra("com.google.zxing.client.android.SCAN.SCAN_MODE", "QR_CODE_MODE");
                // 在进行扫描时传一个信号
                it1.putExtra("ResearchAct", "ResearchAct");
                startActivityForResult(it1, 0);
                overridePendingTransition(
                        R.anim.enter_from_right,
                        R.anim.exit_to_left);
                break;
        }
    }

    /**
     * Overwritten for each row by the worker thread. They hold only the last row read.
     */
    String basicDrugId;
    String drugName;
    String productDrugId;

    String databaseName;
    boolean isQuery;
    ArrayList<DrugItem> list;
    DrugItemAdapter drugItemAdapter;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views. The message contents are ignored.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            // Builds the adapter from list only after the worker has filled it, then dismisses the
            // loading dialog.
            drugItemAdapter = new DrugItemAdapter();
            drugItemAdapter.setContext(getApplicationContext());
            drugItemAdapter.setArrayList(list);
            listView.setAdapter(drugItemAdapter);
            dialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_medical_research);

        // Must precede any use of alpha or listView, because injection assigns those fields.
        ViewUtils.inject(this);

        alpha.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // drugItemAdapter is null until the handler runs; touching the side bar before
                // loading finishes does nothing.
                if (drugItemAdapter == null) {
                    return;
                }
                // Maps the letter's first char to the first list position in that section. -1
                // means no row has that letter, and the list stays put.
                int position = drugItemAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

        /**
         * listview条目点击事件
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position,
                                    long id) {
                // Shows the tapped position as a short toast.
                ToastHelper.toastShort(ResearchAct.this, position + "");
                // Rows come from the adapter, so each item is the DrugItem built by the worker.
                DrugItem drugItem = (DrugItem) listView.getItemAtPosition(position);
                Intent intent = new Intent(ResearchAct.this, DrugDetailAct.class);
                intent.putExtra("productDrugID", drugItem.getProductDrugId());
                intent.putExtra("basicDrugID", drugItem.getBasicDrugId());
                intent.putExtra("drugName", drugItem.getDrugName());
                startActivity(intent);
                overridePendingTransition(
                        R.anim.slide_in_right,
                        R.anim.slide_null);
            }
        });

        // Touching outside does not close the dialog. Only the handler dismisses it.
        dialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        dialog.setMessage("数据加载中...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {

                SharedPreferences sharedPreferences = getSharedPreferences("PHHC",
                        Context.MODE_PRIVATE);
                isQuery = sharedPreferences.getBoolean("isQuery", false);
                list = new ArrayList<DrugItem>();

                // Selects type '1' rows with firstWord other than '2', '3' and '5', sorted by
                // commonPinYin. The LIKE patterns have no wildcards, so they act as exact
                // comparisons.
                String sql = "select showName, firstWord, productDrugId,basicDrugId from drugSearchTable where type = '1' and firstWord not like '2' and firstWord not like '3' and firstWord not like '5' order by commonPinYin";
                Cursor cursor = drugDB.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    drugName = cursor.getString(0);
                    String letter = cursor.getString(1);
                    productDrugId = cursor.getString(2);
                    basicDrugId = cursor.getString(3);

                    // This four-argument DrugItem carries no pinyin, unlike the search screen's
                    // items.
                    list.add(new DrugItem(productDrugId, drugName, basicDrugId, letter));

                }
                cursor.close();
                // Records in preferences "PHHC" that the drug list has been loaded.
                sharedPreferences.edit().putBoolean("isQuery", true).apply();
                // Hands control to mHandler on the main thread. The worker must not touch views
                // itself.
                mHandler.sendEmptyMessage(1);
            }
        }).start();
    }

}
