/*
 * Supplies location updates from the AMap SDK to the LocationService base. The constructor builds
 * a client with the default options, and onStartLocation attaches the listener and starts it.
 * onStopLocation stops, destroys and clears the client, so the next start builds a new one. Each
 * callback becomes a Location with city, province and coordinates converted by
 * Gps.createFromGcj02, and is passed to notifyReceiveLocation even when the SDK result is null.
 */
package com.jalvirex.account.v4.android.common;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class AmapLocationService extends LocationService {

	private AMapLocationClient locationClient = null;

	/**
	 * 定位监听
	 */
	AMapLocationListener locationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			// Left null when the SDK gives no result; the null is still delivered so the listener
			// learns of it.
			Location location = null;
			if (null !=amapLocation) {
					location = new Location();
					location.setCity(amapLocation.getCity());
					location.setProvince(amapLocation.getProvince());
					Gps gps = Gps.createFromGcj02(amapLocation.getLatitude(), amapLocation.getLongitude());
					location.setGps(gps);
			}

			notifyReceiveLocation(location);
		}
	};

	protected AmapLocationService(Context context) {
		super(context);
		initLocation();
		// Lets getLocationType report which SDK backs the shared instance.
		setLocationType(LOCATION_TYPE_AMAP);
	}

	@Override
	protected void onStartLocation() {
		// onStopLocation clears the client, so a restart after a stop builds a fresh one here.
		if (locationClient == null) {
			initLocation();
		}
		locationClient.setLocationListener(locationListener);
		locationClient.startLocation();
	}

	@Override
	protected void onStopLocation() {
		locationClient.stopLocation();
		locationClient.onDestroy();
		locationClient = null;
	}

	/**
	 * 初始化定位
	 */
	private void initLocation(){
		//初始化client
		locationClient = new AMapLocationClient(mContext.getApplicationContext());
		locationClient.setLocationOption(getDefaultOption());
	}

	/**
	 * 默认的定位参数
	 */
	private AMapLocationClientOption getDefaultOption(){
		// Locates repeatedly every 2000 ms with address lookup rather than taking one fix;
		// setLocationProtocol is a static call, so it affects every AMap client in the process,
		// not only this option.
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		//设置定位模式
		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		//设置是否GPS优先
		mOption.setGpsFirst(false);
		//设置是否返回地址信息
		mOption.setNeedAddress(true);
		//设置是否只定位一次
		mOption.setOnceLocation(false);
		//设置是否获取最近精度最高的一次定位结果
		mOption.setOnceLocationLatest(false);
		//设置是否强制刷新WIFI
		mOption.setWifiActiveScan(true);
		//设置定位请求超时时间为30秒
		mOption.setHttpTimeOut(30000);
		//设置定位间隔,单位毫秒
		mOption.setInterval(2000);
		//设置是否使用缓存
		mOption.setLocationCacheEnable(true);
		//设置定位协议
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
		//设置是否使用传感器
		mOption.setSensorEnable(false);
		return mOption;
	}
}
