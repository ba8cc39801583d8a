/*
 * Receives BaseTcpManager's data callbacks and forwards each payload, wrapped in an
 * android.os.Message, to NetworkManager's main-looper handler, which passes it to the registered
 * listener. The what codes form fixed pairs with that handler: 1 for TradePushData, 2 for
 * TickItem, 4 for TickDetailItem, 5 for ServerConfig and 6 for LinePushData. The single instance
 * comes from resubscribeAll and listens on the EventBus, rebuilding every subscription when the
 * server lists are re-ordered or the area changes.
 */
package com.drateto.tcp;

import android.os.Message;
import android.text.TextUtils;

import com.drateto.core.ChartRequest;
import com.drateto.core.ServerConfig;
import com.drateto.core.StringListPair;
import com.drateto.a.quote.TickDetailItem;
import com.drateto.a.quote.TickItem;
import com.drateto.a.eventbus.EventBus;
import com.drateto.a.eventbus.SimpleMessage;
import com.drateto.a.eventbus.Subscribe;
import com.drateto.core.response.ChartData;

import java.util.ArrayList;

public class PushRouter extends BaseTcpManager {
    private PushRouter(){}

    /**
     * volatile, so the double-checked creation in resubscribeAll publishes a fully built instance.
     */
    private static volatile PushRouter instance;

    /**
     * Acts as the singleton accessor. The instance is registered with the EventBus only once.
     */
    public static PushRouter resubscribeAll(){
        if(instance == null){
            synchronized (PushRouter.class){
                if(instance == null){
                    instance = new PushRouter();
                    EventBus.getDefault().register(instance);
                }
            }
        }
        return instance;
    }

    /**
     * PingController posts event 6 once the TCP server lists have been re-ordered: every market's
     * connection is rebuilt.
     */
    @Subscribe
    void onServerListChanged(SimpleMessage message) {
        if (message.event == 6) {
            resubscribe();
        }
    }

    /**
     * AppSettings.setIsc posts the previous area when the area changes: the connections are
     * rebuilt for the new one.
     */
    @Subscribe
    void onAreaChanged(String previousArea) {
        resubscribe();
    }

    @Override
    void onDetailData(TickDetailItem item) {
        // A fresh Message is built for each push; NetworkManager.getInstance() creates the manager
        // if it does not exist yet.
        Message msg = new Message();
        msg.what = 4;
        msg.obj = item;
        NetworkManager.getInstance().handler.sendMessage(msg);
    }

    @Override
    void onTickData(TickItem item) {
        Message msg = new Message();
        msg.what = 2;
        msg.obj = item;
        NetworkManager.getInstance().handler.sendMessage(msg);

    }

    @Override
    void onChartData(ChartData data, String symbol, String line) {
        // symbol is stored as code; the handler later passes line before code to the listener.
        LinePushData linePushData = new LinePushData(data,symbol,line);
        Message msg = new Message();
        msg.what = 6;
        msg.obj = linePushData;
        NetworkManager.getInstance().handler.sendMessage(msg);
    }

    @Override
    void onQuoteData(ChartRequest snapshot, ArrayList<StringListPair> offers, ArrayList<StringListPair> bids) {
        TradePushData tradePushData = new TradePushData(snapshot,offers,bids);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = tradePushData;
        NetworkManager.getInstance().handler.sendMessage(msg);
    }

    @Override
    void onTradeUpdate(ServerConfig config) {
        Message msg = new Message();
        msg.what = 5;
        msg.obj = config;
        NetworkManager.getInstance().handler.sendMessage(msg);
    }

    /** @deprecated 不推荐使用*/
    @Deprecated
    public void getTcpAddress(String codeListStr) {
        // Null or empty text is ignored; otherwise the codes are split on commas, so "a,b" becomes
        // two codes.
        if (!TextUtils.isEmpty(codeListStr)) {
            this.subscribeAll(codeListStr.split(","));
        }
    }

    public void unsubscribe(String[] codeList) {
        // Passes "_" as the second argument, the same one subscribeAll passes to subscribe.
        this.unsubscribe(codeList, "_");
    }

    @Deprecated
    public void subscribeAll(String codeList[]){
        subscribe(codeList,"_");
    }
    /**
     * Carries the quote-push arguments to the main-looper handler; it holds the given lists
     * themselves, not copies.
     */
    class TradePushData{
        ChartRequest snapshot;
        ArrayList<StringListPair> offers;
        ArrayList<StringListPair> bids;

        public TradePushData(ChartRequest snapshot, ArrayList<StringListPair> offers, ArrayList<StringListPair> bids){
            this.snapshot = snapshot;
            this.offers = offers;
            this.bids = bids;
        }
    }

    /**
     * Chart push payload; code holds the symbol argument.
     */
    class LinePushData {
        ChartData payload;
        String code;
        String line;
        public LinePushData(ChartData payload, String symbol, String line){
            this.payload = payload;
            this.code = symbol;
            this.line = line;
        }

    }







}
