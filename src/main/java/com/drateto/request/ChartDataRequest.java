/*
 * Sends one-day or five-day chart-line requests for a code, choosing from the cached bars whether
 * to resume or start from scratch. It reads the last cached bar time and drops the cache when the
 * caller's time is on another day or too far ahead. It then checks permission through AppInfo,
 * picks the routing symbol and sends the matching parameters. It returns the time the request
 * resumed from, or null when no usable cache remained.
 */
package com.drateto.request;

import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.core.KlineBar;
import com.drateto.log.DebugLog;
import com.drateto.market.AppInfo;
import com.drateto.core.response.ChartCallback;
import com.drateto.a.storage.ChartRouter;
import com.drateto.tcp.PacketHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChartDataRequest extends BaseRequest {

    private final int[] allowedTypes = new int[]{
            3, 11, 51, 52
    };

    public String fetchChartLine(String code, String type, PacketHandler packetHandler, ChartCallback callback, boolean usePrice, String timeNp) {
        // Equal strings intern to one shared instance, so calls for the same code run one at a
        // time.
        synchronized (code.intern()) {
            CopyOnWriteArrayList<KlineBar> cacheData = ChartRouter.getInstance().getChartBars(type, code);
            if (cacheData == null) {
                cacheData = new CopyOnWriteArrayList<>();
            }
            String newVersion = null;
            if (cacheData != null && cacheData.size() > 0) {
                KlineBar last = cacheData.get(cacheData.size() - 1);
                if (last != null) {
                    newVersion = last.time;
                }
            }
            if (!TextUtils.isEmpty(timeNp) && !TextUtils.isEmpty(newVersion)) {
                // The first eight characters are compared as the day. Both times must be at least
                // that long here, and twelve long on the same-day path, because substring throws
                // and only ParseException is caught.
                final String t1 = timeNp.substring(0, 8);
                final String t2 = newVersion.substring(0, 8);
                if (!t1.equals(t2)) {
                    // 跨天
                    if ("ChartTypeOneDay".equals(type)) {
                        // 只清一日分时
                        ChartRouter.getInstance().clearChartBars(type, code);
                        newVersion = null;
                    }
                } else {
                    // 时间相差超过1分钟
                    SimpleDateFormat format = new SimpleDateFormat("yyyymmddHHmm");
                    try {
                        Date requestDate = format.parse(timeNp.substring(0, 12)); // yyyymmddhhmm
                        Date ccoksonDate = format.parse(newVersion.substring(0, 12)); // yyyymmddhhmm
                        long diffMinutes = (requestDate.getTime() / 1000 / 60 - ccoksonDate.getTime() / 1000 / 60);
                        // A gap of more than one minute clears the cache for either type, so the
                        // request starts over.
                        if (diffMinutes > 1) {
                            ChartRouter.getInstance().clearChartBars(type, code);
                            newVersion = null;
                        }
                    } catch (ParseException e) {
                        DebugLog.logException(e);
                    }
                }
            }

            String permis = null;
            String symbol = null;
            try {
                permis = AppInfo.getInstance().toMarketCode(code);
                // An empty market code counts as no permission: -8 is delivered if a callback
                // exists, and nothing is sent.
                if (TextUtils.isEmpty(permis)) {
                    if (callback != null) {
                        deliverError(callback, -8, "抱歉,您无该股票类型权限");
                    }
                    return newVersion;
                }

                // Codes ending in sh or sz always route through pb. Others use the legacy form of
                // their market code; for example, a .dce code gives DCE1 or DCE2 and routes to cf.
                if (!code.endsWith("sh") && !code.endsWith("sz")) {
                    symbol = AppInfo.getInstance().toLegacyCode(permis);
                } else {
                    symbol = "pb";
                }
            } catch (Exception e) {
                DebugLog.logException(e);
                deliverError(callback, -4, "参数有误");
                return newVersion;
            }


            // With usePrice, a request goes out only when no usable cache remains, so both types
            // fetch from scratch. Without it, a request is sent on every call.
            if (usePrice) {
                if (newVersion == null) {
                    if (type.equals("ChartTypeOneDay")) {
                        sendWithVersion(symbol, "/line", new String[][]{
                                {"Token", DeviceInfo.userToken},
                                {"Symbol", code},
                                {"Param", newVersion},
                                {"permis", permis},
                        }, packetHandler, "v4");

                    } else if (type.equals("ChartTypeFiveDay")) {
                        sendWithVersion(symbol, "/line5d", new String[][]{
                                {"Token", DeviceInfo.userToken},
                                {"Symbol", code},
                                {"permis", permis},
                        }, packetHandler, "v4");
                    }
                }
            } else {

                if (type.equals("ChartTypeOneDay")) {
                    sendWithVersion(symbol, "/line", new String[][]{
                            {"Token", DeviceInfo.userToken},
                            {"Symbol", code},
                            {"Param", newVersion},
                            {"permis", permis},
                    }, packetHandler, "v4");
                } else if (type.equals("ChartTypeFiveDay")) {
                    // Param is included only when a cached time exists, while the one-day request
                    // above always carries it, even as null.
                    sendWithVersion(symbol, "/line5d",
                            newVersion == null
                                    ? new String[][]{
                                    {"Token", DeviceInfo.userToken},
                                    {"Symbol", code},
                                    {"permis", permis},
                            }
                                    : new String[][]{
                                    {"Token", DeviceInfo.userToken},
                                    {"Symbol", code},
                                    {"Param", newVersion},
                                    {"permis", permis},
                            }, packetHandler, "v4");
                }
            }
            // Types other than one-day and five-day reach here without sending anything.
            return newVersion;
        }
    }
}
