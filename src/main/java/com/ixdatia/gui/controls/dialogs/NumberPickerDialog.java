/*
 * Edit dialog wrapping the app's NumberPicker: the constructor creates it, centres it, installs it
 * at VIEW_WIDTH dp wide and titles the dialog. Scale, sign and the value itself are forwarded to
 * the picker.
 */
package com.ixdatia.gui.controls.dialogs;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixdatia.common.App;
import com.ixdatia.gui.controls.pickers.NumberPicker;
import com.ixdatia.hunting.R;

public class NumberPickerDialog extends BaseEditDialog {
	
	private NumberPicker num_picker;

	/**
	 * @return the scale
	 */
	public int getScale() {
		return num_picker.getScale();
	}

	/**
	 * @param scale the scale to set
	 */
	public void setScale(int scale) {
		num_picker.setScale(scale);
	}

	public Boolean getUseSign() {
		return num_picker.getUseSign();
	}

	public void setUseSign(Boolean use_sign) {
		num_picker.setUseSign(use_sign);
	}

	@Override
	public void setValue(Object value) {
		// Any Number is widened to double; null or other types are ignored and the picker keeps
		// its previous value.
		if (value instanceof Number) {
			Number num = (Number) value;
			num_picker.setValue(num.doubleValue());
		}
	}
	
	@Override
	public Object getValue() {
		return num_picker.getValue();
	}	

	public NumberPickerDialog(Context context, OnValueSetListener listener) {
		super(context, listener);
		
		num_picker = new NumberPicker(context, null);
		num_picker.setGravity(Gravity.CENTER);
		setView(num_picker);
		setTitle(App.instance().getString(R.string.select));

		// Same sizing as the other picker dialogs: VIEW_WIDTH dp converted with the display
		// density, e.g. 300 px at density 1.5.
		final int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, VIEW_WIDTH, context.getResources().getDisplayMetrics());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(px, ViewGroup.LayoutParams.WRAP_CONTENT);
		num_picker.setLayoutParams(lp);
	}
}
