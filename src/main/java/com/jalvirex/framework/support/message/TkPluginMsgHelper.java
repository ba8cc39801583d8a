/*
 * Builds one TkAppMessage, sends it through MessageManager and turns replies into strings,
 * MessageResultBean objects or JSONObjects. Each instance lazily creates its own message with
 * source "TKDefault", an empty target and id -1. The init* methods set fields on that message, and
 * the setAsyncCallBack* methods register listeners that should be in place before call(). call()
 * sets the id and content, attaches a callback that passes the asynchronous reply to each
 * registered listener, and returns the synchronous result string; callBean and callJsonObject
 * parse that string.
 */
package com.jalvirex.framework.support.message;

import android.app.Activity;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.ICallBack;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.util.JsonParseUtil;
import com.android.thinkive.framework.view.MyWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * <pre>
 *     desc   :  流程交互工具类
 * </pre>
 */

public class TkPluginMsgHelper {
    /**
     * Created in the constructor and reused by every later call, so values set by init* carry over
     * across calls on the same instance.
     */
    private TkAppMessage appMessage;

    private OnPlugCallBack<String> mStrCallBack;
    private OnPlugCallBack<MessageResultBean> mBeanCallBack;
    private OnPlugCallBack<JSONObject> mJsonObjectCallBack;

    /**
     * Returns a new instance on every call, so message settings and listeners are not shared
     * between callers.
     */
    public static TkPluginMsgHelper getInstance() {
        return new TkPluginMsgHelper();
    }

    public TkPluginMsgHelper() {
        getAppMessage();
    }

    private TkAppMessage getAppMessage() {
        if (appMessage == null) {
            appMessage = new TkAppMessage(
                    "TKDefault",
                    "",
                    -1,
                    null);
        }
        return appMessage;
    }

    /**
     * 标记流程号
     *
     * @param flowNo
     * @return
     */
    public TkPluginMsgHelper initFlowNo(long flowNo) {
        getAppMessage().setFlowNo(flowNo);
        return this;
    }

    public TkPluginMsgHelper initWebView(MyWebView webView) {
        getAppMessage().setWebView(webView);
        return this;
    }

    public TkPluginMsgHelper initIsJsCallBack(String isJsCallBack) {
        getAppMessage().setIsJsCallBack(isJsCallBack);
        return this;
    }

    public TkPluginMsgHelper initSourceModule(String string) {
        getAppMessage().setSourceModule(string);
        return this;
    }

    public TkPluginMsgHelper initTargetModule(String string) {
        getAppMessage().setTargetModule(string);
        return this;
    }

    public TkPluginMsgHelper initCurActivity(Activity mActivity) {
        getAppMessage().setCurActivity(mActivity);
        return this;
    }

    public TkPluginMsgHelper setAsyncCallBackStr(OnPlugCallBack<String> callBack) {
        mStrCallBack = callBack;
        return this;
    }

    public TkPluginMsgHelper setAsyncCallBackBean(OnPlugCallBack<MessageResultBean> callBack) {
        mBeanCallBack = callBack;
        return this;
    }

    public TkPluginMsgHelper setAsyncCallBackJsonObject(OnPlugCallBack<JSONObject> callBack) {
        mJsonObjectCallBack = callBack;
        return this;
    }

    public String call(int msgId, final JSONObject content) {
        String result;
        try {
            // A null content becomes an empty object, so the message always carries a JSONObject.
            final JSONObject requestContent = content == null ? new JSONObject() : content;
            getAppMessage().setMsgId(msgId);
            getAppMessage().setContent(requestContent);
            getAppMessage().setCallBack(new ICallBack() {
                @Override
                public void callback(Object data) {
                    // Only JSONObject and String replies are handled; any other type, or an empty
                    // string, ends the callback with no listener called.
                    String strCallBack = null;
                    if (data instanceof JSONObject) {
                        strCallBack = ((JSONObject) data).toString();
                    } else if (data instanceof String) {
                        strCallBack = (String) data;
                    }

                    if (TextUtils.isEmpty(strCallBack)) return;

                    // The string listener gets the raw reply, while the bean and JSON listeners
                    // get the normalized form from toStandardJsonStr.
                    if (mStrCallBack != null) mStrCallBack.onCallBack(strCallBack);

                    String resultStr = toStandardJsonStr(strCallBack);
                    // Separate try blocks, so a parse failure for the bean listener does not keep
                    // the JSONObject listener from running.
                    try {
                        if (mBeanCallBack != null) {
                            MessageResultBean resultBean = JsonParseUtil.parseJsonToObject(resultStr, MessageResultBean.class);
                            mBeanCallBack.onCallBack(resultBean);
                        }
                    } catch (Exception ev) {
                        ev.printStackTrace();
                    }
                    try {
                        if (mJsonObjectCallBack != null) {
                            JSONObject jsonObject = new JSONObject(resultStr);
                            mJsonObjectCallBack.onCallBack(jsonObject);
                        }
                    } catch (Exception ev) {
                        ev.printStackTrace();
                    }
                }
            });
            result = MessageManager.getInstance(JalvirexInitializer.getInstance().getContext())
                    .sendMessage(getAppMessage());
        } catch (Exception ev) {
            // Any exception while preparing or sending yields a reply built with code -1, so
            // callers still receive a string.
            ev.printStackTrace();
            result = MessageManager.getInstance(JalvirexInitializer.getInstance().getContext())
                    .buildMessageReturn(-1, null, null);
        }
        return result;
    }

    public MessageResultBean callBean(int msgId, JSONObject content) {
        // If toStandardJsonStr cannot parse the reply, the original string goes to the bean parser
        // unchanged.
        return JsonParseUtil.parseJsonToObject(
                toStandardJsonStr(call(msgId, content)),
                MessageResultBean.class);
    }

    public JSONObject callJsonObject(int msgId, JSONObject content) {
        JSONObject result;
        try {

            String resultStr = call(msgId, content);

            // A reply that is not a JSON object, such as an array or plain text, throws here and
            // yields an empty JSONObject instead of null.
            result = new JSONObject(resultStr);
        } catch (Exception ev) {
            ev.printStackTrace();
            result = new JSONObject();
        }
        return result;
    }

    /**
     * 将非标准的JSON串转换为含 error_no、error_info、results 的标准格式：
     * JSON数组整体作为 results；不含 error_no 的JSON对象补齐 error_no、error_info，
     * 并把原对象放入 results 数组。转换失败时原样返回。
     *
     * @param originalResponse
     * @return
     */
    private String toStandardJsonStr(String originalResponse) {
        String resultJsonStr = originalResponse;
        try {
            // nextValue tells an array from an object or scalar; for example "[1,2]" becomes
            // {"error_no":0,"error_info":"","results":[1,2]}.
            Object resultObject = new JSONTokener(originalResponse).nextValue();
            if (resultObject instanceof JSONArray) {
                JSONObject resultJson = new JSONObject();
                resultJson.put("error_no", 0);
                resultJson.put("error_info", "");
                resultJson.put("results", resultObject);
                resultJsonStr = resultJson.toString();
            } else {
                // Example: {"a":1} has no error_no, so it keeps "a" and gains error_no 0, empty
                // error_info and results [{"a":1}]. An object that already has error_no is
                // returned unchanged, and a scalar throws here and is returned as it came.
                JSONObject jsonObject = new JSONObject(originalResponse);
                if (!jsonObject.has("error_no")) {
                    jsonObject.put("error_no", 0);
                    jsonObject.put("error_info", "");
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(resultObject);
                    jsonObject.put("results", jsonArray);
                    resultJsonStr = jsonObject.toString();
                }
            }
        } catch (Exception ev) {
            ev.printStackTrace();
        }
        return resultJsonStr;
    }
}
