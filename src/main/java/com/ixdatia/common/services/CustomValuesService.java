package com.ixdatia.common.services;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Values the app keeps for itself between runs, in its SharedPreferences file "custom_values".
 * Puts are readable at once but reach the file only on commit(). A Date is kept as its
 * milliseconds and a double as its bits, both in a long; a missing key reads as 0, null or false
 * unless a default is given.
 */
public class CustomValuesService implements CustomValues {

	private static final String PREFS_NAME = "custom_values";

	private final SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private final Map<String, Object> values;

	public CustomValuesService(Context ctx) {
		prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Copied because the map from getAll must not be changed; all reads come from this copy,
		// never from the file.
		values = new HashMap<String, Object>(prefs.getAll());
	}

	/** Writes the puts since the last commit to the file. */
	public synchronized void commit() {
		if (editor != null) {
			// commit() writes synchronously; the editor is then dropped so the next put starts a
			// fresh one.
			editor.commit();
			editor = null;
		}
	}

	private SharedPreferences.Editor edit() {
		// One editor collects every put until commit; all callers hold the instance lock.
		if (editor == null)
			editor = prefs.edit();
		return editor;
	}

	@Override
	public synchronized boolean containsKey(String key) {
		return values.containsKey(key);
	}

	@Override
	public synchronized float getFloat(String key, float default_value) {
		Object value = values.get(key);
		// The key must have been put as a float; a value of another type throws
		// ClassCastException.
		return value == null ? default_value : (Float) value;
	}

	@Override
	public float getFloat(String key) {
		return getFloat(key, 0f);
	}

	@Override
	public synchronized void putFloat(String key, float value) {
		values.put(key, value);
		edit().putFloat(key, value);
	}

	@Override
	public synchronized int getInt(String key, int default_value) {
		Object value = values.get(key);
		return value == null ? default_value : (Integer) value;
	}

	@Override
	public int getInt(String key) {
		return getInt(key, 0);
	}

	@Override
	public synchronized void putInt(String key, int value) {
		values.put(key, value);
		edit().putInt(key, value);
	}

	@Override
	public synchronized long getLong(String key, long default_value) {
		Object value = values.get(key);
		// Dates and doubles are stored as longs too, so a double key reads here as its raw bits.
		return value == null ? default_value : (Long) value;
	}

	@Override
	public long getLong(String key) {
		return getLong(key, 0L);
	}

	@Override
	public synchronized void putLong(String key, long value) {
		values.put(key, value);
		edit().putLong(key, value);
	}

	@Override
	public synchronized String getString(String key, String default_value) {
		Object value = values.get(key);
		return value == null ? default_value : (String) value;
	}

	@Override
	public String getString(String key) {
		return getString(key, null);
	}

	/** A null value removes the key. */
	@Override
	public synchronized void putString(String key, String value) {
		if (value == null) {
			// Gone from the cache at once and from the file on the next commit.
			values.remove(key);
			edit().remove(key);
		} else {
			values.put(key, value);
			edit().putString(key, value);
		}
	}

	@Override
	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	@Override
	public synchronized boolean getBoolean(String key, boolean default_value) {
		Object value = values.get(key);
		return value == null ? default_value : (Boolean) value;
	}

	@Override
	public synchronized void putBoolean(String key, boolean value) {
		values.put(key, value);
		edit().putBoolean(key, value);
	}

	@Override
	public Date getDate(String key) {
		return getDate(key, null);
	}

	@Override
	public synchronized Date getDate(String key, Date default_value) {
		Object value = values.get(key);
		// A key put with putLong reads back as the Date of that many milliseconds.
		return value == null ? default_value : new Date((Long) value);
	}

	/** A null date removes the key, so it reads back as the default. */
	@Override
	public synchronized void putDate(String key, Date value) {
		if (value == null) {
			values.remove(key);
			edit().remove(key);
		} else {
			// putLong takes this instance's lock again, which Java allows because the lock is
			// reentrant.
			putLong(key, value.getTime());
		}
	}

	@Override
	public synchronized double getDouble(String key, double default_value) {
		Object value = values.get(key);
		// Only a key put with putDouble, or its bits via putLong, gives the same double back.
		return value == null ? default_value : Double.longBitsToDouble((Long) value);
	}

	@Override
	public double getDouble(String key) {
		return getDouble(key, 0d);
	}

	@Override
	public synchronized void putDouble(String key, double value) {
		// Raw bits keep every double exactly, NaN payloads included.
		putLong(key, Double.doubleToRawLongBits(value));
	}
}
