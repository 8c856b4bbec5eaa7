/*
 * Hosts six swipeable list pages (tags, journal, tracks, gallery, weapons and ammo) in a ViewFlow,
 * each pairing a view with a page object that receives the activity's lifecycle calls. onCreate
 * builds each view, wraps it in its page object and adds it to the adapter in a fixed order.
 * onResume and onPause forward to every page, then restore or save the selected position in the
 * shared custom values store. When the flow switches pages, the shown view is matched back to its
 * page object, which becomes current_page. Options menu, context menu and activity-result calls
 * are then forwarded to that page.
 */
package com.ixdatia.gui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.ixdatia.common.App;
import com.ixdatia.common.AppActivityTypes;
import com.ixdatia.common.services.CustomValuesService;
import com.ixdatia.gui.activities.base.BaseActivity;
import com.ixdatia.gui.activities.helpers.MediaHelper;
import com.ixdatia.gui.adapters.ViewFlowPageImplementor;
import com.ixdatia.gui.controls.ExpandableListView;
import com.ixdatia.gui.controls.ListView;
import com.ixdatia.gui.controls.flow.CircleFlowIndicator;
import com.ixdatia.gui.controls.flow.ViewFlow;
import com.ixdatia.gui.controls.flow.ViewFlowAdapter;
import com.ixdatia.hunting.R;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class NotesActivity extends BaseActivity implements ViewFlow.ViewFlowPageChangeListener {

	public static final String TAG = "NotesActivity";
	/**
	 * Key in the custom values store for the last selected page index; onPause writes it, and it
	 * is read on resume and after returning from another activity.
	 */
	private static final String NOTES_CURRENT_PAGE = "notes_current_page";
	private static final String NOTES_HELP_OVERLAY = "notes_help_overlay";

	/**
	 * Kept as fields because onViewFlowPageChanged compares the switched-to view by reference
	 * against each of these to pick the page and title.
	 */
	private View tag_list_view;
	private View journal_view;
	private View track_view;
	private View gallery_view;
	private View weapon_view;
	private View ammo_view;

	private ViewFlow mViewFlow;
	private TagListPage tag_list_page;
	private RecordListPage journal_page;
	private TrackListPage track_page;
	private GalleryListPage gallery_page;
	private WeaponListPage weapon_page;
	private AmmoListPage ammo_page;
	/**
	 * Returned by getActivityTitle; stays null until the first page-change callback sets it.
	 */
	private String title;
	/**
	 * Target for menu, context-menu and activity-result dispatch; it starts as the tag page in
	 * onCreate and afterwards follows onViewFlowPageChanged.
	 */
	private ViewFlowPageImplementor current_page;

	private CustomValuesService custom_values;

	@Override
	public AppActivityTypes getActivityType() {
		return AppActivityTypes.NOTES;
	}

	@Override
	public String getActivityTitle() {
		return title;
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("NotesActivity", "onCreate():begin");
		super.onCreate(savedInstanceState);

		// Must run before findViewById, since this layout supplies the viewflow and indicator
		// views.
		setContentWithHelpOverlay(R.layout.activity_notes, R.drawable.help_overlay_fingerslide, NOTES_HELP_OVERLAY);

		mViewFlow = (ViewFlow) findViewById(R.id.viewflow);

        //create pages
        //adapter of pages holds links on the whole page and on fragment for dynamically changing data
        ViewFlowAdapter adapter = new ViewFlowAdapter();

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //create Tag page
        tag_list_view = inflater.inflate(R.layout.view_taglist, null);
        // The tag page is made current up front, so menu dispatch has a target before any
        // page-change callback arrives.
        current_page = tag_list_page = new TagListPage(this, tag_list_view);
        // The order of addView calls fixes the page positions (tags 0, journal 1, track 2, gallery
        // 3, weapon 4, ammo 5), and those positions are what NOTES_CURRENT_PAGE stores.
        adapter.addView(tag_list_view, R.string.tag_tags);

        //create Journal page
        journal_view = new ListView(this, R.string.journal_list_empty, true);
        journal_page = new RecordListPage(this, journal_view);
        adapter.addView(journal_view, R.string.journal_journal);

        //create Track page
        track_view = new ExpandableListView(this, R.string.track_list_empty);
        track_page = new TrackListPage(this, track_view);
        adapter.addView(track_view, R.string.track_track);

        //create Gallery page
        gallery_view = inflater.inflate(R.layout.view_gallerylist, null);
        gallery_page = new GalleryListPage(this, gallery_view);
        adapter.addView(gallery_view, R.string.gallery_gallery);

        //create Weapon page
        weapon_view = new ListView(this, R.string.weapon_list_empty, true);
        weapon_page = new WeaponListPage(this, weapon_view);
        adapter.addView(weapon_view, R.string.weapon_weapons);

        //create Ammo page
        ammo_view = new ListView(this, R.string.ammo_list_empty, true);
        ammo_page = new AmmoListPage(this, ammo_view);
        adapter.addView(ammo_view, R.string.ammo_ammos);

		//set pages to page holder
		mViewFlow.setAdapter(adapter);
		// Page switches call back into onViewFlowPageChanged, which keeps current_page and title
		// in step with the visible page.
		mViewFlow.setOnViewSwitchListener(this);

        //setup the indicator for view flow
        CircleFlowIndicator indicator = (CircleFlowIndicator) findViewById(R.id.viewflowindicator);
        mViewFlow.setFlowIndicator(indicator);

		// Assigned only at the end of onCreate, but first used in onResume and onPause, which run
		// later.
		custom_values = App.instance().getCustomValues();

		Log.d("NotesActivity", "onCreate():end");
	}

	@Override
	protected void onResume() {
		Log.d("NotesActivity", "onResume():begin");

		super.onResume();

		//setup items of each page
		tag_list_page.onResume();
		journal_page.onResume();
		track_page.onResume();
		gallery_page.onResume();
		weapon_page.onResume();
		ammo_page.onResume();

		// Runs after every page has resumed its items, so the saved position is applied to pages
		// that already hold their data.
		restoreCurrentPageSelection();

		Log.d("NotesActivity", "onResume():end");

		//offer to copy referenced media files into the media folder
		MediaHelper.askAndCopyReferencedMediaFilesToMediaFolder(this);
	}

	private void restoreCurrentPageSelection() {
		// The default of 0 selects the tag page when no position has been saved yet.
		int pos = custom_values.getInt(NOTES_CURRENT_PAGE, 0);
        mViewFlow.setSelection(pos);
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("NotesActivity", "onConfigurationChanged() newConfig:" + newConfig);
		super.onConfigurationChanged(newConfig);
    }

	@Override
	protected void onPause() {

		tag_list_page.onPause();
		journal_page.onPause();
		track_page.onPause();
		gallery_page.onPause();
		weapon_page.onPause();
		ammo_page.onPause();

		// The position saved here is the one restoreCurrentPageSelection reads back; commit makes
		// it last beyond this activity instance.
		custom_values.putInt(NOTES_CURRENT_PAGE, mViewFlow.getSelectedItemPosition());
        custom_values.commit();

        super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.d("NotesActivity", "onDestroy()");

		//free thumbnail storage
		App.instance().getThumbnail().clear(true);

		super.onDestroy();
	}

	//need to call menu events here to dispatch them to view pages
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d("NotesActivity", "onCreateOptionsMenu()");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Log.d("NotesActivity", "onPrepareOptionsMenu()");
		super.onPrepareOptionsMenu(menu);

		// The page adjusts the menu for its own content; true is returned whatever the page does,
		// so the menu is always shown.
		getCurrentPage().onPrepareOptionsMenu(menu);

		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		Log.d("NotesActivity", "onCreateContextMenu()");
		super.onCreateContextMenu(menu, v, menuInfo);
		getCurrentPage().onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		Log.d("NotesActivity", "onMenuItemSelected(), item:" + item);

		// The base class sees the item first; only when it returns false is the item passed to the
		// current page.
		return super.onMenuItemSelected(featureId, item) ? true : getCurrentPage().onOptionsItemSelected(item);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		Log.d("NotesActivity", "onContextItemSelected(), item:" + item);

		// wrap the native menu item into an ActionBarSherlock menu item for the page
		return getCurrentPage().onOptionsItemSelected(new MenuItemWrapper(item));
	}

	@Override
	public void onViewFlowPageChanged(View view, int position) {

		Log.d("NotesActivity", "onViewFlowPageChanged()");

		//reset help text
		hideHelpOverlay();

		// Views are matched by identity; a view equal to none of the six leaves current_page and
		// title unchanged.
		if (view == tag_list_view) {
			current_page = tag_list_page;
			title = getString(R.string.tag_tags);
		}
		else if (view == journal_view) {
			current_page = journal_page;
			title = getString(R.string.journal_journal);
		}
		else if (view == track_view) {
			current_page = track_page;
			title = getString(R.string.track_tracks);
		}
		else if (view == gallery_view) {
			current_page = gallery_page;
			title = getString(R.string.gallery_gallery);
		}
		else if (view == weapon_view) {
			current_page = weapon_page;
			title = getString(R.string.weapon_weapons);
		}
		else if (view == ammo_view) {
			current_page = ammo_page;
			title = getString(R.string.ammo_ammos);
		}

		// Called after title is set, so the new page's title is the one getActivityTitle returns.
		updateTitle();

		//recreate menu
		supportInvalidateOptionsMenu();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		//reset page selection here
		restoreCurrentPageSelection();

		Log.d("NotesActivity", "onActivityResult(), requestCode:" + requestCode + ", resultCode: " + resultCode + ", current page: " + ((current_page != null) ? current_page.getClass().getSimpleName() : "(null)"));
		// Guarded because the value is logged and forwarded only when a page is set.
		if (current_page != null)
			current_page.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Callers do not null-check the result; they rely on onCreate having set current_page to the
	 * tag page.
	 */
	private ViewFlowPageImplementor getCurrentPage() {
		return current_page;
	}
}
