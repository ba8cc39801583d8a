/*
 * Sends requests through WorkerPool, choosing a server address per session key, and on failure
 * either reports the server and retries the same task on the next address or delivers an ErrorInfo
 * to the request's parser. sendRequest registers each started task in pendingRequests under
 * task.describe(). The packet callbacks later find it by packet.rawHeader and then remove it,
 * cancel it or run it again with a new baseUrl. Separately, a main-looper Handler receives the
 * push data PushRouter posts as Messages and hands it to at most one registered listener per
 * category. A static map also holds a level string per exchange, and updateLevel tells a single
 * LevelListener when one changes.
 */
package com.drateto.tcp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.drateto.core.tcp.ServerIpManager;
import com.drateto.core.ChartRequest;
import com.drateto.core.DeviceInfo;
import com.drateto.core.ServerConfig;
import com.drateto.core.StringListPair;
import com.drateto.a.auth.EchoController;
import com.drateto.a.quote.TickDetailItem;
import com.drateto.a.quote.TickItem;
import com.drateto.a.quote.error.ErrorInfo;
import com.drateto.a.storage.AppSettings;
import com.drateto.a.eventbus.EventBus;
import com.drateto.a.eventbus.Subscribe;
import com.drateto.a.listener.BaseListener;
import com.drateto.a.listener.ChartDataListener;
import com.drateto.a.listener.MessageListener;
import com.drateto.a.listener.ResultListener;
import com.drateto.request.ClientInitializer;
import com.drateto.core.response.BaseResponse;
import com.drateto.core.response.QuoteResponse;
import com.drateto.core.response.ChartCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import static com.drateto.log.DebugLog.logErrorTag;
import static com.drateto.log.DebugLog.logException;
import static com.drateto.log.DebugLog.logInfo;

/**
 * 封装http对象，对外接口，做服务器切换
 */
public class NetworkManager {
    /**
     * Created by getInstance with double-checked locking; volatile so no thread sees a reference
     * to a half-built manager.
     */
    private static volatile NetworkManager instance;


    /**
     * Only the keys are read, as the set of subscribed symbols. The field is static but is created
     * only by the first getInstance, so its readers check it for null.
     */
    public static ConcurrentMap<String, String> subscribedSymbols;
    /**
     * Tasks in flight, keyed by HttpGetTask.describe(). handleResponse and onRequestError look
     * them up by packet.rawHeader, which must carry that same key for cancel and retry to reach
     * the task.
     */
    public ConcurrentHashMap<String, Runnable> pendingRequests;
    /**
     * Runs on the main looper, so every listener below is called on the main thread. msg.what
     * picks the payload type and the listener key: 1 and 3 go to "IPush", 2 and 4 to
     * "QuoteAndTickPush", 5 to "TradeQuoteItemPush" and 6 to "LinePush".
     */
    public Handler handler  = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                PushRouter.TradePushData data = (PushRouter.TradePushData)msg.obj;
                ChartRequest ptn = data.snapshot;
                // Until registerListener has run once, listeners is null and the message is
                // dropped.
                if(listeners != null){
                    // This check only decides what is logged when debugEnabled is set; dispatch
                    // below happens in both cases.
                    if (ptn != null && ptn.stockCode!= null&& ptn.buyPriceTexts != null
                            && ptn.buyPriceTexts.size() > 0) {
                        if (debugEnabled) {
                            Log.e("TCPLog", "PUSH!!!!!!:" + ptn.stockCode + ":买十档长度"
                                    + ptn.buyPriceTexts.size());
                        }

                    } else {
                        if (debugEnabled) {
                            Log.e("TCPLog", "PUSH!!!!!!:" + (ptn != null ? ptn.stockCode : null)
                                    + ":买十档长度" + 0);
                        }
                    }
                    // listeners holds one entry per key, so at most one listener gets the update;
                    // an exception it throws is logged and swallowed.
                    try {
                        for(Map.Entry<String,BaseListener> listener:listeners.entrySet()){
                            if(listener.getKey().equals("IPush")){
                                ((PushListener)listener.getValue()).onTradeUpdate(data.snapshot,data.offers,data.bids);
                            }
                        }
                    }catch(Exception ex){
                        logException(ex);
                    }
                }
            }else if(msg.what == 3){
                QuoteResponse timeShare = (QuoteResponse)msg.obj;
                if(listeners != null){
                    try {
                        for(Map.Entry<String,BaseListener> listener:listeners.entrySet()){
                            if(listener.getKey().equals("IPush")){
                                ((PushListener)listener.getValue()).onQuoteUpdate(timeShare);
                            }
                        }
                    }catch(Exception ex){
                        logException(ex);
                    }
                }
                // timeShare or its items may be null; the exception that follows is caught, so the
                // debug log cannot break the message loop.
                if (debugEnabled) {
                    try {
                        Log.e(tag, "PUSH!!!!!!: Http:补静态栏位!!! quotesize:" + timeShare.items.size());
                    } catch (Exception ex) {
                        logException(ex);
                    }

                }
            }else if(msg.what == 2){
				// Tick and tick-detail pushes reach the same ResultListener, with the object cast
				// to TickItem here and to TickDetailItem under what 4. Exceptions from the
				// listener are not caught in these branches.
				if(listeners != null) {
					for(Map.Entry<String, BaseListener> listener : listeners.entrySet()) {
						if(listener.getKey().equals("QuoteAndTickPush")) {
							logErrorTag("TCPLog", "PUSH!!!!!! QuoteAndTickPush");
							((ResultListener)listener.getValue()).onResult((TickItem)msg.obj);
						}
					}
				}
            }else if(msg.what == 4){
                if(listeners != null) {
					for(Map.Entry<String, BaseListener> listener : listeners.entrySet()) {
						if(listener.getKey().equals("QuoteAndTickPush")) {
							logErrorTag("TCPLog", "PUSH!!!!!! QuoteAndTickPush");
							((ResultListener)listener.getValue()).onResult((TickDetailItem)msg.obj);
						}
					}
				}
            }else if(msg.what == 5){
                if (listeners != null) {
                    for(Map.Entry<String, BaseListener> listener : listeners.entrySet()) {
                        if(listener.getKey().equals("TradeQuoteItemPush")){
                            logErrorTag("TCPLog", "PUSH!!!!!! TradeQuote");
                            ((MessageListener)listener.getValue()).onMessage((ServerConfig)msg.obj);
                        }
                    }
                }
            }else if(msg.what == 6){
                if (listeners != null) {
                    // The listener receives line before code, the reverse of the order
                    // PushRouter.onChartData takes them in.
                    PushRouter.LinePushData data = (PushRouter.LinePushData) msg.obj;
                    for(Map.Entry<String, BaseListener> listener : listeners.entrySet()) {
                        if(listener.getKey().equals("LinePush")){
                            logErrorTag("TCPLog", "PUSH!!!!!! line:" + data.line + "  code: " + data.code);
                            ((ChartDataListener)listener.getValue()).onChartData(data.payload,data.line,data.code);
                        }
                    }
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * One listener per category key from listenerKey; null until registerListener first runs.
     */
    HashMap<String,BaseListener> listeners;

    private final String tag = NetworkManager.class.getSimpleName();
    /**
     * Gates the verbose trade-push and quote-push logging in the handler.
     */
    private static boolean debugEnabled = true;

    /**
     * Serializes the compare-then-put in updateLevel.
     */
    private static Object lock = new Object();

    /**
     * Exchange key, such as "sh" or "sz", mapped to a level string such as "level1" or "level2".
     */
    private static ConcurrentMap<String, String> levelMap = new ConcurrentHashMap<String, String>();

    /**
     * The single listener that updateLevel calls after a level changes; setLevelListener replaces
     * it.
     */
    private static LevelListener statusListener;

    /**
     * Registers with the EventBus for onAreaChanged and seeds levelMap from the user token before
     * getInstance publishes the instance.
     */
    private NetworkManager() {
        EventBus.getDefault().register(this);
        initLevelStatus();
    }

    public static NetworkManager getInstance() {
        if (instance == null) {
            synchronized (NetworkManager.class) {
                if (instance == null) {
                    // subscribedSymbols and pendingRequests are set before the volatile write to
                    // instance, so no caller of getInstance sees them as null.
                    NetworkManager created = new NetworkManager();
                    subscribedSymbols = new ConcurrentHashMap<String, String>();
                    created.pendingRequests = new ConcurrentHashMap<String, Runnable>();
                    instance = created;
                }
            }
        }
        return instance;
    }

    /**
     * Returns task.describe() as a ticket whenever the request passes the early checks, even if
     * the task is then aborted and never run. Returns null when the network is down, when no
     * server address is found, or when connectLevel is 1 in the gated branch. Errors found here go
     * to request.parser through failRequest instead of being thrown.
     */
    public String sendRequest(final HttpRequest request) {
        final ServerIpManager manager = ServerIpManager.getInstance();
        String ticket = null;
        final HttpGetTask task = new HttpGetTask(request);


        // priority is the number of known addresses for the session. elapsedTime starts at 1 and
        // handleResponse adds one each time it switches the task to another server.
        request.priority = manager.getServerIpCount(request.sessionKey);
        request.elapsedTime = 1;
        // onPacketIn hands the packet to the parser through onRequestError. onPacketOut builds an
        // ErrorInfo and goes through handleResponse, which may retry on another server.
        request.callback = new PacketListener() {
            @Override
            public void onPacketIn(Packet packet) {
                logInfo(tag, "NetworkManager:callback: []= "+packet.type+" "+request.baseUrl+" "+request.path);
                onRequestError(packet,request);
            }

            @Override
            public void onPacketOut(Packet packet) {
                onRequestFailure(packet, request);
            }
        };
        logInfo(tag, "NetworkManager:authProtectedGet: [000000]= "+ (ServerIpManager.connectLevel)+" "+request.path);
        // The gate covers every path except the four service paths. When auth has expired and
        // connectLevel is not 1, or connectLevel is 2, the request is not sent.
        if(!"/getAppServerIP".equals(request.path)
                && !request.path.equals("/v1/service/ping")
                && !request.path.equals("/v1/service/echo")
                && !request.path.equals("/service/marketinfo")
                && ((EchoController.isAuthExpired() && ServerIpManager.connectLevel != 1) || ServerIpManager.connectLevel == 2)) {
            logErrorTag(tag, "NetworkManager:authProtectedGet: [111111]= "+ (ServerIpManager.connectLevel) + " " + request.path + " ");
            if(!isNetworkAvailable(ServerIpManager.context)) {
                // -3 reaches the parser as an ordinary error; the task is never queued.
                this.failRequest(request, -3, "网络不可用");
                return ticket;
            } else {
                // Marked aborted and neither executed nor registered, yet the caller still gets
                // its ticket at the end. Unless connectLevel is 1, the server list is fetched
                // again.
                task.setAborted(true);
                if(ServerIpManager.connectLevel == 1) {
                    return ticket;
                }
                refreshIfNeeded(request);
            }
        } else {
            String baseUrl = null;

            // Ping and echo skip address lookup: their session key itself is used as the base URL.
            if(!request.path.equals("/v1/service/ping")
                    && !request.path.equals("/v1/service/echo")) {
                // sessionKey is rewritten on the request itself, so later retries and ErrorInfo
                // use the switched key. An "sh" request naming a subscribed symbol moves to
                // "shl2"; a "shl2" request naming a symbol that passes isOptionSymbol moves back
                // to "sh".
                if ("sh".equals(request.sessionKey)) {
                    if(hasSubscribedSymbol(request)) {
                        request.sessionKey = "shl2";
                        baseUrl = manager.getServerIp("shl2", request.moduleName);
                    } else {
                        baseUrl = manager.getServerIp(request.sessionKey, request.moduleName);
                    }
                } else if("shl2".equals(request.sessionKey)) {
                    if(isOptionSymbol(request)) {
                        request.sessionKey = "sh";
                        baseUrl = manager.getServerIp("sh", request.moduleName);
                    } else {
                        baseUrl = manager.getServerIp(request.sessionKey, request.moduleName);
                    }
                } else {
                    baseUrl = manager.getServerIp(request.sessionKey, request.moduleName);
                }
            } else {
                baseUrl = request.sessionKey;
            }

            if(baseUrl == null) {
                // -1006 means ServerIpManager returned no address for this session key and module.
                failRequest(request,-1006,"未获取到站点信息");
                return ticket;
            } else {
                request.baseUrl = baseUrl;
                // Only connectLevel 0 or one of the service paths runs the task. Echo is matched
                // by contains here, so any path containing it runs.
                if(ServerIpManager.connectLevel == 0
                        || "/v1/service/ping".equals(request.path)
                        || request.path.contains("/v1/service/echo")
                        || "/service/marketinfo".equals(request.path)
                        || "/getAppServerIP".equals(request.path)) {
                    // Only a task that runs is registered, so its callback can find it.
                    pendingRequests.put(task.describe(),task);
                    WorkerPool.execute(task);
                    logInfo(tag, "NetworkManager:authProtectedGet: [333333]= "+ (ServerIpManager.connectLevel)+" "+request.path);
                } else {
                    logErrorTag(tag, "NetworkManager:authProtectedGet: [4444444]= "+ (ServerIpManager.connectLevel)+" "+request.path);
                    // Aborted without being run or registered, though a ticket is still returned
                    // below.
                    task.setAborted(true);
                }
            }
        }
        ticket = task.describe();
        return ticket;
    }




    /**
     * Synchronized on this manager, as refreshIfNeeded is. Unless connectLevel is 1, it sets
     * connectLevel to -1, clears the stored token time and fetches the server list again.
     */
    private synchronized void onAuthError(Packet packet, HttpRequest request) {
        if(ServerIpManager.connectLevel != 1) {
            ServerIpManager.connectLevel = -1;
            AppSettings.getInstance().clearTokenTime();
            fetchServerList();
        }
    }

    /**
     * An ErrorReplyHandler receives the whole ErrorInfo; any other handler gets only the code and
     * message. A null or throwing handler ends in a logged exception, and the caller carries on.
     */
    private void deliverResult(PacketHandler handler, ErrorInfo errInfo) {
        try {
            if(handler instanceof  ErrorReplyHandler) {
                ((ErrorReplyHandler)handler).onResult(errInfo);
            }else {
                handler.onError(errInfo.getErrCode(), errInfo.getMessage());
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Builds the ErrorInfo from the request rather than from a packet, for failures found before
     * any packet exists.
     */
    private void failRequest(HttpRequest request, int errCode, String message) {
        ErrorInfo err = new ErrorInfo();
        err.setMarket(request.sessionKey)
                .setErrCode(errCode)
                .setQuery(request.path)
                .setMessage(message)
                .setIp(request.baseUrl);

        deliverResult(request.parser, err);
    }

    /**
     * Decides what happens to a failed request. If shouldRetry is true, the outcome is final: the
     * entry is dropped, any queued task is cancelled and the error is delivered. With no pending
     * task, the server is reported when the type is not 401 and the network is up, then the error
     * is delivered. With a pending task, type 401 goes to onAuthError; other types ask
     * ServerIpManager for the next address and run the same task again when a different one
     * exists.
     */
    private void handleResponse(Packet packet, HttpRequest request, ErrorInfo err) {
        Runnable checkTask = pendingRequests.get(packet.rawHeader);
        String[] ips;
        if(shouldRetry(packet, request)) {
            this.pendingRequests.remove(packet.rawHeader);
            if(checkTask != null) {
                // Removes the task only while it still waits in the pool queue; a running task is
                // not stopped.
                WorkerPool.cancel(checkTask);
            }
            ips = ServerIpManager.getInstance().serverIps.get(request.sessionKey);
            // "/v1/service/echo".contains(path) is true for the echo path and for any substring of
            // it. For other paths, a session with zero or one address is recorded in marketStates
            // under its own key.
            if((ips == null || ips.length == 1) && !"/v1/service/echo".contains(request.path)) {
                ServerIpManager.getInstance().marketStates.put(request.sessionKey, request.sessionKey);
            }
            deliverResult(packet.handler, err);
        } else{
            if(checkTask == null) {
                // Type 401 with no pending task skips server reporting and goes straight to
                // delivery.
                if(packet.type != 401) {
                    this.pendingRequests.remove(packet.rawHeader);
                    if(this.isNetworkAvailable(ServerIpManager.context)) {
                        // A failed ping is delivered without its server being reported.
                        if(request.path.equals("/v1/service/ping")) {
                            deliverResult(packet.handler, err);
                            return;
                        }
                        ServerIpManager.getInstance().requestServer(request.sessionKey, request.baseUrl, packet);
                    }
                }

                deliverResult(packet.handler, err);
            } else{
                HttpGetTask currentTask = (HttpGetTask) checkTask;
                HttpRequest currentRequest = currentTask.getRequest();
                String siteIp;
                logInfo(tag, "NetworkManagerhttpException: [555555]= "+ packet.type +" "+currentRequest.path);
                // A 401 on a pending task ends it through onAuthError; no error is delivered to
                // packet.handler in this case.
                if(packet.type == 401) {
                    currentTask.setAborted(true);
                    this.pendingRequests.remove(packet.rawHeader);
                    onAuthError(packet, currentRequest);
                }else if(this.isNetworkAvailable(ServerIpManager.context)) {
                    String requestKey = currentRequest.baseUrl.substring(currentRequest.baseUrl.indexOf("/v") + 1);
                    if(currentRequest.path.contains("/v1/service/ping")) {
                        deliverResult(packet.handler, err);
                        return;
                    }
                    // The failing address is reported first, so the getServerIp call that follows
                    // can return a different one.
                    ServerIpManager.getInstance().requestServer(currentRequest.sessionKey, currentRequest.baseUrl, packet);
                    siteIp =  ServerIpManager.getInstance().getServerIp(currentRequest.sessionKey, requestKey);
                    // Getting the same address back means no alternative is left: the entry is
                    // removed, the task cancelled and the error delivered.
                    if(currentRequest.baseUrl.equals(siteIp)) {
                        this.pendingRequests.remove(packet.rawHeader);
                        WorkerPool.cancel(currentTask);
                        deliverResult(packet.handler,err);
                    }  else if(siteIp != null){
                        // Retry: the same task object, still registered under the same key, runs
                        // again against the new address, and elapsedTime goes from 1 to 2 on the
                        // first switch.
                        currentRequest.baseUrl = siteIp;
                        currentRequest.elapsedTime++;
                        WorkerPool.execute(checkTask);

                    }  else{
                        this.pendingRequests.remove(packet.rawHeader);
                        WorkerPool.cancel(currentTask);
                        deliverResult(packet.handler, err);
                    }
                } else {
                    this.pendingRequests.remove(packet.rawHeader);
                    WorkerPool.cancel(currentTask);
                    deliverResult(packet.handler, err);
                }
            }
        }
    }

    /**
     * Handles onPacketIn: it drops the pending entry, then passes the packet to request.parser; a
     * parser exception is logged and swallowed.
     */
    private void onRequestError(Packet packet, HttpRequest request) {
        Runnable remove = pendingRequests.get(packet.rawHeader);
        if(remove != null){
            pendingRequests.remove(packet.rawHeader);
        }
        try {
            request.parser.onPacket(packet);
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Handles onPacketOut; every exception, including one from handleResponse, is logged, so the
     * callback itself never throws.
     */
    private void onRequestFailure(Packet packet, HttpRequest request) {
        try {
            ErrorInfo err = new ErrorInfo();
            populateResult(packet,err);
            handleResponse(packet, request, err);
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Shares this manager's monitor with onAuthError, so the connectLevel check and the fetch do
     * not interleave with it.
     */
    private synchronized void refreshIfNeeded(HttpRequest request) {
        if(ServerIpManager.connectLevel != 1) {
            fetchServerList();
        }
    }

    /**
     * Both callback methods are empty, so the result of the fetch is not seen here.
     */
    private void fetchServerList() {
        ClientInitializer req = new ClientInitializer();
        req.initialize(DeviceInfo.userToken, DeviceInfo.getUserToken(), ServerIpManager.context, new ChartCallback() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onResult(BaseResponse baseResponse) {

            }
        });
    }

    /**
     * True for any path containing the echo path, or for packet type 404 or 444. handleResponse
     * treats these as final and does not try another server.
     */
    private boolean shouldRetry(Packet packet, HttpRequest request) {
        return  (!TextUtils.isEmpty(request.path) && request.path.contains("/v1/service/echo"))
                || packet.type == 404   || packet.type == 444;
    }


    /**
     * Copies packet fields into err: version to market, type to code, requestId to query,
     * rawFooter to ip, timestamp as text to rtt and symbol to message. Generic, so a subclass of
     * ErrorInfo comes back with its own type for chaining.
     */
    public <T extends ErrorInfo> T populateResult(Packet packet, T err) {
        err.setMarket(packet.version)
                .setErrCode(packet.type)
                .setQuery(packet.requestId)
                .setIp(packet.rawFooter)
                .setRtt(packet.timestamp+"")
                .setMessage(packet.symbol);
        return err;
    }

    /**
     * "connectivity" is the value of Context.CONNECTIVITY_SERVICE. Returns false for a null
     * context, for no active network, for a network that is not both available and connected, or
     * after any exception.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        try
        {
            if (context != null)
            {
                ConnectivityManager cmg = (ConnectivityManager)context.getSystemService("connectivity");
                NetworkInfo ni = cmg.getActiveNetworkInfo();

                if (ni != null && (true == ni.isAvailable()) && (true == ni.isConnected()))
                {
                    result = true;
                }
            }
        }
        catch (Exception Ex)
        {
            logException(Ex);
        }
        return result;
    }

    /**
     * A linear scan of the keys. Returns false for a null, empty or unknown symbol, and before
     * getInstance has created the map.
     */
    public static boolean isSubscribed(String symbol) {
        boolean subscribed = false;
        try {
            if(subscribedSymbols != null && symbol != null && !symbol.equals("")) {
                for(Map.Entry<String, String> entry : subscribedSymbols.entrySet()) {
                    if(symbol.equals(entry.getKey())) {
                        subscribed = true;
                    }
                }
            }
        } catch (Exception ex) {
            logException(ex);
        }
        return subscribed;
    }

    /**
     * True if any symbol in the last "Symbol" header starts with "1000", ends with ".sh" and is 11
     * characters long: "10000001.sh" passes and "600000.sh" fails. Header arrays with fewer than
     * two rows are not inspected, and a malformed row ends in a logged exception and false.
     */
    private boolean isOptionSymbol(HttpRequest request) {
        boolean result = false;
        String[] symbols = null;
        try {
            if(request.headers != null && request.headers.length > 1) {
                for(int i=0; i<request.headers.length; i++) {
                    if(request.headers[i][0].equals("Symbol")) {
                        symbols = request.headers[i][1].split(",");
                    }
                }

                if(symbols != null) {
                    for(int j=0; j<symbols.length; j++) {
                        String symbol = symbols[j];
                        if(symbol.startsWith("1000") && symbol.endsWith(".sh") && symbol.length() == 11) {
                            result = true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logException(ex);
        }
        return result;
    }

    /**
     * Parses the headers as isOptionSymbol does; true if any listed symbol is a key of
     * subscribedSymbols.
     */
    private boolean hasSubscribedSymbol(HttpRequest request) {
        boolean result = false;
        String[] symbols = null;
        try {
            if(request.headers != null && request.headers.length > 1 && subscribedSymbols != null) {
                for(int i=0; i<request.headers.length; i++) {
                    if(request.headers[i][0].equals("Symbol")) {
                        symbols = request.headers[i][1].split(",");
                    }
                }

                if(symbols != null) {
                    for(int j=0; j<symbols.length; j++) {
                        String symbol = symbols[j];
                        for(Map.Entry<String, String> entry : subscribedSymbols.entrySet()) {
                            if(symbol.equals(entry.getKey())) {
                                result = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logException(ex);
        }
        return result;
    }

    //levelmap

    /**
     * AppSettings.setIsc posts "china" or "other" when the area changes: the level of each
     * exchange is set again.
     */
    @Subscribe
    void onAreaChanged(String area) {
        refreshLevelStatus();
    }

    /**
     * Returns null for an exchange that was never set.
     */
    public  String getLevel(String marketName) {
        return levelMap.get(marketName);
    }

    @Deprecated
    public void registerPushListener(PushListener listener) {
        registerListener(listener);
    }

    /**
     * With token "2" and connectLevel 0, an exchange becomes level2 only if its "l2" server list
     * is non-empty; otherwise it keeps its previous value. With any other connectLevel, both
     * exchanges become level2, and any other token sets both to level1. statusListener is not
     * notified from here.
     */
    public void refreshLevelStatus() {
        String token = DeviceInfo.getUserToken();
        if("2".equals(token)) {
            if(ServerIpManager.connectLevel == 0) {

                String[] shl2 = ServerIpManager.getInstance().serverIps.get("shl2");
                if(shl2 != null && shl2.length > 0) {
                    levelMap.put("sh", "level2");
                }
                String[] szl2 = ServerIpManager.getInstance().serverIps.get("szl2");
                if(szl2 != null && szl2.length > 0) {
                    levelMap.put("sz", "level2");
                }
            } else {
                levelMap.put("sh", "level2");
                levelMap.put("sz", "level2");
            }
        } else {
            levelMap.put("sh", "level1");
            levelMap.put("sz", "level1");
        }
    }

    /**
     * Returns true, and notifies statusListener, only when the stored level actually changes. For
     * example, with a token other than "2", updateLevel("shtcp", "level2") compares "sh" against
     * "level1" and returns false if that value is already stored.
     */
    public boolean updateLevel(String exchange, String level) {
        exchange = exchange.replace("tcp","");
        // lock serializes only callers of this method; initLevelStatus and refreshLevelStatus
        // write levelMap without taking it.
        synchronized (lock) {
            if(!"2".equals(DeviceInfo.getUserToken())) {
                level = level.replace("level2","level1");
            }
            if(levelMap == null || (!TextUtils.isEmpty(levelMap.get(exchange)) && level.equals(levelMap.get(exchange)))){
                logInfo(tag, "NetworkManager:SetInfoLevelStatusMap: [httplevel-----]= "+exchange+" "+getLevel(exchange));
                return false;
            }
            levelMap.put(exchange, level);
            if(statusListener != null) {
                try{
                    logErrorTag(tag, "NetworkManager:SetInfoLevelStatusMap: [0000000]= "+exchange+" "+getLevel(exchange));
                    statusListener.onLevelChanged(exchange, level);
                }catch(Exception ex) {
                    logException(ex);
                }
            }
            return true;
        }
    }

    /**
     * Seeds both exchanges from the token alone, with no check of the server lists; the
     * constructor calls it.
     */
    public void initLevelStatus() {
        String strUserToken = DeviceInfo.getUserToken();
        if("2".equals(strUserToken)) {
            levelMap.put("sh", "level2");
            levelMap.put("sz", "level2");
        } else {
            levelMap.put("sh", "level1");
            levelMap.put("sz", "level1");
        }
    }

    /**
     * The checks run in order and a later match overwrites an earlier one, so a listener
     * implementing both PushListener and ResultListener is stored as "QuoteAndTickPush". A
     * listener of none of these types gets "" and receives no push.
     */
    private String listenerKey(BaseListener listener){
        String key = "";
        if(listener instanceof PushListener){
            key = "IPush";
        }
        if(listener instanceof MessageListener){
            key = "TradeQuoteItemPush";
        }
        if(listener instanceof ChartDataListener){
            key = "LinePush";
        }
        if(listener instanceof  ResultListener){
            key = "QuoteAndTickPush";
        }
        return  key;
    }

    /**
     * A new listener of the same category replaces the previous one.
     */
    public void registerListener(BaseListener listener){
        if(listeners == null){
            listeners = new HashMap<String, BaseListener>();
        }
        listeners.put(listenerKey(listener),listener);
    }

    public void setLevelListener(LevelListener listener) {
        statusListener = listener;
    }


    /**
     * onTradeUpdate receives handler messages with what 1, and onQuoteUpdate those with what 3.
     */
    public  interface PushListener extends BaseListener {
        public abstract void onTradeUpdate(ChartRequest snapshot, ArrayList<StringListPair> offers, ArrayList<StringListPair> bids);
        public abstract void onQuoteUpdate(QuoteResponse quote);
    }

    /**
     * Called from updateLevel while lock is held, after the new level has been stored.
     */
    public interface LevelListener {
        public void onLevelChanged(String exchange, String level);
    }

}
