/*
 * Inflates a layout holding a platform expandable list and an EmptyView, gives the list a rounded
 * press selector, and optionally sets the empty text from a string resource.
 */
package com.ixdatia.gui.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixdatia.hunting.R;

public class ExpandableListView extends LinearLayout {

	private EmptyView empty_view;

	public ExpandableListView(Context context, int empty_text_id) {
		super(context);

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.view_expandable_list,
				ExpandableListView.this);

		// The full class name is needed because this class shadows the platform one.
		android.widget.ExpandableListView list = (android.widget.ExpandableListView) view
				.findViewById(android.R.id.list);
		list.setSelector(R.drawable.rounded_listselector);

		empty_view = (EmptyView) view.findViewById(android.R.id.empty);
		// An id of 0 keeps whatever text the layout gives the empty view.
		if (empty_text_id > 0) {
			empty_view.setText(context.getString(empty_text_id));
		}
	}
}
