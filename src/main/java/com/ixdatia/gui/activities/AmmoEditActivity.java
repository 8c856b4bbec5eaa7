/*
 * Edits one AmmoInfo on a list screen built by AmmoEditSectionedAdapter, which is handed the same
 * object that is later saved. The static show methods open the screen either with no parameters,
 * which yields a fresh AmmoInfo, or with an existing one stored in a Bundle under AMMO_KEY.
 * Leaving with Back saves through AmmoService when the entity allows it and returns it as an OK
 * result. The delete menu item asks for confirmation and marks stored ammo deleted.
 */
package com.ixdatia.gui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.ixdatia.common.App;
import com.ixdatia.common.AppActivityTypes;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.model.AmmoInfo;
import com.ixdatia.common.model.Entity;
import com.ixdatia.common.settings.AmmoService;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.GuiUtils;
import com.ixdatia.gui.activities.base.BaseEditActivity;
import com.ixdatia.gui.adapters.ammo.AmmoEditSectionedAdapter;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.hunting.R;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class AmmoEditActivity extends BaseEditActivity {
	public static final String TAG = "AmmoEditActivity";

	public static final String AMMO_KEY = "com.ixdatia.Weapon";
	
	/**
	 * Set once in onCreate and shared by the adapter, the save on Back and the delete dialog.
	 */
	private AmmoInfo ammo;

	/**
	 * Holds the id given to the delete item in onCreateOptionsMenu; onOptionsItemSelected compares
	 * against it.
	 */
	private int menu_item_delete_ammo;

	@Override
	public AppActivityTypes getActivityType() {
		return AppActivityTypes.AMMO_EDIT;
	}
	
	@Override
	public String getActivityTitle() {
		return App.instance().getString(R.string.ammo_ammo);
	}
	
	@Override
	protected Entity getEntity() {
		return ammo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ammo = getOrCreateAmmo();
		
		setListAdapter(new AmmoEditSectionedAdapter(this, ammo));
		
		getListView().setBackgroundResource(R.drawable.common_bg);
		getListView().setDivider(null);
		getListView().setDividerHeight(1);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// With group 1, the delete item gets id 1 and order 2.
		int group_id = 1;
		int order = group_id + 1; //order of appearance in menu
		this.menu_item_delete_ammo = group_id;
		menu.add(group_id, menu_item_delete_ammo, order, R.string.ammo_delete)
			.setIcon(R.drawable.icon_ammo_delete);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean is_item_processed = true;

		// The base class sees each item first; only items it leaves unhandled reach the delete
		// check.
		if (!super.onOptionsItemSelected(item)) {
			if (item.getItemId() == menu_item_delete_ammo) {
				deleteAmmo();
			} else {
				is_item_processed = false;
			}
		}
		
		return is_item_processed;
	}
	
	@Override
	public void onBackPressed() {
		try {
			// When canSave() is false nothing is saved and no result is set, so Back just closes
			// the screen.
			if (ammo != null && ammo.canSave()) {
				AmmoService ammos = App.instance().getAmmo();
				ammos.saveAmmo(ammo);
				
				Intent data = RecordEditActivity.createIntentWithEntity(ammo);
				setResult(Activity.RESULT_OK, data);
			}
			// Runs only after a successful save; if saving throws, the catch reports the error and
			// super.onBackPressed() is skipped.
			super.onBackPressed();
		} catch (Throwable ex) {
			AppExceptionHandler.logError(ex, "AmmoService.saveAmmo()");
			MessageBox.showAndFinishActivity(ex, this);
		}
	}
	
	private void deleteAmmo() {
		MessageBox.showYesNo(
			getString(R.string.would_like_to_delete_ammo),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					try {
						// A new ammo has never been stored, so closing the screen is enough to
						// drop it.
						if (!ammo.getIsNew()) {
							AmmoService ammos = App.instance().getAmmo();
							ammos.markAmmoDeleted(ammo);
						}
						finish();
					} catch (Throwable ex) {
						AppExceptionHandler.logError(ex, "AmmoService.deleteAmmo()");
						MessageBox.show(ex);
					}
				}
			},
			null);
	}
	
	private AmmoInfo getOrCreateAmmo() {
		// A null from the intent, as after showWithNewAmmo, means a new record is being created.
		AmmoInfo ammo_info = GuiUtils.getSerializableExtra(getIntent(), AMMO_KEY, AmmoInfo.class);
		if (ammo_info == null) {
			ammo_info = createAmmo();
		}
		return ammo_info;
	}
	
	private AmmoInfo createAmmo() {
		return new AmmoInfo();
	}
	
	public static void showWithNewAmmo(int request_code) {
		try {
			// If this check throws, the screen is not opened and the error is shown instead.
			App.instance().getAmmo().checkMaxAmmoCount();
			AppGui.instance().showActivity(AppActivityTypes.AMMO_EDIT, null, request_code);
		} catch (Throwable ex) {
			MessageBox.show(ex);
		}
	}
	
	public static void showWithNewAmmo() {
		// Uses request code 0.
		showWithNewAmmo(0);
	}
	
	/**
	 * Unlike showWithNewAmmo, this opens the screen without a request code and without the max
	 * count check.
	 */
	public static void showWithEditAmmo(AmmoInfo ammo_info) {
		Bundle params = new Bundle();
		params.putSerializable(AMMO_KEY, ammo_info);
		AppGui.instance().showActivity(AppActivityTypes.AMMO_EDIT, params);
	}
}
