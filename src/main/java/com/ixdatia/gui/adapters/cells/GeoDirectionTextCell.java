/*
 * Text cell for an integer direction field, formatted with GeoDirection.format and edited in a
 * GeoDirectionPickerDialog that reports back to this cell.
 */
package com.ixdatia.gui.adapters.cells;

import android.app.Dialog;
import android.content.Context;

import com.ixdatia.common.geo.GeoDirection;
import com.ixdatia.gui.controls.dialogs.GeoDirectionPickerDialog;

public class GeoDirectionTextCell<T> extends TextCell<T> {

	public GeoDirectionTextCell(Object adapter, String key, int icon_id, int name_id, T obj) {
		super(adapter, key, icon_id, name_id, obj);
	    setEllipsize(false);
	}
    
	@Override
	public String getTextValue() {
		String result;
		try {
			// Unboxing throws for a null or non-Integer value, and the catch turns that into an
			// empty string.
			int value = (Integer)getValue();
			result = GeoDirection.format(value);
		} catch (Exception ex) {
			ex.printStackTrace();
			result = "";
		}
		return result;
	}
    
    @Override
    public Dialog getDialog(Context ctx) {
		GeoDirectionPickerDialog dialog = new GeoDirectionPickerDialog(ctx, this);
    	dialog.setTitle(getName());
        return dialog;
    }
	
}
