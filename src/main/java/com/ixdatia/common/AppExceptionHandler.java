/*
 * Wraps the previous default uncaught-exception handler. It tries to send the exception's message,
 * class name and stack trace to the server log at fatal level, prefixed by the current activity's
 * class name, and then always forwards to the previous handler. Reporting is skipped on an
 * emulator, and a failure while reporting is logged and ignored so forwarding still happens.
 * Static helpers format errors for the server log and append messages to a text file on external
 * storage.
 */
package com.ixdatia.common;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import com.ixdatia.common.settings.ServerLogService;
import com.ixdatia.common.settings.SettingsService;
import com.ixdatia.gui.AppGui;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;

public class AppExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "AppExceptionHandler";
	
	private Thread.UncaughtExceptionHandler default_handler;
	
	/**
	 * Captures whatever default handler is installed at construction; App installs this one
	 * afterwards, so the field holds the prior handler.
	 */
	public AppExceptionHandler() {
		default_handler = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			reportUncaughtException(ex);
		}catch(Throwable _ex) {
			Log.d(TAG, "uncaughtException() ignored:"+_ex.toString());
			_ex.printStackTrace();
		}
		default_handler.uncaughtException(thread, ex);
	}

	private void reportUncaughtException(Throwable ex) {
		SettingsService settings = App.instance().getSettings();
		if(!settings.isEmulator()) {
			String message = getErrorMessage(ex);
			Activity activity = AppGui.instance().currentActivity();
			if(activity!=null) {
				message = activity.getClass().getSimpleName()+"\n"+message;
			}
			ServerLogService server_log = App.instance().getServerLog();
			server_log.fatal(message);
		}
	}

	protected static String getErrorMessage(Throwable ex) {
		// For an exception with message "boom", this yields "boom", a newline, the canonical class
		// name, a newline, and then the full printed trace. A null exception yields an empty
		// string.
		return (ex==null) ? "" : ex.getMessage()+"\n"+getErrorInfo(ex)+"\n"+getErrorStackTrace(ex);
	}

	protected static String getErrorInfo(Throwable ex) {
		return (ex==null) ? "" : ex.getClass().getCanonicalName();
	}

	protected static String getErrorStackTrace(Throwable ex) {
		if(ex==null) {
			return "";
		}else {
			Writer result = new StringWriter();
			PrintWriter print_writer = new PrintWriter(result);
			ex.printStackTrace(print_writer);
			String error_trace = result.toString();
			print_writer.close();
			return error_trace;
		}
	}

	/**
	 * Opens the file in append mode and writes the date, version, OS and message. Any failure is
	 * swallowed without output.
	 */
	public static void logErrorOnSD(String message) {
		try {
			SettingsService settings = App.instance().getSettings();
			PrintWriter pw = new PrintWriter(new FileWriter(Environment.getExternalStorageDirectory()+"/IxdaTiaLog.txt",true));
			pw.append("\n\n");
			pw.append("Date: "+new Date());
			pw.append("Version: "+settings.getVersion());
			pw.append("OS: "+settings.getOSVersionLong());
			pw.append(message);
			pw.flush();
			pw.close();
		} catch(Throwable e) {
		}
	}
	
	public static void logError(Throwable ex,String memo) {
		ServerLogService server_log = App.instance().getServerLog();
		server_log.error(memo+"\n"+getErrorMessage(ex));
	}
	
}
