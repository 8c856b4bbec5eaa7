package com.ixdatia.common.solunarlib;

/**
 * Phase of the Moon at one instant, within its local day.
 * Phase angle: the Moon's elongation in ecliptic longitude east of the Sun, 0 new, 90 first
 * quarter, 180 full, 270 last quarter (not the astronomical phase angle, which is 0 at full).
 */
public class MoonPhase {

	public static final int PHASE_NEW = 0;
	public static final int PHASE_WAXING_CRESCENT = 1;
	public static final int PHASE_1STQUARTER = 2;
	public static final int PHASE_WAXING_GIBBOUS = 3;
	public static final int PHASE_FULL = 4;
	public static final int PHASE_WANING_GIBBOUS = 5;
	public static final int PHASE_LASTQUARTER = 6;
	public static final int PHASE_WANING_CRESCENT = 7;

	/**
	 * Mean length in days. 360 / 29.530588853 gives the mean elongation rate, about 12.19 deg per
	 * day.
	 */
	static final double SYNODIC_MONTH = 29.530588853;

	private final double age;
	private final int phaseId;
	private final double phaseAngle;
	private final double illumination;

	MoonPhase(double age, int phaseId, double phaseAngle, double illumination) {
		this.age = age;
		this.phaseId = phaseId;
		this.phaseAngle = phaseAngle;
		this.illumination = illumination;
	}

	/** Days since the preceding new moon. */
	public double getAge() {
		return age;
	}

	/** One of the PHASE_ constants: a principal phase on the local day holding its instant. */
	public int getPhaseId() {
		return phaseId;
	}

	public double getPhaseAngle() {
		return phaseAngle;
	}

	/** Illuminated fraction of the disc in percent. */
	public double getIllumination() {
		return illumination;
	}

	private static double elongation(double jd) {
		return Ephemeris.norm360(Ephemeris.moon(jd)[0] - Ephemeris.sun(jd)[0]);
	}

	/** Phase at instant, for the local day [dayStart, dayEnd) that holds it (all in ms). */
	static MoonPhase compute(long instant, long dayStart, long dayEnd) {
		double jd = Ephemeris.julianDay(instant);
		double[] moon = Ephemeris.moon(jd);
		double[] sun = Ephemeris.sun(jd);
		// Uses the arrays already computed here rather than elongation(), which would compute both
		// bodies again.
		double elong = Ephemeris.norm360(moon[0] - sun[0]);

		// Illuminated fraction (Meeus ch. 48): geocentric elongation psi, then the Sun-Moon-Earth
		// angle i.
		double psi = Math.acos(Math.cos(Math.toRadians(moon[1])) * Math.cos(Math.toRadians(moon[0] - sun[0])));
		// Sun distance from AU to km, the unit of moon[2].
		double r = sun[1] * Ephemeris.AU_KM;
		double i = Math.atan2(r * Math.sin(psi), moon[2] - r * Math.cos(psi));
		// Fraction (1 + cos i) / 2 in percent: i = 0 gives 100, and i = 180 deg gives 0.
		double illumination = 100 * (1 + Math.cos(i)) / 2;

		// Age: back to the instant of the preceding new moon, where the elongation is 0.
		double rate = 360 / SYNODIC_MONTH;
		// First guess from the mean rate: an elongation of 90 puts the new moon about 7.38 days
		// back.
		double jdNew = jd - elong / rate;
		for (int k = 0; k < 30; k++) {
			double e = elongation(jdNew);
			// Maps into (-180, 180], so an estimate that lands past the new moon (elongation near
			// 360) moves forward rather than a month back.
			if (e > 180) e -= 360;
			jdNew -= e / rate;
			if (Math.abs(e) < 1e-6) break;
		}
		// max keeps the age from going negative when the refined new moon lands after jd.
		double age = Math.max(0, jd - jdNew);

		// A principal phase whose elongation (a multiple of 90) is reached within the day.
		double e0 = elongation(Ephemeris.julianDay(dayStart));
		double e1 = elongation(Ephemeris.julianDay(dayEnd));
		// Unwraps a pass through 0 within the day. For example, e0 355 and e1 7 become 355 and
		// 367, which the 360 test below takes as new moon.
		if (e1 < e0) e1 += 360;
		int phaseId;
		// A principal phase crossed anywhere in the day names the whole day. Otherwise the
		// elongation at the instant picks the phase in between.
		if (e0 <= 90 && 90 < e1)
			phaseId = PHASE_1STQUARTER;
		else if (e0 <= 180 && 180 < e1)
			phaseId = PHASE_FULL;
		else if (e0 <= 270 && 270 < e1)
			phaseId = PHASE_LASTQUARTER;
		else if ((e0 <= 360 && 360 < e1) || e0 == 0)
			phaseId = PHASE_NEW;
		else if (elong < 90)
			phaseId = PHASE_WAXING_CRESCENT;
		else if (elong < 180)
			phaseId = PHASE_WAXING_GIBBOUS;
		else if (elong < 270)
			phaseId = PHASE_WANING_GIBBOUS;
		else
			phaseId = PHASE_WANING_CRESCENT;

		return new MoonPhase(age, phaseId, elong, illumination);
	}
}
