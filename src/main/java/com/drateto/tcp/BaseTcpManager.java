/*
 * Keeps live quote subscriptions spread over one TCP connection (SymbolList) per market key, and
 * turns pushed field maps into quote, trade, tick, detail and intraday-chart updates passed to the
 * abstract hooks. Public entry points queue work on the shared single-thread executor.
 * subscribeCodes maps each code to a market key by its suffix and records it in marketCodes.
 * createTcpConnect then reuses or builds a connection and runs its connect and subscribe work on a
 * per-label executor. Pushes arrive through the callbacks set in bindCallbacks and are read
 * against request objects that subclasses put in quoteCache under the code plus suffixes such as
 * "_line", "_line5d" or "_trade". A lost connection goes through scheduleReconnect and
 * closeConnection, which rebuild it from marketCodes.
 */
package com.drateto.tcp;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.drateto.core.tcp.ServerIpManager;
import com.drateto.core.ChartRequest;
import com.drateto.core.DeviceInfo;
import com.drateto.core.KlineBar;
import com.drateto.core.ServerConfig;
import com.drateto.core.StringListPair;
import com.drateto.log.DebugLog;
import com.drateto.market.AppInfo;
import com.drateto.quote2.ChartDataParser;
import com.drateto.quote2.FieldLookup;
import com.drateto.quote2.QuoteFields;
import com.drateto.quote2.QuoteParser2;
import com.drateto.quote2.RecordParser;
import com.drateto.quote2.TickParser;
import com.drateto.a.quote.BaseTickItem;
import com.drateto.a.quote.QuoteSnapshot;
import com.drateto.a.quote.TickDetailItem;
import com.drateto.a.quote.TickItem;
import com.drateto.a.quote.error.ErrorInfo;
import com.drateto.request.ChartDataRequest;
import com.drateto.core.response.BaseResponse;
import com.drateto.core.response.ChartCallback2;
import com.drateto.core.response.ChartData;
import com.drateto.core.response.QuoteResponse;
import com.drateto.core.util.ChartMath;
import com.drateto.core.util.ConnectionStatus;
import com.drateto.util.Base93;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * TCP管理基类
 * 通过多市场连接池管理实时行情TCP连接
 */
abstract class BaseTcpManager {


    /**
     * 异步线程池
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * 缓存本地行情对象
     */
    private ConcurrentHashMap<String, QuoteSnapshot> quoteCache = new ConcurrentHashMap<>();

    /**
     * 每个市场的股票代码
     */
    private ConcurrentHashMap<String, CopyOnWriteArrayList<String>> marketCodes = new ConcurrentHashMap<>();

    // 多市场tcp通道管理
    private ConcurrentMap<String, SymbolList> connections = new ConcurrentHashMap<>();

    /**
     * 保存港股串
     */
    private ConcurrentHashMap<String, String> hkCodeMap;

    /**
     * Receives a TickItem built from a push through onTiMessage, with its fields filled by
     * dispatchQuoteFields.
     */
    abstract void onTickData(TickItem tickItem);

    /**
     * Receives a TickDetailItem built from a push through onTMessage, filled the same way as the
     * tick item.
     */
    abstract void onDetailData(TickDetailItem detailItem);

    /**
     * Called from handleQuotePush only when a request is cached under the bare code. It is also
     * called from resubscribeOnConnect with two empty lists when a cached line quote is replayed.
     */
    abstract void onQuoteData(ChartRequest request, ArrayList<StringListPair> offers, ArrayList<StringListPair> bids);

    /**
     * Called from the success callbacks in pushChartData, with chartType "ChartTypeOneDay" or
     * "ChartTypeFiveDay" matching the cached "_line" or "_line5d" entry.
     */
    abstract void onChartData(ChartData chartData, String stockCode, String chartType);

    /**
     * Called with the "_trade" object after pushTradeQuote applies trade fields, or after
     * handleQuotePush copies a full quote into it.
     */
    abstract void onTradeUpdate(ServerConfig tradeConfig);


    /**
     * Used as the log tag and also as the lock object in cacheQuote.
     */
    private final String tag = BaseTcpManager.class.getSimpleName();


    /**
     * One single-thread executor per connection label, created lazily by executorFor. Work for one
     * connection runs in submission order, and a slow market does not block the others.
     */
    private ConcurrentHashMap<String, ExecutorService> executors = new ConcurrentHashMap<>();


    /**
     * 根据市场和moduleId来选择服务器
     */
    private String getTcpAddress(String market) {
        // Returns an empty string when the user token is neither "2" nor "1"; createTcpConnect
        // then does nothing. For example, token "2" with market "sz" looks up "tcpszl2", while
        // token "1" with "sz" looks up "tcpsz".
        String tcpAddress = "";

        // Under token "2", "sh", "sz" and "hk" use their "l2" keys, "shINDEX" shares "tcpshl2"
        // with "sh", and "shOPTION" uses the plain "tcpsh" key.
        if (DeviceInfo.getUserToken().equals("2")) {
            if (market.equals("sh") || market.equals("sz") || market.equals("hk")) {
                tcpAddress = ServerIpManager.getInstance().getServerIpDefault("tcp" + market + "l2");
            } else if (market.equals("shOPTION")) {
                tcpAddress = ServerIpManager.getInstance().getServerIpDefault("tcpsh");
            } else if (market.equals("shINDEX")) {
                tcpAddress = ServerIpManager.getInstance().getServerIpDefault("tcpshl2");
            } else {
                tcpAddress = ServerIpManager.getInstance().getServerIpDefault("tcp" + market);
            }
        } else if (DeviceInfo.getUserToken().equals("1")) {
            // Under token "1", only "shINDEX" goes to the "l2" server, and every other market uses
            // "tcp" plus its own key.
            if (market.equals("shINDEX")) {
                tcpAddress = ServerIpManager.getInstance().getServerIpDefault("tcpshl2");
            } else if (market.equals("shOPTION")) {
                tcpAddress = ServerIpManager.getInstance().getServerIpDefault("tcpsh");
            } else {
                tcpAddress = ServerIpManager.getInstance().getServerIpDefault("tcp" + market);
            }
        }

        return tcpAddress;
    }

    /**
     * 取得市场股票代码列表
     */
    private CopyOnWriteArrayList<String> addCodes(String code, CopyOnWriteArrayList<String> result, String callbackId) {
        // Adds the code to the list in the form the callbackId needs and returns the list,
        // creating it when null. addIfAbsent keeps repeated subscriptions from adding duplicates.
        // For example, "tickAndDetailSubscribe" on "600000sh" adds "600000sh_ti" and "600000sh_t".
        // A callbackId not in the switch adds nothing, but the list, possibly new and empty, is
        // still returned.
        DebugLog.logInfo(tag, "BaseTcpManager:addCodes: []= " + code + " " + callbackId);
        if (result == null) {
            result = new CopyOnWriteArrayList<>();
        }

        // Quote, trade and both chart callbacks store the bare code, so these subscriptions share
        // one symbol on the connection. Tick and detail subscriptions store suffixed symbols
        // instead.
        switch (callbackId) {
            case "_":
            case "_trade":
            case "_line":
            case "_line5d":
                result.addIfAbsent(code);
                break;
            case "_ti":
                result.addIfAbsent(code + "_ti");
                break;
            case "_t":
                result.addIfAbsent(code + "_t");
                break;
            case "tickAndDetailSubscribe":
                result.addIfAbsent(code + "_ti");
                result.addIfAbsent(code + "_t");
                break;
        }

        try {
            DebugLog.logInfo(tag, "BaseTcpManager:addCodes: []=" + result);
        } catch (Exception e) {
            DebugLog.logException(e);
        }

        return result;
    }

    /**
     * 重新取得个股报价和K线
     */
    private void resubscribeAll() {
        // Rebuilds every market that still has codes by passing its full list to createTcpConnect.
        // The callbackId and code list are null, so resubscribeOnConnect skips the cached-quote
        // replay and only reconnects or re-sends subscriptions. Markets with empty lists are
        // skipped.
        for (Map.Entry<String, CopyOnWriteArrayList<String>> entry : marketCodes.entrySet()) {
            String market = entry.getKey();
            CopyOnWriteArrayList<String> codess = entry.getValue();
            if (codess.size() > 0) {
                String[] codes = codess.toArray(new String[codess.size()]);
                createTcpConnect(codes, market, null, null);
            }
        }

    }

    /**
     * Marks the connection idle, releases it and drops it from connections. Then it hands the
     * market's recorded codes back to createTcpConnect. Because the label is gone from the map,
     * those codes either join another connection with the same server address or get a freshly
     * built SymbolList.
     */
    private void closeConnection(SymbolList connection) {
        connection.setIdle();
        String label = connection.label;
        // The codes come from marketCodes rather than from the connection, so the rebuild uses
        // every code recorded for this label, including ones added since the connection was
        // created.
        CopyOnWriteArrayList<String> marketcodestemp = marketCodes.get(label);
        connection.release();
        connections.remove(label);
        String[] codes = marketcodestemp.toArray(new String[marketcodestemp.size()]);
        createTcpConnect(codes, label, null, null);
    }

    /**
     * Runs on the shared executor. When the network is up, it asks the connection for a status. If
     * the status is not ready, it only calls prepare. If it is ready, it clears a stale cache and
     * reports the failure text for each confirmed key to ServerIpManager. In every case the run
     * ends in closeConnection, so each connection loss leads to a rebuild.
     */
    private void scheduleReconnect(final SymbolList connection, String failure) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (NetworkManager.isNetworkAvailable(ServerIpManager.context)) {
                    ConnectionStatus status = connection.createConnection();
                    if (!status.isReady()) {
                        status.prepare();
                    } else {
                        try {
                            if (status.isStale())
                                connection.setCache(null);
                            // Report keys follow the server naming from getTcpAddress. Under token
                            // "2", a key "sz" is reported as "tcpszl2", while a key containing
                            // "hk" is reported without the "l2" suffix. Other tokens always report
                            // "tcp" plus the key.
                            if (DeviceInfo.getUserToken().equals("2")) {
                                Map<?, ?> confirmed = connection.clearConfirmed();

                                for (Map.Entry<?, ?> localEntry : confirmed.entrySet()) {
                                    if (((String) localEntry.getKey()).contains("hk")) {
                                        ServerIpManager.getInstance().reportStatus("tcp" + (String) localEntry.getKey(), failure);
                                    } else {
                                        ServerIpManager.getInstance().reportStatus("tcp" + (String) localEntry.getKey() + "l2", failure);
                                    }
                                }
                            } else {
                                Map<?, ?> confirmed = connection.clearConfirmed();
                                for (Map.Entry<?, ?> localEntry : confirmed.entrySet()) {
                                    ServerIpManager.getInstance().reportStatus("tcp" + (String) localEntry.getKey(), failure);
                                }
                            }
                        } catch (Exception e) {
                            DebugLog.logException(e);
                        }
                    }
                }
                // The network is checked again here. When it is still down, the rebuild waits 2000
                // ms first; otherwise closeConnection runs at once.
                boolean networkAvailable = NetworkManager.isNetworkAvailable(ServerIpManager.context);
                if (networkAvailable == false)
                    try {
                        Thread.sleep(2000L);
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                closeConnection(connection);
            }
        });
    }

    /**
     * Called on the connection's own executor. For a connected channel, a "_" subscription with a
     * non-empty code list first replays any cached line quote. The bare-code cache entry is set to
     * that line request, and onQuoteData is sent right away. After that, subscriptions are
     * re-sent. For a channel that is not connected, connect is started instead, and subscribing
     * happens later in the onConnected callback set by bindCallbacks.
     */
    private void resubscribeOnConnect(SymbolList connection, String callbackId, CopyOnWriteArrayList<String> codes) {
        if (connection.isConnected()) {
            try {
                if (((callbackId != null) && (callbackId.equals("_")))
                        && (codes != null)
                        && (!codes.isEmpty())
                        && (connection.subscribed != null)) {
                    for (int i = 0; i < connection.subscribed.size(); i++) {
                        if (quoteCache != null) {
                            String code = connection.subscribed.get(i);
                            // Only codes that are both on the connection and in this call's list
                            // are replayed; getLineQuote prefers the "_line" request over
                            // "_line5d".
                            if ((getLineQuote(code) != null) && (codes.contains(code))) {
                                quoteCache.put(code, getLineQuote(code));
                                onQuoteData((ChartRequest) quoteCache.get(code), new ArrayList(), new ArrayList());
                            }
                        }
                    }
                }
                DebugLog.logErrorTag(tag, "Ds2Runablesubscribe:连线存在,重新订阅----" + connection.label + connection.subscribed + " ccc=  " + connection.server);
                // Re-sends the full subscribed symbol list, passing the connection's busy flag
                // through unchanged.
                connection.subscribe(connection.isBusy());
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        } else {
            // A connection without a server address is left unconnected; only the log below runs.
            if (!TextUtils.isEmpty(connection.server)) {
                try {
                    connection.connect();
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
            }

            try {
                DebugLog.logInfo(tag, "Ds2Runable:subscribe run: [ttttt00]=" + connection.label + connection.subscribed + " ccc=  " + connection.server );
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
    }

    /**
     * 分发交易结构
     */
    private void dispatchQuoteFields(String market, HashMap<String, String> result, BaseTickItem tickItem) {
        // The first argument is the pushed code string, used as the quoteCache key whose request
        // supplies precision and unit for formatting. Key "f" sets the status, "q" the volume, "t"
        // the time and "p" the price, and other keys are ignored. An empty map sets nothing.
        if (!result.isEmpty()) {
            try {
                ChartRequest localChartRequest = (ChartRequest) quoteCache.get(market);

                // Base93
                Iterator<Map.Entry<String, String>> it = result.entrySet().iterator();
                // Values are Base93-encoded numbers, decoded before formatting; "f" is the only
                // key stored as received.
                String value = "";

                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    String key = entry.getKey();
                    value = entry.getValue();
                    switch (key) {
                        case "f":
                            tickItem.setTransactionStatus(value);
                            break;
                        case "q":
                            String volume = ChartMath.formatVolume(Base93.getDecodeNumber(value), localChartRequest.precision, localChartRequest.unit);
                            tickItem.setSingleVolume(volume);
                            break;
                        case "t":
                            // The decoded time is zero-padded to eight digits, so a decoded
                            // "93015" becomes "00093015".
                            tickItem.setTransactionTime(String.format("%08d", Long.parseLong(Base93.getDecodeNumber(value))));
                            break;
                        case "p":
                            String decodedPrice = Base93.getDecodeNumber(value);
                            String price = null;
                            try {
                                price = ChartMath.formatPrice(decodedPrice, localChartRequest.precision, localChartRequest.unit);
                            } catch (Exception e) {
                                DebugLog.logException(e);
                                // This continue targets the while loop, so a price that fails to
                                // format skips only that key. Any other exception reaches the
                                // outer catch and stops the remaining keys, leaving fields set so
                                // far in place.
                                continue;
                            }
                            tickItem.setTransactionPrice(price);
                            break;
                    }
                }
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
    }

    /**
     * 建立tcp连线
     */
    private void createTcpConnect(final String[] codes, final String market, final String callbackId, final CopyOnWriteArrayList<String> codeslists) {
        // Looks for a connection in three passes and stops at the first that applies. First it
        // checks for any connection already on the same server address, then for a connection
        // labelled with this market, and finally it builds a new one. An empty address ends the
        // method without touching any connection. The full code array is added to the chosen
        // connection, while codeslists carries only this call's codes for the replay in
        // resubscribeOnConnect.
        DebugLog.logInfo(tag, "TCPManager:createTcpConnect: [createTcpConnect111]= " + market);
        String address = getTcpAddress(market);

        try {
            DebugLog.logInfo(tag, "TCPManager:createtcpConnect: [codess, market]= " + market + " " + Arrays.asList(codes) + " " + address );
        } catch (Exception e) {
            DebugLog.logException(e);
        }

        if (!TextUtils.isEmpty(address)) {
            Iterator<Map.Entry<String, SymbolList>> connectionIterator = connections.entrySet().iterator();
            while (connectionIterator.hasNext()) {
                Map.Entry<String, SymbolList> conns1 = connectionIterator.next();
                final SymbolList connection1 = conns1.getValue();
                // Markets whose keys resolve to the same address share one connection under the
                // label of whichever was stored first. For example, under token "2", "sh" and
                // "shINDEX" both look up "tcpshl2".
                if ((!TextUtils.isEmpty(address)) && (address.equals(connection1.getServer()))) {
                    connection1.addSymbols(codes);
                    connection1.setDescription(address);
                    try {
                        Log.e("TcpManager", "mMarketCodes:==" + connection1.label+ "连线已存在更新code" + connection1.server + " " + connection1.subscribed);
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }

                    connections.put(conns1.getKey(), connection1);

                    // On an address match, the connection is torn down and reconnected only when
                    // it is not connected; a live connection just gets its subscriptions re-sent.
                    executorFor(connection1.label).submit(new Runnable() {
                        public void run() {
                            if (!connection1.isConnected()) {
                                connection1.unsubscribe(connection1.isBusy());
                                connection1.disconnect();
                                try {
                                    Log.e("TcpManager", "mMarketCodes:66666666==" + connection1.label + "连线已存在更新code" + connection1.server + " " + connection1.subscribed);
                                } catch (Exception e) {
                                    DebugLog.logException(e);
                                }
                                connection1.reconnect();
                            }
                            resubscribeOnConnect(connection1, callbackId, codeslists);
                        }
                    });
                    // Only the first matching connection is updated, and the label pass below is
                    // skipped.
                    return;
                }
            }

            // This pass is reached only when no connection uses the current address. A connection
            // labelled with this market is therefore on an outdated server, and it is always
            // unsubscribed, disconnected and reconnected with the new description.
            connectionIterator = connections.entrySet().iterator();
            while (connectionIterator.hasNext()) {
                Map.Entry<String, SymbolList> conns = connectionIterator.next();
                final SymbolList connection = conns.getValue();
                if (market.equals(connection.label)) {
                    connection.setDescription(address);
                    connection.addSymbols(codes);
                    connections.put(market, connection);

                    executorFor(connection.label).submit(new Runnable() {

                        public void run() {
                            connection.unsubscribe(connection.isBusy());
                            connection.disconnect();
                            try {
                                Log.e("TcpManager", "mMarketCodes:0000==" + connection.label + "连线已存在更新code" + connection.server + " " + connection.subscribed);
                            } catch (Exception e) {
                                DebugLog.logException(e);
                            }
                            connection.reconnect();
                            resubscribeOnConnect(connection, callbackId, codeslists);

                        }
                    });
                    return;
                }
            }

            // 不存在则建立连线
            Log.e("TcpManager", "mMarketCodes:==" + market + "==连线不存在创建连线对象tcp=  " + address);
            // A connection starts with the address, the location header, this market's label and
            // its codes.
            final SymbolList connection = new SymbolList(address, DeviceInfo.locationHeader);
            connection.label = market;
            connection.addSymbols(codes);
            // Callbacks are bound before the connection is stored and connected, so onConnected
            // can send the subscriptions once the link comes up.
            bindCallbacks(connection);
            connections.put(market, connection);

            // A new connection is not connected yet, so resubscribeOnConnect starts connect on the
            // market's executor.
            executorFor(market).submit(new Runnable() {
                public void run() {
                    resubscribeOnConnect(connection, callbackId, codeslists);
                }
            });
        }
    }

    /**
     * Returns the label's executor, creating a single-thread one and storing it on first use.
     */
    private ExecutorService executorFor(String label) {
        ExecutorService e = executors.get(label);
        if (e == null) {
            e = Executors.newSingleThreadExecutor();
            executors.put(label, e);
        }
        return e;
    }

    /**
     * 设置tcp回调
     */
    private void bindCallbacks(final SymbolList connection) {
        // Pushes with a non-empty field map are parsed by TickParser against the code string. Only
        // a parse that yields values reaches handleQuotePush, so empty pushes produce no
        // callbacks.
        connection.setListener(new TcpSubscriber.TcpCallback() {

            @Override
            public void onMessage(String s, HashMap<String, String> map) {
                if ((map != null) && (!map.isEmpty())) {
                    TickParser.TickData rawTick = new TickParser.TickData();
                    rawTick.values = map;
                    TickParser.TickData tick = TickParser.parseTick(s, rawTick);
                    if ((tick.values != null) && (tick.values.size() > 0)) {
                        handleQuotePush(s, tick);
                    }
                }
            }

            @Override
            public void onSubscribeResult(boolean isSuccess, QuoteResponse response) {
                try {
                    // The subscribe response is posted as message 3 to NetworkManager's handler
                    // and handled on that handler's thread; isSuccess is not passed on.
                    Message msg = Message.obtain();
                    msg.what = 3;
                    msg.obj = response;
                    NetworkManager.getInstance().handler.sendMessage(msg);
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
            }

            @Override
            public void onConnected(String s) {
                Log.e("TCPLog", "===>>><< TCPDs2 onConnectSuccess : " + s);
                // Finishes the connect path started in resubscribeOnConnect by sending all
                // subscribed symbols once the link is up.
                connection.subscribe(connection.isBusy());
            }

            @Override
            public void onDisconnected() {
                Log.e("TCPLog", "----TCPDs2--------onDisconnect------------");
            }

            @Override
            public void onTiMessage(String s, HashMap<String, String> map) {
                // Each tick push builds a new item, so items are never reused between callbacks.
                TickItem localTickItem = new TickItem();
                dispatchQuoteFields(s, map, localTickItem);
                onTickData(localTickItem);
            }

            @Override
            public void onTMessage(String s, HashMap<String, String> map) {
                TickDetailItem localTickItem = new TickDetailItem();
                dispatchQuoteFields(s, map, localTickItem);
                onDetailData(localTickItem);
            }

            @Override
            public void onConnectionLost(String s) {
                Log.e("TCPLog", "===>>><< TCPDs2 onFailure : " + s);
                // The failure text s becomes the status reported to ServerIpManager during the
                // reconnect.
                scheduleReconnect(connection, s);
            }
        });
    }

    // 新增股票订阅
    private void subscribeCodes(final String[] codes, final String callbackId) {

        // 保存需要订阅获取的股市代码
        ConcurrentHashMap<String, CopyOnWriteArrayList<String>> codes2 = new ConcurrentHashMap<>();

        // 根据订阅返回类型， 添加对应的订阅代码
        for (int i = 0; i < codes.length; i++) {
            // Each code is routed to a market key by its suffix. Codes with none of the suffixes
            // "sh", "sz" or "hk" leave result null and are skipped, as are empty entries.
            DebugLog.logErrorTag(tag, "TCPManager：subscribe [begin]: StockID: " + codes[i]);

            // 根据代码后缀判断所属市场
            if (TextUtils.isEmpty(codes[i])) {
                continue;
            }
            String result = null;
            // Spaces are removed before routing, so the stored code is the compacted form.
            String code = codes[i].replace(" ", "");
            if (code.endsWith("sh")) {
                // An "sh" code of exactly 11 characters starting with "1000", such as
                // "100012345sh", goes to "shOPTION". Other "sh" codes go to "shINDEX" when
                // NetworkManager reports them as subscribed, and to "sh" otherwise.
                if (code.startsWith("1000") && code.endsWith("sh") && code.length() == 11) {
                    // 期权股票
                    result = "shOPTION";
                } else {
                    if (NetworkManager.isSubscribed(code)) {
                        result = "shINDEX";
                    } else {
                        result = "sh";
                    }
                }
            } else if (code.endsWith("sz")) {
                result = "sz";
            } else if (code.endsWith("hk")) {
                // A Hong Kong symbol is converted to a code, and that code gives the market key.
                // An empty key drops the code entirely, so it is neither recorded nor subscribed.
                String hkCode = AppInfo.getInstance().getCodeForSymbol(code);
                result = AppInfo.getInstance().toLegacyCode(hkCode);
                if (!TextUtils.isEmpty(result)) {
                    // 保存港股代码
                    if (hkCodeMap == null)
                        hkCodeMap = new ConcurrentHashMap<>();

                    // hkCodeMap is keyed like quoteCache, by code plus the callback's suffix.
                    // "_line5d" also records the "_ti" key, and handleQuotePush reads the
                    // bare-code entry to decide whether to keep the order book.
                    switch (callbackId) {
                        case "_":
                            hkCodeMap.put(code, hkCode);
                            break;
                        case "_line":
                            hkCodeMap.put(code + "_line", hkCode);
                            break;
                        case "_line5d":
                            hkCodeMap.put(code + "_ti", hkCode);
                            hkCodeMap.put(code + "_line5d", hkCode);
                            break;
                        case "_ti":
                            hkCodeMap.put(code + "_ti", hkCode);
                            break;
                        case "_t":
                            hkCodeMap.put(code + "_t", hkCode);
                            break;
                        case "tickAndDetailSubscribe":
                            hkCodeMap.put(code + "_ti", hkCode);
                            hkCodeMap.put(code + "_t", hkCode);
                            break;
                    }
                } else
                    continue;
            }
            // The code goes both into marketCodes, which persists and drives resubscribe and
            // rebuilds, and into codes2, which holds only this call's codes per market.
            if (result != null) {
                CopyOnWriteArrayList<String> marketCodeList = addCodes(code, marketCodes.get(result), callbackId);
                marketCodes.put(result, marketCodeList);

                CopyOnWriteArrayList<String> sshcodes = codes2.get(result);
                sshcodes = addCodes(code, sshcodes, callbackId);
                codes2.put(result, sshcodes);
            }
        }

        // 连线监控
        for (Map.Entry<String, CopyOnWriteArrayList<String>> codeslists : codes2.entrySet()) {
            String key = codeslists.getKey();
            CopyOnWriteArrayList<String> codess1 = marketCodes.get(key);
            // The connection receives the market's full recorded list, not just the new codes,
            // while this call's own list is passed along for the quote replay.
            String[] codes1 = codess1.toArray(new String[codess1.size()]);
            createTcpConnect(codes1, key, callbackId, codeslists.getValue());
        }
    }


    /**
     * Exact, case-sensitive match against QuoteFields.fieldKeys, scanned linearly for each key.
     */
    private boolean isTradeField(String fieldName) {
        boolean found = false;
        for (int i = 0; i < QuoteFields.fieldKeys.length; i++) {
            if (QuoteFields.fieldKeys[i].equals(fieldName)) {
                found = true;
                break;
            }
        }
        return found;
    }

    private ChartRequest getLineQuote(String stockId) {
        // Returns the "_line" request when present, otherwise the "_line5d" one, or null when
        // neither is cached.
        ChartRequest lineRequest = (ChartRequest) quoteCache.get(stockId + "_line");
        ChartRequest line5dRequest = (ChartRequest) quoteCache.get(stockId + "_line5d");
        if (lineRequest != null)
            return lineRequest;
        return line5dRequest;
    }

    protected void cacheQuote(ChartRequest obj) {
        // Locking on the tag makes the check and the put a single step among callers of this
        // method. Only the first request for a stock code is stored, and later ones are ignored
        // until unsubscribe removes the entry.
        synchronized (this.tag) {
            if (!quoteCache.containsKey(obj.stockCode))
                quoteCache.put(obj.stockCode, obj);
        }
    }

    protected void pushChartData(final ChartRequest quote, final CopyOnWriteArrayList<KlineBar> histItems, String market, final String callbackId) {
        // Requests an intraday chart for each chart type cached for the code, so both the one-day
        // and five-day charts may be fetched from one push. Failures are dropped silently. The
        // callbackId parameter receives the raw "sb" value from handleQuotePush.
        if ((ChartRequest) quoteCache.get(market + "_line") != null) {
            requestChart("ChartTypeOneDay", quote, histItems, new ChartCallback2() {
                @Override
                public void onSuccess(BaseResponse o) {
                    ChartData localChartData = (ChartData) o;
                    onChartData(localChartData, quote.stockCode, "ChartTypeOneDay");
                }

                @Override
                public void onFailure(ErrorInfo error) {
                }
            }, callbackId);
        }
        if ((ChartRequest) quoteCache.get(market + "_line5d") != null)
            requestChart("ChartTypeFiveDay", quote, histItems, new ChartCallback2() {
                @Override
                public void onSuccess(BaseResponse o) {
                    ChartData localChartData = (ChartData) o;
                    onChartData(localChartData, quote.stockCode, "ChartTypeFiveDay");
                }

                @Override
                public void onFailure(ErrorInfo error) {
                }

            }, callbackId);
    }

    protected void pushTradeQuote(String market, TickParser.TickData localTickData) {
        DebugLog.logInfo("BaseTcpManager", "pushTradeQuoteItem3333= ");
        // Used only when no quote or chart request is cached but a "_trade" object is. Only keys
        // listed in QuoteFields.fieldKeys are applied, and a push without values returns before
        // prepare or onTradeUpdate.
        ServerConfig localServerConfig = (ServerConfig) quoteCache.get(market + "_trade");
        if (localServerConfig != null) {
            if ((localTickData.values == null) || (localTickData.values.size() <= 0))
                return;
            Iterator<Map.Entry<String, String>> localIterator = localTickData.values.entrySet().iterator();
            while (localIterator.hasNext()) {
                Map.Entry<String, String> localEntry = localIterator.next();
                String key = localEntry.getKey();
                String value = localEntry.getValue();
                if (!TextUtils.isEmpty(key) && isTradeField(key))
                    QuoteFields.applyDetailByName(key, localServerConfig, value);
            }
            localServerConfig.prepare();
            onTradeUpdate(localServerConfig);
        }
    }

    protected void handleQuotePush(String market, TickParser.TickData tickData) {
        // The target request is chosen in this order: bare code, then "_line", then "_line5d". For
        // example, if only "_line5d" is cached, that request is updated and charted, but
        // onQuoteData is not called because there is no bare-code entry.
        ChartRequest quoteRequest = (ChartRequest) quoteCache.get(market);
        ChartRequest lineRequest = (ChartRequest) quoteCache.get(market + "_line");
        ChartRequest line5dRequest = (ChartRequest) quoteCache.get(market + "_line5d");

        ChartRequest request = lineRequest;
        if (quoteRequest != null)
            request = quoteRequest;
        else if (lineRequest != null)
            request = lineRequest;
        else if(line5dRequest != null)
            request = line5dRequest;

        if (request == null) {
            pushTradeQuote(market, tickData);
        } else {
            String stc = "#";
            KlineBar mkeyBar = new KlineBar();
            KlineBar okeyBar = new KlineBar();
            String sb = null;
            String mvol = null;
            Iterator<Map.Entry<String, String>> iterator = tickData.values.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                if (TextUtils.isEmpty(key))
                    continue;
                // Trade fields are applied first. The remaining keys are matched with contains in
                // this fixed order, and the first matching test wins, so reordering the branches
                // changes which field a key fills.
                if (isTradeField(key)) {
                    QuoteFields.applyNamedField(key, request, value);
                } else if (key.contains("toq")) {
                    request.totalOfferVolume = Base93.getDecodeNumber(value);
                    request.totalOfferVolume = ChartMath.formatVolume(request.totalOfferVolume, request.precision, request.unit);
                } else if (key.contains("tbq")) {
                    request.totalBidVolume = Base93.getDecodeNumber(value);
                    // 计算买单总转单位
                    request.totalBidVolume = ChartMath.formatVolume(request.totalBidVolume, request.precision, request.unit);
                } else if (key.contains("abp")) {
                    // 委买价平均
                    request.averageBidPrice = Base93.getDecodeNumber(value);
                    request.averageBidPrice = ChartMath.formatPrice(request.averageBidPrice, request.precision, request.unit);
                } else if (key.contains("aop")) {
                    // 委卖价平均
                    request.averageOfferPrice = Base93.getDecodeNumber(value);
                    request.averageOfferPrice = ChartMath.formatPrice(request.averageOfferPrice, request.precision, request.unit);
                } else if (key.contains("bs") ) {
                    // Hong Kong books are parsed by FieldLookup without precision or unit. Other
                    // markets use RecordParser with the request's precision and unit, and the sell
                    // side uses parseRecordsCopy.
                    if (tickData.code.endsWith("hk")) {
                        // 如果是港股,则使用不同计算方法
                        request.buyLevels = FieldLookup.parseColumns(value);
                    } else {
                        // 计算买入价格级别
                        request.buyLevels = RecordParser.parseRecords(value, request.precision, request.unit);
                    }
                } else if (key.contains("os") ) {
                    if (tickData.code.endsWith("hk")) {
                        // 如果是港股,则使用不同计算方法
                        request.sellLevels = FieldLookup.parseColumns(value);
                    } else {
                        // 计算卖出价格级别
                        request.sellLevels = RecordParser.parseRecordsCopy(value, request.precision, request.unit);
                    }
                } else if (key.contains("down") ) {
                    request.limitDownText = value;
                } else if (key.contains("equal") ) {
                    request.equalText = value;
                } else if (key.contains("up") ) {
                    request.limitUpText = value;
                } else if (key.contains("stc") ) {
                    // stc starts as "#", which means the push carried no remark for the trade
                    // object.
                    stc = value;
                } else if (key.contains("mkey") ) {
                    // "mkey" and "okey" fill two separate bars, with their "ovol", "o18", "o7",
                    // "oir" and "oic" values set on the o-bar as they arrive.
                    mkeyBar.dateTime = Base93.getDecodeNumber(value);
                } else if (key.contains("okey") ) {
                    okeyBar.dateTime = Base93.getDecodeNumber(value);
                } else if (key.contains("ovol")) {
                    okeyBar.volume = Base93.getDecodeNumber(value);
                    okeyBar.volume = ChartMath.formatVolume(okeyBar.volume, request.precision, request.unit);
                } else if (key.contains("o18")) {
                    okeyBar.averagePrice = Base93.getDecodeNumber(value);
                    okeyBar.averagePrice = ChartMath.formatPrice(okeyBar.averagePrice, request.precision, request.unit);
                } else if (key.contains("o7")) {
                    okeyBar.closePrice = Base93.getDecodeNumber(value);
                    okeyBar.closePrice = ChartMath.formatPrice(okeyBar.closePrice, request.precision, request.unit);
                } else if (key.contains("oir")) {
                    okeyBar.peRatio = Base93.getDecodeNumber(value);
                    okeyBar.peRatio = ChartMath.formatPrice(okeyBar.peRatio, request.precision, request.unit);
                } else if (key.contains("oic")) {
                    okeyBar.turnoverRate = Base93.getDecodeNumber(value);
                    okeyBar.turnoverRate = ChartMath.formatPrice(okeyBar.turnoverRate, request.precision, request.unit);
                } else if (key.contains("sb")) {
                    // sb is kept as received. Its first eight characters are the reference that
                    // both bars are matched against below.
                    sb = value;
                } else if (key.contains("mvol")) {
                    mvol = Base93.getDecodeNumber(value);
                    mvol = ChartMath.formatVolume(mvol, request.precision, request.unit);
                }
            }
            // 更新报价数据对象
            QuoteParser2.finishRecord(request);
            QuoteFields.normalizeRecord(request);
            QuoteFields.computeDaysToExpiry(request);
            QuoteFields.finalizeRecord(request);

            ArrayList<StringListPair> offers = request.sellLevels;
            ArrayList<StringListPair> bids = request.buyLevels;

            // For Hong Kong codes, the buy and sell books are emptied unless the bare-code
            // hkCodeMap value ends in "10". offers and bids are the request's own lists, so
            // removeAll(self) also empties request.sellLevels and request.buyLevels in place.
            if (request != null && !TextUtils.isEmpty(request.stockCode) && request.stockCode.endsWith("hk")) {
                try {
                    String s = hkCodeMap.get(request.stockCode);
                    if (s != null && s.endsWith("10")) {
                        // 代码以10结尾时保留买卖盘数据
                    } else {
                        if (offers != null)
                            offers.removeAll(offers);
                        if (bids != null)
                            bids.removeAll(bids);
                    }
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
            }
            // The quote callback fires only for a bare-code subscription, even when a line request
            // was updated instead.
            if (quoteRequest != null)
                onQuoteData(request, offers, bids);
            // 获取交易数据对象
            ServerConfig localServerConfig = (ServerConfig) quoteCache.get(market + "_trade");
            // The trade object copies the updated request and takes stc as its remark only when
            // the push carried one.
            if (localServerConfig != null) {
                localServerConfig.copyFrom(request);

                if (stc != null) {

                    if (!stc.equals("#"))
                        localServerConfig.remark = stc;
                }
                onTradeUpdate(localServerConfig);
            }
            CopyOnWriteArrayList<KlineBar> clist = new CopyOnWriteArrayList<>();
            // Bars are built only when sb has at least 12 characters. Each bar is added only when
            // its own dateTime has at least 12 characters and its first eight match sb's first
            // eight. The o-bar is added before the m-bar, so clist holds zero, one or two bars in
            // that order.
            if (sb!= null && sb.length() >= 12) {
                // The m-bar takes its close, reference, turnover and ratio values from the request
                // just updated, and its volume from "mvol".
                mkeyBar.closePrice = request.currentPriceText;
                mkeyBar.averagePrice = ChartMath.formatPrice(request.averagePrice, request.precision, request.unit);
                // 参考价
                mkeyBar.referencePrice = request.referencePriceText;
                mkeyBar.volume = mvol;
                mkeyBar.turnoverRate = request.turnoverRateText;
                mkeyBar.peRatio = request.peRatioText;
                okeyBar.referencePrice = request.referencePriceText;
                if (okeyBar.dateTime != null && okeyBar.dateTime.length() >= 12) {
                    if (sb.substring(0, 8).equals(okeyBar.dateTime.substring(0, 8))) {
                        clist.add(okeyBar);
                    }
                }
                if (mkeyBar.dateTime != null && mkeyBar.dateTime.length() >= 12) {
                    if (sb.substring(0, 8).equals(mkeyBar.dateTime.substring(0, 8))) {
                        clist.add(mkeyBar);
                    }
                }
            }
            // A chart is pushed for every request with a stock code, even when no bars matched and
            // clist is empty.
            if (request != null && !TextUtils.isEmpty(request.stockCode)) {
                // 推送K线图
                pushChartData(request, clist, market, sb);
            }
        }
    }


    protected void pushChartResult(String market, ChartRequest stock, CopyOnWriteArrayList<KlineBar> list, int initQuote, String callbackId, ChartCallback2 callback) {
        // Builds a chart from the pushed bars alone and delivers it. It locks on the interned
        // stock code, the same lock requestChart uses, so results for one code are built one at a
        // time.
        synchronized (stock.stockCode.intern()) {
            ChartData chart = ChartDataParser.buildChartFromList(list, stock.precision, stock.unit, market, stock.stockCode);
            chart.callbackId = callbackId;
            ChartDataParser.loadChart(market, stock, chart, initQuote, true);
            callback.onSuccess(chart);
        }
    }

    /**
     * 请求K线
     */
    protected void requestChart(final String markets, final ChartRequest stock, final CopyOnWriteArrayList<KlineBar> list, final ChartCallback2 callback, String callbackId) {
        // Fetches the chart line for the code. A packet is parsed, merged with the pushed bars and
        // loaded before the callback. An error from either handler falls back to a chart built
        // only from the pushed bars. When the fetch returns a non-null request and pushed bars
        // exist, that fallback chart is also delivered at once, so the callback can run both now
        // and when the packet arrives.
        synchronized (stock.stockCode.intern()) {
            // hasPushedBars is true only when pushed bars exist.
            final boolean hasPushedBars = (list != null) && (list.size() != 0);
            Object localPacketBase = new ChartDataRequest().fetchChartLine(stock.stockCode, markets, new ErrorReplyHandler() {
                @Override
                public void onPacket(final Packet packet) {
                    // The packet callback takes the same interned-string lock, so merging the
                    // server data cannot interleave with pushChartResult for the same code.
                    synchronized (stock.stockCode.intern()) {
                        ChartData localChartData = ChartDataParser.parseChartResponseConverted(packet, stock.stockCode, markets, stock.precision, stock.unit);
                        localChartData.quoteList = ChartDataParser.mergeQuoteLists(localChartData.quoteList, list);
                        localChartData.callbackId = callbackId;
                        ChartDataParser.loadChart(markets, stock, localChartData, 1, true);
                        callback.onSuccess(localChartData);
                    }
                }

                @Override
                public void onResult(ErrorInfo error) {
                    DebugLog.logErrorTag("TCPManager", error.toString());
                    pushChartResult(markets, stock, list, 1, callbackId, callback);
                }
            }, new ChartCallback2() {
                @Override
                public void onSuccess(BaseResponse o) {
                }

                @Override
                public void onFailure(ErrorInfo error) {
                    DebugLog.logErrorTag("TCPManager", error.toString());
                    pushChartResult(markets, stock, list, 1, callbackId, callback);
                }
            }, hasPushedBars, callbackId);
            if ((localPacketBase != null) && (hasPushedBars))
                pushChartResult(markets, stock, list, 1, callbackId, callback);
        }
    }

    protected ConcurrentHashMap<String, String> getHkCodeMap() {
        // Stays null until the first Hong Kong code is subscribed.
        return hkCodeMap;
    }

    /**
     * 判断股票是否已经订阅
     */
    protected boolean isSubscribed(String stockID) {
        // True when any quote, line, five-day line or trade request is cached; tick and detail
        // entries are not checked.
        return quoteCache.containsKey(stockID) || quoteCache.containsKey(stockID + "_line") || quoteCache.containsKey(stockID + "_line5d") || quoteCache.containsKey(stockID + "_trade");
    }

    /**
     * 不只是订阅单一股票， 还有该股票的：
     * 分笔
     * 明细
     * 交易
     */
    protected void unsubscribe(final String[] codes, final String callbackId) {
        // First removes the cache and hkCodeMap entries for this callback's suffix. Then, for
        // every connection, a code is dropped from the connection and from every market list only
        // when none of its quote, line, five-day line or trade entries remain. For example, ending
        // "_line" for a code that still has a bare-code quote keeps it subscribed.
        if (codes == null || codes.length == 0)
            return;
        executor.submit(new Runnable() {
            public void run() {
                DebugLog.logErrorTag(tag, "TCPManager:unsubscribe: [begin]");

                try {
                    if (codes == null || codes.length <= 0)
                        return;

                    String[] codeList = null;
                    switch (callbackId) {
                        case "_":
                            for (String code : codes) {
                                quoteCache.remove(code);
                                if (null != hkCodeMap)
                                    hkCodeMap.remove(code);
                            }
                            codeList = codes;
                            break;
                        case "_line":
                            codeList = new String[codes.length];
                            for (int i = 0; i < codes.length; i++) {
                                String code = codes[i];
                                codeList[i] = code + "_line";
                                quoteCache.remove(code + "_line");
                                if (null != hkCodeMap)
                                    hkCodeMap.remove(code + "_line");
                            }
                            break;
                        case "_line5d":
                            codeList = new String[codes.length];
                            for (int i = 0; i < codes.length; i++) {
                                String code = codes[i];
                                codeList[i] = code + "_line5d";
                                quoteCache.remove(code + "_line5d");
                                if (null != hkCodeMap)
                                    hkCodeMap.remove(code + "_line5d");
                            }
                            break;
                        case "_ti":
                            codeList = new String[codes.length];
                            for (int i = 0; i < codes.length; i++) {
                                String code = codes[i];
                                codeList[i] = code + "_ti";
                                quoteCache.remove(code + "_ti");
                                if (null != hkCodeMap)
                                    hkCodeMap.remove(code + "_ti");
                            }
                            break;
                        case "_t":
                            codeList = new String[codes.length];
                            for (int i = 0; i < codes.length; i++) {
                                String code = codes[i];
                                codeList[i] = code + "_t";
                                quoteCache.remove(code + "_t");
                                if (null != hkCodeMap)
                                    hkCodeMap.remove(code + "_t");
                            }
                            break;
                        case "_trade":
                            for (String code : codes) {
                                quoteCache.remove(code + "_trade");
                                if (null != hkCodeMap)
                                    hkCodeMap.remove(code + "_trade");
                            }

                            codeList = codes;
                            break;
                        case "tickAndDetailSubscribe":
                            List<String> localList = new ArrayList<>();
                            for (String code : codes) {
                                quoteCache.remove(code + "_ti");
                                quoteCache.remove(code + "_t");
                                if (null != hkCodeMap) {
                                    hkCodeMap.remove(code + "_ti");
                                    hkCodeMap.remove(code + "_t");
                                }
                                localList.add(code + "_ti");
                                localList.add(code + "_t");
                            }

                            codeList = localList.toArray(new String[localList.size()]);
                            break;
                    }

                    int length = codes.length;

                    for (Map.Entry<String, SymbolList> localEntry : connections.entrySet()) {
                        final SymbolList localSymbolList = localEntry.getValue();

                        List<String> list = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            // The check uses the bare codes from the call, so a code is released
                            // only when no quote, line, five-day line or trade request for it
                            // remains.
                            if (quoteCache.get(codes[i]) == null && quoteCache.get(codes[i] + "_line") == null && quoteCache.get(codes[i] + "_line5d") == null && quoteCache.get(codes[i] + "_trade") == null) {
                                String code;
                                try {
                                    code = codes[i].replace(" ", "");
                                } catch (Exception ex) {
                                    DebugLog.logException(ex);
                                    continue;
                                }

                                if (!TextUtils.isEmpty(code)) {
                                    if (localSymbolList.containsSymbol(code)) {
                                        list.add(code);
                                    }
                                }
                            }
                        }
                        // Symbols are removed from the connection right away, and the unsubscribe
                        // message is queued on the connection's executor below.
                        localSymbolList.removeSymbols(list);

                        for (int i = 0; i < list.size(); i++) {
                            DebugLog.logErrorTag(tag, "TCPManager：unsubscribe Market: " + localEntry.getKey() + " StockID: " + list.get(i));
                            // A released code is removed from every market's list, so resubscribe
                            // and rebuilds stop sending it.
                            for (Iterator<Map.Entry<String, CopyOnWriteArrayList<String>>> codeIterator = marketCodes.entrySet().iterator(); codeIterator.hasNext(); ) {
                                Map.Entry<String, CopyOnWriteArrayList<String>> localEntry2 = codeIterator.next();
                                CopyOnWriteArrayList<String> marketCodeList = localEntry2.getValue();
                                if (marketCodeList.contains(list.get(i)))
                                    marketCodeList.remove(list.get(i));
                            }
                        }
                        if ((localSymbolList == null) || (list.isEmpty()))
                            continue;

                        // Only a label that already has an executor gets the unsubscribe message
                        // queued.
                        ExecutorService e = executors.get(localSymbolList.label);
                        if (e != null) {
                            e.submit(new Runnable() {
                                public void run() {
                                    localSymbolList.unsubscribe(list.toArray(new String[list.size()]));
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
            }
        });
    }

    protected void resubscribe() {
        // Queued on the shared executor, so it runs after any subscribe or unsubscribe submitted
        // earlier.
        executor.submit(new Runnable() {
            public void run() {
                resubscribeAll();
            }
        });
    }

    protected void subscribe(final String[] codes, final String callbackId) {
        try {
            Log.e(tag, "TCPManager:subscribe: [codes******]=" + Arrays.asList(codes));
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        // A null or empty array returns before anything is queued.
        if ((codes == null) || (codes.length <= 0))
            return;

        // Routing and connection changes run on the shared single-thread executor, so subscribe,
        // unsubscribe and resubscribe take effect in call order.
        this.executor.submit(new Runnable() {

            public void run() {
                subscribeCodes(codes, callbackId);
            }
        });

    }
}
