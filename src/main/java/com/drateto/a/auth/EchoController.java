/*
 * Decides whether the stored token can still be used and, if not, probes every echo server at once
 * to authenticate again. isAuthExpired compares the saved token time with the current time in
 * GMT+08. It also needs trading-hours data that is already loaded or can be parsed from settings.
 * sendEcho either reuses the token and reloads the saved server list, or sends one echo per
 * server. The first success posts a type-4 HttpMessage to ClientInitializer; failures post a
 * failed message whenever the retry counter reports ready. Every reply reorders the shared echo
 * and auth server lists through updateEchoList.
 */
package com.drateto.a.auth;

import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.core.TradingHours;
import com.drateto.a.eventbus.EventBus;
import com.drateto.a.eventbus.HttpMessage;
import com.drateto.log.DebugLog;
import com.drateto.a.quote.error.ErrorInfo;
import com.drateto.request.ClientInitializer;
import com.drateto.request.EchoRequest;
import com.drateto.core.response.BaseResponse;
import com.drateto.core.response.ChartCallback2;
import com.drateto.core.response.EchoResponse;
import com.drateto.a.storage.AppSettings;
import com.drateto.core.tcp.ServerIpManager;
import com.drateto.core.util.ConnectionStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class EchoController {

    /**
     * Created from the number of servers probed on the first failure; cleared after a failure
     * message is posted or when sendEcho throws, so the next round starts a new counter.
     */
    ConnectionStatus retryCounter;
    /**
     * Set by the first successful echo and never reset here, so later successes and failures on
     * this instance post nothing.
     */
    private boolean authed = false;

    // Moves the server to the end of the echo list on success, drops it on failure; the auth list gets the same servers.
    private synchronized void updateEchoList(String ip, boolean isSuccess) {
        // Reads the shared map in the core ServerIpManager; a missing echo entry is treated as an
        // empty list.
        String[] ips = ServerIpManager.getInstance().serverIps.get("echo");
        if (ips == null) {
            ips = new String[]{};
        }
        List<String> serverIpList = new ArrayList<>(Arrays.asList(ips));
        // remove drops only the first matching entry.
        serverIpList.remove(ip);
        if (isSuccess) {
            // Example: [a, b, c] with b succeeding becomes [a, c, b]; with b failing it becomes
            // [a, c].
            serverIpList.add(serverIpList.size(), ip);
        }
        String[] serverIps = new String[serverIpList.size()];
        ips = serverIpList.toArray(serverIps);

        ServerIpManager.getInstance().serverIps.put("echo", ips);

        // Both keys receive the same array object.
        ServerIpManager.getInstance().serverIps.put("auth", ips);
    }

    public static boolean isAuthExpired() {
        boolean expired = false;
        try {
            String token = AppSettings.getInstance().getToken();
            String lastResponseTime = AppSettings.getInstance().getTokenTime();

            // A missing token or timestamp counts as expired, and the token status is flagged
            // before returning.
            if (TextUtils.isEmpty(lastResponseTime) || TextUtils.isEmpty(token)) {
                AppSettings.getInstance().setTokenStatus(true);
                return true;
            }

            // Now is formatted and parsed with the same pattern and zone as the stored time, which
            // drops milliseconds so both values compare at whole-second precision.
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HHmmss");
            df.setTimeZone(TimeZone.getTimeZone("GMT+08"));
            Date now = df.parse(df.format(new Date()));
            Date tokenTime = df.parse(lastResponseTime);
            long tt = now.getTime() - tokenTime.getTime();
            // Splits the gap into whole days and leftover hours. Example: 17h30m gives d=0 and
            // h=17, so it has expired; 16h59m gives h=16 and is still valid; any full day expires.
            long d = tt / (60 * 60 * 24 * 1000);
            long h = (tt - (d * (60 * 60 * 24 * 1000))) / (60 * 60 * 1000);
            if (d > 0 || h > 16) {
                expired = true;
            }

            // Runs only when trading-hours data is not loaded yet. The saved market info must then
            // parse, and a token that is already expired or an empty JSON string also counts as
            // expired.
            if (TextUtils.isEmpty(TradingHours.toJsonString())) {
                String json = AppSettings.getInstance().getAllMarketInfo();
                if (!expired && !TextUtils.isEmpty(json)) {
                    try {
                        TradingHours.parseTradingInfo(json);
                    } catch (Exception e) {
                        expired = true;
                        DebugLog.logException(e);
                    }
                } else {
                    expired = true;
                }
            }
        } catch (Exception e) {
            // Any exception, including a malformed stored time, counts as expired.
            expired = true;
        }

        // Every expired path flags the token status, both here and in the early return above.
        if (expired) {
            AppSettings.getInstance().setTokenStatus(true);
        }
        return expired;
    }

    public void sendEcho() {
        try {
            // Debug mode always authenticates again through echo.
            boolean expired = DeviceInfo.debugMode ? true : isAuthExpired();
            if (expired) {
                EchoRequest request = new EchoRequest();
                // Iterates a copy taken now; if there is no echo entry, clone throws and the catch
                // below posts an error message.
                final String[] echoServerList = ServerIpManager.getInstance().serverIps.get("echo").clone();
                // The server count is passed to the retry counter and included in the failure
                // text.
                final int count = echoServerList.length;
                for (final String echoServer : echoServerList) {
                    request.queryEcho(echoServer, new ChartCallback2() {
                        private void postSuccess(EchoResponse echo) {
                            // Type 4 with true carries the echo info to ClientInitializer.
                            HttpMessage message = new HttpMessage(4, true, echo.info);
                            EventBus.getDefault().post(message, ClientInitializer.class);
                        }

                        @Override
                        public void onFailure(ErrorInfo err) {
                            DebugLog.logInfo("EchoController", "exception= " + err);
                            // The failed server, taken from the query stored in the error, is
                            // dropped from both the echo and auth lists.
                            updateEchoList(err.getQuery(), false);
                            if (!authed) {
                                // The class lock guards the lazy creation and the reset of
                                // retryCounter across concurrent failure callbacks.
                                synchronized (EchoController.class) {
                                    if (retryCounter == null) {
                                        retryCounter = new ConnectionStatus(count);
                                    }
                                    // Posts once isReady reports true, then clears the counter so
                                    // a new one is built on the next failure.
                                    if (retryCounter.isReady()) {
                                        HttpMessage message = new HttpMessage(4, false);
                                        message.data = err.setMessage("Echo认证失败（" + count + "）：" + err.getMessage());
                                        EventBus.getDefault().post(message, ClientInitializer.class);
                                        retryCounter = null;
                                    }
                                }
                            }
                        }

                        public void handleEcho(EchoResponse response) {
                            // response.symbol is the address moved to the end of the lists.
                            updateEchoList(response.symbol, true);
                            if (!authed) {
                                // authed is checked again inside the lock so that concurrent
                                // successes post only one message.
                                synchronized (ClientInitializer.class) {
                                    if (!authed) {
                                        authed = true;
                                        postSuccess(response);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onSuccess(BaseResponse response) {
                            handleEcho((EchoResponse) response);
                        }
                    });
                }
            } else {
                // The token is still valid, so it becomes the shared location header and the saved
                // server list is reloaded without any echo.
                String locationHeader = AppSettings.getInstance().getToken();
                DeviceInfo.locationHeader = locationHeader;
                String allServerList = AppSettings.getInstance().getAllServerIp();
                com.drateto.model.network.ServerIpManager.getInstance().fetchServerList(allServerList);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
            // Any exception posts a failed type-4 message with code 99 and the default echo IP,
            // then clears the counter.
            ErrorInfo error = new ErrorInfo();
            error.setErrCode(99)
                    .setMessage("Echo认证异常")
                    .setMarket("auth")
                    .setIp(ServerIpManager.getInstance().getServerIpDefault("echo"));
            HttpMessage message = new HttpMessage(4, false);
            message.data = error;
            EventBus.getDefault().post(message, ClientInitializer.class);
            retryCounter = null;
        }
    }

}
