package com.android.dazhihui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's (phone-login) session: user name, id, phone, token and the account number, the
 * session type sent in the dispatch login, and the Shenzhen quote host of the session.
 * User name, id and phone are kept in the preferences "dzh_session" across starts.
 */
public class SessionInfo {

    /** Session type of the dispatch login: 0 guest, 1 registered user logged in. */
    public static final int SESSION_GUEST = 0;
    public static final int SESSION_USER = 1;

    private static SessionInfo instance;

    private final List<LoginListener> loginListeners = new ArrayList<LoginListener>();

    private String userName = "";
    private String userId = "";
    private String phone = "";
    private String token = "";
    private boolean active;
    private long cloudId;

    private SessionInfo() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            userName = prefs.getString("userName", "");
            userId = prefs.getString("userId", "");
            phone = prefs.getString("phone", "");
            cloudId = prefs.getLong("cloudId", 0);
        }
    }

    public static synchronized SessionInfo getInstance() {
        if (instance == null) {
            instance = new SessionInfo();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        Context context = DzhApplication.getInstance();
        return context == null ? null : context.getSharedPreferences("dzh_session", Context.MODE_PRIVATE);
    }

    private void save(String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName == null ? "" : userName;
        save("userName", this.userName);
    }

    public void setUserId(String userId) {
        this.userId = userId == null ? "" : userId;
        save("userId", this.userId);
    }

    public void setPhone(String phone) {
        this.phone = phone == null ? "" : phone;
        save("phone", this.phone);
    }

    public void setToken(String token) {
        this.token = token == null ? "" : token;
    }

    public boolean hasToken() {
        return !TextUtils.isEmpty(token);
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(userName) && hasToken();
    }

    /** Account number of the user: the phone number he logged in with, else his user name. */
    public String getAccountNo() {
        return !TextUtils.isEmpty(phone) ? phone : userName;
    }

    public int getSessionType() {
        return isLoggedIn() ? SESSION_USER : SESSION_GUEST;
    }

    /** Forgets the logged-in user (the dispatch connection was dropped or the user logged out). */
    public void reset() {
        token = "";
        active = false;
        setUserName("");
        setUserId("");
        setPhone("");
    }

    /**
     * Renews the user's login: listeners hear START_LOGIN, the token given (if any) is taken,
     * and END_LOGIN follows; keepActive marks the session active.
     */
    public void refresh(boolean notify, String newToken, boolean keepActive) {
        if (notify) {
            fire(LoginListener.LoginState.START_LOGIN);
        }
        if (!TextUtils.isEmpty(newToken)) {
            token = newToken;
        }
        if (keepActive) {
            active = true;
        }
        if (notify) {
            fire(LoginListener.LoginState.END_LOGIN);
        }
    }

    public void markActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public void addLoginListener(LoginListener listener) {
        synchronized (loginListeners) {
            if (listener != null && !loginListeners.contains(listener)) {
                loginListeners.add(listener);
            }
        }
    }

    private void fire(LoginListener.LoginState state) {
        List<LoginListener> copy;
        synchronized (loginListeners) {
            copy = new ArrayList<LoginListener>(loginListeners);
        }
        for (LoginListener listener : copy) {
            listener.onLoginStateChanged(state);
        }
    }

    /** Host of the Shenzhen quote server (first of R.string.MARKET_SZ_SERVER), or null. */
    public String getHost() {
        String[] address = szAddress();
        return address == null ? null : address[0];
    }

    public int getPort() {
        String[] address = szAddress();
        if (address == null || address.length < 2) {
            return 0;
        }
        try {
            return Integer.parseInt(address[1].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String[] szAddress() {
        try {
            String[] servers = AppConfig.getSzServers();
            if (servers == null || servers.length == 0 || TextUtils.isEmpty(servers[0].trim())) {
                return null;
            }
            return servers[0].trim().split(":");
        } catch (Exception e) {
            return null;
        }
    }

    /** Id of the user at the cloud (self-stock sync) service, 0 while none was given. */
    public long getCloudId() {
        return cloudId;
    }
}
