/*
 * Builds and initialises the App singleton from the application Context when the process starts.
 */
package com.ixdatia.common;

import android.app.Application;

public class AppContext extends Application {

	public static final String TAG = "AppContext";
	
	public AppContext() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		App.instance(getApplicationContext());
	}
	
}
