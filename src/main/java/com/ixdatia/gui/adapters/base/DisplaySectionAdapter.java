/*
 * Section adapter whose rows are BaseCell objects kept in a DisplayCellCollection. Each cell
 * builds its own view, and the base class rounds that view's corners by position.
 */
package com.ixdatia.gui.adapters.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixdatia.gui.adapters.cells.BaseCell;

import java.util.ArrayList;

public class DisplaySectionAdapter<T> extends BaseSectionAdapter {

	public static final String TAG = "DisplaySectionAdapter";
	protected DisplayCellCollection<T> cells = new DisplayCellCollection<T>();
	
	public DisplaySectionAdapter(Context context) {
		super(context);
	}

	public int getCount() {
		return cells.getCount();
	}

	public Object getItem(int position) {
		return cells.getItem(position);
	}

	@Override
	public int getViewTypeCount()
	{
		// Every position gets its own view type, so a recycled view only returns to the same cell;
		// the floor of 1 keeps the count valid for an empty collection.
		return Math.max(cells.getCount(), 1);
	}

	@Override
	public int getItemViewType(int position)
	{
		// Types run from 0 to count minus 1, matching getViewTypeCount.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseCell<T> cell = cells.getItem(position);
		View view = cell.getView(inflater, position, convertView, parent);
		setCornerRadiiBackground(view, position, isFirst(position), isLast(position));
		return view;
	}

	/**
	 * add appends a cell, while set replaces one at an existing slot and needs slot_index below
	 * getCount.
	 */
	public class DisplayCellCollection<T> {
		private ArrayList<BaseCell<T>> cells = new ArrayList<BaseCell<T>>();

		public void add(BaseCell<T> cell) {
			cells.add(cell);
		}

		public void set(int slot_index, BaseCell<T> cell) {
			cells.set(slot_index, cell);
		}

		public int getCount() {
			return cells.size();
		}

		public BaseCell<T> getItem(int position) {
			return cells.get(position); 
		}

	}	
}
