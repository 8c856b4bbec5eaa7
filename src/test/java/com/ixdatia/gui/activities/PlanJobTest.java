/*
 * Checks the sun, moon, hunt table and links pages of the planning screen. openPlan feeds a
 * network fix at the class's fixed position, opens the screen from the dashboard and keeps its
 * controller in plan_controller, so a test can pause and resume it later. Expected sun and moon
 * times come from SolunarFacade for the same date and position and are formatted by hours. The
 * tests therefore compare strings as the screen would show them. One test changes the default time
 * zone, and it is restored after every test.
 */
package com.ixdatia.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ixdatia.common.App;
import com.ixdatia.common.solunarlib.Solunar;
import com.ixdatia.common.solunarlib.SolunarFacade;
import com.ixdatia.gui.controls.flow.ViewFlow;
import com.ixdatia.hunting.AppTestBase;
import com.ixdatia.hunting.R;

/**
 * The planning screen as the user opens it from the dashboard, at a fed position and date; a
 * later fix and the phone's zone reach the sun page, also on a screen left open.
 */
public class PlanJobTest extends AppTestBase {

	/**
	 * Fixed position, fed as the network fix and used for the expected solunar values.
	 */
	private static final double LAT = 55.68, LNG = 12.57;

	/** The planning screen that openPlan opened, to pause and resume it. */
	private ActivityController<PlanActivity> plan_controller;

	private PlanActivity openPlan() {
		return openPlan(false);
	}

	/** From the dashboard's Planning button, or its menu item. */
	private PlanActivity openPlan(boolean by_menu) {
		// The fix is fed before the dashboard is built, so the screen opens with a known position.
		feedLocation(LocationManager.NETWORK_PROVIDER, 20, LAT, LNG);

		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		if (by_menu)
			shadowOf(dashboard).clickMenuItem(R.id.menu_planning);
		else
			dashboard.findViewById(R.id.btn_planning).performClick();
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(PlanActivity.class.getName(), intent.getComponent().getClassName());
		plan_controller = Robolectric.buildActivity(PlanActivity.class, intent).setup();
		ShadowLooper.idleMainLooper();
		return plan_controller.get();
	}

	/** Picks the date in the date chooser's dialog, as the user does. */
	private static void pickDate(PlanActivity plan, int year, int month, int day) {
		// Opens the date picker dialog; month is zero-based, as Calendar's constants are.
		plan.findViewById(R.id.datedownup_layout).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Pages to the given page, as a swipe does, and gives its view. */
	private static View page(PlanActivity plan, int position) {
		ViewFlow flow = (ViewFlow) plan.findViewById(R.id.viewflow);
		// getChildAt(position) relies on each page's view being the flow's child at the same
		// index.
		flow.setSelection(position);
		return flow.getChildAt(position);
	}

	/** Waits, bounded, for the page's server load to show. */
	private static void waitFor(View view) throws InterruptedException {
		// Polls up to 200 times with 50 ms sleeps, about 10 s, idling the main looper each time,
		// then asserts that the view became visible.
		for (int i = 0; i < 200 && view.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(View.VISIBLE, view.getVisibility());
	}

	/** The time as a display format made now shows it, in the current zone. */
	private static String hours(Double h) {
		Calendar c = Calendar.getInstance();
		// Whole hours and minutes are cut from the fractional hour, so 6.75 gives 6 and 45. The
		// result is shown in the device's 12- or 24-hour style.
		c.set(Calendar.HOUR_OF_DAY, (int) Math.floor(h));
		c.set(Calendar.MINUTE, (int) Math.floor(h * 60 % 60));
		return android.text.format.DateFormat.getTimeFormat(App.instance().getContext()).format(c.getTime());
	}

	private static Solunar solunar(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		// Noon of the given date, at the fixed position.
		cal.set(year, month, day, 12, 0, 0);
		return SolunarFacade.getInstance().getForDate(cal, LAT, LNG);
	}

	/** The machine's zone, back for the next test after one that moves the phone. */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void sunPageShowsSunTimesOfTheChosenDate() {
		// The Oslo zone is set before the screen opens, so both the screen and hours use it.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Oslo"));
		PlanActivity plan = openPlan();
		pickDate(plan, 2026, Calendar.MARCH, 20);
		View sun = page(plan, 0);
		List<String> shown = texts(sun);
		System.out.println("Sun page: " + shown);
		Solunar sl = solunar(2026, Calendar.MARCH, 20);
		assertEquals(true, shown.contains(hours(sl.getSolRST().getRise())));
		assertEquals(true, shown.contains(hours(sl.getSolRST().getSet())));

		// btn_increase moves the chosen date one day forward, to 21 March.
		plan.findViewById(R.id.btn_increase).performClick();
		List<String> next = texts(sun);
		sl = solunar(2026, Calendar.MARCH, 21);
		assertEquals(true, next.contains(hours(sl.getSolRST().getRise())));
		assertEquals(true, next.contains(hours(sl.getSolRST().getSet())));
		// The page must actually change, not merely contain both days' times.
		assertNotEquals(shown, next);

		// the phone's zone turns to Sydney's, planning opens before a fix there comes in
		TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
		// Built without an intent; the Sydney fix comes after it starts, and the pause and resume
		// are what let the screen take that fix.
		ActivityController<PlanActivity> sydney = Robolectric.buildActivity(PlanActivity.class).setup();
		feedLocation(LocationManager.NETWORK_PROVIDER, 20, -33.87, 151.21);
		sydney.pause().resume();
		pickDate(sydney.get(), 2026, Calendar.MARCH, 20);
		Calendar day = Calendar.getInstance();
		day.set(2026, Calendar.MARCH, 20, 12, 0, 0);
		// Expected sunrise at Sydney's coordinates, formatted in Sydney's zone, which is now the
		// default.
		String rise = hours(SolunarFacade.getInstance().getForDate(day, -33.87, 151.21).getSolRST().getRise());
		System.out.println("Sydney's sunrise: " + rise);
		assertEquals(true, texts(page(sydney.get(), 0)).contains(rise));

		// the screen opened in Oslo's zone, still open, resumes after the Sydney fix
		plan_controller.pause().resume();
		day.set(2026, Calendar.MARCH, 21, 12, 0, 0);
		rise = hours(SolunarFacade.getInstance().getForDate(day, -33.87, 151.21).getSolRST().getRise());
		List<String> open = texts(page(plan, 0));
		System.out.println("Open screen's sun page: " + open);
		assertEquals(true, open.contains(rise));
	}

	@Test
	public void moonPageShowsMoonOfTheChosenDate() {
		PlanActivity plan = openPlan();
		pickDate(plan, 2026, Calendar.MARCH, 20);
		View moon = page(plan, 1);
		assertEquals(plan.getString(R.string.moon_moon), plan.getActivityTitle());
		List<String> shown = texts(moon);
		System.out.println("Moon page: " + shown);
		Solunar sl = solunar(2026, Calendar.MARCH, 20);
		assertEquals(true, shown.contains(hours(sl.getMoonRST().getRise())));
		assertEquals(true, shown.contains(hours(sl.getMoonRST().getSet())));
		// Illumination is formatted with no decimals and a percent sign, so 42.6 becomes 43 %.
		assertEquals(true, shown.contains(String.format("%.0f %%", sl.getMoonPhase().getIllumination())));
		assertEquals(true, shown.contains(plan.getString(R.string.moon_phase_waxing_crescent)));
		// The moon list's first row must contain the phase view.
		assertEquals(true, ((ListView) moon).getAdapter().getView(0, null, (ListView) moon).findViewById(R.id.moon_phase) != null);

		// btn_decrease moves the date one day back, to 19 March.
		plan.findViewById(R.id.btn_decrease).performClick();
		sl = solunar(2026, Calendar.MARCH, 19);
		List<String> next = texts(moon);
		assertEquals(true, next.contains(hours(sl.getMoonRST().getRise())));
		assertNotEquals(shown, next);
	}

	@Test
	public void huntTablePageShowsTheServerRecords() throws Exception {
		PlanActivity plan = openPlan();
		pickDate(plan, 2026, Calendar.OCTOBER, 15);
		View ht = page(plan, 2);
		// Refresh starts the server load, and waitFor then waits until the list is shown.
		ht.findViewById(R.id.refresh_view).performClick();
		View list = ht.findViewById(android.R.id.list);
		waitFor(list);
		List<String> shown = texts(list);
		System.out.println("Hunt table page: " + shown);
		// Every expected row must appear; the assertion message names any row that is missing.
		for (String row : new String[] { "Deer", "Roe deer, buck", "Red deer, hind", "Birds", "Pheasant, cock", "Grey partridge", "Small game", "Hare" })
			assertEquals(row, true, shown.contains(row));

		((CheckBox) ht.findViewById(R.id.cb_allowed_only)).setChecked(true);
		shown = texts(list);
		assertEquals(false, shown.contains("Grey partridge"));
		assertEquals(false, shown.contains("Roe deer, buck"));
		assertEquals(true, shown.contains("Hare"));
	}

	@Test
	public void linksPageListsTheServerLinksAndOpensThem() throws Exception {
		// Opens through the dashboard's menu item rather than its button.
		PlanActivity plan = openPlan(true);
		View links = page(plan, 3);
		links.findViewById(R.id.refresh_view).performClick();
		ListView list = (ListView) links.findViewById(android.R.id.list);
		waitFor(list);
		List<String> shown = texts(list);
		System.out.println("Links page: " + shown);
		assertEquals(true, shown.containsAll(java.util.Arrays.asList("Hunting seasons", "Open and closed seasons", "Weather", "Local forecast")));

		// Clicks position 1, passing the view the adapter builds for it; the started intent must
		// be a view action for the weather link.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent browse = shadowOf(plan).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("https://example.org/weather", browse.getDataString());
	}
}
