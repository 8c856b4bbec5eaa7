/*
 * Builds an edit screen around one WeaponInfo, taken from the launching intent or newly created,
 * and hands that same instance to the sectioned adapter, which edits it in place. Going back
 * stores the weapon through WeaponsService and returns it as RESULT_OK, but only when canSave
 * passes. The menu's delete item asks for confirmation and marks the weapon deleted. The static
 * helpers start the screen: for a new weapon only after WeaponsService's count check passes, and
 * for an existing one by passing it under WEAPON_KEY.
 */
package com.ixdatia.gui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixdatia.common.App;
import com.ixdatia.common.AppActivityTypes;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.model.Entity;
import com.ixdatia.common.model.WeaponInfo;
import com.ixdatia.common.settings.WeaponsService;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.GuiUtils;
import com.ixdatia.gui.activities.base.BaseEditActivity;
import com.ixdatia.gui.adapters.weapon.WeaponEditSectionedAdapter;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.hunting.R;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Screen for creating or editing one weapon; the weapon is saved when the user goes back and
 * returned to the caller as the "entity" result.
 */
public class WeaponEditActivity extends BaseEditActivity {
	public static final String TAG = "WeaponEditActivity";

	/**
	 * Intent extra key under which showWithEditWeapon passes the weapon and getOrCreateWeapon
	 * reads it back.
	 */
	public static final String WEAPON_KEY = "com.ixdatia.Weapon";

	/**
	 * Set in onCreate and shared with the adapter, which edits it in place; getEntity exposes it
	 * to the base class.
	 */
	private WeaponInfo weapon;

	/**
	 * Item id assigned in onCreateOptionsMenu and compared in onOptionsItemSelected.
	 */
	private int menu_item_delete_weapon;

	@Override
	public AppActivityTypes getActivityType() {
		return AppActivityTypes.WEAPON_EDIT;
	}

	@Override
	public String getActivityTitle() {
		return App.instance().getString(R.string.weapon_weapon);
	}

	@Override
	protected Entity getEntity() {
		return weapon;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the adapter is built, since the adapter edits this same instance.
		weapon = getOrCreateWeapon();

		setListAdapter(new WeaponEditSectionedAdapter(this, weapon));

		getListView().setBackgroundResource(R.drawable.common_bg);
		getListView().setDivider(null);
		getListView().setDividerHeight(1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// With group_id 1, the delete item gets id 1 and order 2.
		int group_id = 1;
		int order = group_id + 1; //order of appearance in menu
		this.menu_item_delete_weapon = group_id;
		menu.add(group_id, menu_item_delete_weapon, order, R.string.weapon_delete)
			.setIcon(R.drawable.icon_weapon_delete);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean is_item_processed = true;

		// The base class handles the up button first; only items it leaves unhandled (false) are
		// checked against the delete id.
		if (!super.onOptionsItemSelected(item)) {
			if (item.getItemId() == menu_item_delete_weapon) {
				deleteWeapon();
			} else {
				is_item_processed = false;
			}
		}

		return is_item_processed;
	}

	@Override
	public void onBackPressed() {
		try {
			// Only a weapon that passes canSave is stored and returned as RESULT_OK.
			if (weapon != null && weapon.canSave()) {
				WeaponsService weapons = App.instance().getWeapons();
				weapons.saveWeapon(weapon);

				Intent data = RecordEditActivity.createIntentWithEntity(weapon);
				setResult(Activity.RESULT_OK, data);
			}
			super.onBackPressed();
		} catch (Throwable ex) {
			// A save failure is logged and then passed, with this activity, to
			// MessageBox.showAndFinishActivity.
			AppExceptionHandler.logError(ex, "WeaponsService.saveWeapon()");
			MessageBox.showAndFinishActivity(ex, this);
		}
	}

	private void deleteWeapon() {
		// The checkbox starts from the setting for removing unused media files, and its final
		// state reaches onClick as mark_media_for_deletion.
		MessageBox.showYesNoCheckbox(getString(R.string.would_like_to_delete_weapon), App.instance().getString(R.string.delete_media_files),
				App.instance().getSettings().getRemoveUnusedMediaFiles(false), new MessageBox.OnYesNoCheckboxClickListener() {
					public void onClick(boolean mark_media_for_deletion) {
						try {
							// a weapon that was never stored only needs the screen closed
							if (!weapon.getIsNew()) {
								WeaponsService weapons = App.instance().getWeapons();
								weapons.markWeaponDeleted(weapon, mark_media_for_deletion);
							}
							// Calls finish rather than onBackPressed, so the deleted weapon is
							// neither saved again nor returned as a result.
							finish();
						} catch (Throwable ex) {
							AppExceptionHandler.logError(ex, "WeaponsService.deleteWeapon()");
							MessageBox.show(ex);
						}
					}
				}, null);
	}

	private WeaponInfo getOrCreateWeapon() {
		// A missing extra means a new weapon.
		WeaponInfo weapon_info = GuiUtils.getSerializableExtra(getIntent(), WEAPON_KEY, WeaponInfo.class);
		if (weapon_info == null) {
			weapon_info = new WeaponInfo();
		}
		return weapon_info;
	}

	/**
	 * If the count check throws, the error is shown and the screen is not opened; request_code is
	 * passed on to showActivity.
	 */
	public static void showWithNewWeapon(int request_code) {
		try {
			App.instance().getWeapons().checkMaxWeaponCount();
			AppGui.instance().showActivity(AppActivityTypes.WEAPON_EDIT, null, request_code);
		} catch (Throwable ex) {
			MessageBox.show(ex);
		}
	}

	/**
	 * Uses request code 0.
	 */
	public static void showWithNewWeapon() {
		showWithNewWeapon(0);
	}

	/**
	 * Unlike the new-weapon path, this path makes no count check.
	 */
	public static void showWithEditWeapon(WeaponInfo weapon_info) {
		Bundle params = new Bundle();
		params.putSerializable(WEAPON_KEY, weapon_info);
		AppGui.instance().showActivity(AppActivityTypes.WEAPON_EDIT, params);
	}
}
