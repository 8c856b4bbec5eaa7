/*
 * Turns a POI's coordinates, or the current device position when no POI is given, into a
 * server-formatted address in the culture from the settings; a missing position and server errors
 * surface as exceptions.
 */
package com.ixdatia.common.geo;

import com.ixdatia.common.App;
import com.ixdatia.common.AppCode;
import com.ixdatia.common.exceptions.AppException;
import com.ixdatia.common.exceptions.ServerException;
import com.ixdatia.common.model.POI;
import com.ixdatia.common.protocol.GeocodeResponse;
import com.ixdatia.common.protocol.ServerProtocol;
import com.ixdatia.hunting.R;

public class GeoCoder {

	/** determines POI address using the culture code from the settings */
	public static String getFormattedAddress(POI poi) throws Throwable {
		double latitude = 0, longitude = 0;

		if (poi != null) {
			latitude = poi.getLatitude();
			longitude = poi.getLongitude();
		}
		else {
			// poi not specified, determine address for the current position
			GeoPoint pos = App.instance().getOrientation().getPosition(false);
			if (pos != null) {
				latitude = pos.getLatitude();
				longitude = pos.getLongitude();
			}
		}

		// Exactly 0,0 counts as no position: this covers a null device fix and also a POI lying at
		// that point.
		if (latitude == 0 && longitude == 0) {
			throw new AppException(R.string.E_POSITION_NOT_AVAIL);
		}

		String culture_code = App.instance().getSettings().getCulture();
		ServerProtocol protocol = App.instance().getProtocol();
		GeocodeResponse response = protocol.Geocode(latitude, longitude, culture_code);
		// An error code becomes a ServerException carrying the server's message, so no address is
		// returned on failure.
		if (AppCode.isError(response.code)) {
			throw new ServerException(AppCode.get(response.code), response.message);
		}

		return response.formatted_address;
	}
}
