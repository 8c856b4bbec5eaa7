package com.ixdatia.common.geo;

/**
 * Location and compass service: starts modes, reports position and orientation, and notifies
 * listeners.
 */
public interface OrientationService {
	/**
	 * new location triggers when moved beyond this distance, meters. this is important for battery consumption
	 * */
	public static final float LOCATION_SERVICE_REQUEST_DISTANCE = 3;
	/**
	 * new location triggers when moved beyond this distance, meters. this is important for battery consumption
	 **/
	public static final float NETWORK_PROVIDER_REQUEST_DISTANCE = 30;

	/**
	 * When this accuracy is reached, the position counts as accurate, meters
	 * */
	public static final float ACCURATE_DISTANCE_ACCURACY = 20;

	/**
	 * When this accuracy is reached, it counts as ok-approximation of the current location, meters
	 * */
	public static final float APPROXIMATE_DISTANCE_ACCURACY = 100;

	/**
	 * How frequent the compass orientation values are fetched, milliseconds
	 * */
	public static final long ORIENTATION_CHANGED_CALLBACK_FREQUENCY = 200;

	/***
	 * How frequent the calls to OnOrientationChangedListener.onOrientationChanged() happen, milliseconds
	 * 
	 * This is not frequency of service location manager requests!
	 * */
	public static final long POSITION_CHANGED_CALLBACK_FREQUENCY = 5 * 1000;

	/**
	 * How much time (milliseconds) passes before notification about bad or absent location change.
	 * */
	public static final long POSITION_CHANGED_SIGNIFICANT_TIMEOUT = 30 * 1000;

	/**
	 * How long a saved position stays valid, milliseconds
	 * */
	public static final float VALID_SAVED_POSITION_TIMEOUT = 1000 * 60 * 10;

	/**
	 * visibility radius, meters
	 * */
	public static final float VISIBILITY_RADIUS = 10 * 1000;

	/**
	 * Distance accuracy in meters, 2 * 1000 = 2000.
	 */
	public static final float VALID_POSITION_DISTANCE_ACCURACY =  2 * 1000;

	/** New location real frequency, milliseconds */
	public static final long LOCATION_SERVICE_REQUEST_FREQUENCY = 2 * 1000; // 2 seconds;

	/**
	 * Network location is requested every 20 seconds, ten times less often than the 2 second GPS
	 * rate, to save battery.
	 */
	public static final long NETWORK_PROVIDER_REQUEST_FREQUENCY = 20 * 1000; // 20 seconds;	
	
	/** How long a last known GPS position stays valid, milliseconds */
	public static final float VALID_LAST_KNOWN_GPS_POSITION_TIMEOUT = 1000 * 60 * 60;

	/**
	 * How long a last known network provider position stays valid, milliseconds
	 */
	public static final float VALID_LAST_KNOWN_NETWORK_POSITION_TIMEOUT = 1000 * 60 * 60;

	/**
	 * The three accuracy checks map to the 20 m accurate and 100 m approximate limits and
	 * validity.
	 */
	boolean isCurrentPositionApproximate();

	/**
	 * With check_only a start mode only checks that location can be had; otherwise callers must
	 * call stop() to release location updates.
	 */
	public void startBackgroundLocation(boolean check_only) throws Throwable;

	public void startMapMode(boolean check_only) throws Throwable;

	public void startCameraMode(boolean check_only) throws Throwable;

	public void stop();

	/**
	 * Unlike getPosition(boolean), this takes no flag: it asks for a fine position in camera
	 * mode.
	 */
	public GeoPoint getPosition();

	boolean isCurrentPositionAccurate();
	
	/** returns current orientation (OpenGL coordinates) in radians */
	public float[] getOrientRadians();

	/** returns current orientation (OpenGL coordinates) in degrees */
	public int[] getOrientDegrees();

	/** returns azimuth code for the current orientation */
	public String getAzimuthCode();

	/**
	 * Listeners get the event codes defined in OnOrientationChangedListener.
	 */
	public void addChangedListener(OnOrientationChangedListener listener);

	public void removeChangedListener(OnOrientationChangedListener listener);

	boolean isCurrentPositionValid();

	/** set POI for which to use fixed location */
	public void setFixedPosition(GeoPoint pos);

	public boolean hasFixedPosition();

	boolean isCameraMode();

	/** returns active position (either current or locked) without acquiring it */
	GeoPoint getPosition(boolean fine);

	void setPosition(GeoPoint pos);
}
