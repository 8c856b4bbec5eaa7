/*
 * An application error that carries a code, a localized message resource or plain text, and an
 * optional reason. It also has flags a UI can read to show it as a warning or with a settings
 * button. getMessage builds the text to display, and the static helpers flatten or search a chain
 * of causes.
 */
package com.ixdatia.common.exceptions;

import com.ixdatia.common.App;
import com.ixdatia.common.AppCode;
import com.ixdatia.hunting.R;

import org.apache.commons.lang.StringUtils;

public class AppException extends Exception {
	private static final long serialVersionUID = 2771787631950732405L;

	protected boolean is_warning;
	protected boolean settings_btn;
	protected int message_id = 0;
	protected String message;
	protected AppCode code;
	protected String reason;

	public AppException(AppCode p_code, int p_message_id, String p_reason) {
		code = p_code;
		this.message_id = p_message_id;
		this.reason = p_reason;
	}
	
	public AppException(String message) {
		code = AppCode.E_ERROR;
		this.message = message;
	}

	public AppException(int message_id) {
		this(AppCode.E_ERROR, message_id, null);
	}
	
	public AppException(int message_id, String p_reason) {
		this(AppCode.E_ERROR, message_id, p_reason);
	}

	/**
	 * Keeps only the cause's message text, so if that text is null, getMessage adds no reason
	 * line.
	 */
	public AppException(int message_id, Throwable reason) {
		this(AppCode.E_ERROR, message_id, reason.getMessage());
	}

	public AppException(AppCode p_code, int message_id) {
		this(p_code, message_id, null);
	}

	public AppCode getCode() {
		return code;
	}

	public boolean isWarning() {
		return is_warning;
	}
	
	public boolean settingsBtn() {
		return settings_btn;
	}
	
	/**
	 * Returns this so the flag can be chained onto a new exception before it is thrown.
	 */
	public AppException asWarning() {
		is_warning = true;
		return this;
	}

	public AppException addSettingsBtn() {
		settings_btn = true;
		return this;
	}

	@Override
	public String getMessage() {		
		StringBuilder res = new StringBuilder();
		// A positive resource id takes precedence over plain text, and if there is neither, the
		// result starts empty.
		if (message_id > 0) {
			res.append(App.instance().getString(message_id));
		} else if (!StringUtils.isEmpty(message)) {
			res.append(message);
		}
		
		if (reason != null) {
			res.append("\n");
			res.append(App.instance().getString(R.string.exception_reason));
			res.append(reason);
		}
		
		return res.toString();
	}

	public static String getFullMessage(Throwable ex) 
	{
		StringBuilder res = new StringBuilder();
		appendMessage(res, ex);
		return res.toString();
	}

	private static void appendMessage(StringBuilder res, Throwable ex) {
		String message = ex.getMessage();
		
		if (StringUtils.isNotBlank(message)) {
			res.append(message);
			res.append("\n");
		}
		
		// Each level adds one line: its own message, or its simple class name in brackets when the
		// message is blank. It then recurses into the cause.
		if (StringUtils.isBlank(message))
			res.append("(" + ex.getClass().getSimpleName() + ")\n");
		
		if (ex.getCause() != null) {
			appendMessage(res, ex.getCause());
		}
	}
	
	public static boolean isOrInnerOfClass(Throwable ex, Class<?> ex_class) {
		if (ex == null) return false; 
		// Matches the exact class only, not subclasses, on the exception or on any of its causes.
		if (ex.getClass().equals(ex_class)) return true;
		return isOrInnerOfClass(ex.getCause(), ex_class);
	}
}
