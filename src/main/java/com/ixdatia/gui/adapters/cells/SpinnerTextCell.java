/*
 * Text cell edited through a DropDownDialog filled from a list of strings. prepareDialog fills the
 * dialog's items and marks the current text value. It then lets the base class prepare the dialog
 * and applies any non-blank preselected value on top. Only after all that does it subscribe the
 * dialog's listeners.
 */
package com.ixdatia.gui.adapters.cells;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.ixdatia.gui.controls.dialogs.DropDownDialog;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Text cell whose value is picked from a drop down list.
 */
public class SpinnerTextCell<T> extends TextCell<T> {
	
	public static final String TAG = "SpinnerTextCell";
	
	private List<String> list;
	
	public void setList(List<String> list){
		this.list = list;
	}
	
	private String preselected_value;
	/**
	 * A non-blank preselected value overrides the current text value in the dialog each time the
	 * dialog is prepared.
	 */
	public void setPreselectedValue(String val) { preselected_value = val; }

	public SpinnerTextCell(Object adapter, String key, int name_id, T object) { 
		super(adapter, key, -1, name_id, object);
	}
	
	public SpinnerTextCell(Object adapter, String key, int name_id, T object, List<String> list) { 
		this(adapter, key, name_id, object);
		this.list = list;
	}

    @Override
    public Dialog getDialog(Context ctx) {
        return new DropDownDialog(ctx, this);
    }

	@Override
	public void prepareDialog(Context ctx, Dialog dialog)  throws Throwable {
		
		Log.d(TAG, "prepareDialog() from spinner");
		
		DropDownDialog dd_dialog = null;

		// Other dialog types skip the drop-down steps but still get the base preparation.
		if(dialog instanceof DropDownDialog){
			dd_dialog = (DropDownDialog)dialog;
			dd_dialog.setDropDownItems(ctx, list, getTextValue());
		}
		
		super.prepareDialog(ctx, dialog);
					
		if (dd_dialog != null){
			if (StringUtils.isNotBlank(preselected_value)){
				Log.d(TAG, "preselected_value:" + preselected_value);
				dd_dialog.setValue(preselected_value);
			}
			
			dd_dialog.subscribeListeners();
		}
	}   

}
