/*
 * Reports token errors to registered TokenListeners. In its private constructor it subscribes to
 * the session's login events, and when a login ends without a token it sends "NoToken" to every
 * listener. It then removes the pending timeout task from the handler if one is set. The listener
 * list is static and shared, and getInstance creates the single instance without locking.
 */
package com.android.dazhihui;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class TokenManager {
    private static TokenManager instance;
    private static List<TokenListener> listeners = new ArrayList<>();
    Handler handler;
    LoginListener loginListener = new LoginListener() {
        @Override
        public void onLoginStateChanged(LoginListener.LoginState loginState) {
            // Only the END_LOGIN state with no token present triggers the error; other states are
            // ignored.
            if (loginState == LoginListener.LoginState.END_LOGIN && !TokenManager.this.session.hasToken()) {
                for (int i = 0; i < TokenManager.listeners.size(); i++) {
                    TokenManager.listeners.get(i).onTokenError("NoToken");
                }
                // The handler is null unless it is assigned, so the timeout task is only removed
                // when a handler exists.
                if (TokenManager.this.handler != null) {
                    TokenManager.this.handler.removeCallbacks(TokenManager.this.timeoutTask);
                }
            }
        }
    };
    private int retryCount = 1;
    private SessionInfo session;
    private int maxRetries = 1;

    public interface TokenListener {
        void onTokenError(String str);
    }

    private TokenManager() {
        this.session = SessionInfo.getInstance();
        this.session.addLoginListener(this.loginListener);
    }

    public static TokenManager getInstance() {
        if (instance == null) {
            instance = new TokenManager();
        }
        return instance;
    }

    public void addListener(TokenListener listener) {
        // Null and duplicate listeners are ignored, so each listener is notified at most once per
        // event.
        if (!listeners.contains(listener) && listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(TokenListener listener) {
        listeners.remove(listener);
    }

    public String getToken() {
        // The session is only fetched here; the method returns "NoToken" whatever the session
        // holds.
        SessionInfo.getInstance();
        return "NoToken";
    }

    public List<Object> pendingItems = new ArrayList<>();
    public boolean refreshing = false;
    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (TokenManager.this.session.hasToken()) {
            }
        }
    };
}
