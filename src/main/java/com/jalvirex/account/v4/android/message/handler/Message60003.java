/*
 * Handles a digital-certificate request. After checking rodam, key and userId, it gets a
 * CertificateManager for the configured LICENSE value and creates a PKCS#10 certificate request
 * for the user. That request is returned together with an authentication code in a one-element
 * array. Each missing input both shows a tip and returns its own error code, and the first empty
 * field in that order decides which.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.util.Log;
import com.jalvirex.account.v4.mobile.account.certificate.CertificateManager;
import com.jalvirex.account.v4.mobile.account.certificate.util.EncryptUtil;
import com.jalvirex.fxc.open.base.common.Common;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数字证书
 */

public class Message60003 implements IMessageHandler {

    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        JSONObject content = appMessage.getContent();

        String rodam = content.optString("rodam");
        String key = content.optString("key");
        String userId = content.optString("userId");

        String resultMessage;
        // Codes run from -6000301 to -6000303 for rodam, key and userId, so a message missing all
        // three reports only rodam.
        if (TextUtils.isEmpty(rodam)) {
            Common.tips(context, "rodam不能为空");
            resultMessage = MessageManager.getInstance(context).buildMessageReturn(-6000301, "rodam不能为空", null);
        } else if (TextUtils.isEmpty(key)) {
            Common.tips(context, "key不能为空");
            resultMessage = MessageManager.getInstance(context).buildMessageReturn(-6000302, "key不能为空", null);
        } else if (TextUtils.isEmpty(userId)) {
            Common.tips(context, "userId不能为空");
            resultMessage = MessageManager.getInstance(context).buildMessageReturn(-6000303, "userId不能为空", null);
        } else {
            CertificateManager ctfManager = CertificateManager.getInstance(context, ConfigManager.getInstance().getSystemConfigValue("LICENSE"));

            // A null manager is reported as -6000304 with a hint to check the license, and key
            // generation is skipped entirely.
            if (ctfManager != null) {
                JSONArray array = new JSONArray();
                try {
                    //生成用户证书请求
                    String p10 = ctfManager.createP10(context, userId, "SHA256WithRSA", 2048);
                    JSONObject object = new JSONObject();
                    //生成认证参数
                    object.put("code", EncryptUtil.encode(rodam, key));
                    //得到用户证书请求字符串
                    object.put("pkcs10", p10);
                    // The caller's rodam is echoed back under r, next to the code derived from
                    // rodam and key.
                    object.put("r", rodam);
                    array.put(object);
                    resultMessage = MessageManager.getInstance(context).buildMessageReturn(1, null, array);
                } catch (Exception e) {
                    Log.e("创建公私钥调用结果异常");
                    resultMessage = MessageManager.getInstance(context).buildMessageReturn(-6000305, "创建公私钥调用结果异常", null);
                }

            } else {
                Common.tips(context, "ctfManager为空,请确认license是否正确");
                resultMessage = MessageManager.getInstance(context).buildMessageReturn(-6000304, "ctfManager为空", null);
            }
        }

        return resultMessage;
    }
}
