/*
 * Subclasses implement the three Ex callbacks, and screens register each Request2 here before
 * sending it. Network answers arrive through the RequestListener methods, are moved to the main
 * thread by post, and are dropped unless isRegistered still finds the request. The auto task is a
 * self-rescheduling Runnable on a main-looper Handler; setAutoRequest and setAutoRequestPeriod
 * must come before startAutoRequestPeriod, which does nothing without both. After destory the
 * adapter sends nothing and delivers nothing.
 */
package com.android.dazhihui.ui.model;

import android.os.Handler;
import android.os.Looper;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.network.NetworkManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-screen request manager. Requests registered here report back to this adapter, which hands
 * the answers to handleResponseEx/netExceptionEx/handleTimeoutEx on the main thread, as long as the
 * request is still registered. One request may be set as the auto request: it is sent again every
 * period while auto-requesting runs (startAutoRequestPeriod .. stop).
 */
public abstract class RequestAdapter implements RequestListener {
    /**
     * Every access to this list is synchronized on the list itself.
     */
    private final List<Request2> requests = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Request2 autoRequest;
    private long autoRequestPeriod;
    private boolean autoRunning;
    private boolean destroyed;

    /**
     * Each run posts itself again, so stop or startAutoRequestPeriod must remove it to break the
     * chain.
     */
    private final Runnable autoTask = new Runnable() {
        @Override
        public void run() {
            if (!autoRunning || destroyed) {
                return;
            }
            if (autoRequest != null) {
                sendRequest(autoRequest);
            }
            // If the period is set to 0 while running, this run sends once more and then stops
            // rescheduling.
            if (autoRequestPeriod > 0) {
                handler.postDelayed(this, autoRequestPeriod);
            }
        }
    };

    public abstract void handleResponseEx(Request2 request, Response2 response);

    public abstract void netExceptionEx(Request2 request, Exception exception);

    public abstract void handleTimeoutEx(Request2 request);

    public void registRequestListener(Request2 request) {
        if (request == null) {
            return;
        }
        // The listener is set before the request is added, so its answers come back to this
        // adapter.
        request.setListener(this);
        synchronized (requests) {
            if (!requests.contains(request)) {
                requests.add(request);
            }
        }
    }

    public void removeRequest(Request2 request) {
        if (request == null) {
            return;
        }
        synchronized (requests) {
            requests.remove(request);
        }
        // The timer keeps running but sends nothing until another auto request is set.
        if (request == autoRequest) {
            autoRequest = null;
        }
    }

    public void sendRequest(Request2 request) {
        if (request == null || destroyed) {
            return;
        }
        NetworkManager.getInstance().sendRequest(request);
    }

    public void setAutoRequest(Request2 request) {
        this.autoRequest = request;
    }

    public void setAutoRequestPeriod(long period) {
        this.autoRequestPeriod = period;
    }

    /**
     * Starts sending the auto request every period; the first send follows one period from now.
     */
    public void startAutoRequestPeriod() {
        // Removing first keeps a second call from starting a second chain. With a period of 5000
        // ms, sends come at 5 s, 10 s, 15 s and so on.
        handler.removeCallbacks(autoTask);
        if (destroyed || autoRequest == null || autoRequestPeriod <= 0) {
            autoRunning = false;
            return;
        }
        autoRunning = true;
        handler.postDelayed(autoTask, autoRequestPeriod);
    }

    public void stop() {
        autoRunning = false;
        handler.removeCallbacks(autoTask);
    }

    public void clearRequest() {
        synchronized (requests) {
            requests.clear();
        }
    }

    public void destory() {
        stop();
        // Destruction is permanent: from now on, sending, starting and all answer callbacks are
        // no-ops.
        destroyed = true;
        autoRequest = null;
        clearRequest();
        handler.removeCallbacksAndMessages(null);
    }

    private boolean isRegistered(Request2 request) {
        synchronized (requests) {
            // An answer for a request that was removed or cleared, or that arrives after destory,
            // fails here and is dropped.
            return !destroyed && requests.contains(request);
        }
    }

    private void post(Runnable r) {
        // On the main thread the callback runs at once; from other threads it is queued on the
        // main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    @Override
    public void handleResponse(final Request2 request, final Response2 response) {
        post(new Runnable() {
            @Override
            public void run() {
                if (isRegistered(request)) {
                    handleResponseEx(request, response);
                }
            }
        });
    }

    @Override
    public void handleTimeout(final Request2 request) {
        post(new Runnable() {
            @Override
            public void run() {
                if (isRegistered(request)) {
                    handleTimeoutEx(request);
                }
            }
        });
    }

    @Override
    public void netException(final Request2 request, final Exception exception) {
        post(new Runnable() {
            @Override
            public void run() {
                if (isRegistered(request)) {
                    netExceptionEx(request, exception);
                }
            }
        });
    }
}
