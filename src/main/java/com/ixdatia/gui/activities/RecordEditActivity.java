/*
 * Lets the user create or edit one journal record, shown as a sectioned list of editable cells.
 * onCreate takes the record from the launching intent: either a serialized record, or a new one
 * filled from an optional position in the extras. A background PopulateRecordTask then fills in
 * address and weather and refreshes the list if this screen is still current. Pressing back saves
 * the record unless it is read-only, once the visibility-trials check allows it. Adding a weapon
 * or ammo from a spinner cell starts another editor, and its result reopens that cell's dialog
 * with the new item preselected.
 */
package com.ixdatia.gui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.AppActivityTypes;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.data.RecordDao;
import com.ixdatia.common.geo.GeoCoder;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.model.AmmoInfo;
import com.ixdatia.common.model.Entity;
import com.ixdatia.common.model.POI;
import com.ixdatia.common.model.RecordInfo;
import com.ixdatia.common.model.WeaponInfo;
import com.ixdatia.common.model.WeatherInfo;
import com.ixdatia.common.model.WeatherInfoV3;
import com.ixdatia.common.settings.RecordsService;
import com.ixdatia.common.utils.RunnableAction;
import com.ixdatia.common.utils.UtcDate;
import com.ixdatia.common.utils.Utils;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.GuiUtils;
import com.ixdatia.gui.activities.base.BaseEditActivity;
import com.ixdatia.gui.activities.helpers.VisibilityTrialsHelper;
import com.ixdatia.gui.adapters.cells.BaseCell;
import com.ixdatia.gui.adapters.cells.SpinnerTextCell;
import com.ixdatia.gui.adapters.record.RecordEditSectionedAdapter;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.gui.controls.ProgressAsyncTask;
import com.ixdatia.gui.controls.dialogs.OnAddClickListener;
import com.ixdatia.hunting.R;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.Serializable;

public class RecordEditActivity extends BaseEditActivity implements OnAddClickListener {
	public static final String TAG = "RecordEditActivity";

	/**
	 * Extra key under which showWithEditRecord puts the serialized record and getOrCreateRecord
	 * reads it back.
	 */
	public static final String RECORD_KEY = "com.ixdatia.Record";

	/**
	 * Request codes for the weapon and ammo editors; onActivityResult matches them to pick the
	 * spinner cell to refresh, and any other code goes to super.
	 */
	public static final int WEAPON_ADD_NEW = 100;
	public static final int AMMO_ADD_NEW = 101;

	private RecordInfo record;

	/**
	 * Ids are assigned in onCreateOptionsMenu and then compared in onPrepareOptionsMenu and
	 * onOptionsItemSelected; they stay zero until the menu is first created.
	 */
	private int menu_item_find_on_map;
	private int menu_item_share_record;
	private int menu_item_delete_record;

	@Override
	public AppActivityTypes getActivityType() {
		return AppActivityTypes.HIT_EDIT;
	}

	@Override
	public String getActivityTitle() {
		return record.isServer() ? App.instance().getString(R.string.journal_shared_record) : App.instance().getString(R.string.journal_record);
	}

	@Override
	public String getActivitySubtitle() {
		return Utils.getNicknameSubtitle(record.getUser());
	}

	@Override
	protected Entity getEntity() {
		return record;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The record must exist before the adapter is built, since the adapter is constructed with
		// this instance.
		record = getOrCreateRecord();

		setListAdapter(new RecordEditSectionedAdapter(this, record));
		getListView().setBackgroundResource(R.drawable.common_bg);
		getListView().setDivider(null);
		getListView().setDividerHeight(1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// each item uses the id after its own as group and order
		int next_menu_id = Menu.FIRST;
		// With Menu.FIRST = 1: find-on-map gets id 1 and group/order 2, share gets id 2 and
		// group/order 3, and delete gets id 3 and group/order 4.
		menu_item_find_on_map = next_menu_id++;
		menu.add(next_menu_id, menu_item_find_on_map, next_menu_id, R.string.menu_find_on_map).setIcon(R.drawable.find_on_map);
		menu_item_share_record = next_menu_id++;
		menu.add(next_menu_id, menu_item_share_record, next_menu_id, R.string.menu_share).setIcon(R.drawable.icon_journal_share);
		menu_item_delete_record = next_menu_id++;
		menu.add(next_menu_id, menu_item_delete_record, next_menu_id, R.string.journal_delete).setIcon(R.drawable.icon_journal_delete);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Visibility is recomputed each time the menu is prepared: find-on-map needs a stored
		// position, while share and delete are hidden for shared (server) records.
		GuiUtils.setMenuItemVisible(menu, menu_item_find_on_map, Utils.hasPosition(record));
		GuiUtils.setMenuItemVisible(menu, menu_item_share_record, !record.isServer());
		GuiUtils.setMenuItemVisible(menu, menu_item_delete_record, !record.isServer());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		// The base class gets the first chance at the item; only ids it leaves unhandled are
		// matched here, and result becomes false when none match.
		if (!super.onOptionsItemSelected(item)) {
			if (item.getItemId() == menu_item_find_on_map) {
				findOnMap();
			} else if (item.getItemId() == menu_item_share_record) {
				RecordListPage.shareRecord(this, record);
			} else if (item.getItemId() == menu_item_delete_record) {
				deleteRecord();
			} else {
				result = false;
			}
		}

		return result;
	}

	@Override
	protected void onPositionChanged() {
		super.onPositionChanged();
		// Moving the record stamps its modified time and reruns only the address lookup, leaving
		// weather untouched.
		record.modified_date = new UtcDate();
		new PopulateRecordTask(record, false, true).execute();
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed()");
		try {
			// A missing or read-only record is not saved, and the screen just closes.
			if (record != null && !record.isReadOnly()) {
				RunnableAction<Void> save_record = new RunnableAction<Void>() {
					public Void run() throws Throwable {
						RecordsService records = App.instance().getRecords();
						records.saveRecord(record);
						return null;
					}
				};

				// The save runs and the screen closes only when checkVisibilityTrials returns
				// true; otherwise the screen stays open. save_record is also handed to the helper.
				if (VisibilityTrialsHelper.checkVisibilityTrials(this, record, "record_sync_trials", save_record)) {
					save_record.run();
					super.onBackPressed();
				}
			} else {
				super.onBackPressed();
			}
		} catch (Throwable e) {
			AppExceptionHandler.logError(e, "RecordEditActivity.onBackPressed()");
			MessageBox.showAndFinishActivity(e, this);
		}
	}

	/**
	 * A new record gets both weather and address filled in. An existing record gets only an
	 * address lookup, and only when copyPosition reports that the position extra changed it. An
	 * existing record with no position extra starts no task.
	 */
	private RecordInfo getOrCreateRecord() {
		boolean populate_weather = false;
		boolean populate_address = false;
		RecordInfo record = GuiUtils.getSerializableExtra(this.getIntent(), RECORD_KEY, RecordInfo.class);
		if (record == null) {
			record = new RecordInfo();
			populate_weather = true;
			populate_address = true;
		}

		Bundle extras = getIntent().getExtras();

		POI position = Utils.getPOIFromBundle(extras);
		if (position != null) {
			// |= keeps populate_address true for a new record; for an existing one it takes
			// whatever copyPosition returns.
			populate_address |= Utils.copyPosition(record, position);
		}

		if (populate_weather || populate_address) {
			new PopulateRecordTask(record, populate_weather, populate_address).execute();
		}

		Log.d(TAG, "Record:" + record.isReadOnly());

		return record;
	}

	private void findOnMap() {
		Log.d(TAG, "findOnMap()");
		// The map is opened only when dispatchBackKey returns true.
		if (dispatchBackKey()) {
			MapActivity.findOnMap(record);
		}
	}

	private void deleteRecord() {
		MessageBox.showYesNoCheckbox(getString(R.string.would_like_to_delete_record), App.instance().getString(R.string.delete_media_files),
				App.instance().getSettings().getRemoveUnusedMediaFiles(false), new MessageBox.OnYesNoCheckboxClickListener() {
					public void onClick(boolean mark_media_for_deletion) {
						try {
							// a record that was never stored only needs the screen closed
							if (!record.getIsNew()) {
								RecordsService records = App.instance().getRecords();
								records.markRecordDeleted(record, mark_media_for_deletion);
							}
							RecordEditActivity.this.finish();
						} catch (Throwable e) {
							AppExceptionHandler.logError(e, "RecordDao.deleteRecord()");
							MessageBox.show(e);
						}
					}
				}, null);
	}

	/**
	 * Opens the editor on an empty record. checkMaxRecordCount runs first, and any exception it
	 * throws is shown instead of opening the screen. A null position leaves the extras null, so no
	 * position is passed.
	 */
	public static void showWithNewRecord(GeoPoint position) {
		try {
			App.instance().getRecords().checkMaxRecordCount();
			Bundle extras = null;
			if (position != null) {
				extras = new Bundle();
				Utils.putPOIInBundle(extras, position);
			}
			AppGui.instance().showActivity(AppActivityTypes.HIT_EDIT, extras);
		} catch (Throwable e) {
			MessageBox.show(e);
		}
	}

	public static void showWithEditRecord(RecordInfo record) {
		Bundle extras = new Bundle();
		extras.putSerializable(RecordEditActivity.RECORD_KEY, record);
		AppGui.instance().showActivity(AppActivityTypes.HIT_EDIT, extras);
	}

	/**
	 * The cell's tag picks the editor to start, each with its own request code; tags other than
	 * weapon and ammo do nothing.
	 */
	public void OnAddClick(String tag) {
		if (tag == "weapon") {
			WeaponEditActivity.showWithNewWeapon(WEAPON_ADD_NEW);
		} else if (tag == "ammo") {
			AmmoEditActivity.showWithNewAmmo(AMMO_ADD_NEW);
		}
	}

	/**
	 * An OK result with data carries the new entity under "entity", as createIntentWithEntity
	 * builds it. The cell's dialog is closed along with any other showing dialogs. The spinner
	 * list is then reloaded from RecordDao, and the dialog is shown again with the new name
	 * preselected.
	 */
	@Override
	protected void onActivityResult(int request_code, int result_code, Intent data) {
		Log.d(TAG, "onActivityResult(), request_code:" + request_code);
		if (request_code == WEAPON_ADD_NEW) {
			if (result_code == Activity.RESULT_OK && data != null) {
				// Dialog ids equal cell positions, matching what onCreateDialog and
				// onPrepareDialog look up.
				int cell_pos = implementor.getAdapter().getCellPosition("weapon");
				BaseCell<?> cell = implementor.getAdapter().getCell(cell_pos);
				if (cell instanceof SpinnerTextCell<?>) {
					SpinnerTextCell<?> dd_cell = (SpinnerTextCell<?>) cell;
					dismissDialogSafe(cell_pos);
					AppGui.instance().dismissShowingDialogs();
					WeaponInfo weapon = (WeaponInfo) data.getSerializableExtra("entity");
					dd_cell.setList(RecordDao.getWeapons());
					dd_cell.setPreselectedValue(weapon.name);
					showDialogSafe(cell_pos);
					// The preselection only has to last through showDialog, which prepares the
					// dialog; clearing it afterwards keeps later openings from reusing it.
					dd_cell.setPreselectedValue(null);
				}
			}
		} else if (request_code == AMMO_ADD_NEW) {
			if (result_code == Activity.RESULT_OK && data != null) {
				int cell_pos = implementor.getAdapter().getCellPosition("ammo");
				BaseCell<?> cell = implementor.getAdapter().getCell(cell_pos);
				if (cell instanceof SpinnerTextCell<?>) {
					SpinnerTextCell<?> dd_cell = (SpinnerTextCell<?>) cell;
					dismissDialogSafe(cell_pos);
					AppGui.instance().dismissShowingDialogs();
					AmmoInfo ammo = (AmmoInfo) data.getSerializableExtra("entity");
					dd_cell.setList(RecordDao.getAmmos());
					dd_cell.setPreselectedValue(ammo.name);
					showDialogSafe(cell_pos);
					dd_cell.setPreselectedValue(null);
				}
			}
		} else {
			super.onActivityResult(request_code, result_code, data);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Log.d(TAG, "onCreateDialog(), id:" + id);
		// Because the dialog id is a cell position, the cell at that position builds its own
		// dialog.
		return implementor.getAdapter().getCell(id).getDialog(this);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		Log.d(TAG, "onPrepareDialog(), id:" + id);
		try {
			// Errors while preparing are printed and swallowed, so the dialog is still shown.
			implementor.getAdapter().getCell(id).prepareDialog(this, dialog);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * A negative position is ignored.
	 */
	private void showDialogSafe(int cell_pos) {
		Log.d(TAG, "showDialogSafe(), cell_pos:" + cell_pos);
		if (cell_pos >= 0) {
			showDialog(cell_pos);
		}
	}

	/**
	 * A negative position is ignored. Errors, such as dismissing a dialog that was never shown,
	 * are printed and swallowed.
	 */
	private void dismissDialogSafe(int cell_pos) {
		Log.d(TAG, "dismissDialogSafe(), cell_pos:" + cell_pos);
		if (cell_pos >= 0) {
			try {
				dismissDialog(cell_pos);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Wraps an entity under the "entity" key, which onActivityResult here reads back.
	 */
	public static Intent createIntentWithEntity(Serializable entity) {
		Bundle extras = new Bundle();
		extras.putSerializable("entity", entity);
		Intent resultIntent = new Intent();
		resultIntent.putExtras(extras);
		return resultIntent;
	}

	/**
	 * Fills in the address and/or weather off the UI thread. Each result is read into a temporary
	 * first and written to the record only if the task was not cancelled in the meantime. Any
	 * failure is ignored, leaving those fields as they were.
	 */
	class PopulateRecordTask extends ProgressAsyncTask<Void, Void> {
		private RecordInfo record;
		private boolean weather;
		private boolean address;

		public PopulateRecordTask(RecordInfo record, boolean weather, boolean address) {
			super(RecordEditActivity.this);
			this.record = record;
			this.weather = weather;
			this.address = address;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (!isCancelled() && address) {
					String tmp_location = GeoCoder.getFormattedAddress(record);
					if (!isCancelled()) {
						record.location = tmp_location;
					}
				}
				if (!isCancelled() && weather) {
					WeatherInfo tmp_weather = WeatherInfo.getWeather();
					// Both weather sources are fetched before either is stored, so setWeatherInfo
					// receives them together.
					WeatherInfoV3 tmp_weatherv3 = App.instance().getWeatherPoller().getWeather();
					if (!isCancelled()) {
						record.setWeatherInfo(tmp_weather, tmp_weatherv3);
					}
				}
			} catch (Throwable e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The list is refreshed only when this activity is still the current one.
			if (AppGui.instance().isCurrentActivity(RecordEditActivity.this)) {
				notifyAdapterDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}

}
