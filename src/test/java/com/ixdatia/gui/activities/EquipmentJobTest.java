/*
 * Drives the notes screen's weapon, ammunition and track pages through their editors, checking
 * what each page's list shows and what the stores hold afterwards. Each test first calls
 * openNotes, which builds the notes activity from the dashboard's intent, keeps its controller in
 * the shared field and selects a page of the ViewFlow. Editors are started from that activity and
 * built with NotesJobTest.openStarted, and their cells are filled through setText's dialogs. Each
 * editor then leaves by close or deleteThroughMenu, both of which destroy it and resume notes
 * before the page's adapter is read again. recordEditorChoices visits the journal page's record
 * editor and then returns to the page it came from.
 */
package com.ixdatia.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.android.internal.view.menu.MenuBuilder;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapInspector;
import com.ixdatia.common.App;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.model.AmmoInfo;
import com.ixdatia.common.model.TrackBase;
import com.ixdatia.common.model.TrackInfo;
import com.ixdatia.common.model.WeaponInfo;
import com.ixdatia.gui.activities.base.BaseEditActivity;
import com.ixdatia.gui.adapters.base.SectionedAdapter;
import com.ixdatia.gui.controls.flow.ViewFlow;
import com.ixdatia.gui.fragments.MapGraphFragment;
import com.ixdatia.hunting.AppTestBase;
import com.ixdatia.hunting.R;

/**
 * The weapon, ammunition and track editors opened from the notes screen's lists.
 */
public class EquipmentJobTest extends AppTestBase {

	/**
	 * Child indexes in the notes ViewFlow; pageList uses them directly as child positions, so they
	 * must follow the order in which the notes screen lays out its pages.
	 */
	private static final int JOURNAL_PAGE = 1, TRACK_PAGE = 2, WEAPON_PAGE = 4, AMMO_PAGE = 5;

	/**
	 * Set only by openNotes; every later helper reads it, so a test that skips openNotes fails
	 * with a null controller.
	 */
	private ActivityController<NotesActivity> notes;

	/** A real device has an ANDROID_ID; without one the app runs its emulator self-tests. */
	@Before
	public void realDevice() throws Exception {
		// Written before startApp so that the app already sees an ANDROID_ID when it starts.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c2a7e9b3d4c60");
		startApp();
	}

	@Test
	public void weaponEditorAddsAWeaponForTheListAndTheRecordEditorAndDeletesIt() throws Throwable {
		openNotes(WEAPON_PAGE);
		// On the weapon page the add item starts the weapon editor with no weapon, so the editor
		// creates a new one.
		shadowOf(notes.get()).clickMenuItem(R.id.menu_add);
		ActivityController<WeaponEditActivity> edit = NotesJobTest.openStarted(notes, WeaponEditActivity.class);
		setText(edit.get(), "name", "Rifle");
		setText(edit.get(), "type", "Bolt action");
		setText(edit.get(), "caliber", ".308");
		close(edit);
		// The list shows the saved weapon only because close resumes notes before the adapter is
		// read.
		assertEquals("[Rifle]", listed(WEAPON_PAGE).toString());
		WeaponInfo saved = App.instance().getWeapons().getAllWeapons(false).get(0);
		// Type and caliber are stored as separate fields; joining them checks both in a single
		// assertion.
		assertEquals("Bolt action .308", saved.type + " " + saved.caliber);
		// The new weapon also has to appear in the record editor's weapon dropdown, which reads
		// the same store.
		assertTrue(recordEditorChoices("weapon").contains("Rifle"));

		// Position 0 is the only weapon, so this reopens the editor for the saved Rifle rather
		// than a new one.
		pageList(WEAPON_PAGE).performItemClick(null, 0, 0);
		edit = NotesJobTest.openStarted(notes, WeaponEditActivity.class);
		deleteThroughMenu(edit, R.string.weapon_delete);
		assertEquals("[]", listed(WEAPON_PAGE).toString());
		assertEquals(0, App.instance().getWeapons().getAllWeapons(false).size());
	}

	@Test
	public void ammoEditorAddsTwoItemsForTheListAndTheRecordEditorAndDeletesOne() throws Throwable {
		openNotes(AMMO_PAGE);
		// Each pass opens a fresh editor from the add item and closes it, so two separate items
		// are saved.
		for (String name : new String[] { "Slug", "Buckshot" }) {
			shadowOf(notes.get()).clickMenuItem(R.id.menu_add);
			ActivityController<AmmoEditActivity> edit = NotesJobTest.openStarted(notes, AmmoEditActivity.class);
			setText(edit.get(), "name", name);
			setText(edit.get(), "caliber", "12");
			close(edit);
		}
		// Buckshot comes first although Slug was added first: the page lists items by name, not by
		// the order they were added.
		assertEquals("[Buckshot, Slug]", listed(AMMO_PAGE).toString());
		assertTrue(recordEditorChoices("ammo").containsAll(listed(AMMO_PAGE)));

		// Position 1 in that order is Slug, so deleting it must leave only Buckshot.
		pageList(AMMO_PAGE).performItemClick(null, 1, 1);
		ActivityController<AmmoEditActivity> edit = NotesJobTest.openStarted(notes, AmmoEditActivity.class);
		deleteThroughMenu(edit, R.string.ammo_delete);
		assertEquals("[Buckshot]", listed(AMMO_PAGE).toString());
		assertEquals(1, App.instance().getAmmo().getAllAmmos(false).size());
	}

	@Test
	public void trackEditorRenamesATrackShowsItsGraphAndDeletesIt() throws Throwable {
		// The track is saved straight to the store with two points, so the track page starts with
		// exactly one group.
		TrackInfo track = new TrackInfo();
		List<GeoPoint> points = new ArrayList<GeoPoint>();
		points.add(new GeoPoint(48.0, 11.0));
		points.add(new GeoPoint(48.004, 11.004));
		track.setPoints(points);
		App.instance().getTracks().saveTrack(track);
		openNotes(TRACK_PAGE);
		ExpandableListView list = (ExpandableListView) pageList(TRACK_PAGE);
		// Children are only listed while their group is expanded; flat position 0 is the group
		// header and position 1 is its first child.
		list.expandGroup(0);
		list.performItemClick(null, 1, 1);
		ActivityController<TrackEditActivity> edit = NotesJobTest.openStarted(notes, TrackEditActivity.class);
		setText(edit.get(), "name", "Morning walk");
		int graph = ((SectionedAdapter) edit.get().getListAdapter()).getCellPosition("graph");
		edit.get().getListView().performItemClick(null, graph, graph);
		// The editor's graph cell starts the map screen, and the polyline on its map carries the
		// track's two points.
		MapGraphActivity graph_screen = Robolectric.buildActivity(MapGraphActivity.class, shadowOf(edit.get()).getNextStartedActivity()).setup().get();
		GoogleMap map = ((MapGraphFragment) graph_screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals(2, MapInspector.getPolylines(map).get(0).getPoints().size());
		close(edit);
		list.expandGroup(0);
		// Expanding the group again after close lets the child be read from the list; its name
		// shows that the rename was saved.
		assertEquals("Morning walk", ((TrackBase) list.getExpandableListAdapter().getChild(0, 0)).name);

		list.performItemClick(null, 1, 1);
		edit = NotesJobTest.openStarted(notes, TrackEditActivity.class);
		deleteThroughMenu(edit, R.string.track_delete);
		// Deleting the only track leaves no groups, both on the page and in the store.
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
		assertEquals(0, App.instance().getTracks().getTrackGroups().size());
	}

	private void openNotes(int page) {
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		dashboard.findViewById(R.id.btn_notes).performClick();
		// Notes is built from the intent the dashboard's Notes button started, the way it is
		// started on a device.
		notes = Robolectric.buildActivity(NotesActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup();
		// Idling lets the work posted during setup run before a page is selected.
		ShadowLooper.idleMainLooper();
		((ViewFlow) notes.get().findViewById(R.id.viewflow)).setSelection(page);
	}

	private android.widget.AbsListView pageList(int page) {
		// Each page keeps its list under android.R.id.list, so one lookup serves the weapon, ammo
		// and track pages alike.
		return (android.widget.AbsListView) ((ViewFlow) notes.get().findViewById(R.id.viewflow)).getChildAt(page).findViewById(android.R.id.list);
	}

	private List<String> listed(int page) {
		List<String> names = new ArrayList<String>();
		android.widget.Adapter adapter = pageList(page).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Any item that is not a WeaponInfo is cast to AmmoInfo, so this helper only fits the
			// weapon and ammo pages.
			names.add(item instanceof WeaponInfo ? ((WeaponInfo) item).name : ((AmmoInfo) item).name);
		}
		return names;
	}

	/** The choices the record editor, opened from the journal's add item, offers in a cell. */
	private List<String> recordEditorChoices(String key) throws InterruptedException {
		// The current page is remembered so it can be selected again once the journal detour is
		// over.
		int page = ((ViewFlow) notes.get().findViewById(R.id.viewflow)).getSelectedItemPosition();
		((ViewFlow) notes.get().findViewById(R.id.viewflow)).setSelection(JOURNAL_PAGE);
		shadowOf(notes.get()).clickMenuItem(R.id.menu_add);
		ActivityController<RecordEditActivity> record = NotesJobTest.openStarted(notes, RecordEditActivity.class);
		int pos = ((SectionedAdapter) record.get().getListAdapter()).getCellPosition(key);
		// Clicking the cell opens a dialog whose spinner holds the choices, and each choice is
		// read through String.valueOf.
		record.get().getListView().performItemClick(null, pos, pos);
		Spinner spinner = (Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.dropdown_spinner);
		List<String> choices = new ArrayList<String>();
		for (int i = 0; i < spinner.getAdapter().getCount(); i++)
			choices.add(String.valueOf(spinner.getAdapter().getItem(i)));
		ShadowDialog.getLatestDialog().dismiss();
		// The record editor is torn down without saving, and notes is resumed so it is in the
		// foreground again.
		record.pause().stop().destroy();
		notes.resume();
		((ViewFlow) notes.get().findViewById(R.id.viewflow)).setSelection(page);
		return choices;
	}

	static void setText(BaseEditActivity edit, String key, String text) {
		// The cell's list position comes from its key, so the helper still works if cells are
		// reordered.
		int pos = ((SectionedAdapter) edit.getListAdapter()).getCellPosition(key);
		edit.getListView().performItemClick(null, pos, pos);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		View input = dialog.findViewById(R.id.dropdown_text);
		((EditText) (input != null ? input : shadowOf(dialog).getView())).setText(text);
		// The positive button stores the value, and idling runs whatever that click posts.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private void close(ActivityController<? extends Activity> edit) {
		// Back has to finish the editor, which the assertion checks, before the lifecycle is run
		// down and notes is resumed so its lists reload.
		edit.get().onBackPressed();
		assertTrue(edit.get().isFinishing());
		edit.pause().stop().destroy();
		notes.resume();
	}

	/** The editor's own delete item, answered yes. */
	private void deleteThroughMenu(ActivityController<? extends Activity> edit, int title_id) {
		// The options menu is built by hand: create fills it and prepare sets each item's
		// visibility. Only a visible item whose title matches the given string is used; if none
		// matches, delete_id stays 0.
		Menu menu = new MenuBuilder(edit.get());
		edit.get().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		edit.get().onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		int delete_id = 0;
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).isVisible() && menu.getItem(i).getTitle().toString().equals(edit.get().getString(title_id)))
				delete_id = menu.getItem(i).getItemId();
		shadowOf(edit.get()).clickMenuItem(delete_id);
		// Idling lets the confirmation dialog come up before its positive button is pressed.
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// A confirmed delete finishes the editor, which is then destroyed, and notes resumes so
		// the page list loses the item.
		assertTrue(edit.get().isFinishing());
		edit.pause().stop().destroy();
		notes.resume();
	}
}
