package com.android.dazhihui.push;

import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.network.NetworkManager;

/**
 * Push side of the quote connection: keeps the push (self-stock refresh) request the self-stock
 * page set up and sends it again whenever the quote connection comes back, until it is cleared.
 * Also holds the push message models stored by DatabaseManager.
 */
public class ActivityTracker implements NetworkManager.LifecycleListener {

    private static ActivityTracker instance;

    private PacketRequest pushRequest;
    private boolean registered;

    /** Public (broadcast) message. */
    public static class PublicMessage {
        public int messageId;
        public String name;
        public String code;
        public byte type;
        public String param;
        public String message;
        public long pushTime;
    }

    /** Price-warning message of a stock. */
    public static class WarnMessage {
        public int messageId;
        public String name;
        public String code;
        public String message;
        public long time;
    }

    /** Template message (opens a screen or URL). */
    public static class TemplateMessage {
        public int messageId;
        public String redirect;
        public int type;
        public String url;
        public String code;
        public String message;
        public int messageType;
        public long time;
    }

    private ActivityTracker() {
    }

    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    public synchronized void setPushRequest(PacketRequest request) {
        pushRequest = request;
        if (!registered) {
            registered = true;
            NetworkManager.getInstance().addLifecycleListener(this);
        }
    }

    public synchronized void clearPushRequest() {
        pushRequest = null;
    }

    /** The quote connection came back: the push request is sent again. */
    @Override
    public void onStateChanged() {
        PacketRequest request;
        synchronized (this) {
            request = pushRequest;
        }
        if (request != null) {
            NetworkManager.getInstance().sendRequest(request);
        }
    }
}
