package com.android.dazhihui.ui.manager;

import android.os.SystemClock;

import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * User settings the watchlist page follows: the quote refresh interval (seconds, from the user
 * config; 0 = none chosen), listeners told when the settings change, the watchlist account sync,
 * and the time of the user's last action on a list.
 */
public class DataManager {
    private static final DataManager INSTANCE = new DataManager();

    /** Told when the user settings changed. */
    public interface ConfigListener {
        void onConfigChanged();

        void onRefreshIntervalChanged();
    }

    private final List<ConfigListener> listeners = new ArrayList<ConfigListener>();
    private long lastUserActionTime;

    private DataManager() {
    }

    public static DataManager getInstance() {
        return INSTANCE;
    }

    public int getRefreshInterval() {
        return AppConfig.getInstance().getRefreshInterval();
    }

    public synchronized void addConfigListener(ConfigListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeConfigListener(ConfigListener listener) {
        listeners.remove(listener);
    }

    /** The watchlist and its account sync (3003). */
    public SelfSelectedStockManager getStockSync() {
        return SelfSelectedStockManager.getInstance();
    }

    /** Notes that the user just acted on a list (opened a stock). */
    public void recordUserAction() {
        lastUserActionTime = SystemClock.elapsedRealtime();
    }
}
