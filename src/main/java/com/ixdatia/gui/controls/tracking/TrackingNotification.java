/*
 * Foreground service that keeps one ongoing status notification up while tracking runs. onCreate
 * subscribes to the server poller, orientation and battery services. The poller and orientation
 * callbacks record whether each is healthy and keep the latest error text, then post
 * showNotification to the UI thread. showNotification rebuilds the icon and text through
 * populateNotificationData. The first time it promotes the service to the foreground, and later it
 * updates the same notification. onDestroy removes the three subscriptions and cancels the
 * notification.
 */
package com.ixdatia.gui.controls.tracking;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.data.ServerPollerService;
import com.ixdatia.common.geo.OnOrientationChangedListener;
import com.ixdatia.common.geo.OrientationService;
import com.ixdatia.common.settings.BatteryService;
import com.ixdatia.common.settings.TrackControlService;
import com.ixdatia.common.utils.Utils;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.GuiUtils;
import com.ixdatia.gui.activities.helpers.NotificationHelper;
import com.ixdatia.hunting.R;

public class TrackingNotification extends Service {
	@SuppressWarnings("unused")
	public static final String TAG = "TrackingNotification";
	private int notification_icon;
	private String notification_title;
	private String notification_ticker;
	private String notification_content;
	private NotificationManager notify_manager;
	private TrackControlService track_control;
	private ServerPollerService server_poller;
	private OrientationService orientation;
	private BatteryService battery;
	/**
	 * False until the first showNotification run, and false again after removeNotification. It
	 * chooses between startForeground and notify, and while false the health flags are reset.
	 */
	private boolean is_notification_shown;
	/**
	 * Written by the poller listener. Both this flag and is_orientation_ok must be true for the OK
	 * icon and text.
	 */
	private boolean is_server_poller_ok;
	private boolean is_orientation_ok;
	/**
	 * Holds the text from whichever listener last reported a failure. It is shown only while a
	 * health flag is false and the battery is not low.
	 */
	private String error_message;

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate()");

		notify_manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		track_control = App.instance().getTrackControl();

		server_poller = App.instance().getPoller();
		// The listener fields are already assigned here because field initialisers run during
		// construction, before onCreate.
		server_poller.addResultsListener(server_poller_results_listener);

		orientation = App.instance().getOrientation();
		orientation.addChangedListener(orientation_changed_listener);

		battery = App.instance().getBattery();
		battery.subscribeBatteryBroadcast(this);

		notification_title = getString(R.string.app_name);
		notification_ticker = getString(R.string.tracking);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand(), intent:" + intent);
		// onStartCommand builds the notification directly on the calling thread. Listener updates
		// instead go through updateNotification.
		App.instance().getTrackControl().refresh(false);
		showNotification.run();

		// If the system kills the service, it is not recreated until something starts it again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy()");
		Utils.scheduleNativeService(getClass(), -1);
		server_poller.removeResultsListener(server_poller_results_listener);
		orientation.removeChangedListener(orientation_changed_listener);
		battery.unsubscribeBatteryBroadcast(this);
		removeNotification();
	}

	private void populateNotificationData() {
		// Before the first show, earlier failure flags are discarded, so a fresh notification
		// starts as OK until a listener reports otherwise.
		if (!is_notification_shown) {
			is_server_poller_ok = true;
			is_orientation_ok = true;
		}

		// A low battery overrides both health flags. For example, a poller error together with a
		// low battery gives the error icon with the low-battery text.
		if (track_control.isLowBatteryLevel()) {
			notification_icon = R.drawable.icon_notify_error;
			notification_content = getString(R.string.low_battery_level);
		} else {
			if (is_server_poller_ok && is_orientation_ok) {
				notification_icon = R.drawable.icon_notify_ok;
				notification_content = notification_ticker + " - " + getString(R.string.ok);
			} else {
				notification_icon = R.drawable.icon_notify_error;
				notification_content = error_message;
			}
		}
	}
	
	private void removeNotification() {
		Log.d(TAG, "RemoveNotification()");
		// A failure to cancel is only printed, so onDestroy still finishes and the shown flag is
		// still cleared.
		try {
			notify_manager.cancel(GuiUtils.TRACKING_NOTIFICATION_ID);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		
		is_notification_shown = false;
	}

	private void updateNotification() {
		// Listener callbacks rebuild the notification by posting the shared Runnable to the AppGui
		// UI thread rather than calling it inline.
		AppGui.instance().runOnUiThread(showNotification);
	}

	private Runnable showNotification = new Runnable() {

		@Override
		public void run() {
			Log.d(TAG, "showNotification()");
			populateNotificationData();

			Notification notification = new Notification(notification_icon, notification_ticker, System
					.currentTimeMillis());

			// Marks the notification as an ongoing event, so the user cannot clear it while
			// tracking runs.
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.setLatestEventInfo(getApplicationContext(), notification_title, notification_content, GuiUtils
					.getAppPendingIntent(TrackingNotification.this));

			if (is_notification_shown) {
				notify_manager.notify(GuiUtils.TRACKING_NOTIFICATION_ID, notification);
			} else {
				// The first show binds the notification to the service's foreground state. Later
				// runs reuse the same id through notify, so the entry is replaced rather than
				// duplicated.
				startForeground(GuiUtils.TRACKING_NOTIFICATION_ID, notification);
				is_notification_shown = true;
			}
		}
	};

	private ServerPollerService.OnServerPollerResultsListener server_poller_results_listener = new ServerPollerService.OnServerPollerResultsListener() {

		@Override
		public void onServerPollerResults(ServerPollerService server_poller,
				ServerPollerService.OnServerPollerResultsListener.ResultsEvent evt) {
			Log.d(TAG, "onServerPollerResults()");
			// Every poller result rewrites is_server_poller_ok, so a success clears an earlier
			// poller error. The error text is only overwritten on failure.
			if (server_poller.currentCode().isError()) {
				is_server_poller_ok = false;
				error_message = server_poller.currentMessage();
			} else {
				is_server_poller_ok = true;
			}
			updateNotification();
		}
	};

	private OnOrientationChangedListener orientation_changed_listener = new OnOrientationChangedListener() {

		@Override
		public void onOrientationChanged(OrientationService orientation, int event) {
			// Orientation events are ignored while the poller is failing, so the poller's error
			// text stays visible. Event values other than the three handled here change nothing.
			if (is_server_poller_ok) {
				if (event == LOCATION_SERVICE_NOT_AVAILABLE) {
					is_orientation_ok = false;
					error_message = getString(R.string.location_service_not_avail);
					updateNotification();
				} else if (event == POSITION_NOT_AVAILABLE) {
					is_orientation_ok = false;
					error_message = NotificationHelper.getPositionNotAvailableMsg(orientation);
					updateNotification();
				} else if (event == POSITION_CHANGED) {
					// A POSITION_CHANGED event marks orientation OK only when
					// isCurrentPositionApproximate returns true; otherwise the bad-accuracy text
					// is used. In both cases the notification is rebuilt.
					if (orientation.isCurrentPositionApproximate()) {
						is_orientation_ok = true;
					} else {
						is_orientation_ok = false;
						error_message = NotificationHelper.getPositionBadAccuracyMsg(orientation);
					}
					updateNotification();
				}
			}
		}
	};

}
