/*
 * Stand-in for Baidu location's com.baidu.location.BDLocationListener, written for this project: told
 * each location found.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
