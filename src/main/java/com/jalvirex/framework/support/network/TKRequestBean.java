package com.jalvirex.framework.support.network;

import com.android.thinkive.framework.network.RequestBean;

/**
 * A request of the support library that knows where its answer came from: a cached answer
 * (DataResource.CACHE) of a *ANDUPDATE cache type is followed by the server's, so it neither
 * completes nor fails the stream.
 */
public class TKRequestBean extends RequestBean {

    private DataResource dataResource = DataResource.SERVER;

    public DataResource getDataResource() {
        return dataResource;
    }

    public void setDataResource(DataResource dataResource) {
        this.dataResource = dataResource;
    }
}
