/*
 * Keeps each market's server IP list ordered by ping results, then rebuilds the TCP server lists
 * from that order. Two kinds of round share one ConnectionStatus. initServerPing or initAuthPing
 * sets its count, then pingServerIps or pingAuthOrEcho is called for each site. Each PingChecker
 * reply either moves the IP up among the market's successful IPs or drops it. Once the status
 * reports ready, a server round runs connectTcp and the callback, while an auth round posts its
 * completion message and runs finishPing. Both endings submit "pingfinish" for the markets in
 * marketStates and then run reorderIps.
 */
package com.drateto.a.auth;

import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.a.quote.SiteFilterBean;
import com.drateto.a.eventbus.EventBus;
import com.drateto.a.eventbus.HttpMessage;
import com.drateto.a.eventbus.SimpleMessage;
import com.drateto.log.DebugLog;
import com.drateto.request.ClientInitializer;
import com.drateto.request.PingChecker;
import com.drateto.core.response.BaseResponse;
import com.drateto.core.response.ChartCallback;
import com.drateto.core.response.Result;
import com.drateto.core.util.ConnectionStatus;
import com.drateto.a.storage.AppSettings;
import com.drateto.tcp.PushRouter;
import com.drateto.core.tcp.ServerIpManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class PingController {
    private final String tag = PingController.class.getSimpleName();
    /**
     * Holds the count for the current round. connectTcp sets it to null when a round ends, and
     * connectTcpAfterSendIp checks for that null.
     */
    private ConnectionStatus pinger = new ConnectionStatus();
    /**
     * Per market, every IP that has pinged successfully, in order of success. IPs no longer in the
     * market's server list are dropped, and each IP is kept once.
     */
    private ConcurrentHashMap<String, List<String>> marketIps = new ConcurrentHashMap<>();
    /**
     * Markets still waiting for a successful auth ping. It is null when no auth round is waiting,
     * and tryFinishPing uses that to choose between finishPing and notifyPingDone.
     */
    private ConcurrentHashMap pendingMarkets;
    /**
     * Set by initServerPing; when true, connectTcp posts the PushRouter message even if no L2
     * market was restored.
     */
    boolean pendingTcp;
    /**
     * Set by initAuthPing; it chooses which completion message notifyPingDone posts.
     */
    boolean realtime;
    PingCallback callback;

    public PingController() {
    }

    /**
     * Runs after every server-ping reply, success or failure, and connects only when pinger is
     * still set, has a positive count and reports ready. connectTcp then clears pinger, so later
     * replies of the same round find null and do nothing here.
     */
    private void connectTcpAfterSendIp() {
        try {
            DebugLog.logInfo(this.tag, "PingController:connettcpAfterSendIp: [------]=");
            if (this.pinger != null && this.pinger.getCount() > 0 && this.pinger.isReady()) {
                DebugLog.logInfo(this.tag, "PingController:connettcpAfterSendIp: [*******]=");
                this.connectTcp();
                if (this.callback != null)
                    this.callback.onPingComplete();

            }
        } catch (Exception e) {
            // On any exception the TCP update still runs and pinger is cleared, so a round that
            // fails here still ends.
            DebugLog.logException(e);
            this.connectTcp();
            this.pinger = null;
        }
    }

    /**
     * Synchronized on this instance together with fetchServerPingIps, so replies arriving together
     * don't interleave their read-modify-write of marketIps and ServerIpManager.serverIps.
     */
    private synchronized void pingAuthIps(SiteFilterBean bean, boolean ping) {
        DebugLog.logInfo(this.tag, "PingController:getAuthPingIP2: [SiteFilterBeanping]= " + ping + " " + bean.getMarket() + " " + bean.getIp() + " " + this.pinger.getCount());
        if (ping) {
            String[] markets = bean.getMarket().toArray(new String[0]);
            int count = markets.length;

            for (int i = 0; i < count; ++i) {
                String m = markets[i];
                String[] orderIps = ServerIpManager.getInstance().serverIps.get(m);
                this.addPingIp(m, orderIps, bean.getIp());
                // Each market with a successful IP leaves pendingMarkets. The first time the map
                // empties, notifyPingDone runs and sets it to null, so later markets in this loop
                // skip this block.
                if (this.pendingMarkets != null) {
                    this.pendingMarkets.remove(m);
                    if (this.pendingMarkets.size() == 0)
                        this.notifyPingDone();
                }
            }
        } else {
            // A failed IP is removed from each of its markets by removeIpIndex, which keeps the
            // last remaining IP of a non-l2 market.
            String[] market = bean.getMarket().toArray(new String[0]);
            int count = market.length;

            for (int i = 0; i < count; ++i) {
                String m = market[i];
                this.removeIpIndex(bean.getIp(), m);
            }
        }

        // Runs after both outcomes, so once pinger reports ready the auth round ends even if some
        // markets never got a successful IP: a still-pending map goes to notifyPingDone, a cleared
        // one to finishPing.
        this.tryFinishPing();
    }

    // 将ping成功的ip移到该市场ip列表的最前面
    private void addPingIp(String market, String[] serverIps, String ip) {
        // The new order is the market's successful IPs in success order, followed by the other
        // listed servers in their old order. An ip absent from serverIps is still added, so [a]
        // with ip x becomes [x,a].
        if (serverIps == null)
            serverIps = new String[0];

        List<String> listIps = this.marketIps.get(market);
        if (listIps == null)
            listIps = new ArrayList<>();

        listIps.retainAll(Arrays.asList(serverIps));
        if (!listIps.contains(ip))
            listIps.add(ip);
        this.marketIps.put(market, listIps);
        List<String> listServers = new ArrayList<>(Arrays.asList(serverIps));

        int i;
        for (i = 0; i < listIps.size(); ++i) {
            listServers.remove(listIps.get(i));
        }

        // Example: serverIps [a,b,c], marketIps [c] and ip b give listIps [c,b] and leftovers [a],
        // so the stored order is [c,b,a].
        listServers.addAll(0, listIps);

        serverIps = listServers.toArray(new String[listServers.size()]);
        DebugLog.logInfo(this.tag, "PingController:findIPIndex: [market, ip, randomIP]= " + market + " " + listServers);

        // Replaces the whole array and reports "pingsuccess"; reorderIps later reads this order
        // for the market's tcp list.
        ServerIpManager.getInstance().serverIps.put(market, serverIps);
        ServerIpManager.getInstance().submitChange(market, "pingsuccess");
    }

    /**
     * True for a non-empty string not containing "tcp"; TextUtils treats null as empty.
     */
    public static boolean isIpEntry(String ip) {
        return !TextUtils.isEmpty(ip) && !ip.contains("tcp");
    }

    /**
     * Returns the market's new list, or null when the lookup or any later step throws, in which
     * case nothing is stored.
     */
    private String[] removeIpIndex(String ip, String market) {
        String[] serverIps = null;
        try {
            String[] marketIps = ServerIpManager.getInstance().serverIps.get(market);
            List<String> listServers = new ArrayList<>(Arrays.asList(marketIps));
            try {
                DebugLog.logInfo(this.tag, "PingController:removeIPIndex: []=" + market + " " + ip + " " + listServers);
            } catch (Exception e) {
                DebugLog.logException(e);
            }
            // For markets whose name contains "l2" the IP is always removed. An emptied list also
            // stores an empty "tcp"-prefixed entry and reports "pingfail".
            if (market.contains("l2")) {
                if (listServers == null) {
                    serverIps = new String[0];
                } else {
                    listServers.remove(ip);
                    serverIps = listServers.toArray(new String[listServers.size()]);

                }
                if (listServers == null || listServers.isEmpty()) {
                    ServerIpManager.getInstance().serverIps.put("tcp" + market, new String[0]);
                    ServerIpManager.getInstance().submitChange(market, "pingfail");
                }
            } else if (listServers != null && listServers.size() != 0) {
                // Other markets keep their last IP: [a] failing a stays [a] and reports
                // "pingfail", while [a,b] failing a becomes [b].
                if (listServers.size() == 1 && listServers.contains(ip)) {
                    DebugLog.logInfo(this.tag, "PingController:removeIPIndex: [3333333]=" + market + " " + ip);
                    ServerIpManager.getInstance().submitChange(market, "pingfail");
                    serverIps = listServers.toArray(new String[listServers.size()]);
                } else {
                    listServers.remove(ip);
                    serverIps = listServers.toArray(new String[listServers.size()]);

                }
            } else {
                // An empty non-l2 list is rebuilt from the full server string in AppSettings and
                // cut to its first IP. If nothing is restored, the market gets an empty array.
                String strServer = AppSettings.getInstance().getAllServerIp();
                ServerIpManager.getInstance().restoreSiteByMarket(market, strServer);
                String[] ips = ServerIpManager.getInstance().serverIps.get(market);
                if (ips != null && ips.length > 0) {
                    serverIps = new String[1];
                    serverIps[0] = ips[0];
                } else {
                    serverIps = new String[0];
                    DebugLog.logInfo(this.tag, "PingController:removeIPIndex: [nnnnnn]=" + market + " " + ip);
                }
            }
            ServerIpManager.getInstance().serverIps.put(market, serverIps);
        } catch (Exception e) {
            DebugLog.logException(e);
        }

        return serverIps;
    }

    /**
     * Reports "pingfinish" for every market currently in marketStates, then reorders the tcp lists
     * so they follow the updated per-market order.
     */
    private void finishPing() {
        Iterator<Map.Entry<String, String>> iterator = ServerIpManager.getInstance().marketStates.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            ServerIpManager.getInstance().submitChange(key, "pingfinish");
        }

        this.reorderIps();
    }

    /**
     * Server-round counterpart of pingAuthIps: it updates the lists the same way but never touches
     * pendingMarkets. The finally block makes every reply, including one that threw, check whether
     * the round can connect.
     */
    private synchronized void fetchServerPingIps(SiteFilterBean site, boolean ping) {
        try {
            String[] serverIps;
            if (ping) {
                String[] markets = site.getMarket().toArray(new String[0]);
                int count = markets.length;

                for (int i = 0; i < count; ++i) {
                    String market = markets[i];
                    serverIps = ServerIpManager.getInstance().serverIps.get(market);
                    this.addPingIp(market, serverIps, site.getIp());
                }
            } else {
                String[] markets = site.getMarket().toArray(new String[0]);
                int count = markets.length;

                for (int i = 0; i < count; ++i) {
                    String market = markets[i];
                    this.removeIpIndex(site.getIp(), market);
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
            DebugLog.logInfo(this.tag, "PingController:getServerPingIP2: [m555555]=" + e);
        } finally {
            DebugLog.logInfo(this.tag, "PingController:getServerPingIP2: [999999");
            this.connectTcpAfterSendIp();
        }

    }


    /**
     * Precondition: key is non-null. Returns false for keys containing "tcp" and for "auth" and
     * "echo".
     */
    public static boolean isPingableMarket(String key) {
        return !key.contains("tcp") && !key.equals("auth") && !key.equals("echo");
    }

    /**
     * Rebuilds every tcp list parsed from the AppSettings server string. Each list is shuffled,
     * then entries matching its root market's order (the key without "tcp") are pulled to the
     * front in that order, and the rest follow shuffled. A tcp list whose root market has no
     * cached IPs is stored empty.
     */
    private void reorderIps() {
        String strServer = AppSettings.getInstance().getAllServerIp();
        Map<String, List<String>> servers = ServerIpManager.getInstance().parseTcpServers(strServer);
        Iterator<Map.Entry<String, List<String>>> iterator = servers.entrySet().iterator();
        // 循环服务器集合
        while (iterator.hasNext()) {
            Map.Entry<String, List<String>> entry = iterator.next();
            // market为服务器所有的key,即 tcpquote, tcpl2[ap]..........
            String market = entry.getKey();
            // ips为该服务器的ip集合
            List<String> ips = entry.getValue();

            if (ips.isEmpty()) {
                ServerIpManager.getInstance().serverIps.put(market, new String[0]);
            } else {
                // 对ips重新洗牌排序，就是批量打乱ips
                Collections.shuffle(ips);
                List<String> finalsIps = new ArrayList<>();
                String rootMarket = market.replace("tcp", "");
                // rootMarket对应的主站ip集合
                String[] marketServerCache = ServerIpManager.getInstance().serverIps.get(rootMarket);
                if (marketServerCache == null || marketServerCache.length <= 0) {
                    ServerIpManager.getInstance().serverIps.put(market, new String[0]);
                } else {
                    String[] caches = marketServerCache;
                    int cacheCount = marketServerCache.length;

                    for (int j = 0; j < cacheCount; ++j) {
                        String cache = caches[j];

                        if (!TextUtils.isEmpty(cache)) {
                            String[] hostPort = cache.split(":");
                            // Entries without ':' are skipped. An address matches when its second
                            // ':'-separated part is the entry's (the host of "http://host:port",
                            // the port of "host:port"), and is added once.
                            if (hostPort.length > 1) {
                                Iterator<String> ipIterator = ips.iterator();

                                while (ipIterator.hasNext()) {
                                    String ipPair = ipIterator.next();
                                    String[] ipParts = TextUtils.isEmpty(ipPair) ? null : ipPair.split(":");
                                    if (ipParts != null && ipParts.length > 1 && ipParts[1].equals(hostPort[1]) && !finalsIps.contains(ipPair)) {
                                        finalsIps.add(ipPair);
                                    }
                                }
                            }
                        }
                    }

                    ips.removeAll(finalsIps);
                    finalsIps.addAll(ips);
                    String[] ordered = new String[finalsIps.size()];
                    finalsIps.toArray(ordered);
                    ServerIpManager.getInstance().serverIps.put(market, ordered);
                }
            }
        }
    }

    private void requestAuthPing(final SiteFilterBean bean) {
        PingChecker checker = new PingChecker();
        // Success and error replies both go, with the same bean, to the synchronized pingAuthIps.
        checker.ping(bean.getIp(), new ChartCallback() {
            @Override
            public void onResult(BaseResponse result) {
                PingController.this.pingAuthIps(bean, true);
            }

            @Override
            public void onError(int code, String msg) {
                PingController.this.pingAuthIps(bean, false);
            }
        });
    }

    // 更新tcp服务器地址
    private void connectTcp() {
        try {
            DebugLog.logInfo(this.tag, "PingController:connectTcp: []= " + ServerIpManager.getInstance().marketStates.size());
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        // Records whether any L2 market's tcp entry was restored; together with pendingTcp it
        // decides whether message 6 is posted to PushRouter.
        boolean findL2 = false;
        // Iterating a copy of marketStates means entries added or removed while the loop runs, for
        // example through submitChange, are not visited.
        ConcurrentMap<String, String> statesCopy = new ConcurrentHashMap<>();
        statesCopy.putAll(ServerIpManager.getInstance().marketStates);
        // 循环发生切换的服务器
        for (Map.Entry entry : statesCopy.entrySet()) {
            String market = (String) entry.getKey();
            DebugLog.logInfo(this.tag, "PingController:connectTcp: [发生切换的市场]= " + market);
            // 如果是L2市场，并且DeviceInfo.getUserToken()为"2"
            if (market.contains("l2") && "2".equals(DeviceInfo.getUserToken())) {
                String rootMarket = market.replace("tcp", "");
                // 找出行情域名为sh,那么rootMarket就是sh
                String[] orderServerIps = ServerIpManager.getInstance().serverIps.get(rootMarket);
                // The tcp entry is restored from the full server string only when the root market
                // still has at least one IP and the user token is "2".
                if (orderServerIps != null && orderServerIps.length > 0) {
                    // 获取所有的全站ips
                    String strServer = AppSettings.getInstance().getAllServerIp();
                    ServerIpManager.getInstance().restoreSiteByMarket("tcp" + rootMarket, strServer);
                    findL2 = true;
                }
            }

            ServerIpManager.getInstance().submitChange(market, "pingfinish");

            try {
                DebugLog.logInfo(this.tag, ": connetTcpAfterSendIp: [quoteffff1111]Ds2=" + (String) entry.getValue() + "  " + (String) entry.getKey() + "  " + DeviceInfo.getUserToken());
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
        // 更新所有tcp服务器ips的顺序
        this.reorderIps();
        DebugLog.logInfo(this.tag, "PingController:connectTcp: [nnnnnn]= " + findL2 + " " + this.pendingTcp);
        if (findL2 || this.pendingTcp) {
            EventBus.getDefault().post(new SimpleMessage(6, ""), PushRouter.class);
        }
        // Clearing pinger stops connectTcpAfterSendIp from running this again in the same round.
        this.pinger = null;
    }

    // 经过ping的ipState设置false或true后，重新对serverIps做设置
    private void requestServerPing(final SiteFilterBean bean) {
        PingChecker checker = new PingChecker();
        // 对ip进行ping检测
        checker.ping(bean.getIp(), new ChartCallback() {
            @Override
            public void onResult(BaseResponse result) {
                PingController.this.fetchServerPingIps(bean, true);
            }

            @Override
            public void onError(int code, String msg) {
                PingController.this.fetchServerPingIps(bean, false);
            }
        });
    }

    /**
     * Ends an auth round. pendingMarkets is cleared first so that pingAuthIps and tryFinishPing
     * stop calling this. The method then posts the realtime or non-realtime completion message,
     * with realtime also registering polling, and runs finishPing.
     */
    private void notifyPingDone() {
        this.pendingMarkets = null;
        if (this.realtime) {
            Result result = new Result();
            result.success = true;
            EventBus.getDefault().post(new HttpMessage(5, true, result), ClientInitializer.class);
            AuthManager.getInstance().registerPolling();
        } else {
            EventBus.getDefault().post(new HttpMessage(0, true), AuthLog.class);
        }

        this.finishPing();
    }

    /**
     * Does nothing until pinger reports ready; pinger must be non-null here.
     */
    private void tryFinishPing() {
        if (this.pinger.isReady()) {
            if (this.pendingMarkets == null)
                this.finishPing();
            else
                this.notifyPingDone();
        }
    }

    /**
     * Starts a server round: count goes to pinger.setCount, and connectTcpAfterSendIp requires it
     * to be positive. tcp forces the PushRouter message at the end.
     */
    public void initServerPing(int count, boolean tcp) {
        DebugLog.logInfo(this.tag, "PingController:initGetServerPingIp: [count]=" + count);
        this.pinger.setCount(count);
        this.pendingTcp = tcp;
    }

    /**
     * Starts an auth round. The field holds the caller's map itself, so pingAuthIps removing
     * markets empties that same map.
     */
    public void initAuthPing(int count, boolean realtime, ConcurrentHashMap markets) {
        this.pinger.setCount(count);
        this.pendingMarkets = markets;
        this.realtime = realtime;
    }

    /**
     * Pings the site's IP for the auth round; with an empty IP it first tries to end the round.
     */
    public void pingAuthOrEcho(SiteFilterBean site) {
        DebugLog.logInfo(this.tag, "PingController:pingIpFromAuthOrEcho: [market]=" + site.getMarket() + " " + site.getIp());
        if (TextUtils.isEmpty(site.getIp()))
            this.tryFinishPing();
        this.requestAuthPing(site);
    }

    public void setCallback(PingCallback callback) {
        this.callback = callback;
    }

    public void pingServerIps(SiteFilterBean site) {
        DebugLog.logInfo(this.tag, "PingController:pingGetServerIp: [market, ips]=" + site.getMarket() + " " + site.getIp());
        // With an empty IP no ping is sent, so no reply from this site reaches fetchServerPingIps.
        if (TextUtils.isEmpty(site.getIp())) {
            this.pinger.isReady();
        } else {
            this.requestServerPing(site);
        }

    }

    /**
     * Called by connectTcpAfterSendIp right after connectTcp; the callback field may be null, in
     * which case nothing is notified.
     */
    public interface PingCallback {
        void onPingComplete();
    }
}
