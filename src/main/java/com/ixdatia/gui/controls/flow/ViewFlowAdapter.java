package com.ixdatia.gui.controls.flow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the pages of a ViewFlow, each a ready-made view with a title; getView serves the stored
 * view itself.
 */
public class ViewFlowAdapter extends BaseAdapter implements TitleProvider {

	private final List<View> views = new ArrayList<View>();
	private final List<String> titles = new ArrayList<String>();

	public void addView(View view, int title_id) {
		// The title resource is resolved once, through the view's context, when the page is added.
		addView(view, view.getContext().getString(title_id));
	}

	public void addView(View view, String title) {
		// Views and titles are appended together, so one position indexes both lists.
		views.add(view);
		titles.add(title);
		notifyDataSetChanged();
	}

	/**
	 * Title of a page view, or null for a view not in this adapter.
	 */
	public String getTitle(View view) {
		// When the view was added more than once, the first title wins.
		int position = views.indexOf(view);
		return position < 0 ? null : titles.get(position);
	}

	@Override
	public String getTitle(int position) {
		return titles.get(position);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object getItem(int position) {
		return views.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convert_view, ViewGroup parent) {
		// The view to reuse is ignored: each position always yields its one stored view.
		return views.get(position);
	}
}
