/*
 * A lazily created singleton that routes each AppMessage first to MessageService. When that answer
 * is not a success, it goes to a framework handler registered for the same id. The constructor
 * registers ten handlers, and registerHandler adds or replaces one. Handlers receive the context
 * stored by the first getInstance(Context) call with a non-null context. That context stays null
 * if only the plain getInstance is used. Results are JSON strings carrying error_no, where both
 * "0" and "1" count as success.
 */
package com.android.thinkive.framework.message;

import android.content.Context;

import com.android.thinkive.framework.message.handler.Message50025;
import com.android.thinkive.framework.message.handler.Message50040;
import com.android.thinkive.framework.message.handler.Message50041;
import com.android.thinkive.framework.message.handler.Message50042;
import com.android.thinkive.framework.message.handler.Message50043;
import com.android.thinkive.framework.message.handler.Message50100;
import com.android.thinkive.framework.message.handler.Message50106;
import com.android.thinkive.framework.message.handler.Message50109;
import com.android.thinkive.framework.message.handler.Message50111;
import com.android.thinkive.framework.message.handler.Message50115;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry of every message: the framework's own handlers answer their ids; every other id goes to
 * the modules through MessageService (target module, or all modules).
 */
public class MessageManager {

    private static MessageManager sInstance;

    private Context mContext;

    private final Map<Integer, IMessageHandler> mHandlers = new HashMap<Integer, IMessageHandler>();

    private MessageManager() {
        mHandlers.put(50025, new Message50025());
        mHandlers.put(50040, new Message50040());
        mHandlers.put(50041, new Message50041());
        mHandlers.put(50042, new Message50042());
        mHandlers.put(50043, new Message50043());
        mHandlers.put(50100, new Message50100());
        mHandlers.put(50106, new Message50106());
        mHandlers.put(50109, new Message50109());
        mHandlers.put(50111, new Message50111());
        mHandlers.put(50115, new Message50115());
    }

    public static synchronized MessageManager getInstance() {
        if (sInstance == null) {
            sInstance = new MessageManager();
        }
        return sInstance;
    }

    public static MessageManager getInstance(Context context) {
        MessageManager manager = getInstance();
        // Only the first non-null context is kept; later ones are ignored.
        if (context != null && manager.mContext == null) {
            // The application context is preferred so the singleton does not keep an activity
            // alive.
            manager.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return manager;
    }

    /** Adds or replaces the handler of one message id. */
    public void registerHandler(int msgId, IMessageHandler handler) {
        mHandlers.put(msgId, handler);
    }

    /**
     * Modules answer first (the open module handles its ids, through MessageService); a framework
     * handler answers what no module answered with success.
     */
    public String sendMessage(AppMessage appMessage) {
        String result = MessageService.getInstance().handlerMessage(appMessage);
        IMessageHandler handler = mHandlers.get(appMessage.getMsgId());
        // Example: a module answers {"error_no":"-1"} for an id that has a framework handler, and
        // the handler returns {"error_no":"1"}. The caller then gets that answer with error_no
        // "0". A null handler answer keeps the module's result.
        if (handler != null && !isSuccess(result)) {
            String handled = handler.handlerMessage(mContext, appMessage);
            if (handled != null) {
                result = normalize(handled);
            }
        }
        return result;
    }

    /** A handler's error_no "1" (done) goes out as "0", as MessageService does for modules. */
    private String normalize(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // optString gives an empty string when error_no is missing, so such a result passes on
            // unchanged.
            if ("1".equals(json.optString("error_no"))) {
                json.put("error_no", "0");
                return json.toString();
            }
        } catch (Exception e) {
            // not JSON: passed on as it is
        }
        return result;
    }

    private boolean isSuccess(String result) {
        try {
            JSONObject json = new JSONObject(result);
            String errorNo = json.optString("error_no");
            return "0".equals(errorNo) || "1".equals(errorNo);
        } catch (Exception e) {
            // A null or non-JSON answer counts as a failure, so the framework handler gets its
            // turn.
            return false;
        }
    }

    /** {"error_no":errNo,"error_info":info,"results":results} */
    public String buildMessageReturn(int errNo, String errInfo, JSONArray results) {
        JSONObject json = new JSONObject();
        try {
            // error_no is stored as a string. buildMessageReturn(0, null, null) gives error_no
            // "0", an empty error_info and an empty results array.
            json.put("error_no", String.valueOf(errNo));
            json.put("error_info", errInfo == null ? "" : errInfo);
            json.put("results", results == null ? new JSONArray() : results);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
