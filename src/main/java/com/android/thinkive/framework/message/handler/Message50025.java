/*
 * Answers a location request from the network provider, or from GPS when network location is off.
 * The handler returns a success reply at once, and the coordinates reach the caller later through
 * returnToH5. They come either straight from the last known fix or from a listener that
 * unregisters itself after its first non-null fix. The delivered JSON carries lat and lng, with
 * province, city and address left empty.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.framework.support.message.TkSendH5MsgHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取定位
 */
public class Message50025 implements IMessageHandler {

	private LocationManager locationManager;

	@Override
	public String handlerMessage(Context context, final AppMessage appMessage) {
		String result = "";

		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// 判断网络定位和GPS是否可用
		if (!locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				&& !locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// With both providers off no position can be obtained, so -6001001 is returned and no
			// listener is registered.
			return MessageManager.getInstance(context).buildMessageReturn(
					-6001001, "定位失败，请检查网络或GPS是否可用",
					null);
		}

		// 声明LocationListener对象
		LocationListener locationListener = new LocationListener() {
			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
				Log.e("asos", "onStatusChanged");
			}

			@Override
			public void onProviderEnabled(String provider) {
				Log.e("asos", "onProviderEnabled");
			}

			@Override
			public void onProviderDisabled(String provider) {
				Log.e("asos", "onProviderDisabled");
			}

			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {

					// Removing the listener on the first non-null fix makes the request one-shot,
					// so the caller receives the position only once.
					locationManager.removeUpdates(this);
					// 定位成功
					returnToH5(location, context, appMessage);
				}
			}
		};

		// 如果网络可用则使用网络定位，否则使用GPS定位
		if (locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			Location location = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				// 定位成功
				returnToH5(location, context, appMessage);
			} else {
				// A minimum time and distance of 0 ask for the first available update. The
				// listener is called on the calling thread's Looper, so that thread needs one.
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 0, 0,
						locationListener);
			}
		} else if (locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Location location = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				// 定位成功
				returnToH5(location, context, appMessage);
			} else {
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 0, 0, locationListener);
			}
		}

		// This 1 only means the request was accepted. The position arrives separately, and nothing
		// is sent if no fix ever comes.
		result = MessageManager.getInstance(context).buildMessageReturn(
				1, null, null);

		return result;
	}

	private void returnToH5(Location location, Context context,
			final AppMessage appMessage) {
        final double latitude = location.getLatitude();
        final double longitude = location.getLongitude();
        
        final JSONObject jsonObject = new JSONObject();
        try {
			jsonObject.put("lat", latitude);
			jsonObject.put("lng", longitude);
			jsonObject.put("province","");
			jsonObject.put("city", "");
			jsonObject.put("address", "");
			jsonObject.put("paramExt", new JSONObject());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

		// Delivery runs through the initializer's handler. A web view receives the data as message
		// 50026, otherwise the AppMessage callback gets the JSON text, and with neither the data
		// is dropped.
		JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				if (null != appMessage.getWebView()) {
					TkSendH5MsgHelper.getInstance().sendTo(appMessage.getWebView(), 50026, jsonObject);
				}else if (appMessage.getCallBack() != null) {
					appMessage.getCallBack().callback(jsonObject.toString());
				}
			}
		});
	}
}
