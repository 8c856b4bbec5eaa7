/*
 * Serves the test's own weather data from a BackendStandIn and checks the map's weather and wind
 * widgets. They must first show the locale's units, then metric and Celsius once the settings
 * change them. A record added by a long press on the map must then show the same weather.
 * startOwnServer copies the server's data folder into a temp folder, replaces weather.json and
 * points ServerUrl at the new server; stopOwnServer stops it after the test.
 */
package com.ixdatia.common.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdatia.common.protocol.ServerProtocol;
import com.ixdatia.common.settings.SettingsService;
import com.ixdatia.gui.activities.DashboardActivity;
import com.ixdatia.gui.activities.MapActivity;
import com.ixdatia.gui.activities.PrefsActivity;
import com.ixdatia.gui.activities.RecordEditActivity;
import com.ixdatia.hunting.AppTestBase;
import com.ixdatia.hunting.R;
import com.ixdatia.stubs.server.BackendStandIn;

/**
 * The weather on the map, from a weather data file of the test's own: the widgets show it, in the
 * units of the settings, and a record added on the map takes it.
 */
public class WeatherJobTest extends AppTestBase {

	private BackendStandIn own_server;

	@After
	public void stopOwnServer() {
		own_server.stop();
	}

	private void startOwnServer() throws Exception {
		File dir = Files.createTempDirectory("weather").toFile();
		// Every data file is copied so the server keeps its other data; only weather.json is
		// written over below.
		for (File f : new File("stubs/server/data").listFiles())
			Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
		// The first entry is the current weather and the other two are the forecast. In the
		// locale's units, 21.6°C becomes 70.9, shown as 71°F; a wind of 10 m/s becomes 22.4 mph;
		// and 90 degrees reads as E.
		Files.write(new File(dir, "weather.json").toPath(), ("{\"about\": \"WeatherJobTest\", \"forecasts\": ["
				+ "{\"condition\": \"Sunny\", \"t\": 21.6, \"h\": 41, \"wd\": 90, \"ws\": 10, \"i\": \"01d\"},"
				+ "{\"condition\": \"Cloudy\", \"t\": -3.2, \"h\": 77, \"wd\": 180, \"ws\": 4, \"i\": \"03d\"},"
				+ "{\"condition\": \"Rain\", \"t\": 12.4, \"h\": 95, \"wd\": 270, \"ws\": 6, \"i\": \"10d\"}]}").getBytes("UTF-8"));
		own_server = new BackendStandIn(dir);
		own_server.start(0);
		ServerProtocol.ServerUrl = own_server.getBaseUrl() + "s1/";
	}


	private static String text(View widget, int view_id, int id) {
		// The first id picks the section of the widget and the second picks the text view inside
		// it.
		return ((TextView) widget.findViewById(view_id).findViewById(id)).getText().toString();
	}

	private static void waitForText(View view, int id, String expected) throws InterruptedException {
		// Polls up to 200 times with 50 ms sleeps, about 10 s, idling the main looper each time.
		// The final assert then reports the last text seen.
		for (int i = 0; i < 200 && !expected.equals(((TextView) view.findViewById(id)).getText().toString()); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(expected, ((TextView) view.findViewById(id)).getText().toString());
	}

	/** Long press on the map, then a click on the quick action titled text_id. */
	private static void longPressAndChoose(Activity activity, int text_id) {
		View map_view = activity.findViewById(R.id.map);
		int[] location = new int[2];
		map_view.getLocationOnScreen(location);
		// The point lies a third of the way into the map in each direction, so it falls inside the
		// map view.
		float x = location[0] + map_view.getWidth() / 3f, y = location[1] + map_view.getHeight() / 3f;
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The main looper's clock is advanced a second between down and up, so the long press
		// fires before the up event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(clickText(popup.getContentView(), activity.getString(text_id)));
	}

	private static List<String> editorTexts(RecordEditActivity edit) {
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < edit.getListAdapter().getCount(); i++)
			shown.addAll(texts(edit.getListAdapter().getView(i, null, edit.getListView())));
		return shown;
	}

	@Test
	public void mapWidgetsShowTheWeatherInTheChosenUnitsAndANewRecordTakesIt() throws Exception {
		startOwnServer();
		// The fed position is in Copenhagen, which the record editor shows at the end.
		feedLocation(LocationManager.NETWORK_PROVIDER, 20, 55.68, 12.57);
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		dashboard.findViewById(R.id.btn_map).performClick();
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		ActivityController<MapActivity> map_controller = Robolectric.buildActivity(MapActivity.class, intent).setup();
		MapActivity map = map_controller.get();
		View weather = map.findViewById(R.id.widget_weather);
		View wind = map.findViewById(R.id.widget_wind);

		// units of the locale (en_US) while none is chosen
		waitForText(weather.findViewById(R.id.wf_current), R.id.txt_temperature, "71°F");
		assertEquals("41 %", text(weather, R.id.wf_current, R.id.txt_humidity));
		assertEquals("E\n22.4\nmph", ((TextView) wind.findViewById(R.id.txt_windspeed)).getText().toString());
		ViewGroup forecast = (ViewGroup) weather.findViewById(R.id.layout_forecast);
		assertEquals(2, forecast.getChildCount());
		// The two forecast rows are the second and third entries: -3.2°C gives 26°F and 12.4°C
		// gives 54°F.
		assertEquals("26°F", ((TextView) forecast.getChildAt(0).findViewById(R.id.txt_temperature)).getText().toString());
		assertEquals("54°F", ((TextView) forecast.getChildAt(1).findViewById(R.id.txt_temperature)).getText().toString());

		// metric units and Celsius in the settings screen
		map_controller.pause();
		ActivityController<PrefsActivity> prefs = Robolectric.buildActivity(PrefsActivity.class).setup();
		((ListPreference) prefs.get().findPreference(SettingsService.MEAS_UNIT_KEY)).setValue(SettingsService.MEAS_UNIT_METRIC);
		((ListPreference) prefs.get().findPreference(SettingsService.TEMP_UNIT_KEY)).setValue(SettingsService.TEMP_UNIT_CELSIUS);
		prefs.pause();
		map_controller.resume();
		ShadowLooper.idleMainLooper();
		// In Celsius, 21.6 rounds to 22 and -3.2 to -3; the wind stays 10.0 m/s.
		assertEquals("22°C", text(weather, R.id.wf_current, R.id.txt_temperature));
		assertEquals("E\n10.0\nm/s", ((TextView) wind.findViewById(R.id.txt_windspeed)).getText().toString());
		assertEquals("-3°C", ((TextView) forecast.getChildAt(0).findViewById(R.id.txt_temperature)).getText().toString());

		longPressAndChoose(map, R.string.journal_add_new_here);
		Intent record_intent = shadowOf(map).getNextStartedActivity();
		assertEquals(RecordEditActivity.class.getName(), record_intent.getComponent().getClassName());
		RecordEditActivity edit = Robolectric.buildActivity(RecordEditActivity.class, record_intent).setup().get();
		List<String> shown = editorTexts(edit);
		// The editor's rows are rebuilt until the weather text appears, with the same limit of 200
		// tries with 50 ms sleeps.
		for (int i = 0; i < 200 && !shown.contains("Sunny"); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			shown = editorTexts(edit);
		}
		System.out.println("Record editor: " + shown);
		assertTrue(shown.contains("Copenhagen, Denmark"));
		// In the editor, the wind's parts are joined by spaces, where the widget uses line breaks.
		assertTrue(shown.containsAll(Arrays.asList("22°C", "Sunny", "E 10.0 m/s", "41 %")));
	}
}
