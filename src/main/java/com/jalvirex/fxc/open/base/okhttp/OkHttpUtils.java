/*
 * A lazily created shared instance holds the OkHttpClient and a main-thread Handler, both reached
 * through getInstance.
 */
package com.jalvirex.fxc.open.base.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.jalvirex.fxc.open.base.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

/**
 * Small form of okhttputils (com.zhy:okhttputils, not on Maven Central) on okhttp3: one client,
 * form/multipart POST builders, callbacks on the main thread.
 */
public class OkHttpUtils {

    private static OkHttpUtils sInstance;

    private final OkHttpClient mClient;
    /**
     * Bound to the main looper at construction, so posting to it runs code on the UI thread from
     * any thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private OkHttpUtils(OkHttpClient client) {
        // A null client means a default OkHttpClient.
        mClient = client != null ? client : new OkHttpClient();
    }

    public static synchronized OkHttpUtils initClient(OkHttpClient client) {
        // Replaces the shared instance on every call; holders of the old instance keep its client,
        // so call this before getInstance.
        sInstance = new OkHttpUtils(client);
        return sInstance;
    }

    public static synchronized OkHttpUtils getInstance() {
        if (sInstance == null) {
            sInstance = new OkHttpUtils(null);
        }
        return sInstance;
    }

    public OkHttpClient getOkHttpClient() {
        return mClient;
    }

    public Handler getMainHandler() {
        return mMainHandler;
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
