/*
 * Interns integer result codes: get() returns one cached AppCode per value and creates and stores
 * it on first request. The constants below are filled through get() during class initialisation.
 * Code 0 (NOERR) means success and any other code is an error. Equality and hash use only the
 * code.
 */
package com.ixdatia.common;

import java.util.HashMap;

public final class AppCode {

	/**
	 * Must be declared before the constants, because static initialisers run in textual order and
	 * get() would otherwise meet a null map.
	 */
	private static HashMap<Integer,AppCode> code_map = new HashMap<Integer, AppCode>();

	public static final AppCode NOERR = get(0);
	
	public static final AppCode E_ERROR = get(1);
	
	public static final AppCode E_USER_NOT_FOUND = get(101);
	public static final AppCode E_EMAIL_LOGIN_ALR_EXISTS = get(102);
	
	public static final AppCode E_USER_INVALID_PASSWORD = get(104);
	public static final AppCode E_USER_INVALID_FIRSTNAME = get(105);
	public static final AppCode E_USER_INVALID_LASTNAME = get(106);
	
	public static final AppCode E_ADDRESS_NOT_AVAILABLE = get(107);
	public static final AppCode E_WEATHER_NOT_AVAILABLE = get(108);
	
	public static final AppCode E_GROUP_NOT_FOUND = get(109);
	public static final AppCode E_GROUP_ALREADY_EXISTS = get(110);
	public static final AppCode E_GROUP_TOO_MANY_FOR_USER = get(111);
	
	public static final AppCode E_NO_SERVER_RESPONSE = get(2007);
	public static final AppCode E_INVALID_SERVER_RESPONSE = get(2008);
	public static final AppCode E_DATABASE_ERROR = get(2009);
	
	public static final AppCode E_RESPONSE_TIMEOUT = get(2023);
	
	private int code;
	
	private AppCode(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}
	
	@Override
	public int hashCode() {
		return code;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof AppCode) {
			AppCode other = (AppCode)o;
			return code==other.code;
		}
		return false;
	}
	
	public boolean isError() {
		return NOERR.getCode()!=code;
	}

	public boolean isOK() {
		return NOERR.getCode()==code;
	}

	@Override
	public String toString() {
		// For example, get(101) prints as "Error with code: 101".
		return isOK() ? "OK" : "Error with code: "+code;
	}
	
	/**
	 * Unknown codes are added on demand, so get(500) called twice returns the same object.
	 */
	public static AppCode get(int code) {
		AppCode error = null;
		Integer key = new Integer(code);
		if(code_map.containsKey(key)) {
			error = code_map.get(key);
		}else {
			error = new AppCode(code);
			code_map.put(key,error);
		}
		return error;
	}
	
	public static boolean isError(int code) {
		return NOERR.getCode()!=code;
	}

	public static boolean isOK(int code) {
		return NOERR.getCode()==code;
	}
	
}
