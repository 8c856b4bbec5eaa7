package com.ixdatia.gui.activities.helpers;

import android.app.Activity;
import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.AppCode;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.model.CustomizeInfo;
import com.ixdatia.common.protocol.CustomizeResponse;
import com.ixdatia.common.services.CustomValuesService;
import com.ixdatia.common.services.CustomizeService;
import com.ixdatia.common.settings.SettingsService;
import com.ixdatia.common.utils.ResourcesUtils;
import com.ixdatia.gui.AppGui;

import java.io.File;

import org.apache.commons.lang.StringUtils;

/**
 * Applies a customization (splash image, RSS feed URL) from the server. A customization id that
 * came with the install referrer is kept in custom values as pending until the server has it.
 */
public class CustomizeHelper {

	private static final String TAG = "CustomizeHelper";
	private static final String PENDING_CUSTOM_SOURCE = "pending_custom_source";
	private static final String PENDING_CUSTOM_ID = "pending_custom_id";
	private static final String CUSTOM_ID = "custom_id";

	/**
	 * Set on dashboard creation and cleared on the next resume, so the splash image shows once per
	 * new dashboard.
	 */
	private static boolean show_splash_image = false;

	public static void addPendingCustomization(String source, String id) {
		Log.d(TAG, "addPendingCustomization(), source:" + source + ", id:" + id);
		CustomValuesService custom_values = App.instance().getCustomValues();
		custom_values.putString(PENDING_CUSTOM_SOURCE, source);
		custom_values.putString(PENDING_CUSTOM_ID, id);
		custom_values.commit();
	}

	/**
	 * Sends a pending customization off the calling (UI) thread.
	 */
	public static void checkPendingCustomization() {
		// A plain thread, because sending makes a server call and must not block the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendPendingCustomization();
			}
		}).start();
	}

	/**
	 * Called on the poller thread after login with the customization id of the account (may be
	 * null): a pending one is sent first; otherwise a changed id is fetched and applied.
	 */
	public static void checkCustomization(String custom_id) {
		Log.d(TAG, "checkCustomization(), custom_id:" + custom_id);
		// A pending id goes first; when it is sent, the account id is not looked at this time.
		// Null, empty, or the id last applied (CUSTOM_ID) is never fetched.
		if (!sendPendingCustomization() && StringUtils.isNotEmpty(custom_id)
				&& !StringUtils.equals(custom_id, App.instance().getCustomValues().getString(CUSTOM_ID, null))) {
			customize(custom_id);
		}
	}

	/**
	 * The splash image is shown once the new dashboard is resumed (current and in front).
	 */
	public static void onDashboardCreated(Activity activity) {
		show_splash_image = true;
	}

	public static void onDashboardResumed(Activity activity) {
		if (show_splash_image) {
			show_splash_image = false;
			SplashImageHelper.showSplashImage();
		}
	}

	/**
	 * True if there was a pending customization and the server took it.
	 */
	private static synchronized boolean sendPendingCustomization() {
		CustomValuesService custom_values = App.instance().getCustomValues();
		String pending_id = custom_values.getString(PENDING_CUSTOM_ID, null);
		if (StringUtils.isEmpty(pending_id)) {
			return false;
		}
		Log.d(TAG, "sendPendingCustomization(), source:" + custom_values.getString(PENDING_CUSTOM_SOURCE, null) + ", id:" + pending_id);
		boolean sent = customize(pending_id);
		// On failure the pending id stays stored and is tried again on the next check.
		if (sent) {
			// Cleared to "" instead of removed; isEmpty treats "" as nothing pending.
			custom_values.putString(PENDING_CUSTOM_SOURCE, "");
			custom_values.putString(PENDING_CUSTOM_ID, "");
			custom_values.commit();
		}
		return sent;
	}

	private static synchronized boolean customize(String custom_id) {
		try {
			SettingsService.UserSettings user_settings = App.instance().getSettings().userSettings();
			CustomizeResponse response = App.instance().getProtocol().Customize(user_settings.getLogin(), user_settings.getPassword(), custom_id);
			// Nothing is changed and CUSTOM_ID is not stored, so the id is fetched again on a
			// later check.
			if (AppCode.isError(response.code) || (response.customize == null)) {
				Log.d(TAG, "Customize error: " + response.message);
				return false;
			}
			CustomizeInfo info = response.customize;
			CustomizeService customize = App.instance().getCustomize();
			File splash_image_file = customize.getSplashImageFile();
			if (StringUtils.isNotBlank(info.splash_image_url)) {
				ResourcesUtils.downloadFile(info.splash_image_url, splash_image_file);
			} else {
				// A blank URL removes any earlier splash image.
				splash_image_file.delete();
			}
			customize.setRssUrl(info.rss_url);
			// The effective account type changes only when the server sends one.
			if (StringUtils.isNotEmpty(response.eff_at)) {
				App.instance().getAccount().setEffectiveAccountType(response.eff_at, response.at_exp_date);
			}
			CustomValuesService custom_values = App.instance().getCustomValues();
			// Stored only after every step succeeded, so a failure part way through is retried
			// later.
			custom_values.putString(CUSTOM_ID, custom_id);
			custom_values.commit();
			// Runs on a worker thread, so the views are updated on the UI thread.
			AppGui.instance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					RssHelper.updateLinksFlipView(true);
					SplashImageHelper.showSplashImage();
				}
			});
			return true;
		} catch (Throwable ex) {
			AppExceptionHandler.logError(ex, "CustomizeHelper.customize()");
			return false;
		}
	}
}
