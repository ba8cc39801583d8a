/*
 * Returns the device's Wi-Fi hardware address to the caller as a one-element JSON array under the
 * key "mac". getMacAddress walks the network interfaces, picks the one named "wlan0" and formats
 * its bytes as colon-separated hex. The reply always carries code 1; when no address can be read,
 * the value is "" or the fixed fallback string instead.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.content.Context;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;

import java.net.NetworkInterface;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 50024 获取mac
 */
public class Message50024 implements IMessageHandler {
    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        // The array wraps a single object, so a result looks like [{"mac":"0A:1B:2C:3D:4E:5F"}].
        JSONArray results = new JSONArray();
        JSONObject macObject = new JSONObject();
        try {
            macObject.put("mac", getMacAddress());
            results.put(macObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Code 1 is returned even if the put failed, in which case the array is empty.
        return MessageManager.getInstance(context).buildMessageReturn(1, null, results);
    }

    public static String getMacAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // The interface name is matched ignoring case, and only the first match is used.
                if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    byte[] hardwareAddress = networkInterface.getHardwareAddress();
                    // A null hardware address gives "", not the fallback string.
                    if (hardwareAddress == null) {
                        return "";
                    }
                    StringBuilder sb = new StringBuilder();
                    for (byte b : hardwareAddress) {
                        // Formatting a Byte with %02X adds 256 to negative values, so byte -1
                        // becomes "FF:" and byte 10 becomes "0A:".
                        sb.append(String.format("%02X:", new Object[]{Byte.valueOf(b)}));
                    }
                    // This removes the trailing colon; an empty address array skips it and returns
                    // "".
                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    return sb.toString();
                }
            }
            // This fallback is used when no interface is named "wlan0".
            return "02:00:00:00:00:00";
        } catch (Exception e) {
            // Any exception from the interface enumeration also yields the fallback instead of
            // failing the message.
            return "02:00:00:00:00:00";
        }
    }
}
