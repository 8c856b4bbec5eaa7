/*
 * Shows the stored weapons from getAllWeapons(false) in the host view's list and reloads them on
 * each resume and refresh. The list's scroll state is saved in onPause and restored after each
 * refresh, both through CustomValuesService under WEAPON_LIST_STATE. Tapping a row, or choosing
 * edit in a row's context menu, opens WeaponEditActivity on that weapon, and the add item opens it
 * for a new weapon. Delete and delete-all first ask in a yes/no box with a media-file checkbox,
 * then mark the weapons deleted and reload the adapter from the service.
 */
package com.ixdatia.gui.activities;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixdatia.common.App;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.model.WeaponInfo;
import com.ixdatia.common.services.CustomValuesService;
import com.ixdatia.common.settings.WeaponsService;
import com.ixdatia.gui.GuiUtils;
import com.ixdatia.gui.activities.base.BasePage;
import com.ixdatia.gui.adapters.weapon.WeaponListAdapter;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.hunting.R;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import org.apache.commons.lang.StringUtils;

/**
 * List page of stored weapons, with add, edit, delete and delete-all actions through menus.
 */
public class WeaponListPage extends BasePage implements AdapterView.OnItemClickListener {
	/**
	 * Ids of the items this page adds itself: 1 and 2 go in the context menu and 3 in the options
	 * menu; onOptionsItemSelected tells them apart from R.id.menu_add.
	 */
	private static final int EDIT_MENU_ID = 1;
	private static final int DELETE_MENU_ID = 2;
	private static final int DELETE_ALL_MENU_ID = 3;

	/**
	 * Key under which onPause saves the list state and refresh restores it.
	 */
	private static final String WEAPON_LIST_STATE = "weapon_list_state";

	private ListView list;
	private WeaponListAdapter list_adapter;
	/**
	 * Store that holds the saved list state between pauses.
	 */
	private CustomValuesService custom_values;

	public WeaponListPage(Activity activity, View view) {
		super(activity);

		list = (ListView)view.findViewById(android.R.id.list);

		list_adapter = new WeaponListAdapter(activity);

		list.setDivider(null);
		list.setDividerHeight(1);
		list.setOnItemClickListener(this);
		list.setEmptyView(view.findViewById(android.R.id.empty));

		// Registered on the activity, so a long press on a row opens a context menu.
		activity.registerForContextMenu(list);

		custom_values = App.instance().getCustomValues();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume shows weapons saved or deleted by the edit screen.
		refresh();
	}

	@Override
	public void refresh() {
		super.refresh();
		try {
			WeaponsService weapons = App.instance().getWeapons();
			list_adapter.setList(weapons.getAllWeapons(false));
		} catch (Throwable ex) {
			AppExceptionHandler.logError(ex, "WeaponsService.getAllWeapons()");
			MessageBox.show(ex);
		}

		// Set even when loading failed, so the list and empty view still show; the scroll position is
		// restored after it, as setting an adapter resets it.
		list.setAdapter(list_adapter);
		GuiUtils.restoreListState(list, WEAPON_LIST_STATE, custom_values);
	}

	@Override
	public void onPause() {
		super.onPause();

		GuiUtils.saveListState(list, WEAPON_LIST_STATE, custom_values);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// info.position indexes the adapter's list, so the menu header names the weapon that was
		// long-pressed.
		WeaponInfo weapon_info = list_adapter.getList().get(info.position);

		String title = weapon_info.name;
		// A blank name falls back to the generic weapon title for the menu header.
		if (StringUtils.isBlank(title)) {
			title = getString(R.string.weapon_weapon);
		}
		menu.setHeaderTitle(title);

		// Both items sit in group 0, ordered edit (1) then delete (2).
		menu.add(0, EDIT_MENU_ID, 1, R.string.menu_edit);
		menu.add(0, DELETE_MENU_ID, 2, R.string.menu_delete);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Cleared first, so the items are not added again each time the menu is prepared.
		menu.clear();

		getSupportMenuInflater().inflate(R.menu.activity_notes, menu);

		// Order 0 within group 0.
		menu.add(0, DELETE_ALL_MENU_ID, 0, R.string.menu_delete_all_weapons)
			.setIcon(R.drawable.icon_weapon_delete_all);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean is_item_processed = true;

		if (!super.onOptionsItemSelected(item)) {
			// Only context menu items carry menu info; options items leave it null.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

			int item_id = item.getItemId();
			if (item_id == R.id.menu_add) {
				addWeapon();
			} else if (item_id == EDIT_MENU_ID && info != null) {
				editWeapon(info.position);
			} else if (item_id == DELETE_MENU_ID && info != null) {
				deleteWeapon(info.position);
			} else if (item_id == DELETE_ALL_MENU_ID) {
				deleteAllWeapons();
			} else {
				is_item_processed = false;
			}
		}

		return is_item_processed;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A row tap edits that weapon, with position indexing the adapter's list as in the context
		// menu.
		editWeapon(position);
	}

	private void addWeapon() {
		// The new weapon is started with request code 0.
		WeaponEditActivity.showWithNewWeapon();
	}

	private void editWeapon(int weapon_idx) {
		// Passes the adapter's own WeaponInfo object for that row.
		WeaponInfo weapon_info = list_adapter.getList().get(weapon_idx);
		WeaponEditActivity.showWithEditWeapon(weapon_info);
	}

	private void deleteWeapon(int weapon_idx) {
		// The weapon is captured now; the dialog may confirm after the list has changed.
		final WeaponInfo weapon_info = list_adapter.getList().get(weapon_idx);
		MessageBox.showYesNoCheckbox(getString(R.string.would_like_to_delete_weapon), App.instance().getString(R.string.delete_media_files),
				App.instance().getSettings().getRemoveUnusedMediaFiles(false), new MessageBox.OnYesNoCheckboxClickListener() {
					public void onClick(boolean mark_media_for_deletion) {
						try {
							WeaponsService weapons = App.instance().getWeapons();
							// The checkbox state decides whether the weapon's media files are
							// marked for deletion too.
							weapons.markWeaponDeleted(weapon_info, mark_media_for_deletion);

							// The list is reloaded from the service instead of removing one row,
							// so it matches what is stored; notifyDataSetChanged then redraws it.
							list_adapter.setList(weapons.getAllWeapons(false));
							list_adapter.notifyDataSetChanged();
						} catch (Throwable ex) {
							AppExceptionHandler.logError(ex, "WeaponsService.deleteWeapon()/getAllWeapons()");
							MessageBox.show(ex);
						}
					}
				}, null);
	}

	private void deleteAllWeapons() {
		MessageBox.showYesNoCheckbox(getString(R.string.would_like_to_delete_weapons), App.instance().getString(R.string.delete_media_files),
				App.instance().getSettings().getRemoveUnusedMediaFiles(false), new MessageBox.OnYesNoCheckboxClickListener() {
					public void onClick(boolean mark_media_for_deletion) {
						try {
							WeaponsService weapons = App.instance().getWeapons();
							// Every weapon is marked deleted in one call; the checkbox state
							// applies to all their media files.
							weapons.markAllWeaponsDeleted(mark_media_for_deletion);

							list_adapter.setList(weapons.getAllWeapons(false));
							list_adapter.notifyDataSetChanged();
						} catch (Throwable ex) {
							AppExceptionHandler.logError(ex, "WeaponsService.deleteAllWeapons()/getAllWeapons()");
							MessageBox.show(ex);
						}
					}
				}, null);
	}
}
