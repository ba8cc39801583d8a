package com.android.dazhihui.ui.session;

import android.os.Bundle;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.delegate.helper.TradeConfig;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;

import java.util.ArrayList;
import java.util.List;

/**
 * State around the trade login: the branch mode and default branch the server gave (13008),
 * the bundle handed to the login page (gotoFlag ...), the listeners waiting for the dispatch
 * login to name the trade server, and the one waiting for a trade login result.
 */
public class AccountSessionManager {
    private static final AccountSessionManager INSTANCE = new AccountSessionManager();

    /** Told when the dispatch login has (not) given the trade server address. */
    public interface AccountSessionListener {
        void onSuccess();

        void onFailure();
    }

    /** Told the result of a trade login started from a web page; an empty message means success. */
    public interface SessionListener {
        void onLoginResult(String message);
    }

    private String departMode;
    private String defaultDepart;
    private Bundle loginBundle;
    private boolean accountCleared;
    private boolean pending;
    private String mark;
    private String savedAccount;
    private long lastResponseTime;
    private SessionListener sessionListener;
    private final List<AccountSessionListener> listeners = new ArrayList<AccountSessionListener>();

    private AccountSessionManager() {
    }

    public static AccountSessionManager getInstance() {
        return INSTANCE;
    }

    public String getDepartMode() {
        return departMode;
    }

    public void setDepartMode(String departMode) {
        this.departMode = departMode;
    }

    public String getDefaultDepart() {
        return defaultDepart;
    }

    public void setDefaultDepart(String defaultDepart) {
        this.defaultDepart = defaultDepart;
    }

    /** Arguments for the next trade login page (gotoFlag, clearaccount ...); null clears them. */
    public void setLoginBundle(Bundle bundle) {
        this.loginBundle = bundle;
    }

    public Bundle getLoginBundle() {
        return loginBundle;
    }

    /** The logged-in account changed (switch or relogin). */
    public void setAccountCleared(boolean cleared) {
        this.accountCleared = cleared;
    }

    public boolean isAccountCleared() {
        return accountCleared;
    }

    /**
     * A branch was picked and the login page is waiting to continue: it reloads its arguments when
     * it resumes (TradeLogin.sNeedAccountReload, as after a phone registration).
     */
    public void setPending(boolean pending) {
        this.pending = pending;
        TradeLogin.sNeedAccountReload = pending;
    }

    public boolean isPending() {
        return pending;
    }

    /** New-stock reminder mark of the margin menu. */
    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getMark() {
        return mark;
    }

    /** Shareholder account chosen for the next screen. */
    public void saveAccount(String account) {
        this.savedAccount = account;
    }

    public String getSavedAccount() {
        return savedAccount;
    }

    /** Forgets the trade handshake after a failed phone login; the next login shakes hands again. */
    public void resetSession() {
        Packet.reset();
        NetworkManager.getInstance().resetTradeState();
    }

    /** Copies the current session id into TradeConfig.sessionKey before a request uses it. */
    public void refreshSession() {
        TradeConfig.sessionKey = TradeSession.getSessionId();
    }

    /** A trade answer arrived (keeps the session alive). */
    public void onResponseReceived() {
        lastResponseTime = System.currentTimeMillis();
    }

    public long getLastResponseTime() {
        return lastResponseTime;
    }

    public void addListener(AccountSessionListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * The dispatch login ended: ok when it named the trade server. Each waiting listener is told
     * once.
     */
    public void onDispatchResult(boolean ok) {
        List<AccountSessionListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<AccountSessionListener>(listeners);
            listeners.clear();
        }
        for (AccountSessionListener l : copy) {
            if (ok) {
                l.onSuccess();
            } else {
                l.onFailure();
            }
        }
    }

    public void setListener(SessionListener listener) {
        this.sessionListener = listener;
    }

    /** A trade login ended; an empty message means success. The listener is told once. */
    public void onLoginResult(String message) {
        SessionListener l = sessionListener;
        sessionListener = null;
        if (l != null) {
            l.onLoginResult(message);
        }
    }
}
