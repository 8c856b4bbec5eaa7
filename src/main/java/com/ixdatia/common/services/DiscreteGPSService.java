/*
 * Runs bounded rounds of position fixing while enabled. A round starts by arming a five-minute
 * overall timeout and telling listeners it is on. Each POSITION_CHANGED event then either ends the
 * round on an accurate fix, or counts an approximate fix and re-arms a 30-second timeout. Rounds
 * that end through a fix or a timeout go through stop. stop cancels both timers, stops
 * orientation, reports the best position kept by savePosition, passes the 15 000 ms interval to
 * the scheduler and may start the server poller. The timers run on a Handler bound to the
 * constructing thread's looper.
 */
package com.ixdatia.common.services;

import android.os.Handler;
import android.util.Log;

import com.ixdatia.common.data.ServerPollerService;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.geo.OnOrientationChangedListener;
import com.ixdatia.common.geo.OrientationService;
import com.ixdatia.common.settings.TrackControlService;
import com.ixdatia.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DiscreteGPSService {

	private static final String TAG = "DiscreteGPSService";
	/**
	 * Values in milliseconds: 15 000 is passed to scheduleNativeService after a round, 300 000
	 * caps a whole round, and 30 000 is allowed between approximate fixes.
	 */
	public static final long MODE_BG_GPS_INTERVAL = 15 * 1000;
	public static final long MODE_BG_GPS_TIMEOUT = 5 * 60 * 1000;
	public static final long MODE_BG_POSITION_TIMEOUT = 30 * 1000;
	
	private OrientationService orientation;
	private ServerPollerService server_poller;
	private TrackControlService track_control;
	private Class<?> notification_class;
	
	private Handler handler = new Handler();
	private boolean enabled;	
	
	private boolean started;
	private GeoPoint position;
	/**
	 * Approximate fixes seen in the current round; the third one ends the round. It is reset on
	 * start and on a bad position.
	 */
	private int counter_apx; 

	public interface OnDiscreteGPSListener {
		public static final int DISCRETE_GPS_ON = 1;
		public static final int DISCRETE_GPS_OFF = 2;
		
		public void onDiscreteGPSChanged(int event, GeoPoint position);
	}

	private List<OnDiscreteGPSListener> listeners = new ArrayList<OnDiscreteGPSListener>();
	
	public DiscreteGPSService(ServerPollerService server_poller,
			OrientationService orientation, TrackControlService track_control, 
			Class<?> notification_class) {
		this.server_poller = server_poller;
		this.orientation = orientation;
		// Field initializers run before the constructor body, so orientation_changed_listener is
		// already set when it is registered here.
		this.orientation.addChangedListener(orientation_changed_listener );
		this.track_control = track_control;
		this.notification_class = notification_class;
	}
	
	public void addListener(OnDiscreteGPSListener listener) {
		listeners.add(listener);
	}

	public void removeListener(OnDiscreteGPSListener listener) {
		listeners.remove(listener);
	}

	public void fireDiscreteGPSChanged(int event, GeoPoint position) {
		for (OnDiscreteGPSListener listener: listeners) {
			listener.onDiscreteGPSChanged(event, position);
		}
	}
	

	
	public void setEnabled(boolean enabled) {
		Log.d(TAG, "setEnabled(): " + enabled);
		// Repeated calls with the same value do nothing. Disabling cancels timers, resets started
		// and passes -1 to the scheduler but does not stop orientation.
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (this.enabled) {
				start();
			} else {
				handler.removeCallbacks(gps_timeout);
				handler.removeCallbacks(position_timeout);	
				started = false;
				Utils.scheduleNativeService(notification_class, -1);				
			}
		}
	}
	
	private void start() {
		// The started guard keeps later position events in the same round from clearing the saved
		// position or re-arming the overall timeout.
		if (!started) {
			position = null;
			counter_apx = 0;
			handler.postDelayed(gps_timeout, MODE_BG_GPS_TIMEOUT);	
			started = true;
			fireDiscreteGPSChanged(OnDiscreteGPSListener.DISCRETE_GPS_ON, null);
		}
	}
	
	private OnOrientationChangedListener orientation_changed_listener = 
			new OnOrientationChangedListener() {

				@Override
				public void onOrientationChanged(OrientationService orientation,
						int event) {
					if (event == POSITION_CHANGED) {   
						Log.d(TAG, "POSITION_CHANGED");						
						if (enabled) {
							// A position event that arrives after a round has ended starts a new
							// round before the fix is judged.
							start();
							GeoPoint pos = orientation.getPosition();
							if (pos != null && pos.isPositionAccurate()) {
								onAccuratePosition(pos);
							} else if (pos != null && pos.isPositionApproximate()) {
								onApproximatePosition(pos);
							} else {
								Log.d(TAG, "bad position");
								// A bad or null position clears the approximate count, so a bad
								// reading between approximate fixes restarts the count of three.
								counter_apx = 0;								
							}
						} 
					}	
									
				}
				
			};
	
	private void onAccuratePosition(GeoPoint position) {
		Log.d(TAG, "onAccuratePosition(), position: " + position);
		savePosition(position);
		stop(true);
	}
	
	private void onApproximatePosition(GeoPoint position) {
		Log.d(TAG, "onApproximatePosition(), position: " + position);
		counter_apx++;
		savePosition(position);
		// Example: approximate fixes with accuracy 50, 30 and 40. The first two set the count to 1
		// and 2 and re-arm the 30 s timeout; the third ends the round with the 30 fix kept.
		if (counter_apx >= 3) {
			stop(true);
		} else {
			handler.removeCallbacks(position_timeout);	
			handler.postDelayed(position_timeout, MODE_BG_POSITION_TIMEOUT);			
		}
	}	
	
	private void stop(boolean trigger_post) {
		Log.d(TAG, "stop()");
		handler.removeCallbacks(gps_timeout);	
		handler.removeCallbacks(position_timeout);
		orientation.stop();
		started = false;
		fireDiscreteGPSChanged(OnDiscreteGPSListener.DISCRETE_GPS_OFF, position);			
		Utils.scheduleNativeService(notification_class, MODE_BG_GPS_INTERVAL);
		// The poller is started only when a post was asked for, tracking is on, the poller's
		// invoke timeout has passed and the poller is not already interacting.
		if (trigger_post && track_control.isTracking() &&
				track_control.isPollerInvokeTimeoutPassed() &&
				!server_poller.inInteraction()) {
			Log.d(TAG, "trigger post ...");
			server_poller.start();
		}
	}
	
	private void savePosition(GeoPoint position) {
		if (position != null) {
			// A fix whose accuracy value is smaller or equal replaces the saved one, so on a tie
			// the later fix wins.
			if (this.position == null ||
					this.position.getAccuracy() >= position.getAccuracy()) {
				this.position = position;
			}			
		}
	}
	
	private Runnable gps_timeout = new Runnable() {

		@Override
		public void run() {
			Log.d(TAG, "gps_timeout fired");
			// Both timeouts push the best saved position, which may be null, back to orientation,
			// and trigger a post only if a position was saved.
			orientation.setPosition(position);
			stop(position != null);
		}
		
	};
	
	private Runnable position_timeout = new Runnable() {

		@Override
		public void run() {
			Log.d(TAG, "position_timeout fired");
			orientation.setPosition(position);
			stop(position != null);
		}
		
	};
}
