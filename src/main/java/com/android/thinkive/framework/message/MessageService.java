/*
 * Routes an AppMessage either to one named module or to every registered module, and turns the
 * reply into a JSON string. handlerMessage assigns a flow number when none is set. It then calls
 * the target module's onMessageReceive directly, or hands an empty or "*" target to
 * broadcastMessage, which tries each module except the caller's. An empty reply becomes a -1
 * return, and an error_no of "1" is rewritten to "0" before the reply leaves. With both debug
 * flags on, the request and the final reply are logged with one field per line.
 */
package com.android.thinkive.framework.message;

import android.text.TextUtils;

import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.module.ModuleEntry;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.util.FlowNoGenerater;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.logger.LogBuilder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息服务类
 * 调用消息的入口类
 */
public class MessageService {

    private static MessageService sInstance;

    private MessageService() {

    }

    /**
     * Creates the shared instance on the first call; every later call returns that same object.
     */
    public static MessageService getInstance() {
        if (sInstance == null) {
            sInstance = new MessageService();
        }

        return sInstance;
    }

    /**
     * 打印发送的消息命令详情
     *
     * @param appMessage
     */
    private void outputSendLog(AppMessage appMessage) {
        // Nothing is logged unless the message-log flag is set, and handlerMessage calls this only
        // when Log.isDebug is also set.
        if (Log.isTkMessageLog) {
            boolean isCallBackResult = false;
            // The callback flag is true only when getIsJsCallBack is exactly "1"; a null, empty or
            // any other value logs false.
            if (!TextUtils.isEmpty(appMessage.getIsJsCallBack()) && appMessage.getIsJsCallBack().equals("1")) {
                isCallBackResult = true;
            }

            LogBuilder logBuilder = new LogBuilder();
            logBuilder.appendln("Message | " + "+ + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + +");
            logBuilder.appendln("Message | " + "-------发送 AppMessage-Start---------");
            logBuilder.appendln("Message | " + "-------插件号---------");
            logBuilder.appendln("Message | " + appMessage.getMsgId());
            logBuilder.appendln("Message | " + "-------流水号-------");
            logBuilder.appendln("Message | " + "flowNo:" + appMessage.getFlowNo());
            logBuilder.appendln("Message | " + "-------是否给H5异步回调数据-------");
            logBuilder.appendln("Message | " + isCallBackResult);
            logBuilder.appendln("Message | " + "-------调用插件完整参数--------");
            logBuilder.appendln("Message | " + appMessage.getContent());
            logBuilder.appendln("Message | " + "-------发送 AppMessage-End--------");
            logBuilder.appendln("Message | " + "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - ");

            String logContent = logBuilder.toString().trim();
            // Breaking after every comma and around every brace puts each JSON field of the
            // content on its own prefixed line.
            logContent = logContent.replace(",", ",\n" + "Message | ");
            logContent = logContent.replace("{", "{\n" + "Message | ");
            logContent = logContent.replace("}", "\n" + "Message | " + "}");

            Log.d(logContent);
        }
    }

    /**
     * 打印完成的结果状态
     *
     * @param appMessage
     * @param result
     */
    private void outputSendStatueLog(AppMessage appMessage, String result) {
        if (Log.isTkMessageLog) {
            LogBuilder logBuilder = new LogBuilder();
            logBuilder.appendln("Message | " + "+ + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + ");
            logBuilder.appendln("Message | " + "-------发送 AppMessage-结果状态---------");
            logBuilder.appendln("Message | " + "-------插件号---------");
            logBuilder.appendln("Message | " + appMessage.getMsgId());
            logBuilder.appendln("Message | " + "-------流水号-------");
            logBuilder.appendln("Message | " + "flowNo:" + appMessage.getFlowNo());
            logBuilder.appendln("Message | " + "-------调用结果状态---------");
            logBuilder.appendln("Message | " + result);
            logBuilder.appendln("Message | " + "-------发送 AppMessage-End--------");
            logBuilder.appendln("Message | " + "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - ");

            String logContent = logBuilder.toString().trim();
            logContent = logContent.replace(",", ",\n" + "Message | ");
            logContent = logContent.replace("{", "{\n" + "Message | ");
            logContent = logContent.replace("}", "\n" + "Message | " + "}");

            Log.d(logContent);
        }
    }

    /**
     * 处理AppMessage
     *
     * @param appMessage
     * @return
     */
    protected String handlerMessage(AppMessage appMessage) {
        // 打印发送消息的日志
        if (Log.isDebug) {
            outputSendLog(appMessage);
        }

        String result = "";

        // A flow number of 0 counts as unset, so a new one is generated before any module sees the
        // message; the send log above is written earlier and still shows 0.
        if (appMessage.getFlowNo() == 0) {
            appMessage.setFlowNo(FlowNoGenerater.getInstance().generaterFlowNo());
        }

        String targetModule = appMessage.getTargetModule();
        String sourceModule = appMessage.getSourceModule();
        // A named target goes straight to that module. If no module is registered under that name,
        // result stays empty and becomes the -1 return below.
        if (!TextUtils.isEmpty(targetModule) && !"*".equals(targetModule)) {
            IModule module = ModuleManager.getInstance().getModule(targetModule);
            if (module != null) {
                result = module.onMessageReceive(appMessage);
            }
        } else {
            result = broadcastMessage(appMessage, sourceModule);
        }

        // Neither path guarantees a reply, so an empty result is replaced by a generic -1 return
        // from MessageManager.
        if (TextUtils.isEmpty(result)) {
            result = MessageManager.getInstance().buildMessageReturn(-1, null, null);
        }

        try {
            JSONObject json = new JSONObject(result);

            String errorNo = json.optString("error_no");
            // Modules mark a handled message with "1", but callers receive "0": {"error_no":"1"}
            // leaves as {"error_no":"0"}. Other codes pass through unchanged.
            if ("1".equals(errorNo)) {
                json.put("error_no", "0");
            }

            result = json.toString();

            // 打印插件调用完成的信息
            if (Log.isDebug) {
                outputSendStatueLog(appMessage, result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 通过用户代理的机制委托其他的模块进行处理消息
     *
     * @param appMessage
     * @param callModuleName
     * @return
     */
    private String broadcastMessage(AppMessage appMessage, String callModuleName) {
        // Asks the modules in getAllModule order and skips the module registered under the
        // caller's name. A reply with error_no "1" is returned at once. A reply with "0" is kept,
        // but any later "0" replaces it. Empty, unparsable or other-coded replies are ignored.
        // Example: A answers "0", B answers "0", C answers "1", so C's reply is returned; without
        // C, B's reply is returned.
        String result = "";
        IModule module;
        ArrayList<ModuleEntry> moduleList = ModuleManager.getInstance().getAllModule();
        for (int i = 0; i < moduleList.size(); i++) {
            ModuleEntry moduleEntry = moduleList.get(i);
            module = moduleEntry.getModule();
            if (ModuleManager.getInstance().getModule(callModuleName) != module) {
                String ret = module.onMessageReceive(appMessage);
                if (TextUtils.isEmpty(ret)) {
                    continue;
                }
                // The common module counts only while no other reply is kept. This check runs
                // before parsing, so a "1" from common still returns at once when nothing is kept
                // yet.
                if ("common".equals(moduleEntry.getModuleName()) && !TextUtils.isEmpty(result)) {
                    // 已有其他模块的处理结果时，忽略common模块的结果
                    continue;
                }
                try {
                    JSONObject json = new JSONObject(ret);
                    String errorNo = json.optString("error_no");

                    if ("1".equals(errorNo)) {
                        // 处理成功，直接返回该模块的结果
                        return ret;
                    } else if ("0".equals(errorNo)) {
                        result = ret;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }

            }
        }

        return result;
    }
}
