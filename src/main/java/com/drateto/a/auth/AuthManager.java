/*
 * Lazily created singleton that queries the account-info request for server addresses and stores
 * what comes back. registerPolling adds one periodic task under a fixed key; its execute calls
 * refreshAuth, and its onIdle runs subscribe, which sends the query with a callback built once and
 * then reused. A parsed response reaches handleResponse. That method saves the auth servers and
 * the combined server string through the core.tcp ServerIpManager and AppSettings, then reports
 * success to the model.network ServerIpManager. A query error is reported as a failure to that
 * same model manager.
 */
package com.drateto.a.auth;

import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.a.eventbus.EventBus;
import com.drateto.request.AccountInfoRequest;
import com.drateto.core.response.BaseResponse;
import com.drateto.core.response.ChartCallback;
import com.drateto.core.response.ParsedResult;
import com.drateto.a.storage.AppSettings;
import com.drateto.tcp.PeriodicScheduler;
import com.drateto.core.tcp.ServerIpManager;

import java.util.Hashtable;

public class AuthManager {

    /**
     * Built on the first subscribe call and reused after that, so it keeps the server value from
     * that first call; onIdle always passes null.
     */
    ChartCallback listener;
    AccountInfoRequest poller = new AccountInfoRequest();
    /**
     * volatile so that the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile AuthManager instance;

    private AuthManager() {
        // The constructor is private and runs once, so the singleton is registered on the bus only
        // once.
        EventBus.getDefault().register(this);
    }

    public static AuthManager getInstance() {
        if (instance == null) {
            synchronized (AuthManager.class) {
                if (instance == null) {
                    instance = new AuthManager();
                }
            }
        }
        return instance;
    }

    private void handleResponse(ParsedResult result, String server) {
        // In debug mode the response is ignored and the model ServerIpManager is asked to load
        // instead.
        if (DeviceInfo.debugMode) {
            com.drateto.model.network.ServerIpManager.getInstance().loadIfNeeded();
            return;
        }
        // Stays empty when the response has no addresses, which skips the success report at the
        // end.
        String serverIps = "";
        if (!result.addresses.isEmpty()) {
            Hashtable<String,String[]> params = result.addresses;
            // The cast assumes the table holds String arrays; a missing auth key leaves the saved
            // auth servers unchanged.
            String[] authServers = (String[]) params.get("auth");
            if (authServers != null) {
                ServerIpManager.getInstance().saveAuthServers(authServers);
            }
            // The flattened server string is saved in AppSettings, and EchoController reads it
            // back through getAllServerIp when the token is still valid.
            serverIps = ServerIpManager.getInstance().getAllServerIps(params);
            AppSettings.getInstance().setAllServerIp(serverIps);
        }
        if (!TextUtils.isEmpty(serverIps)) {
            com.drateto.model.network.ServerIpManager.getInstance().onServerIpSuccess(serverIps, server);
        }
    }

    private void subscribe(String server) {
        if (listener == null) {
            listener = new ChartCallback() {
                @Override
                public void onError(int i, String s) {
                    // A failed query is reported with a null IP and only the server captured by
                    // this callback.
                    com.drateto.model.network.ServerIpManager.getInstance().reportServerFailure(null, server);
                }

                public void onParsed(ParsedResult result) {
                    handleResponse(result, server);
                }

                @Override
                public void onResult(BaseResponse response) {
                    // Casts to ParsedResult, so the request must deliver that type.
                    onParsed((ParsedResult) response);
                }
            };
        }
        poller.queryAccountInfo(listener);
    }

    protected void registerPolling() {
        PeriodicScheduler scheduler = PeriodicScheduler.getInstance();
        // The name check keeps repeated calls from registering a second task.
        if (!scheduler.isRegistered("Polling_GetServerIPRequest")) {
            scheduler.register("Polling_GetServerIPRequest", new PeriodicScheduler.PeriodicTask() {
                @Override
                public void execute() {
                    refreshAuth();
                }

                @Override
                public void onIdle() {
                    subscribe(null);
                }
            });
        }
    }

    public boolean refreshAuth() {
        // Returns whatever loadIfNeeded reports; handleResponse uses the same call in debug mode.
        return com.drateto.model.network.ServerIpManager.getInstance().loadIfNeeded();
    }

}
