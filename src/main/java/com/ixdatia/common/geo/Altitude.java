/*
 * Looks up ground elevation for a POI's coordinates through the app's server protocol, returning 0
 * whenever the response is not OK.
 */
package com.ixdatia.common.geo;

import com.ixdatia.common.App;
import com.ixdatia.common.model.POI;
import com.ixdatia.common.protocol.ElevationResponse;

public class Altitude {

	public static double get(POI poi) throws Throwable {
		ElevationResponse er = App.instance().getProtocol().Elevation(poi.getLatitude(), poi.getLongitude());
		return !er.isOK() ? 0 : er.getElevation();
	}
}
