package com.ixdatia.common.geo;

import com.google.android.gms.maps.model.LatLng;
import com.ixdatia.common.model.POI;

import java.util.UUID;

/**
 * A position in degrees with the accuracy (metres), time (ms) and provider of its fix; as a POI it
 * has no ID.
 */
public class GeoPoint implements POI {

	private static final long serialVersionUID = 1L;

	/** Mean earth radius in metres. */
	private static final double EARTH_RADIUS = 6371008.8;

	/** Points closer than this (degrees) count as the same point. */
	private static final double NEAR_DEGREES = 1e-9;

	private double latitude;
	private double longitude;
	private double altitude;
	private float accuracy;
	private long time;
	private String provider;

	private String name;
	private String icon;
	private String location;
	private int direction;
	private boolean is_server;

	public GeoPoint() {
	}

	public GeoPoint(double latitude, double longitude) {
		// Only the coordinates are set; accuracy and time stay 0, so isPositionApproximate is
		// false for such a point.
		this.latitude = latitude;
		this.longitude = longitude;
	}

	// POI interface
	@Override
	public UUID getID() { return null; }

	@Override
	public String getName() { return name; }
	@Override
	public void setName(String name) { this.name = name; }

	@Override
	public String getIcon() { return icon; }
	@Override
	public void setIcon(String file_name) { icon = file_name; }

	@Override
	public String getLocation() { return location; }
	@Override
	public void setLocation(String location) { this.location = location; }

	@Override
	public double getLatitude() { return latitude; }
	@Override
	public void setLatitude(double value) { latitude = value; }

	@Override
	public double getLongitude() { return longitude; }
	@Override
	public void setLongitude(double value) { longitude = value; }

	@Override
	public double getAltitude() { return altitude; }
	@Override
	public void setAltitude(double value) { altitude = value; }

	@Override
	public int getDirection() { return direction; }
	@Override
	public void setDirection(int value) { direction = value; }

	@Override
	public boolean isServer() { return is_server; }
	@Override
	public void setServer(boolean server) { is_server = server; }
	// end POI interface

	public float getAccuracy() { return accuracy; }
	public void setAccuracy(float value) { accuracy = value; }

	public long getTime() { return time; }
	public void setTime(long value) { time = value; }

	public String getProvider() { return provider; }
	public void setProvider(String value) { provider = value; }

	/**
	 * Coordinates inside their ranges, not the 0/0 of a missing fix, and an accuracy not worse
	 * than OrientationService's valid limit (0 means unknown).
	 */
	public static boolean isPositionValid(float accuracy, double latitude, double longitude) {
		// An accuracy of exactly 0 passes here but fails isPositionApproximate; a negative one
		// fails. 0/0 is rejected though in range.
		return accuracy >= 0 && accuracy <= OrientationService.VALID_POSITION_DISTANCE_ACCURACY
				&& latitude >= -90 && latitude <= 90
				&& longitude >= -180 && longitude <= 180
				&& !(latitude == 0 && longitude == 0);
	}

	public boolean isPositionValid() {
		return isPositionValid(accuracy, latitude, longitude);
	}

	/** Valid and known to within OrientationService's approximate limit. */
	public boolean isPositionApproximate() {
		return isPositionValid() && accuracy > 0 && accuracy <= OrientationService.APPROXIMATE_DISTANCE_ACCURACY;
	}

	/** Valid and known to within OrientationService's accurate limit. */
	public boolean isPositionAccurate() {
		return isPositionApproximate() && accuracy <= OrientationService.ACCURATE_DISTANCE_ACCURACY;
	}

	public double getAgeInSeconds(long now_ms) {
		// Negative when the point's time is after now_ms; for example now 5000 and time 2000 give
		// 3.0.
		return (now_ms - time) / 1000.0;
	}

	public GeoPoint cloneSetCurrentTime() {
		return cloneSetTime(System.currentTimeMillis());
	}

	public GeoPoint cloneSetTime(long time) {
		// Every field is copied except time, which takes the argument.
		GeoPoint res = new GeoPoint(latitude, longitude);
		res.altitude = altitude;
		res.accuracy = accuracy;
		res.provider = provider;
		res.name = name;
		res.icon = icon;
		res.location = location;
		res.direction = direction;
		res.is_server = is_server;
		res.time = time;
		return res;
	}

	public LatLng toLatLng() {
		return new LatLng(latitude, longitude);
	}

	public static GeoPoint fromLatLng(LatLng ll) {
		return new GeoPoint(ll.latitude, ll.longitude);
	}

	/** Latitude span in degrees of the given north-south distance. */
	public double metersToLatitudeSpan(double meters) {
		// Example: 1000 m gives 1000 / 6371008.8 radians, about 0.008993 degrees.
		return Math.toDegrees(meters / EARTH_RADIUS);
	}

	/** Longitude span in degrees of the given east-west distance at this latitude. */
	public double metersToLongitudeSpan(double meters) {
		// Grows as 1 / cos(latitude): 1000 m at 60 degrees is about 0.017986 degrees, and near a
		// pole it grows without bound.
		return Math.toDegrees(meters / (EARTH_RADIUS * Math.cos(Math.toRadians(latitude))));
	}

	public static boolean arePointsNear(GeoPoint p1, GeoPoint p2) {
		// 1e-9 degrees is roughly 0.1 mm of latitude; both axes must be within it.
		return Math.abs(p1.latitude - p2.latitude) < NEAR_DEGREES
				&& Math.abs(p1.longitude - p2.longitude) < NEAR_DEGREES;
	}

	/**
	 * Great-circle distance in metres into res[0] and, when res has room, the initial bearing in
	 * radians (0..2PI from north, clockwise) into res[1]; coordinates in degrees.
	 */
	public static void computeDistanceAndBearingDeg(double lat1, double lng1, double lat2, double lng2, double[] res) {
		double phi1 = Math.toRadians(lat1);
		double phi2 = Math.toRadians(lat2);
		double d_phi = phi2 - phi1;
		double d_lambda = Math.toRadians(lng2 - lng1);

		// Haversine term a; from 0/0 to 0/1, a is about 7.615e-5 and the distance about 111195 m.
		double a = Math.sin(d_phi / 2) * Math.sin(d_phi / 2)
				+ Math.cos(phi1) * Math.cos(phi2) * Math.sin(d_lambda / 2) * Math.sin(d_lambda / 2);
		// res must have at least one slot; the bearing is written only when there is a second.
		res[0] = 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

		if (res.length > 1) {
			double y = Math.sin(d_lambda) * Math.cos(phi2);
			double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(d_lambda);
			double bearing = Math.atan2(y, x);
			// atan2 gives -PI..PI; negatives are shifted, so due west (-PI/2) becomes 3PI/2.
			if (bearing < 0)
				bearing += 2 * Math.PI;
			res[1] = bearing;
		}
	}

	/**
	 * Point reached from lat/lng (degrees) after dist_m metres on the initial bearing (degrees):
	 * res[0] latitude, res[1] longitude, in degrees.
	 */
	public static void computeNewCoordinatesDeg(double lat, double lng, double dist_m, double bearing_deg, double[] res) {
		double phi1 = Math.toRadians(lat);
		double lambda1 = Math.toRadians(lng);
		double theta = Math.toRadians(bearing_deg);
		// Angular distance in radians, on the same sphere radius as the distance computation.
		double delta = dist_m / EARTH_RADIUS;

		double phi2 = Math.asin(Math.sin(phi1) * Math.cos(delta) + Math.cos(phi1) * Math.sin(delta) * Math.cos(theta));
		double lambda2 = lambda1 + Math.atan2(Math.sin(theta) * Math.sin(delta) * Math.cos(phi1),
				Math.cos(delta) - Math.sin(phi1) * Math.sin(phi2));

		res[0] = Math.toDegrees(phi2);
		// Adding 540 before the modulo keeps the operand positive for longitudes above -540 and
		// lands in -180..180: 190 gives 730 % 360 - 180 = -170.
		res[1] = (Math.toDegrees(lambda2) + 540) % 360 - 180;
	}

	@Override
	public String toString() {
		return String.format("GeoPoint[%f, %f, acc: %.1f, time: %d, provider: %s]",
				latitude, longitude, accuracy, time, provider);
	}
}
