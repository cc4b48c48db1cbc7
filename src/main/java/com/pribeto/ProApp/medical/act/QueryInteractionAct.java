/*
 * Builds a list of drugs for an interaction query, starting from the one DrugsBean passed in the
 * launching Intent under "drugsBean". Adding a drug opens AddDrugAct for a result, and
 * onActivityResult appends the returned drug when the result code is 120 and its product ID is not
 * already listed. When a network is connected, the search button turns the list into DrugBean
 * objects and opens QueryResultsAct, but only for 2 to 19 drugs. Removing a row, clearing the
 * list, or going back with a non-empty list first asks for confirmation, and an empty list
 * finishes the activity.
 */
package com.pribeto.ProApp.medical.act;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.base.BaseAct;
import com.pribeto.ProApp.db.model.DrugBean;
import com.pribeto.ProApp.db.model.DrugsBean;
import com.pribeto.ProApp.medical.view.MyListView;
import com.lidroid.xutils.util.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QueryInteractionAct extends BaseAct implements View.OnClickListener {

	private FrameLayout rl_user_goback; // 返回按钮
	private MyListView lv_add_druglist; // 当前页添加的药品清单
	private ImageView iv_serch_drugs; // 查询药品信息的按钮
	private RelativeLayout iv_add_drugs; // 添加药品的按钮
	private List<DrugsBean> drugsList; // 存储药品的集合
	private DrugsAdapter adapter; // 列表适配器
	/**
	 * Shared by all getView calls and reassigned on each call, so it only ever refers to the row
	 * being bound.
	 */
	private ViewHolder holder;
	private TextView tv_delete_drugslist;
	private AlertDialog.Builder builder; // 提示删除药品
	private DrugBean bean;
	/**
	 * Rebuilt from scratch in each upDateParams call.
	 */
	private List<DrugBean> drugList;
	private Intent intent;
	/**
	 * Holds the dialog created most recently; each cancel handler dismisses through it, which
	 * closes the dialog opened by the same click.
	 */
	private AlertDialog alertDialog; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_query_interaction);
		findViews();
		init();
		setListener();
	}

	/**
	 * 初始化控件
	 */
	private void findViews() {
		rl_user_goback = (FrameLayout) findViewById(R.id.rl_user_goback);
		lv_add_druglist = (MyListView) findViewById(R.id.lv_add_druglist);
		iv_serch_drugs = (ImageView) findViewById(R.id.iv_serch_drugs);
		iv_add_drugs = (RelativeLayout) findViewById(R.id.iv_add_drugs);
		tv_delete_drugslist = (TextView) findViewById(R.id.tv_delete_drugslist);
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		intent = getIntent();
		DrugsBean drugsBean = (DrugsBean) intent.getSerializableExtra("drugsBean");
		drugsList = new ArrayList<DrugsBean>();
		// The list always starts with exactly the one drug from the Intent.
		drugsList.add(drugsBean);
		LogUtils.e(drugsList.toString());
		adapter = new DrugsAdapter();
		lv_add_druglist.setAdapter(adapter);
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		rl_user_goback.setOnClickListener(this);
		iv_serch_drugs.setOnClickListener(this);
		tv_delete_drugslist.setOnClickListener(this);
		iv_add_drugs.setOnClickListener(this);
	}

	/**
	 * 内部类，实现药品列表的加载，包括添加的数量，名称，及删除功能
	 * 
	 * 
	 */
	class DrugsAdapter extends BaseAdapter {
		// -----------------------------清单药品列表功能------------------------------------------
		@Override
		public int getCount() {
			return drugsList.size();
		}

		@Override
		public Object getItem(int position) {
			return drugsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item ID.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			holder = null;
			// A new row is inflated, sized and padded 10 pixels top and bottom, then its views are
			// cached in a tag; a recycled row reuses that tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(QueryInteractionAct.this, R.layout.list_add_drugs_item, null);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT);
				convertView.setLayoutParams(params);
				convertView.setPadding(0, 10, 0, 10);
				// 拿到控件的值
				holder.tv_drugs_name = (TextView) convertView.findViewById(R.id.tv_drugs_name);
				holder.tv_drug_desc = (TextView) convertView.findViewById(R.id.tv_drug_desc);
				holder.iv_delete_drug = (ImageView) convertView.findViewById(R.id.iv_delete_drug);
				convertView.setTag(holder);// 给View 设置一个tag
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 拿到数据
			DrugsBean bean = (DrugsBean) getItem(position);
			holder.tv_drugs_name.setText(bean.getDrugName());
			holder.tv_drug_desc.setText(bean.getDrugDescription());
			// The listener is set again on every bind, because a recycled row would otherwise keep
			// the position of the drug it showed before.
			holder.iv_delete_drug.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					/**------提示是否删除列表药品-------------- */
					AlertDialog.Builder builder = new AlertDialog.Builder(QueryInteractionAct.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		    		builder.setTitle("提示");
		    		builder.setMessage("是否删除药品?");
		    		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Removes the row by the position it had when the list was bound.
							deleteDraug(position);
						}
					});
		    		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
						}
					});
		    		alertDialog = builder.create();
		    		//显示对话框
		    		alertDialog.show();
				}
			});
			return convertView;
		}
	}

	@Override
	public void onClick(View v) { 
		switch (v.getId()) {
		case R.id.rl_user_goback:
			builder = new AlertDialog.Builder(QueryInteractionAct.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			// With nothing in the list, the activity closes without asking.
			if (drugsList.size() == 0) {
				QueryInteractionAct.this.finish();
				QueryInteractionAct.this.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
			} else {
				/**------提示是否删除列表药品-------------- */
				AlertDialog.Builder builder = new AlertDialog.Builder(QueryInteractionAct.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT); 
	    		builder.setTitle("提示");
	    		builder.setMessage("药品列表将会被清空");
	    		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						QueryInteractionAct.this.finish();
						QueryInteractionAct.this.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
					}
				});
	    		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});
	    		alertDialog = builder.create();
	    		//显示对话框
	    		alertDialog.show();
			}
			break;
		case R.id.iv_add_drugs:
			// onActivityResult only accepts replies whose result code is 120, the same number used
			// here as the request code; the extra tells AddDrugAct which screen opened it.
			Intent intent = new Intent(QueryInteractionAct.this, AddDrugAct.class);
			intent.putExtra("QueryInteractionAct", "QueryInteractionAct");
			startActivityForResult(intent, 120);
			QueryInteractionAct.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			break;

		case R.id.iv_serch_drugs:
			 // The query screen opens only when an active network is connected.
			 if (IsHaveInternet()) {
				 upDateParams(drugsList);
		        } else {
		        	 Toast.makeText(QueryInteractionAct.this, "网路连接失败...请检查网络是否可用.....",
		                     Toast.LENGTH_SHORT).show();
		        }
			break;
		case R.id.tv_delete_drugslist:
			builder = new AlertDialog.Builder(QueryInteractionAct.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT); 
    		builder.setTitle("提示");
    		builder.setMessage("确定要清空列表?");
    		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Removing the list from itself empties it before the activity closes.
					drugsList.removeAll(drugsList);
					adapter.notifyDataSetChanged();
					QueryInteractionAct.this.finish();
					QueryInteractionAct.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
				}
			});
    		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
				}
			});
    		alertDialog = builder.create();
    		//显示对话框
    		alertDialog.show();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取跳转更新数据
	 */
	private void upDateParams(List<DrugsBean> drugsList) {
		// Each DrugsBean is copied into a DrugBean that carries only the name, product ID and
		// basic drug ID.
		drugList = new ArrayList<DrugBean>();
		for (int i = 0; i < drugsList.size(); i++) {
			bean = new DrugBean();
			bean.setDrugName(drugsList.get(i).getDrugName());
			bean.setProductDrugID(drugsList.get(i).getProductDrugId());
			bean.setBasicDrugID(drugsList.get(i).getBasicDrugId());
			drugList.add(bean);
		}

		// Size 0 or 1 asks for more drugs, 20 or more is over the limit, and 2 to 19 opens the
		// results; for example, 19 drugs are sent but 20 are refused.
		if (drugsList.size() <= 1) {
			Toast.makeText(QueryInteractionAct.this, "请添加两种以上的药品", Toast.LENGTH_SHORT).show();
		} else if (drugsList.size() >=20){
			Toast.makeText(QueryInteractionAct.this, "添加的药品已经超过上限", Toast.LENGTH_SHORT).show();
		}else {
			Intent intent = new Intent(QueryInteractionAct.this, QueryResultsAct.class);
			// The ArrayList is Serializable, so the whole list travels as one extra.
			intent.putExtra("bean", (Serializable) drugList);
			startActivity(intent);
			QueryInteractionAct.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
		}
	}

	/*
	 * 页面数据回调，返回增加药品信息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A reply with no data Intent leaves the list unchanged.
		if (null == data)
			return;

		DrugsBean drugsBean = (DrugsBean) data.getSerializableExtra("drugsBean");
		switch (resultCode) {
		case 120:
			if (drugsList.size() >= 0) {
				boolean alreadyAdded = false;
				for (int i = 0; i < drugsList.size(); i++) {
					// Duplicates are detected by product ID only; the existing entry's ID is the
					// one equals is called on.
					boolean sameProduct = drugsList.get(i).getProductDrugId().equals(drugsBean.getProductDrugId());
					if (sameProduct) {
						alreadyAdded = true;
						break;
					}
				}
				if (alreadyAdded) {
					Toast.makeText(QueryInteractionAct.this, "该药品已经添加，请重新添加其他药品", Toast.LENGTH_LONG).show();
				} else {
					// A new drug goes to the end of the list, and the adapter is told to redraw.
					drugsList.add(drugsBean);
					adapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
	}

	/*
	 * view的缓存类，避免更新重复使用过的布局
	 */
	class ViewHolder {
		TextView tv_drugs_name;
		TextView tv_drug_desc;
		ImageView iv_delete_drug;
	}

	/*
	 * 
	 * 方法声明： 删除列表中的一行
	 */
	protected void deleteDraug(int position) { 

		// Removing by index shifts every later row down by one.
		drugsList.remove(position);
		// Deleting the last row closes the activity, so this path never leaves an empty list on
		// screen.
		if (drugsList.size() == 0) {
			QueryInteractionAct.this.finish();
			QueryInteractionAct.this.overridePendingTransition(R.anim.slide_null, R.anim.slide_in_right);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	public boolean IsHaveInternet() {
        boolean bisConnFlag = false;
        try {
            ConnectivityManager manger = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manger.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no network is active, which counts as not
            // connected; any exception also leaves the flag false.
            bisConnFlag = info != null && info.isConnected();
        } catch (Exception e) {
        }
        return bisConnFlag;
    }

}
