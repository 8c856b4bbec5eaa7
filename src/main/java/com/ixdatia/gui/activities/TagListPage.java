/*
 * The page loads the user's tags from TagsService into a TagListAdapter on every resume, refresh
 * and deletion, each time in the sort order that getSortField returns. It saves the list's scroll
 * state under one key in the custom values service on pause and restores it after each refresh.
 * Row clicks and the context menu act on the adapter's current list by row position. Options-menu
 * and context-menu choices both arrive in onOptionsItemSelected and are told apart by item id.
 * Both deletions ask first, with a media-files checkbox, then mark tags deleted and reload the
 * list.
 */
package com.ixdatia.gui.activities;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixdatia.common.App;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.data.TagDao;
import com.ixdatia.common.model.TagInfo;
import com.ixdatia.common.services.CustomValuesService;
import com.ixdatia.common.settings.TagsService;
import com.ixdatia.common.utils.Utils;
import com.ixdatia.gui.GuiUtils;
import com.ixdatia.gui.activities.base.BasePage;
import com.ixdatia.gui.adapters.tag.TagListAdapter;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.hunting.R;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import org.apache.commons.lang.StringUtils;

/**
 * The list of the user's own tags, expired ones included (greyed by the adapter), sorted by the
 * chosen field; each row has a context menu.
 */
public class TagListPage extends BasePage implements AdapterView.OnItemClickListener {
	/**
	 * Key in the custom values service for the list's saved scroll state, shared by onPause and
	 * refresh.
	 */
	private static final String TAG_LIST_STATE = "tag_list_state";
	private static final String TAG_LIST_SORT = "tag_list_sort";

	/**
	 * Menu.FIRST is 1, so these ids run from 1 to 5; they share one id switch with R.id.menu_add
	 * and the sort items, so they must not equal any of those resource ids.
	 */
	private static final int FIND_ON_MAP_MENU_ID = Menu.FIRST + 0;
	private static final int DIRECTION_MENU_ID = Menu.FIRST + 1;
	private static final int EDIT_MENU_ID = Menu.FIRST + 2;
	private static final int DELETE_MENU_ID = Menu.FIRST + 3;
	private static final int DELETE_ALL_MENU_ID = Menu.FIRST + 4;

	private ListView list;
	private TagListAdapter list_adapter;
	private CustomValuesService custom_values;

	public TagListPage(Activity activity, View container) {
		super(activity);

		list = (ListView) container.findViewById(android.R.id.list);
		list_adapter = new TagListAdapter(activity);

		// Only on an emulator does the tag database self-test run at startup.
		if (App.instance().getSettings().isEmulator()) {
			try {
				TagDao.testTagDB();
			} catch (Throwable e) {
				MessageBox.show(e);
			}
		}

		list.setDivider(null);
		list.setDividerHeight(1);
		list.setOnItemClickListener(this);
		list.setEmptyView(container.findViewById(android.R.id.empty));

		activity.registerForContextMenu(list);

		custom_values = App.instance().getCustomValues();
		// Date order is the default; the two items registered below pick the field that refresh
		// and both delete callbacks pass to getAllTags.
		initSort(TAG_LIST_SORT, TagDao.FIELD_TIME);

		registerSortField(R.id.menu_sort_date, TagDao.FIELD_TIME);
		registerSortField(R.id.menu_sort_name, TagDao.FIELD_NAME);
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
			TagsService tags = App.instance().getTags();
			list_adapter.setList(tags.getAllTags(true, getSortField()));
		} catch (Throwable e) {
			AppExceptionHandler.logError(e, "TagListPage.refresh()");
			MessageBox.show(e);
		}

		// Set even when loading failed, so the list and empty view still show; the scroll position is
		// restored after it, as setting an adapter resets it.
		list.setAdapter(list_adapter);
		GuiUtils.restoreListState(list, TAG_LIST_STATE, custom_values);
	}

	@Override
	public void onPause() {
		super.onPause();

		GuiUtils.saveListState(list, TAG_LIST_STATE, custom_values);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// No header views are added to this list, so the row position indexes the adapter's list
		// directly.
		TagInfo tag = list_adapter.getList().get(info.position);

		String title = tag.name;
		if (StringUtils.isBlank(title)) {
			title = getString(R.string.tag_tag);
		}
		menu.setHeaderTitle(title);
		// Map and direction items are offered only for tags with a position; their order values 1
		// and 2 keep them above Edit and Delete.
		if (Utils.hasPosition(tag)) {
			menu.add(0, FIND_ON_MAP_MENU_ID, 1, R.string.menu_find_on_map);
			menu.add(0, DIRECTION_MENU_ID, 2, R.string.direction_to);
		}
		menu.add(0, EDIT_MENU_ID, 3, R.string.menu_edit);
		menu.add(0, DELETE_MENU_ID, 4, R.string.menu_delete);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Rebuilt from scratch each time, so the delete-all item is never added twice.
		menu.clear();
		getSupportMenuInflater().inflate(R.menu.activity_notes_tag, menu);
		super.onPrepareOptionsMenu(menu);
		// Added after the inflated items and after the base class has had its turn, so it is
		// appended on each rebuild.
		menu.add(0, DELETE_ALL_MENU_ID, 0, R.string.menu_delete_all_tags).setIcon(R.drawable.icon_tag_delete_all);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (!super.onOptionsItemSelected(item)) {
			int item_id = item.getItemId();
			// Null for options-menu items; row actions need it and are skipped without it.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// A new tag with no preset data; the map page passes a position here instead.
			if (item_id == R.id.menu_add) {
				TagEditActivity.showWithNewTag(null);
			} else if (item_id == FIND_ON_MAP_MENU_ID && info != null) {
				MapActivity.findOnMap(list_adapter.getList().get(info.position));
			} else if (item_id == DIRECTION_MENU_ID && info != null) {
				DirectionActivity.showForTag(list_adapter.getList().get(info.position));
			} else if (item_id == EDIT_MENU_ID && info != null) {
				editTag(info.position);
			} else if (item_id == DELETE_MENU_ID && info != null) {
				deleteTag(info.position);
			} else if (item_id == DELETE_ALL_MENU_ID) {
				deleteAllTags();
			} else {
				// False tells the caller the item was not handled here, so other handlers can take
				// it.
				result = false;
			}
		}

		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		editTag(position);
	}

	private void editTag(int tag_idx) {
		TagEditActivity.showWithEditTag(list_adapter.getList().get(tag_idx));
	}

	private void deleteTag(int tag_idx) {
		// The tag is taken now, so the dialog deletes the row that was pressed even if the list
		// reloads before the user confirms.
		final TagInfo tag = list_adapter.getList().get(tag_idx);

		// The checkbox starts from the remove-unused-media setting; its state at confirmation
		// decides whether the tag's media are marked for deletion too.
		MessageBox.showYesNoCheckbox(getString(R.string.would_like_to_delete_tag), App.instance().getString(R.string.delete_media_files),
				App.instance().getSettings().getRemoveUnusedMediaFiles(false), new MessageBox.OnYesNoCheckboxClickListener() {
					public void onClick(boolean mark_media_for_deletion) {
						try {
							TagsService tags = App.instance().getTags();
							tags.markTagDeleted(tag, mark_media_for_deletion);
							// The list is reloaded in the current sort rather than the row being
							// removed locally. notifyDataSetChanged redraws it because the adapter
							// is already attached.
							list_adapter.setList(tags.getAllTags(true, getSortField()));
							list_adapter.notifyDataSetChanged();
						} catch (Throwable e) {
							AppExceptionHandler.logError(e, "TagDao.deleteTag()");
							MessageBox.show(e);
						}
					}
				}, null);
	}

	private void deleteAllTags() {
		MessageBox.showYesNoCheckbox(getString(R.string.would_like_to_delete_tags), App.instance().getString(R.string.delete_media_files),
				App.instance().getSettings().getRemoveUnusedMediaFiles(false), new MessageBox.OnYesNoCheckboxClickListener() {
					public void onClick(boolean mark_media_for_deletion) {
						try {
							TagsService tags = App.instance().getTags();
							// Every tag is marked deleted at once; the reload that follows
							// normally leaves only the empty view showing.
							tags.markAllTagsDeleted(mark_media_for_deletion);
							list_adapter.setList(tags.getAllTags(true, getSortField()));
							list_adapter.notifyDataSetChanged();
						} catch (Throwable e) {
							AppExceptionHandler.logError(e, "TagDao.deleteAllTags()");
							MessageBox.show(e);
						}
					}
				}, null);
	}
}
