/*
 * Requests index tick details from /tickindex_l2, but only for users whose token is "2", and
 * parses the reply rows with QuoteParser2.parseRowsAlt. The steps run in order: symbol check,
 * token check, market-code lookup, then a send with the default version. Replies and errors reach
 * the callback through the handler. Token "1" gets error 9999, and any other token gets no send
 * and no callback.
 */
package com.drateto.request;

import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.log.DebugLog;
import com.drateto.market.AppInfo;
import com.drateto.quote2.QuoteParser2;
import com.drateto.a.quote.error.ErrorInfo;
import com.drateto.core.response.ChartCallback;
import com.drateto.core.response.QuoteResult;
import com.drateto.tcp.ErrorReplyHandler;
import com.drateto.tcp.Packet;

/**
 * 功 能:指数逐笔详细资料查询
 * <p>
 * 限制: 用L2帳號类型为 2 才可使用
 * L1帳號类型为 1 无权限查看
 */
@Deprecated
public class TickIndexL2Request extends BaseRequest {

    /**
     * 功 能:指数逐笔详细资料查询
     * 限制: 用L2帳號类型为 2 才可使用
     * L1帳號类型为 1 无权限查看
     *
     * @param symbol   请求的股票代号
     * @param param    请求参数
     * @param fields   回覆资料栏位
     * @param callback 查询回调
     */
    @Deprecated
    public void requestTickIndexL2(final String symbol, String param, final String fields, final ChartCallback callback) {

        if (TextUtils.isEmpty(symbol)) {
            deliverError(callback, -4, "参数有误");
            return;
        }
        if (DeviceInfo.getUserToken().equals("2")) {
            ErrorReplyHandler errorReplyHandler = new ErrorReplyHandler() {

                @Override
                public void onPacket(Packet packet) {
                    // The lowercased, trimmed symbol after its first "." is used, so "Ab.Cd" gives
                    // "cd"; with no dot, indexOf returns -1 and the whole string is kept.
                    String sid = symbol.toLowerCase().trim();
                    sid = sid.substring(sid.indexOf(".") + 1);
                    QuoteResult q = QuoteParser2.parseRowsAlt(packet.market, sid, fields);
                    // Copies "params" from the packet fields when they exist.
                    if (packet.fields != null) q.params = packet.fields.get("params");
                    callback.onResult(q);
                }

                @Override
                public void onResult(ErrorInfo error) {
                    deliverResponse(callback, error);
                }
            };
            String permis = null;
            try {
                // A null market code means no permission (-8), and that error is skipped when the
                // callback is null. An exception gives error -4.
                permis = AppInfo.getInstance().toMarketCode(symbol);
                if (permis == null) {
                    if (callback != null) {
                        deliverError(callback, -8, "抱歉,您无该股票类型权限");
                    }
                    return;
                }
            } catch (Exception ex) {
                DebugLog.logException(ex);
                deliverError(callback, -4, "参数有误");
                return;
            }

            // The market code is sent as the permis header and also chooses the legacy target
            // below.
            String [][] httpParams = {{"Token", DeviceInfo.locationHeader},
                    {"Symbol", symbol},
                    {"Param", param},
                    {"permis", permis}};
            sendWithVersion(AppInfo.getInstance().toLegacyCode(permis),"/tickindex_l2", httpParams,errorReplyHandler,defaultVersion);
        } else if (DeviceInfo.getUserToken().equals("1")) {
            deliverError(callback, 9999, "No Permission");
        }
    }

}
