/*
 * Keeps the screen on with a screen-bright wake lock that is created on first use and reused after
 * that. acquireWakeLock first releases a lock that is already held, so repeated calls never stack
 * holds. Both public calls swallow runtime exceptions, and release does nothing unless the lock is
 * held.
 */
package com.ixdatia.common.settings;

import android.content.Context;
import android.os.PowerManager;

public class PowerService {
	private PowerManager.WakeLock wake_lock;
	private PowerManager power_mgr;

	public PowerService(Context ctx) {
		power_mgr = (PowerManager)ctx.getSystemService(Context.POWER_SERVICE);
	}

	public void acquireWakeLock() {
		try{
			_acquireWakeLock();
		}catch(RuntimeException ex){
			// too bad...
		}
	}
	/**
	 * Releases WakeLock
	 */
	public void releaseWakeLock() {
		try{
			_releaseWakeLock();
		}catch(RuntimeException ex){
			// still inevitable evil...
		}
	}
	private void _acquireWakeLock() {
		_releaseWakeLock();
		if(wake_lock == null)
			wake_lock = power_mgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "wake_lock.example");			
		wake_lock.acquire();		
	}
	/**
	 * Releases WakeLock
	 */
	public void _releaseWakeLock() {
		if(wake_lock != null && wake_lock.isHeld())
			wake_lock.release();
	}
}
