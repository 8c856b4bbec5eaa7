/*
 * Shows a plan's links in a list page, using the plan container both as the data source and as the
 * flag for whether that data is current. When the links are current, refresh shows the list bound
 * to them, plus an empty view if there are none. Otherwise it hides both and shows a refresh
 * control, which asks the container to load links asynchronously. refresh runs on every resume,
 * and tapping a row opens that link's URL through AppGui.
 */
package com.ixdatia.gui.activities;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixdatia.common.model.LinkInfo;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.activities.base.BasePage;
import com.ixdatia.gui.adapters.linklist.LinkListAdapter;
import com.ixdatia.gui.controls.EmptyView;
import com.ixdatia.gui.controls.RefreshView;
import com.ixdatia.hunting.R;

public class LinksPage extends BasePage implements AdapterView.OnItemClickListener {
	private static final String TAG = "LinksPage";
	/**
	 * Holds the link list and its up-to-date flag; this page only reads them, and loading is
	 * started through loadLinksAsync.
	 */
	private PlanActivity.PlanContainer plan_container;
	private ListView list;
	private EmptyView empty;
	private RefreshView refresh_view;
	private LinkListAdapter adapter;
		
	public LinksPage(Activity activity, View page_view, PlanActivity.PlanContainer plan_container) {
    	super(activity);		
    	this.plan_container = plan_container;
    	
    	list = (ListView) page_view.findViewById(android.R.id.list);		
    	empty = (EmptyView) page_view.findViewById(android.R.id.empty);
    	empty.setText(R.string.link_list_empty);
    	refresh_view = (RefreshView) page_view.findViewById(R.id.refresh_view); 
    	refresh_view.setRefreshListener(refresh_view_listener);
		
		list.setDivider(null);
		list.setDividerHeight(1);
		// Registering the empty view ties it to the list's adapter, but refresh still sets its
		// visibility directly because in the stale state the whole list is hidden.
		list.setEmptyView(empty);
		list.setOnItemClickListener(this);
		
	}
	
	@Override
	public void onResume() {
		refresh();
	}

	@Override
	public void refresh() {	
		if(plan_container.isLinksActual()) {
			list.setVisibility(ListView.VISIBLE);
			refresh_view.setVisibility(RefreshView.GONE);			
			// The comparison is by reference: a reload that yields a new list object gets a new
			// adapter, while repeated resumes with the same list object keep the bound adapter.
			if(adapter == null || adapter.getList() != plan_container.getLinks()) {
				adapter = new LinkListAdapter(activity);
				adapter.setList(plan_container.getLinks());
				list.setAdapter(adapter);
			}
			empty.setVisibility(adapter.isEmpty() ? EmptyView.VISIBLE : EmptyView.GONE);
		}
		else {
			list.setVisibility(ListView.GONE);
			empty.setVisibility(EmptyView.GONE);
			refresh_view.setVisibility(RefreshView.VISIBLE);	
		}
	}
	
	private RefreshView.OnRefreshListener refresh_view_listener = new RefreshView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			plan_container.loadLinksAsync();
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the adapter's own list, so the row clicked and the LinkInfo read
		// always come from the same list.
		LinkInfo link = adapter.getList().get(position);
		AppGui.instance().openUrl(link.url);
	}
}
