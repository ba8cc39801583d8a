package com.jalvirex.account.v4.android.common;

import android.content.Context;

import com.baidu.location.b_2;
import com.baidu.location.d_2;
import com.baidu.location.h_2;
import com.baidu.location.j;

public class BDMapLocationService extends LocationService {
    /**
     * Counts callbacks without a fix, not seconds. After onStartLocation resets count to 0, the
     * 31st such callback and every one after it notifies null.
     */
    private static final int TIME_OUT = 30;
    private h_2 mLocationClient;
    private d_2 locationListener;
	private int count = 0;

	protected BDMapLocationService(Context mContext) {
		super(mContext);
        locationListener = new d_2() {
            @Override
            public void onReceiveLocation(b_2 location) {
            	Location mLocation = null;
				if(null != location){
					int locType = location.f();
					// Only these three type values yield coordinates; other values leave mLocation
					// null and count toward TIME_OUT.
					if (locType == 61 || locType == 161 || locType == 66) {
						// The fix is treated as GCJ-02 and converted to WGS-84.
						LocationService.Gps bdMapGps = LocationService.Gps.createFromGcj02(location.b(), location.c());

						mLocation = new Location();
						mLocation.setCity(location.k());
						mLocation.setProvince(location.j());
						mLocation.setGps(bdMapGps);
					} else if(locType == 62 && !isProviderEnable(BDMapLocationService.this.mContext)){
						mLocation = new Location();
						mLocation.setCode(-6001002);
						mLocation.setMessage("定位失败，请检查网络或GPS是否可用");

						notifyReceiveLocation(mLocation);
					}
				}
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
		mLocationClient.b(locationListener);
		// Reset before starting so each run gets the full TIME_OUT budget.
		count = 0;
		mLocationClient.b();
	}

	@Override
	protected void onStopLocation() {
		mLocationClient.c();
	}

	private void initLocation() {
		mLocationClient = new h_2(mContext.getApplicationContext());
		mLocationClient.a(getDefaultOption());
	}

	/**
	 * 默认的定位参数
	 */
	private j getDefaultOption() {
        j option = new j();
		option.a(j.a_2.Hight_Accuracy);
		option.a("gcj02");
		option.a(1000);
		option.a(true);
		option.b(true);
		option.c(true);
		option.d(true);
		option.e(true);
		option.g(false);
		option.f(false);
        option.h(true);
        return option;
    }
}
