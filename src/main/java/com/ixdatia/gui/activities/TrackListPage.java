/*
 * The page fills an ExpandableListView from TracksService: refresh stores the track in progress,
 * loads the groups and each group's children into one adapter, then sets the adapter and restores
 * the saved expanded groups and scroll position from CustomValuesService. onPause and
 * onRefreshNeeded save that state under one key, so it lasts over reloads and pauses. Context
 * items carry their list position in the menu info, from which onOptionsItemSelected finds the
 * track or day. Each delete asks yes or no, marks the tracks deleted, then reloads through
 * onRefreshNeeded.
 */
package com.ixdatia.gui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ExpandableListView;

import com.ixdatia.common.App;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.model.TrackBase;
import com.ixdatia.common.model.TrackGroup;
import com.ixdatia.common.services.CustomValuesService;
import com.ixdatia.common.settings.TracksService;
import com.ixdatia.common.utils.TimeHelper;
import com.ixdatia.gui.GuiUtils;
import com.ixdatia.gui.activities.base.BasePage;
import com.ixdatia.gui.adapters.track.TrackListAdapter;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.hunting.R;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * The recorded tracks grouped by day (favourites first as the service groups them); a child opens
 * the track, the context menus delete one track or all tracks of a day.
 */
public class TrackListPage extends BasePage implements ExpandableListView.OnChildClickListener, TrackListAdapter.TrackListAdapterListener {
	/**
	 * One key under which the expanded groups and scroll position are written on pause or before a
	 * reload and read back after each refresh.
	 */
	private static final String TRACK_LIST_STATE = "track_list_state";

	/**
	 * Context items and the options item all arrive in onOptionsItemSelected, so these five ids
	 * must differ: Menu.FIRST plus 0 to 4.
	 */
	private static final int EDIT_MENU_ID = Menu.FIRST + 0;
	private static final int GRAPH_MENU_ID = Menu.FIRST + 1;
	private static final int DELETE_MENU_ID = Menu.FIRST + 2;
	private static final int DELETE_GROUP_MENU_ID = Menu.FIRST + 3;
	private static final int DELETE_ALL_MENU_ID = Menu.FIRST + 4;

	private ExpandableListView list;
	private TrackListAdapter list_adapter;
	private CustomValuesService custom_values;

	public TrackListPage(Activity activity, View container) {
		super(activity);

		// The container is expected to hold an ExpandableListView with id android.R.id.list and an
		// empty view with id android.R.id.empty.
		list = (ExpandableListView) container.findViewById(android.R.id.list);
		list_adapter = new TrackListAdapter(activity);
		list_adapter.setListener(this);

		list.setDivider(null);
		list.setDividerHeight(1);
		list.setOnChildClickListener(this);
		list.setEmptyView(container.findViewById(android.R.id.empty));

		// Lets a long press on the list raise a context menu for it.
		activity.registerForContextMenu(list);

		custom_values = App.instance().getCustomValues();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads on every resume, so a track edited or deleted on TrackEditActivity shows its new
		// state when the user comes back.
		refresh();
	}

	@Override
	public void refresh() {
		super.refresh();
		try {
			TracksService tracks = App.instance().getTracks();
			// The track being recorded is stored first, so the list shows its latest points.
			tracks.saveCurrentTrack();
			List<TrackGroup> groups = tracks.getTrackGroups();
			list_adapter.setGroups(groups);
			// Children are set by index, so the i-th call fills the group at position i of the
			// list just passed to setGroups.
			for (int i = 0; i < groups.size(); i++) {
				list_adapter.setGroupChildren(i, tracks.getTrackGroupChildren(groups.get(i)));
			}
		} catch (Throwable e) {
			AppExceptionHandler.logError(e, "TrackListPage.refresh()");
			MessageBox.show(e);
		}

		// Set even when loading failed, so the list and empty view still show; the saved expanded
		// groups and scroll position are restored on the new adapter.
		list.setAdapter(list_adapter);
		GuiUtils.restoreListState(list, TRACK_LIST_STATE, custom_values);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Stored here and applied by the refresh that the next onResume runs.
		GuiUtils.saveListState(list, TRACK_LIST_STATE, custom_values);
	}

	/**
	 * A favourite toggle or a deletion changes the groups; the current expanded groups and scroll
	 * position are kept over the reload.
	 */
	@Override
	public void onRefreshNeeded() {
		GuiUtils.saveListState(list, TRACK_LIST_STATE, custom_values);
		refresh();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		// The packed position tells whether a day row or a track row was pressed, and at which
		// group and child indexes.
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		int group_pos = ExpandableListView.getPackedPositionGroup(info.packedPosition);

		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			int child_pos = ExpandableListView.getPackedPositionChild(info.packedPosition);
			TrackBase track = (TrackBase) list_adapter.getChild(group_pos, child_pos);

			// A track with a blank name falls back to the generic track title for the menu header.
			String title = track.name;
			if (StringUtils.isBlank(title)) {
				title = getString(R.string.track_track);
			}
			menu.setHeaderTitle(title);
			menu.add(0, EDIT_MENU_ID, 1, R.string.menu_edit);
			menu.add(0, GRAPH_MENU_ID, 2, R.string.track_graph);
			// The track being recorded cannot be deleted.
			if (!track.isInProgress()) {
				menu.add(0, DELETE_MENU_ID, 3, R.string.menu_delete);
			}
		} else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
			TrackGroup group = (TrackGroup) list_adapter.getGroup(group_pos);
			// The favourites group has no date to delete by.
			if (!group.is_favorite) {
				// group.date holds the day as an integer in YYYYMMDD form; it is turned into a
				// Date and shown as long date text.
				menu.setHeaderTitle(TimeHelper.dateToLongDateString(TimeHelper.integerYYYYMMDDToDate(group.date)));
				menu.add(0, DELETE_GROUP_MENU_ID, 1, R.string.menu_delete);
			}
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Rebuilt from scratch each time, so the item is never added twice.
		menu.clear();
		menu.add(0, DELETE_ALL_MENU_ID, 0, R.string.menu_delete_all_tracks).setIcon(R.drawable.icon_track_delete_all);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (!super.onOptionsItemSelected(item)) {
			int item_id = item.getItemId();
			// Options-menu items carry no menu info, so info is null for the delete-all item; the
			// context items need it to find their row.
			ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
			if (item_id == EDIT_MENU_ID && info != null) {
				TrackEditActivity.showWithEditTrack(getTrack(info));
			} else if (item_id == GRAPH_MENU_ID && info != null) {
				MapGraphActivity.showGraph(getTrack(info).id);
			} else if (item_id == DELETE_MENU_ID && info != null) {
				deleteTrack(getTrack(info));
			} else if (item_id == DELETE_GROUP_MENU_ID && info != null) {
				// Only a non-favourite group got this item, so the group found here has a date.
				deleteGroup((TrackGroup) list_adapter.getGroup(ExpandableListView.getPackedPositionGroup(info.packedPosition)));
			} else if (item_id == DELETE_ALL_MENU_ID) {
				deleteAllTracks();
			} else {
				// false lets the caller offer the item elsewhere.
				result = false;
			}
		}

		return result;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int group_pos, int child_pos, long id) {
		TrackEditActivity.showWithEditTrack((TrackBase) list_adapter.getChild(group_pos, child_pos));
		// true tells the list the click was handled.
		return true;
	}

	/**
	 * Same decoding as in onCreateContextMenu, so the track found here is the one whose menu was
	 * opened.
	 */
	private TrackBase getTrack(ExpandableListView.ExpandableListContextMenuInfo info) {
		return (TrackBase) list_adapter.getChild(ExpandableListView.getPackedPositionGroup(info.packedPosition),
				ExpandableListView.getPackedPositionChild(info.packedPosition));
	}

	private void deleteTrack(final TrackBase track) {
		MessageBox.showYesNo(getString(R.string.would_like_to_delete_track), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try {
					// After marking, onRefreshNeeded keeps the expanded groups and scroll position
					// and reloads; if marking throws, the list is left as it was and the error is
					// shown.
					App.instance().getTracks().markTrackDeleted(track);
					onRefreshNeeded();
				} catch (Throwable e) {
					AppExceptionHandler.logError(e, "TracksService.deleteTrack()");
					MessageBox.show(e);
				}
			}
		}, null);
	}

	private void deleteGroup(final TrackGroup group) {
		MessageBox.showYesNo(getString(R.string.would_like_to_delete_day_tracks), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try {
					// The day is passed as the same YYYYMMDD integer the group carries.
					App.instance().getTracks().markTracksDeletedByDate(group.date);
					onRefreshNeeded();
				} catch (Throwable e) {
					AppExceptionHandler.logError(e, "TracksService.deleteTracksByDate()");
					MessageBox.show(e);
				}
			}
		}, null);
	}

	private void deleteAllTracks() {
		MessageBox.showYesNo(getString(R.string.would_like_to_delete_tracks), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try {
					// Runs only after the user answers yes; the page then reloads in the same way
					// as for one track.
					App.instance().getTracks().markAllTracksDeleted();
					onRefreshNeeded();
				} catch (Throwable e) {
					AppExceptionHandler.logError(e, "TracksService.deleteAllTracks()");
					MessageBox.show(e);
				}
			}
		}, null);
	}
}
