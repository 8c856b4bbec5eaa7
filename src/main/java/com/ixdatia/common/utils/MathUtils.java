package com.ixdatia.common.utils;

import android.graphics.Point;

/**
 * Angle normalisation, sensor angle filters and small geometry helpers.
 */
public class MathUtils {

	private static final float PI = (float) Math.PI;
	private static final float TWO_PI = (float) (2 * Math.PI);

	/** Weight of a new sensor angle in the low-pass filters. */
	private static final float FILTER_FACTOR = 0.1f;

	/** Degrees into [0, 360). */
	public static float norm_0_360(float degrees) {
		float res = degrees % 360f;
		return res < 0 ? res + 360f : res;
	}

	/** Radians into [0, 2PI). */
	public static float norm_0_2PI(float radians) {
		// As with degrees, % keeps the sign, so a negative result is shifted up once.
		float res = radians % TWO_PI;
		return res < 0 ? res + TWO_PI : res;
	}

	/** Radians into [-PI, PI). */
	public static float norm_MPI_PI(float radians) {
		// Shifts by PI into [0, 2PI) and back: 3PI/2 gives -PI/2.
		return norm_0_2PI(radians + PI) - PI;
	}

	/**
	 * Moves prev a part of the way to the new angle along the shorter arc, so 6.2 and 0.1 average
	 * across north; result in [0, 2PI).
	 */
	public static float filter_0_2PI(float new_value, float prev_value) {
		// With prev 6.2 and new 0.1, the difference -6.1 becomes 0.183, so the result is 6.218. A
		// plain step would give 5.59.
		return norm_0_2PI(prev_value + FILTER_FACTOR * norm_MPI_PI(new_value - prev_value));
	}

	/** As filter_0_2PI, result in [-PI, PI). */
	public static float filter_MPI_PI(float new_value, float prev_value) {
		return norm_MPI_PI(prev_value + FILTER_FACTOR * norm_MPI_PI(new_value - prev_value));
	}

	/** Latitude limited to [-90, 90]. */
	public static double clamp_m90_90(double degrees) {
		return Math.max(-90, Math.min(90, degrees));
	}

	/** Longitude into [-180, 180). */
	public static double norm_m180_180(double degrees) {
		// Example: 190 gives 370 % 360 = 10, then -170.
		double res = (degrees + 180) % 360;
		return (res < 0 ? res + 360 : res) - 180;
	}

	public static double dist(Point p1, Point p2) {
		return Math.sqrt(sqr(p1.x - p2.x) + sqr(p1.y - p2.y));
	}

	public static double sqr(double value) {
		return value * value;
	}
}
