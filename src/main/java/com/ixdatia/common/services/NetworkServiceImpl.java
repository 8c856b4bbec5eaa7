/*
 * Answers the Wi-Fi question from ConnectivityManager, which is fetched once from the context in
 * the constructor.
 */
package com.ixdatia.common.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkServiceImpl implements NetworkService {

	private final ConnectivityManager conn_mgr;
	
	public NetworkServiceImpl(Context ctx) {
		conn_mgr = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	@Override
	public boolean isWifiAvailable() {
		NetworkInfo wifi = conn_mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// getNetworkInfo can return null, for example when the device has no Wi-Fi; that counts as
		// not available.
		return wifi != null && wifi.isConnected();
	}

}
