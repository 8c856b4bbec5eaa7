/*
 * The screen takes the track from its intent extras, gives that instance to the sectioned list
 * adapter, and writes it through TracksService when the user goes back, unless it is read-only. A
 * save that throws is logged and shown in a message box that finishes the activity, so the normal
 * back step is skipped then. The one options item, offered only while the track is not recording,
 * asks for confirmation, marks the track deleted and closes the screen.
 */
package com.ixdatia.gui.activities;

import android.content.DialogInterface;
import android.os.Bundle;

import com.ixdatia.common.App;
import com.ixdatia.common.AppActivityTypes;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.model.Entity;
import com.ixdatia.common.model.TrackBase;
import com.ixdatia.common.settings.TracksService;
import com.ixdatia.common.utils.Utils;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.GuiUtils;
import com.ixdatia.gui.activities.base.BaseEditActivity;
import com.ixdatia.gui.adapters.track.TrackEditSectionedAdapter;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.hunting.R;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Edits name and comments of one stored track passed in under TRACK_KEY and shows its statistics;
 * the track is saved when the user goes back.
 */
public class TrackEditActivity extends BaseEditActivity {
	public static final String TAG = "TrackEditActivity";

	public static final String TRACK_KEY = "com.ixdatia.Track";

	private TrackBase track;

	private int menu_item_delete_track;

	@Override
	public AppActivityTypes getActivityType() {
		return AppActivityTypes.TRACK_EDIT;
	}

	@Override
	public String getActivityTitle() {
		return App.instance().getString(R.string.track_track);
	}

	@Override
	public String getActivitySubtitle() {
		return Utils.getNicknameSubtitle(track.nickname);
	}

	@Override
	protected Entity getEntity() {
		return track;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onBackPressed checks this field for null before saving, and the adapter below is given
		// this same instance.
		track = GuiUtils.getSerializableExtra(getIntent(), TRACK_KEY, TrackBase.class);

		setListAdapter(new TrackEditSectionedAdapter(this, track));

		getListView().setBackgroundResource(R.drawable.common_bg);
		getListView().setDivider(null);
		getListView().setDividerHeight(1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Group and item id are both 1 and the order is 2; the id is kept in
		// menu_item_delete_track so that onPrepareOptionsMenu and onOptionsItemSelected can find
		// the item.
		int group_id = 1;
		int order = group_id + 1; //order of appearance in menu
		this.menu_item_delete_track = group_id;
		menu.add(group_id, menu_item_delete_track, order, R.string.track_delete)
			.setIcon(R.drawable.icon_track_delete);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The track being recorded cannot be deleted.
		GuiUtils.setMenuItemVisible(menu, menu_item_delete_track, !track.isInProgress());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean is_item_processed = true;

		// The base activity sees the item first; only an item it leaves unhandled is matched here,
		// and an unknown one returns false.
		if (!super.onOptionsItemSelected(item)) {
			if (item.getItemId() == menu_item_delete_track) {
				deleteTrack();
			} else {
				is_item_processed = false;
			}
		}

		return is_item_processed;
	}

	@Override
	public void onBackPressed() {
		try {
			if (track != null && !track.isReadOnly()) {
				TracksService tracks = App.instance().getTracks();
				tracks.saveTrack(track);
			}
			// Reached only if saving did not throw; read-only tracks come here without being
			// saved.
			super.onBackPressed();
		} catch (Throwable ex) {
			AppExceptionHandler.logError(ex, "TracksService.saveTrack()");
			MessageBox.showAndFinishActivity(ex, this);
		}
	}

	private void deleteTrack() {
		MessageBox.showYesNo(
			getString(R.string.would_like_to_delete_track),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					try {
						TracksService tracks = App.instance().getTracks();
						// finish() closes the screen without going through onBackPressed, so the
						// track just marked deleted is not saved again.
						tracks.markTrackDeleted(track);
						finish();
					} catch (Throwable ex) {
						AppExceptionHandler.logError(ex, "TracksService.deleteTrack()");
						MessageBox.show(ex);
					}
				}
			},
			null);
	}

	public static void showWithEditTrack(TrackBase track) {
		Bundle params = new Bundle();
		params.putSerializable(TRACK_KEY, track);
		AppGui.instance().showActivity(AppActivityTypes.TRACK_EDIT, params);
	}
}
