package com.android.dazhihui.ui.manager;

import android.content.Context;

/**
 * Screen-wide state the connection manager reports to and reads from: the page id sent with the
 * 3001 sub-packets, the last code a 3001 reply returned, and whether the screens refresh on their
 * own (ServerConnectionManager.closeScreen turns it off).
 */
public class UiManager {
    private static final UiManager INSTANCE = new UiManager();

    private Context context;
    private int pageId;
    private int lastErrorCode;
    private boolean autoRefresh = true;

    private UiManager() {
    }

    public static UiManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Id of the page the 3001 requests are sent for; 0 is the main page. */
    public int getPageId() {
        return pageId;
    }

    public void setLastErrorCode(int code) {
        this.lastErrorCode = code;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }
}
