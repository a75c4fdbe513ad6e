package com.syvotix.cfph.library.model;

/**
 * Last position found at start, saved with ObjectOutputStream. Latitude and Longitude read 0.0
 * until set.
 */
public class LocationBean extends IEntity {
    private double Latitude;
    private double Longitude;
    private String AddrStr;

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public String getAddrStr() {
        return AddrStr;
    }

    public void setAddrStr(String addrStr) {
        AddrStr = addrStr;
    }
}
