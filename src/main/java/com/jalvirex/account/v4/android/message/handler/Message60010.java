/*
 * Requests location permission and, once granted, starts LocationService; its first fix is packed
 * into JSON and pushed to the web page as message 60056. The handler's own reply is only code 1,
 * because the location arrives later through that separate message.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.grand.TKPermission;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.account.v4.android.common.AbsPermissionCallback;
import com.jalvirex.account.v4.android.common.LocationService;

import org.json.JSONException;
import org.json.JSONObject;

public class Message60010 implements IMessageHandler {
	
	Context mContext;
	@Override
	public String handlerMessage(final Context context, AppMessage message) {
		// Overwritten on every call; the grant and send callbacks read whichever context was
		// stored last.
		mContext = context;
		TKPermission.with((Activity) context).permissions(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION).request(new AbsPermissionCallback(context,"位置访问") {
			@Override
			public void onGrant() {
				startLocation(mContext);
			}
		});
		return MessageManager.getInstance(context).buildMessageReturn(1,null,null);
	}

	private void startLocation(Context context) {
		final LocationService  locationService = LocationService.getInstance(context);
		locationService.setLocationListener(new LocationService.LocationListener() {
			@Override
			public void onReceiveLocation(LocationService.Location location) {
				// Stops after the first callback, so one start yields exactly one 60056 message.
				locationService.stopLocation();				
				returnLocationToH5(location);
			}
		});
		locationService.startLocation();
	}

	/**
	 * 通过60056消息将定位结果回传给H5
	 * @param location
	 */
	public void returnLocationToH5(LocationService.Location location) {
		final JSONObject obj = new JSONObject();
		try {
			if(location != null) {
				obj.put("errorNo", location.getCode());
				obj.put("errorInfo", location.getMessage());
				obj.put("province", location.getProvince());
				obj.put("city", location.getCity());
				// Coordinates are added only when GPS data exists, and are sent as strings.
				if(location.getGps() != null) {
					obj.put("lon", String.valueOf(location.getGps().getWgLon()));
					obj.put("lat", String.valueOf(location.getGps().getWgLat()));
				}
			} else {
				// A null location gets errorNo as the string "-6001001", while a real location
				// passes getCode() through unchanged.
				obj.put("errorNo", "-6001001");
				obj.put("errorInfo", "定位失败");
			}
			// The send is posted to the framework handler rather than done in the location
			// callback.
			JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
				@Override
				public void run() {
					AppMessage message = new AppMessage("open", 60056, obj);
					MessageManager.getInstance(mContext).sendMessage(message);
				}
			});
		} catch (JSONException e) {
		}
	}
}
