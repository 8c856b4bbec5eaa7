package com.ixdatia.gui.controls.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.hunting.R;

/**
 * Base for single-value edit dialogs: the positive button passes getValue() to the listener, and
 * the negative button only dismisses.
 */
public class BaseEditDialog extends AlertDialog implements DialogInterface.OnClickListener {

	private static final String TAG = "BaseEditDialog";

	/**
	 * Width in dp; subclasses convert it to pixels for their picker views.
	 */
	public final int VIEW_WIDTH = 200; //set here VIEW_WIDTH common for all inherited classes

	private OnValueSetListener callback;
	
	/**
	 * sets value for the corresponding control, should be overrided in the inherited classes
	 * @param value
	 */
	public void setValue(Object value){};
	
	
	/**
	 * gets value from the corresponding control, should be overrided in the inherited classes
	 */
	public Object getValue(){return null;};	

	/**
	 * constructor
	 * @param context
	 * @param listener
	 */
	protected BaseEditDialog(Context context, OnValueSetListener listener) {
		super(context);
		callback = listener;
		// Only the positive button reports a value; cancel has no listener.
		setButton(App.instance().getString(R.string.set), this);
		setButton2(App.instance().getString(R.string.cancel), (DialogInterface.OnClickListener)null);
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		// With no listener, pressing the positive button just closes the dialog.
		if (callback != null){
			Object value = getValue();
			Log.d(TAG, "Setting value:" + value );
			callback.onValueSet(value);
		}
	}
}
