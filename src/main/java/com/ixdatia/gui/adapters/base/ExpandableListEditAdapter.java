/*
 * Expandable-list adapter whose groups are arbitrary model objects and whose children are BaseCell
 * instances, each of which renders its own row. Content is built by calling addGroup and then
 * addChildCell, which files every cell under the most recently added group, so the order of calls
 * defines the tree. Child lists are kept in a map keyed by the group object, so lookups rely on
 * that type's equals and hashCode.
 */
package com.ixdatia.gui.adapters.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixdatia.gui.adapters.cells.BaseCell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpandableListEditAdapter<TGroupModel> extends ExpandableListBaseAdapter implements EditAdapter {

	public static final String TAG = "ExpandableListEditAdapter";

	protected List<TGroupModel> groups = new ArrayList<TGroupModel>();
	protected Map<TGroupModel, List<BaseCell<?>>> children_map = new HashMap<TGroupModel, List<BaseCell<?>>>();

	public ExpandableListEditAdapter(Context context, int group_layout_id) {
		// The child layout id is 0 because children inflate their own layouts through
		// BaseCell.getView.
		super(context, group_layout_id, 0);
	}


	public void addGroup(TGroupModel value) {
		groups.add(value);
	}


	/**
	 * Appends the cell to the last added group and creates that group's list on first use. If no
	 * group exists yet, the cell is dropped.
	 */
	public void addChildCell(BaseCell<?> value) {
		int size = groups.size();
		if (size != 0) {
			TGroupModel group = groups.get(size-1);
			List<BaseCell<?>> cells;
			if (children_map.containsKey(group)) {
				cells = children_map.get(group); 
			} else {
				cells = new ArrayList<BaseCell<?>>();
				children_map.put(group, cells);
			}
			cells.add(value);
		}
	}


	@Override
	public int getGroupCount() {
		return groups.size();
	}


	@Override
	public int getChildrenCount(int groupPosition) {
		TGroupModel group = groups.get(groupPosition);
		// A null group, or a group with no cells, yields zero children.
		if (group != null) {
			List<BaseCell<?>> children = children_map.get(group);
			if (children != null) {
				return children.size();
			}
		}
		return 0;
	}


	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}


	@Override
	public Object getChild(int groupPosition, int childPosition) {
		TGroupModel group = groups.get(groupPosition);
		if (group != null) {
			List<BaseCell<?>> children = children_map.get(group);
			if (children != null) {
				return children.get(childPosition);
			}
		}
		return null;
	}


	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}


	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Packs both positions into one id; for example, group 2, child 5 gives 20005. Ids stay
		// distinct only while every group has fewer than 10000 children.
		return groupPosition * 10000 + childPosition;
	}


	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convert_view, ViewGroup parent) {
		BaseCell<?> cell = (BaseCell<?>)getChild(groupPosition, childPosition);
		
		// The cell inflates or reuses the row and fills it, and the corner background is applied
		// on top afterwards.
		View item_layout = cell.getView(inflater, childPosition, convert_view, parent);
		
		BaseListSectionAdapter.setCornerRadiiBackground(item_layout, (int) getChildId(groupPosition, childPosition), false, isLastGroup(groupPosition) && isLastChild(groupPosition, childPosition));
		
		return item_layout;
	}


	@Override
	public BaseCell<?> getCell(int position) {
		// Cells here are addressed by group and child, so a lookup by a single flat position is
		// refused.
		throw new UnsupportedOperationException("getCell() on ExpandableList");
	}

	
}
