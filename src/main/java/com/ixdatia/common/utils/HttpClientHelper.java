package com.ixdatia.common.utils;

import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Helper class for creating DefaultHttpClient
 *
 */
public class HttpClientHelper {
	
	/**
	 * Timeout profile selectors passed to getClient; any value other than TIMEOUT_SHORT gets the
	 * default timings.
	 */
	public final static int TIMEOUT_DEFAULT = 0;
	public final static int TIMEOUT_SHORT = 1;
	
	public static DefaultHttpClient getClient(int timeout_enum) {
		HttpParams params = new BasicHttpParams();
	    // The same value is reused as the time to wait for a pooled connection from the connection
	    // manager.
	    ConnManagerParams.setTimeout(params, getConnectionTimeout(timeout_enum));
		// Set the timeout in milliseconds until a connection is established.
	    HttpConnectionParams.setConnectionTimeout(params, getConnectionTimeout(timeout_enum));
	    // Set the default socket timeout (SO_TIMEOUT) in milliseconds
	    //  which is the timeout value for blocking operations
	    HttpConnectionParams.setSoTimeout(params, getSocketTimeout(timeout_enum));
	    return new DefaultHttpClient(params);
	}
	
	public static int getConnectionTimeout(int timeout_enum) {
		// Milliseconds: 20 seconds for the short profile, 30 seconds otherwise.
		return timeout_enum == TIMEOUT_SHORT ? 20000 : 30000;
	}
	
	public static int getSocketTimeout(int timeout_enum) {
		// Milliseconds: 30 seconds for the short profile, 2 minutes otherwise.
		return timeout_enum == TIMEOUT_SHORT ? 30000 : 120000;
	}
}
