/*
 * Turns orientation events and server poller results into toasts, dialogs and posted messages for
 * the user. Connection error dialogs are de-duplicated through the static last_shown_error_code,
 * which only a retry click or toggleConnectionState clears. Two notes are shown only once: the
 * demo mode note, tracked by a flag in settings, and the max tracks warning, tracked by a
 * persisted key in custom values that resetMaxTracksCountMessage clears. The helper also sets the
 * connection button state from the poller status and builds the position warning texts.
 */
package com.ixdatia.gui.activities.helpers;

import android.content.DialogInterface;
import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.AppActivityTypes;
import com.ixdatia.common.AppCode;
import com.ixdatia.common.data.Dao;
import com.ixdatia.common.data.ServerPollerService;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.geo.OnOrientationChangedListener;
import com.ixdatia.common.geo.OrientationService;
import com.ixdatia.common.services.CustomValuesService;
import com.ixdatia.common.settings.SettingsService;
import com.ixdatia.common.settings.TrackControlService;
import com.ixdatia.common.utils.Utils;
import com.ixdatia.common.utils.converters.DistanceConverter;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.activities.base.AppActivity;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.gui.controls.ToastHelper;
import com.ixdatia.gui.controls.buttons.ConnectionCtrlBtn;
import com.ixdatia.hunting.R;

import org.apache.commons.lang.StringUtils;

public class NotificationHelper {
	public static final String TAG = "NotificationHelper";
	
	/**
	 * Key in custom values that records whether the max tracks warning has been shown.
	 */
	private static final String max_tracks_count_message = "max_tracks_count_message";
	/**
	 * Last connection error code shown in a dialog, or null; only the three connection error codes
	 * ever set it.
	 */
	private static AppCode last_shown_error_code;
	
	
	public static void handleOnOrientationChanged(OrientationService orientation, int event) {
		if (event==OnOrientationChangedListener.LOCATION_SERVICE_NOT_AVAILABLE) {
			// When location services are missing, polling and orientation are both stopped before
			// the dialog appears, and dismissing the dialog leads to the dashboard.
			App.instance().getPoller().stop(true);
			orientation.stop();
			MessageBox.showInfo(R.string.location_service_not_avail, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					AppGui.instance().showActivity(AppActivityTypes.DASHBOARD);
				}
			});
			
		} else if (event==OnOrientationChangedListener.POSITION_NOT_AVAILABLE) {
			ToastHelper.show(getPositionNotAvailableMsg(orientation));
			
		} else if (event==OnOrientationChangedListener.POSITION_BAD_ACCURACY) {
			AppActivity activity = AppGui.instance().currentAppActivity();
			if (activity!=null) {
				// In demo mode the map screen is exempt from accuracy toasts.
				boolean demo_map = App.instance().getSettings().isDemoMode() && activity.getActivityType()==AppActivityTypes.MAP;
				// Do not show when dialog is open, or when demo mode is active for MAP screen
				if (!AppGui.instance().isDialogShowing() && !demo_map) {
					String message = getPositionBadAccuracyMsg(orientation);		
					ToastHelper.show(message);
				}
			}
		}
	}

	
	public static void handleOnServerPollerResults(final ServerPollerService server_poller,
			ServerPollerService.OnServerPollerResultsListener.ResultsEvent evt) {
		final AppCode code = server_poller.currentCode();
		// A null code counts as success; the demo mode note is then shown at most once, and only
		// in the foreground on MAP or CAMERA with a group joined.
		if (code==null || !code.isError()) {
			SettingsService settings = App.instance().getSettings();
			if ( !settings.demoModeNotificationShown() &&
					AppGui.instance().isAppForeground()) {
				AppActivityTypes cur_at = AppGui.instance().currentAppActivity().getActivityType(); 
				if ((cur_at==AppActivityTypes.MAP || cur_at==AppActivityTypes.CAMERA)) { 
					if (settings.isDemoMode()) {
						if (server_poller.groupJoined()) {
							showDemoModeNotification();
						}
					}
				}
			}
		} else if ( AppGui.instance().isAppForeground() && !evt.isHandled() ) {
			// Marking the event handled makes any later pass of the same event skip this branch,
			// so one error produces at most one message.
			evt.setHandled();

			// Show error message to user
			final String current_message = server_poller.currentMessage();
			AppGui.instance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String message;
					// Only E_USER_NOT_FOUND swaps the poller's message for a local string; every
					// other error shows the poller's text.
					if (code==AppCode.E_USER_NOT_FOUND)
						message = getString(R.string.E_USER_NOT_FOUND);
					else
						message = current_message;
					
					if (code==AppCode.E_NO_SERVER_RESPONSE ||
							code==AppCode.E_INVALID_SERVER_RESPONSE ||
							code==AppCode.E_RESPONSE_TIMEOUT	) {
						// Do not show same connection error several times
						if (code==last_shown_error_code)
							Log.d(TAG, "Do not show same connection error several times");
						else {
							last_shown_error_code = code;
							MessageBox.showErrorRetry(current_message, null, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Clearing the code before the refresh lets the same failure
									// show again if the retry also fails.
									resetLastShownErrorCode();
									
									TrackControlService track_control = App.instance().getTrackControl();
									track_control.refresh();
								}
							});
						}
					} else if (code==AppCode.E_GROUP_NOT_FOUND || code==AppCode.E_GROUP_TOO_MANY_FOR_USER || code==AppCode.E_GROUP_ALREADY_EXISTS) {
						// Group errors go to GroupSetInteractionHelper, which receives the code
						// and the chosen message.
						GroupSetInteractionHelper.showErrorMessage(code, message);
					} else
						MessageBox.showError(message);
				}
			});
		}
	}
	
	
	public static void showGroupCreatedNotification(final ServerPollerService.OnServerPollerNotificationListener.GroupCreatedEvent event) {
		if (event.created)
			AppGui.instance().postMessage(true, new AppGui.DialogMessage(R.string.group_created_message));
		else
			AppGui.instance().postMessage(true, new AppGui.DialogMessage(R.string.group_updated_message));
	}
	

	public static void showDemoModeNotification() {
		AppGui.instance().postMessage(new AppGui.DialogMessage(R.string.demo_mode_note));
		// The flag is set right after posting, so the note appears once even if later results
		// still qualify.
		App.instance().getSettings().setDemoModeNotificationShown(true);
	}
	
	
	public static void showMaxTracksCountMessage() {
		final CustomValuesService custom_values = App.instance().getCustomValues();
		boolean displayed = custom_values.getBoolean(max_tracks_count_message, false);
		// The warning shows once; later calls do nothing until resetMaxTracksCountMessage clears
		// the key.
		if (!displayed) {
			AppGui.DialogMessage message = new AppGui.DialogMessage();
			message.type = R.drawable.icon_warning;
			message.with_settings = true;

			// The text is filled with the current limit from Dao.getMaxItemCount().
			message.text = Utils.format(R.string.max_tracks_count_message_1, Dao.getMaxItemCount());
			AppGui.instance().postMessage(message);
			
			custom_values.putBoolean(max_tracks_count_message, true);
			// Committing persists the flag, so the warning stays hidden across restarts.
			custom_values.commit();
		}
	}
	

	public static void resetMaxTracksCountMessage() {
		final CustomValuesService custom_values = App.instance().getCustomValues();
		custom_values.putBoolean(max_tracks_count_message, false);
		custom_values.commit();
	}
	
	
	public static void resetLastShownErrorCode() {
		Log.d(TAG, "resetLastShownErrorCode()");
		last_shown_error_code = null;
	}
	
	
	/**
	 * Maps the poller status to one of the button states "OK", "ERROR" or "PROGRESS".
	 */
	public static void updateConnectionBtn(ConnectionCtrlBtn btn_connection) {	
		ServerPollerService server_poller = App.instance().getPoller();
		
		int status;
		// The status is read under the poller's own lock; any status other than OK or ERROR shows
		// PROGRESS.
		synchronized(server_poller.syncRoot()) {
			status = server_poller.getStatus();
		}
		
		if (status==ServerPollerService.CONNECTION_OK)
			btn_connection.setState("OK");
		else if (status==ServerPollerService.CONNECTION_ERROR)
			btn_connection.setState("ERROR");
		else
			btn_connection.setState("PROGRESS");		
	}
	
	public static void toggleConnectionState() {
		// Reset flag that error code has been shown,
		// so we could show error again
		resetLastShownErrorCode();
		
		TrackControlService track_control = App.instance().getTrackControl();
		track_control.refresh();	
	}

	 
	public static String getPositionNotAvailableMsg(OrientationService orientation) {
		String message;
		// Camera mode uses the fine position text; both variants add the GPS advice on a new line.
		if (orientation.isCameraMode())
			message = getString(R.string.fine_position_not_avail) + "\n" + getString(R.string.advice_gps_accuracy);
		else
			message = getString(R.string.position_not_avail) + "\n" + getString(R.string.advice_gps_accuracy);

		return message;
	}
	
	
	public static String getPositionBadAccuracyMsg(OrientationService orientation) {
		String message;
		
		GeoPoint pos = orientation.getPosition();
		// With no position at all, the not-available text is used instead.
		if (pos==null)
			message = getPositionNotAvailableMsg(orientation);
		else {
			String provider = pos.getProvider();
			float accuracy = pos.getAccuracy();
			StringBuffer msg = new StringBuffer();
			msg.append(getString(R.string.position_bad_accuracy));
			// Example: provider "gps" with accuracy 25 gives the bad accuracy text, then " (gps)
			// +/- " and 25 formatted by DistanceConverter, then a newline and the advice; an empty
			// provider or an accuracy of 0 or less drops that part.
			if (StringUtils.isNotEmpty(provider))
				msg.append( String.format(" (%s)", provider) );
			if (accuracy>0) {
				msg.append(" +/- ");
				msg.append(DistanceConverter.formatDist(accuracy));
			}
			msg.append("\n");
			msg.append(getString(R.string.advice_gps_accuracy));
			
			message = msg.toString();
		}
		
		return message;		
	}
	
	
	private static String getString(int id) {
		return App.instance().getString(id);
	}	

}
