/*
 * Describes a named season by its date range, and getHuntTableSeasons fetches the seasons for the
 * fixed string "DK" from the server, throwing a ServerException with the server's code and message
 * when the response carries an error code.
 */
package com.ixdatia.common.model;

import com.ixdatia.common.App;
import com.ixdatia.common.AppCode;
import com.ixdatia.common.exceptions.ServerException;
import com.ixdatia.common.protocol.HuntTableSeasonsResponse;
import com.ixdatia.common.protocol.ServerProtocol;

import java.util.Date;

public class HuntTableSeason {
    public String Name;
    public Date FromDate;
    public Date TillDate;

    public static HuntTableSeasonsResponse getHuntTableSeasons() throws Throwable {
        ServerProtocol protocol = App.instance().getProtocol();
        HuntTableSeasonsResponse response = protocol.HuntTableSeasons("DK");
        if (AppCode.isError(response.code))
            throw new ServerException(AppCode.get(response.code), response.message);
        return response;
    }

}
