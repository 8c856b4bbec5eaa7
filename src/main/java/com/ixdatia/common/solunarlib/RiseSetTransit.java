package com.ixdatia.common.solunarlib;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Rise and set of the Sun or the Moon on one local day, as wall-clock hours of that day's time
 * zone (6.5 = 06:30); null when there is no such event that day.
 */
public class RiseSetTransit {

	private static final long HOUR_MS = 3600000L;

	private final Double rise;
	private final Double set;

	RiseSetTransit(Double rise, Double set) {
		this.rise = rise;
		this.set = set;
	}

	public Double getRise() {
		return rise;
	}

	public Double getSet() {
		return set;
	}

	/**
	 * Altitude relative to the rise/set altitude: upper limb of the Sun on the horizon with
	 * refraction (-0.8333 deg); for the Moon the centre at 0.7275 * parallax - 0.5667 deg, which
	 * also turns the geocentric altitude into the topocentric one (Meeus ch. 15).
	 */
	private static double altitudeAboveEvent(boolean moon, long millis, double latitude, double longitude) {
		double jd = Ephemeris.julianDay(millis);
		if (moon) {
			double[] p = Ephemeris.moon(jd);
			// Horizontal parallax. At 385000 km it is about 0.95 deg, so the offset 0.7275 * 0.95
			// - 0.5667 is about 0.12 deg.
			double parallax = Math.toDegrees(Math.asin(Ephemeris.EARTH_RADIUS_KM / p[2]));
			return Ephemeris.altitude(jd, p[3], p[4], latitude, longitude) - (0.7275 * parallax - 0.5667);
		}
		double[] p = Ephemeris.sun(jd);
		// Adding 0.8333 puts zero at the event, and the value is positive while the upper limb is
		// above it.
		return Ephemeris.altitude(jd, p[2], p[3], latitude, longitude) + 0.8333;
	}

	/**
	 * Samples the altitude hourly from start to end (local midnights) and refines each change of
	 * sign by regula falsi; the first rise and the first set are kept.
	 */
	static RiseSetTransit compute(boolean moon, long start, long end, double latitude, double longitude, TimeZone zone) {
		Double rise = null;
		Double set = null;
		long t0 = start;
		double y0 = altitudeAboveEvent(moon, t0, latitude, longitude);
		while (t0 < end && (rise == null || set == null)) {
			// The last step is cut at end, so days of 23 or 25 hours are covered exactly.
			long t1 = Math.min(t0 + HOUR_MS, end);
			double y1 = altitudeAboveEvent(moon, t1, latitude, longitude);
			// Zero counts as below, the same rule crossing() uses to keep its bracket.
			if ((y0 <= 0) != (y1 <= 0)) {
				long t = crossing(moon, t0, y0, t1, y1, latitude, longitude);
				// A crossing rounded onto end belongs to the next day.
				if (t < end) {
					// A change from below to above is a rise. Only the first of each is kept, and
					// the loop stops once both are found.
					if (y0 <= 0 && rise == null)
						rise = toLocalHours(t, zone);
					else if (y0 > 0 && set == null)
						set = toLocalHours(t, zone);
				}
			}
			t0 = t1;
			y0 = y1;
		}
		return new RiseSetTransit(rise, set);
	}

	private static long crossing(boolean moon, long a, double ya, long b, double yb, double latitude, double longitude) {
		// At most six steps, and none once the bracket is under one second.
		for (int i = 0; i < 6 && b - a > 1000; i++) {
			long t = a + Math.round((b - a) * ya / (ya - yb));
			// Keeps the probe strictly inside the bracket, so each step narrows it.
			t = Math.max(a + 1, Math.min(b - 1, t));
			double y = altitudeAboveEvent(moon, t, latitude, longitude);
			if ((y <= 0) == (ya <= 0)) {
				a = t;
				ya = y;
			} else {
				b = t;
				yb = y;
			}
		}
		return a + Math.round((b - a) * ya / (ya - yb));
	}

	private static double toLocalHours(long millis, TimeZone zone) {
		Calendar c = Calendar.getInstance(zone);
		c.setTimeInMillis(millis);
		// A Calendar in the zone gives wall-clock fields, so the hours follow that day's offset,
		// including on a clock-change day.
		return c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) / 60.0
			+ c.get(Calendar.SECOND) / 3600.0 + c.get(Calendar.MILLISECOND) / 3600000.0;
	}
}
