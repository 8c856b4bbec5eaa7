/*
 * Text cell for a numeric field that can show and edit it in another unit of measurement. With a
 * converter set, values are converted from the standard unit on read and back on write, so the
 * model holds standard values while the text and dialog use display units. Editing uses a
 * DoublePickerDialog that reports back to this cell.
 */
package com.ixdatia.gui.adapters.cells;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.ixdatia.common.utils.converters.MeasUnitConverter;
import com.ixdatia.gui.controls.dialogs.DoublePickerDialog;

public class DoubleTextCell<T> extends TextCell<T>  {

	private String fmt_str;
	private double min;
	private double max;
	private MeasUnitConverter converter;
	
	public void setConverter(MeasUnitConverter value) {
		converter = value;
	}
	
	public MeasUnitConverter getConverter() {
		return converter;
	}
	
	public void setMax(double value) {
		max = value;
	}
	
	public void setMin(double value) {
		min = value;
	}
	
	public void setFormat(String value) {
		fmt_str = value;
	}
	
    public DoubleTextCell(Object adapter, String key, int icon_id, int name_id, T obj) {
		super(adapter, key, icon_id, name_id, obj);
	    setEllipsize(false);
	}
    
    @Override
    public void setValue(Object value) throws Throwable {
    	Log.d("TextCell", "setValue():" + value);
    	// Values that are not numbers, or any value when no converter is set, pass through
    	// unchanged to the reflective write.
    	Object new_value = canConvert(value) ? converter.convertToStdValue((Number)value) : value;
    	super.setValue(new_value);
    }
    
    @Override
    public Object getValue() throws Exception {
    	Object value = super.getValue();
    	return canConvert(value) ? converter.convertFromStdValue((Number)value) : value;
    }
    
    @Override
    public String getTextValue() {
    	String result = "";
		Object value;
		try {
			value = getValue();
			if (value == null) {
				result = "";
			} else {
				// getValue has already converted the number, so formatConvertedValue receives
				// display units.
				result = canConvert(value) ? converter.formatConvertedValue((Number)value) : value.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
    }    

    
	@Override
    public Dialog getDialog(Context ctx) {
		DoublePickerDialog dialog = new DoublePickerDialog(ctx, this);
    	dialog.setTitle(getName());
		// Min and max both start at 0, so limits are applied only once they differ.
		if (min != max) {
			dialog.setMinMax(min, max);
		}
		if (fmt_str != null) {
			dialog.setFormat(fmt_str);
		}
        return dialog;
    }
	
	
	private boolean canConvert(Object value) {
		return converter != null && value instanceof Number;
	}
	

}
