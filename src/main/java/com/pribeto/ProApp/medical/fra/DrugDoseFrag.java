/*
 * Shows a bottom-anchored dialog for entering a medication dose: a text field takes the amount and
 * a NumberPicker offers the unit. newInstance stores the product ID in the arguments, and
 * onCreateView reads it back to fill the picker. The picker uses the product's rows in
 * drugDoseFormatTable, or every row of drugDoseUnitTable by doseOrder descending when the product
 * has none. rightShow tracks the chosen unit name, and Save passes the typed amount and that name
 * to the ConfirmInterface. That listener must be set through setConfirmInterface before Save is
 * pressed with text entered.
 */
package com.pribeto.ProApp.medical.fra;

import android.app.DialogFragment;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pribeto.ProApp.R;
import com.pribeto.ProApp.db.dao.DrugDBOpenHelper;

/**
 * 用药剂量的dialogfragment
 */
public class DrugDoseFrag extends DialogFragment {
	 
	
	
	 NumberPicker  desc;
	 /**
	  * Unit name currently selected. onCreateView replaces it with the picker's first value, and
	  * each picker change replaces it again.
	  */
	 String rightShow="片";
	 EditText num;
	 TextView save,cancel;
	 String databaseName;
	 /**
	  * Prefilled dose text. Only the part before the first space goes into the amount field; left
	  * empty, the field starts blank.
	  */
	 String drugDose="";
	 String productDrugID="";
     ConfirmInterface listener;
     SQLiteDatabase db;

     /**
     * 实例化
     */
    public static DrugDoseFrag newInstance(String productDrugID) {
    	DrugDoseFrag frag = new DrugDoseFrag();
        Bundle args = new Bundle();
        args.putString("productDrugID", productDrugID);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog window exists only once the activity is created, so the enter/exit animation
        // style is attached here.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    /**
     * 设置回调函数
     */
    public void setConfirmInterface(ConfirmInterface listener) {
        this.listener = listener;
    }

    /**
     * 确认的回调接口
     */ 
    public interface ConfirmInterface {
        void onConfirmInterface(String dose,String unit);
    }

     
	  
    /**
     * Fragment相关
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Stretches the dialog to the full display width, keeps its current height, paints it
        // black and pins it to the bottom.
        int displayWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        window.setLayout(displayWidth, window.getAttributes().height);
        window.setGravity(Gravity.BOTTOM);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	View rootView = inflater.inflate(R.layout.drug_dose_dialog, container,
				false);
    	getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    	productDrugID =getArguments().getString("productDrugID");
    	String doseText=drugDose;
		int rightSelector = 0;
		String leftShow = "";
		if (doseText.length() == 0) {
			leftShow = "";
			rightSelector = 0;
		} else {
			 // For "2 片" the split gives ["2","片"], so the field shows "2". The unit picker still
			 // starts at index 0 whatever the text holds.
			 String data[] = doseText.split(" ");
			 leftShow =data[0];
		}
		
		num = (EditText) rootView.findViewById(R.id.num);
		num.setText(leftShow);
		desc = (NumberPicker) rootView.findViewById(R.id.desc);
		db = DrugDBOpenHelper.newInstanceOfdrugDB(this.getActivity()).getWritableDatabase();
		final String[] values;
		String sql ="select doseUnit from drugDoseFormatTable where productDrugID = ?";
		// Only doseUnit is selected, so getString(0) below reads the unit name.
		Cursor cursor =db.rawQuery(sql, new String[] { String.valueOf(productDrugID) });
		int cursorCount =cursor.getCount();
		// With no format rows for this product, fall back to all units. The array is sized from
		// whichever cursor supplies the rows.
		if(cursorCount == 0){
			String sql2 = "select doseUnit from drugDoseUnitTable order by doseOrder desc";
			Cursor cursor2 = db.rawQuery(sql2, null);
			values = new String[cursor2.getCount()];
			int index1=0;
			while(cursor2.moveToNext()){
				values[index1] =cursor2.getString(0);
				index1++;
			   }
			cursor2.close();
		}else{
			values = new String[cursorCount];
			int index =0;
			while(cursor.moveToNext()){
				values[index] =cursor.getString(0);
				index++;
			}
		}
		cursor.close();
		// The picker shows values by index, so min 0 and max length-1 map each index to exactly
		// one unit name.
		desc.setDisplayedValues(values);
		desc.setMaxValue(values.length - 1);
		desc.setMinValue(0);
		desc.setValue(rightSelector);
		// Blocks focus on the picker's inner edit field, so the unit can only be scrolled, not
		// typed.
		desc.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		desc.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				rightShow = values[newVal];
			}
		});
		// Syncs rightShow with the initial selection, because the change listener fires only when
		// the user scrolls.
		rightShow = values[rightSelector];
		getDialog().getWindow().setGravity(Gravity.BOTTOM);

		save = (TextView) rootView.findViewById(R.id.save);
		save.setOnClickListener(new MyClickSaveListener());
		cancel = (TextView) rootView.findViewById(R.id.cancel);
		cancel.setOnClickListener(new MyClickCancelListener());
    return rootView;
    }
    /** 取消的点击事件 */
    class MyClickCancelListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			 InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(getActivity().INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(num.getWindowToken(), 0);
			dismiss();
		}
	}

    /** 保存的点击事件 :点击时会运行回调函数，回调函数的传参就是左右的两个值 */
	class MyClickSaveListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
            //当输入的值长度为0时，关闭对话框
			if (num.getText().toString().length() == 0) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(getActivity().INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(num.getWindowToken(), 0);
				dismiss();
			} else {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(getActivity().INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(num.getWindowToken(), 0);
				// Both branches hide the keyboard before dismissing. Only a non-empty amount
				// reaches the callback, as the raw text plus the selected unit name.
				listener.onConfirmInterface(num.getText().toString(), rightShow);
				dismiss();
			}
		}
	}
	
	 
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    	// Toggles the soft keyboard 100 ms after resuming, giving the dialog window time to appear
    	// before the keyboard state changes.
    	new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager =(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 100);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
