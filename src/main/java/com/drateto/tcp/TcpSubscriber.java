package com.drateto.tcp;

import android.text.TextUtils;
import android.util.Log;

import com.push.tcp.client.CompletionListener;
import com.push.tcp.client.ConnectionListener;
import com.push.tcp.client.TcpClient;
import com.drateto.core.ChartRequest;
import com.drateto.log.DebugLog;
import com.drateto.request.QuoteRequest;
import com.drateto.core.response.BaseResponse;
import com.drateto.core.response.ChartCallback;
import com.drateto.core.response.QuoteResponse;
import com.drateto.util.Compress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * TCP 连接订阅.
 */
public class TcpSubscriber {

    /**
     * TAG.
     */
    private static final String TAG = TcpSubscriber.class.getSimpleName();

    public String label;
    protected String server = null;
    private TcpClient client;
    private String token = null;

    int callbackId;
    protected CopyOnWriteArrayList<String> subscribed = new CopyOnWriteArrayList<String>();
    protected CopyOnWriteArrayList<String> confirmed = new CopyOnWriteArrayList<String>();
    private TcpCallback listener;
    volatile boolean busy;
    ConnectionListener connectCallback;


    /**
     * 构造函数.
     *
     * @param server server
     * @param token token
     */
    public TcpSubscriber(String server, String token) {
        this.server = server;
        this.token = token;
        createConnection();
    }

    /**
     * 行情订阅.
     *
     * @param codes codes
     * @param level level
     */
    private void subscribeCodes(final String[] codes, final int level) {
        DebugLog.logInfo(TAG, "Ds2:subCodes: [codes, times]tcp=ssssssssss ");
        try {

            if (client == null || !isConnected() || codes == null || codes.length <= 0) {
                setIdle();
                return;
            }
            client.subscribe(codes, new CompletionListener() {
                @Override
                public void onSuccess(String s) {

                    try {
                        List<String> list = Arrays.asList(codes);
                        confirmed.addAllAbsent(list);
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }

                    try {
                        DebugLog.logInfo(TAG, "Ds2" + ":" + "onSuccesssubscribetcp" + ": [66666]" + "=" + label + " " + Arrays.asList(codes) + " " + s + " " + subscribed + " " + "sss" + " " + confirmed);
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }

                    setIdle();
                }

                @Override
                public void onFailure(Throwable throwable, String s) {
                    try {
                        PushRouter.resubscribeAll().resubscribe();
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                    setIdle();
                }
            });
            client.setConnectionListener(connectCallback);
        } catch (Exception e) {
            DebugLog.logException(e);
            setIdle();
        }
    }

    /**
     * 解析数据.
     */
    private static void parseFields(String s, HashMap<String, String> map) {
        String[] fields = s.split("\u0002");
        for (int i = 0; i < fields.length; i++) {
            String field = fields[i];
            if (field.indexOf("=") > 0) {
                String[] keyValue = field.split("=", 2);
                if (keyValue != null && keyValue[0] != null && keyValue.length >= 2 && keyValue[1] != null) {
                    map.put(keyValue[0], keyValue[1]);
                }
            }
        }
    }

    /**
     * 创建Tcp连接.
     */
    private void createConnection() {
        try {
            client = new TcpClient(this.server, this.token);
            DebugLog.logInfo(TAG, "Ds2" + ":" + "initTcpConnect" + ": [tcptpppp]" + "=" + "type=" + " " + label + server);
            clearConfirmed();
            connectCallback = new ConnectionListener() {
                @Override
                public void messageArrived(String s, byte[] b) {
                    try {
                        if (b != null) {
                            TrafficCounter.getInstance().addIn(b.length + "");
                        }

                        if (s == null || s.length() == 0) {
                            return;
                        }

                        // 忽略已被替换的旧回调
                        if (callbackId != hashCode()) {
                            return;
                        }

                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }

                    try {
                        DebugLog.logInfo("Ds2Log", "Ds2" + " " + "aaaa" + "tcp11111= :" + label + " " + server + " " + s + " " + subscribed.toString() + " " + "sss" + " " + confirmed);
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }

                    try {
                        if (subscribed.contains(s)) {
                            String str = "";
                            if (b != null) {
                                byte[] buf = Compress.getDecompressByByteArray(b);
                                if (buf != null) {
                                    str = new String(buf);
                                }
                            }
                            DebugLog.logErrorTag("Ds2Log", "Ds2" + " " + "aaaa" + "tcp= :" + server + " " + s);
                            HashMap<String, String> map = new HashMap<String, String>();
                            parseFields(str, map);

                            if (s.endsWith("_ti")) {
                                if (listener != null) {
                                    try {
                                        listener.onTiMessage(s, map);
                                    } catch (Exception e) {
                                        DebugLog.logException(e);
                                    }
                                }
                            } else if (s.endsWith("_t")) {
                                if (listener != null) {
                                    try {
                                        listener.onTMessage(s, map);
                                    } catch (Exception e) {
                                        DebugLog.logException(e);
                                    }
                                }
                            } else {
                                if (listener != null) {
                                    try {
                                        listener.onMessage(s, map);
                                    } catch (Exception e) {
                                        DebugLog.logException(e);
                                    }
                                }
                            }
                        } else {
                            confirmed.remove(s);
                        }
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                }

                @Override
                public void connectionLost(Throwable cause, String requestID) {
                    DebugLog.logInfo(TAG, "Ds2" + ":" + "connectionLost" + ": [cause]" + "= " + label + " " + server);
                    clearConfirmed();
                    if (listener != null) {
                        listener.onConnectionLost(requestID);
                    }
                }
            };
            callbackId = connectCallback.hashCode();
            if (client != null) {
                client.setConnectionListener(connectCallback);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }


    private void clearConfirmed() {
        confirmed.clear();
    }

    private boolean isBusy() {
        return this.busy;
    }

    private void setIdle() {
        this.busy = false;
    }

    private void setBusy() {
        this.busy = true;
    }

    /**
     * 订阅.
     *
     * @param codes code
     */
    public int subscribe(final String[] codes) {
        try {
            CopyOnWriteArrayList<String> localSubscribe = (CopyOnWriteArrayList<String>) subscribed.clone();
            if (localSubscribe.isEmpty() || confirmed.containsAll(localSubscribe)) {
                return 0;
            }
            setBusy();

            localSubscribe.removeAll(confirmed);

            List<String> localCodes = new ArrayList();
            for (String code : localSubscribe) {
                if (!code.endsWith("_ti") && !code.endsWith("_t")) {
                    if (!PushRouter.resubscribeAll().isSubscribed(code)) {
                        localCodes.add(code);
                    }
                }
            }

            final String[] subCodes = localSubscribe.toArray(new String[0]);

            if (localCodes.isEmpty()) {
                subscribeCodes(subCodes, 0);
            } else {
                QuoteRequest request = new QuoteRequest();

                request.requestQuotes(localCodes.toArray(new String[0]), new int[]{-1}, new int[]{-2}, new ChartCallback() {
                    @Override
                    public void onError(int exeptionCode, String exeptionMsg) {
                        DebugLog.logInfo(TAG, "Ds2" + ":" + "exception" + ": [exceptionexception]=" + exeptionMsg);

                        try {
                            PushRouter.resubscribeAll().resubscribe();
                        } catch (Exception e) {
                            DebugLog.logException(e);
                        }

                        setIdle();
                    }

                    @Override
                    public void onResult(BaseResponse response) {
                        try {
                            QuoteResponse quoteResponse = (QuoteResponse) response;

                            if (quoteResponse.items != null) {
                                for (ChartRequest quote : quoteResponse.items) {
                                    if (!TextUtils.isEmpty(quote.currentPrice)) {
                                        PushRouter.resubscribeAll().cacheQuote(quote);
                                    }
                                }
                            }

                            if (listener != null) {
                                listener.onSubscribeResult(true, quoteResponse);
                            }
                        } catch (Exception e) {
                            DebugLog.logException(e);
                        }

                        subscribeCodes(subCodes, 0);
                    }
                });
            }
        } catch (Exception e) {
            DebugLog.logException(e);
            setIdle();
        }

        // 等待异步回调结束
        while (isBusy()) {
            try {
                DebugLog.logErrorTag(TAG, "Ds2:subscribe: [codes1dddddtcp]订阅队列等待= " + label + " " + isBusy());
                Thread.sleep(100L);
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }

        return 0;
    }

    /**
     * 返回服务器.
     */
    public String getServer() {
        return this.server;
    }

    /**
     * tcp回调.
     */
    public void setListener(TcpCallback callback) {
        this.listener = callback;
    }

    public void logInfo(String s) {
        Log.i(TAG, s);
    }

    void closeConnection(final boolean notifyListener) {
        if (client != null) {
            client.setConnectionListener(null);
            if (isConnected()) {
                setBusy();
                clearConfirmed();
                client.disconnect(new CompletionListener() {
                    @Override
                    public void onSuccess(String s) {
                        logInfo("Ds2 disconnect onSuccess! " + label + " " + server);
                        if (listener != null && !notifyListener) {
                            listener.onDisconnected();
                        }

                        setIdle();
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        try {
                            logInfo("Ds2 disconnect onFailure! " + throwable.toString() + " " + label + " " + server);
                        } catch (Exception e) {
                            DebugLog.logException(e);
                        }

                        setIdle();
                    }
                });

                while (isBusy()) {
                    try {
                        DebugLog.logErrorTag(TAG, "Ds2:subscribe: [connect1dddddtcp]断线队列等待=");
                        Thread.sleep(100);
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                }
            }
        }
    }

    protected void release() {
        if (client != null) {
            client.setConnectionListener(null);
            client = null;
        }
        setListener(null);
        this.server = null;
        this.token = null;
        this.label = null;
    }

    /**
     * 取消订阅.
     */
    public void unsubscribe(String[] codes) {
        if (codes == null || codes.length == 0) {
            return;
        }
        if (client == null) {
            return;
        }
        List<String> asList = Arrays.asList(codes);
        confirmed.removeAll(asList);
        try {
            DebugLog.logInfo(TAG, "Ds2" + ":" + "unsubscribe" + ": [unsubscribesubscribeArray11111]" + "======  " + label + " " + server + " " + Arrays.asList(codes));
        } catch (Exception e) {
            DebugLog.logException(e);
        }

        try {
            setBusy();
            client.unsubscribe(codes, new CompletionListener() {
                @Override
                public void onSuccess(String s) {
                    setIdle();
                }

                @Override
                public void onFailure(Throwable throwable, String s) {
                    setIdle();
                }
            });
        } catch (Exception e) {
            DebugLog.logException(e);
            setIdle();
        }
        while (isBusy()) {
            try {
                DebugLog.logErrorTag(TAG, "Ds2:subscribe: [codes1dddddtcp]解订阅队列等待=");
                Thread.sleep(100L);
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
    }

    /**
     * TCP 断线重连.
     */
    protected void reconnect() {
        DebugLog.logInfo(TAG, "Ds2:reConnect: [tcp]=");
        if (client != null) {
            client.setConnectionListener(null);
            client = null;
        }

        if (!TextUtils.isEmpty(this.server)) {
            createConnection();
        }
    }

    /**
     * 连接TCP.
     */
    public int connect() {
        if (this.token == null || this.token.length() == 0) {
            return -1;
        }

        if (this.server == null || this.server.length() == 0) {
            return -1;
        }

        if (!isConnected()) {
            setBusy();

            try {
                client.connect(new CompletionListener() {
                    @Override
                    public void onSuccess(String s) {
                        if (listener != null) {
                            try {
                                listener.onConnected(s);
                            } catch (Exception e) {
                                DebugLog.logException(e);
                            }
                        }
                        setIdle();
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        if (listener != null) {
                            listener.onConnectionLost(s);
                        }
                        setIdle();
                    }
                });
            } catch (Exception e) {
                DebugLog.logException(e);
                setIdle();
            }

            while (isBusy()) {
                try {
                    DebugLog.logErrorTag(TAG, "Ds2:subscribe: [connect1dddddtcp]链接队列等待=");
                    Thread.sleep(100L);
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
            }

            DebugLog.logErrorTag(TAG, "Ds2:subscribe: [connect1dddddtcp0000mTCPManager]链接队列等待结束= ");
        }

        return 0;
    }

    /**
     * 断开TCP连接.
     */
    public void disconnect() {
        closeConnection(false);
    }

    /**
     * 判断TCP连接.
     */
    public boolean isConnected() {
        boolean back = false;
        try {
            if (client != null && !TextUtils.isEmpty(server) && client.isConnected()) {
                if (server.equals(client.getServer())) {
                    back = true;
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return back;
    }

    public interface TcpCallback {

        /**
         * 连接成功回调方法.
         */
        void onConnected(String requestID);

        /**
         * 断开连接回调方法.
         */
        void onDisconnected();

        /**
         * 断线.
         */
        void onConnectionLost(String cause);

        /**
         * 行情 message.
         */
        void onMessage(String topic, HashMap<String, String> map);

        /**
         * 以 _ti 结尾的主题数据.
         */
        void onTiMessage(String topic, HashMap<String, String> map);

        /**
         * 以 _t 结尾的主题数据.
         */
        void onTMessage(String topic, HashMap<String, String> map);

        /**
         * 订阅结果回调方法.
         */
        void onSubscribeResult(boolean isSuccess, QuoteResponse response);
    }
}
