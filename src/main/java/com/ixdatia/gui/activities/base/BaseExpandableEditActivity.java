/*
 * Forwards lifecycle and menu callbacks to AppActivityDelegate the same way the other base screens
 * do, and registers one observer on any adapter set, so onEntityChanged runs on every change the
 * adapter reports. A child click on a cell that has a dialog and is not read-only shows a dialog
 * whose id packs group and child. onCreateDialog and onPrepareDialog unpack that id to find the
 * same cell again. The packing only round-trips while the child position stays below 10000.
 */
package com.ixdatia.gui.activities.base;

import android.app.Dialog;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.actionbarsherlock.app.SherlockExpandableListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.model.Entity;
import com.ixdatia.gui.adapters.cells.BaseCell;

/**
 * Base of the expandable edit screens: the children are cells; a click on a child cell opens its
 * dialog. The dialog id encodes group and child as the adapter's child ids do (g * 10000 + c).
 */
public abstract class BaseExpandableEditActivity<T> extends SherlockExpandableListActivity implements AppActivity {
	private AppActivityDelegate delegate = new AppActivityDelegate(this);

	/**
	 * A single observer instance, registered on each adapter passed to setListAdapter.
	 */
	private DataSetObserver entity_observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			onEntityChanged();
		}
	};

	protected abstract Entity getEntity();

	/**
	 * Called on every change the cells report to the adapter.
	 */
	protected void onEntityChanged() {
	}

	@Override
	public String getActivitySubtitle() {
		return null;
	}

	@Override
	public boolean isActive() {
		return delegate.isActive();
	}

	@Override
	public boolean isRestoredInstanceState() {
		return delegate.isRestoredInstanceState();
	}

	@Override
	public void queryAndShowTooltip(int event) {
		delegate.queryAndShowTooltip(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		delegate.onCreate(savedInstanceState, getSupportActionBar());
	}

	@Override
	protected void onResume() {
		super.onResume();
		delegate.onResume(getSupportActionBar());
	}

	@Override
	protected void onPause() {
		delegate.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		delegate.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return delegate.onOptionsItemSelected(item);
	}

	@Override
	public void setListAdapter(ExpandableListAdapter adapter) {
		super.setListAdapter(adapter);
		// Registered after super has set the adapter, so adapter changes reach onEntityChanged.
		adapter.registerDataSetObserver(entity_observer);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		BaseCell<?> cell = getCell(groupPosition, childPosition);
		if ((cell != null) && cell.hasDialog() && !cell.isReadOnly()) {
			// Example: group 2, child 5 gives dialog id 20005.
			showDialog(groupPosition * 10000 + childPosition);
			return true;
		}
		// Any other click falls to the framework's default handling.
		return super.onChildClick(parent, v, groupPosition, childPosition, id);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Example: id 20005 gives group 20005 / 10000 = 2 and child 20005 % 10000 = 5.
		return getCell(id / 10000, id % 10000).getDialog(this);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		try {
			getCell(id / 10000, id % 10000).prepareDialog(this, dialog);
		} catch (Throwable ex) {
			// A failure while preparing the dialog is only logged; the dialog is still shown.
			AppExceptionHandler.logError(ex, "BaseExpandableEditActivity.onPrepareDialog()");
		}
	}

	private BaseCell<?> getCell(int group_position, int child_position) {
		// The adapter's children must be BaseCell instances, or this cast throws
		// ClassCastException.
		return (BaseCell<?>) getExpandableListAdapter().getChild(group_position, child_position);
	}
}
