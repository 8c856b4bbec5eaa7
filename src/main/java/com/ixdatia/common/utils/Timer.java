package com.ixdatia.common.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a Runnable on the main thread at once on start and then every interval until stopped.
 */
public class Timer {

	private final long interval_ms;
	private final Runnable runnable;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Posted first, so a stop or restart from within the Runnable takes it back.
			handler.postDelayed(this, interval_ms);
			runnable.run();
		}
	};

	public Timer(long interval_ms, Runnable runnable) {
		this.interval_ms = interval_ms;
		this.runnable = runnable;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(tick);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(tick);
	}

	/** Runs the Runnable now and counts the next interval from here. */
	public void restart() {
		stop();
		start();
	}

	public boolean isStarted() {
		return started;
	}
}
