/*
 * Track that keeps its points as an in-memory list instead of packed arrays; setPoints still
 * computes the base statistics before it stores the list reference.
 */
package com.ixdatia.common.model;

import com.ixdatia.common.App;
import com.ixdatia.common.AppCode;
import com.ixdatia.common.exceptions.AppException;
import com.ixdatia.common.exceptions.ServerException;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.protocol.ServerProtocol;
import com.ixdatia.common.protocol.TracksResponse;
import com.ixdatia.common.settings.SettingsService;
import com.ixdatia.hunting.R;

import java.util.List;
import java.util.UUID;

public class TrackNearInfo extends TrackBase
{
    private static final long serialVersionUID = 1L;

    private List<GeoPoint> points;

    public void setPoints(List<GeoPoint> points)
    {
        super.setPoints(points);

        this.points = points;
    }

    public List<GeoPoint> getPoints()
    {
        return this.points;
    }

    /**
     * Throws E_USER_NOT_REGISTERED before any request if the user is not registered. Otherwise it
     * sends the stored login and password with the track id, and an error result code becomes a
     * ServerException carrying the server message.
     */
    public static TracksResponse getNearTracks(UUID track_id) throws Throwable
    {
        SettingsService settings = App.instance().getSettings();

        if (!settings.isRegistered())
            throw new AppException(R.string.E_USER_NOT_REGISTERED);

        ServerProtocol protocol = App.instance().getProtocol();

        String login = settings.userSettings().getLogin();
        String password = settings.userSettings().getPassword();

        TracksResponse res = protocol.Tracks(login, password, track_id);

        if (AppCode.isError(res.code))
            throw new ServerException(AppCode.get(res.code), res.message);

        return res;
    }
}
