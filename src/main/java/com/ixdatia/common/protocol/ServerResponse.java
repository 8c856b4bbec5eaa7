/*
 * Parses a JSON reply into a status code and message, then offers readers that subclasses use to
 * pull typed fields from the root object or from any nested object. The constructor must run
 * first: it sets the shared json field and the code that every subclass checks before reading its
 * payload. Malformed text is logged and raised as an AppException. Well-formed JSON that lacks
 * either "code" or "message" gets code 1 and a fixed message instead of an exception.
 */
package com.ixdatia.common.protocol;

import android.util.Log;

import com.ixdatia.common.AppCode;
import com.ixdatia.common.exceptions.AppException;
import com.ixdatia.hunting.R;

import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class ServerResponse {

	protected static final String TAG = "ServerResponse";

	public int code;
	public String message;

	protected JSONObject json;

	public ServerResponse(String json_str) throws Throwable {
		
		try {
			this.json = new JSONObject(json_str);
		} catch (Exception ex) {
			Log.i(TAG, json_str);
			throw new AppException(AppCode.E_INVALID_SERVER_RESPONSE, R.string.E_INVALID_SERVER_RESPONSE, ex.getMessage());
		}
		
		if (json.has("code") && json.has("message")) {
			
			this.code = json.getInt("code");
			this.message = json.getString("message");
			
		} else {

			this.code = 1; 
			this.message = "Invalid server response";
			
		}
	}
	

	
	protected String getString(String key) throws Throwable {
		return getString(this.json, key);
	}
	
	/**
	 * Returns null when the key is absent or holds JSON null, so callers can tell "not sent" apart
	 * from an empty string.
	 */
	protected String getString(JSONObject json, String key) throws Throwable {
		String res = null;
		if (json.has(key) && !json.isNull(key)) {
			res = json.getString(key);
		}
		return res;
	}
	
	
	protected int getInt(String key) throws Throwable {
		return getInt(this.json, key);
	}
	
	/**
	 * An absent key yields 0, but a present key holding JSON null or a non-numeric value makes
	 * getInt throw, unlike getString.
	 */
	protected int getInt(JSONObject json, String key) throws Throwable {
		int res = 0;
		if (json.has(key)) {
			res = json.getInt(key);
		}
		return res;
	}
	
	
	protected long getLong(String key) throws Throwable {
		return getLong(this.json, key);
	}
	
	protected long getLong(JSONObject json, String key) throws Throwable {
		long res = 0;
		if (json.has(key)) {
			res = json.getLong(key);
		}
		return res;
	}
	
	
	protected double getDouble(String key) throws Throwable {
		return getDouble(this.json, key);
	}
	
	protected double getDouble(JSONObject json, String key) throws Throwable {
		double res = 0;
		if (json.has(key)) {
			res = json.getDouble(key);
		}
		return res;
	}
	
	
	protected Double getDoubleObj(String key) throws Throwable {
		return getDoubleObj(this.json, key);
	}
	
	/**
	 * Returns null for an absent key, JSON null or a blank string. Reading the value as a string
	 * first lets the blank check run before getDouble, which would throw on "". For example,
	 * "temperature": "" gives null and "temperature": 52.63 gives 52.63.
	 */
	protected Double getDoubleObj(JSONObject json, String key) throws Throwable {
		Double res = null;
		if (json.has(key) && !json.isNull(key)) {
			String value_str = json.getString(key);
			if(!StringUtils.isBlank(value_str)) {
				res = json.getDouble(key);
			}
		}
		return res;
	}
	

	protected UUID getUUID(String key) throws Throwable {
		return getUUID(this.json, key);
	}
	
	/**
	 * Null for an absent key or JSON null; a present string that is not a UUID makes
	 * UUID.fromString throw IllegalArgumentException.
	 */
	protected UUID getUUID(JSONObject json, String key) throws Throwable {
		UUID res = null;
		if (json.has(key) && !json.isNull(key)) {
			res = UUID.fromString(json.getString(key));
		}
		return res;
	}
	
}
