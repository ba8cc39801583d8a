package com.android.dazhihui.ui.delegate.screen.newstock;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;

/**
 * A check a trade menu runs before it opens a new-stock page: start() sends the check through the
 * menu fragment, which hands every answer back to handleResponse.
 */
public abstract class NewStockHandler {
    protected final DelegateBaseFragment fragment;

    protected NewStockHandler(DelegateBaseFragment fragment) {
        this.fragment = fragment;
    }

    /** Sends the check. */
    public abstract void start();

    /** An answer the menu fragment received; answers of other requests are ignored. */
    public abstract void handleResponse(Request2 request, Response2 response);
}
