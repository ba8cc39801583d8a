package com.android.dazhihui.service;

import android.os.RemoteException;

import com.android.dazhihui.util.Functions;

/**
 * The application's handle on the bound DzhService: refresh() asks the service to bring its
 * work up to date (DzhServiceCallback.onUpdate).
 */
public class ServiceBinder {
    private final DzhServiceCallback callback;

    public ServiceBinder(DzhServiceCallback callback) {
        this.callback = callback;
    }

    public void refresh() {
        if (callback == null) {
            return;
        }
        try {
            callback.onUpdate();
        } catch (RemoteException e) {
            Functions.logException(e);
        }
    }
}
