package com.ixdatia.common.solunarlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Rise/set reference times (local clock, rounded to the minute) were computed with Astronomy
 * Engine 2.1.19 (D. Cross; VSOP87 Sun, ELP/MPP02 Moon, rise/set of the upper limb with 34'
 * refraction, topocentric Moon), an ephemeris independent of this code. Phase instants are the
 * widely published ones: new moon 2000-01-06 18:14 UTC, full moon 2024-01-25 17:54 UTC,
 * new moon 2024-04-08 18:21 UTC (the total solar eclipse of North America), last quarter
 * 2024-04-02 03:15 UTC, first quarter 2024-04-15 19:13 UTC.
 */
public class SolunarFacadeTest {

	private static final double WASHINGTON_LAT = 38.8895, WASHINGTON_LNG = -77.0353;
	private static final double LONDON_LAT = 51.5074, LONDON_LNG = -0.1278;
	private static final double MINUTES = 3;

	/** The machine's zone, back after each case sets the phone's zone. */
	private final TimeZone machine_zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		// machine_zone is read when JUnit builds the test object, a fresh one per case, so before
		// noonOf changes the default.
		TimeZone.setDefault(machine_zone);
	}

	/** Noon of the day, with the phone's zone set to the given one. */
	private static Solunar noonOf(String zone, int year, int month, int day, double lat, double lng) {
		// The zone is set before Calendar.getInstance, so the calendar and the rise and set hours
		// use the phone's wall clock.
		TimeZone.setDefault(TimeZone.getTimeZone(zone));
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// Calendar months start at 0.
		cal.set(year, month - 1, day, 12, 0, 0);
		return SolunarFacade.getInstance().getForDate(cal, lat, lng);
	}

	private static void assertTime(String what, int h, int m, Double hours) {
		assertTrue(what + " missing", hours != null);
		// Hours with a fraction: 7:20 is 7.333 h, allowed 3 / 60 = 0.05 h either way.
		assertEquals(what, h + m / 60.0, hours, MINUTES / 60);
	}

	@Test
	public void riseAndSetMatchReferenceTimes() {
		// Washington DC, EST (UTC-5), on a full-moon day
		Solunar s = noonOf("America/New_York", 2024, 1, 25, WASHINGTON_LAT, WASHINGTON_LNG);
		assertTime("sunrise", 7, 20, s.getSolRST().getRise());
		assertTime("sunset", 17, 21, s.getSolRST().getSet());
		assertTime("moonrise", 17, 14, s.getMoonRST().getRise());
		assertTime("moonset", 7, 40, s.getMoonRST().getSet());

		// London, BST (UTC+1), midsummer; wall-clock hours include daylight saving
		s = noonOf("Europe/London", 2024, 6, 21, LONDON_LAT, LONDON_LNG);
		assertTime("sunrise", 4, 43, s.getSolRST().getRise());
		assertTime("sunset", 21, 22, s.getSolRST().getSet());
		assertTime("moonrise", 21, 44, s.getMoonRST().getRise());
		assertTime("moonset", 3, 24, s.getMoonRST().getSet());

		// Washington DC: the moon rises just after midnight of the next day, so none on this one
		s = noonOf("America/New_York", 2024, 1, 3, WASHINGTON_LAT, WASHINGTON_LNG);
		// No rise on the day is a null, not the next day's time.
		assertNull(s.getMoonRST().getRise());
		assertTime("moonset", 11, 40, s.getMoonRST().getSet());
	}

	@Test
	public void phaseMatchesKnownNewAndFullMoons() {
		// Noon UTC is 6 h 14 min before the new moon, so the angle is just under 360 and the
		// illumination under 1 percent.
		MoonPhase p = noonOf("UTC", 2000, 1, 6, 0, 0).getMoonPhase();
		assertEquals(MoonPhase.PHASE_NEW, p.getPhaseId());
		assertTrue(p.getIllumination() < 1);
		assertTrue(p.getPhaseAngle() > 354);

		// the day after the 2024-04-08 18:21 UTC new moon, at noon EDT (16:00 UTC): age 0.90 days
		assertEquals(MoonPhase.PHASE_NEW, noonOf("America/New_York", 2024, 4, 8, WASHINGTON_LAT, WASHINGTON_LNG).getMoonPhase().getPhaseId());
		// On the 8th, noon EDT is 16:00 UTC, 2 h 21 min before the new moon, so the phase is still
		// new. On the 9th it is 21 h 39 min after: 21.65 / 24 = 0.902 days.
		p = noonOf("America/New_York", 2024, 4, 9, WASHINGTON_LAT, WASHINGTON_LNG).getMoonPhase();
		assertEquals(MoonPhase.PHASE_WAXING_CRESCENT, p.getPhaseId());
		assertEquals(0.902, p.getAge(), 0.02);

		// full moon 17:54 UTC, noon EST is 17:00 UTC; age from the 2024-01-11 11:57 UTC new moon
		p = noonOf("America/New_York", 2024, 1, 25, WASHINGTON_LAT, WASHINGTON_LNG).getMoonPhase();
		assertEquals(MoonPhase.PHASE_FULL, p.getPhaseId());
		assertTrue(p.getIllumination() > 99);
		assertEquals(180, p.getPhaseAngle(), 2);
		// From 2024-01-11 11:57 to 2024-01-25 17:00 UTC is 14 days 5 h 3 min, which is 14.21 days.
		assertEquals(14.21, p.getAge(), 0.02);
		assertEquals(MoonPhase.PHASE_WANING_GIBBOUS, noonOf("America/New_York", 2024, 1, 26, WASHINGTON_LAT, WASHINGTON_LNG).getMoonPhase().getPhaseId());

		// quarters: the angle runs 0 new, 90 first quarter, 180 full, 270 last quarter
		p = noonOf("UTC", 2024, 4, 2, 0, 0).getMoonPhase();
		// Noon UTC is 8 h 45 min after the last quarter, a few degrees past 270, within the 6
		// allowed.
		assertEquals(MoonPhase.PHASE_LASTQUARTER, p.getPhaseId());
		assertEquals(270, p.getPhaseAngle(), 6);
		assertEquals(50, p.getIllumination(), 5);
		// Noon UTC is 7 h 13 min before the first quarter, a few degrees short of 90.
		p = noonOf("UTC", 2024, 4, 15, 0, 0).getMoonPhase();
		assertEquals(MoonPhase.PHASE_1STQUARTER, p.getPhaseId());
		assertEquals(90, p.getPhaseAngle(), 6);
	}
}
