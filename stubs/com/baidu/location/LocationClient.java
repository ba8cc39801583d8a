/*
 * Stand-in for the Baidu location SDK (com.baidu.location, com.baidu.lbsyun:BaiduMapSDK_Location is
 * not served by Maven Central): the called members only. Positions come from the system
 * LocationManager (last known fix); no Baidu server is called.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context mContext;
    private final List<BDAbstractLocationListener> mListeners = new ArrayList<BDAbstractLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    public LocationClient(Context context) {
        mContext = context;
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /** Reports the system's last known fix (or TypeCriteriaException) to the listeners. */
    public void start() {
        // Unlike Baidu's client, which locates asynchronously and applies the stored option such
        // as scan span, this stub reports once, synchronously, from cached fixes only, and ignores
        // the option.
        mStarted = true;
        BDLocation result = new BDLocation();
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
                result.setLocType(LocationManager.GPS_PROVIDER.equals(best.getProvider())
                        ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
                result.setLatitude(best.getLatitude());
                result.setLongitude(best.getLongitude());
            }
        } catch (SecurityException e) {
            result.setLocType(BDLocation.TypeCriteriaException);
        }
        for (BDAbstractLocationListener listener : new ArrayList<BDAbstractLocationListener>(mListeners)) {
            listener.onReceiveLocation(result);
        }
    }

    public void stop() {
        mStarted = false;
    }

    public boolean isStarted() {
        return mStarted;
    }
}
