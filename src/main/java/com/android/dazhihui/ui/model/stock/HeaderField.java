/*
 * Holds request header values as strings: the service number from the constructor, an optional
 * channel and, with the two-argument constructor, the app version from ServerConnectionManager.
 * The client and API version keep fixed defaults.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.ServerConnectionManager;

public class HeaderField extends FieldBase {
    private String service = "";
    private String channelNum = "";
    private String client = "2";
    private String clientVersion = "";
    private String apiVersion = "1.0";

    public HeaderField(int service) {
        this.service = String.valueOf(service);
    }

    public HeaderField(int service, String channelNum) {
        this.service = String.valueOf(service);
        this.channelNum = channelNum;
        this.clientVersion = ServerConnectionManager.getInstance().getVersionName();
    }
}
