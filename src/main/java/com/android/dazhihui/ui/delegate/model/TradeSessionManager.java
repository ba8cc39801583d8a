package com.android.dazhihui.ui.delegate.model;

import android.content.Context;

import com.android.dazhihui.db.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Online time of the trade login: the session locks after AppSettings.tradeOnlineTime minutes
 * without a touch (resetIdleTimer), and the menus skip their refresh while it is locked. The
 * account listeners are told when another account is logged in (TradeAccountManager).
 */
public class TradeSessionManager {
    private static TradeSessionManager instance;

    /** A menu showing the logged-in account. */
    public interface AccountListener {
        void onAccountChanged();
    }

    /** The quick-trade panel: told whether the logged-in account changed. */
    public interface SessionListener {
        void onAccountChanged(boolean changed);
    }

    private final List<AccountListener> accountListeners = new ArrayList<AccountListener>();
    private SessionListener listener;
    private long lastTouch = System.currentTimeMillis();

    private TradeSessionManager() {
    }

    public static synchronized TradeSessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new TradeSessionManager();
        }
        return instance;
    }

    /** The user touched a trade screen. */
    public void resetIdleTimer() {
        this.lastTouch = System.currentTimeMillis();
    }

    /** Logged in and idle longer than the online time the user chose (0 = never locks). */
    public boolean isLocked() {
        int minutes = AppSettings.tradeOnlineTime;
        return TradeSession.isLoggedIn() && minutes > 0
                && System.currentTimeMillis() - this.lastTouch > minutes * 60000L;
    }

    public void addListener(AccountListener l) {
        synchronized (this.accountListeners) {
            if (l != null && !this.accountListeners.contains(l)) {
                this.accountListeners.add(l);
            }
        }
    }

    public void removeListener(AccountListener l) {
        synchronized (this.accountListeners) {
            this.accountListeners.remove(l);
        }
    }

    public void setListener(SessionListener l) {
        this.listener = l;
    }

    /** Another account is logged in. */
    public void notifyAccountChanged() {
        resetIdleTimer();
        List<AccountListener> copy;
        synchronized (this.accountListeners) {
            copy = new ArrayList<AccountListener>(this.accountListeners);
        }
        for (AccountListener l : copy) {
            l.onAccountChanged();
        }
        if (this.listener != null) {
            this.listener.onAccountChanged(true);
        }
    }
}
