/*
 * Serializable contract for a point of interest: an ID, a name, an icon file name, location text,
 * coordinates, altitude, an integer direction and a server flag, each readable and settable except
 * the ID.
 */
package com.ixdatia.common.model;

import java.io.Serializable;
import java.util.UUID;

public interface POI extends Serializable {
    UUID getID();

    String getName();
    void setName(String name);

    String getIcon();
    void setIcon(String file_name);

    String getLocation();
    void setLocation(String location);

    double getLatitude();
    void setLatitude(double value);

    double getLongitude();
    void setLongitude(double value);

    double getAltitude();
    void setAltitude(double value);

    int getDirection();
    void setDirection(int value);

    boolean isServer();
    void setServer(boolean server);
}
