/*
 * Stand-in for AVOS Cloud's com.avos.avoscloud.AVGeoPoint, written for this project: a latitude and
 * longitude pair.
 */
package com.avos.avoscloud;

public class AVGeoPoint {

    private final double latitude;
    private final double longitude;

    public AVGeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
