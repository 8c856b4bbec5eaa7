/*
 * The tests drive the map screens under Robolectric, starting each screen from the intent that a
 * button or menu item produced. Helpers save tags, feed a GPS fix after moving the main looper's
 * clock forward, reach the GoogleMap inside the R.id.map fragment, and list the visible markers
 * through MapInspector. A simulated long press opens a quick-action popup, and the helper clicks
 * one of its actions. One test checks markers for every saved item and for the user, the overlay
 * bounds, adding a tag at the pressed point, a hidden layer and the track's own map. The others
 * check that the scale label changes with latitude and that a picked position returns to the tag
 * editor.
 */
package com.ixdatia.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapInspector;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ixdatia.common.App;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.model.POI;
import com.ixdatia.common.model.RecordInfo;
import com.ixdatia.common.model.TagInfo;
import com.ixdatia.common.model.TrackInfo;
import com.ixdatia.common.utils.Utils;
import com.ixdatia.gui.adapters.base.EditSectionedAdapter;
import com.ixdatia.gui.fragments.base.SherlockMapFragment;
import com.ixdatia.hunting.AppTestBase;
import com.ixdatia.hunting.R;

/**
 * The map screen from the dashboard's Map button: a marker for each item of the database and for
 * the user, the overlays asked for the visible bounds, a long press opening the tag editor there,
 * a layer turned off in the layers screen, the track's own map; and a position picked on the map
 * for an edit screen.
 */
public class MapJobTest extends AppTestBase {

	/**
	 * Each saved tag gets the same name; the tests tell tags apart by coordinates only.
	 */
	private static TagInfo saveTag(double lat, double lng) throws Throwable {
		TagInfo tag = new TagInfo();
		tag.name = "Stand";
		tag.latitude = lat;
		tag.longitude = lng;
		App.instance().getTags().saveTag(tag);
		return tag;
	}

	private static void feedPosition(double lat, double lng) {
		// position events are throttled to one per 5 s of uptime
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		feedLocation(LocationManager.GPS_PROVIDER, 5, lat, lng);
	}

	/**
	 * MapActivity, MapPositionActivity and MapGraphActivity all hold their map fragment under
	 * R.id.map, so one cast path serves each of them.
	 */
	private static GoogleMap mapOf(Activity activity) {
		return ((SherlockMapFragment) ((com.actionbarsherlock.app.SherlockFragmentActivity) activity)
				.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static List<LatLng> markerPositions(GoogleMap map) {
		List<LatLng> positions = new ArrayList<LatLng>();
		// Only visible markers are counted, so markers hidden by a turned-off layer drop out of
		// the list even though they stay on the map.
		for (Marker marker : MapInspector.getMarkers(map))
			if (marker.isVisible())
				positions.add(marker.getPosition());
		return positions;
	}

	/** Long press a third into the map, then a click on the quick action titled text_id. */
	private static LatLng longPressAndChoose(Activity activity, int text_id) {
		View map_view = activity.findViewById(R.id.map);
		int[] location = new int[2];
		map_view.getLocationOnScreen(location);
		// x and y are screen coordinates for the touch events, while the projection needs
		// view-relative pixels. For a 480×600 map at (0,100), the press is at (160,300) and the
		// projection gets (160,200).
		float x = location[0] + map_view.getWidth() / 3f, y = location[1] + map_view.getHeight() / 3f;
		LatLng pressed = mapOf(activity).getProjection().fromScreenLocation(
				new Point((int) (x - location[0]), (int) (y - location[1])));
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the looper by a second between down and up lets the long-press timeout fire;
		// the up event's time of t+1000 agrees with it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
		// The quick actions show in a popup window, so the action is found by its text in the
		// popup's own view tree rather than in the activity.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		clickText(popup.getContentView(), activity.getString(text_id));
		return pressed;
	}

	private static void assertPoint(LatLng expected, POI point) {
		// A tolerance of 1e-6 degrees, about 0.1 m, absorbs rounding as the position passes
		// through storage, bundles and intents.
		assertEquals(expected.latitude, point.getLatitude(), 1e-6);
		assertEquals(expected.longitude, point.getLongitude(), 1e-6);
	}

	@Test
	public void mapShowsTheItemsAddsATagAtALongPressLayersHideMarkersAndTheTrackHasItsMap() throws Throwable {
		// Two tags, one record and a two-point track, all within 0.004 degrees of the user fix fed
		// below.
		saveTag(48.001, 11.001);
		saveTag(48.002, 11.002);
		RecordInfo record = new RecordInfo();
		record.latitude = 48.003;
		record.longitude = 11.003;
		App.instance().getRecords().saveRecord(record);
		TrackInfo track = new TrackInfo();
		List<GeoPoint> points = new ArrayList<GeoPoint>();
		points.add(new GeoPoint(48.0, 11.0));
		points.add(new GeoPoint(48.004, 11.004));
		track.setPoints(points);
		App.instance().getTracks().saveTrack(track);

		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		dashboard.findViewById(R.id.btn_map).performClick();
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		ActivityController<MapActivity> map_controller = Robolectric.buildActivity(MapActivity.class, intent).setup();
		MapActivity map_activity = map_controller.get();
		// Fed after setup, so the user's marker appears at (48, 11) next to the items.
		feedPosition(48.0, 11.0);
		GoogleMap map = mapOf(map_activity);
		List<LatLng> markers = markerPositions(map);
		assertTrue(markers.contains(new LatLng(48.001, 11.001)));
		assertTrue(markers.contains(new LatLng(48.002, 11.002)));
		assertTrue(markers.contains(new LatLng(48.003, 11.003)));
		assertTrue(markers.contains(new LatLng(48.0, 11.0))); // the user
		// The overlays requested from the server must cover at least the map's visible region.
		assertTrue(App.instance().getServerOverlays().getBoundingBox().contains(map.getProjection().getVisibleRegion().latLngBounds));

		LatLng pressed = longPressAndChoose(map_activity, R.string.tag_add_new_here);
		Intent tag_intent = shadowOf(map_activity).getNextStartedActivity();
		assertEquals(TagEditActivity.class.getName(), tag_intent.getComponent().getClassName());
		TagEditActivity tag_edit = Robolectric.buildActivity(TagEditActivity.class, tag_intent).setup().get();
		// The editor opened from the long press must hold a new tag at exactly the pressed point.
		assertPoint(pressed, (TagInfo) tag_edit.getEntity());

		shadowOf(map_activity).clickMenuItem(R.id.menu_layers);
		Intent layers_intent = shadowOf(map_activity).getNextStartedActivity();
		assertEquals(LayersActivity.class.getName(), layers_intent.getComponent().getClassName());
		// The map is paused while the layers screen is in front and resumed after it, as on a
		// device, so the layer change takes effect on resume; the markers are read again only
		// after the looper is idle.
		map_controller.pause();
		ActivityController<LayersActivity> layers_controller = Robolectric.buildActivity(LayersActivity.class, layers_intent).setup();
		ExpandableListView list = (ExpandableListView) layers_controller.get().findViewById(android.R.id.list);
		((CheckBox) list.getChildAt(0).findViewById(R.id.cb_visible)).performClick();
		layers_controller.pause();
		map_controller.resume();
		ShadowLooper.idleMainLooper();
		markers = markerPositions(map);
		assertTrue(!markers.contains(new LatLng(48.001, 11.001)) && !markers.contains(new LatLng(48.002, 11.002)));
		assertTrue(markers.contains(new LatLng(48.003, 11.003)));

		// the track has no layer on this screen: it is shown on its own map
		MapGraphActivity.showGraph(track.id);
		MapGraphActivity graph = Robolectric.buildActivity(MapGraphActivity.class, shadowOf(map_activity).getNextStartedActivity()).setup().get();
		// The track's second point is its end, so the polyline keeps the saved points in order.
		assertEquals(new LatLng(48.004, 11.004), MapInspector.getPolylines(mapOf(graph)).get(0).getPoints().get(1));
	}

	/** The scale bar's label as the bar draws it now; null while the bar is hidden. */
	private static String scale(Activity activity) {
		// CameraJobTest's canvas records every text drawn; the bar draws its label as the first
		// text.
		CameraJobTest.RecordingCanvas canvas = new CameraJobTest.RecordingCanvas();
		activity.findViewById(R.id.scalebar).draw(canvas);
		return canvas.texts.isEmpty() ? null : canvas.texts.get(0);
	}

	@Test
	public void theScaleBarShowsOnTheOpenMapAndFollowsTheLatitude() {
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		dashboard.findViewById(R.id.btn_map).performClick();
		MapActivity map_activity = Robolectric.buildActivity(MapActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		assertNotNull(scale(map_activity));

		GoogleMap map = mapOf(map_activity);
		// At the same zoom, a pixel covers about cos 70° ≈ 0.34 as many metres at 70° N as at the
		// equator, so the label for the same bar must change.
		map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(0, 11), 12, 0, 0)));
		ShadowLooper.idleMainLooper();
		String at_equator = scale(map_activity);
		map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(70, 11), 12, 0, 0)));
		ShadowLooper.idleMainLooper();
		assertNotEquals(at_equator, scale(map_activity));
	}

	@Test
	public void positionPickedOnTheMapGoesBackToTheEditScreen() throws Throwable {
		TagInfo tag = saveTag(48.001, 11.001);
		Intent edit_intent = new Intent(RuntimeEnvironment.getApplication(), TagEditActivity.class);
		edit_intent.putExtra(TagEditActivity.TAG_KEY, tag);
		TagEditActivity tag_edit = Robolectric.buildActivity(TagEditActivity.class, edit_intent).setup().get();
		// The edit screen's sectioned list finds the cell by its key; clicking that cell starts
		// the position picker.
		int position = ((EditSectionedAdapter) tag_edit.getListAdapter()).getCellPosition("position");
		tag_edit.getListView().performItemClick(null, position, position);
		Intent intent = shadowOf(tag_edit).getNextStartedActivity();
		assertEquals(MapPositionActivity.class.getName(), intent.getComponent().getClassName());

		ActivityController<MapPositionActivity> controller = Robolectric.buildActivity(MapPositionActivity.class, delivered(intent)).setup();
		MapPositionActivity map_position = controller.get();
		LatLng pressed = longPressAndChoose(map_position, R.string.position_change);
		controller.pause().resume(); // the screen went off and on again before Back
		// Back returns the picked position with RESULT_OK in the result intent's extras.
		map_position.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(map_position).getResultCode());
		Intent result = shadowOf(map_position).getResultIntent();
		assertPoint(pressed, Utils.getPOIFromBundle(result.getExtras()));

		// Feeding that result back to the editor must move the tag being edited to the pressed
		// point.
		shadowOf(tag_edit).receiveResult(intent, Activity.RESULT_OK, result);
		assertPoint(pressed, (TagInfo) tag_edit.getEntity());
	}
}
