/*
 * Stand-in for AVOS Cloud's com.avos.avoscloud.AVGeoPoint, written for this project: a latitude and
 * longitude pair, which nothing reads back, so it keeps neither.
 */
package com.avos.avoscloud;

public class AVGeoPoint {

    public AVGeoPoint(double latitude, double longitude) {
    }
}
