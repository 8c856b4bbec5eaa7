/*
 * Opens the notes screen as a user does, from the dashboard's Notes button, then adds, edits,
 * sorts and deletes tags through the real editor screen. Each screen change replays the started
 * intent into a new Robolectric activity and drives the lifecycle by hand. The notes screen is
 * paused before an editor is built and resumed after that editor is destroyed. Options menus are
 * built through the activity's panel callbacks, and names are typed into the dialog the editor
 * shows.
 */
package com.ixdatia.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.Menu;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import com.android.internal.view.menu.MenuBuilder;
import com.ixdatia.common.App;
import com.ixdatia.common.model.TagInfo;
import com.ixdatia.gui.adapters.base.SectionedAdapter;
import com.ixdatia.gui.controls.flow.ViewFlow;
import com.ixdatia.hunting.AppTestBase;
import com.ixdatia.hunting.R;

/**
 * The notes screen from the dashboard's Notes button, and a tag's add-edit-delete.
 */
public class NotesJobTest extends AppTestBase {

	/**
	 * Notes screen opened in setup and shared by the helpers; openStarted pauses it and
	 * closeEditor resumes it.
	 */
	private ActivityController<NotesActivity> notes;

	/** A real device has an ANDROID_ID; without one the app runs its emulator self-tests. */
	@Before
	public void openNotes() throws Exception {
		// Set before startApp so that the App started for this test sees it.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c2a7e9b3d4c60");
		startApp();
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		dashboard.findViewById(R.id.btn_notes).performClick();
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(NotesActivity.class.getName(), intent.getComponent().getClassName());
		notes = Robolectric.buildActivity(NotesActivity.class, intent).setup();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void notesPagesListTheTagsInTheMenusSortOrder() throws Throwable {
		ViewFlow flow = (ViewFlow) notes.get().findViewById(R.id.viewflow);
		// The action bar title follows the selected page: page 4 shows the weapons string and page
		// 0 the tags string.
		flow.setSelection(4);
		assertEquals(notes.get().getString(R.string.weapon_weapons), notes.get().getSupportActionBar().getTitle());
		flow.setSelection(0);
		assertEquals(notes.get().getString(R.string.tag_tags), notes.get().getSupportActionBar().getTitle());
		Menu menu = optionsMenu(notes.get());
		assertNotNull(menu.findItem(R.id.menu_add));
		assertNotNull(menu.findItem(R.id.menu_sort_name));

		// With no sort chosen, the tag added last is listed first, the same order that sort by
		// date gives.
		addTag("Alpha");
		addTag("Bravo");
		assertEquals("[Bravo, Alpha]", listedNames().toString());
		shadowOf(notes.get()).clickMenuItem(R.id.menu_sort_name);
		assertEquals("[Alpha, Bravo]", listedNames().toString());
		shadowOf(notes.get()).clickMenuItem(R.id.menu_sort_date);
		assertEquals("[Bravo, Alpha]", listedNames().toString());
	}

	@Test
	public void tagIsAddedEditedAndDeleted() throws Throwable {
		addTag("Stand");
		ListView list = tagList();
		// Clicking the only tag, at position 0, opens it in the editor.
		list.performItemClick(null, 0, 0);
		ActivityController<TagEditActivity> edit = openStarted(notes, TagEditActivity.class);
		setName(edit.get(), "High stand");
		closeEditor(edit);
		assertEquals("[High stand]", listedNames().toString());

		list.performItemClick(null, 0, 0);
		edit = openStarted(notes, TagEditActivity.class);
		Menu menu = optionsMenu(edit.get());
		// The delete item is found by its title because its id is not referenced here; delete_id
		// stays 0 if no title matches.
		int delete_id = 0;
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().toString().equals(edit.get().getString(R.string.tag_delete)))
				delete_id = menu.getItem(i).getItemId();
		shadowOf(edit.get()).clickMenuItem(delete_id);
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(edit.get().isFinishing());
		edit.pause().stop().destroy();
		notes.resume();
		assertEquals("[]", listedNames().toString());
		// The deletion must reach the tag store, not only the list.
		assertEquals(0, App.instance().getTags().getAllTags(true, null).size());
	}

	private static Menu optionsMenu(Activity activity) {
		// Builds the options menu as the framework does, calling onCreatePanelMenu and then
		// onPreparePanel on a fresh MenuBuilder, so items can be looked up by id.
		Menu menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	private ListView tagList() {
		return (ListView) notes.get().findViewById(android.R.id.list);
	}

	private List<String> listedNames() {
		// Tag names in the order the list's adapter holds them.
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < tagList().getAdapter().getCount(); i++)
			names.add(((TagInfo) tagList().getAdapter().getItem(i)).name);
		return names;
	}

	/** Builds the screen that the notes screen started, once its wait indicator is down. */
	static <T extends Activity> ActivityController<T> openStarted(ActivityController<NotesActivity> notes, Class<T> cls) throws InterruptedException {
		// Takes the intent the notes screen started and fails if it is not for cls.
		Intent intent = shadowOf(notes.get()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		notes.pause();
		ActivityController<T> ctl = Robolectric.buildActivity(cls, intent).setup();
		// a wait indicator is up while an editor looks its data up in the background
		for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		return ctl;
	}

	private void addTag(String name) throws InterruptedException {
		shadowOf(notes.get()).clickMenuItem(R.id.menu_add);
		ActivityController<TagEditActivity> edit = openStarted(notes, TagEditActivity.class);
		setName(edit.get(), name);
		closeEditor(edit);
	}

	private static void setName(TagEditActivity edit, String name) {
		// Finds the position of the cell keyed name and clicks it, which opens an AlertDialog
		// whose view is the text field.
		int pos = ((SectionedAdapter) edit.getListAdapter()).getCellPosition("name");
		edit.getListView().performItemClick(null, pos, pos);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) shadowOf((AlertDialog) dialog).getView()).setText(name);
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private void closeEditor(ActivityController<TagEditActivity> edit) {
		// Back finishes the editor, which is then taken through pause, stop and destroy. The notes
		// screen is resumed last, so later list reads see the resumed screen.
		edit.get().onBackPressed();
		assertTrue(edit.get().isFinishing());
		edit.pause().stop().destroy();
		notes.resume();
	}
}
