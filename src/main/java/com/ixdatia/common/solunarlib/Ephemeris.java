package com.ixdatia.common.solunarlib;

/**
 * Low-precision positions of the Sun and the Moon, and altitudes above the horizon.
 * Sun: J. Meeus, Astronomical Algorithms (2nd ed.), ch. 25, low accuracy (about 0.01 deg).
 * Moon: Meeus ch. 47, the leading periodic terms of the ELP-2000/82 series (a few arcminutes).
 * Sidereal time: Meeus ch. 12. Times are Julian days; the theories take TT, taken as UT + 69 s.
 */
final class Ephemeris {

	static final double AU_KM = 149597870.7;
	static final double EARTH_RADIUS_KM = 6378.14;

	/**
	 * ΔT as a fraction of a day. Only centuries() adds it, so the Sun and Moon theories run on TT
	 * while altitude() keeps sidereal time on UT.
	 */
	private static final double DELTA_T_DAYS = 69.0 / 86400.0;

	private Ephemeris() {
	}

	static double julianDay(long millis) {
		// The Unix epoch is JD 2440587.5 and a day has 86400000 ms: millis 0 gives 2440587.5,
		// millis 43200000 gives 2440588.0.
		return millis / 86400000.0 + 2440587.5;
	}

	static double norm360(double deg) {
		// Java's % keeps the sign of the dividend (-30 % 360 is -30), so a negative result is
		// shifted up once: -30 gives 330.
		double d = deg % 360.0;
		return d < 0 ? d + 360.0 : d;
	}

	private static double sin(double deg) {
		return Math.sin(Math.toRadians(deg));
	}

	private static double cos(double deg) {
		return Math.cos(Math.toRadians(deg));
	}

	private static double centuries(double jd) {
		// Julian centuries of TT from JD 2451545.0; one century is 36525 days.
		return (jd + DELTA_T_DAYS - 2451545.0) / 36525.0;
	}

	private static double obliquity(double t) {
		// Mean obliquity: 23 deg 26 min plus a polynomial in arcseconds, divided by 3600 into
		// degrees.
		double eps0 = 23.0 + 26.0 / 60 + (21.448 - 46.8150 * t - 0.00059 * t * t + 0.001813 * t * t * t) / 3600;
		// Nutation term in the longitude of the Moon's node; it gives the apparent obliquity that
		// apparent positions need.
		return eps0 + 0.00256 * cos(125.04 - 1934.136 * t);
	}

	/** Sun: {apparent ecliptic longitude deg, distance AU, right ascension deg, declination deg}. */
	static double[] sun(double jd) {
		double t = centuries(jd);
		double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
		double m = 357.52911 + 35999.05029 * t - 0.0001537 * t * t;
		double e = 0.016708634 - 0.000042037 * t - 0.0000001267 * t * t;
		// Equation of centre; v = m + c is the true anomaly, used for the distance.
		double c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * sin(m)
			+ (0.019993 - 0.000101 * t) * sin(2 * m) + 0.000289 * sin(3 * m);
		double v = m + c;
		double r = 1.000001018 * (1 - e * e) / (1 + e * cos(v));
		// The two small terms turn the true longitude into the apparent one. The Sun's latitude is
		// taken as 0 below.
		double lambda = norm360(l0 + c - 0.00569 - 0.00478 * sin(125.04 - 1934.136 * t));
		double eps = obliquity(t);
		// atan2 keeps the quadrant of the right ascension, which a plain atan of the ratio would
		// lose.
		double ra = norm360(Math.toDegrees(Math.atan2(cos(eps) * sin(lambda), cos(lambda))));
		double dec = Math.toDegrees(Math.asin(sin(eps) * sin(lambda)));
		return new double[] { lambda, r, ra, dec };
	}

	// Meeus table 47.A (main terms): multiples of D, M, M', F; sine coefficient of longitude
	// (1e-6 deg), cosine coefficient of distance (1e-3 km).
	private static final int[][] LR_ARGS = {
		{ 0, 0, 1, 0 }, { 2, 0, -1, 0 }, { 2, 0, 0, 0 }, { 0, 0, 2, 0 }, { 0, 1, 0, 0 },
		{ 0, 0, 0, 2 }, { 2, 0, -2, 0 }, { 2, -1, -1, 0 }, { 2, 0, 1, 0 }, { 2, -1, 0, 0 },
		{ 0, 1, -1, 0 }, { 1, 0, 0, 0 }, { 0, 1, 1, 0 }, { 2, 0, 0, -2 }, { 0, 0, 1, 2 },
		{ 0, 0, 1, -2 }, { 4, 0, -1, 0 }, { 0, 0, 3, 0 }, { 4, 0, -2, 0 }, { 2, 1, -1, 0 },
		{ 2, 1, 0, 0 }, { 1, 0, -1, 0 }, { 1, 1, 0, 0 }, { 2, -1, 1, 0 }, { 2, 0, 2, 0 },
		{ 4, 0, 0, 0 }, { 2, 0, -3, 0 }, { 0, 1, -2, 0 }, { 2, 0, -1, 2 }, { 2, -1, -2, 0 },
		{ 1, 0, 1, 0 }, { 2, -2, 0, 0 },
	};
	/**
	 * Row i of L_COEF and of R_COEF pairs with LR_ARGS[i], so the three tables must keep the same
	 * length and order. A 0 marks a term with no distance part.
	 */
	private static final double[] L_COEF = {
		6288774, 1274027, 658314, 213618, -185116,
		-114332, 58793, 57066, 53322, 45758,
		-40923, -34720, -30383, 15327, -12528,
		10980, 10675, 10034, 8548, -7888,
		-6766, -5163, 4987, 4036, 3994,
		3861, 3665, -2689, -2602, 2390,
		-2348, 2236,
	};
	private static final double[] R_COEF = {
		-20905355, -3699111, -2955968, -569925, 48888,
		-3149, 246158, -152138, -170733, -204586,
		-129620, 108743, 104755, 10321, 0,
		79661, -34782, -23210, -21636, 24208,
		30824, -8379, -16675, -12831, -10445,
		-11650, 14403, -7003, 0, 10056,
		6322, -9884,
	};
	// Meeus table 47.B (main terms): multiples of D, M, M', F; sine coefficient (1e-6 deg).
	private static final int[][] B_ARGS = {
		{ 0, 0, 0, 1 }, { 0, 0, 1, 1 }, { 0, 0, 1, -1 }, { 2, 0, 0, -1 }, { 2, 0, -1, 1 },
		{ 2, 0, -1, -1 }, { 2, 0, 0, 1 }, { 0, 0, 2, 1 }, { 2, 0, 1, -1 }, { 0, 0, 2, -1 },
		{ 2, -1, 0, -1 }, { 2, 0, -2, -1 }, { 2, 0, 1, 1 }, { 2, 1, 0, -1 }, { 2, -1, -1, 1 },
		{ 2, -1, 0, 1 }, { 2, -1, -1, -1 }, { 0, 1, -1, -1 }, { 4, 0, -1, -1 }, { 0, 1, 0, 1 },
	};
	/**
	 * B_COEF[i] pairs with B_ARGS[i]; both must keep the same length and order.
	 */
	private static final double[] B_COEF = {
		5128122, 280602, 277693, 173237, 55413,
		46271, 32573, 17198, 9266, 8822,
		8216, 4324, 4200, -3359, 2463,
		2211, 2065, -1870, 1828, -1794,
	};

	/**
	 * Moon, geocentric: {ecliptic longitude deg, latitude deg, distance km, right ascension deg,
	 * declination deg}.
	 */
	static double[] moon(double jd) {
		double t = centuries(jd);
		double lp = 218.3164477 + 481267.88123421 * t - 0.0015786 * t * t;
		double d = 297.8501921 + 445267.1114034 * t - 0.0018819 * t * t;
		double m = 357.5291092 + 35999.0502909 * t - 0.0001536 * t * t;
		double mp = 134.9633964 + 477198.8675055 * t + 0.0087414 * t * t;
		double f = 93.2720950 + 483202.0175233 * t - 0.0036539 * t * t;
		double a1 = 119.75 + 131.849 * t;
		double a2 = 53.09 + 479264.290 * t;
		double a3 = 313.45 + 481266.484 * t;
		// Terms with the Sun's anomaly M are scaled by e once per multiple of M: by e for M or -M,
		// by e squared for 2M or -2M. Hence pow(e, |k[1]|).
		double e = 1 - 0.002516 * t - 0.0000074 * t * t;

		// Sums kept in the tables' units: sl and sb in 1e-6 deg, sr in 1e-3 km. They are scaled
		// back after the extra terms.
		double sl = 0, sr = 0, sb = 0;
		for (int i = 0; i < LR_ARGS.length; i++) {
			int[] k = LR_ARGS[i];
			double arg = k[0] * d + k[1] * m + k[2] * mp + k[3] * f;
			double ef = Math.pow(e, Math.abs(k[1]));
			sl += L_COEF[i] * ef * sin(arg);
			sr += R_COEF[i] * ef * cos(arg);
		}
		for (int i = 0; i < B_ARGS.length; i++) {
			int[] k = B_ARGS[i];
			double arg = k[0] * d + k[1] * m + k[2] * mp + k[3] * f;
			sb += B_COEF[i] * Math.pow(e, Math.abs(k[1])) * sin(arg);
		}
		sl += 3958 * sin(a1) + 1962 * sin(lp - f) + 318 * sin(a2);
		sb += -2235 * sin(lp) + 382 * sin(a3) + 175 * sin(a1 - f) + 175 * sin(a1 + f)
			+ 127 * sin(lp - mp) - 115 * sin(lp + mp);

		double lambda = norm360(lp + sl / 1e6);
		double beta = sb / 1e6;
		// 385000.56 km is the series' mean distance, and sr / 1e3 turns the sum into km.
		double dist = 385000.56 + sr / 1e3;
		double eps = obliquity(t);
		// Ecliptic to equatorial, taking the Moon's latitude beta into account.
		double ra = norm360(Math.toDegrees(Math.atan2(
			sin(lambda) * cos(eps) - Math.tan(Math.toRadians(beta)) * sin(eps), cos(lambda))));
		double dec = Math.toDegrees(Math.asin(sin(beta) * cos(eps) + cos(beta) * sin(eps) * sin(lambda)));
		return new double[] { lambda, beta, dist, ra, dec };
	}

	/** Geocentric altitude in degrees of a body at (ra, dec) seen from latitude, east longitude. */
	static double altitude(double jd, double ra, double dec, double latitude, double longitude) {
		// No ΔT here, because sidereal time takes UT.
		double t = (jd - 2451545.0) / 36525.0;
		double gmst = 280.46061837 + 360.98564736629 * (jd - 2451545.0) + 0.000387933 * t * t
			- t * t * t / 38710000.0;
		// Local hour angle, with east longitude added. gmst is not reduced to [0, 360), which the
		// cosine does not need.
		double h = gmst + longitude - ra;
		return Math.toDegrees(Math.asin(sin(latitude) * sin(dec) + cos(latitude) * cos(dec) * cos(h)));
	}
}
