/*
 * Smooths the compass azimuth from OrientationService into a steady heading through a three-state
 * machine: balance, candidate check and transition. Each fast orientation update runs setRawValue,
 * which low-pass filters the raw azimuth and holds a new candidate for a short time before
 * blending to it linearly. Listeners are notified only while a transition is running or has just
 * ended, and getHeading adds the screen rotation angle to the blended value. While disabled, every
 * sample is copied straight into the heading with no smoothing.
 */
package com.ixdatia.common.geo;

import android.os.SystemClock;
import android.util.Log;

import com.ixdatia.common.App;

import java.util.ArrayList;
import java.util.List;

public class SmoothHeadingService implements OnOrientationChangedListener,
		HeadingProvider {
	final static public String TAG = "SmoothHeadingService";

	final int STATE_BALANCE = 0;
	final int STATE_CALC_BALANCE = 1;
	final int STATE_TRANSITION = 2;

	/**
	 * Weight of the new sample in the low-pass filter: 0.2 new and 0.8 old.
	 */
	final float FILTER_COEF = 0.2f;

	final float TOLERANCE = 4f; // градусов
	final long CALC_BALANCE_TIMEOUT = 100; // мс, не реагируем на единичные
											// всплески
	final long TRANSITION_TIMEOUT = 500; // мс, само время перехода от старого
											// значения к новому

	private boolean enabled;
	private float screen_rot_deg; // параметр, определяющий разворот координатной сетки
								  // В результирующее значение вносим поправку

	private float raw_filtered; // Отфильтрованное значение "сырых" данных
	/**
	 * Starts in the candidate state, so the first enabled samples must settle for the timeout
	 * before any transition begins.
	 */
	private int state = STATE_CALC_BALANCE;
	private float balance_candidate; // Текущее значение кандидата на установку в
									 // равновесие
	private long balance_candidate_uptime; // Время fix'а кандидата

	private float balance_previous; // предыдущее значение из которого будем
									// осуществлять переход
	private long transition_start_uptime; // время начала перехода

	private float balance_current; // Текущее значение, которое надо отдать
									 // наружу

	public SmoothHeadingService(OrientationService orientation) {
		enabled = false;
		orientation.addChangedListener(this);
	}

	private List<OnSmoothHeadingChangedListener> listeners = new ArrayList<OnSmoothHeadingChangedListener>();

	public void addChangedListener(OnSmoothHeadingChangedListener l) {
		listeners.add(l);
		// The rotation angle is read again each time a listener is added, not when the screen
		// turns.
		screen_rot_deg = App.instance().getScreenRotation().getRotationAngle();
		Log.d(TAG, "screen_rot_deg:"+screen_rot_deg);
	}

	public void removeChangedListener(OnSmoothHeadingChangedListener l) {
		listeners.remove(l);
	}

	private void fireChanged() {
		for (OnSmoothHeadingChangedListener listener : listeners) {
			listener.onSmoothHeadingChanged(this);
		}
	}

	@Override
	public void onOrientationChanged(OrientationService os, int changedValues) {
		if (changedValues == ORIENTATION_CHANGED_FAST) {
			int azimuth = os.getOrientDegrees()[0];
			// The state is saved before the update so that the last step, transition to balance,
			// still fires one notification.
			int previousState = state;
			setRawValue(azimuth);
			// fire changed
			if (previousState == STATE_TRANSITION || state == STATE_TRANSITION)
				fireChanged();
		}
	}

	@Override
	public float getHeading() {
		return balance_current+screen_rot_deg;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if(enabled)
			fireChanged();
	}
	
	public void setRawValue(float raw) {
		if(!enabled) {
			// With smoothing off, all three values follow the sample, so a later enable starts
			// from the current heading.
			raw_filtered = balance_current = balance_previous = raw;
		} else {
			// Moves the sample by whole turns to within 180 degrees of raw_filtered so filtering
			// never averages across 0/360: with filtered 350 and raw 5, raw becomes 365.
			raw = adjustInterval(raw);

			// In balance, samples within TOLERANCE of the shown heading are dropped without
			// updating raw_filtered.
			if (state != STATE_BALANCE || Math.abs(balance_current - raw) >= TOLERANCE) {
				// Инициируем равновесие и переходное состояние
				raw_filtered = filter(raw_filtered, raw);
				Log.i(TAG, "Raw filtered heading: "+raw_filtered);

				long uptime_now = SystemClock.uptimeMillis();

				if (state == STATE_BALANCE) {
					// A filtered value still within tolerance of the shown heading counts as
					// noise, and the state stays in balance.
					if (Math.abs(balance_current - raw_filtered) < TOLERANCE) {
						// Нет смысла переходить в STATE_CALC_BALANCE
						return;
					}
					// Переходим в STATE_CALC_BALANCE
					switchToCalcBalance(uptime_now);
				} else {
					// The candidate restarts its timer whenever the filtered value drifts more
					// than TOLERANCE from it, so only a value held for CALC_BALANCE_TIMEOUT starts
					// a transition.
					if (Math.abs(balance_candidate - raw_filtered) > TOLERANCE) {
						switchToCalcBalance(uptime_now);
					}
				}

				// Time is checked only when a sample arrives, so the states advance only as fast
				// as updates come in.
				if (state == STATE_CALC_BALANCE
						&& uptime_now - balance_candidate_uptime > CALC_BALANCE_TIMEOUT) {
					// Переходим в STATE_TRANSITION
					Log.i(TAG, "Switch to STATE_TRANSITION");
					transition_start_uptime = uptime_now;
					balance_previous = balance_current;
					state = STATE_TRANSITION;
				}

				// Linear blend over TRANSITION_TIMEOUT: previous 10, candidate 50, t = 250 ms
				// gives (250*10 + 250*50)/500 = 30.
				if (state == STATE_TRANSITION) {
					long t = uptime_now - transition_start_uptime;
					if (t > TRANSITION_TIMEOUT) {
						// Переходим в STATE_BALANCE
						Log.i(TAG, "Switch to STATE_BALANCE");
						balance_current = balance_candidate;
						state = STATE_BALANCE;
					} else {
						// проводим интерполяцию между старым и новым значением
						balance_current = ((TRANSITION_TIMEOUT
								- t)
								* balance_previous + t * balance_candidate)
								/ TRANSITION_TIMEOUT;
					}
					// Wraps by shifting every stored angle by the same whole turn, so the
					// differences used for filtering and blending stay unchanged.
					normValues(); // не выходим за рамки от 0 до 360
				}
			}
		}
	}

	private void switchToCalcBalance(long uptime_now) {
		Log.i(TAG, "Switch to STATE_CALC_BALANCE");
		balance_candidate = raw_filtered;
		balance_candidate_uptime = uptime_now;
		state = STATE_CALC_BALANCE;
	}

	private float adjustInterval(float value) {
		while (value - raw_filtered > 180f)
			value = value - 360f;
		while (value - raw_filtered < -180f)
			value = value + 360f;
		return value;
	}

	/**
	 * Example: acc 0, val 10 gives 0.8*0 + 0.2*10 = 2.
	 */
	private float filter(float acc, float val) {
		return (1f - FILTER_COEF) * acc + FILTER_COEF * val;
	}

	private void normValues() {
		while (balance_current > 360f) {
			raw_filtered = raw_filtered - 360f;
			balance_candidate = balance_candidate - 360f;
			balance_previous = balance_previous - 360f;
			balance_current = balance_current - 360f;
		}
		while (balance_current < 0) {
			raw_filtered = raw_filtered + 360f;
			balance_candidate = balance_candidate + 360f;
			balance_previous = balance_previous + 360f;
			balance_current = balance_current + 360f;
		}
	}
}
