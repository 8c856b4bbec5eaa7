package com.ixdatia.common.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GeoPointTest {

	@Test
	public void distanceAndBearingFromParisToLondon() {
		double[] res = new double[2];
		GeoPoint.computeDistanceAndBearingDeg(48.8566, 2.3522, 51.5074, -0.1278, res);
		// about 343.5 km, setting off north-north-west; the bearing comes in radians
		assertEquals(343500, res[0], 1000);
		assertEquals(330.0, Math.toDegrees(res[1]), 0.5);

		// several callers pass room for the distance only
		double[] dist_only = new double[1];
		GeoPoint.computeDistanceAndBearingDeg(48.8566, 2.3522, 51.5074, -0.1278, dist_only);
		assertEquals(res[0], dist_only[0], 1e-6);

		// going that distance on that bearing from Paris arrives in London
		double[] dest = new double[2];
		// The destination call takes the bearing in degrees, so the radians of res[1] are
		// converted back. A tolerance of 1e-6 degrees is about 0.1 m of latitude.
		GeoPoint.computeNewCoordinatesDeg(48.8566, 2.3522, res[0], Math.toDegrees(res[1]), dest);
		assertEquals(51.5074, dest[0], 1e-6);
		assertEquals(-0.1278, dest[1], 1e-6);
	}

	@Test
	public void accuracyTiersFollowTheOrientationServiceLimits() {
		GeoPoint fix = new GeoPoint(48.8566, 2.3522);
		// Each value crosses one more limit. 20 m is accurate, 40 m only approximate, 150 m only
		// valid, and 3000 m not even valid.
		fix.setAccuracy(20);
		assertTrue(fix.isPositionAccurate());
		fix.setAccuracy(40);
		assertFalse(fix.isPositionAccurate());
		assertTrue(fix.isPositionApproximate());
		fix.setAccuracy(150);
		assertFalse(fix.isPositionApproximate());
		assertTrue(fix.isPositionValid());
		fix.setAccuracy(3000);
		assertFalse(fix.isPositionValid());
	}
}
