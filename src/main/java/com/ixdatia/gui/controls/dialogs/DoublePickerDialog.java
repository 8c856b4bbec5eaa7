/*
 * Edit dialog wrapping a DoublePicker: the constructor creates the picker, centres it, installs it
 * as the dialog view and sizes it to VIEW_WIDTH density-independent pixels. Range and format
 * settings and the value itself pass straight through to the picker.
 */
package com.ixdatia.gui.controls.dialogs;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixdatia.common.App;
import com.ixdatia.gui.controls.pickers.DoublePicker;
import com.ixdatia.hunting.R;

public class DoublePickerDialog extends BaseEditDialog {
	
	private DoublePicker picker;
	
	public void setMinMax(double min_value, double max_value){
		picker.setMinMax(min_value, max_value);
	}

	public void setFormat(String fmt_str){
		picker.setFormat(fmt_str);
	}

	
	@Override
	public void setValue(Object value) {
		// Any Number is widened to double; null or other types leave the picker unchanged.
		if (value instanceof Number) {
			Number num = (Number) value;
			picker.setValue(num.doubleValue());
		}
	}
	
	@Override
	public Object getValue() {
		return picker.getValue();
	}	

	public DoublePickerDialog(Context context, OnValueSetListener listener) {
		super(context, listener);
		
		picker = new DoublePicker(context);
		picker.setGravity(Gravity.CENTER);
		setView(picker);
		setTitle(App.instance().getString(R.string.select));

		// VIEW_WIDTH is in dp, so at density 2.0 it becomes 400 px.
		final int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, VIEW_WIDTH, context.getResources().getDisplayMetrics());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(px, ViewGroup.LayoutParams.WRAP_CONTENT);
		picker.setLayoutParams(lp);
	}
}
