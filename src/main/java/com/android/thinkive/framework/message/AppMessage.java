/*
 * A plain holder passed between the message classes; nothing in it checks or copies its values.
 * The constructors chain from four arguments down to two. Each one sets id and content, and the
 * longer ones add the target module and then the source module. The flow number stays 0 and the
 * other fields stay null until their setters run.
 */
package com.android.thinkive.framework.message;

import com.android.thinkive.framework.view.MyWebView;

import org.json.JSONObject;

/**
 * One message between H5 and native modules: id, JSON content, flow number, source and target
 * module, whether H5 waits for an asynchronous answer, the web view it came from and the
 * asynchronous callback.
 */
public class AppMessage {

    private int msgId;
    /**
     * Held by reference: BaseWebFragment.sendMessageToH5 writes funcNo into this same object.
     */
    private JSONObject content;
    private long flowNo;
    private String sourceModule;
    private String targetModule;
    private String isJsCallBack;
    private MyWebView webView;
    /**
     * This is the message package's ICallBack, which takes an Object, not the js package's string
     * callback.
     */
    private ICallBack callBack;

    public AppMessage(int msgId, JSONObject content) {
        this.msgId = msgId;
        this.content = content;
    }

    public AppMessage(String targetModule, int msgId, JSONObject content) {
        this(msgId, content);
        this.targetModule = targetModule;
    }

    public AppMessage(String sourceModule, String targetModule, int msgId, JSONObject content) {
        this(targetModule, msgId, content);
        this.sourceModule = sourceModule;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public JSONObject getContent() {
        return content;
    }

    public void setContent(JSONObject content) {
        this.content = content;
    }

    public long getFlowNo() {
        return flowNo;
    }

    public void setFlowNo(long flowNo) {
        this.flowNo = flowNo;
    }

    public String getSourceModule() {
        return sourceModule;
    }

    public void setSourceModule(String sourceModule) {
        this.sourceModule = sourceModule;
    }

    public String getTargetModule() {
        return targetModule;
    }

    public void setTargetModule(String targetModule) {
        this.targetModule = targetModule;
    }

    public String getIsJsCallBack() {
        return isJsCallBack;
    }

    public void setIsJsCallBack(String isJsCallBack) {
        this.isJsCallBack = isJsCallBack;
    }

    public MyWebView getWebView() {
        return webView;
    }

    public void setWebView(MyWebView webView) {
        this.webView = webView;
    }

    public ICallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(ICallBack callBack) {
        this.callBack = callBack;
    }
}
