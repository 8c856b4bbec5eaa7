/*
 * Keeps the tracking flag and the screen mode (map, camera or background) and turns each
 * combination into settings for the notification service, the discrete GPS, orientation updates
 * and the server poller. setTracking, setMode and refresh all go through goToState, which applies
 * the services first, then stores the new flag and mode and notifies listeners. Poller results
 * feed back in: in background mode a connectivity failure sets a retry deadline that goToState
 * honours before restarting the poller.
 */
package com.ixdatia.common.settings;

import android.content.Context;
import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.AppCode;
import com.ixdatia.common.data.ServerOverlaysService;
import com.ixdatia.common.data.ServerPollerService;
import com.ixdatia.common.geo.OrientationService;
import com.ixdatia.common.services.DiscreteGPSService;
import com.ixdatia.common.utils.AppAssert;
import com.ixdatia.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TrackControlService { 

	public static final String TAG = "TrackControlService";
	public static final int MODE_MAP = 1;
	public static final int MODE_CAMERA = 2;
	public static final int MODE_BACKGROUND = 3;

	// delay before the poller is invoked again after the server could not be reached
	public static final long MODE_BG_POLLER_RETRY_INTERVAL = 60 * 1000L;

	private BatteryService battery;

	private ServerPollerService server_poller;

	private OrientationService orientation;

	private boolean tracking = false;

	private int mode = MODE_BACKGROUND;

	private long poller_invoke_timeout;

	private Class<?> notification_class;

	// event listeners

	private List<OnTrackControlListener> listeners = new ArrayList<OnTrackControlListener>();

	public interface OnTrackControlListener
	{
		void onTrackControlChanged(boolean tracking_changed, boolean mode_changed, Throwable error);
	}

	public void addListener(OnTrackControlListener listener) {
		listeners.add(listener);
	}

	public void removeListener(OnTrackControlListener listener) {
		listeners.remove(listener);
	}

	public void fireTrackControlChanged(boolean tracking_changed, boolean mode_changed, Throwable error) {
		for (OnTrackControlListener listener : listeners) {
			listener.onTrackControlChanged(tracking_changed, mode_changed, error);
		}
	}

	/**
	 * Only unhandled errors in background mode are claimed; no-response, invalid-response and
	 * timeout codes start the one-minute wait, other errors are just marked handled.
	 */
	private ServerPollerService.OnServerPollerResultsListener server_poller_results_listener = new ServerPollerService.OnServerPollerResultsListener() {
		public void onServerPollerResults(ServerPollerService server_poller, ServerPollerService.OnServerPollerResultsListener.ResultsEvent evt) {
			AppCode code = server_poller.currentCode();
			if (code != null && code.isError()) {
				Log.d(TAG, "onServerPollerResults() with error:" + code);
				if (mode == MODE_BACKGROUND && !evt.isHandled())
				{
					evt.setHandled();
					if (code == AppCode.E_NO_SERVER_RESPONSE || code == AppCode.E_INVALID_SERVER_RESPONSE || code == AppCode.E_RESPONSE_TIMEOUT) {
						Log.d(TAG, "poller could not reach server, set timeout for invoking poller...");
						setPollerInvokeTimeout();
					}
				}
			}
		}
	};

	public TrackControlService(Context ctx, ServerPollerService server_poller, OrientationService orientation, BatteryService battery, Class<?> notification_class)
	{
		this.server_poller = server_poller;
		this.server_poller.addResultsListener(server_poller_results_listener);
		this.orientation = orientation;
		this.battery = battery;
		this.notification_class = notification_class;
	}

	public void init()
	{
		// Derives the flag from whether the notification service is already running, so a running
		// service is reflected when this object is rebuilt.
		tracking = Utils.isNativeServiceRunning(notification_class);
	}

	public void setTracking(boolean tracking) {
		if (this.tracking != tracking) {
			// update state
			goToState(tracking, mode, true);

			// Holds even if goToState failed, because it assigns the flag after its catch block.
			AppAssert.isTrue(this.tracking == tracking);

			// track control changed > reset overlays
			ServerOverlaysService server_overlays = App.instance().getServerOverlays();
			// Runs only on an actual change of tracking.
			server_overlays.resetOverlays();
		}
	}

	public boolean isTracking() {
		return tracking;
	}

	/**
	 * Starts the given mode on orientation with true, where goToState passes false; orientation
	 * errors propagate, and an unknown mode fires the assertion.
	 */
	public void checkMode(int mode) throws Throwable
	{
		if (mode == MODE_MAP) {
			orientation.startMapMode(true);
		}
		else if (mode == MODE_CAMERA) {
			orientation.startCameraMode(true);
		}
		else if (mode == MODE_BACKGROUND) {
			orientation.startBackgroundLocation(true);
		}
		else {
			AppAssert.fire();
		}
	}

	public void setMode(int mode) {
		if (this.mode != mode) {
			// update state
			goToState(tracking, mode, true);

			// must be set here, even if error thrown
			AppAssert.isTrue(this.mode == mode);
		}
	}

	public int getMode() {
		return mode;
	}

	public boolean isMapOrCameraMode() {
		return (mode == MODE_MAP || mode == MODE_CAMERA);
	}

	public boolean isBackgroundMode() {
		return (mode == MODE_BACKGROUND);
	}

	public boolean isLowBatteryLevel() {
		return isLowBatteryLevel(mode);
	}

	public boolean isLowBatteryLevel(int mode) {
		// Low battery counts only in background mode, so map and camera are never throttled by it.
		return (mode == MODE_BACKGROUND && battery.isLowLevel());
	}

	public void setPollerInvokeTimeout() {
		// Example: a failure at t = 1000000 ms sets the deadline to 1060000; until then goToState
		// leaves a stopped poller stopped in background mode.
		poller_invoke_timeout = System.currentTimeMillis() + MODE_BG_POLLER_RETRY_INTERVAL;	// retry after the interval from current time
	}

	public boolean isPollerInvokeTimeoutPassed() {
		// Starts at 0, so before any failure the check passes.
		return (poller_invoke_timeout < System.currentTimeMillis());
	}

	public void refresh() {
		refresh(true);
	}

	/**
	 * Passes the current flag and mode, so the notification step, which needs a change in
	 * tracking, is skipped; services and poller are reapplied.
	 */
	public void refresh(boolean update_notification) {
		goToState(tracking, mode, update_notification);
	}

	private void goToState(boolean tracking, int mode, boolean update_notification) {

		Log.d(TAG, "goToState(), tracking:" + tracking +
				", mode:" + mode + ", update_notification:" + update_notification);

		try {

			// Notification

			if (update_notification && this.tracking != tracking) {
				if (tracking && !Utils.isNativeServiceRunning(notification_class)) {
					Log.d(TAG, "Start notification ...");
					Utils.startNativeService(notification_class);
				}
				else if (!tracking) {
					Log.d(TAG, "Stop notification ...");
					Utils.stopNativeService(notification_class);
				}
			}

			// Services

			DiscreteGPSService discrete_gps = App.instance().getDiscreteGPS();

			if (mode == MODE_MAP) {
				discrete_gps.setEnabled(false);
				orientation.startMapMode(false);
			}
			else if (mode == MODE_CAMERA) {
				discrete_gps.setEnabled(false);
				orientation.startCameraMode(false);
			}
			else if (mode == MODE_BACKGROUND) {
				// not tracking or low battery level: stop location updates
				if (!tracking || isLowBatteryLevel(mode)) {
					discrete_gps.setEnabled(false);
					orientation.stop();
				}
				else if (tracking) {
					discrete_gps.setEnabled(true);
					orientation.startBackgroundLocation(false);
				}
			}
			else {
				AppAssert.fire();	// mode must be valid!
			}

			// Server Poller

			if (mode == MODE_MAP) {
				server_poller.start();
			}
			else if (mode == MODE_CAMERA) {
				server_poller.start();
			}
			else if (mode == MODE_BACKGROUND) {
				// Background poller: start when tracking on good battery and the retry deadline
				// has passed; stop(false) on low battery or when not tracking at all; stop(true)
				// only when tracking is turning off now.
				if (tracking && !isLowBatteryLevel(mode)) {
					if (!server_poller.isStarted() && isPollerInvokeTimeoutPassed()) {
						server_poller.start();
					}
				}
				else if (tracking && isLowBatteryLevel(mode)) {
					server_poller.stop(false);
				}
				else if (this.tracking) {	// tracking is being switched off
					server_poller.stop(true);
				}
				else {
					// not tracking before or now - stop poller anyway
					server_poller.stop(false);
				}
			}
			else {
				AppAssert.fire();	// mode must be valid!
			}
		}
		catch (Throwable ex) {
			// On failure listeners first get an error call; the state below is still stored and a
			// second change call follows.
			ex.printStackTrace();
			fireTrackControlChanged(false, false, ex);
		}

		// Computed before the assignment so listeners learn which value moved; with no change both
		// are false, yet listeners are still called.
		boolean tracking_changed = this.tracking != tracking;
		boolean mode_changed = this.mode != mode;

		this.tracking = tracking;
		this.mode = mode;

		fireTrackControlChanged(tracking_changed, mode_changed, null);
	}
}
