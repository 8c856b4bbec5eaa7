/*
 * Reads a geocode reply, keeping only formatted_address, which stays null when the code is not OK.
 */
package com.ixdatia.common.protocol;

import com.ixdatia.common.AppCode;

public class GeocodeResponse extends ServerResponse {
	public String formatted_address;

	public GeocodeResponse(String json_str) throws Throwable {
		super(json_str);		
		if(!AppCode.isOK(code))
			return;
		
		this.formatted_address = getString("formatted_address");
	}
}
