/*
 * Drop-down dialog variant whose layout adds a button next to the list, with that button's clicks
 * sent to the listener passed in.
 */
package com.ixdatia.gui.controls.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.ixdatia.gui.controls.DropDownInputView;
import com.ixdatia.hunting.R;

public class DropDownAddDialog extends DropDownDialog {

	private ImageButton btn_add;


	public DropDownAddDialog(Context context, OnValueSetListener listener, View.OnClickListener add_listener){
		super(context,listener);
		// btn_add is already set here because the base constructor calls the overridden createView
		// before this line runs.
		btn_add.setOnClickListener(add_listener);
	}
	
	@Override
	//we need to override this funtion as we want to use different drop_down layout
	protected View createView(Context context) {
		LayoutInflater inf = LayoutInflater.from(context);
		View view =  inf.inflate(R.layout.dropdown_input_add, null);
		btn_add = (ImageButton)view.findViewById(R.id.btn_add);
		return view;
	}

	@Override
	protected void setDropDownView(View view) {
		// This version doesn't attach the keyboard listener to the window.
		dd_view = (DropDownInputView)view.findViewById(R.id.dropdown);
	}	
	
}
