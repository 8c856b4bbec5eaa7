/*
 * Shows all stored ammo in a list owned by a host activity, with add, edit, delete and delete-all
 * actions. Each refresh reloads the list from AmmoService with getAllAmmos(false) and restores the
 * scroll state that onPause saved under AMMO_LIST_STATE in CustomValuesService. Tapping an item or
 * choosing Edit opens AmmoEditActivity. Deletions ask for confirmation, mark the records deleted
 * and reload the adapter, so positions keep matching its list.
 */
package com.ixdatia.gui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixdatia.common.App;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.model.AmmoInfo;
import com.ixdatia.common.services.CustomValuesService;
import com.ixdatia.common.settings.AmmoService;
import com.ixdatia.gui.GuiUtils;
import com.ixdatia.gui.activities.base.AppActivity;
import com.ixdatia.gui.activities.base.BasePage;
import com.ixdatia.gui.adapters.ammo.AmmoListAdapter;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.hunting.R;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import org.apache.commons.lang.StringUtils;

public class AmmoListPage extends BasePage implements AdapterView.OnItemClickListener {
	/**
	 * Ids of the two context menu items and the delete-all option, matched in
	 * onOptionsItemSelected.
	 */
	private static final int EDIT_MENU_ID = 1;
	private static final int DELETE_MENU_ID = 2;
	private static final int DELETE_ALL_MENU_ID = 3;
	
	private static final String AMMO_LIST_STATE = "ammo_list_state";
	
	private ListView list;
	private AmmoListAdapter list_adapter;
	private CustomValuesService custom_values;
	
	public AmmoListPage(Activity activity, View view) {
		super(activity);

		list = (ListView)view.findViewById(android.R.id.list);
		
		list_adapter = new AmmoListAdapter((AppActivity)activity);

		list.setDivider(null);
		list.setDividerHeight(1);
		list.setOnItemClickListener(this);
		list.setEmptyView(view.findViewById(android.R.id.empty));
		
		// The host activity owns the context menu; onCreateContextMenu below fills it.
		activity.registerForContextMenu(list);
		
		custom_values = App.instance().getCustomValues();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up ammo saved or deleted in AmmoEditActivity.
		refresh();
	}

	@Override
	public void refresh() {
		super.refresh();
		try {
			AmmoService ammos = App.instance().getAmmo();
			list_adapter.setList(ammos.getAllAmmos(false));
		} catch (Throwable ex) {
			AppExceptionHandler.logError(ex, "AmmoService.getAllAmmos()");
			MessageBox.show(ex);
		}
		
		// The adapter is attached even when loading failed, so the list still shows its last data
		// or the empty view. Scroll state is restored after it, as setting an adapter resets it.
		list.setAdapter(list_adapter);
		GuiUtils.restoreListState(list, AMMO_LIST_STATE, custom_values);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Paired with the restore in refresh, so the scroll position survives leaving the page and
		// coming back.
		GuiUtils.saveListState(list, AMMO_LIST_STATE, custom_values);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The menu position indexes the adapter's current list, the same list that editAmmo and
		// deleteAmmo read.
		AmmoInfo ammo_info = list_adapter.getList().get(info.position);
		
		String title = ammo_info.name;
		// Falls back to the generic ammo label for a null, empty or whitespace-only name such as "
		// ".
		if (StringUtils.isBlank(title)) {
			title = getString(R.string.ammo_ammo);
		}
		menu.setHeaderTitle(title);
		
		menu.add(0, EDIT_MENU_ID, 1, R.string.menu_edit);
		menu.add(0, DELETE_MENU_ID, 2, R.string.menu_delete);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Clearing first stops items from piling up each time the menu is prepared.
		menu.clear();
		
		getSupportMenuInflater().inflate(R.menu.activity_notes, menu);
		
		menu.add(0, DELETE_ALL_MENU_ID, 0, R.string.menu_delete_all_ammos)
			.setIcon(R.drawable.icon_ammo_delete_all);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean is_item_processed = true;

		if (!super.onOptionsItemSelected(item)) {
			// Only context menu items carry this info; options items give null. It is read only in
			// the edit and delete branches, whose items come from the context menu.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			
			int item_id = item.getItemId();
			if (item_id == R.id.menu_add) {
				addAmmo();
			} else if (item_id == EDIT_MENU_ID) {
				editAmmo(info.position);
			} else if (item_id == DELETE_MENU_ID) {
				deleteAmmo(info.position);
			} else if (item_id == DELETE_ALL_MENU_ID) {
				deleteAllAmmos();
			} else {
				is_item_processed = false;
			}
		}
		
		return is_item_processed;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		editAmmo(position);
    }
	
	private void addAmmo() {
		AmmoEditActivity.showWithNewAmmo();
	}
	
	private void editAmmo(int ammo_idx) {
		// The position is valid only while the adapter holds the list the click was made on; each
		// delete reloads it.
		AmmoInfo ammo_info = list_adapter.getList().get(ammo_idx);
		AmmoEditActivity.showWithEditAmmo(ammo_info);
	}

	private void deleteAmmo(int ammo_idx) {
		// Captured as final so the dialog's listener deletes the entry chosen now, even if the
		// list is reloaded before confirmation.
		final AmmoInfo ammo_info = list_adapter.getList().get(ammo_idx);
		MessageBox.showYesNo(
			getString(R.string.would_like_to_delete_ammo),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					try {
						AmmoService ammos = App.instance().getAmmo();
						ammos.markAmmoDeleted(ammo_info);
						
						// The list is read back from the service instead of removing the entry
						// locally, and then the view is told to redraw.
						list_adapter.setList(ammos.getAllAmmos(false));
						list_adapter.notifyDataSetChanged();
					} catch (Throwable ex) {
						AppExceptionHandler.logError(ex, "AmmoService.deleteAmmo()/getAllAmmos()");
						MessageBox.show(ex);
					}
				}
			},
			null);
	}
	
	private void deleteAllAmmos() {
		MessageBox.showYesNo(
			getString(R.string.would_like_to_delete_ammos),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					try {
						AmmoService ammos = App.instance().getAmmo();
						// Marks all stored ammo deleted in one call; the reload that follows shows
						// whatever getAllAmmos(false) still returns.
						ammos.markAllAmmosDeleted();
						
						list_adapter.setList(ammos.getAllAmmos(false));
						list_adapter.notifyDataSetChanged();
					} catch (Throwable ex) {
						AppExceptionHandler.logError(ex, "AmmoService.deleteAllAmmos()/getAllAmmos()");
						MessageBox.show(ex);
					}
				}
			},
			null);
	}
}
