/*
 * Shows a dialog listing the given CityListBean items through a ChoiceCityAdapter, in a ListView
 * built in code that takes the layout's picker's place. Taps on the cancel and complete text views
 * reach the dialog's own onClick, which hands them to the ChoiceCityDialogListener set from
 * outside.
 */
package com.pribeto.ProApp.medical.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.db.model.CityListBean;
import com.pribeto.ProApp.userservice.adapter.ChoiceCityAdapter;

import java.util.List;

public class ChoiceCityDialog extends Dialog implements View.OnClickListener{
	private Context mcontext;
	/****************城市选择**************************/
	private TextView tv_cancle;
	private ListView lv_choice_city;
	private TextView tv_complete;
	private List<CityListBean> city;
	
	/**
	 * The list is only stored here and reaches the adapter in onCreate, when the dialog is first
	 * shown.
	 */
	public ChoiceCityDialog(Context context, List<CityListBean> city) {
		super(context);
		mcontext = context;
		this.city = city;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_choice_city);
		// Outside touches no longer close the dialog, so it is left through the two text views.
		setCanceledOnTouchOutside(false);
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		tv_complete = (TextView) findViewById(R.id.tv_complete);
		// Must run after both findViewById calls, since setListener uses those fields.
		setListener();
		// frag_choice_city has a NumberPicker and no list, so the list takes the picker's place.
		View picker = findViewById(R.id.np_city);
		picker.setVisibility(View.GONE);
		lv_choice_city = new ListView(mcontext);
		((ViewGroup) picker.getParent()).addView(lv_choice_city);
		
		ChoiceCityAdapter Madapter = new ChoiceCityAdapter(mcontext, city);
		lv_choice_city.setAdapter(Madapter);
	}
	
	private ChoiceCityDialogListener listener;

	/**
	 * Set this before the dialog can be tapped, since onClick hands every tap straight to it.
	 */
	public void setChoiceCityDialogListener(ChoiceCityDialogListener listener) {
		this.listener = listener;
	}
	
	public interface ChoiceCityDialogListener{ 
        public void onClick(View v); 
    }
	
	@Override
	public void onClick(View v) {
		listener.onClick(v);
	}
	
	private void setListener() {
		  tv_cancle.setOnClickListener(this); 
		  tv_complete.setOnClickListener(this);
	}
}
