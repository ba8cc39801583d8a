/*
 * Process-wide singleton that implements ServerIpApi by forwarding every call unchanged to one
 * DefaultServerIpController built in its private constructor. Callers therefore reach that logic
 * only through getInstance().
 */
package com.drateto.model.network;

public class ServerIpManager implements ServerIpApi{
    /**
     * volatile makes the fully constructed instance visible to threads that take the unlocked path
     * in getInstance.
     */
    private static volatile ServerIpManager instance;
    /**
     * Set once in the constructor and never reassigned here.
     */
    private ServerIpApi delegate;

    private ServerIpManager() {
        delegate =new DefaultServerIpController();
    }

    /**
     * Double-checked locking: the outer check skips the lock after creation. The inner check stops
     * two threads that both saw null from building two instances.
     */
    public static ServerIpManager getInstance() {
        if (instance == null) {
            synchronized (ServerIpManager.class) {
                if (instance == null) {
                    instance = new ServerIpManager();
                }
            }
        }
        return instance;
    }

    @Override
    public String getVersion() {
        return delegate.getVersion();
    }

    @Override
    public void runOnIoThread(Runnable task) {
        delegate.runOnIoThread(task);
    }

    @Override
    public void fetchServerList(String marketId) {
        delegate.fetchServerList(marketId);
    }

    @Override
    public void changeTcpServerIp(String marketId, String changedIp) {
        delegate.changeTcpServerIp(marketId, changedIp);
    }

    @Override
    public String getServerIpPath() {
        return delegate.getServerIpPath();
    }

    @Override
    public void runOnUiThread(Runnable runnable) {
        delegate.runOnUiThread(runnable);
    }

    @Override
    public void changeServerIp(String marketId, String ip) {
        delegate.changeServerIp(marketId, ip);
    }

    @Override
    public void onServerIpSuccess(String marketId, String ip) {
        delegate.onServerIpSuccess(marketId, ip);
    }

    @Override
    public boolean loadIfNeeded() {
        return delegate.loadIfNeeded();
    }

    @Override
    public void reportServerFailure(String marketId, String ip) {
        delegate.reportServerFailure(marketId, ip);
    }
}
