/*
 * Callback that receives either a failed response or a request with its response.
 */
package com.android.dazhihui.network;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;

public interface NetworkCallback {
    void onError(Response2 response2);

    void onResult(Request2 request2, Response2 response2);
}
