/*
 * Tracks the device's position and compass orientation for map, camera and background use, and
 * reports changes to registered listeners. Location fixes from the best fine-accuracy provider and
 * from the network provider reach onLocationChanged through two forwarding listeners; it filters
 * each fix, stores it as a GeoPoint and fires throttled position events. Magnetic and
 * accelerometer readings reach onSensorChanged, which turns each complete pair into
 * declination-corrected azimuth, pitch and roll. Position lookups fall back from a fixed position,
 * to the live fix, to last-known provider locations, to a position saved in custom values. One of
 * the start methods must run before updates arrive, and stop() unregisters everything and saves
 * the last fix.
 */
package com.ixdatia.common.geo;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.data.ServerPollerService;
import com.ixdatia.common.exceptions.LocationProviderDisabledException;
import com.ixdatia.common.exceptions.NoAccelSensorException;
import com.ixdatia.common.exceptions.NoLocationProviderException;
import com.ixdatia.common.exceptions.NoMagneticSensorException;
import com.ixdatia.common.services.CustomValuesService;
import com.ixdatia.common.settings.SettingsService;
import com.ixdatia.common.utils.MathUtils;
import com.ixdatia.common.utils.TrigMath;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class OrientationServiceImpl implements OrientationService, SensorEventListener, ServerPollerService.OnServerPollerResultsListener {
	private static final String TAG = "OrientationServiceImpl";

	private SettingsService settings;
	private CustomValuesService custom_values;
	private ServerPollerService server_poller;

	private LocationManager location_mgr;
	private SensorManager sensor_mgr;

	/**
	 * fireChanged iterates this list directly, so a listener must not add or remove listeners from
	 * inside its callback.
	 */
	private List<OnOrientationChangedListener> listeners = new ArrayList<OnOrientationChangedListener>();

	private GeoPoint position;
	private boolean position_acquired;
	/**
	 * When set, this position overrides every live or saved position returned by getPosition().
	 */
	private GeoPoint fixed_position;

	private Sensor magnetic_sensor;
	private Sensor accelerometer_sensor;

	/**
	 * The latest raw reading of each sensor is kept with a flag; the flag is cleared after each
	 * orientation is computed, so every result needs a new reading from both sensors.
	 */
	private float[] magnetic = new float[3];
	private boolean magnetic_valid = false;

	private float[] accel = new float[3];
	private boolean accel_valid = false;

	/**
	 * Scratch and output buffers reused on every sensor event to avoid allocating; orient_radians
	 * and orient_degrees are handed out to callers as-is.
	 */
	private float[] rot_matrix = new float[9];
	private float[] rot_matrix_camera = new float[9];
	private float[] tmp_orient = new float[3];
	private float[] orient_radians = new float[3];
	private int[] orient_degrees = new int[3];

	/**
	 * Added to the magnetic azimuth to turn it into a true-north heading; it stays 0 until a
	 * position is known.
	 */
	private float declination_deg = 0;
	private float declination_rad = 0;
	private boolean declination_inited;

	private String location_provider_name;
	private boolean location_provider_started;
	private boolean compass_sensors_started;

	private boolean camera_mode;


	public OrientationServiceImpl(Context ctx, SettingsService settings, CustomValuesService custom_values, ServerPollerService server_poller) {
		this.settings = settings;
		this.custom_values = custom_values;
		this.server_poller = server_poller;
		this.server_poller.addResultsListener(this);

		location_mgr = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
		sensor_mgr = (SensorManager)ctx.getSystemService(Context.SENSOR_SERVICE);
	}

	public void addChangedListener(OnOrientationChangedListener l) {
    	listeners.add(l);
    }
	public void removeChangedListener(OnOrientationChangedListener l) {
    	listeners.remove(l);
    }
    private void fireChanged(int evt) {
    	for(OnOrientationChangedListener l: listeners)
    		l.onOrientationChanged(this, evt);
    }

    /**
     * With check_only true, the start methods only check that a provider and sensors exist,
     * throwing if not, and register nothing.
     */
    public void startMapMode(boolean check_only) throws Throwable {
		Log.d(TAG, "startMapMode()");
		camera_mode = false;

		startLocationProvider(check_only);
		startCompassSensors(check_only, false);
	}

    /**
     * Unlike map mode, camera mode throws when the magnetic sensor or the accelerometer is
     * missing, and it remaps the axes in onSensorChanged.
     */
    public void startCameraMode(boolean check_only) throws Throwable {
		Log.d(TAG, "startCameraMode()");
		camera_mode = true;

		startLocationProvider(check_only);
		startCompassSensors(check_only, true);
	}

    /**
     * Keeps location updates running but unregisters the compass sensors, so position events then
     * come only from location fixes and server poller results.
     */
    public void startBackgroundLocation(boolean check_only) throws Throwable {
		Log.d(TAG, "startBackgroundLocation()");
		camera_mode = false;

		startLocationProvider(check_only);
		stopCompassSensors();
	}

	public boolean isCameraMode() {
		return camera_mode;
	}

	public void stop() {
		Log.d(TAG, "stop()");

		stopLocationProvider();
		stopCompassSensors();
	}

	public GeoPoint getPosition() {
		return getPosition(camera_mode);		
	}

	/**
	 * Resolution order: fixed position, then live fix, then a last-known provider location, then,
	 * only when fine is false, the saved position. With fine true, network fixes and saved
	 * positions are skipped, so the result may be null.
	 */
	public GeoPoint getPosition(boolean fine) {
		GeoPoint tmp_position;
		if(fixed_position != null) {
			tmp_position = fixed_position;
		} else if(position != null) {
			tmp_position = position;
		} else { // could happen on startup before the first loc event
			Log.d(TAG, "No position. Trying to get saved position...");
			tmp_position = null;
	
			Location location = getLastKnownLocation(fine);
			if(location != null) {
				tmp_position = createPosition(location);
			}
			
			if(tmp_position == null && !fine) {
				tmp_position = getSavedPosition();
			}
		}
		return tmp_position;
	}
	
	public void setPosition(GeoPoint new_position) {
		position = new_position;
	}
	
	 /**
	  * These three checks look only at the live fix and ignore any fixed position.
	  */
	 public boolean isCurrentPositionValid() {
		 return position == null ? false : position.isPositionValid();
	 }

	 public boolean isCurrentPositionApproximate() {
		 return position == null ? false : position.isPositionApproximate(); 
	 }

	 public boolean isCurrentPositionAccurate() {
		 return position == null ? false : position.isPositionAccurate(); 
	 }
	 
	/**
	 * Returns the internal array, so callers see later updates and any writes they make change the
	 * service's state.
	 */
	public float[] getOrientRadians() {
		return orient_radians;
	}

	public int[] getOrientDegrees() {
		return orient_degrees;
	}

	public String getAzimuthCode() {
		return GeoDirection.getCode(orient_degrees[0]);
	}

	/**
	 * The check compares references. Clearing the live fix makes getPosition() fall back to the
	 * fixed position, or, when it is set to null, to last-known locations until a new fix arrives;
	 * the event fired here is still subject to the position throttle.
	 */
	public void setFixedPosition(GeoPoint new_position) {
	 	if(fixed_position != new_position) {
		 	fixed_position = new_position;
			position = null;
			firePositionEvents();
		}
	}

	public boolean hasFixedPosition() {
		return fixed_position != null;
	}


    /**
     * The started flag stops a second registration of the listeners. The best provider is chosen
     * without requiring it to be enabled, so that a provider that exists but is off can be told
     * apart from none at all.
     */
    private void startLocationProvider(boolean check_only) throws Throwable {
    	if(!location_provider_started) {
    		Criteria criteria = new Criteria();
    		criteria.setAccuracy(Criteria.ACCURACY_FINE);
    		criteria.setAltitudeRequired(true);

        	location_provider_name = location_mgr.getBestProvider(criteria, false);
			if(StringUtils.isEmpty(location_provider_name)) {
				throw new NoLocationProviderException(); // No location provider is present, location is impossible
			} else if(!location_mgr.isProviderEnabled(location_provider_name)) {
				// Location provider is available but not enabled
				throw new LocationProviderDisabledException();
		    } else if(!check_only) {
	    		location_mgr.requestLocationUpdates(location_provider_name, LOCATION_SERVICE_REQUEST_FREQUENCY, LOCATION_SERVICE_REQUEST_DISTANCE, gps_position_listener);
	    		try {
	    			// The network provider is optional extra input; if it cannot be registered the
	    			// error is only printed, and the main provider keeps running.
	    			location_mgr.requestLocationUpdates("network", NETWORK_PROVIDER_REQUEST_FREQUENCY, NETWORK_PROVIDER_REQUEST_DISTANCE, network_position_listener);
	    		} catch(Throwable t) {
					t.printStackTrace();
	    		}
	    		location_provider_started = true;
	    		Log.i(TAG, "Location provider started");
		    }
	    }
    }

    private void stopLocationProvider() {
    	if(location_provider_started) {
    		location_mgr.removeUpdates(network_position_listener);
    		location_mgr.removeUpdates(gps_position_listener);
    		location_provider_started = false;
    		Log.i(TAG, "Location provider stopped");

    		// Saving on stop lets getSavedPosition() restore the position after a restart.
    		savePosition();
    	} else {
    		Log.i(TAG, "Location provider was already stopped");
    	}
    }

	/**
	 * When throw_if_unavailable is false, missing sensors are tolerated and nothing is registered,
	 * because registration needs both sensor types.
	 */
	private void startCompassSensors(boolean check_only, boolean throw_if_unavailable) throws Throwable {
    	List<Sensor> magnetic_sensors = sensor_mgr.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
		if(magnetic_sensors.size() == 0 && throw_if_unavailable) {
			throw new NoMagneticSensorException(); // Magnetic sensor is missing, orientation is impossible
		}
    	List<Sensor> accelerometer_sensors = sensor_mgr.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if(accelerometer_sensors.size() == 0 && throw_if_unavailable) {
			throw new NoAccelSensorException(); // Accelerometer is missing, orientation is impossible			
		}
    	if(!check_only && magnetic_sensors.size() > 0 && accelerometer_sensors.size() > 0) {
    		// These sensors are required for map and/or camera mode
    		magnetic_sensor = sensor_mgr.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    		if(magnetic_sensor == null) {
    			magnetic_sensor = magnetic_sensors.get(0);
    		}
			sensor_mgr.registerListener(this, magnetic_sensor, SensorManager.SENSOR_DELAY_NORMAL);

			accelerometer_sensor = sensor_mgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    		if(accelerometer_sensor == null) {
    			accelerometer_sensor = accelerometer_sensors.get(0);
    		}
			sensor_mgr.registerListener(this, accelerometer_sensor, SensorManager.SENSOR_DELAY_NORMAL);

			// Declination needs a position; if none exists yet, onSensorChanged keeps retrying on
			// every reading until one does.
			initDeclination();

			compass_sensors_started = true;
			Log.i(TAG, "Orientation sensors started");
    	}
    }

    private void initDeclination() {
    	if(!declination_inited) {
			GeoPoint pos = getPosition();
			if(pos != null) {
				// The current wall-clock time is passed because the geomagnetic model depends on
				// the date.
				GeomagneticField gmf = new GeomagneticField((float) pos.getLatitude(), (float) pos.getLongitude(), (float) pos.getAltitude(), System.currentTimeMillis());

				declination_deg = gmf.getDeclination();
				declination_rad = TrigMath.toRadians(declination_deg);

				declination_inited = true;
			}
    	}
    }

    private void stopCompassSensors() {
    	if(compass_sensors_started) {
    		sensor_mgr.unregisterListener(this, magnetic_sensor);
    		sensor_mgr.unregisterListener(this, accelerometer_sensor);
    		magnetic_sensor = null;
    		accelerometer_sensor = null;
    		compass_sensors_started = false;
    		Log.i(TAG, "Orientation sensors stopped");
    	}
    }

	/**
	 * A GPS fix is always tried first; network fixes only when fine is false; the emulator
	 * location is a last resort when settings report an emulator.
	 */
	private Location getLastKnownLocation(boolean fine) {
		Location location = getLastKnownGPSLocation();
		if(location == null && !fine) {
			location = getLastKnownNetworkLocation();
		}
		if(location == null && App.instance().getSettings().isEmulator()) {
			location = getEmulatorLocation();
		}
		return location;
	}

	private Location getLastKnownGPSLocation() {
		Location location;
		if(StringUtils.isNotBlank(location_provider_name)) {
			location = location_mgr.getLastKnownLocation(location_provider_name);
		} else {
			location = location_mgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if(location == null) {
			Log.d(TAG, "getLastKnownGPSLocation() is null");
			return null;
		} else {
			// The stored delta is the device clock minus the GPS fix time, recorded by
			// saveGpsTimeDeltaAndAdjust. A delta of 0 means none has been recorded, so the fix's
			// clock cannot be corrected and it is rejected.
			long gps_time_delta = getGpsTimeDelta();
			if(gps_time_delta == 0) {
				Log.d(TAG, "getGpsTimeDelta() is zero");
				return null;
			} else {
				// For example, fix time 1,000,000 plus delta 2,000 gives 1,002,000, which must lie
				// within the timeout of now in either direction.
				long adjusted_time = location.getTime() + gps_time_delta;
				if(Math.abs(System.currentTimeMillis() - adjusted_time) > VALID_LAST_KNOWN_GPS_POSITION_TIMEOUT) {
					Log.d(TAG, "getLastKnownGPSLocation() timed out (cur:" + System.currentTimeMillis() + "; adjusted time:" + adjusted_time + ")");
					return null;
				}
				// The corrected time is written back so that later age comparisons in
				// isNewLocationAcceptable use the device clock.
				location.setTime(adjusted_time);
				Log.d(TAG, "Got position from getLastKnownGPSLocation()");
			}
		}
		return location;
	}

	private Location getLastKnownNetworkLocation() {
		Location location = location_mgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if(location == null) {
			Log.d(TAG, "getLastKnownNetworkLocation() is null");
			return null;
		} else {
			// Network fix times are compared to the device clock without correction.
			if(Math.abs(System.currentTimeMillis() - location.getTime()) > VALID_LAST_KNOWN_NETWORK_POSITION_TIMEOUT) {
				Log.d(TAG, "getLastKnownNetworkLocation() timed out");
				return null;
			}
			Log.d(TAG, "Got position from getLastKnownNetworkLocation()");
		}
		return location;
	}

	private Location getEmulatorLocation() {
		// Fixed coordinates with an empty provider name, used only when settings report an
		// emulator.
		Location location = new Location("");
		location.setAccuracy(15);
		location.setLatitude(50.40);
		location.setLongitude(30.62);
		location.setAltitude(30);
		return location;
	}

	// Decides whether a new fix should replace the current position, based on its age, provider and accuracy
	private boolean isNewLocationAcceptable(Location new_location) {
		// With no current fix, anything is accepted.
		boolean is_acceptable = true;
		if(position != null) {
			long time_delta = new_location.getTime() - position.getTime();

			// A fix more than 30 s newer always wins. A fix more than 5 s newer from the same
			// provider also wins. Otherwise a less accurate fix is rejected if it is worse by more
			// than 20 m or comes from another provider. Example: current GPS 10 m; a network fix
			// 10 s later at 50 m gives delta 40 and a different provider, so it is rejected.
			boolean is_significantly_newer = time_delta > 30000;
			boolean is_newer = time_delta > 5000;

			if(!is_significantly_newer) {
				boolean is_same_provider = isSameProvider(position.getProvider(), new_location.getProvider());
				if(!is_newer || !is_same_provider) {
					// Location accuracy is a radius, so a larger value means a worse fix and a
					// positive delta means the new fix is less accurate.
					int accuracy_delta = (int)(new_location.getAccuracy() - position.getAccuracy());
					boolean is_less_accurate = accuracy_delta > 0;
					if(is_less_accurate && (accuracy_delta > 20 || !is_same_provider)) {
						is_acceptable = false;
					}
				}
			}
		}
		return is_acceptable;
	}

	private GeoPoint createPosition(Location location) {
		float accuracy = location.getAccuracy();
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();

		Log.d(TAG, "Accuracy: " + accuracy + ", Provider: " + location.getProvider() + ", Time: " + location.getTime());

		GeoPoint pos = null;

		// Fixes that fail GeoPoint's validity check give null, and onLocationChanged then stores
		// null as the position.
		if(GeoPoint.isPositionValid(accuracy, latitude, longitude)) {
			pos = new GeoPoint();
			pos.setProvider(location.getProvider());
			pos.setTime(location.getTime());
			pos.setAccuracy(accuracy);
			pos.setLatitude(latitude);
			pos.setLongitude(longitude);
			pos.setAltitude(location.getAltitude());
			// The server poller may correct the altitude of the new point; onServerPollerResults
			// repeats this for the stored position when new results arrive.
			server_poller.adjustAltitude(pos);
		}

		return pos;
	}

	private boolean isSameProvider(String provider1, String provider2) {
		return StringUtils.equals(provider1, provider2);
	}

    private void firePositionEvents() {
		long cur_uptime_millis = SystemClock.uptimeMillis();
		// At most one batch of position events per callback interval, measured on the uptime clock
		// so that wall-clock changes do not affect it. Calls inside the interval are dropped, not
		// queued.
		if(cur_uptime_millis - last_position_changed_uptime_millis > POSITION_CHANGED_CALLBACK_FREQUENCY) {
			GeoPoint position = getPosition();
			if(position == null) {
				fireChanged(OnOrientationChangedListener.POSITION_NOT_AVAILABLE); // no position at all
			} else {
				// position_acquired is set only in onLocationChanged and is cleared here, so
				// POSITION_ACQUIRED fires once for each first fix.
				if(position_acquired) {
					fireChanged(OnOrientationChangedListener.POSITION_ACQUIRED); // this is the very first position
					position_acquired = false;
				}

				if(!position.isPositionAccurate()) {
					fireChanged(OnOrientationChangedListener.POSITION_BAD_ACCURACY); // the position is not very accurate
				}

				fireChanged(OnOrientationChangedListener.POSITION_CHANGED); // just a fix of any accuracy and position
			}
			last_position_changed_uptime_millis = cur_uptime_millis;
		}
	}

    // Saves the current position when the location provider stops, so that getSavedPosition() can restore it later
	private void savePosition() {
		if(position != null) {
			// Coordinates are stored as floats, so a restored position loses some precision
			// compared with the live fix.
			custom_values.putLong("position_time", position.getTime());
			custom_values.putFloat("position_accuracy", position.getAccuracy());
			custom_values.putFloat("position_latitude", (float) position.getLatitude());
			custom_values.putFloat("position_longitude", (float) position.getLongitude());
			custom_values.putFloat("position_altitude", (float) position.getAltitude());
		}
	}

	private GeoPoint getSavedPosition() {
		GeoPoint pos = null;

		long time = custom_values.getLong("position_time", 0);
		// A time of 0 means no position was ever saved; the restored point has no provider, and
		// any missing field reads as 0.
		if(time == 0) {
			Log.d(TAG, "getSavedPosition() no time");
		} else {
			if(Math.abs(System.currentTimeMillis() - time) > VALID_SAVED_POSITION_TIMEOUT) {
				Log.d(TAG, "getSavedPosition() timed out");
			} else {
				pos = new GeoPoint();
				pos.setTime(time);
				pos.setAccuracy(custom_values.getFloat("position_accuracy", 0));
				pos.setLatitude(custom_values.getFloat("position_latitude", 0));
				pos.setLongitude(custom_values.getFloat("position_longitude", 0));
				pos.setAltitude(custom_values.getFloat("position_altitude", 0));
				Log.d(TAG, "Got saved position from getSavedPosition()");
			}
		}
		return pos;
	}

	private void saveGpsTimeDeltaAndAdjust(Location location) {
		// Only GPS fixes are used. The offset between the device clock and the GPS time is stored
		// for getLastKnownGPSLocation, and the fix is then restamped with the current time.
		if(location != null && isSameProvider(location.getProvider(), LocationManager.GPS_PROVIDER)) {
			long current_time = System.currentTimeMillis();
			custom_values.putLong("position_gps_time_delta", current_time - location.getTime());
			Log.d(TAG, "position_gps_time_delta=" + (current_time - location.getTime()));
			location.setTime(current_time);
		}
	}

	private long getGpsTimeDelta() {
		long gps_time_delta = custom_values.getLong("position_gps_time_delta", 0);
		Log.d(TAG, "getGpsTimeDelta()=" + gps_time_delta);
		return gps_time_delta;
	}


	public void onLocationChanged(Location location) {
		// The restamp must happen before the acceptance check, because that check compares fix
		// times.
		saveGpsTimeDeltaAndAdjust(location);
    	if(isNewLocationAcceptable(location)) {
			Log.d(TAG, "New location acceptable: " + location.getProvider() + "; acc=" + location.getAccuracy());
			GeoPoint new_position = createPosition(location);
			// Only a change from no fix to a valid fix counts as the first position.
			if(position == null && new_position != null) {
				// first position
				position_acquired = true;
			}
			position = new_position;
    		firePositionEvents();
    	} else {
			Log.d(TAG, "New location skipped: " + location.getProvider() + "; acc=" + location.getAccuracy());
		}
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.d(TAG, "onStatusChanged(), provider: " + provider + ", status: " + status);
		// Status 0 is the platform's out-of-service status; only the main provider's status is
		// reported, and the network provider's is ignored.
		if(status == 0) {
			if (isSameProvider(provider, location_provider_name)) {
				// The main provider went out of service
				fireChanged (OnOrientationChangedListener.LOCATION_SERVICE_NOT_AVAILABLE);
			}
		}
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
		Log.d(TAG, "LOCATION_SERVICE_NOT_AVAILABLE(2): " + provider);
		if(isSameProvider(provider, location_provider_name)) {
			// The main provider was disabled
			fireChanged(OnOrientationChangedListener.LOCATION_SERVICE_NOT_AVAILABLE);
		}
	}


	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
    	int type = event.sensor.getType();
    	if(type == Sensor.TYPE_MAGNETIC_FIELD) {
    		magnetic[0] = event.values[0];
    		magnetic[1] = event.values[1];
    		magnetic[2] = event.values[2];
    		magnetic_valid = true;
    	} else if (type == Sensor.TYPE_ACCELEROMETER) {
    		accel[0] = event.values[0];
    		accel[1] = event.values[1];
    		accel[2] = event.values[2];
    		accel_valid = true;
    	}
    	
    	if(magnetic_valid && accel_valid) {
			// The inclination matrix is not needed, so null is passed for it.
			SensorManager.getRotationMatrix(rot_matrix, null, accel, magnetic);
			if(camera_mode) {
				// For a device held upright, the device Z axis becomes the reference Y axis, so
				// the angles describe where the back of the device points rather than where its
				// top points.
				SensorManager.remapCoordinateSystem(rot_matrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, rot_matrix_camera);
				SensorManager.getOrientation(rot_matrix_camera, tmp_orient);
			} else {
				SensorManager.getOrientation(rot_matrix, tmp_orient);
			}

			if(!declination_inited) {
				initDeclination();
			}

    		//0 degree is magnetic north, PI/2 == east, -PI/2 == west, PI or -PI is south, setting to 0-2PI (normalizing to north)
			orient_radians[0] = MathUtils.filter_0_2PI(MathUtils.norm_0_2PI(tmp_orient[0] + declination_rad), orient_radians[0]);
    		//-PI to PI, pitch, lifting the top of the phone will give negative angle, [-PI..-PI/2..0..+PI/2..+PI]
			orient_radians[1] = MathUtils.filter_MPI_PI(tmp_orient[1], orient_radians[1]);
    		//[+PI...0...-PI], rotating the phone clockwise will give negative values here, rotating counter clockwise gives positive values
			orient_radians[2] = MathUtils.filter_MPI_PI(tmp_orient[2], orient_radians[2]);

    		// Converted from the filtered radians and truncated toward zero, so 359.9° becomes
    		// 359.
    		orient_degrees[0] = (int)Math.toDegrees(orient_radians[0]);
    		orient_degrees[1] = (int)Math.toDegrees(orient_radians[1]);
    		orient_degrees[2] = (int)Math.toDegrees(orient_radians[2]);

    		magnetic_valid = false;
    		accel_valid = false;

    		long cur_uptime_millis = SystemClock.uptimeMillis();
    		// ORIENTATION_CHANGED is throttled like position events, while
    		// ORIENTATION_CHANGED_FAST below fires for every computed orientation.
    		if(cur_uptime_millis - last_orientation_changed_uptime_millis > ORIENTATION_CHANGED_CALLBACK_FREQUENCY) {
    			last_orientation_changed_uptime_millis = cur_uptime_millis;

    			fireChanged (OnOrientationChangedListener.ORIENTATION_CHANGED); // orientation is notified less frequently than position or other sensors due to the super fast refreshes
    		}

    		fireChanged (OnOrientationChangedListener.ORIENTATION_CHANGED_FAST); // notification about every new orientation computed from the sensors
    	}
    	
    	// Called for every sensor event, even one that completes no pair; the throttle inside
    	// keeps position events limited while the sensors run.
    	firePositionEvents();
	}

	/**
	 * These hold the uptime of the last throttled notification; starting at 0 lets the first event
	 * through at once.
	 */
	private long last_orientation_changed_uptime_millis = 0;
	private long last_position_changed_uptime_millis = 0;


	/**
	 * Both listeners only forward to the outer methods, so fixes from the network and main
	 * providers go through the same filtering; having two objects lets each be removed separately.
	 */
	private LocationListener network_position_listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			OrientationServiceImpl.this.onLocationChanged (location);
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			OrientationServiceImpl.this.onStatusChanged (provider, status, extras);
		}
		@Override
		public void onProviderEnabled(String provider) {
			OrientationServiceImpl.this.onProviderEnabled (provider);
		}
		@Override
		public void onProviderDisabled(String provider) {
			OrientationServiceImpl.this.onProviderDisabled (provider);
		}
	};

	private LocationListener gps_position_listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			OrientationServiceImpl.this.onLocationChanged (location);
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			OrientationServiceImpl.this.onStatusChanged (provider, status, extras);
		}
		@Override
		public void onProviderEnabled(String provider) {
			OrientationServiceImpl.this.onProviderEnabled (provider);
		}
		@Override
		public void onProviderDisabled(String provider) {
			OrientationServiceImpl.this.onProviderDisabled (provider);
		}
	};


	@Override
	public void onServerPollerResults(ServerPollerService server_poller, ServerPollerService.OnServerPollerResultsListener.ResultsEvent evt) {
		// Nothing is done when the poller reports an error code.
		if(!server_poller.currentCode().isError()) {
			if(position != null) {
				// if the position was found previously
				server_poller.adjustAltitude(position);
			}
			// Without running sensors, nothing else would report the adjusted altitude in map or
			// camera mode, so a position event batch is posted to the handler.
			if (!compass_sensors_started && App.instance().getTrackControl().isMapOrCameraMode()) {
				// compass sensors are not running, so position events are not fired from onSensorChanged()
				Log.d(TAG, "sensors are not available");
				handler.post(fire_pos_events_runnable());
			}
		}
	}

	private Runnable fire_pos_events_runnable() {
		return new Runnable() {
			public void run() {
				OrientationServiceImpl.this.firePositionEvents();
			}
		};
	}

	/**
	 * Created when this object is constructed, so it posts to that thread's looper; the
	 * constructing thread must have one.
	 */
	private Handler handler = new Handler();

}
