package com.ixdatia.gui.adapters.cells;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.ixdatia.gui.controls.dialogs.DropDownAddDialog;
import com.ixdatia.gui.controls.dialogs.OnAddClickListener;

import java.util.List;

/**
 * Spinner like @see SpinnerTextCell but with an "Add" action in its dialog.
 * A OnAddClickListener implementation is needed to get notifications
 * when the "Add" action is clicked.  
 */
public class SpinnerWithAddTextCell<T> extends SpinnerTextCell<T> implements View.OnClickListener { 
	
	private OnAddClickListener add_listener;


	public SpinnerWithAddTextCell(Object adapter, String key, int name_id, T object, List<String> list,
			OnAddClickListener add_listener) {
		super(adapter, key, name_id, object, list);
		this.add_listener = add_listener;
	}
	
	public Dialog getDialog(Context ctx) {
		// The cell itself is the click listener for the dialog's "Add" action.
		return new DropDownAddDialog(ctx, this, this);
	}
	
	@Override
	public void onClick(View v) {
		// The cell key tells the listener which field requested the addition; with no listener the
		// click is ignored.
		if (add_listener != null)
			add_listener.OnAddClick(getKey());
	}
	
}
