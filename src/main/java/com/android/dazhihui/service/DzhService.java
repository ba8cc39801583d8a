package com.android.dazhihui.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.util.Functions;

/**
 * Background service of the app (action com.android.dazhihui.service.DzhService.start). It keeps
 * the quote connection going while the app runs: each update (DzhServiceCallback.onUpdate, sent by
 * DzhApplication.refreshService) lets NetworkManager resume it.
 */
public class DzhService extends Service {
    public static final String ACTION_START = "com.android.dazhihui.service.DzhService.start";

    private final DzhServiceCallback.Stub binder = new DzhServiceCallback.Stub() {
        @Override
        public void onUpdate() {
            update();
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, DzhService.class);
        intent.setAction(ACTION_START);
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            // started from the background on API 26+: binding starts it later
            Functions.logException(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        update();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private void update() {
        NetworkManager.getInstance().onAppResume();
    }
}
