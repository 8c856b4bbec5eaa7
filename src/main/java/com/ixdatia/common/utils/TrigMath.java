/*
 * Each method passes its float argument to the matching java.lang.Math method, which works in
 * double, and narrows the double result back to float.
 */
package com.ixdatia.common.utils;

/**
 * Float trigonometry in radians.
 */
public class TrigMath {

	public static float sin(float radians) {
		return (float) Math.sin(radians);
	}

	public static float cos(float radians) {
		return (float) Math.cos(radians);
	}

	public static float tan(float radians) {
		return (float) Math.tan(radians);
	}

	public static float atan2(float y, float x) {
		return (float) Math.atan2(y, x);
	}

	public static float toRadians(float degrees) {
		return (float) Math.toRadians(degrees);
	}
}
