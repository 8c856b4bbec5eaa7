/*
 * A compound input that pairs an editable text field with a spinner, both inflated from one layout
 * into this frame. Picking a spinner item copies that item's text into the field, and setValue
 * selects the matching item (if any) and then fills the field, so getValue always reads the field
 * and can return typed text that is in no list. The constructors attach no listeners:
 * subscribeListeners attaches them after a delay and unsubscribeListeners detaches them, so
 * spinner picks only reach the field between those calls. The TextWatcher callbacks do nothing
 * here.
 */
package com.ixdatia.gui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.ixdatia.hunting.R;

import org.apache.commons.lang.StringUtils;

public class DropDownInputView extends FrameLayout implements
		AdapterView.OnItemSelectedListener, TextWatcher {

	private static final String TAG = "DropDownInputView";
	
	/**
	 * Root returned by inflating with this control as parent, so it is this control itself; init
	 * depends on createView setting it before the findViewById calls.
	 */
	protected View view;
	protected EditText dropdown_text;
	protected Spinner dropdown_spinner;

	public String getValue() {
		return dropdown_text.getText().toString();
	}

	/**
	 * Selecting the spinner first and writing the text second leaves the field holding value even
	 * when no item matches; when one does match, a later onItemSelected writes the same text
	 * again.
	 */
	public void setValue(String value) {
		Log.d(TAG,"setValue(), value:"+value);
		setSelectedItem(value);
		Log.d(TAG, "set text:"+value);
		dropdown_text.setText(value);
		// A null value clears the field, and the cursor move is skipped because there is no length
		// to read.
		if (value != null) {
			dropdown_text.setSelection(value.length());
		}
	}
	
	public CharSequence getPrompt() {
		return dropdown_spinner.getPrompt();
	}

	public void setPrompt(CharSequence prompt) {
		dropdown_spinner.setPrompt(prompt);
	}

	public DropDownInputView(Context context) {
		super(context);
		init(context);
	}

	public DropDownInputView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);

		// Index 0 of the styleable is read as the prompt; when the attribute is absent getString
		// returns null and the spinner gets no prompt.
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.DropDownInputView);

		setPrompt(a.getString(0));

		a.recycle();
	}

	
	/**
	 * Both constructors call this before anything else, because every accessor reads dropdown_text
	 * or dropdown_spinner.
	 */
	protected void init(Context context) {
		createView(context);

		dropdown_text = (EditText) view.findViewById(R.id.dropdown_text);
		dropdown_spinner = (Spinner) view.findViewById(R.id.dropdown_spinner);
	}
	
	protected void createView(Context context){
		LayoutInflater linflater = LayoutInflater.from(context);
		view = linflater.inflate(R.layout.dropdown_input, DropDownInputView.this);		
	}

	public void subscribeListeners() {
		Log.d(TAG,"subscribeListeners()");
		// Any selection event the spinner fires before the 500 ms elapse, such as the one after an
		// adapter is set, does not reach onItemSelected. Calling unsubscribeListeners before then
		// does not cancel this runnable, so the listeners are still attached afterwards.
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				dropdown_text.addTextChangedListener(DropDownInputView.this);
				dropdown_spinner.setOnItemSelectedListener(DropDownInputView.this);
				Log.d(TAG,"subscribeListeners() - finished");
			}
		}, 500);
	}

	public void unsubscribeListeners() {
		Log.d(TAG,"unsubscribeListeners()");
		dropdown_text.removeTextChangedListener(this);
		dropdown_spinner.setOnItemSelectedListener(null);
	}

	/**
	 * Only gaining focus changes the window; losing focus leaves the soft input mode as it was.
	 */
	public void setListenerForKeyboardShow(final Window window) {
		dropdown_text
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						Log.d(TAG,"onFocusChange(), hasFocus:"+hasFocus);
						if (hasFocus) {
							// pokaż klawiaturę
							window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						} 
					}
				});
	}

	/**
	 * The adapter must be non-null because getCount is called; with zero items the spinner is made
	 * unclickable so it cannot open an empty list.
	 */
	public void setDropDownAdapter(SpinnerAdapter adapter) {
		dropdown_spinner.setAdapter(adapter);
		dropdown_spinner.setClickable(adapter.getCount() != 0);
	}

	/**
	 * Used both for the text shown after a pick and for matching in setSelectedItem, so a subclass
	 * overriding it changes both at once.
	 */
	public String getItemText(Object item) {
		return (item == null? "" : item.toString());
	}
	
	//OnItemSelectedListener
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		Log.d(TAG,"onItemSelected(), pos:"+pos);
		onItemSelected(parent.getItemAtPosition(pos));
	}

	/**
	 * For an item whose toString is "Deer" the field becomes "Deer" with the cursor after position
	 * 4.
	 */
	protected void onItemSelected(Object item) {
		Log.d(TAG,"onItemSelected(), item:"+item);
		String text = getItemText(item);
		Log.d(TAG, "set text:"+text);
		dropdown_text.setText(text);
		dropdown_text.setSelection(text.length());
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		Log.d(TAG,"onNothingSelected()");
		
	}
	
	/**
	 * Scans items in order and selects the first whose text equals value, so with duplicates the
	 * lowest index wins. Because getItemText never returns null, a null value matches nothing; no
	 * match or no adapter leaves the current selection unchanged.
	 */
	private void setSelectedItem(String value){
		Log.d(TAG, "setSelectedItem(), value:"+value);
		SpinnerAdapter adapter = dropdown_spinner.getAdapter();
		if (adapter != null) {
			String text;
			for (int i=0; i<adapter.getCount(); i++) {
				text = getItemText(adapter.getItem(i));
				if (StringUtils.equals(text, value)) {
					dropdown_spinner.setSelection(i);
					Log.d(TAG, "selected.");
					return;
				}
			}
		} 
		Log.d(TAG, "not found.");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
