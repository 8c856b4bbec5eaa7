/*
 * Base for section adapters backed by a List given through setList. Count and item lookup come
 * from that list. When a row layout id is set, getView inflates a row or reuses one and gives it
 * corner radii that fit its place in the section.
 */
package com.ixdatia.gui.adapters.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseListSectionAdapter<TCellItem> extends BaseSectionAdapter {

	public static final String TAG = "BaseListSectionAdapter";
	protected List<TCellItem> list;
	protected int item_layout_id;
	
	public BaseListSectionAdapter(Context context) {
		super(context);
	}

	public BaseListSectionAdapter(Context context, int item_layout_id) {
		super(context);
		this.item_layout_id = item_layout_id;
	}

	public void setList(List<TCellItem> list) {
		this.list = list;
	}
	
	public List<TCellItem> getList() {
		return list;
	}

	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before setList; getItem
		// still needs a list.
		return list != null ? list.size() : 0;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// With item_layout_id 0, as left by the one-argument constructor, convertView is returned
		// as is, possibly null, so subclasses must build the view themselves.
		if (item_layout_id != 0) {
			if (view == null) {
				view = inflater.inflate(item_layout_id, null);
			}
			setCornerRadiiBackground(view, position, isFirst(position), isLast(position));
		}
		return view;
	}

}
