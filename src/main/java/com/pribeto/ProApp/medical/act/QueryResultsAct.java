/*
 * Sends the drugs passed in by the launching screen to a server as one JSON body and shows the
 * interaction results that come back in an expandable list. onCreate shows a progress dialog,
 * binds the views and then calls init, which builds the request and calls upDate. The asynchronous
 * callback stores the parsed reply in interactionResultsBean, and the inner adapter reads every
 * group and child from that field. Each branch of the callback dismisses the dialog: results, an
 * empty list, a server error or a transport failure. The expand listener keeps at most one group
 * open at a time.
 */
package com.pribeto.ProApp.medical.act;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.base.BaseAct;
import com.pribeto.ProApp.db.model.DrugBean;
import com.pribeto.ProApp.db.model.InteractionResultsBean;
import com.pribeto.ProApp.utils.GsonUtil;
import com.pribeto.ProApp.utils.JsonReplaceUtils;
import com.pribeto.ProApp.utils.ToastHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 安全用药查询結果界面
 * 
 */
public class QueryResultsAct extends BaseAct implements View.OnClickListener {
	private ExpandableListView el_query_results;
	private MyExpandableAdapter adapter;
	private Intent intent;
	private List<DrugBean> drugBeanList;
	/**
	 * Reassigned with a fresh object for each drug, so every array slot holds its own object.
	 */
	private JSONObject drugJsonObject;
	private RequestParams params;
	private RelativeLayout rl_user_goback;//返回按钮
	private ProgressDialog dialog;
	/**
	 * Set only in onSuccess; the adapter dereferences it on every call, so the adapter is created
	 * only after parsing.
	 */
	private InteractionResultsBean interactionResultsBean;
	private TextView tv_result_description;//查询结果说明

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_query_results);
		// Shown before the request starts; every outcome of the callback dismisses it.
		showProgressDialog("查询中...",this);
		// findViews must run before init, because init starts the request whose callback touches
		// el_query_results and tv_result_description.
		findViews();
		init();
		setListener();
		
	}
	/***
	 * Id
	 */
	private void findViews() {
		el_query_results = (ExpandableListView) findViewById(R.id.el_query_results);
		rl_user_goback = (RelativeLayout) findViewById(R.id.rl_user_goback);
		tv_result_description = (TextView) findViewById(R.id.tv_result_description);
	}
	@SuppressLint("InlinedApi") 
	private void init() {
		intent = getIntent();
		// The launching intent must carry a serialized List<DrugBean> under "bean", because the
		// loop below reads its size.
		drugBeanList = (List<DrugBean>) intent.getSerializableExtra("bean");

		JSONArray jsonArray = new JSONArray();
		// Each drug becomes {"drugName","productDrugID","basicDrugID"} at its own index. A
		// JSONException is only logged and skips that drug's entry.
		for (int i = 0; i < drugBeanList.size(); i++) {
			try {
				drugJsonObject = new JSONObject();
				drugJsonObject.put("drugName", drugBeanList.get(i).getDrugName());
				drugJsonObject.put("productDrugID", drugBeanList.get(i).getProductDrugID());
				drugJsonObject.put("basicDrugID", drugBeanList.get(i).getBasicDrugID());
				jsonArray.put(i, drugJsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}  
		}
		// For two drugs the body becomes {"drugList":[{...},{...}]}.
		JSONObject severObject = new JSONObject();
		try {
			severObject.put("drugList",jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params = new RequestParams();
		//采用http内嵌json的方式拼接参数
		params.addBodyParameter("json",severObject.toString());
		upDate(params);
	}

	private void setListener() {
		rl_user_goback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_user_goback:
			finish();
			// Finish comes first and then the slide-out-right animation, so the return looks like
			// a back swipe.
			overridePendingTransition(R.anim.slide_null,R.anim.slide_out_right);
			break;
		default:
			break;
		}
	}

	/***
	 * 网络请求
	 */
	private void upDate(RequestParams requestParams) {
		//使用使用网络请求类进行
		HttpUtils httpUtils = new HttpUtils();
		//发送请求
		httpUtils.send(HttpRequest.HttpMethod.POST,"http://apptest.example:8111/guarder/api/drug/drugEachOtherImpactQuery",requestParams,new RequestCallBack<String>() {
			/***
			 * 正确回调处理
			 */
			@Override
			public void onSuccess(ResponseInfo<String> requestResult) {
				// The reply is checked only for the substring "result". A body without it is
				// reported as a connection failure.
				if(requestResult.result.contains("result")){
					// The raw text is rewritten by JsonReplaceUtils before Gson maps it onto
					// InteractionResultsBean.
					String newResult = JsonReplaceUtils.commonReplaceMethod(requestResult.result);
					//json数据解析
					interactionResultsBean = GsonUtil.jsonToBean(newResult, InteractionResultsBean.class);
					// A result code of 200 means success. Any other code shows the server's
					// errorReason from data as a toast.
					if(interactionResultsBean.getResult() == 200){
						// A non-empty resultList shows the list. An empty one hides nothing and
						// shows the "no known interactions" text instead.
						if(interactionResultsBean.getData().getResultList().size()!=0){
							dismissProgressDialog();//弹窗取消
							//解析成功将ExpandableListView显示出来
							el_query_results.setVisibility(ExpandableListView.VISIBLE);
							adapter = new MyExpandableAdapter();
							el_query_results.setAdapter(adapter);
							// The first group opens at once, so the top interaction's level and
							// mechanism are visible without a tap.
							el_query_results.expandGroup(0);
							el_query_results.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
								
								@Override
								public void onGroupExpand(int groupPosition) {
									// Collapses every other group. With 3 groups, expanding group
									// 2 collapses groups 0 and 1.
									for (int i = 0; i <interactionResultsBean.getData().getResultList().size(); i++) {
										if (groupPosition!=i) {
											el_query_results.collapseGroup(i);
										}
									}	
								}
							});
						}else{
							//返回结果为空
							tv_result_description.setVisibility(TextView.VISIBLE);
							tv_result_description.setText("暂无已知相互作用药物");
							dismissProgressDialog();//弹窗取消
						}
					}else {
						ToastHelper.toastShort(QueryResultsAct.this, interactionResultsBean.getData().getErrorReason());
						dismissProgressDialog();//弹窗取消
					}
				}else{
					ToastHelper.toastShort(QueryResultsAct.this,"网路连接失败...请稍后再试");
					dismissProgressDialog();//弹窗取消
				}
			}
			/***
			 * 错误回调处理
			 */
			@Override
			public void onFailure(HttpException error, String msg) {
				// Only the numeric exception code reaches the user. The message goes to the log.
				ToastHelper.toastShort(QueryResultsAct.this, error.getExceptionCode()+"");
				LogUtils.e(error.getExceptionCode()+"请求失败"+msg);
				dismissProgressDialog();//弹窗取消
			}
		});
	}
	/**
	 * 自定义可扩展的ListView数据适配器
	 */
	class MyExpandableAdapter extends BaseExpandableListAdapter{
		/**
		 * Groups are the entries of resultList, one per interaction.
		 */
		@Override
		public int getGroupCount() {
			return interactionResultsBean.getData().getResultList().size();
		}
		@Override
		public Object getGroup(int groupPosition) {
			return interactionResultsBean.getData().getResultList().get(groupPosition);
		}
		@Override
		public long getGroupId(int groupPosition) {
			// Ids are just positions, which matches hasStableIds returning false.
			return groupPosition;
		}
		@Override
		public boolean hasStableIds() {
			return false;
		}
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			//解析布局
			View view = View.inflate(QueryResultsAct.this, R.layout.list_query_result_item, null); 
			TextView tv_result_description = (TextView) view.findViewById(R.id.tv_result_description);
			ImageView tv_result_selecter = (ImageView) view.findViewById(R.id.tv_result_selecter);
			// Gives each group row 10 px of padding above and below its text.
			tv_result_description.setPadding(0, 10, 0, 10);
			if(interactionResultsBean.getData().getResultList() == null){
				//返回结果描述为空时操作
				tv_result_description.setText("暂无已知相互作用");
			}
			// Replaces each "、" separator with "VS", so "A、B" is shown as "AVSB".
			tv_result_description.setText(interactionResultsBean.getData().getResultList().get(groupPosition).getResultDescription().replace("、", "VS"));
			//获取分组指示图标引用
			if(isExpanded){
				tv_result_selecter.setImageResource(R.drawable.each_down);
			}else {
				tv_result_selecter.setImageResource(R.drawable.user_arrowright);
			}
			
			return view;
		}
		
		/***
		 * [1]获取组中孩子数量
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			// Every group has exactly one child, which shows that interaction's level and
			// mechanism.
			return 1;
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// The child maps to the same result entry as its group.
			return interactionResultsBean.getData().getResultList().get(groupPosition);
		}
		
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		/***
		 * [2]子item的数据
		 */
		@SuppressLint("NewApi")
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// 解析布局
			View view = View.inflate(QueryResultsAct.this, R.layout.list_query_result_child_item, null);
			view.setBackgroundResource(R.drawable.each_bachground);
			// The inflated view has no parent, so it gets AbsListView layout params here with
			// wrap_content in both directions.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,AbsListView.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(params);
			// Padding of 10 px at start and end, which follows layout direction in RTL locales.
			view.setPaddingRelative(10, 0, 10, 0);
			TextView tv_function_grade = (TextView) view.findViewById(R.id.tv_function_grade);
			TextView tv_mechanism_action = (TextView) view.findViewById(R.id.tv_mechanism_action);
			//设置相关数据
			tv_function_grade.setText(interactionResultsBean.getData().getResultList().get(groupPosition).getResultLevel());
			tv_mechanism_action.setText(interactionResultsBean.getData().getResultList().get(groupPosition).getMechanism());
			return view;
		}
		
		/***
		 * [3]子item是否可选中，始终不可选
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}
}
