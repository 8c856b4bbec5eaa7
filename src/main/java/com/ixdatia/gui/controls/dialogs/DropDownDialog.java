package com.ixdatia.gui.controls.dialogs;

import android.content.Context;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;

import com.ixdatia.common.App;
import com.ixdatia.common.utils.AppAssert;
import com.ixdatia.gui.controls.DropDownInputView;
import com.ixdatia.hunting.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog that edits a string value through a DropDownInputView.
 */
public class DropDownDialog extends BaseEditDialog {

	private static final String TAG = "DropDownDialog";
	protected DropDownInputView dd_view;
	
	
	public CharSequence getPrompt(){
		return dd_view.getPrompt();
	}

	public void setPrompt(String prompt){
		dd_view.setPrompt(prompt);
	}

	/**
	 * Non-null values are passed as text and null is passed on as is.
	 */
	public void setValue(Object value) {
		if(value!=null)
			dd_view.setValue(value.toString());
		else
			dd_view.setValue((String)value);
	}
	
	public Object getValue() {
		return dd_view.getValue();
	}	
	

	public DropDownDialog(Context context, OnValueSetListener listener){
		super(context,listener);

		// createView and setDropDownView are overridable and run in the constructor, so overrides
		// must not rely on subclass fields being initialized yet.
		View view =  createView(context);  
		setDropDownView(view);
		setView(view);
		setTitle(App.instance().getString(R.string.select));
	}
	
	//this function can be overridden in inherited class to provide different view (e.g. with add button)
	protected View createView(Context context) {
		Log.d(TAG, "createView()");

		//use our theme
		final Context themed_ctx = new ContextThemeWrapper(context, R.style.AlertDialog);		
		final LayoutInflater inf = LayoutInflater.from(themed_ctx);
		return inf.inflate(R.layout.dlg_dropdowninput, null);
	}

	
	//we need to split to functions createView() and setDropDownView() to be able to create view before we can use it for init
	protected void setDropDownView(View view){
		Log.d(TAG, "setDropDownView()");
		//now we can get reference for dd_view and set values
		dd_view = (DropDownInputView)view.findViewById(R.id.dropdown);
		if(dd_view!=null){
			dd_view.setListenerForKeyboardShow(getWindow());
		}
		else{
			// The layout has no view with id dropdown; dd_view stays null, and later calls that
			// use it will throw.
			AppAssert.fire();
		}
	}
	
	
	
	
	/**
	 * Callers must call this to attach listeners; dismiss detaches them.
	 */
	public void subscribeListeners(){
		dd_view.subscribeListeners();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Listeners are removed after the dialog closes; this assumes they were subscribed or that
		// removing them again does no harm.
		dd_view.unsubscribeListeners();
	}	
	
	
	public void setDropDownItems(Context ctx, List<String> list, String cur_value){
		Log.d(TAG, "setDropDownItems()");

		//check if cur_value is in the list, put it as first element if not
		final List<String> adapter_list; 
		// When the current value is missing from the list, a copy is made so the caller's list is
		// never changed. Example: [a,b] with c becomes [c,a,b].
		if(list.contains(cur_value))
			adapter_list = list;
		else{
			adapter_list = new ArrayList<String>(list);
			adapter_list.add(0, cur_value);
		}
		
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, adapter_list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dd_view.setDropDownAdapter(adapter);
	}	
}
