package com.ixdatia.gui.activities;

import android.os.Bundle;
import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.AppActivityTypes;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.geo.GeoCoder;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.model.Entity;
import com.ixdatia.common.model.POI;
import com.ixdatia.common.model.TagInfo;
import com.ixdatia.common.settings.TagsService;
import com.ixdatia.common.utils.RunnableAction;
import com.ixdatia.common.utils.UtcDate;
import com.ixdatia.common.utils.Utils;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.GuiUtils;
import com.ixdatia.gui.activities.base.BaseEditActivity;
import com.ixdatia.gui.activities.helpers.VisibilityTrialsHelper;
import com.ixdatia.gui.adapters.tag.TagEditSectionedAdapter;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.gui.controls.ProgressAsyncTask;
import com.ixdatia.hunting.R;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Edits one tag, new or passed in under TAG_KEY; server tags are only viewed and cannot be
 * deleted.
 */
public class TagEditActivity extends BaseEditActivity {
	public static final String TAG = "TagEditActivity";

	public static final String TAG_KEY = "com.ixdatia.Tag";

	private TagInfo tag;

	private int menu_item_find_on_map;
	private int menu_item_direction;
	private int menu_item_delete_tag;

	@Override
	public AppActivityTypes getActivityType() {
		return AppActivityTypes.TAG_EDIT;
	}

	@Override
	public String getActivityTitle() {
		return tag.isServer() ? App.instance().getString(R.string.tag_shared_tag) : App.instance().getString(R.string.tag_tag);
	}

	@Override
	public String getActivitySubtitle() {
		return Utils.getNicknameSubtitle(tag.getUser());
	}

	@Override
	protected Entity getEntity() {
		return tag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the adapter is built, since the adapter edits this same instance.
		tag = getOrCreateTag();

		setListAdapter(new TagEditSectionedAdapter(this, tag));
		getListView().setBackgroundResource(R.drawable.common_bg);
		getListView().setDivider(null);
		getListView().setDividerHeight(1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// each item uses the id after its own as group and order
		int next_menu_id = Menu.FIRST;
		// Menu.FIRST is 1: find on map gets id 1, group and order 2; direction gets id 2, group
		// and order 3; delete gets id 3, group and order 4.
		menu_item_find_on_map = next_menu_id++;
		menu.add(next_menu_id, menu_item_find_on_map, next_menu_id, R.string.menu_find_on_map).setIcon(R.drawable.find_on_map);
		menu_item_direction = next_menu_id++;
		menu.add(next_menu_id, menu_item_direction, next_menu_id, R.string.direction_to).setIcon(R.drawable.direction_arrow);
		menu_item_delete_tag = next_menu_id++;
		menu.add(next_menu_id, menu_item_delete_tag, next_menu_id, R.string.tag_delete).setIcon(R.drawable.icon_tag_delete);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Map and direction need a position, so they are hidden for a tag without one.
		GuiUtils.setMenuItemVisible(menu, menu_item_find_on_map, Utils.hasPosition(tag));
		GuiUtils.setMenuItemVisible(menu, menu_item_direction, Utils.hasPosition(tag));
		// Server tags cannot be deleted, so the item is hidden for them.
		GuiUtils.setMenuItemVisible(menu, menu_item_delete_tag, !tag.isServer());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		// The base class gets the first chance at the item; only items it leaves unhandled reach
		// this chain.
		if (!super.onOptionsItemSelected(item)) {
			if (item.getItemId() == menu_item_find_on_map) {
				findOnMap();
			} else if (item.getItemId() == menu_item_direction) {
				showDirection();
			} else if (item.getItemId() == menu_item_delete_tag) {
				deleteTag();
			} else {
				result = false;
			}
		}

		return result;
	}

	@Override
	protected void onPositionChanged() {
		super.onPositionChanged();
		// A moved position counts as a change, and the address is looked up again.
		tag.modified_date = new UtcDate();
		new PopulateTagTask(tag).execute();
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed()");
		try {
			// Read-only (server) tags close without saving.
			if (tag != null && !tag.isReadOnly()) {
				RunnableAction<Void> save_tag = new RunnableAction<Void>() {
					public Void run() throws Throwable {
						TagsService tags = App.instance().getTags();
						tags.saveTag(tag);
						return null;
					}
				};

				// Otherwise the helper shows its warning, and its OK saves and finishes.
				if (VisibilityTrialsHelper.checkVisibilityTrials(this, tag, "tag_sync_trials", save_tag)) {
					// The save runs before the screen closes. If it throws, the catch below shows
					// the error and still finishes.
					save_tag.run();
					super.onBackPressed();
				}
			} else {
				super.onBackPressed();
			}
		} catch (Throwable e) {
			AppExceptionHandler.logError(e, "TagEditActivity.onBackPressed()");
			// The screen closes even when saving failed.
			MessageBox.showAndFinishActivity(e, this);
		}
	}

	/**
	 * Returns the tag from the intent, or a new one. A position in the extras is copied onto it,
	 * and starts an address lookup when needed.
	 */
	private TagInfo getOrCreateTag() {
		boolean populate_address = false;
		// Only a new tag gets its address filled in, or one whose position the caller changed.
		TagInfo tag = GuiUtils.getSerializableExtra(this.getIntent(), TAG_KEY, TagInfo.class);
		if (tag == null) {
			tag = new TagInfo();
			populate_address = true;
		}

		POI position = Utils.getPOIFromBundle(getIntent().getExtras());
		if (position != null) {
			// The OR keeps true for a new tag. For a passed-in tag, a true result from
			// copyPosition also requests a lookup.
			populate_address |= Utils.copyPosition(tag, position);
		}

		if (populate_address) {
			new PopulateTagTask(tag).execute();
		}

		return tag;
	}

	private void findOnMap() {
		Log.d(TAG, "findOnMap()");
		// The map is only shown once the back handling, including the save, has gone through.
		if (dispatchBackKey()) {
			MapActivity.findOnMap(tag);
		}
	}

	private void showDirection() {
		Log.d(TAG, "showDirection()");
		// The direction screen needs a saved tag, so the back handling saves it first.
		if (dispatchBackKey()) {
			DirectionActivity.showForTag(tag);
		}
	}

	private void deleteTag() {
		MessageBox.showYesNoCheckbox(getString(R.string.would_like_to_delete_tag), App.instance().getString(R.string.delete_media_files),
				App.instance().getSettings().getRemoveUnusedMediaFiles(false), new MessageBox.OnYesNoCheckboxClickListener() {
					public void onClick(boolean mark_media_for_deletion) {
						try {
							// a tag that was never stored only needs the screen closed
							if (!tag.getIsNew()) {
								TagsService tags = App.instance().getTags();
								tags.markTagDeleted(tag, mark_media_for_deletion);
							}
							// finish() does not go through onBackPressed, so the deleted tag is
							// not saved again.
							TagEditActivity.this.finish();
						} catch (Throwable e) {
							AppExceptionHandler.logError(e, "TagDao.deleteTag()");
							MessageBox.show(e);
						}
					}
				}, null);
	}

	public static void showWithNewTag(GeoPoint position) {
		try {
			// Throws when the tag limit has been reached, so the edit screen is not opened then.
			App.instance().getTags().checkMaxTagCount();
			Bundle extras = null;
			// Without a position the screen opens with no extras, and only the new tag's address
			// is looked up.
			if (position != null) {
				extras = new Bundle();
				Utils.putPOIInBundle(extras, position);
			}
			AppGui.instance().showActivity(AppActivityTypes.TAG_EDIT, extras);
		} catch (Throwable e) {
			MessageBox.show(e);
		}
	}

	public static void showWithEditTag(TagInfo tag) {
		Bundle extras = new Bundle();
		extras.putSerializable(TagEditActivity.TAG_KEY, tag);
		AppGui.instance().showActivity(AppActivityTypes.TAG_EDIT, extras);
	}

	/**
	 * Looks the address up off the UI thread; the result is only written when the task was not
	 * cancelled meanwhile.
	 */
	class PopulateTagTask extends ProgressAsyncTask<Void, Void> {
		private TagInfo tag;

		public PopulateTagTask(TagInfo tag) {
			super(TagEditActivity.this);
			this.tag = tag;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Any failure in the lookup is swallowed, and the tag's location stays as it was.
				String tmp_location = GeoCoder.getFormattedAddress(tag);
				if (!isCancelled()) {
					tag.location = tmp_location;
				}
			} catch (Throwable e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The adapter is only told once this screen is still in front. The tag's location is
			// set either way.
			if (AppGui.instance().isCurrentActivity(TagEditActivity.this)) {
				notifyAdapterDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}

}
