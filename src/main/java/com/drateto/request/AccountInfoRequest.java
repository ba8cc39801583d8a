/*
 * Requests account and quote-server information over the pb channel and stores the reply.
 * queryAccountInfo sends the stored server version. The reply handler writes the isc flag and the
 * parsed version back to AppSettings, so the next request reports the version just received and
 * MarketConfigBase.isAuthorized reads the new flag.
 */
package com.drateto.request;

import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.log.DebugLog;
import com.drateto.model.network.ServerIpManager;
import com.drateto.quote2.QuoteServerParser;
import com.drateto.a.quote.error.ErrorInfo;
import com.drateto.core.response.ChartCallback;
import com.drateto.core.response.ParsedResult;
import com.drateto.a.storage.AppSettings;
import com.drateto.tcp.ErrorReplyHandler;
import com.drateto.tcp.Packet;

import org.json.JSONException;

public class AccountInfoRequest extends BaseRequest {


    private void sendRequest(final ChartCallback callback, String[][] params) {
        ErrorReplyHandler handler = new ErrorReplyHandler() {
            @Override
            public void onResult(ErrorInfo info) {
                deliverResponse(callback, info);
            }

            @Override
            public void onPacket(Packet packet) {
                // An absent or empty isc leaves the stored flag unchanged.
                final String isc = packet.fields == null ? null : packet.fields.get("isc");
                if (packet.fields != null && !TextUtils.isEmpty(isc)) {
                    AppSettings.getInstance().setIsc(isc);
                }
                try {
                    // The version is saved only after parsing succeeds. On a JSONException the
                    // error is logged and reported as a parse failure, and onResult is not called.
                    final ParsedResult info = QuoteServerParser.parseQuoteServers(packet.market, packet.fields);
                    AppSettings.getInstance().setAppServerVersion(info.version);
                    callback.onResult(info);
                } catch (JSONException e) {
                    DebugLog.logException(e);
                    deliverParseFailure(callback, packet);
                }
            }
        };

        sendWithVersion("pb", ServerIpManager.getInstance().getServerIpPath(), params, handler, ServerIpManager.getInstance().getVersion());
    }

    public void queryAccountInfo(final ChartCallback callback) {
        String serverInfoVersion = AppSettings.getInstance().getAppServerVersion();
        // When no location parameters are available, the postion entry is left out rather than
        // sent empty.
        String postion = DeviceInfo.buildLocationParams();
        if (postion == null) {
            // Param joins a fixed 00663 prefix with the platform and package name, separated by
            // underscores.
            this.sendRequest(callback, new String[][]{
                    {"Token", DeviceInfo.userToken},
                    {"Param", "00663_" + DeviceInfo.platform + "_" + DeviceInfo.packageName},
                    {"Symbol", serverInfoVersion}
            });
        } else {
            this.sendRequest(callback, new String[][]{
                    {"Token", DeviceInfo.userToken},
                    {"Param", "00663_" + DeviceInfo.platform + "_" + DeviceInfo.packageName},
                    {"Symbol", serverInfoVersion},
                    {"postion", postion},
            });
        }
    }
}
