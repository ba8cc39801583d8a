/*
 * Supplies location updates from the Baidu location SDK to the LocationService base. The
 * constructor builds the listener and a client with the default options. onStartLocation registers
 * the listener, resets the retry count and starts the client, while onStopLocation only stops it
 * so it can be started again. Callbacks with location type 61, 161 or 66 are delivered as a
 * Location with converted coordinates; other callbacks are counted until a null result is
 * delivered.
 */
package com.jalvirex.account.v4.android.common;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BDMapLocationService extends LocationService {
    /**
     * Counted in callbacks, not seconds; see the check at the end of the listener.
     */
    private static final int TIME_OUT = 30;
    private LocationClient mLocationClient;
    private BDAbstractLocationListener locationListener;
	/**
	 * Unusable callbacks since the last start; reset in onStartLocation.
	 */
	private int count = 0;

	protected BDMapLocationService(Context mContext) {
		super(mContext);
        locationListener = new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
            	Location mLocation = null;
				if(null != location){
					int locType = location.getLocType();
					if (locType == 61 || locType == 161 || locType == 66) {
						LocationService.Gps bdMapGps = LocationService.Gps.createFromGcj02(location.getLatitude(), location.getLongitude());

						mLocation = new Location();
						mLocation.setCity(location.getCity());
						mLocation.setProvince(location.getProvince());
						mLocation.setGps(bdMapGps);
					} else if(locType == 62 && !isProviderEnable(BDMapLocationService.this.mContext)){
						mLocation = new Location();
						mLocation.setCode(-6001002);
						mLocation.setMessage("定位失败，请检查网络或GPS是否可用");

						notifyReceiveLocation(mLocation);
						return;
					}
				}
				// Short-circuit: a fix is delivered without touching count. Without a fix, count
				// rises by one per callback, and the 31st such callback delivers null. count is
				// not reset after that, so each later unusable callback also delivers null until
				// the next start.
				if (null != mLocation || ++count > TIME_OUT) {
					notifyReceiveLocation(mLocation);
				}
			}
        };
		initLocation();
		this.setLocationType(LOCATION_TYPE_BDMAP);
	}

	@Override
	protected void onStartLocation() {
		//注册定位监听
		mLocationClient.registerLocationListener(locationListener);
		count = 0;
		mLocationClient.start();
	}

	@Override
	protected void onStopLocation() {
		// Only stops the client; it is kept for the next start, unlike in the AMap service.
		mLocationClient.stop();
	}

	private void initLocation() {
		mLocationClient = new LocationClient(mContext.getApplicationContext());
		mLocationClient.setLocOption(getDefaultOption());
	}

	/**
	 * 默认的定位参数
	 */
	private LocationClientOption getDefaultOption() {
        LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// Asks for GCJ-02 coordinates, which createFromGcj02 in the listener expects.
		option.setCoorType("gcj02");
		// One request every 1000 ms; each reply is one callback for the TIME_OUT count.
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(true);
		option.setIsNeedLocationPoiList(true);
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(true);
        return option;
    }
}
