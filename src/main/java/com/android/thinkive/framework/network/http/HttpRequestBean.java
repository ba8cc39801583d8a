/*
 * Extends the request with a full address, which NetWorkService.httpRequest uses before any
 * urlName, and a method defaulting to POST; GET sends the parameters as query text, and any other
 * method sends them as a form post.
 */
package com.android.thinkive.framework.network.http;

import com.android.thinkive.framework.network.RequestBean;

/** A request sent to a full url (not a server name), with its method and retries. */
public class HttpRequestBean extends RequestBean {

    private String urlAddress;
    private RequestMethod requestMethod = RequestMethod.POST;
    private int reTryCount;

    public String getUrlAddress() {
        return urlAddress;
    }

    public void setUrlAddress(String urlAddress) {
        this.urlAddress = urlAddress;
    }

    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(RequestMethod requestMethod) {
        this.requestMethod = requestMethod;
    }

    public int getReTryCount() {
        return reTryCount;
    }

    public void setReTryCount(int reTryCount) {
        this.reTryCount = reTryCount;
    }
}
