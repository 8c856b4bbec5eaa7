package com.ixdatia.common.utils;

import android.util.Log;

import com.ixdatia.common.geo.GeoPoint;

import java.util.List;

public class GeoUtils {
	
	private static final String TAG = "GeoUtils";
	
	/**
	 * Finds the nearest point to the point 'from' on the path 'to_path'
	 */
	public static GeoPoint getNearestPoint(GeoPoint from, List<GeoPoint> to_path) {
		GeoPoint nearest_point;
		int count = to_path.size();
		if (count == 0)
			nearest_point = null;
		else if (count == 1)
			nearest_point = to_path.get(0);
		else {
			double nearest_dist = Double.MAX_VALUE;
			nearest_point = null;
			for (int i = 1; i < count; i++) {
				GeoPoint p1 = to_path.get(i - 1);
				GeoPoint p2 = to_path.get(i);
				GeoPoint p = getNearestPointOnSegment(from, p1, p2);
				// Segments sharing an endpoint can return the same instance as the current best;
				// skipping it avoids recomputing its distance.
				if (p == nearest_point)
					continue;
				double dist = dist(from, p);
				if (dist < nearest_dist) {
					nearest_dist = dist;
					nearest_point = p;
				}
			}
		}
		return nearest_point;
	}
	
	public static GeoPoint getNearestPointOnSegment(GeoPoint from, GeoPoint p1, GeoPoint p2) {
		// Simple cases
		if (GeoPoint.arePointsNear(p1, p2))
			Log.d(TAG, "Points are near");
		else {
			// Heavier case: closest point on segment
			//  Find 'from' projection on the line
			//  If the projection is outside of (p1...p2) => p1 or p2 is the closest
			//  If the projection is on (p1...p2), then return it
			double d2 = dist2(p1,  p2);
			// Projection parameter along p1->p2
			double t = ((from.getLatitude() - p1.getLatitude()) * (p2.getLatitude() - p1.getLatitude())
					+ (from.getLongitude() - p1.getLongitude()) * (p2.getLongitude() - p1.getLongitude()) ) / d2;
			// t is the projection parameter: 0 maps to p1, 1 to p2, for example t = 0.25 lies a
			// quarter of the way from p1.
			if (t < 0)
				return p1;
			if (t > 1)
				return p2;
			// Projection lies on the line segment
			return new GeoPoint(
					p1.getLatitude() + t*(p2.getLatitude()-p1.getLatitude()),
					p1.getLongitude() + t*(p2.getLongitude()-p1.getLongitude()));
		}
		return p1;
	}
	
	public static boolean isPointInPolygon(GeoPoint p, List<GeoPoint> vertices) {
		Log.d(TAG, "isPointInPolygon(), p:" + p);
		// Fewer than three vertices cannot enclose an area, so the point counts as outside.
		if (vertices == null || vertices.size() < 3)
			return false;
		int int_count = 0;
		int size = vertices.size();
		
		// Loop through each edge of the polygon
		for (int i = 0; i < size - 1; i++) {
			GeoPoint pa = vertices.get(i);
			GeoPoint pb = vertices.get(i + 1);
			if (rayCastIntersect(p, pa, pb))
				int_count++;
		}
		GeoPoint pa = vertices.get(0);
		GeoPoint pb = vertices.get(size - 1);
		// Closes the ring unless the last vertex already repeats the first, so the closing edge is
		// not counted twice.
		if (!GeoPoint.arePointsNear(pa, pb) && rayCastIntersect(p, pa, pb))
			int_count++;
		
		// Inside when the number of intersections is odd
		return int_count % 2 == 1;
	}
	
	// Y coordinate is Latitude, X coordinate is Longitude
	private static boolean rayCastIntersect(GeoPoint p, GeoPoint vert_a, GeoPoint vert_b) {
		double px = p.getLongitude();
		double py = p.getLatitude();
		double ax = vert_a.getLongitude();
		double ay = vert_a.getLatitude();
		double bx = vert_b.getLongitude();
		double by = vert_b.getLatitude();

		// No intersection if both vertices are above, both below,
		//  or both to the left of the point
		if (ay > py && by > py || ay < py && by < py || ax < px && bx < px) {
			return false;
		}

		// Special case: A and B are on the same vertical line
		double deltax = bx - ax;
		// Near-vertical edges would make the slope blow up; since the earlier test excludes edges
		// wholly left of P, such an edge counts as hit.
		if (Math.abs(deltax) < 1e-8)
			return true; // vertical edge is not to the left of P, so the ray hits it

		// Cross check
		//  y = m*x+b -- needed just for finding out where is point x (longitude)
		//  then check that px < x-coordinate; if yes, then ray to the right intersects
		
		double m = (by - ay) / deltax;
		double b = -ax * m + ay;
		// Horizontal edges can reach here only when py equals their latitude; then m is 0 and x
		// becomes infinite or NaN.
		double x = (py - b) / m;
		return px < x;
	}
	
	public static double dist(GeoPoint p1, GeoPoint p2) {
		return Math.sqrt(dist2(p1, p2));
	}
	
	public static double dist2(GeoPoint p1, GeoPoint p2) {
		return MathUtils.sqr(p1.getLatitude()-p2.getLatitude())+MathUtils.sqr(p1.getLongitude()-p2.getLongitude());
	}
	
}
