/*
 * Holds one party member's identity, status, last reported position and motion as public fields.
 * Its checks read the status and treat -1 as the marker for an unknown speed or bearing.
 */
package com.ixdatia.common.model;

/**
 * Information about party member
 */
public class PartyInfo {
    public int color;
    public int status;
    public int user_status;
    public String id;
    public String nickname;

    public double latitude;
    public double longitude;
    public double altitude;
    public double speed;
    public int bearing;

    public PartyInfo(){

    }

    /**
     * Leaves speed and bearing at 0, so isSpeedValid and isBearingValid return true until either
     * is set to -1.
     */
    public PartyInfo(String id, int status, int color, int user_status, String nickname,
                     double latitude, double longitude, double altitude){
        this.id = id;
        this.status = status;
        this.color = color;
        this.user_status = user_status;
        this.nickname = nickname;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    /**
     * Is it actual party info
     */
    public boolean isActual(){
        // Only a status of exactly 1 counts as actual.
        return status == 1;
    }

    public boolean isSpeedValid(){
        return  speed != - 1.0;
    }

    public boolean isBearingValid(){
        return  bearing != - 1;
    }
}
