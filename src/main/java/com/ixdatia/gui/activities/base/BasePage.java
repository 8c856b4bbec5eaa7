package com.ixdatia.gui.activities.base;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.ixdatia.common.App;
import com.ixdatia.common.services.CustomValuesService;
import com.ixdatia.gui.adapters.ViewFlowPageImplementor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of a view flow page; the host activity forwards its callbacks. Optional sort support: the
 * registered sort menu items switch the sort field, which is kept in custom values.
 */
public abstract class BasePage implements ViewFlowPageImplementor {
	protected Activity activity;

	private String sort_key;
	private String sort_field;
	/**
	 * Maps menu item id to sort field, in registration order.
	 */
	private Map<Integer, String> sort_fields = new LinkedHashMap<Integer, String>();

	public BasePage(Activity activity) {
		this.activity = activity;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void refresh() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	}

	/**
	 * Marks the menu item of the current sort field; called after the page inflated its menu.
	 */
	public void onPrepareOptionsMenu(Menu menu) {
		for (Map.Entry<Integer, String> entry : sort_fields.entrySet()) {
			MenuItem item = menu.findItem(entry.getKey());
			if (item != null) {
				// Only the item whose field equals sort_field is checked. If none matches, for
				// example before initSort, no item is checked.
				item.setChecked(entry.getValue().equals(sort_field));
			}
		}
	}

	/**
	 * Consumes the registered sort items: stores the new sort field and refreshes the page.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		String field = sort_fields.get(item.getItemId());
		// Items that were not registered are left to the activity.
		if (field == null) {
			return false;
		}
		sort_field = field;
		CustomValuesService custom_values = App.instance().getCustomValues();
		// Stored under the key given to initSort, so initSort must run before any sort item can be
		// chosen.
		custom_values.putString(sort_key, sort_field);
		custom_values.commit();
		refresh();
		return true;
	}

	protected String getString(int id) {
		return activity.getString(id);
	}

	protected MenuInflater getSupportMenuInflater() {
		// The host activity must be a SherlockFragmentActivity, or this cast throws.
		return ((SherlockFragmentActivity) activity).getSupportMenuInflater();
	}

	protected void initSort(String custom_key, String default_field) {
		sort_key = custom_key;
		// A saved choice wins; default_field is used only when nothing is stored under custom_key.
		sort_field = App.instance().getCustomValues().getString(custom_key, default_field);
	}

	protected void registerSortField(int menu_id, String field) {
		sort_fields.put(menu_id, field);
	}

	protected String getSortField() {
		return sort_field;
	}
}
