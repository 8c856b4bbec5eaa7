/*
 * Drives the settings screen as a user reaches it, from the dashboard menu, and checks that what
 * is set there takes effect elsewhere in the app. Before each test the dashboard's settings menu
 * item is clicked, and the screen is built from the intent that click started. The helpers open a
 * dialog preference through its screen, pick a list item, and read the message of the newest alert
 * dialog. One test checks nickname, units and language once the screen is left. The other backs up
 * the database, deletes a tag, restores it and finds the tag again.
 */
package com.ixdatia.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.widget.EditText;

import com.ixdatia.common.App;
import com.ixdatia.common.model.TagInfo;
import com.ixdatia.common.settings.SettingsService;
import com.ixdatia.common.utils.converters.DistanceConverter;
import com.ixdatia.gui.controls.prefs.BackupButtonPreference;
import com.ixdatia.gui.controls.prefs.RestoreButtonPreference;
import com.ixdatia.hunting.AppTestBase;
import com.ixdatia.hunting.R;

public class PrefsJobTest extends AppTestBase {

	/**
	 * A controller rather than the bare activity, so the test can still drive lifecycle steps such
	 * as pause after finish.
	 */
	private ActivityController<PrefsActivity> prefs;

	@Before
	public void openPrefsFromTheDashboardMenu() {
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		shadowOf(dashboard).clickMenuItem(R.id.menu_settings);
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(PrefsActivity.class.getName(), intent.getComponent().getClassName());
		// Built from the intent the menu fired, not a bare one, so the screen starts as a real
		// launch would start it.
		prefs = Robolectric.buildActivity(PrefsActivity.class, intent).setup();
	}

	@Test
	public void nicknameUnitsAndLanguageSetInTheScreenAreUsed() {
		EditTextPreference nickname = (EditTextPreference) prefs.get().findPreference("nickname");
		open(nickname);
		nickname.getEditText().setText("Stalker");
		// The typed text is only stored by the dialog's positive button; without this click the
		// preference keeps its old value.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Index 1 in each list; the checks below expect these choices to give metric units and the
		// culture "en".
		choose("meas_unit", 1);
		choose("language", 1);
		prefs.get().finish();
		// The settings are checked only after finish and pause, so they reflect the state the
		// screen left behind.
		prefs.pause();

		SettingsService settings = App.instance().getSettings();
		assertEquals("Stalker", settings.userSettings().getNickname());
		assertFalse(settings.isImperial());
		// 1500 formatted as "1.5 km" shows that the unit choice reached the converter, not only
		// the stored setting.
		assertEquals("1.5 km", DistanceConverter.formatDist(1500));
		assertEquals("en", settings.getCulture());
		Intent restart = shadowOf(prefs.get()).getNextStartedActivity();
		assertEquals(DashboardActivity.class.getName(), restart.getComponent().getClassName());

		// A fresh registration screen shows the nickname, so the value was read back from the
		// stored settings.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		assertEquals("Stalker", ((EditText) register.findViewById(R.id.txt_nickname)).getText().toString());
	}

	@Test
	public void restoreBringsBackATagDeletedAfterTheBackup() throws Throwable {
		TagInfo tag = new TagInfo();
		tag.name = "High seat";
		App.instance().getTags().saveTag(tag);

		((BackupButtonPreference) prefs.get().findPreference("backup")).onClick(null);
		// Runs the posted work so that the backup's result dialog exists before its message is
		// read.
		ShadowLooper.idleMainLooper();
		assertEquals("IxdaTia Notes database was successfully backed up", latestMessage());

		App.instance().getTags().markTagDeleted(tag, false);
		// With the tag marked deleted the list is empty, so finding the tag later can only come
		// from the restore.
		assertEquals(0, App.instance().getTags().getAllTags(true, null).size());

		((RestoreButtonPreference) prefs.get().findPreference("restore")).onClick(null);
		ShadowLooper.idleMainLooper();
		// The restore first asks for confirmation. The positive button confirms it, and the next
		// idle lets the result dialog appear.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("IxdaTia Notes database was successfully restored", latestMessage());
		assertEquals("High seat", App.instance().getTags().getAllTags(true, null).get(0).name);
	}

	/**
	 * Clicking through the preference screen shows the preference's dialog. The idle runs the work
	 * it posted, so getLatestAlertDialog then returns that dialog.
	 */
	private void open(DialogPreference preference) {
		preference.performClick(prefs.get().getPreferenceScreen());
		ShadowLooper.idleMainLooper();
	}

	private void choose(String key, int index) {
		open((DialogPreference) prefs.get().findPreference(key));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * String.valueOf turns a missing message into "null" instead of throwing, so the equality
	 * check fails with a readable value.
	 */
	private static String latestMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return String.valueOf(shadowOf(dialog).getMessage());
	}
}
