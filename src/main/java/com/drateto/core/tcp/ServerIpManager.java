/*
 * Keeps per-name server address lists in one shared map and turns ping and request outcomes into
 * connection level changes on NetworkManager. Address data comes as a string of '@'-separated
 * entries, each "name;addr,addr,...". Items containing "tcp" go under "tcp"+name, usually
 * shuffled, and the rest go under the plain name. Market events queued by submitChange run one at
 * a time on a single-thread executor: ping results are first recorded in marketStates, then acted
 * on when "pingfinish" arrives. getServerIp serves the first address for a name, reloading it from
 * stored settings when its list is empty.
 */
package com.drateto.core.tcp;

import com.drateto.tcp.NetworkManager;
import com.drateto.tcp.Packet;
import android.content.Context;
import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.log.DebugLog;
import com.drateto.core.model.IpResult;
import com.drateto.a.storage.AppSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServerIpManager {

    /**
     * Volatile so the double-checked locking in getInstance never lets another thread see a partly
     * built instance.
     */
    private static volatile ServerIpManager instance;
    public static Context context;
    private final String tag = ServerIpManager.class.getSimpleName();
    /**
     * Maps a name to its addresses: http lists under the name, tcp lists under "tcp"+name, and
     * names containing "l2" as separate entries. It is read and written from the executor thread
     * and from callers; single gets and puts are atomic, but sequences of them are not.
     */
    public ConcurrentHashMap<String, String[]> serverIps;
    /**
     * Per-name state holding the last ping string, or the name itself when set by getServerIp; a
     * missing or empty value means nothing is tracked.
     */
    public ConcurrentHashMap<String, String> marketStates;
    public volatile static int connectLevel = -1;
    /**
     * In debug mode refreshAuthServers uses this as the whole auth list instead of stored and
     * default addresses.
     */
    public static String overrideIps = "";
    public static String lastIps = "";

    private ServerIpManager() {
        serverIps = new ConcurrentHashMap<>();
        marketStates = new ConcurrentHashMap<>();
    }

    public static ServerIpManager getInstance() {
        if (instance == null) {
            synchronized (ServerIpManager.class) {
                if (instance == null)
                    instance = new ServerIpManager();
            }
        }
        return instance;
    }

    /**
     * A single worker runs every onMarketChange in submission order, so the read-then-write steps
     * on marketStates for one event finish before the next event starts.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Returns at once; the event is handled later on the executor thread.
     */
    public void submitChange(final String market, final String ipData) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                onMarketChange(market, ipData);
            }
        });
    }

    public void removeMarketState(String market) {

        DebugLog.logInfo(tag, "Network:restoreMarketType: [type-----]=" + market);

        marketStates.remove(market);

    }

    /**
     * Values containing "pingfail" or "pingsuccess" are recorded, exactly "pingfinish" triggers
     * evaluation, and anything else counts as a request failure. Exceptions, including a null
     * ipData failing at contains, are only logged, so the executor keeps running.
     */
    private void onMarketChange(String market, String ipData) {
        DebugLog.logInfo(tag, "Network:changeMarketType: [SetInfoLevelListener]= " + market + " " + ipData);
        try {

            if (ipData.contains("pingfail") || ipData.contains("pingsuccess")) {
                updateMarketState(market, ipData);
            } else if ("pingfinish".equals(ipData)) {

                handlePingFinish(market, ipData);

            } else {

                handleHttpFail(market, ipData);

            }
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }

    }

    private void handleHttpFail(String market, String ipData) {
        try {
            // Every "tcp" is stripped so tcp and http events share one state entry, e.g. "tcpabc"
            // becomes "abc".
            String key = market.replace("tcp", "");
            // Written before branching so a later "pingfinish" for this key reads "pingfail".
            marketStates.put(key, "pingfail");

            DebugLog.logInfo(tag, "Network:httpFailChangeLevel: []= " + key + " " + ipData);

            if (!TextUtils.isEmpty(key)) {
                // For an l2 key, only token "2" acts, dropping the base key (l2 removed) to
                // level1.
                if (key.contains("l2")) {

                    DebugLog.logInfo(tag, "Network:httpFailChangeLevel: [llll2222]= " + key + " " + ipData);

                    if ("2".equals(DeviceInfo.getUserToken())) {
                        NetworkManager.getInstance().updateLevel(key.replace("l2", ""), "level1");
                    }
                } else {
                    // For a base key with token "2", the level drops to none only when no l2 list
                    // exists; with any other token it always drops to none. For tcp markets the
                    // tcp list is first reloaded from stored settings.
                    String[] ips = serverIps.get(key + "l2");
                    if ("2".equals(DeviceInfo.getUserToken())) {
                        DebugLog.logInfo(tag, "Network:httpFailChangeLevel: [lll222lllll]=" + market + " " + ipData);

                        if (ips == null || ips.length == 0) {
                            if (market.contains("tcp")) {
                                restoreSiteByMarket(market, AppSettings.getInstance().getAllServerIp());
                            }

                            DebugLog.logInfo(tag, "Network:httpFailChangeLevel: [lll222nnnnnnn]=" + key + " " + ipData);

                            NetworkManager.getInstance().updateLevel(key, "none");

                        }
                    } else {
                        DebugLog.logInfo(tag, "Network:httpFailChangeLevel: [lll111nooooo]=" + market + " " + ipData);

                        if (market.contains("tcp")) {
                            restoreSiteByMarket(market, AppSettings.getInstance().getAllServerIp());
                        }

                        NetworkManager.getInstance().updateLevel(key, "none");

                    }
                }
            }
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }
    }

    private void handlePingFinish(String market, String ipData) {

        DebugLog.logInfo(tag, "Network:pingFinish: [00000]= " + market + " " + ipData);


        // Level changes use key, with both l2 and tcp removed, while states use server, with only
        // tcp removed. For example, "tcpabcl2" gives key "abc" and server "abcl2".
        String key = market.replace("l2", "").replace("tcp", "");
        String server = market.replace("tcp", "");
        String marketG = marketStates.get(server);

        // With a missing or empty state, any empty entry is removed and the level is left as it
        // is.
        if (TextUtils.isEmpty(marketG)) {

            marketStates.remove(server);

        } else {

            DebugLog.logInfo(tag, "Network:pingFinish: [market, ipdata]=" + marketG + " " + market + " " + ipData);


            // The l2 branch changes anything only when the token is "2".
            if (market.contains("l2")) {

                DebugLog.logInfo(tag, "Network:pingFinish: [1111111]=" + marketG + " " + market + " " + ipData);


                if ("2".equals(DeviceInfo.getUserToken())) {
                    // On success, both state forms are cleared, the tcp list is reloaded from
                    // settings and the level is raised to level2.
                    if ("pingsuccess".equals(marketG)) {

                        removeMarketState(server);

                        removeMarketState("tcp" + server);

                        String allIp = AppSettings.getInstance().getAllServerIp();

                        restoreSiteByMarket("tcp" + server, allIp);

                        DebugLog.logInfo(tag, "Network:pingFinish: [2222222]=" + marketG + " " + market + " " + ipData);

                        NetworkManager.getInstance().updateLevel(key, "level2");
                    } else if ("pingfail".equals(marketG)) {
                        // On failure, both l2 lists are emptied so getServerIp falls back to the
                        // base name. Only level2 steps down to level1; other levels stay.
                        String level = NetworkManager.getInstance().getLevel(key);

                        DebugLog.logInfo(tag, "Network:pingFinish: [333333]=" + marketG + " " + market + " " + ipData + " " + level);

                        serverIps.put("tcp" + server, new String[]{});
                        serverIps.put(server, new String[]{});
                        if ("level2".equals(level)) {

                            DebugLog.logInfo(tag, "Network:pingFinish: [44444]=" + marketG + " " + market + " " + ipData);

                            NetworkManager.getInstance().updateLevel(key, "level1");
                        }
                    }
                }


            } else {
                // The l2 list decides whether a base success can reach level2.
                String[] ips = serverIps.get(key + "l2");
                if ("pingsuccess".equals(marketG)) {


                    removeMarketState(server);

                    removeMarketState("tcp" + server);

                    String allIp = AppSettings.getInstance().getAllServerIp();

                    restoreSiteByMarket("tcp" + server, allIp);

                    // Level2 needs a non-empty l2 list and token "2"; then the l2 states are
                    // cleared and the l2 tcp list is reloaded too. Otherwise the level becomes
                    // level1.
                    if (ips != null && ips.length > 0 && "2".equals(DeviceInfo.getUserToken())) {

                        removeMarketState(server + "l2");
                        removeMarketState("tcp" + server + "l2");

                        restoreSiteByMarket("tcp" + server + "l2", allIp);

                        NetworkManager.getInstance().updateLevel(key, "level2");

                    } else {

                        NetworkManager.getInstance().updateLevel(key, "level1");

                    }
                } else if ("pingfail".equals(marketG)) {
                    // Failure sets none when the token is "1" or no l2 list exists. With another
                    // token and an l2 list present, the level is kept.
                    if ("1".equals(DeviceInfo.getUserToken()) || ips == null || ips.length == 0) {

                        NetworkManager.getInstance().updateLevel(key, "none");

                    }

                }

            }

        }

    }

    /**
     * Existing entries for market and "tcp"+market are overwritten. If neither exists, only a
     * failure is stored, under the plain market. A success with nothing tracked is dropped, so a
     * later "pingfinish" finds no state and changes no level.
     */
    private void updateMarketState(String market, String ipData) {
        boolean ignore = true;
        if (!TextUtils.isEmpty(marketStates.get(market))) {
            marketStates.put(market, ipData);
            ignore = false;
        }
        if (!TextUtils.isEmpty(marketStates.get("tcp" + market))) {
            marketStates.put("tcp" + market, ipData);
            ignore = false;
        }
        if (ignore && ipData.contains("pingfail")) {
            DebugLog.logInfo(tag, "Network:changeMarketType: [11111]= " + market + " " + ipData);
            marketStates.put(market, ipData);
        }
    }

    /**
     * Items containing "tcp" are shuffled into "tcp"+name, and the others are stored in given
     * order under name. An empty group leaves its existing entry in place, so null or empty urls
     * change nothing.
     */
    public void addServerIps(String name, String[] urls) {
        DebugLog.logInfo(tag, "Network:addServerIP: [name, ips]=" + name + " ");
        if (urls == null) {
            urls = new String[]{};
        }
        List<String> http = new ArrayList<>();
        List<String> tcp = null;
        for (String url : urls) {
            DebugLog.logInfo(tag, "Network:addServerIP: [name, ips]=  " + name + " " + url);
            try {
                if (url.contains("tcp")) {
                    if (tcp == null) {
                        tcp = new ArrayList<>();
                    }
                    tcp.add(url);
                } else {
                    http.add(url);
                }
            } catch (Exception ex) {
                DebugLog.logException(ex);
            }
        }
        if (tcp != null) {
            DebugLog.logInfo(tag, "Network:addServerIP: [name,tcccc]=" + name + " " + tcp);

            // A temporary array, since shuffledCopy scrambles its input while picking.
            String[] urlArray = tcp.toArray(new String[tcp.size()]);

            String[] shuffled = shuffledCopy(urlArray);

            serverIps.put("tcp" + name, shuffled);
        }
        String[] array = new String[http.size()];
        http.toArray(array);
        DebugLog.logInfo(tag, "Network:addServerIP: [name, httttt]= " + name + " " + http);

        if (array.length > 0) {
            serverIps.put(name, array);
        }

    }

    //auth start

    public void saveAuthServers(String[] ips) {
        // Given addresses that are not defaults are kept in order, then all four defaults are
        // appended. Only the non-default ones are persisted. For example, ips {A, D1}, with D1 a
        // default, give a list of A plus the four defaults and save "A".
        if (ips == null || ips.length == 0)
            return;
        final List<String> newIps = new ArrayList<>();
        final StringBuilder ipBuilder = new StringBuilder();
        final String base = ServerIpManager.getInstance().getDefaultServers();
        final String[] defaultIps = base.split(",");
        if (ips != null && ips.length > 0) {
            for (String ip : ips) {
                // The continue also skips the append below, so ipConfig never holds a default
                // address.
                if (Arrays.asList(defaultIps).contains(ip)) {
                    continue;
                } else {
                    newIps.add(ip);
                }
                ipBuilder.append(ip).append(",");
            }
        }
        newIps.addAll(Arrays.asList(defaultIps));

        String ipConfig = ipBuilder.toString();

        // Drops the trailing comma, e.g. "A,B," becomes "A,B".
        if (!TextUtils.isEmpty(ipConfig) && ipConfig.length() > 1)
            ipConfig = ipConfig.substring(0, ipConfig.length() - 1);

        String[] newIpArray = new String[newIps.size()];
        newIps.toArray(newIpArray);

        // The same array object is stored under both "auth" and "echo".
        serverIps.put("auth", newIpArray);

        //echo ip is the same as auth
        serverIps.put("echo", newIpArray);

        // Only non-default addresses are saved; refreshAuthServers adds the defaults back when
        // loading.
        AppSettings.getInstance().setAuth(ipConfig);

    }

    /**
     * Default server addresses, separated by ','.
     */
    public String getDefaultServers() {
        // Four fixed addresses joined by commas, with no trailing comma.
        StringBuilder builder = new StringBuilder();
        builder.append("http://203.0.113.10:22016").append(",")
                .append("http://203.0.113.11:22016").append(",")
                .append("http://203.0.113.12:22016").append(",")
                .append("http://203.0.113.13:22016");
        return builder.toString();
    }
//auth end

    public int getServerIpCount(String name) {
        // Returns 0 for an unknown name or on any exception.
        try {
            if (serverIps != null && serverIps.containsKey(name))
                return serverIps.get(name).length;
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }
        return 0;
    }

    public IpResult restoreServerIps(String ipDatas, boolean calcResult) {

        IpResult response = null;

        if (calcResult)
            response = new IpResult();

        DebugLog.logInfo(tag, "Network: restoreAllServerIP: [ppppp]=" + ipDatas);

        try {
            if (!TextUtils.isEmpty(ipDatas)) {
                String[] array = ipDatas.split("@");
                int len = array.length;
                // The map is cleared only for non-empty input, so names absent from the string
                // vanish, while empty input keeps the old map.
                serverIps.clear();
                for (int i = 0; i < len; i++) {
                    String[] ips = array[i].split(";");
                    List<String> http = new ArrayList<>();
                    List<String> tcp = new ArrayList<>();
                    try {
                        // An entry without ';' fails here, is logged and contributes no addresses.
                        String[] ipArray = ips[1].split(",");
                        for (String item : ipArray) {
                            if (item.contains("tcp")) {
                                tcp.add(item);
                            } else {
                                http.add(item);
                            }
                        }
                    } catch (Exception err) {
                        DebugLog.logException(err);
                    }

                    if (tcp.size() > 0) {
                        if (ips[0].contains("tcp")) {

                            String[] tcpIps = tcp.toArray(new String[tcp.size()]);

                            String[] urlArray = shuffleInPlace(tcpIps);

                            serverIps.put(ips[0], urlArray);
                        } else {
                            String[] tcpIps = tcp.toArray(new String[tcp.size()]);
                            String[] urlArray = shuffleInPlace(tcpIps);

                            serverIps.put("tcp" + ips[0], urlArray);
                        }
                    }

                    String[] httpIps = new String[http.size()];
                    http.toArray(httpIps);

                    // Every switchable name goes into the result, even with an empty http array.
                    if (calcResult && isSwitchable(ips[0])) {
                        response.put(ips[0], httpIps);
                    }

                    if (httpIps.length > 0) {

                        serverIps.put(ips[0], httpIps);

                    }
                }
            }
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }
        return response;
    }

    public String getServerIpDefault(String name) {
        return getServerIp(name, "v1");
    }

    public String getServerIp(String name, String version) {

        String ip = null;
        if (serverIps != null) {

            if (TextUtils.isEmpty(version))
                version = "v1";

            String[] ips = null;

            ips = serverIps.get(name);

            if (name.contains("l2") && ips != null && ips.length > 0) {

                if (name.contains("tcp")) {
                    ip = ips[0];
                } else {
                    ip = ips[0] + "/" + version;
                }
            } else {
                name = name.replace("l2", "");

                ips = serverIps.get(name);

                if (ips == null || ips.length == 0) {
                    String allIp = AppSettings.getInstance().getAllServerIp();

                    DebugLog.logInfo(tag, "Network:getServerIP: =*************");

                    restoreSiteByMarket(name, allIp);

                    ips = serverIps.get(name);
                    // Gives the name a non-empty state, so updateMarketState will overwrite it
                    // with later ping results, including successes.
                    marketStates.put(name, name);
                }

                if (ips == null || ips.length == 0) {
                    return null;
                }

                if (name.contains("tcp")) {
                    ip = ips[0];
                } else {
                    ip = ips[0] + "/" + version;
                }
            }
        }

        return ip;
    }


    /**
     * Writes the same format restoreServerIps reads, e.g. "abc;a,b,@", skipping empty arrays, in
     * Hashtable enumeration order. Trailing commas and '@' add no items on reparse, because split
     * drops trailing empty strings. The parameter shadows the field.
     */
    public String getAllServerIps(Hashtable<String, String[]> serverIps) {
        StringBuffer buffer = new StringBuffer();
        try {
            Enumeration<String> keys = serverIps.keys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                if (serverIps.get(key).length != 0) {
                    buffer.append(key).append(";");
                    String[] ipValues = serverIps.get(key);
                    for (int i = 0; i < ipValues.length; i++) {
                        buffer.append(ipValues[i]).append(",");
                    }
                    buffer.append("@");
                }
            }

            DebugLog.logInfo(tag, "Network: getAllServerIP: [ppppp]=" + buffer.toString());
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }
        return buffer.toString();

    }

    /**
     * Keeps "auth" and "echo" out of the IpResult built by restoreServerIps.
     */
    public boolean isSwitchable(String market) {
        if (market.equals("auth"))
            return false;
        else if (market.equals("echo"))
            return false;
        return true;
    }

    public void setContext(Context context) {
        // The application context outlives any single component, so keeping it statically does not
        // hold an activity.
        ServerIpManager.context = context.getApplicationContext();
    }

    public void requestServer(String host, String schema, Packet params) {
        // Forwards to the ServerIpManager in com.drateto.model.network.
        com.drateto.model.network.ServerIpManager.getInstance().changeServerIp(host, schema);
    }

    public void reportStatus(String schema, String domain) {
        com.drateto.model.network.ServerIpManager.getInstance().changeTcpServerIp(schema, domain);
    }

    /**
     * For each entry named exactly type, keeps tcp items when type contains "tcp" and non-tcp
     * items otherwise. It replaces serverIps[type] even with an empty array, and the last matching
     * entry wins. An entry without ';' aborts the rest of the scan through the outer catch.
     * Returns the first kept item, or "" if none.
     */
    public String restoreSiteByMarket(String type, String allIpData) {

        DebugLog.logInfo(tag, "Network: restoreSiteByMarketquoteDs2: [type, src]=" + type + " " + allIpData);

        String ipData = "";

        try {
            if (!TextUtils.isEmpty(allIpData)) {
                String[] array = allIpData.split("@");
                for (String baseArray : array) {
                    String[] ips = baseArray.split(";");
                    String[] ipArray = ips[1].split(",");
                    if (type.equals(ips[0]) && serverIps != null) {
                        List<String> newIpArray = new ArrayList<>();
                        if (type.contains("tcp")) {
                            for (String item : ipArray) {
                                if (item.contains("tcp")) {
                                    newIpArray.add(item);
                                }
                            }
                        } else {
                            for (String item : ipArray) {
                                if (!item.contains("tcp")) {
                                    newIpArray.add(item);
                                }
                            }
                        }
                        String[] newItems = new String[newIpArray.size()];
                        newIpArray.toArray(newItems);
                        if (newItems != null && newItems.length > 0) {
                            // Taken before the shuffle, so it may differ from the stored list's
                            // first address.
                            ipData = newItems[0];
                        }

                        if (type.contains("tcp")) {

                            newItems = shuffledCopy(newItems);

                        }

                        serverIps.put(type, newItems);
                        try {
                            DebugLog.logInfo(tag, "Network: restoreSiteByMarket: [type]=quoteDs2 " + type + " ipData= " + ipData + "  " + newIpArray.toString());
                        } catch (Exception ex) {
                            DebugLog.logException(ex);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }

        return ipData;
    }

    /**
     * Collects, for each name containing "tcp", all its items unfiltered. An entry without ';'
     * still maps to an empty list after logging.
     */
    public HashMap<String, List<String>> parseTcpServers(String allIpData) {

        DebugLog.logInfo(tag, "Network: restoreAllServerIP: [ppppp]=" + allIpData);

        HashMap<String, List<String>> map = new HashMap<>();

        try {
            if (!TextUtils.isEmpty(allIpData)) {

                String[] array = allIpData.split("@");

                for (int i = 0; i < array.length; i++) {

                    String[] ips = array[i].split(";");

                    if (ips[0] != null && ips[0].contains("tcp")) {

                        List<String> urls = new ArrayList<>();

                        try {
                            String[] ipArray = ips[1].split(",");

                            for (String url : ipArray) {
                                urls.add(url);
                            }
                        } catch (Exception err) {
                            DebugLog.logException(err);
                        }

                        DebugLog.logInfo(tag, "Network:restoreAllServerIP: [src]= " + ips[0] + " tcp=  http= " + urls);

                        map.put(ips[0], urls);

                    }
                }
            }
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }

        return map;
    }

    /**
     * Applies the same filter as restoreSiteByMarket without touching serverIps. The first
     * matching entry wins. Returns null for empty inputs, no match or a parse error.
     */
    public String[] getServerIpsFromList(String key, String ipData) {

        try {

            if (TextUtils.isEmpty(ipData) || TextUtils.isEmpty(key))
                return null;

            String[] array = ipData.split("@");
            for (String baseArray : array) {
                String[] ips = baseArray.split(";");
                String[] ipArray = ips[1].split(",");
                if (key.equals(ips[0])) {
                    List<String> result = new ArrayList<>();

                    if (key.contains("tcp")) {
                        for (String item : ipArray) {
                            if (item.contains("tcp")) {
                                result.add(item);
                            }
                        }
                    } else {
                        for (String item : ipArray) {
                            if (!item.contains("tcp")) {
                                result.add(item);
                            }
                        }
                    }
                    return result.toArray(new String[result.size()]);
                }
            }
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }

        return null;
    }

    /**
     * For each i, swaps slot i with a random slot in [0, i], reordering and returning the same
     * array; an empty array comes back unchanged.
     */
    public String[] shuffleInPlace(String[] urlArray) {

        Random random = new Random();

        for (int i = 0, len = urlArray.length; i < len; i++) {

            int randomIndex = random.nextInt(i + 1);

            String temp = urlArray[i];

            urlArray[i] = urlArray[randomIndex];

            urlArray[randomIndex] = temp;

        }

        return urlArray;
    }

    /**
     * Needs at least one element: with an empty array the do-while calls nextInt(0), which throws
     * IllegalArgumentException. The input is left scrambled.
     */
    public String[] shuffledCopy(String[] urlArray) {

        String[] result = new String[urlArray.length];

        int len = urlArray.length;
        int i = 0;
        int j = 0;

        // Picks a random remaining element and fills its slot with the last unpicked one
        do {

            // Picks among the len-i unpicked slots at the front and moves the last unpicked item
            // into the slot just taken. For example, [a,b,c] with pick 1 gives result [b] and
            // leaves [a,c,c], so the next pick comes from [a,c].
            int randomIndex = new Random().nextInt(len - i);

            result[j++] = urlArray[randomIndex];

            urlArray[randomIndex] = urlArray[len - 1 - i];

            i++;

        } while (j < len);

        return result;

    }

    public void refreshAuthServers() {

        // Stored auth addresses plus the defaults, or only the defaults when nothing is stored,
        // are deduplicated, shuffled and stored under "auth" and "echo" through addServerIps.
        String auth = AppSettings.getInstance().getAuth();

        DebugLog.logInfo(tag, "Network:getAuthServerIP: [aaaaa]= " + auth);

        if (TextUtils.isEmpty(auth)) {

            auth = ServerIpManager.getInstance().getDefaultServers();

        } else {

            auth += "," + ServerIpManager.getInstance().getDefaultServers();

        }

        // Debug mode replaces even the defaults; an empty overrideIps returns below and leaves
        // both lists unchanged.
        if (DeviceInfo.debugMode) {

            auth = overrideIps;

        }

        if (auth == null || auth.length() == 0)
            return;

        String[] ips = auth.split(",");

        // Drops duplicates and empty items; iteration order is unspecified, so the shuffle decides
        // which address getServerIp returns first.
        Set set = new HashSet();

        for (String item : ips) {
            if (!TextUtils.isEmpty(item)) {
                set.add(item);
            }
        }

        String[] new_ips = new String[set.size()];

        Object[] uniqueIps = set.toArray();

        for (int i = 0; i < uniqueIps.length; i++) {

            new_ips[i] = (String) uniqueIps[i];

        }

        new_ips = shuffledCopy(new_ips);

        addServerIps("auth", new_ips);

        //由于echo的ip和鉴权用同一套ip,所以把鉴权的ip复制给echo,内容是一样的
        addServerIps("echo", new_ips);


    }

    /**
     * When tick contains the first address, every address contained in tick is removed, keeping at
     * least one. For example, [a,b,c] with a and b in tick gives [c], and with all three in tick a
     * and b go but c stays. Otherwise, or when ips is empty or tick null, the input is returned.
     */
    public String[] filterIps(String tick, String[] ips) {

        try {

            if (tick.contains(ips[0])) {

                // The copy-on-write list iterates over a snapshot, so removing inside the loop
                // does not throw ConcurrentModificationException.
                CopyOnWriteArrayList<String> list = new CopyOnWriteArrayList<>(Arrays.asList(ips));

                for (String ip : list) {
                    try {
                        if (tick.contains(ip) && list.size() > 1) {
                            list.remove(ip);
                        }
                    } catch (Exception ex) {
                        DebugLog.logException(ex);
                    }
                }


                ips = new String[list.size()];

                list.toArray(ips);

            }

        } catch (Exception ex) {
            DebugLog.logException(ex);
        }

        return ips;
    }

}
