/*
 * Edit dialog holding one EditText whose text is the dialog's value. The constructor picks single-
 * or multi-line input flags, optionally caps the length, and keeps the soft keyboard visible once
 * the field is focused. getValue reads the current text when the base dialog reports on confirm.
 */
package com.ixdatia.gui.controls.dialogs;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

public class EditTextDialog extends BaseEditDialog {

	private static final String TAG = "EditTextDialog";

	private EditText edit_text;

	public void setValue(Object value) {
		// A null value clears the field; anything else is shown through its toString.
		if(value==null)
			edit_text.setText((String)value);
		else 
			edit_text.setText(value.toString());
	}

	public Object getValue() {
		// Returns a String, empty if nothing was typed.
		return edit_text.getText().toString();
	}	


	/**
	 * constructor
	 * @param context
	 * @param single_line: single line or multiple if false
	 * @param max_length: maximum length for input string, no limit if not positive
	 * @param listener
	 */
	public EditTextDialog(Context context, boolean single_line, int max_length, OnValueSetListener listener){
		super(context, listener);

		edit_text = new EditText(context);

		// Single-line input capitalises each word; multi-line input capitalises sentences and
		// allows line breaks.
		if (single_line){
			edit_text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
		}
		else{
			edit_text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		}

		// A zero or negative max_length adds no filter, so length is unlimited.
		if (max_length>0){
			InputFilter max_length_filter = new InputFilter.LengthFilter(max_length);
			edit_text.setFilters(new InputFilter[] {max_length_filter});
		}

		edit_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d(TAG,"onFocusChange(), hasFocus:" + hasFocus);
				// Focus gain asks the dialog window to keep the soft keyboard shown.
				if (hasFocus)
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		});

		setView(edit_text);
	}
}
