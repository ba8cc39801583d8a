/*
 * Maintains per-market server IP lists stored in the core.tcp ServerIpManager singleton. It loads
 * candidate IPs, pings them with PingController, and removes an IP when a change is reported for
 * it. When a market has no other IP left, it submits an "httpfail" change. Loading is steered by
 * two flags: loadIfNeeded starts the first ping round, and onServerIpSuccess either starts a round
 * or arms running. The shared ping callback then uses running to decide between another round and
 * resetting loaded. Market keys may carry "INDEX", "OPTION", "l2" and "tcp" parts, which the
 * methods strip or add to reach related lists.
 */
package com.drateto.model.network;

import com.drateto.core.DeviceInfo;
import com.drateto.a.auth.PingController;
import com.drateto.a.eventbus.EventBus;
import com.drateto.a.eventbus.HttpMessage;
import com.drateto.log.DebugLog;
import com.drateto.core.response.Result;
import com.drateto.a.quote.SiteFilterBean;
import com.drateto.a.quote.error.ErrorInfo;
import com.drateto.request.ClientInitializer;
import com.drateto.core.model.IpResult;
import com.drateto.a.storage.AppSettings;
import com.drateto.core.tcp.ServerIpManager;
import com.drateto.tcp.WorkerPool;
import com.drateto.core.util.MainThreadRunner;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Default server IP logic. Both switching methods lock on ServerIpManager.class while they read and
 * edit the shared serverIps map.
 */
public class DefaultServerIpController implements ServerIpApi {
    private String tag = DefaultServerIpController.class.getSimpleName();
    /**
     * Armed by onServerIpSuccess once loading has already happened and consumed by the ping
     * callback; accessed only through the synchronized helpers below.
     */
    private boolean running;
    /**
     * Shared by every ping round started here through setCallback. When running is armed it is
     * cleared before requestServers is called. So if requestServers finds an empty list and calls
     * straight back, running is false and the chain stops instead of looping. Otherwise loaded is
     * reset so the next loadIfNeeded reloads.
     */
    private PingController.PingCallback callback = new PingController.PingCallback() {
        @Override
        public void onPingComplete() {
            if (isRunning()) {
                stopRunning();
                String marketName = AppSettings.getInstance().getAllServerIp();
                requestServers(marketName);
            } else {
                loaded = false;
            }
        }
    };
    /**
     * Set before a round starts and cleared only by the callback when running is not armed; unlike
     * running it is not synchronized.
     */
    private boolean loaded = false;

    @Override
    public String getVersion() {
        return "v1";
    }

    @Override
    public void runOnIoThread(Runnable task) {
        WorkerPool.execute(task);
    }

    /**
     * An empty restored list posts an HttpMessage of kind 5 to ClientInitializer, carrying a
     * failed Result and error -1006. Otherwise every entry gets an auth ping seeded with the IP
     * map. This class's callback is not registered for that round.
     */
    @Override
    public void fetchServerList(String marketId) {
        IpResult list = ServerIpManager.getInstance().restoreServerIps(marketId, true);
        if (list.isEmpty()) { // 没有获取到站点信息
            Result o = new Result();
            o.success = false;
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.setErrCode(-1006).setMessage("未获取到站点信息");
            HttpMessage message = new HttpMessage(5, false, o);
            message.data = errorInfo;
            EventBus.getDefault().post(message, ClientInitializer.class);
        } else {
            PingController controller = new PingController();
            controller.initAuthPing(list.size(), true, list.getIpMap());
            for (SiteFilterBean bean : list) {
                controller.pingAuthOrEcho(bean);
            }
        }
    }

    /**
     * Removes changedIp from a market's TCP list. "INDEX" is checked before "OPTION", and only one
     * of them is stripped. A key containing "l2" with entries is handled there and returns; with a
     * missing or empty list it falls back to the key without "l2".
     */
    @Override
    public void changeTcpServerIp(String type, String changedIp) {
        synchronized (ServerIpManager.class) {
            try {
                DebugLog.logErrorTag(tag, "Network:changeTCPServerIP: [type, changedIp]= " + type + " " + changedIp);
                String marketId = type;
                if (type.contains("INDEX")) {
                    marketId = type.replace("INDEX", "");
                } else if (type.contains("OPTION")) {
                    marketId = type.replace("OPTION", "");
                }
                String[] tcpIp;
                if (marketId.contains("l2")) { // 检查tcp ip
                    tcpIp = ServerIpManager.getInstance().serverIps.get(marketId);
                    if (tcpIp != null && tcpIp.length > 0) {
                        DebugLog.logInfo(tag, "Network: changeTCPServerIP: [quotetcpIps111]= "
                                + marketId + " " + changedIp);
                        if (tcpIp.length == 1) {
                            // Only an exact match clears a single remaining entry. Both this key
                            // and its form without "tcp" are emptied (e.g. "tcpABl2" and "ABl2")
                            // and httpfail is submitted. A single entry that does not match is
                            // kept.
                            if (tcpIp[0].equals(changedIp)) {
                                // 清空列表
                                ServerIpManager.getInstance().serverIps.put(marketId, new String[]{});
                                String tcpId = marketId.replace("tcp", "");
                                ServerIpManager.getInstance().serverIps.put(tcpId, new String[]{});
                                ServerIpManager.getInstance().submitChange(marketId, "httpfail");
                            }
                        } else {
                            // With several entries, filterIps builds the replacement list from
                            // changedIp and the current list.
                            String[] newList = ServerIpManager.getInstance().filterIps(changedIp, tcpIp);
                            ServerIpManager.getInstance().serverIps.put(marketId, newList);
                        }
                        return;
                    } else { // 有tcp ip 但为空
                        marketId = marketId.replace("l2", "");
                    }
                }
                tcpIp = ServerIpManager.getInstance().serverIps.get(marketId);
                // The base key with no list or an empty list submits httpfail straight away.
                if (tcpIp == null || tcpIp.length == 0) { // 没有tcp可替换
                    ServerIpManager.getInstance().submitChange(marketId, "httpfail");
                } else {
                    if (tcpIp.length == 1) {
                        // Matching here is by substring, not equality: a changedIp of "abc:80"
                        // matches an entry "abc". A match submits httpfail but leaves that single
                        // entry in the map.
                        if (changedIp.contains(tcpIp[0])) {
                            ServerIpManager.getInstance().submitChange(marketId, "httpfail");
                        } else {
                            DebugLog.logInfo(tag, "Network:changeTCPServerIP: [ttttttt]=" + marketId + " " + changedIp + " 00= " + tcpIp[0]);
                        }
                    } else {
                        String[] newList = ServerIpManager.getInstance().filterIps(changedIp, tcpIp);
                        ServerIpManager.getInstance().serverIps.put(marketId, newList);
                    }
                }
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
    }

    @Override
    public String getServerIpPath() {
        return "/service/getAppServerIP";
    }

    @Override
    public void runOnUiThread(Runnable runnable) {
        MainThreadRunner.getInstance().post(runnable);
    }

    /**
     * Removes ip from a market's HTTP list. An INDEX type is redirected to its level-2 key, e.g.
     * "ABINDEX" becomes "ABl2", while OPTION is only stripped.
     */
    @Override
    public void changeServerIp(String type, String ip) {
        synchronized (ServerIpManager.class) {
            try {
                String marketId = type;
                String[] httpIp;
                if (type.contains("INDEX")) {
                    String id = type.replace("INDEX", "");
                    marketId = id + "l2";
                } else if (type.contains("OPTION")) {
                    marketId = type.replace("OPTION", "");
                }
                httpIp = ServerIpManager.getInstance().serverIps.get(marketId);
                // Arrays.asList throws on a null array, so this inner catch lets a missing list
                // reach the checks below instead of aborting the method.
                try {
                    DebugLog.logInfo(tag, "Network:changeServerIP: [ttttt]=" + Arrays.asList(httpIp).toString());
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
                // A single entry contained in ip empties this key and "tcp" plus this key, the
                // same pair changeTcpServerIp clears from the other side, then submits httpfail. A
                // single entry not contained in ip returns early and skips the final log.
                if (marketId.contains("l2") && (httpIp != null && httpIp.length > 0)) {
                    if (httpIp.length == 1) {
                        if (ip.contains(httpIp[0])) {
                            ServerIpManager.getInstance().serverIps.put(marketId, new String[]{});
                            ServerIpManager.getInstance().serverIps.put("tcp" + marketId, new String[]{});
                            ServerIpManager.getInstance().submitChange(marketId, "httpfail");
                        } else {
                            try {
                                DebugLog.logInfo(tag,
                                        "Network:changeServerIP: [type, ipdata, httpData]=" +
                                                marketId + " " + ip + " 00= " + httpIp[0]);
                                return;
                            } catch (Exception e) {
                                DebugLog.logException(e);
                                return;
                            }
                        }
                    } else {
                        String[] newList = ServerIpManager.getInstance().filterIps(ip, httpIp);
                        ServerIpManager.getInstance().serverIps.put(marketId, newList);
                    }
                } else {
                    // A level-2 key with no entries falls back to its base list, e.g. "ABl2" to
                    // "AB".
                    if (marketId.contains("l2")) {
                        marketId = marketId.replace("l2", "");
                        httpIp = ServerIpManager.getInstance().serverIps.get(marketId);
                    }
                    // On the base list a matching single entry stays in place and only httpfail is
                    // submitted; several entries are filtered; no entries also submits httpfail.
                    if (httpIp != null && httpIp.length > 0) {
                        if (httpIp.length == 1) {
                            if (ip.contains(httpIp[0])) {
                                DebugLog.logInfo(tag, "Network:changeServerIP: [defaultttt6666]=" + marketId);
                                ServerIpManager.getInstance().submitChange(marketId, "httpfail");
                            } else {
                                DebugLog.logInfo(tag, "Network:changeServerIP: [type, ipdata, httpData]=" +
                                        marketId + " " + ip + " 00= " + httpIp[0]);
                                return;
                            }
                        } else {
                            String[] newList = ServerIpManager.getInstance().filterIps(ip, httpIp);
                            ServerIpManager.getInstance().serverIps.put(marketId, newList);
                        }
                    } else {
                        ServerIpManager.getInstance().submitChange(marketId, "httpfail");
                    }
                }
                DebugLog.logInfo(tag, "Network:changeServerIP: [type, ipdata, httpData]=" + marketId + " " + ip);
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
    }

    /**
     * The first success since loaded was last cleared marks loaded and requests servers for type
     * at once. Later ones only arm running, so the next finished ping round triggers another
     * request.
     */
    @Override
    public void onServerIpSuccess(String type, String ip) {
        DebugLog.logInfo("DefaultMode", "sendServerIpSuccess= " + type + " " + ip + " " + loaded);
        if (loaded) {
            startRunning();
        } else {
            markLoaded();
            requestServers(type);
        }
    }

    /**
     * Returns true only when this call started the initial load, and false after that until the
     * callback clears loaded.
     */
    @Override
    public boolean loadIfNeeded() {
        boolean first = loaded;
        if (!loaded) {
            markLoaded();
            initIps();
        }
        return !first;
    }

    private void markLoaded() {
        loaded = true;
    }

    /**
     * Every market in the states map is a candidate. When the map is empty, or no market yields an
     * IP, the callback runs at once so the flags settle without a ping round. Rounds started here
     * pass false to initServerPing, while requestServers passes true.
     */
    private void initIps() {
        // Get the market state hash map.
        ConcurrentHashMap<String, String> marketStatusMap = ServerIpManager.getInstance().marketStates;
        if (marketStatusMap.isEmpty()) {
            callback.onPingComplete();
        } else {
            String apis = AppSettings.getInstance().getAllServerIp();
            IpResult list = new IpResult();
            fillLevelIps(apis, list, marketStatusMap);
            if (list.isEmpty()) {
                callback.onPingComplete();
            } else {
                PingController controller = new PingController();
                controller.setCallback(callback);
                controller.initServerPing(list.size(), false);
                for (SiteFilterBean bean : list) {
                    controller.pingServerIps(bean);
                }
            }
        }
    }

    /**
     * Only markets with a non-empty status value are looked up. A "tcp" part is removed from the
     * key, so "tcpAB" and "AB" both resolve IPs for "AB" from the api string. Markets that resolve
     * no IPs are left out of list.
     */
    private void fillLevelIps(String api, IpResult list, ConcurrentHashMap<String, String> statusMap) {
        if (statusMap != null && !statusMap.isEmpty()) {
            for (Map.Entry<String, String> market : statusMap.entrySet()) {
                if (!(market.getValue() == null || market.getValue().equals(""))) {
                    String marketId = market.getKey();
                    if(marketId.contains("tcp")) {
                        marketId = marketId.replace("tcp","");
                    }
                    // Look up the market's ip list.
                    String[] ipStrings = ServerIpManager.getInstance().getServerIpsFromList(marketId, api);
                    if (ipStrings != null && ipStrings.length > 0) {
                        list.put(marketId, ipStrings);
                    }

                    try {
                        DebugLog.logInfo(tag, "GetServerIpController:initLevel: [ips, map, size, infoLevelStatusMap]=" + statusMap.size() + " " + market.getValue() + "  " + market.getKey() + "  " + DeviceInfo.getUserToken());
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                }
            }
        }
    }

    /**
     * Same round as initIps but built from the restored list for type. An empty result calls the
     * callback directly.
     */
    private void requestServers(String type) {
        IpResult list = ServerIpManager.getInstance().restoreServerIps(type, true);
        if (list.isEmpty()) {
            callback.onPingComplete();
        } else {
            PingController controller = new PingController();
            controller.setCallback(callback);
            controller.initServerPing(list.size(), true);
            for (SiteFilterBean bean : list) {
                controller.pingServerIps(bean);
            }
        }
    }

    @Override
    public void reportServerFailure(String marketId, String ip) {

    }

    /**
     * These helpers lock on this instance and return the value just stored.
     */
    private synchronized boolean stopRunning() {
        running = false;
        return running;
    }

    private synchronized boolean isRunning() {
        return running;
    }

    private synchronized boolean startRunning() {
        running = true;
        return running;
    }
}
