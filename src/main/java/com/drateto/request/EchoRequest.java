/*
 * Sends an echo request for a symbol and turns the reply into an EchoResponse holding a time plus
 * the exchange, symbol and suffix split from a comma-separated ex value. The JSON in packet.market
 * is tried first and the packet fields second. In every case the callback receives either a result
 * or error -1003.
 */
package com.drateto.request;

import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.core.EchoInfo;
import com.drateto.a.quote.error.ErrorInfo;
import com.drateto.core.response.ChartCallback;
import com.drateto.core.response.EchoResponse;
import com.drateto.tcp.ErrorReplyHandler;
import com.drateto.tcp.Packet;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EchoRequest extends BaseRequest {

    public void queryEcho(final String symbol, final ChartCallback callback) {
        ErrorReplyHandler handler = new ErrorReplyHandler() {
            @Override
            public void onPacket(Packet packet) {
                EchoResponse msg = new EchoResponse();
                msg.info = new EchoInfo();
                msg.symbol = symbol;
                if (!TextUtils.isEmpty(packet.market)) {
                    try {
                        JSONObject json = new JSONObject(packet.market);
                        // ex needs at least three comma-separated parts. With fewer, time and
                        // exchange are already set when the index lookup throws.
                        String[] tempArr = json.optString("ex").split(",");
                        msg.info.time = json.optString("t");
                        msg.info.exchange = tempArr[0];
                        msg.info.symbol = tempArr[1];
                        msg.info.suffix = tempArr[2];
                        callback.onResult(msg);
                        return;
                    } catch (Exception e) {
                        // A partial result is delivered if the time was read before the failure;
                        // otherwise the fields are tried.
                        if (!TextUtils.isEmpty(msg.info.time)) {
                            callback.onResult(msg);
                            return;
                        }
                    }

                }

                if (TextUtils.isEmpty(msg.info.time)) {
                    if (packet.fields != null && packet.fields.size() > 0) {
                        try {
                            // A missing ex key makes split throw, which is reported as -1003 like
                            // any other failure.
                            Map<String, String> temp = new HashMap<>(packet.fields);
                            String[] tempArr = temp.get("ex").split(",");
                            msg.info.time = temp.get("t");
                            msg.info.exchange = tempArr[0];
                            msg.info.symbol = tempArr[1];
                            msg.info.suffix = tempArr[2];
                            callback.onResult(msg);
                        } catch (Exception e) {
                            deliverError(callback, -1003, "应答信息处理失败");
                        }
                    } else {
                        deliverError(callback, -1003, "应答信息处理失败");
                    }
                }
            }

            @Override
            public void onResult(ErrorInfo info) {
                deliverResponse(callback, info);
            }

        };
        // The symbol is also the routing target, and only Token is sent.
        send(symbol, "/v1/service/echo", new String[][]{
                {"Token", DeviceInfo.userToken}
        }, handler);
    }




}
