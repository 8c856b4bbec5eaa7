/*
 * Compound search field that inflates a layout holding one EditText and watches its text. After
 * every edit it calls each registered OnSearchListener with the box itself, so listeners read the
 * current text through getText. The hint comes from the first attribute of the SearchBox styleable
 * at construction and can be replaced later with setHint.
 */
package com.ixdatia.gui.controls.search;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixdatia.hunting.R;

import java.util.ArrayList;
import java.util.List;

public class SearchBox extends LinearLayout implements TextWatcher {

	private EditText input_search;
	/**
	 * Listeners are called in the order they were added. A listener added twice is called twice,
	 * and removeSearchListener drops only one of its entries.
	 */
	private List<OnSearchListener> search_listeners = new ArrayList<OnSearchListener>();

	public SearchBox(Context context, AttributeSet attrs) {
		super(context, attrs);

		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_searchbox, this);

		input_search = (EditText) view.findViewById(R.id.input_search);
		input_search.addTextChangedListener(this);
		
		// Index 0 is the first attribute declared in the SearchBox styleable. getString returns
		// null when the attribute is absent, which leaves the field without a hint.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SearchBox);
		setHint(a.getString(0));
		a.recycle();
	}

	public CharSequence getHint() {
		return input_search.getHint();
	}

	public void setHint(CharSequence hint) {
		input_search.setHint(hint);
	}

	public String getText() {
		return input_search.getText().toString();
	}
	
	public void setText(String text) {
		input_search.setText(text);
	}

	public void addSearchListener(OnSearchListener listener) {
		search_listeners.add(listener);
	}

	public void removeSearchListener(OnSearchListener listener) {
		search_listeners.remove(listener);
	}

	/**
	 * Called from afterTextChanged, so a programmatic setText also reaches every listener, not
	 * only typing.
	 */
	private synchronized void fireSearch() {
		for (OnSearchListener l : search_listeners) {
			l.onSearch(this);
		}
	}

	/*
	 * TextWatcher Members
	 */

	public void afterTextChanged(Editable s) {
		fireSearch();
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
