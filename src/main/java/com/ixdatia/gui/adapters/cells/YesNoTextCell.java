/*
 * Text cell for a Boolean value, shown with yes and no strings resolved once in the constructor
 * and edited in a YesNoDialog.
 */
package com.ixdatia.gui.adapters.cells;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.gui.controls.dialogs.YesNoDialog;
import com.ixdatia.hunting.R;

public class YesNoTextCell<T> extends TextCell<T> {
	
	private String str_yes, str_no;
	
	@Override
	public String getTextValue() {
		
		try {
			Object value = getValue();
			
			if (value instanceof Boolean) {
				// Any value that is not a Boolean, including null, gives an empty string and a
				// debug log line.
				return ((Boolean)value) ? str_yes : str_no;
			}
			else
				Log.d("TextCell", "getTextValue(), value is not boolean:" + value);
		} catch(Throwable ex) {
			ex.printStackTrace();
		}
				
		return "";
	}	
	
	public YesNoTextCell(Object adapter, String key, int icon_id, int name_id, T object) {
		super(adapter, key, icon_id, name_id, object);
		setEllipsize(false);
		
		str_yes = App.instance().getString(R.string.yes);
		str_no = App.instance().getString(R.string.no);
	}

	// *********************************************************************	
    // dialog
    // *********************************************************************
	
	@Override
	public Dialog getDialog(Context ctx) {
		YesNoDialog dialog = new YesNoDialog(ctx, this);
		dialog.setTitle(getName());
		return dialog;
	}	
}
