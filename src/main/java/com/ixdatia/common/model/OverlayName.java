/*
 * Names an overlay with a center point and comments, and loads the list of overlay names around
 * the device's current position.
 */
package com.ixdatia.common.model;

import com.ixdatia.common.App;
import com.ixdatia.common.AppCode;
import com.ixdatia.common.exceptions.AppException;
import com.ixdatia.common.exceptions.ServerException;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.geo.OrientationService;
import com.ixdatia.common.protocol.OverlayNamesResponse;
import com.ixdatia.common.protocol.ServerProtocol;
import com.ixdatia.hunting.R;

import java.util.List;

public class OverlayName {
    public String name;
    public GeoPoint center_pos;
    public String comments;

    /**
     * Reads the position from the orientation service and throws a warning-level AppException,
     * without contacting the server, when no position is available. A server error code becomes a
     * ServerException; otherwise the response's list is returned as it is.
     */
    public static List<OverlayName> load() throws Throwable {
        OrientationService orientation = App.instance().getOrientation();
        GeoPoint position = orientation.getPosition();
        if (position == null)
            throw new AppException(R.string.E_POSITION_NOT_AVAIL).asWarning();

        ServerProtocol protocol = App.instance().getProtocol();
        OverlayNamesResponse response = protocol.OverlayNames(position.getLatitude(), position.getLongitude());
        if (AppCode.isError(response.code))
            throw new ServerException(AppCode.get(response.code), response.message);

        return response.list;
    }
}
