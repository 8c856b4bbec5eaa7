/*
 * Expandable adapter over a list of group objects, with each group's child list kept in a map
 * keyed by the group object. setGroups replaces the groups and invalidates; setGroupChildren
 * attaches or removes the child list of the group at a position. A null group or a missing map
 * entry reads as 0 children and a null child.
 */
package com.ixdatia.gui.adapters.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ExpandableGroupsListAdapter<TG,TC> extends ExpandableListBaseAdapter  {
	
	protected List<TG> groups = new ArrayList<TG>();
	/**
	 * Groups equal under equals and hashCode share one child list, and entries stay in the map
	 * after setGroups replaces the groups.
	 */
	protected Map<TG, List<TC>> children_map = new HashMap<TG, List<TC>>();
	
	public ExpandableGroupsListAdapter(Context context, int group_layoutId, int child_layoutId) {
		super(context, group_layoutId, child_layoutId);
	}

	public void setGroups(List<TG> groups) {
		this.groups = groups;
		invalidate();
	}

	/**
	 * A null children list removes the entry, and a null group is ignored; this does not call
	 * invalidate.
	 */
	public void setGroupChildren(int groupPosition, List<TC> children) {
		TG group = groups.get(groupPosition);
		if (group != null) {
			if (children != null)
				children_map.put(group, children);
			else
				children_map.remove(group);
		}
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		TG group = groups.get(groupPosition);
		if (group != null) {
			List<TC> children = children_map.get(group);
			if (children != null)
				return children.size();
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		TG group = groups.get(groupPosition);
		if (group != null) {
			List<TC> children = children_map.get(group);
			if (children != null)
				return children.get(childPosition);
		}
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are just the child position, so they repeat across groups; group ids are
		// likewise the group position.
		return childPosition;
	}
	
}
