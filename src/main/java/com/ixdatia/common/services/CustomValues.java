/*
 * Declares a key-value store with get and put pairs for float, int, long, String, boolean, Date
 * and double, where each type has a getter with and one without a default, plus a check for
 * whether a key exists.
 */
package com.ixdatia.common.services;

import java.util.Date;

public interface CustomValues {

	/**
	 * The default_value overloads let the caller choose the result for an absent key; what the
	 * other form returns is up to the implementation.
	 */
	public float getFloat(String key, float default_value);

	public float getFloat(String key);

	public void putFloat(String key, float value);

	public int getInt(String key, int default_value);

	public int getInt(String key);

	public void putInt(String key, int value);

	public long getLong(String key, long default_value);

	public long getLong(String key);

	public void putLong(String key, long value);

	public String getString(String key, String default_value);

	public String getString(String key);

	public void putString(String key, String value);

	public boolean getBoolean(String key);

	public boolean getBoolean(String key, boolean default_value);

	public void putBoolean(String key, boolean value);

	public Date getDate(String key);

	public Date getDate(String key, Date default_value);

	public void putDate(String key, Date value);

	public double getDouble(String key, double default_value);

	public double getDouble(String key);

	public void putDouble(String key, double value);

	public boolean containsKey(String key);

}
