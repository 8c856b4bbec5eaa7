package com.ixdatia.common.solunarlib;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Entry point: Sun and Moon data for the local calendar date of a Calendar, at a place given in
 * decimal degrees (north and east positive).
 */
public class SolunarFacade {

	private static final SolunarFacade instance = new SolunarFacade();

	public static SolunarFacade getInstance() {
		return instance;
	}

	/**
	 * Rise and set times are those between local midnight and the next one of cal's date, in
	 * the current default time zone; the moon phase is taken at cal's instant.
	 */
	public Solunar getForDate(Calendar cal, double latitude, double longitude) {
		// Year, month and day are read in cal's own zone, while the midnights and the returned
		// hours use the default zone.
		TimeZone zone = TimeZone.getDefault();
		Calendar day = Calendar.getInstance(zone);
		// clear() zeroes the time fields, so start is local midnight.
		day.clear();
		day.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		long start = day.getTimeInMillis();
		// Adds a calendar day rather than 24 h, so a day with a clock change spans 23 or 25 hours.
		day.add(Calendar.DATE, 1);
		long end = day.getTimeInMillis();

		RiseSetTransit sun = RiseSetTransit.compute(false, start, end, latitude, longitude, zone);
		RiseSetTransit moon = RiseSetTransit.compute(true, start, end, latitude, longitude, zone);
		MoonPhase phase = MoonPhase.compute(cal.getTimeInMillis(), start, end);
		return new Solunar(sun, moon, phase);
	}
}
