/*
 * Inflates a layout holding a platform list and an EmptyView and exposes the empty view's text.
 * Built from XML, it takes the empty text from the first styleable attribute; built in code, it
 * takes a string resource id and a flag choosing the press selector.
 */
package com.ixdatia.gui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixdatia.hunting.R;

public class ListView extends LinearLayout {

	private EmptyView empty_view;

	public CharSequence getEmptyListText() {
		return empty_view.getText();
	}

	public void setEmptyListText(CharSequence text) {
		empty_view.setText(text);
	}

	public ListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.view_list,
				ListView.this);

		empty_view = (EmptyView) view.findViewById(android.R.id.empty);

		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.ListView);

		// A missing attribute gives null, which leaves the empty view without text.
		empty_view.setText(a.getString(0));

		a.recycle();
	}

	/**
	 * highlight_items picks a visible rounded selector or an empty one, so rows show no press
	 * highlight.
	 */
	public ListView(Context context, int empty_text_id, boolean highlight_items) {
		super(context);

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.view_list,
				ListView.this);

		// The full class name is needed because this class shadows the platform one.
		android.widget.ListView list = (android.widget.ListView) view
				.findViewById(android.R.id.list);
		if (highlight_items) {
			list.setSelector(R.drawable.rounded_listselector);
		} else {
			list.setSelector(R.drawable.empty_listselector);
		}

		empty_view = (EmptyView) view.findViewById(android.R.id.empty);
		// An id of 0 keeps whatever text the layout gives the empty view.
		if (empty_text_id > 0) {
			empty_view.setText(context.getString(empty_text_id));
		}
	}
}
