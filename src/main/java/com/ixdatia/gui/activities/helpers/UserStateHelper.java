/*
 * Handles user state UI and SOS alerts. The user state screen opens only while tracking is on. An
 * SOS shows as a message box when the current AppActivity is active; otherwise a system
 * notification is posted or cancelled on the UI thread. Notifications share one fixed ID, so a new
 * SOS replaces the previous one, and removal cancels it.
 */
package com.ixdatia.gui.activities.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.AppActivityTypes;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.settings.TrackControlService;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.GuiUtils;
import com.ixdatia.gui.activities.base.AppActivity;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.hunting.R;

public class UserStateHelper {

	private static final String TAG = "UserStateHelper";
	
	
	public static void showUserStateUI() {
		Log.d(TAG, "showUserStateUI()");

		TrackControlService track_control = App.instance().getTrackControl();
		if (track_control.isTracking()) {
			AppGui.instance().showActivity(AppActivityTypes.USER_STATE);
		} else {
			Log.d(TAG, "tracking is off");
		}
	}
	

	/**
	 * Shows SOS as a message in the active activity, otherwise as a system notification
	 */
	public static void notifySOS(final String nickname, final boolean remove) {
		AppActivity activity = AppGui.instance().currentAppActivity();
		// Without an active app activity, the system notification is used.
		if (activity==null || !activity.isActive()) {
			AppGui.instance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (remove)
						removeSystemSOSNotification();
					else
						showSystemSOSNotification(nickname);
				}
			});
		} else {
			// In the foreground a removal does nothing, because no notification box is tracked
			// there.
			if (!remove)
				showSOSMessage(nickname);
		}
	}
	
	
	private static void showSOSMessage(final String nickname) {
		Log.d(TAG, "showSOSMessage()");
		
		MessageBox.show(
			R.drawable.user_status_sos, 
			getSOSMessage(nickname),
			null
		);
	}
	
	
	private static void showSystemSOSNotification(String nickname) {
		Log.d(TAG, "showSystemSOSNotification()");

		Context ctx = App.instance().getContext();		
		String sos = App.instance().getString(R.string.sos);			

		try {
			// Maximum priority, default sound and auto-cancel; tapping the notification opens the
			// app through the shared pending intent.
			Notification.Builder builder = new Notification.Builder(ctx)
				.setPriority(Notification.PRIORITY_MAX)
				.setTicker(sos)
				.setContentTitle(sos)
				.setContentText(getSOSMessage(nickname))
				.setWhen(System.currentTimeMillis())
				.setContentIntent(GuiUtils.getAppPendingIntent(ctx))
				.setDefaults(Notification.DEFAULT_SOUND)
				.setAutoCancel(true)
				.setSmallIcon(R.drawable.icon_notify_sos);
		
			// The first value is the delay before vibrating; the rest alternate on and off in
			// milliseconds, giving three 1-second buzzes. The LED blinks red, 1000 ms on and 500
			// ms off.
			builder.setVibrate(new long[] {1000, 1000, 1000, 1000, 1000, 1000});
			builder.setLights(Color.RED, 1000, 500);
			
			NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			// Uses the same ID that removeSystemSOSNotification cancels.
			nm.notify(GuiUtils.USER_STATUS_NOTIFICATION_ID, builder.build());
		} catch (Throwable ex) {
			ex.printStackTrace();
			AppExceptionHandler.logError(ex, "showSystemSOSNotification()");
		}
	}

	
	private static void removeSystemSOSNotification() {
		Log.d(TAG, "removeSystemSOSNotification()");			
		Context context = App.instance().getContext();
		try {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(GuiUtils.USER_STATUS_NOTIFICATION_ID);
		} catch (Throwable ex) {
			ex.printStackTrace();
			AppExceptionHandler.logError(ex, "removeSystemSOSNotification()");
		}
	}	

	
	private static String getSOSMessage(String nickname) {
		// Fills the nickname into the SOS text used by both the dialog and the notification.
		return App.instance().format(R.string.sos_status_received_1, nickname);
	}	
	
}
