/*
 * Numeric text cell that can show values in a different unit from the one stored. With a
 * MeasUnitConverter set, setValue converts a Number into the standard value before storing it, and
 * getValue converts it back. Callers and the NumberPickerDialog therefore work in display units,
 * and getTextValue lets the converter format the number. Without a converter, or for values that
 * are not numbers, values pass unchanged and are printed with no decimals.
 */
package com.ixdatia.gui.adapters.cells;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.ixdatia.common.utils.converters.MeasUnitConverter;
import com.ixdatia.gui.controls.dialogs.NumberPickerDialog;

import java.text.DecimalFormat;

public class NumberTextCell<T> extends TextCell<T> {
	
	private Boolean use_sign = false;

	/**
	 * The pattern "0" prints no fraction digits, so 12.6 is shown as "13".
	 */
	private DecimalFormat fmt = new DecimalFormat("0");
	/**
	 * Only passed to the picker dialog in getDialog, together with use_sign.
	 */
	private int scale = 3;
	
	public void setUseSign(Boolean have_sign) { use_sign = have_sign; }
	public Boolean getUseSign() { return use_sign; }
	
	public void setScale(int scale_size) { scale = scale_size; }
	public int getScale() { return scale; }
	
	private MeasUnitConverter converter;
	public void setConverter(MeasUnitConverter converter) { this.converter = converter; }
	public MeasUnitConverter getConverter() { return converter; }
	
	@Override
	public void setValue(Object value) throws Throwable {
		// Convert to internal representation
		super.setValue(canConvert(value) ? converter.convertToStdValue((Number)value) : value);		
	}

	@Override
	public Object getValue() throws Exception {
		Log.d("TextCell", "getValue()");
		Object value = super.getValue();
		
		// Convert internal representation to value for displaying
		if (canConvert(value))
			value = converter.convertFromStdValue((Number)value);		
		
		Log.d("TextCell", "value:" + value);
		return value;
	}
	
	@Override
	public String getTextValue() {
		try {
			// getValue has already converted to display units, so formatConvertedValue receives
			// the display value, not the stored one.
			Object value = getValue();
			if (value == null)
				return "";
			else if (canConvert(value)) 
				return converter.formatConvertedValue((Number) value);
			else if (value != null) {
				return fmt.format(value);
			}
		}
		catch (Exception e){
			e.printStackTrace();	
		}
		return "";
	}
	
	public NumberTextCell(Object adapter, String key, int icon_id, int name_id, T object) {
		super(adapter, key, icon_id, name_id, object);
		setEllipsize(false);
	}
	
	public NumberTextCell(Object adapter, String key, int icon_id, int name_id, T object, Boolean usesign) {
		super(adapter, key, icon_id, name_id, object);
		setEllipsize(false);
		this.use_sign = usesign;
	}

	@Override
	public boolean hasDialog() {
		return true;
	}

	@Override
	public Dialog getDialog(Context ctx) {
		NumberPickerDialog dialog = new NumberPickerDialog(ctx, this); 
		dialog.setTitle(getName());
		dialog.setUseSign(use_sign);
		dialog.setScale(scale);
		return dialog;		
	}
	
	/**
	 * Null is never an instance of Number, so a null value is never converted in either direction.
	 */
	private boolean canConvert(Object value) {
		return converter != null && value instanceof Number;
	}
}
