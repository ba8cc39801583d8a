/*
 * Contract for server IP handling: version and request path, thread dispatch, fetching and pinging
 * server lists, dropping failed IPs, and load or success notifications.
 */
package com.drateto.model.network;

interface ServerIpApi {
    String getVersion();

    void runOnIoThread(Runnable task);

    void fetchServerList(String marketId);

    void changeTcpServerIp(String marketId, String changedIp);

    String getServerIpPath();

    void runOnUiThread(Runnable runnable);

    void changeServerIp(String marketId, String ip);

    void onServerIpSuccess(String marketId, String ip);

    boolean loadIfNeeded();

    void reportServerFailure(String marketId, String ip);
}
