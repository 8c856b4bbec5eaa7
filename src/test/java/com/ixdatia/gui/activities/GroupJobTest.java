/*
 * Drives two users in one group against a server of the test's own. OtherUser logs in through a
 * settings object and protocol client of its own, creates the group and posts positions and
 * status, while the app's user works through the real dashboard, map, user state and camera
 * screens. Each screen is built with Robolectric from the intent the previous screen started, and
 * the main looper is idled by hand so that posted work runs. Helpers feed sensor readings, record
 * text drawn on a canvas, search view trees and set one private field by reflection.
 */
package com.ixdatia.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapInspector;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ixdatia.common.App;
import com.ixdatia.common.data.ServerPollerService;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.model.PartyInfo;
import com.ixdatia.common.model.TrackSegment;
import com.ixdatia.common.model.UserStateProxy;
import com.ixdatia.common.protocol.LoginResponse;
import com.ixdatia.common.protocol.ServerProtocol;
import com.ixdatia.common.services.CustomValuesService;
import com.ixdatia.common.settings.GroupControlService;
import com.ixdatia.common.settings.SettingsService;
import com.ixdatia.gui.adapters.cells.userstate.UserStatusCell;
import com.ixdatia.gui.controls.camera.AugmentedView;
import com.ixdatia.gui.controls.dialogs.IconPickerDialog;
import com.ixdatia.gui.controls.dialogs.group.GroupCredentialsDialog;
import com.ixdatia.gui.fragments.MapFragment;
import com.ixdatia.hunting.AppTestBase;
import com.ixdatia.hunting.R;
import com.ixdatia.stubs.server.BackendStandIn;

/**
 * Group hunting against the backend stand-in: the app's user and a second user on another device
 * (driven through the app's own protocol client; it has the premium account that creating a
 * group needs) in one group see each other's position and status.
 */
public class GroupJobTest extends AppTestBase {

	/** A server of its own, so the groups made here are near no other test's positions. */
	@Before
	public void startOwnServer() throws Exception {
		// ServerUrl and ElevationUrl are static fields, so they are set here before any
		// ServerProtocol in the test makes a call, the other user's included.
		BackendStandIn own_server = new BackendStandIn();
		own_server.start(0);
		ServerProtocol.ServerUrl = own_server.getBaseUrl() + "s1/";
		ServerProtocol.ElevationUrl = own_server.getBaseUrl() + BackendStandIn.ELEVATION_PATH;
	}

	/** Tracking off ends this App's poller thread, which would otherwise serve the next test's App. */
	/** The other device: logs in, creates the group and posts its position and status. */
	private static class OtherUser {
		/**
		 * These settings and this protocol client are apart from the App's, so the login and the
		 * posts act as a second device.
		 */
		final SettingsService settings = new SettingsService();
		final ServerProtocol protocol = new ServerProtocol(settings);
		/**
		 * Session token from the login, passed to every later call.
		 */
		final String token;

		OtherUser() throws Throwable {
			LoginResponse r = protocol.Login("other-device", "Buddy", null, null, "#00FF00", true, false, "en-US", "1", "15");
			// The login and the group creation must both return code 0, or constructing the other
			// user fails the test.
			assertEquals(0, r.code);
			token = r.token;
			// The group Valley with password secret is placed at 48.0, 11.0, the same point both
			// tests later feed as the app user's GPS fix.
			assertEquals(0, protocol.CreateGroup(token, "Valley", "secret", 48.0, 11.0).code);
		}

		/**
		 * Posts a one-point track and returns the app user's entry from the reply, found by the
		 * nickname Hunter that startMapWithTracking sets; it gives null when that user is not
		 * among the parties.
		 */
		PartyInfo post(double lat, double lng) throws Throwable {
			TrackSegment segment = new TrackSegment();
			GeoPoint point = new GeoPoint(lat, lng);
			point.setAccuracy(5);
			point.setTime(System.currentTimeMillis());
			segment.addAtBegin(point);
			for (PartyInfo party : protocol.Post(token, segment).parties)
				if (party.nickname.equals("Hunter"))
					return party;
			return null;
		}
	}

	/**
	 * Waits until a dialog other than previous is the latest one and is showing, then returns it.
	 * Passing the dialog just acted on makes the wait skip past it.
	 */
	private static Dialog nextDialog(final Dialog previous) throws Throwable {
		waitUntil(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** Tracking on from the dashboard, then the map screen. */
	private static ActivityController<MapActivity> startMapWithTracking() throws Throwable {
		SettingsService settings = App.instance().getSettings();
		// Hunter is the nickname OtherUser.post looks for in the parties it gets back.
		settings.userSettings().setNickname("Hunter");
		settings.exchangeSettings(false);
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		// Tracking is switched on before the map opens; the map button's started intent is then
		// replayed into a MapActivity.
		dashboard.findViewById(R.id.switch_tracking).performClick();
		dashboard.findViewById(R.id.btn_map).performClick();
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, intent).setup();
		// Advances the main looper by six seconds of simulated time so delayed work queued by the
		// map runs before the test goes on.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		return controller;
	}

	private static int imageOf(MapActivity activity, int button_id) {
		// Gives the drawable resource id the button's image was created from, for comparison with
		// R.drawable values.
		return shadowOf(((ImageView) activity.findViewById(button_id)).getDrawable()).getCreatedFromResId();
	}

	private static void joinFromTheList(Dialog join_dialog, String password) throws Throwable {
		// Valley must be the first group listed. Its credentials dialog is filled with the given
		// password and confirmed, and the outcome comes as a later dialog.
		assertEquals("Valley", ((ListView) join_dialog.findViewById(R.id.lv_groups)).getAdapter().getItem(0));
		shadowOf((ListView) join_dialog.findViewById(R.id.lv_groups)).performItemClick(0);
		Dialog credentials = nextDialog(join_dialog);
		assertTrue(credentials instanceof GroupCredentialsDialog);
		((EditText) credentials.findViewById(R.id.txt_password)).setText(password);
		((AlertDialog) credentials).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void joiningTheOthersGroupWithItsPasswordShowsEachOtherOnTheMapAndCamera() throws Throwable {
		// The accelerometer and magnetic sensors are added before any screen starts, so the camera
		// screen later finds them.
		addSensors();
		OtherUser other = new OtherUser();
		// 225 m north-north-east: in sight of a camera looking north
		other.post(48.002, 11.0005);
		final ServerPollerService poller = App.instance().getPoller();
		MapActivity map_activity = startMapWithTracking().get();
		// no group near the position known before the first fix: the public group is joined
		waitUntil(() -> poller.groupJoined() && App.instance().getSettings().demoModeNotificationShown());
		ShadowLooper.idleMainLooper();
		// Confirms the alert dialog that is up once the demo-mode notice is flagged as shown.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(R.drawable.btn_group_public, imageOf(map_activity, R.id.btn_group));
		// This first fix lands exactly on the group's point.
		feedLocation(LocationManager.GPS_PROVIDER, 5, 48.0, 11.0);

		map_activity.findViewById(R.id.btn_group).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog group_info = ShadowAlertDialog.getLatestAlertDialog();
		// The neutral button asks to create a group. The message checked next shows that the app
		// user's account is refused this.
		group_info.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(map_activity.getString(R.string.create_group_advanced_account_only),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// The positive button of the group info dialog, which is still open, leads to the join
		// dialog.
		group_info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Dialog join = nextDialog(group_info);
		// A wrong password is answered with the group-not-found error, and confirming that error
		// brings the join dialog back for a second try.
		joinFromTheList(join, "wrong");
		Dialog error = nextDialog(ShadowDialog.getLatestDialog());
		assertEquals(map_activity.getString(R.string.E_GROUP_NOT_FOUND), shadowOf((AlertDialog) error).getMessage().toString());
		((AlertDialog) error).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		join = nextDialog(error);
		joinFromTheList(join, "secret");

		// A non-empty party list means the join went through and a poll returned the group's
		// members.
		waitUntil(() -> !poller.currentParties().isEmpty());
		ShadowLooper.idleMainLooper();
		assertEquals("Valley", poller.getGroup().group_name);
		assertEquals(4, App.instance().getTrials().getJoinGroupTrialsCount(false));
		assertEquals(R.drawable.btn_group, imageOf(map_activity, R.id.btn_group));
		assertEquals(R.drawable.btn_connection_ok, imageOf(map_activity, R.id.btn_connection));
		GoogleMap map = ((MapFragment) map_activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		boolean other_shown = false;
		// LatLng.equals compares exactly, so a marker must sit at the very coordinates the other
		// user posted, and it must also be visible.
		for (Marker marker : MapInspector.getMarkers(map))
			other_shown |= marker.getPosition().equals(new LatLng(48.002, 11.0005)) && marker.isVisible();
		assertTrue("the other user is on the map", other_shown);

		// Posting again returns how the server reports the app user to the other device: at the
		// fix fed earlier, 48.0, 11.0.
		PartyInfo me = other.post(48.002, 11.0005);
		assertNotNull("the other user sees the app's user", me);
		assertEquals(48.0, me.latitude, 1e-6);
		assertEquals(11.0, me.longitude, 1e-6);

		// the camera view, device upright and looking north, labels the other user
		shadowOf(map_activity).clickMenuItem(R.id.menu_camera);
		Intent intent = shadowOf(map_activity).getNextStartedActivity();
		CameraActivity camera = CameraJobTest.openCamera(intent);
		ViewGroup content = (ViewGroup) camera.findViewById(android.R.id.content);
		// The augmented overlay is taken as the content view's second child.
		AugmentedView augmented = (AugmentedView) content.getChildAt(1);
		String label = null;
		// Makes up to 50 tries until a drawn text starts with the other user's nickname. Each try
		// is a 100 ms real pause followed by a full batch of sensor readings.
		for (int i = 0; i < 50 && label == null; i++) {
			Thread.sleep(100);
			feedSensors(new float[] { 0, 9.81f, 0 }, new float[] { 0, -40, -20 });
			for (String text : drawnTexts(augmented))
				if (text.startsWith("Buddy"))
					label = text;
		}
		// The label holds the nickname and the distance in feet for the roughly 225 m between the
		// two fixes.
		assertEquals("Buddy (739 ft)", label);
	}

	private static void addSensors() {
		// Registers one accelerometer and one magnetic field sensor, the two types that
		// feedSensors tells apart.
		SensorManager sensors = (SensorManager) App.instance().getContext().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
	}

	private static void feedSensors(float[] accel, float[] magnetic) {
		SensorManager sensors = (SensorManager) App.instance().getContext().getSystemService(Context.SENSOR_SERVICE);
		// Sends 40 rounds of readings, each after advancing the main looper by 300 ms, so about 12
		// s of simulated time pass. Every sensor that is not an accelerometer gets the magnetic
		// values.
		for (int i = 0; i < 40; i++) {
			ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
			for (Sensor sensor : sensors.getSensorList(Sensor.TYPE_ALL)) {
				float[] values = sensor.getType() == Sensor.TYPE_ACCELEROMETER ? accel : magnetic;
				// Each event gets its own copy of the array, so a listener that changes the values
				// cannot change later rounds.
				shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values.clone()).build());
			}
		}
		ShadowLooper.idleMainLooper();
	}

	private static List<String> drawnTexts(View view) {
		final List<String> texts = new ArrayList<String>();
		// The view is drawn onto a 480 by 800 bitmap canvas that records every string passed to
		// drawText(String, float, float, Paint); other drawText overloads are not recorded.
		view.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	private static boolean isSos(OtherUser other) {
		// Posts the other user's position and reads the app user's status from the reply; status 5
		// is the value the SOS test sets and looks for. Any failure is rethrown unchecked, so the
		// method works as a plain boolean condition.
		try {
			return other.post(48.001, 11.001).user_status == 5;
		} catch (Throwable ex) {
			throw new RuntimeException(ex);
		}
	}

	private static View findView(View view, Class<?> cls) {
		// Depth-first search that returns the first view, the root included, that is an instance
		// of cls; it returns null when none is.
		if (cls.isInstance(view))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findView(((ViewGroup) view).getChildAt(i), cls);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * The host's part, as AppTestBase does for App: the status screen's shared proxy keeps the
	 * settings of the App that was current when its class was loaded.
	 */
	private static void useCurrentSettings() throws Exception {
		// By reflection, replaces the private settings field of the shared UserStateProxy.Instance
		// with the current App's settings.
		Field settings = UserStateProxy.class.getDeclaredField("settings");
		settings.setAccessible(true);
		settings.set(UserStateProxy.Instance, App.instance().getSettings());
	}

	@Test
	public void sosSetByOneShowsAsANotificationForTheOther() throws Throwable {
		OtherUser other = new OtherUser();
		other.post(48.001, 11.001);
		// the group and its password were remembered when the user joined it before
		CustomValuesService custom_values = App.instance().getCustomValues();
		// The remembered flag, the group name and a password stored under a key built from that
		// name let the app rejoin Valley by itself once tracking starts, with no join dialog.
		custom_values.putBoolean(GroupControlService.GROUP_REMEMBERED, true);
		custom_values.putString(GroupControlService.GROUP_REMEMBERED_NAME, "Valley");
		custom_values.putString(GroupControlService.GROUP_PASSWORD + "Valley", "secret");
		final ServerPollerService poller = App.instance().getPoller();
		ActivityController<MapActivity> map = startMapWithTracking();
		feedLocation(LocationManager.GPS_PROVIDER, 5, 48.0, 11.0);
		// Waits for the group's members to arrive before the user state screen opens.
		waitUntil(() -> !poller.currentParties().isEmpty());

		// the app's user sets SOS on the user state screen: back on the map, the other user gets it
		map.get().findViewById(R.id.btn_user_state).performClick();
		Intent intent = shadowOf(map.get()).getNextStartedActivity();
		assertEquals(UserStateActivity.class.getName(), intent.getComponent().getClassName());
		// This must run before UserStateActivity is built, so the screen works on this test's App
		// settings.
		useCurrentSettings();
		// The map is paused before the next screen is built, as Android does when one activity
		// starts another.
		map.pause();
		ActivityController<UserStateActivity> user_state_controller = Robolectric.buildActivity(UserStateActivity.class, intent).setup();
		UserStateActivity user_state = user_state_controller.get();
		ListView cells = user_state.getListView();
		// Clicks every status cell in the list; the picker checked next is the latest dialog
		// shown.
		for (int i = 0; i < cells.getAdapter().getCount(); i++)
			if (cells.getAdapter().getItem(i) instanceof UserStatusCell)
				shadowOf(cells).performItemClick(i);
		ShadowLooper.idleMainLooper();
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker instanceof IconPickerDialog);
		GridView icons = (GridView) findView(picker.getWindow().getDecorView(), GridView.class);
		// Picking grid position 7 and confirming sets the user's status to 5, as the next
		// assertion checks.
		icons.performItemClick(null, 7, 7);
		((AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(5, App.instance().getSettings().userSettings().getStatus());
		// The user state screen is paused and the map resumed before the user state screen is
		// stopped and destroyed, following the order Android uses.
		user_state.onBackPressed();
		user_state_controller.pause();
		map.resume();
		user_state_controller.stop().destroy();
		// Each check posts the other user's position, so this waits until the server hands the app
		// user's SOS to that device.
		waitUntil(() -> isSos(other));

		// the app goes to the background; the other user's SOS comes with the app's next post
		map.pause().stop();

		// The other user's status is set in its own separate settings and then sent with its next
		// post.
		other.settings.userSettings().setStatus(5);
		other.post(48.001, 11.001);
		final NotificationManager nm = (NotificationManager) App.instance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits for notification id 2 to appear in the app's notification manager, then checks its
		// title and text.
		waitUntil(() -> shadowOf(nm).getNotification(2) != null);
		Notification sos = shadowOf(nm).getNotification(2);
		assertEquals("SOS", shadowOf(sos).getContentTitle().toString());
		assertEquals("SOS from Buddy!", shadowOf(sos).getContentText().toString());
	}
}
