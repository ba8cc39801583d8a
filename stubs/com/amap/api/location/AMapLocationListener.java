/*
 * Stand-in for the AMap location SDK (com.amap.api.location): the called members only. Maven Central
 * serves the real com.amap.api:location, but it locates through AMap's servers with an app key; here
 * positions come from the system LocationManager (last known fix); no AMap server is called.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
