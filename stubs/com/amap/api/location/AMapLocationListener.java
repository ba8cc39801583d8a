/*
 * Stand-in for the AMap location SDK (com.amap.api.location; com.amap.api:location is not served by
 * Maven Central): the called members only. Positions come from the system LocationManager (last
 * known fix); no AMap server is called.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
