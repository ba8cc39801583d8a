/*
 * Stand-in for the Baidu location SDK (com.baidu.location, com.baidu.lbsyun:BaiduMapSDK_Location is
 * not served by Maven Central): the called members only. Positions come from the system
 * LocationManager (last known fix); no Baidu server is called.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
