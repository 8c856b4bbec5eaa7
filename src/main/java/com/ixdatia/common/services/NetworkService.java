/*
 * Abstraction for asking whether a Wi-Fi network is connected right now.
 */
package com.ixdatia.common.services;

public interface NetworkService {

	public boolean isWifiAvailable();
}
