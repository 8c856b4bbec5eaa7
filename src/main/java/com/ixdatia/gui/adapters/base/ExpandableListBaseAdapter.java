/*
 * Base for expandable-list adapters whose group and child rows are inflated from two layout
 * resources and then given a corner-rounded background by
 * BaseListSectionAdapter.setCornerRadiiBackground, based on where the row sits. Subclasses supply
 * the group and child counts and data. The first and last helpers read those counts to decide
 * which rows get rounded edges. Expanded group positions are kept in a set through onGroupExpanded
 * and onGroupCollapsed, and invalidate trims positions that fall out of range after the group
 * count shrinks.
 */
package com.ixdatia.gui.adapters.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class ExpandableListBaseAdapter extends BaseExpandableListAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	/**
	 * Group positions are stored, not group objects, so an entry refers to whatever group now sits
	 * at that index.
	 */
	private Set<Integer> expanded_groups = new HashSet<Integer>();
	protected int group_layout_id;
	protected int child_layout_id;
	
	public ExpandableListBaseAdapter(Context context, int group_layout_id, int child_layout_id) {
		super();
		this.context = context;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.group_layout_id = group_layout_id;
		this.child_layout_id = child_layout_id;
	}


	/**
	 * Drops stored positions at or past the current group count. For example, with 3 groups and
	 * {1, 4} stored, 4 is removed. Call it after groups are removed; removal goes through the
	 * iterator so the set can be changed while it is walked.
	 */
	protected void invalidate() {
		int group_count = getGroupCount();
		for (Iterator<Integer> iterator = expanded_groups.iterator(); iterator.hasNext();) {
			Integer groupPosition = iterator.next();
			if (groupPosition >= group_count) {
				iterator.remove();
			}
		}
	}
	
	
	protected boolean isFirstGroup(int groupPosition) {
		return groupPosition == 0;
	}


	protected boolean isLastGroup(int groupPosition) {
		// With zero groups this compares against -1, so no position counts as last.
		return groupPosition == getGroupCount() - 1;
	}


	protected boolean isFirstChild(int groupPosition, int childPosition) {
		return childPosition == 0;
	}


	protected boolean isLastChild(int groupPosition, int childPosition) {
		return childPosition == getChildrenCount(groupPosition) - 1;
	}
	
	
	@Override
	public boolean hasStableIds() {
		// Tells the list view that ids from getGroupId and getChildId keep naming the same item
		// across data changes.
		return true;
	}
	
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convert_view, ViewGroup parent) {
		if (convert_view == null) {
			convert_view = inflater.inflate(group_layout_id, null);
		}
		
		// The last group gets its bottom corners only while collapsed; once it is expanded, its
		// last child takes them instead.
		BaseListSectionAdapter.setCornerRadiiBackground(convert_view, groupPosition, isFirstGroup(groupPosition), isLastGroup(groupPosition) && !isExpanded);

		return convert_view;
	}

	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convert_view, ViewGroup parent) {
		if (convert_view == null) {
			convert_view = inflater.inflate(child_layout_id, null);
		}
		
		// The child id is passed where the position goes. Child rows never get top rounding, and
		// only the last child of the last group gets bottom rounding.
		BaseListSectionAdapter.setCornerRadiiBackground(convert_view, (int) getChildId(groupPosition, childPosition), false, isLastGroup(groupPosition) && isLastChild(groupPosition, childPosition));

		return convert_view;
	}


	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
		Integer _groupPosition = groupPosition;
		if (expanded_groups.contains(_groupPosition)) {
			expanded_groups.remove(_groupPosition);
		}
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
		Integer _groupPosition = groupPosition; 
		if (!expanded_groups.contains(_groupPosition)) {
			expanded_groups.add(_groupPosition);
		}
	}


	public boolean isGroupExpanded(int groupPosition) {
		return expanded_groups.contains(groupPosition);
	}


	public Set<Integer> getExpandedGroups() {
		// Returns the live set, so a caller that changes it changes the adapter's expanded state.
		return expanded_groups;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return  true;
	}
	
}
