package com.ixdatia.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixdatia.common.App;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.model.TrackBase;
import com.ixdatia.common.model.TrackInfo;
import com.ixdatia.common.services.DiscreteGPSService;
import com.ixdatia.common.settings.SettingsService;
import com.ixdatia.common.settings.TracksService;
import com.ixdatia.gui.controls.Switch;
import com.ixdatia.gui.controls.tracking.TrackingNotification;
import com.ixdatia.hunting.AppTestBase;
import com.ixdatia.hunting.R;

/**
 * The dashboard's tracking switch records the location provider's positions into a track, which
 * the notes then list. The test plays the system's part: it runs the notification service that
 * the app starts and fires the alarm that wakes it for the next position burst. A rename of the
 * track being recorded is kept.
 */
public class TrackingJobTest extends AppTestBase {

	/** Tracking off ends this App's poller thread, which would otherwise serve the next test's App. */

	/** The alarm the app set after a burst goes off: the service it names gets its start command. */
	private static void fireAlarm(ServiceController<TrackingNotification> notification) {
		// Advances the main looper's clock by one background interval, so the app has scheduled
		// the next burst before the test looks for its alarm.
		ShadowLooper.idleMainLooper(DiscreteGPSService.MODE_BG_GPS_INTERVAL, TimeUnit.MILLISECONDS);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) App.instance().getContext().getSystemService(Context.ALARM_SERVICE));
		assertNotNull("next burst scheduled", alarms.peekNextScheduledAlarm());
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		// Firing the alarm only yields an intent; the service gets the command when the test runs
		// startCommand with it.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(TrackingNotification.class.getName(), started.getComponent().getClassName());
		// Start id 2 follows the id 1 used for the first start.
		notification.withIntent(started).startCommand(0, 2);
	}

	private static void waitFor(TracksService tracks) throws InterruptedException {
		// Bounded wait of at most 100 rounds of 100 ms, about 10 s, running the main looper each
		// round so the poller's posted work gets through.
		for (int i = 0; i < 100 && tracks.getCurrentTrackId() == null; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertNotNull("track started after the group was joined", tracks.getCurrentTrackId());
	}

	@Test
	public void switchRecordsTheFedPositionsIntoATrackShownInTheNotes() throws Throwable {
		SettingsService settings = App.instance().getSettings();
		// With a nickname set, the switch starts tracking at once instead of asking for one, as
		// the second test shows.
		settings.userSettings().setNickname("Hunter");
		settings.exchangeSettings(false);
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		Switch sw = (Switch) dashboard.findViewById(R.id.switch_tracking);

		sw.performClick();
		assertTrue(App.instance().getTrackControl().isTracking());
		Intent service = shadowOf(dashboard.getApplication()).getNextStartedService();
		assertEquals(TrackingNotification.class.getName(), service.getComponent().getClassName());
		// The service is built from the very intent the app started, with start id 1.
		ServiceController<TrackingNotification> notification = Robolectric.buildService(TrackingNotification.class, service).create().startCommand(0, 1);

		// The first fix lets the poller log in and join the public group, which starts the track.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		feedLocation(LocationManager.GPS_PROVIDER, 5, 48.0, 11.0);
		TracksService tracks = App.instance().getTracks();
		waitFor(tracks);
		Thread.sleep(5100); // the track takes at most one point per 5 s
		fireAlarm(notification);
		feedLocation(LocationManager.GPS_PROVIDER, 5, 48.001, 11.0);
		// Same 5 s gap as above, so this fix is not dropped as too close to the previous one.
		Thread.sleep(5100);
		fireAlarm(notification);
		feedLocation(LocationManager.GPS_PROVIDER, 5, 48.002, 11.0);
		// the second point is stored at once, by a thread of its own
		for (int i = 0; i < 100 && tracks.getTrackGroups().isEmpty(); i++)
			Thread.sleep(50);

		// the track being recorded, renamed in its editor from the notes' track list
		NotesActivity recording = Robolectric.buildActivity(NotesActivity.class).setup().get();
		ExpandableListView recording_list = findTrackList(recording.getWindow().getDecorView());
		recording_list.expandGroup(0);
		// In the expanded list, flat position 0 is group 0 and position 1 is its first child, the
		// track.
		recording_list.performItemClick(null, 1, 1);
		TrackEditActivity edit = Robolectric.buildActivity(TrackEditActivity.class, shadowOf(recording).getNextStartedActivity()).setup().get();
		EquipmentJobTest.setText(edit, "name", "Dawn stalk");
		edit.onBackPressed();
		// The name set in the editor must survive this save of the running track; the notes check
		// it below.
		tracks.saveCurrentTrack();

		sw.performClick();
		assertFalse(App.instance().getTrackControl().isTracking());
		assertEquals(TrackingNotification.class.getName(),
				shadowOf(dashboard.getApplication()).getNextStoppedService().getComponent().getClassName());
		// The stop request is checked above; destroy plays the system's part of stopping the
		// service.
		notification.destroy();
		assertNull(tracks.getCurrentTrackId());
		assertFalse("no error shown", ShadowAlertDialog.getLatestAlertDialog().isShowing());

		dashboard.findViewById(R.id.btn_notes).performClick();
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		NotesActivity notes = Robolectric.buildActivity(NotesActivity.class, intent).setup().get();
		ExpandableListAdapter list = findTrackList(notes.getWindow().getDecorView()).getExpandableListAdapter();
		// One group holding exactly the one recorded track.
		assertEquals(1, list.getGroupCount());
		assertEquals(1, list.getChildrenCount(0));
		TrackInfo track = tracks.getTrackInfoById(((TrackBase) list.getChild(0, 0)).id);
		// the first fix is in the track only if the track had started before it
		assertEquals("Dawn stalk", track.name);
		assertEquals("Dawn stalk", ((TrackBase) list.getChild(0, 0)).name);
		List<GeoPoint> points = track.getPoints();
		// Three points only when the first fix at 48.0 got in; the last two are always 48.001 and
		// 48.002.
		assertTrue(points.size() == 2 || points.size() == 3 && points.get(0).getLatitude() == 48.0);
		assertEquals(48.001, points.get(points.size() - 2).getLatitude(), 1e-9);
		assertEquals(48.002, points.get(points.size() - 1).getLatitude(), 1e-9);
		// Each 0.001° latitude step is about 111.2 m, so two points give 111.2 and three give
		// 222.4, within 0.2.
		assertEquals(111.2 * (points.size() - 1), track.length, 0.2);
		View row = list.getChildView(0, 0, true, null, null);
		assertEquals(track.getLengthText(), ((TextView) row.findViewById(R.id.txt_length)).getText().toString());
	}

	@Test
	public void switchAsksForANicknameFirstAndFailsWithoutALocationProvider() {
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		Switch sw = (Switch) dashboard.findViewById(R.id.switch_tracking);

		sw.performClick();
		// Without a nickname the first click only opens the nickname dialog and the switch stays
		// off.
		assertFalse(sw.isChecked());
		assertFalse(App.instance().getTrackControl().isTracking());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(dashboard.getString(R.string.nickname_or_register), shadowOf(dialog).getTitle().toString());
		((EditText) dialog.findViewById(R.id.txt_nickname)).setText(" Hunter ");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Hunter", App.instance().getSettings().userSettings().getNickname());
		assertTrue(App.instance().getTrackControl().isTracking());
		assertTrue(sw.isChecked());

		// a dashboard made anew while tracking runs, between two position bursts and with the
		// provider gone, shows it and does not check the mode again
		LocationManager lm = (LocationManager) dashboard.getSystemService(Context.LOCATION_SERVICE);
		// With every provider removed, a later start of tracking must fail with the no-provider
		// error.
		for (String provider : lm.getAllProviders())
			shadowOf(lm).removeProvider(provider);
		App.instance().getOrientation().stop();
		DashboardActivity again = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		assertTrue(((Switch) again.findViewById(R.id.switch_tracking)).isChecked());
		assertTrue(App.instance().getTrackControl().isTracking());
		sw.performClick();
		assertFalse(App.instance().getTrackControl().isTracking());

		// no store app on the device: the store image tells so instead of failing
		shadowOf(dashboard.getApplication()).checkActivities(true);
		dashboard.findViewById(R.id.iv_geopak_hunt).performClick();
		assertEquals(dashboard.getString(R.string.E_NO_MARKET_APP), ShadowToast.getTextOfLatestToast());

		// Providers are still gone from above, so this start shows the error and leaves the switch
		// off.
		sw.performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(sw.isChecked());
		assertFalse(App.instance().getTrackControl().isTracking());
		assertEquals(dashboard.getString(R.string.E_NO_LOCATION_PROVIDER),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * Depth-first search for the first ExpandableListView under the view; null when there is none.
	 */
	private static ExpandableListView findTrackList(View view) {
		if (view instanceof ExpandableListView)
			return (ExpandableListView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ExpandableListView list = findTrackList(((ViewGroup) view).getChildAt(i));
				if (list != null)
					return list;
			}
		return null;
	}
}
