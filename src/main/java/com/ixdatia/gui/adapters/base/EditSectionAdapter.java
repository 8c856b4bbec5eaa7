/*
 * Section adapter whose rows are editable BaseCell objects bound to one model entity. addCell
 * appends a cell and records its view-type hash, so cells with the same hash share a view type and
 * can reuse each other's views. update copies the entity's read-only state into every cell.
 */
package com.ixdatia.gui.adapters.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixdatia.common.model.Entity;
import com.ixdatia.gui.adapters.cells.BaseCell;

import java.util.ArrayList;
import java.util.List;

abstract public class EditSectionAdapter<TModel> extends BaseListSectionAdapter<BaseCell<TModel>> {
	
	public static final String TAG = "EditSectionAdapter";
	/**
	 * The same list object is the base class list, so getCount and getItem follow addCell
	 * directly.
	 */
	private List<BaseCell<TModel>> cells = new ArrayList<BaseCell<TModel>>();
	private List<Integer> cell_view_type_hashes = new ArrayList<Integer>();
	private TModel entity;
	
	public EditSectionAdapter(Context context, TModel entity) {
		super(context);
		// the cells themselves serve as the adapter list
		list = cells;
		this.entity = entity;
	}

	protected void addCell(BaseCell<TModel> cell) {
		cells.add(cell);
		int cell_view_type_hash = cell.getViewTypeHash();
		// Hashes stay unique in first-seen order, and a cell's type is the index of its hash;
		// cells with hashes A, B, A get types 0, 1, 0 and a type count of 2.
		if (!cell_view_type_hashes.contains(cell_view_type_hash))
			cell_view_type_hashes.add(cell_view_type_hash);
	}

	public TModel getEntity() {
		return entity;
	}

	public boolean isReadOnly() {
		boolean readOnly = false;
		// Only models that are an Entity can be read-only; any other model is always editable.
		if (entity instanceof Entity) {
			Entity entity_typed = (Entity)entity;
			readOnly = entity_typed.isReadOnly();
		}
		return readOnly;
	}
	
	@Override
	public void update() {
		// isReadOnly is evaluated again for each cell, but every cell receives the same value.
		for (BaseCell<?> cell : cells)
			cell.setReadOnly(isReadOnly());
	}

	@Override
	public int getViewTypeCount() {
		return cell_view_type_hashes.size();
	}

	@Override
	public int getItemViewType(int position) {
		BaseCell<TModel> cell = cells.get(position);
		return cell_view_type_hashes.indexOf(cell.getViewTypeHash());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseCell<TModel> cell = getList().get(position);
		View view = cell.getView(inflater, position, convertView, parent);
		setCornerRadiiBackground(view, position, isFirst(position), isLast(position));
		return view;
	}

	
}
