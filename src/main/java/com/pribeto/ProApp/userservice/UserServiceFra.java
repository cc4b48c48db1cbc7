package com.pribeto.ProApp.userservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.base.BaseAct;
import com.pribeto.ProApp.base.BaseFra;
import com.pribeto.ProApp.db.dao.DBOpenHelper;
import com.pribeto.ProApp.db.model.DrugStoreListBean;
import com.pribeto.ProApp.db.model.GetFocuspharmacyListBean;
import com.pribeto.ProApp.main.MainActivity;
import com.pribeto.ProApp.userservice.adapter.ConcernedListAdapter;
import com.pribeto.ProApp.userservice.frag.ChoiceCityFragment;
import com.pribeto.ProApp.userservice.view.LoadMoreListView;
import com.pribeto.ProApp.utils.GsonUtil;
import com.pribeto.ProApp.utils.JsonReplaceUtils;
import com.pribeto.ProApp.utils.JudgeNetworkState;
import com.pribeto.ProApp.utils.ToastHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserServiceFra extends BaseFra implements View.OnClickListener,
		LoadMoreListView.OnLoadListener {
	private ConcernedListAdapter adapter;
	private Context context;
	private View mView;
	private TextView tv_user_address;// 地址选择
	private LoadMoreListView lv_userservice;
	private Intent intent;// 意图
	private ImageView iv_vip_add;
	private int position;// 选择药店的位置
	private RequestParams params;// 发送数据源
	private String userId;
	private List<DrugStoreListBean> drugStoreList;
	private int index;// 分页判断
	private int mark;// 加载类型：0 首次，1 加载更多，2 切换城市
	private RelativeLayout rl_null_userservice;// 会员服务空白
	private ChoiceCityFragment choiceCityFragment;
	private JSONObject jsonOb;
	private SQLiteDatabase db;
	private String fragmentName;
	private JSONObject jsonCity;
	private String citys;
	private double geoLat;
	private double geoLng;
	private String type;
	private int nextPage;//下一页
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = mActivity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.frag_main_userservice, container,
				false);
		tv_user_address = (TextView) mView.findViewById(R.id.tv_user_address);
		iv_vip_add = (ImageView) mView.findViewById(R.id.iv_vip_add);
		rl_null_userservice = (RelativeLayout) mView
				.findViewById(R.id.rl_null_userservice);
		lv_userservice = (LoadMoreListView) mView
				.findViewById(R.id.lv_userservice);
		
		type = "1";
		citys = BaseAct.city;
		geoLat = BaseAct.geoLat;
		geoLng = BaseAct.geoLng;
		
		return mView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void setListener() {
		tv_user_address.setOnClickListener(this);
		iv_vip_add.setOnClickListener(this);

		lv_userservice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (IsHaveInternet()) {
					// 取列表显示的那一项（重新加载时drugStoreList已换成新的空列表）
					DrugStoreListBean store = (DrugStoreListBean) parent.getItemAtPosition(position);
					String did = store.getDrugStoreID();
					String drugStoreType = store
							.getDrugStoreType();
					String drugStoreID = store.getDrugStoreID();
					intent = new Intent(getActivity(),
							PharmacyDetailsAct.class);
					intent.putExtra("UserServiceFra",
							"UserServiceFra");
					intent.putExtra("did", did);
					intent.putExtra("drugStoreType", drugStoreType);
					intent.putExtra("userId", userId);
					intent.putExtra("city",citys);
					intent.putExtra("drugStoreID",drugStoreID);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
				} else {
					ToastHelper.toastShort(getActivity(), "请您检查网络是否连接......");
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		if(JudgeNetworkState.isConnected(getActivity())){
		choiceCityFragment = new ChoiceCityFragment();
		switch (v.getId()) {
		case R.id.tv_user_address:
			// 城市地址选择
			choiceCityFragment.show(getFragmentManager(), "ChoiceCityFragment");
			choiceCityFragment
					.setConfirmInterface(new ChoiceCityFragment.ConfirmInterface() {
						@Override
						public void onConfirmInterface(String city,
								String Fragment) {
							tv_user_address.setText(city);

							fragmentName = Fragment;
							if(BaseAct.city.equals(city)){
								citys = city;
								type ="1";
							}else{
								citys = city;
								type = "0";
							}
							getConcernedDrugStores(index = 1, 2);
						}
					});
			break;
		case R.id.iv_vip_add:
			// 添加药店
			if (IsHaveInternet()) {
				intent = new Intent(getActivity(), AddPharmacyAct.class);
				if(!citys.equals(BaseAct.city)){
					intent.putExtra("city",citys);
				}
				intent.putExtra("type",type);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_null);
			} else {
				ToastHelper.toastShort(getActivity(), "请您检查网络是否连接......");
			}

			break;
		}
		}else{
			showDialog("提示", "网络未连接，请检查网络");
		}
	}

	// 获取关注的药店列表
	private void getConcernedDrugStores(int index, int mark) {
		db = DBOpenHelper.newInstanceOflocaDB(getActivity())
				.getReadableDatabase();
		SharedPreferences sp = getActivity().getSharedPreferences("PHHC",
				Context.MODE_PRIVATE);
		userId = sp.getString("userID", "");
		params = new RequestParams();
		
			if(fragmentName != null  && fragmentName.equals("ChoiceCityFragment")){
				tv_user_address.setText(citys);
			}else{
				tv_user_address.setText(citys);
			}
		
		try {
			jsonOb = new JSONObject();
			jsonOb.put("userID", userId);
			jsonOb.put("page", index + "");
			jsonOb.put("count", "10");
			jsonCity = new JSONObject();
			if (fragmentName != null
					&& fragmentName.equals("ChoiceCityFragment")) {
				jsonCity.put("provinceName", "");
				jsonCity.put("cityName", citys);
				jsonCity.put("countyName", "");
			} else {
				jsonCity.put("provinceName", "");
				jsonCity.put("cityName", citys);
				jsonCity.put("countyName", "");
			}

			jsonOb.put("city", jsonCity);
			params.addBodyParameter("json", jsonOb.toString());
			if (mark == 0) {
				dialog = new ProgressDialog(getActivity(),
						ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
				dialog.setMessage("数据加载中...");
				dialog.show();
				getData(params, mark);
			} else if (mark==1) {
				getData(params, mark);
			}else{
				dialog = new ProgressDialog(getActivity(),
						ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
				dialog.setMessage("数据加载中...");
				dialog.show();
				getData(params, mark);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void getData(RequestParams params, final int mark) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://apptest.example:8111/guarder/api/pharmacy/getFocusPharmacyList", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> requestResult) {
						String newResult = JsonReplaceUtils
								.commonReplaceMethod(requestResult.result);
						try {
							JSONObject resultJson = new JSONObject(newResult);
							if (resultJson.get("result") != null) {
								String result = resultJson.getString("result");
								if (result.equals("200")) {

									GetFocuspharmacyListBean focusList = GsonUtil
											.jsonToBean(newResult,
													GetFocuspharmacyListBean.class);
									if (focusList.getData().getStateCode()
											.equals("100")) {

										if (mark == 0) {

											if (focusList.getData()
													.getDrugStoreList().size() != 0) {
												lv_userservice
														.setVisibility(View.VISIBLE);
												rl_null_userservice
														.setVisibility(View.GONE);
												for (int i = 0; i < focusList
														.getData()
														.getDrugStoreList()
														.size(); i++) {
													drugStoreList.add(focusList
															.getData()
															.getDrugStoreList()
															.get(i));
												}
												showListView(drugStoreList);
											} else {
												rl_null_userservice
														.setVisibility(View.VISIBLE);
												lv_userservice
														.setVisibility(View.GONE);
											}
										} else if(mark == 1) {
											if (focusList.getData()
													.getDrugStoreList().size() != 0) {
												lv_userservice
														.setVisibility(View.VISIBLE);
												rl_null_userservice
														.setVisibility(View.GONE);
												for (int i = 0; i < focusList
														.getData()
														.getDrugStoreList()
														.size(); i++) {
													drugStoreList.add(focusList
															.getData()
															.getDrugStoreList()
															.get(i));
												}
												showListView(drugStoreList);

												

											} else {
												index--;
												rl_null_userservice
														.setVisibility(View.GONE);
												lv_userservice
														.setVisibility(View.VISIBLE);
											}
										}else {
											if (focusList.getData()
													.getDrugStoreList().size() != 0) {
												lv_userservice
														.setVisibility(View.VISIBLE);
												rl_null_userservice
														.setVisibility(View.GONE);
												if (drugStoreList.size() != 0) {
													drugStoreList.clear();
												}
												for (int i = 0; i < focusList
														.getData()
														.getDrugStoreList()
														.size(); i++) {
													drugStoreList.add(focusList
															.getData()
															.getDrugStoreList()
															.get(i));
												}
												showListView(drugStoreList);

											} else {
												index = 1;
												rl_null_userservice
														.setVisibility(View.VISIBLE);
												lv_userservice
														.setVisibility(View.GONE);
											}
										}

									} else {
										if (mark == 0) {
											index = 1;
											rl_null_userservice
													.setVisibility(View.VISIBLE);
											lv_userservice
													.setVisibility(View.GONE);

										} else if(mark==1){
											if (mark == 1) {
												rl_null_userservice
														.setVisibility(View.GONE);
												lv_userservice
														.setVisibility(View.VISIBLE);
											} else {
												rl_null_userservice
														.setVisibility(View.VISIBLE);
												lv_userservice
														.setVisibility(View.GONE);
											}
										}else{
											index = 1;
											rl_null_userservice
													.setVisibility(View.VISIBLE);
											lv_userservice
													.setVisibility(View.GONE);
										}

									}
								} else {
									index = 1;
									Toast.makeText(context, "网络连接失败,请重新加载",
											Toast.LENGTH_SHORT).show();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String arg1) {
						ToastHelper.toastShort(getActivity(), arg1.toString());
						dialog.dismiss();
					}
				});

	}

	public void showListView(List<DrugStoreListBean> drugStoreList) {
		if (adapter == null) {
			lv_userservice.setInterface(this);
			adapter = new ConcernedListAdapter(getActivity(), drugStoreList, db);
			lv_userservice.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			lv_userservice.setInterface(this);
			// 列表已有适配器时只刷新数据，不再重设（重设会滚回顶部）
			if (lv_userservice.getAdapter() == null) {
				lv_userservice.setAdapter(adapter);
			}
			adapter.onDataChange(drugStoreList);
		}
	}

	@Override
	public void onLoad() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getConcernedDrugStores(++index, 1);

				lv_userservice.loadComplete();
			}
		}, 3000);

	}

	public boolean IsHaveInternet() {
		boolean netSataus = false;
		try {
			ConnectivityManager cwjManager = (ConnectivityManager) getActivity()
					.getSystemService(
							Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cwjManager.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				netSataus = true;
			}
		} catch (Exception e) {
			netSataus = false;
		}
		return netSataus;
	}


	@Override
	public void onResume() {
		super.onResume();
		setListener();
		drugStoreList = new ArrayList<DrugStoreListBean>();
		index = 1;
		mark = 0;
		getConcernedDrugStores(index, mark);
		LogUtils.e("现在处于会员服务"+"onResume");
		MainActivity main = (MainActivity) getActivity();
		if(getUserID() == null ||getUserID().equals("")){
			return;
		}
		String sql = "select hasRead from sendMessageTable where userID = ?";
		Cursor cursor = DBOpenHelper.newInstanceOflocaDB(getActivity()).getWritableDatabase().rawQuery(sql, new String[] { getUserID() });
		while(cursor.moveToNext()){
			if(cursor.getString(0).equals("1")){
				main.getIv_red_dot().setVisibility(View.VISIBLE);
				cursor.close();
				return;
			}else{
				main.getIv_red_dot().setVisibility(View.GONE);
			}
		}
		cursor.close();

	}

}
