/*
 * Lists all journal records sorted by a saved field, and lets the user open, share, map or delete
 * them. refresh reloads every record from RecordsService on each resume, then restores the scroll
 * state saved on pause. Context-menu actions use the long-pressed row's position, while the
 * options menu adds a record or deletes all. Each delete asks for confirmation with a checkbox
 * that decides whether media are marked for deletion. The static shareRecord, also called by the
 * record editor, saves a record and then starts a sync and a share task, or prompts an
 * unregistered user to register.
 */
package com.ixdatia.gui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixdatia.common.App;
import com.ixdatia.common.AppActivityTypes;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.data.RecordDao;
import com.ixdatia.common.model.MediaItemInfo;
import com.ixdatia.common.model.RecordInfo;
import com.ixdatia.common.services.CustomValuesService;
import com.ixdatia.common.settings.RecordsService;
import com.ixdatia.common.settings.SettingsService;
import com.ixdatia.common.utils.SyncHelper;
import com.ixdatia.common.utils.Utils;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.GuiUtils;
import com.ixdatia.gui.activities.base.BasePage;
import com.ixdatia.gui.adapters.record.RecordListAdapter;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.hunting.R;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import org.apache.commons.lang.StringUtils;

public class RecordListPage extends BasePage implements AdapterView.OnItemClickListener {
	private static final String TAG = "RecordListPage";

	/**
	 * Keys in the custom-values store: one for the saved list scroll state, one for the chosen
	 * sort field.
	 */
	private static final String RECORD_LIST_STATE = "record_list_state";
	private static final String RECORD_LIST_SORT = "record_list_sort";

	/**
	 * The order of context-menu items comes from the order argument in onCreateContextMenu, not
	 * from these values; DELETE_ALL_MENU_ID is added to the options menu instead.
	 */
	private static final int EDIT_MENU_ID = Menu.FIRST + 2;
	private static final int SHARE_MENU_ID = Menu.FIRST + 0;
	private static final int DELETE_MENU_ID = Menu.FIRST + 3;
	private static final int DELETE_ALL_MENU_ID = Menu.FIRST + 4;
	private static final int FIND_ON_MAP_MENU_ID = Menu.FIRST + 1;

	private ListView list;
	private RecordListAdapter list_adapter;
	private CustomValuesService custom_values;

	public RecordListPage(Activity activity, View container) {
		super(activity);

		list = (ListView) container.findViewById(android.R.id.list);
		list_adapter = new RecordListAdapter(activity);

		// On an emulator a records database test runs first, and any error it throws is shown
		// without stopping construction.
		if (App.instance().getSettings().isEmulator()) {
			try {
				RecordDao.testRecordsDB();
			} catch (Throwable e) {
				MessageBox.show(e);
			}
		}

		list.setDivider(null);
		list.setDividerHeight(1);
		list.setOnItemClickListener(this);
		list.setEmptyView(container.findViewById(android.R.id.empty));

		// A long press on a row opens the menu built in onCreateContextMenu.
		activity.registerForContextMenu(list);

		custom_values = App.instance().getCustomValues();
		// Sorting defaults to "time"; the three sort menu items below select the fields time,
		// result and target.
		initSort(RECORD_LIST_SORT, "time");

		registerSortField(R.id.menu_sort_date, "time");
		registerSortField(R.id.menu_sort_type, "result");
		registerSortField(R.id.menu_sort_animal, "target");
	}

	@Override
	public void onResume() {
		super.onResume();

		refresh();
	}

	@Override
	public void refresh() {
		super.refresh();
		try {
			RecordsService records = App.instance().getRecords();
			// Nulls and false are passed for the first three arguments; only the sort field comes
			// from this page.
			list_adapter.setList(records.getAllRecords(null, null, false, getSortField()));
		} catch (Throwable e) {
			AppExceptionHandler.logError(e, "RecordListPage.refresh()");
			MessageBox.show(e);
		}

		// Set even when loading failed, so the list and empty view still show. Scroll position is
		// restored after the adapter is set, so a return from editing lands at the same place.
		list.setAdapter(list_adapter);
		GuiUtils.restoreListState(list, RECORD_LIST_STATE, custom_values);
	}

	@Override
	public void onPause() {
		super.onPause();

		GuiUtils.saveListState(list, RECORD_LIST_STATE, custom_values);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The row position indexes the adapter's list directly. The same position later reaches
		// onOptionsItemSelected through item.getMenuInfo().
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		RecordInfo record = list_adapter.getList().get(info.position);

		if (record != null) {
			// The header shows the animal, or a generic record title when the animal is blank.
			String title = record.animal;
			if (StringUtils.isBlank(title)) {
				title = getString(R.string.journal_record);
			}
			menu.setHeaderTitle(title);
			menu.add(0, SHARE_MENU_ID, 1, R.string.menu_share);
			// Find-on-map is offered only for records that have a position.
			if (Utils.hasPosition(record)) {
				menu.add(0, FIND_ON_MAP_MENU_ID, 2, R.string.menu_find_on_map);
			}
			menu.add(0, EDIT_MENU_ID, 3, R.string.menu_edit);
			menu.add(0, DELETE_MENU_ID, 4, R.string.menu_delete);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every prepare: first the inflated items, then the base class's
		// items, then delete-all.
		menu.clear();
		getSupportMenuInflater().inflate(R.menu.activity_notes_record, menu);
		super.onPrepareOptionsMenu(menu);
		menu.add(0, DELETE_ALL_MENU_ID, 0, R.string.menu_delete_all_records).setIcon(R.drawable.icon_journal_delete_all);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (!super.onOptionsItemSelected(item)) {
			int item_id = item.getItemId();
			Log.d(TAG, "item_id:" + item_id);
			// Menu info is present only for context-menu items, so each per-record action also
			// requires info != null, while add and delete-all run without it.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			if (info == null) {
				Log.e(TAG, "info is null");
			}
			if (item_id == R.id.menu_add) {
				addRecord();
			} else if (item_id == SHARE_MENU_ID && info != null) {
				shareRecord(info.position);
			} else if (item_id == FIND_ON_MAP_MENU_ID && info != null) {
				findOnMap(info.position);
			} else if (item_id == EDIT_MENU_ID && info != null) {
				editRecord(info.position);
			} else if (item_id == DELETE_MENU_ID && info != null) {
				deleteRecord(info.position);
			} else if (item_id == DELETE_ALL_MENU_ID) {
				deleteAllRecords();
			} else {
				result = false;
			}
		}

		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		// A plain tap opens the same editor as the Edit context item.
		editRecord(position);
	}

	private void shareRecord(int record_idx) {
		RecordInfo record = list_adapter.getList().get(record_idx);
		RecordListPage.shareRecord(activity, record);
	}

	private void findOnMap(int record_idx) {
		RecordInfo record = list_adapter.getList().get(record_idx);
		MapActivity.findOnMap(record);
	}

	private void addRecord() {
		RecordEditActivity.showWithNewRecord(null);
	}

	private void editRecord(int record_idx) {
		RecordInfo record = list_adapter.getList().get(record_idx);
		RecordEditActivity.showWithEditRecord(record);
	}

	private void deleteRecord(int record_idx) {
		// The record is taken before the dialog opens, so the confirmation acts on that record
		// even if the list changes meanwhile.
		final RecordInfo record = list_adapter.getList().get(record_idx);

		MessageBox.showYesNoCheckbox(getString(R.string.would_like_to_delete_record), App.instance().getString(R.string.delete_media_files),
				App.instance().getSettings().getRemoveUnusedMediaFiles(false), new MessageBox.OnYesNoCheckboxClickListener() {
					public void onClick(boolean mark_media_for_deletion) {
						try {
							RecordsService records = App.instance().getRecords();
							records.markRecordDeleted(record, mark_media_for_deletion);
							// After marking, the whole list is reloaded with the current sort
							// instead of removing the row locally.
							list_adapter.setList(records.getAllRecords(null, null, false, getSortField()));
							list_adapter.notifyDataSetChanged();
						} catch (Throwable e) {
							AppExceptionHandler.logError(e, "RecordDao.getAllRecords()");
							MessageBox.show(e);
						}
					}
				}, null);
	}

	private void deleteAllRecords() {
		MessageBox.showYesNoCheckbox(getString(R.string.would_like_to_delete_records), App.instance().getString(R.string.delete_media_files),
				App.instance().getSettings().getRemoveUnusedMediaFiles(false), new MessageBox.OnYesNoCheckboxClickListener() {
					public void onClick(boolean mark_media_for_deletion) {
						try {
							RecordsService records = App.instance().getRecords();
							records.markAllRecordsDeleted(mark_media_for_deletion);
							// The reload after marking everything deleted shows whatever
							// getAllRecords still returns.
							list_adapter.setList(records.getAllRecords(null, null, false, getSortField()));
							list_adapter.notifyDataSetChanged();
						} catch (Throwable e) {
							AppExceptionHandler.logError(e, "RecordDao.deleteAllRecords()");
							MessageBox.show(e);
						}
					}
				}, null);
	}

	/**
	 * An unregistered user gets a prompt whose positive button opens registration, and nothing is
	 * shared. Otherwise the record is saved first; if saving fails, the error is shown and neither
	 * the sync nor the share starts.
	 */
	public static void shareRecord(Activity activity, RecordInfo record) {
		SettingsService settings = App.instance().getSettings();
		if (!settings.isRegistered()) {
			MessageBox.showInfo(R.string.register_for_upload_share_journal, R.string.account_register, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					AppGui.instance().showActivity(AppActivityTypes.REGISTER);
				}
			}, R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		} else {
			try {
				App.instance().getRecords().saveRecord(record);
			} catch (Throwable e) {
				e.printStackTrace();
				MessageBox.show(e);
				return;
			}

			// A sync of records and media items is requested before the share task runs.
			SyncHelper.invokeSync(RecordInfo.class, MediaItemInfo.class);
			new ShareRecordTask(activity, record).execute();
		}
	}

}
