/*
 * A bottom-anchored dialog lets the user pick a city from a list fetched over HTTP and reports the
 * choice through ConfirmInterface. onCreateView inflates the layout, sizes the window to full
 * display width at the bottom, wires the click and scroll listeners and starts the POST request.
 * The request's success callback fills the NumberPicker's displayed values. Scrolling stores the
 * picked name, minus its last character, in newCitys, and the complete button hands that name to
 * the listener along with the fragment's own name; if the user never scrolls, a fixed default name
 * is sent instead. setConfirmInterface must be called before the button is pressed, otherwise the
 * choice is dropped.
 */
package com.pribeto.ProApp.userservice.frag;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.db.model.CityListBean;
import com.pribeto.ProApp.db.model.GetCityBean;
import com.pribeto.ProApp.utils.GsonUtil;
import com.pribeto.ProApp.utils.JsonReplaceUtils;
import com.pribeto.ProApp.utils.ToastHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ChoiceCityFragment extends DialogFragment implements View.OnClickListener {

	private TextView tv_cancle;
	private TextView tv_complete;
	private NumberPicker np_city;
	private View mView;
	/**
	 * The names shown in the picker, index-aligned with picker values 0 to size-1; null until a
	 * request succeeds with a non-empty list.
	 */
	private List<String> city;
	private ConfirmInterface listener;
	private GetCityBean getCityBean;
	private List<CityListBean> cityList;
	/**
	 * The last picked name with its final character cut off; null until the picker is scrolled.
	 */
	private String newCitys;

	public interface ConfirmInterface {
		/**
		 * newCitys 市名
		 * @param newCitys
		 */
		public void onConfirmInterface(String newCitys, String fragmentName);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDialog().getWindow().getAttributes().windowAnimations = R.style.drug_detail_dialog_style;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setConfirmInterface(ConfirmInterface listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A window feature must be requested before content is set, so this comes first, before
		// the dialog takes the returned view.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		mView = inflater.inflate(R.layout.frag_choice_city, container, false);
		tv_cancle = (TextView) mView.findViewById(R.id.tv_cancle);
		tv_complete = (TextView) mView.findViewById(R.id.tv_complete);
		np_city = (NumberPicker) mView.findViewById(R.id.np_city);

		Window window = getDialog().getWindow();
		WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
		// The width comes from the display, so the dialog spans the full screen width while
		// keeping its own height.
		int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		window.setLayout(width, window.getAttributes().height);
		window.setGravity(Gravity.BOTTOM);
		// Blocks focus on the picker's inner text field, so a value can only be scrolled to, not
		// typed.
		np_city.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		setListener();
		getCityData();
		return mView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void setListener() {
		tv_cancle.setOnClickListener(this);
		tv_complete.setOnClickListener(this);
		/**
		 * 当numberPicker里的值滚动改变后，oldVal位是上一个数据，newVal位当前的数据
		 * 当numberPicker里的值滚动没有改变的话，oldVal和newVal都等于上一个数据（不确定）
		 */
		np_city.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// When the two values are equal, both branches read the same index and give the
				// same result; a name "ABC" becomes "AB", a one-character name becomes "", and an
				// empty name makes substring throw.
				if (newVal == oldVal) {
					newCitys = city.get(oldVal).substring(0, city.get(newVal).length() - 1);
				} else {
					newCitys = city.get(newVal).substring(0, city.get(newVal).length() - 1);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancle:
			dismiss();
			break;
		case R.id.tv_complete:
			if (listener != null) {
				// Null means the picker was never scrolled, so the fixed default is sent, not the
				// row currently shown.
				if (newCitys == null) {
					listener.onConfirmInterface("北京", "ChoiceCityFragment");
				} else {
					listener.onConfirmInterface(newCitys, "ChoiceCityFragment");
				}
			}
			// The dialog is dismissed whether or not a listener is set.
			dismiss();
			break;
		default:
			break;
		}
	}

	private void getCityData() {
		HttpUtils http = new HttpUtils();
		String url = "http://apptest.pharmacy.example:8111/guarder/api/pharmacy/getGYBCityLists";
		http.send(HttpRequest.HttpMethod.POST, url,

		new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> requestResult) {
				// The body is parsed only when it contains the text "result"; otherwise nothing
				// happens and the picker stays empty.
				if (requestResult.result.contains("result")) {
					String newResult = JsonReplaceUtils.commonReplaceMethod(requestResult.result);
					getCityBean = GsonUtil.jsonToBean(newResult, GetCityBean.class);
					// Only result code 200 fills the picker; other codes are ignored without any
					// message.
					if (getCityBean.getResult() == 200) {
						cityList = getCityBean.getData().getCityList();
						// An empty list leaves city null and the picker without values.
						if (cityList.size() != 0) {
							city = new ArrayList<String>();
							for (int i = 0; i < cityList.size(); i++) {
								city.add(cityList.get(i).getCityName());
							}
							//把list转换为String[]数组
							String citysData[] = new String[0];
							// Displayed values are set before the range; with 5 cities the max
							// becomes 4, so indices 0 to 4 each map to one name.
							np_city.setDisplayedValues(city.toArray(citysData));
							np_city.setMaxValue(city.size() - 1);
							np_city.setMinValue(0);
							// Reflection looks up the picker's divider field by name and replaces
							// its drawable with a colour; if no field has that name, the loop ends
							// with nothing changed.
							Field[] pickerFields = NumberPicker.class.getDeclaredFields();
							for (Field pf : pickerFields) {
								if (pf.getName().equals("mSelectionDivider")) {
									pf.setAccessible(true);
									try {
										// getResources needs the fragment attached, and the
										// response may arrive after the dialog has been dismissed.
										if (isAdded()) {
											pf.set(np_city, new ColorDrawable(getResources().getColor(R.color.encode_view)));
										}
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									} catch (Resources.NotFoundException e) {
										e.printStackTrace();
									} catch (IllegalAccessException e) {
										e.printStackTrace();
									}
									break;
								}
							}

						}
					}
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A toast appears only when an earlier successful response left getCityBean set,
				// and its text comes from that earlier body; on a first failure nothing is shown.
				if(getCityBean!=null){
					ToastHelper.toastShort(getActivity(),getCityBean.getData().getErrorReason());
				}
			}
		});
	}

}
