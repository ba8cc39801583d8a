/*
 * Sends a JSON message into a MyWebView page by loading a javascript:callMessage(...) URL,
 * optionally registering a native callback keyed by the flow number. Each instance lazily creates
 * one AppMessage, whose id and flow number are written into the content as funcNo and flowNo
 * before sending. Nothing is sent when the WebView is null or has not finished loading.
 */
package com.jalvirex.framework.support.message;

import com.android.thinkive.framework.js.ICallBack;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.view.MyWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     desc   :  交互H5工具类
 * </pre>
 */
public class TkSendH5MsgHelper {

    private MyWebView targetWebView;
    private AppMessage toH5AppMessage;

    public static TkSendH5MsgHelper getInstance() {
        return new TkSendH5MsgHelper();
    }

    private AppMessage getTargetAppMessage() {
        if (toH5AppMessage == null) {
            // Defaults match the plugin helper: source "TKDefault", empty target, id -1 and no
            // content.
            toH5AppMessage = new AppMessage(
                    "TKDefault",
                    "",
                    -1,
                    null);
        }
        return toH5AppMessage;
    }

    public TkSendH5MsgHelper initFlowNo(long flowNo) {
        getTargetAppMessage().setFlowNo(flowNo);
        return this;
    }

    /**
     * 发送源标识
     *
     * @param sourceModule
     * @return
     */
    public TkSendH5MsgHelper initSourceModule(String sourceModule) {
        getTargetAppMessage().setSourceModule(sourceModule);
        return this;
    }

    /**
     * 目标标识
     *
     * @param targetModule
     * @return
     */
    public TkSendH5MsgHelper initTargetModule(String targetModule) {
        getTargetAppMessage().setTargetModule(targetModule);
        return this;
    }

    /**
     * 目标webView
     *
     * @param webView
     * @return
     */
    public TkSendH5MsgHelper initTargetWebView(MyWebView webView) {
        this.targetWebView = webView;
        return this;
    }

    public void sendTo(MyWebView webView, int msgId, JSONObject content) {
        sendToForCallBack(webView, msgId, content, null);
    }

    public void sendTo(MyWebView webView, JSONObject content) {
        // Sends with -1 as the message id, the same value as the default.
        sendTo(webView, -1, content);
    }

    public void sendToForCallBack(MyWebView webView, int msgId, JSONObject content, ICallBack callBack) {

        if (webView == null || !webView.isLoadComplete()) return;

        if (content == null) content = new JSONObject();

        this.initTargetWebView(webView);
        getTargetAppMessage().setMsgId(msgId);

        // A flow number of zero or below is replaced with the current time in milliseconds, giving
        // the callback a key; once set, later sends from this instance reuse it.
        if (getTargetAppMessage().getFlowNo() <= 0) {
            getTargetAppMessage().setFlowNo(System.currentTimeMillis());
        }
        getTargetAppMessage().setContent(content);

        try {
            // These keys are written into the caller's own content object, not a copy made here.
            content.put("funcNo", getTargetAppMessage().getMsgId());
            content.put("flowNo", getTargetAppMessage().getFlowNo());
        } catch (JSONException ev) {
            ev.printStackTrace();
        }

        if (callBack != null) {
            String sendWebviewMessage;

            // The callback is stored under the flow number as a string, and only this branch adds
            // the ",1" argument to callMessage.
            webView.getH5CallBackManager().registerCallBack(""+getTargetAppMessage().getFlowNo(), callBack);
            sendWebviewMessage = "javascript:callMessage(" + content.toString() + ",1)";
            webView.loadUrl(sendWebviewMessage);
        } else {
            String sendWebviewMessage;
            sendWebviewMessage = "javascript:callMessage(" + content.toString() + ")";
            webView.loadUrl(sendWebviewMessage);
        }
    }
}
