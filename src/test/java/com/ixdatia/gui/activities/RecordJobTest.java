/*
 * Robolectric tests drive the notes screen and the record editor the way a user would, then read
 * the journal list back through its adapter to check what was stored and how it is ordered. A
 * per-test setup gives the device an id and rebuilds the App singleton, so every test starts from
 * that App instance. The private helpers wrap the editor's cell dialogs: a cell key is turned into
 * a list position, the cell is clicked, and the dialog that opens is filled in and confirmed. Each
 * helper idles the main looper after acting, so posted work has run before the next assertion.
 */
package com.ixdatia.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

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
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixdatia.common.App;
import com.ixdatia.common.data.RecordDao;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.model.RecordInfo;
import com.ixdatia.common.protocol.ServerProtocol;
import com.ixdatia.common.settings.SettingsService;
import com.ixdatia.common.utils.Utils;
import com.ixdatia.gui.adapters.base.EditSectionedAdapter;
import com.ixdatia.gui.controls.flow.ViewFlow;
import com.ixdatia.hunting.AppTestBase;
import com.ixdatia.hunting.R;

/**
 * Journal records added, edited and deleted through the editor, and a record shared; a record
 * made away from the map takes the whole weather.
 */
public class RecordJobTest extends AppTestBase {

	/** A device id, so the journal page skips its emulator-only database self-test. */
	@Before
	public void onDevice() throws Exception {
		// The id must be written before the singleton is rebuilt, so that the new App instance
		// reads it.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		Field instance = App.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		// Clearing the static field makes the next App.instance call build a fresh instance
		// instead of returning one left by an earlier test.
		instance.set(null, null);
		App.instance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void recordsAddedThroughTheEditorShowInTheJournalInEachSortOrder() throws Throwable {
		feedLocation(LocationManager.NETWORK_PROVIDER, 20, 55.68, 12.57);
		ActivityController<NotesActivity> controller = Robolectric.buildActivity(NotesActivity.class).setup();
		NotesActivity notes = controller.get();
		((ViewFlow) notes.findViewById(R.id.viewflow)).setSelection(1);
		ListView journal = (ListView) ((ViewFlow) notes.findViewById(R.id.viewflow)).getChildAt(1).findViewById(android.R.id.list);

		RecordEditActivity editor = add(notes);
		// A final copy is needed for the lambdas, because editor is reassigned for each later
		// record.
		final RecordEditActivity first = editor;
		// the whole weather of the stand-in, though the map's weather poller has none
		waitUntil(() -> !cellText(first, "humidity").isEmpty());
		// Humidity is waited for first, since the weather fields are filled asynchronously. The
		// editor shows 40°F, and the stored temperature checked at the end is 4.5, which matches
		// 4.5 × 9/5 + 32 = 40.1 rounded.
		assertEquals("[40°F, Cloudy, NW, 7 m/s, 83%]", Arrays.asList(cellText(editor, "temperature"), cellText(editor, "condition"), cellText(editor, "wind"), cellText(editor, "humidity")).toString());
		pick(editor, "type", "Kill");
		pick(editor, "animal", "Roe deer");
		// Picking an animal makes the cell show its picture.
		assertEquals(View.VISIBLE, cell(editor, "animal").findViewById(R.id.iv_picture).getVisibility());
		type(editor, "comments", "first");
		movePosition(editor, 55.6761, 12.5683);
		// The place name is filled in asynchronously after the position changes, so the test polls
		// for it.
		waitUntil(() -> "Copenhagen, Denmark".equals(cellText(first, "location")));
		// Going back saves the record and closes the editor.
		editor.onBackPressed();
		assertTrue(editor.isFinishing());

		editor = add(notes);
		pick(editor, "type", "Sighting");
		pick(editor, "animal", "Red deer");
		editor.onBackPressed();
		// Pausing and resuming the notes activity makes the journal show the records saved while
		// the editor was open.
		controller.pause().resume();
		assertEquals("[Red deer, Roe deer]", column(journal, R.id.txt_animal).toString());

		// By type, Kill sorts before Sighting. By animal, Red deer sorts before Roe deer, so row 1
		// is the first record, the one that was moved and named.
		shadowOf(notes).clickMenuItem(R.id.menu_sort_type);
		assertEquals("[Kill, Sighting]", column(journal, R.id.txt_type).toString());
		shadowOf(notes).clickMenuItem(R.id.menu_sort_animal);
		assertEquals("[Red deer, Roe deer]", column(journal, R.id.txt_animal).toString());
		assertEquals("Copenhagen, Denmark", ((TextView) journal.getAdapter().getView(1, null, journal).findViewById(R.id.txt_location)).getText().toString());

		// Clicking row 1 edits the Roe deer record. Only that record has comments, and column
		// skips hidden fields, so the result is the one entry [edited].
		journal.performItemClick(null, 1, 1);
		editor = Robolectric.buildActivity(RecordEditActivity.class, shadowOf(notes).getNextStartedActivity()).setup().get();
		type(editor, "comments", "edited");
		editor.onBackPressed();
		controller.pause().resume();
		assertEquals("[edited]", column(journal, R.id.txt_comments).toString());

		// Row 0 is Red deer. Menu item 3 asks for confirmation in a dialog, and the positive
		// button deletes the record and finishes the editor.
		journal.performItemClick(null, 0, 0);
		editor = Robolectric.buildActivity(RecordEditActivity.class, shadowOf(notes).getNextStartedActivity()).setup().get();
		shadowOf(editor).clickMenuItem(3);
		// Idling shows the dialog before its button is looked up.
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(editor.isFinishing());
		controller.pause().resume();
		assertEquals("[Roe deer]", column(journal, R.id.txt_animal).toString());
		// Only the weather-filled Roe deer record is left.
		assertEquals(4.5, App.instance().getRecords().getAllRecords(null, null, false, null).get(0).temperature, 0.01);
	}

	@Test
	public void aRecordEditedFromFarDownTheJournalLeavesItScrolledThere() throws Throwable {
		// Forty saved records make the journal long enough to scroll well past its first rows.
		for (int i = 0; i < 40; i++) {
			RecordInfo record = new RecordInfo();
			record.comments = "record " + i;
			App.instance().getRecords().saveRecord(record);
		}
		ActivityController<NotesActivity> controller = Robolectric.buildActivity(NotesActivity.class).setup();
		NotesActivity notes = controller.get();
		((ViewFlow) notes.findViewById(R.id.viewflow)).setSelection(1);
		ListView journal = (ListView) ((ViewFlow) notes.findViewById(R.id.viewflow)).getChildAt(1).findViewById(android.R.id.list);
		journal.setSelection(30);
		ShadowLooper.idleMainLooper();
		// A first visible row above 20 confirms that the scroll really moved before the edit.
		int first = journal.getFirstVisiblePosition();
		assertTrue(first > 20);

		journal.performItemClick(null, first + 1, first + 1);
		RecordEditActivity editor = Robolectric.buildActivity(RecordEditActivity.class, shadowOf(notes).getNextStartedActivity()).setup().get();
		// The notes screen is paused while the editor is open and resumed after saving, as when
		// the user leaves the screen and comes back. The final check needs the reload to keep the
		// same first visible row.
		controller.pause();
		type(editor, "comments", "edited");
		editor.onBackPressed();
		controller.resume();
		ShadowLooper.idleMainLooper();
		assertEquals(first, journal.getFirstVisiblePosition());
	}

	@Test
	public void sharingARecordHandsOnTheLinkTheServerReturned() throws Throwable {
		// The nanosecond suffix gives each run a fresh login on the server.
		String login = "sharer" + System.nanoTime();
		ServerProtocol protocol = App.instance().getProtocol();
		// The account is registered and then approved with the returned token, so the stored
		// credentials can sign in.
		protocol.Approve(protocol.Register(login, "secret", login + "@example.org", null, null, "Sharer").account_token);
		SettingsService.UserSettings user = App.instance().getSettings().userSettings();
		user.setLogin(login);
		user.setPassword("secret");
		user.setRegistered(true);
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "org.example.mail";
		mail.activityInfo.name = "org.example.mail.Send";
		// A fake mail app is registered for plain-text sends, so that the share has an app to
		// target.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);

		NotesActivity notes = Robolectric.buildActivity(NotesActivity.class).setup().get();
		((ViewFlow) notes.findViewById(R.id.viewflow)).setSelection(1);
		final RecordEditActivity editor = add(notes);
		pick(editor, "animal", "Hare");
		// Menu item 2 shares the record. The editor then starts an activity whose EXTRA_INTENT
		// holds the send intent, aimed at the mail package.
		shadowOf(editor).clickMenuItem(2);
		waitUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
		Intent send = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("org.example.mail", send.getPackage());
		RecordInfo record = App.instance().getRecords().getAllRecords(null, null, false, null).get(0);
		// The shared text ends with the server's base URL, "s1/r/", and the saved record's id.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + server.getBaseUrl() + "s1/r/" + record.id));
	}

	/**
	 * Opens a new-record editor from the notes menu and builds it from the intent that was
	 * started. Idling lets its first posted work run.
	 */
	private static RecordEditActivity add(NotesActivity notes) {
		shadowOf(notes).clickMenuItem(R.id.menu_add);
		Intent intent = shadowOf(notes).getNextStartedActivity();
		assertNotNull(intent);
		RecordEditActivity editor = Robolectric.buildActivity(RecordEditActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return editor;
	}

	/** The position cell opens the map position screen; it returns the picked point. */
	private static void movePosition(RecordEditActivity editor, double lat, double lng) {
		click(editor, "position");
		Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
		Bundle extras = new Bundle();
		Utils.putPOIInBundle(extras, new GeoPoint(lat, lng));
		// The result goes back with the request intent, so the editor handles it as the answer to
		// its own request.
		shadowOf(editor).receiveResult(request, Activity.RESULT_OK, new Intent().putExtras(extras));
	}

	private static void click(RecordEditActivity editor, String key) {
		ListView list = editor.getListView();
		// The editor's adapter maps a cell key to a list position, and the position doubles as the
		// row id.
		int pos = ((EditSectionedAdapter) list.getAdapter()).getCellPosition(key);
		list.performItemClick(null, pos, pos);
		// Idling for a second also runs tasks posted up to a second ahead, such as dialogs that
		// open after a delay.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private static View cell(RecordEditActivity editor, String key) {
		ListView list = editor.getListView();
		int pos = ((EditSectionedAdapter) list.getAdapter()).getCellPosition(key);
		// A new row view is built from the adapter each time, so it shows the current data rather
		// than what is on screen.
		return list.getAdapter().getView(pos, null, list);
	}

	private static String cellText(RecordEditActivity editor, String key) {
		return ((TextView) cell(editor, key).findViewById(R.id.txt_field_value)).getText().toString();
	}

	/** Picks the list entry of that name in the cell's drop-down dialog. */
	private static void pick(RecordEditActivity editor, String key, String name) {
		click(editor, key);
		Dialog dialog = ShadowDialog.getLatestDialog();
		Spinner spinner = (Spinner) dialog.findViewById(R.id.dropdown_spinner);
		// Every matching entry is selected, so the last match wins. With no match the selection
		// stays as it was, and that entry is still confirmed.
		for (int i = 0; i < spinner.getCount(); i++) {
			Object item = spinner.getItemAtPosition(i);
			// Animal entries are compared by name, and all other entries by their text.
			if (name.equals(item instanceof RecordDao.AnimalItem ? ((RecordDao.AnimalItem) item).name : item.toString()))
				spinner.setSelection(i);
		}
		ShadowLooper.idleMainLooper();
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void type(RecordEditActivity editor, String key, String text) {
		click(editor, key);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The first EditText found in the dialog's view tree takes the text.
		find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Searches depth-first, checking each view before its children. It returns the first match, or
	 * null if none is found.
	 */
	private static <V extends View> V find(View view, Class<V> cls) {
		if (cls.isInstance(view))
			return cls.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				V found = find(((ViewGroup) view).getChildAt(i), cls);
				if (found != null)
					return found;
			}
		return null;
	}

	private static List<String> column(ListView list, int id) {
		// Idling first lets pending list updates reach the adapter.
		ShadowLooper.idleMainLooper();
		ListAdapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView text = (TextView) adapter.getView(i, null, list).findViewById(id);
			// Rows whose field is hidden are left out, so the list can be shorter than the row
			// count.
			if (text.getVisibility() == View.VISIBLE)
				texts.add(text.getText().toString());
		}
		return texts;
	}

}
