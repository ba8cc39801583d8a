/*
 * Stand-in for the AMap location SDK (com.amap.api.location): the called members only. Maven Central
 * serves the real com.amap.api:location, but it locates through AMap's servers with an app key; here
 * positions come from the system LocationManager (last known fix); no AMap server is called.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class AMapLocationClient {
    private final Context mContext;
    private AMapLocationListener mListener;
    private AMapLocationClientOption mOption;

    public AMapLocationClient(Context context) {
        mContext = context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    /** Reports the system's last known fix (null when there is none). */
    public void startLocation() {
        AMapLocation result = null;
        try {
            LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            if (best != null) {
                result = new AMapLocation(best);
            }
        } catch (SecurityException ignored) {
        }
        if (mListener != null) {
            mListener.onLocationChanged(result);
        }
    }

    public void stopLocation() {
    }

    public void onDestroy() {
        mListener = null;
    }
}
