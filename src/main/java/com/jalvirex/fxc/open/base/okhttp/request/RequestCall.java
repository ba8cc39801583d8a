package com.jalvirex.fxc.open.base.okhttp.request;

import com.jalvirex.fxc.open.base.okhttp.OkHttpUtils;
import com.jalvirex.fxc.open.base.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/** A built request: execute() runs it; the callback hears on the main thread. */
public class RequestCall {
    private final Request mRequest;
    private final int mId;

    public RequestCall(Request request, int id) {
        mRequest = request;
        mId = id;
    }

    public <T> void execute(final Callback<T> callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        utils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onBefore(mRequest, mId);
            }
        });
        utils.getOkHttpClient().newCall(mRequest).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                utils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e, mId);
                        callback.onAfter(mId);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    final T result = callback.parseNetworkResponse(response, mId);
                    utils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, mId);
                            callback.onAfter(mId);
                        }
                    });
                } catch (final Exception e) {
                    utils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, e, mId);
                            callback.onAfter(mId);
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }
}
