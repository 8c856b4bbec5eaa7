/*
 * Adapts an Android Bundle to the CustomValues interface by passing each typed get and put
 * straight to the Bundle method of the same type. Dates are the one exception: they are stored as
 * epoch milliseconds with putLong under the same key, and getDate turns that long back into a
 * Date. The Bundle belongs to the caller and every write goes straight into it, so values put here
 * are in that Bundle when it is saved.
 */
package com.ixdatia.common.utils;

import android.os.Bundle;

import com.ixdatia.common.services.CustomValues;

import java.util.Date;

/**
 * CustomValues kept in a Bundle (saved instance state); a Date is kept as its milliseconds.
 * A missing key reads as 0, null or false unless a default is given.
 */
public class CustomValuesBundle implements CustomValues {

	/**
	 * The caller's own Bundle, kept without a copy.
	 */
	private final Bundle bundle;

	public CustomValuesBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	@Override
	public boolean containsKey(String key) {
		return bundle.containsKey(key);
	}

	@Override
	public float getFloat(String key, float default_value) {
		return bundle.getFloat(key, default_value);
	}

	@Override
	public float getFloat(String key) {
		return bundle.getFloat(key);
	}

	@Override
	public void putFloat(String key, float value) {
		bundle.putFloat(key, value);
	}

	@Override
	public int getInt(String key, int default_value) {
		return bundle.getInt(key, default_value);
	}

	@Override
	public int getInt(String key) {
		return bundle.getInt(key);
	}

	@Override
	public void putInt(String key, int value) {
		bundle.putInt(key, value);
	}

	@Override
	public long getLong(String key, long default_value) {
		return bundle.getLong(key, default_value);
	}

	@Override
	public long getLong(String key) {
		return bundle.getLong(key);
	}

	@Override
	public void putLong(String key, long value) {
		bundle.putLong(key, value);
	}

	@Override
	public String getString(String key, String default_value) {
		// Bundle.getString(key, default) needs API 12
		String value = bundle.getString(key);
		// A key that is missing and a key mapped to null both return default_value here.
		return value == null ? default_value : value;
	}

	@Override
	public String getString(String key) {
		return bundle.getString(key);
	}

	@Override
	public void putString(String key, String value) {
		bundle.putString(key, value);
	}

	@Override
	public boolean getBoolean(String key) {
		return bundle.getBoolean(key);
	}

	@Override
	public boolean getBoolean(String key, boolean default_value) {
		return bundle.getBoolean(key, default_value);
	}

	@Override
	public void putBoolean(String key, boolean value) {
		bundle.putBoolean(key, value);
	}

	@Override
	public Date getDate(String key) {
		return getDate(key, null);
	}

	@Override
	public Date getDate(String key, Date default_value) {
		// containsKey is checked first so that a date stored as 0 milliseconds still reads back as
		// new Date(0) and not as the default.
		return bundle.containsKey(key) ? new Date(bundle.getLong(key)) : default_value;
	}

	/** A null date removes the key. */
	@Override
	public void putDate(String key, Date value) {
		// Removing the key, rather than storing a value, makes containsKey false, so a later
		// getDate returns its default.
		if (value == null)
			bundle.remove(key);
		else
			bundle.putLong(key, value.getTime());
	}

	@Override
	public double getDouble(String key, double default_value) {
		return bundle.getDouble(key, default_value);
	}

	@Override
	public double getDouble(String key) {
		return bundle.getDouble(key);
	}

	@Override
	public void putDouble(String key, double value) {
		bundle.putDouble(key, value);
	}
}
