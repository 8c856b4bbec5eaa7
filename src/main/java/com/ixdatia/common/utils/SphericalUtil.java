package com.ixdatia.common.utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Geometry on the earth sphere.
 */
public class SphericalUtil {

	/** Mean earth radius in metres. */
	private static final double EARTH_RADIUS = 6371008.8;

	/**
	 * Area in square metres of the closed polygon through the given points (the last point joins
	 * the first); 0 for fewer than three points.
	 */
	public static double computeArea(List<LatLng> path) {
		int size = path.size();
		if (size < 3)
			return 0;
		// Sum of the signed areas of the triangles each edge forms with the north pole.
		double total = 0;
		// Starting from the last point includes the closing edge.
		LatLng prev = path.get(size - 1);
		// Tangent of half the colatitude, the form the pole-triangle formula takes.
		double prev_tan_lat = Math.tan((Math.PI / 2 - Math.toRadians(prev.latitude)) / 2);
		double prev_lng = Math.toRadians(prev.longitude);
		for (LatLng point : path) {
			double tan_lat = Math.tan((Math.PI / 2 - Math.toRadians(point.latitude)) / 2);
			double lng = Math.toRadians(point.longitude);
			double d_lng = lng - prev_lng;
			double t = tan_lat * prev_tan_lat;
			total += 2 * Math.atan2(t * Math.sin(d_lng), 1 + t * Math.cos(d_lng));
			prev_tan_lat = tan_lat;
			prev_lng = lng;
		}
		// abs makes clockwise and counter-clockwise paths give the same area.
		return Math.abs(total * EARTH_RADIUS * EARTH_RADIUS);
	}
}
