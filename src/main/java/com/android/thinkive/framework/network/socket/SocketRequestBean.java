package com.android.thinkive.framework.network.socket;

import com.android.thinkive.framework.network.ProtocolType;
import com.android.thinkive.framework.network.RequestBean;
import com.android.thinkive.framework.network.ResponseListener;

import org.json.JSONObject;

/**
 * A request sent over a framework socket: its socket type (from the server's config when not set),
 * the flow number that pairs it with its answer and the listener of that answer.
 */
public class SocketRequestBean extends RequestBean {

    private SocketType socketType;
    private QuotationPacketType quotationPacketType;
    private int flowNo;
    private ResponseListener<JSONObject> responseListener;

    public SocketRequestBean() {
        setProtocolType(ProtocolType.SOCKET);
    }

    public SocketType getSocketType() {
        return socketType;
    }

    public void setSocketType(SocketType socketType) {
        this.socketType = socketType;
    }

    public QuotationPacketType getQuotationPacketType() {
        return quotationPacketType;
    }

    public void setQuotationPacketType(QuotationPacketType quotationPacketType) {
        this.quotationPacketType = quotationPacketType;
    }

    public int getFlowNo() {
        return flowNo;
    }

    public void setFlowNo(int flowNo) {
        this.flowNo = flowNo;
    }

    public ResponseListener<JSONObject> getResponseListener() {
        return responseListener;
    }

    public void setResponseListener(ResponseListener<JSONObject> responseListener) {
        this.responseListener = responseListener;
    }
}
