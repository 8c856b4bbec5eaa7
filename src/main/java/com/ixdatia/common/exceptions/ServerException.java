/*
 * Turns a server result code and text into an AppException. For codes listed in the static table,
 * the text is replaced by a localized resource.
 */
package com.ixdatia.common.exceptions;

import com.ixdatia.common.AppCode;
import com.ixdatia.hunting.R;

import java.util.HashMap;

public class ServerException extends AppException {

	private static final long serialVersionUID = 4246563691034703330L;
	
	/**
	 * Filled once when the class loads, and codes not in it fall back to the server's own text.
	 */
	private static HashMap<AppCode, Integer> messages = new HashMap<AppCode, Integer>();
	static {
		messages.put(AppCode.E_USER_NOT_FOUND, R.string.E_USER_NOT_FOUND);
		messages.put(AppCode.E_EMAIL_LOGIN_ALR_EXISTS, R.string.E_EMAIL_LOGIN_ALR_EXISTS);
		messages.put(AppCode.E_USER_INVALID_PASSWORD, R.string.E_USER_INVALID_PASSWORD);
		messages.put(AppCode.E_USER_INVALID_FIRSTNAME, R.string.E_USER_INVALID_FIRSTNAME);
		messages.put(AppCode.E_USER_INVALID_LASTNAME, R.string.E_USER_INVALID_LASTNAME);
		messages.put(AppCode.E_ADDRESS_NOT_AVAILABLE, R.string.E_ADDRESS_NOT_AVAILABLE);
		messages.put(AppCode.E_WEATHER_NOT_AVAILABLE, R.string.E_WEATHER_NOT_AVAILABLE);
		messages.put(AppCode.E_GROUP_NOT_FOUND, R.string.E_GROUP_NOT_FOUND);
		messages.put(AppCode.E_GROUP_ALREADY_EXISTS, R.string.E_GROUP_ALREADY_EXISTS);
		messages.put(AppCode.E_GROUP_TOO_MANY_FOR_USER, R.string.E_GROUP_TOO_MANY_FOR_USER);		
	}
	
	public ServerException(String message) {
		this(AppCode.E_ERROR, message);
	}
	
	public ServerException(AppCode code, String message) {
		// Passing message id 0 makes getMessage use the plain text unless the lookup below sets an
		// id. For example, E_USER_NOT_FOUND shows its resource string and ignores the given
		// message, while E_ERROR shows the message as passed.
		super(code, 0, null);
		
		if (messages.containsKey(code)) {
			message_id = messages.get(code);
		} else {
			this.message = message;
		}
	}
}
