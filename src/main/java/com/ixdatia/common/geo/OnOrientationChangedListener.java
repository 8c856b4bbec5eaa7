package com.ixdatia.common.geo;

/**
 * Receives orientation and position events from an OrientationService; event codes are the int
 * constants below.
 */
public interface OnOrientationChangedListener {

	// @formatter:off
	/** position acquired, but not precise or not yet accurate, i.e. <b>orientationService.getPosition()</b> could return value, but it's not accurate enough to be used for tracing etc. */
	public static final int POSITION_ACQUIRED = 1;
	
	
	/** Platform's position changed from the previous known position. */
	public static final int POSITION_CHANGED = 2;
	
	/** Location service stopped for some reason - location provider turned off, airplane mode on etc */
	public static final int LOCATION_SERVICE_NOT_AVAILABLE = 3;	
	
	/** no current position is available */
	public static final int POSITION_NOT_AVAILABLE = 4;	
	
	/** no precise enough position estimation is available */
	public static final int POSITION_BAD_ACCURACY = 5;	
	
	/** Orientation changed, a wider code than POSITION_CHANGED containing sensors information (magnetometer, acceleration etc). */
	public static final int ORIENTATION_CHANGED = 6;

	/** Orientation changed quickly; use this event where high speed matters - i.e. for orientation map rotating, AR rendering etc*/
	public static final int ORIENTATION_CHANGED_FAST = 7;
	// @formatter:on

	/**
	 * Occurs when the status of the service changes
	 * 
	 * @param event
	 *            type of event, event codes defined in this class, as constants
	 */
	void onOrientationChanged(OrientationService orientationService, int event);

}
