/*
 * Edit dialog with yes and no radio buttons from a layout, mapping a Boolean value to the checked
 * button and back.
 */
package com.ixdatia.gui.controls.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import com.ixdatia.hunting.R;

public class YesNoDialog extends BaseEditDialog {

	private RadioButton btn_yes;
	private RadioButton btn_no;

	
	public YesNoDialog(Context context, OnValueSetListener listener) {
		super(context, listener);

		View view = LayoutInflater.from(context).inflate(R.layout.dlg_radioyesno, null);
		setView(view);
		
		btn_yes = (RadioButton)view.findViewById(R.id.radio_yes);
		btn_no = (RadioButton)view.findViewById(R.id.radio_no);
	}

	@Override
	public void setValue(Object value) {
		if(value instanceof Boolean){
			Boolean b_val = (Boolean)value;
			// Only a Boolean changes the selection; null or other types leave both buttons as they
			// are.
			if(b_val){
				btn_yes.setChecked(true);
			}
			else{
				btn_no.setChecked(true);				
			}
		}		
	}

	@Override
	public Object getValue() {
		// Returns false whenever yes is unchecked, including when neither button was ever checked.
		return btn_yes.isChecked();
	}	
	
}
