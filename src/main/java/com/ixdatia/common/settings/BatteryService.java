/*
 * Tracks the battery charge as a fraction from 0 to 1 through a receiver for battery-changed
 * broadcasts, and reports the level as low below 0.15. Subscribing sets the level to 1, so
 * isLowLevel stays false until a broadcast arrives. While unsubscribed, isLowLevel returns false.
 */
package com.ixdatia.common.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

public class BatteryService {
	public static final String TAG = "BatteryService";

	public static final float LOW_BATTERY_LEVEL = 0.15f;
	private float battery_level;
	private boolean subscribed;

	private BroadcastReceiver battery_receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			Log.d(TAG, "level:" + rawlevel + ", scale:" + scale);
			// A missing extra gives -1, and a reading of 0 is skipped too, so the last level
			// stays; level 12 with scale 100 gives 0.12, which counts as low.
			if (rawlevel > 0 && scale > 0)
				battery_level = (float)rawlevel / scale;
		}
	};

	public boolean isLowLevel() {
		return subscribed && battery_level < LOW_BATTERY_LEVEL; 
	}

	public void subscribeBatteryBroadcast(Context ctx) {
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		ctx.registerReceiver(battery_receiver, intentFilter);
		battery_level = 1;
		subscribed = true;
	}

	public void unsubscribeBatteryBroadcast(Context ctx) {
		subscribed = false;
		ctx.unregisterReceiver(battery_receiver);
	}
}
