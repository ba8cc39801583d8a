package com.android.dazhihui.ui.model;

import com.android.dazhihui.net.Request2;

/**
 * What a screen (or presenter) offers for sending requests through its RequestAdapter.
 */
public interface IRequestAdapterListener {
    void registRequestListener(Request2 request);

    void removeRequest(Request2 request);

    void sendRequest(Request2 request);

    void setAutoRequest(Request2 request);

    void setAutoRequestPeriod(long period);
}
