package com.drateto.quote.futures;

import android.text.TextUtils;

import com.drateto.core.KlineBar;
import com.drateto.core.response.ChartData;
import com.drateto.core.util.DateUtil2;
import com.drateto.log.DebugLog;
import com.drateto.tcp.Packet;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Lines and K-lines of the /giservice paths. The reply has the layout of the gi quote
 * (FuturesQuoteParser): "RespData" holds one object per bar, with ShiJian (epoch time), KaiPanJia,
 * ZuiGaoJia, ZuiDiJia, ZuiXinJia (open, high, low, last/close), JunJia (average), ChengJiaoLiang
 * and ChengJiaoE (volume, amount).
 */
public class ResponseParser {

    /** The intraday/five-day line; null when the reply cannot be read. */
    public ChartData parseChart(Packet packet, String chartType) {
        return parse(packet, "yyyyMMddHHmm");
    }

    /** The K-line, bar times written with the time format; null when the reply cannot be read. */
    public ChartData parseKline(Packet packet, String timeFormat) {
        return parse(packet, timeFormat);
    }

    private ChartData parse(Packet packet, String timeFormat) {
        if (packet == null || TextUtils.isEmpty(packet.market)) {
            return null;
        }
        try {
            JSONArray rows = new JSONObject(packet.market).optJSONArray("RespData");
            ChartData data = new ChartData();
            data.bars = new CopyOnWriteArrayList<KlineBar>();
            if (rows == null) {
                return data;
            }
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                if (row == null) {
                    continue;
                }
                KlineBar bar = new KlineBar();
                bar.datetime = DateUtil2.formatDate(row.optString("ShiJian"), timeFormat);
                bar.time = DateUtil2.formatDate(row.optString("ShiJian"), "yyyyMMddHHmm");
                bar.open = row.optString("KaiPanJia");
                bar.high = row.optString("ZuiGaoJia");
                bar.low = row.optString("ZuiDiJia");
                bar.close = row.optString("ZuiXinJia");
                bar.averagePrice = row.optString("JunJia");
                bar.volume = row.optString("ChengJiaoLiang");
                bar.amount = row.optString("ChengJiaoE");
                data.bars.add(bar);
            }
            if (!data.bars.isEmpty()) {
                data.dataTime = data.bars.get(data.bars.size() - 1).time;
            }
            return data;
        } catch (Exception e) {
            DebugLog.logException(e);
            return null;
        }
    }
}
