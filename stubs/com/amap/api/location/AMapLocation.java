/*
 * Stand-in for the AMap location SDK (com.amap.api.location): the called members only. Maven Central
 * serves the real com.amap.api:location, but it locates through AMap's servers with an app key; here
 * positions come from the system LocationManager (last known fix); no AMap server is called.
 */
package com.amap.api.location;

public class AMapLocation extends android.location.Location {
    private String city;
    private String province;

    public AMapLocation(android.location.Location l) {
        super(l);
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }
}
