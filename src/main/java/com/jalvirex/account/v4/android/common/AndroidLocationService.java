/*
 * Reports one location per start from the system's cached fixes. It asks LocationManager for the
 * last known location of each enabled provider, keeps the newest by time, and passes the result to
 * notifyReceiveLocation. No fresh fix is requested, so an empty cache yields an error result.
 */
package com.jalvirex.account.v4.android.common;

import android.content.Context;
import android.location.LocationManager;

/**
 * Location by the system LocationManager (FXC.NativeLocationType neither 1 nor 2): the newest last
 * known fix of the enabled providers, WGS-84 coordinates.
 */
public class AndroidLocationService extends LocationService {

    protected AndroidLocationService(Context context) {
        super(context);
        setLocationType(LOCATION_TYPE_ANDROID);
    }

    @Override
    protected void onStartLocation() {
        Location location = new Location();
        try {
            LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            android.location.Location best = null;
            // With no provider enabled, the loop is skipped and the no-fix error is reported.
            for (String provider : lm.getProviders(true)) {
                android.location.Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            if (best != null) {
                location.setGps(new Gps(best.getLatitude(), best.getLongitude()));
            } else {
                location.setCode(-6001002);
                location.setMessage("定位失败，请检查网络或GPS是否可用");
            }
        } catch (SecurityException e) {
            // Without location permission, getLastKnownLocation throws SecurityException, which is
            // reported as this code.
            location.setCode(-6001001);
            location.setMessage("没有定位权限");
        }
        // Reached after both the fix path and the error paths, so a listener receives a Location
        // either way.
        notifyReceiveLocation(location);
    }

    /**
     * Empty because start registers nothing with LocationManager.
     */
    @Override
    protected void onStopLocation() {
    }
}
