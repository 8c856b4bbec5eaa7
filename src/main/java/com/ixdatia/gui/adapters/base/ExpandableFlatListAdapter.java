/*
 * Presents one flat list as expandable groups. group_ids holds each group's start index in
 * children, and a group runs up to the next start or to the end of the list. The first item of
 * each group is returned as the group and is also its child 0, and child ids are absolute indexes
 * into children.
 */
package com.ixdatia.gui.adapters.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class ExpandableFlatListAdapter<T> extends ExpandableListBaseAdapter  {

	protected List<T> children = new ArrayList<T>();
	protected List<Integer> group_ids = new ArrayList<Integer>();
	
	public ExpandableFlatListAdapter(Context context, int group_layoutId, int child_layoutId) {
		super(context, group_layoutId, child_layoutId);
	}

	/**
	 * group_ids must be ascending start indexes within list; a 5-item list with group_ids [0, 2]
	 * gives groups of 2 and 3 children.
	 */
	public void setList(List<T> list, List<Integer> group_ids) {
		this.children = list;
		this.group_ids = group_ids;
		invalidate();
	}

	/**
	 * Both lists are held by reference, so this empties the lists passed to setList; unlike
	 * setList it does not call invalidate.
	 */
	public void clear() {
		this.children.clear();
		this.group_ids.clear();
	}

	public List<T> getList() {
		return children;
	}
	public List<Integer> getGroupIDs() {
		return group_ids;
	}
	
	@Override
	public int getGroupCount() {
		return group_ids.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// With group_ids [0, 2] and 5 children, group 0 has 2 - 0 = 2 children and group 1 has 5 -
		// 2 = 3.
		int group_start = group_ids.get(groupPosition);
		int group_end;
		if (group_ids.size() > groupPosition + 1)
			group_end = group_ids.get(groupPosition + 1);
		else
			group_end = children.size();
		return group_end - group_start;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return children.get(group_ids.get(groupPosition));
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get((int)getChildId(groupPosition, childPosition));
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Group 1 child 2 with group_ids [0, 2] maps to index 2 + 2 = 4.
		return group_ids.get(groupPosition) + childPosition;
	}

}
