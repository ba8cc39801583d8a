/*
 * Opens an H5 page in a new OpenMainActivity container from a message that carries a module name,
 * a URL and display options. Every option is read as a string with a default, turned into flags
 * where its value is "1", and packed into an OpenPluginOption that travels in the Intent. The
 * module name is checked first, then the URL, each with its own error code. The Activity is
 * started from a task posted to the initializer's handler, so the reply of code 1 does not wait
 * for the page to open.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.content.Context;
import android.content.Intent;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.data.OpenPluginOption;

import org.json.JSONObject;

/**
 * 第三方打开H5页面接口
 */
public class Message50115 implements IMessageHandler {

    /**
     * This is the module that receives the 50114 close message when isCloseTopView is "1".
     */
    private String mModuleName;

    public Message50115(String moduleName) {
        mModuleName = moduleName;
    }

    @Override
    public String handlerMessage(final Context context, AppMessage appMessage) {
        JSONObject content = appMessage.getContent();
        final String moduleName = content.optString("moduleName");
        final String url = content.optString("url");
        // Missing keys take these defaults, so a bare message gives a blue status bar, white title
        // and buttons, status style "1", a back button and no close button.
        final String statusColor = content.optString("statusColor", "#188ACF");
        final String titleColor = content.optString("titleColor", "#FFFFFF");
        final String btnColor = content.optString("btnColor", "#FFFFFF");
        final String statusStyle = content.optString("statusStyle", "1");
        final String showBackBtn = content.optString("isShowBackBtn", "1");
        final String showCloseBtn = content.optString("isShowCloseBtn", "0");
        final String closeTopView = content.optString("isCloseTopView", "0");
        final String isChangeTitle = content.optString("isChangeTitle", "0");
        final String isUseFullScreenH5 = content.optString("isUseFullScreenH5", "0");
        final String isTKH5 = content.optString("isTKH5", "0");
        final String isUseCache = content.optString("isUseCache", "0");
        final String title = content.optString("title");
        final String isShowLoading = content.optString("isShowLoading", "0");
        final String loadingGIF = content.optString("loadingGIF", "0");
        final String progressColor = content.optString("progressColor");
        final String isSupportReInitH5 = content.optString("isSupportReInitH5", "0");
        final String isSupportPullRefresh = content.optString("isSupportPullRefresh", "0");

        // optString never returns null, so only the empty check matters here. For example,
        // moduleName "" gives -5011501, and moduleName "a" with url "" gives -5011502.
        if (moduleName != null && !moduleName.isEmpty()) {
            if (url == null || url.isEmpty()) {
                return MessageManager.getInstance(context).buildMessageReturn(-5011502, "链接地址不能为空", null);
            }

            //是否关闭当前 view
            if ("1".equals(closeTopView)) {
                // The body is an empty JSON object with no moduleName, which Message50114 treats
                // as a match and so closes its Activity.
                AppMessage appMessage_50114 = new AppMessage(mModuleName, 50114, new JSONObject());
                MessageManager.getInstance(context).sendMessage(appMessage_50114);
            }
            // Posting runs the Intent setup later on the handler's thread, so every value used
            // inside is captured as a final local.
            JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                public void run() {
                    OpenPluginOption openPluginOption = new OpenPluginOption();
                    openPluginOption.setModuleName(moduleName);
                    openPluginOption.setTitle(title);
                    openPluginOption.setTitleColor(titleColor);
                    openPluginOption.setBtnColor(btnColor);
                    openPluginOption.setStatusColor(statusColor);
                    openPluginOption.setStatusStyle(statusStyle);
                    // Flags become true only for the exact string "1"; values like "true" or "yes"
                    // count as false.
                    openPluginOption.setChangeTitle("1".equals(isChangeTitle));
                    openPluginOption.setShowCloseBtn("1".equals(showCloseBtn));
                    openPluginOption.setShowBackBtn("1".equals(showBackBtn));
                    openPluginOption.setUseFullScreenH5("1".equals(isUseFullScreenH5));
                    openPluginOption.setShowBackBtn("1".equals(showBackBtn));
                    openPluginOption.setTKH5("1".equals(isTKH5));
                    openPluginOption.setWebViewCache("1".equals(isUseCache));
                    // isShowLoading "1" gives PROGRESS_STYLE_FUll_SCREEN, and anything else gives
                    // PROGRESS_STYLE_TOP_LINE.
                    openPluginOption.setProgressStyle("1".equals(isShowLoading) ? BaseConstant.PROGRESS_STYLE_FUll_SCREEN : BaseConstant.PROGRESS_STYLE_TOP_LINE);
                    // loadingGIF and progressColor are passed through as raw strings without
                    // conversion.
                    openPluginOption.setLoadingGIF(loadingGIF);
                    openPluginOption.setProgressColor(progressColor);
                    openPluginOption.setSupportReInitH5("1".equals(isSupportReInitH5));
                    openPluginOption.setSupportPullrefresh("1".equals(isSupportPullRefresh));

                    // 跳转到新的容器
                    Intent intent = new Intent();
                    // The target Activity is named by string, so renaming that class breaks this
                    // call only at run time.
                    intent.setClassName(context, "com.jalvirex.account.v4.android.ui.OpenMainActivity");
                    intent.putExtra("url", url);
                    intent.putExtra("open_plugin_option", openPluginOption);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
            // Success here only means the request was accepted; a failure to start the Activity
            // later is not reported.
            return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
        } else {
            return MessageManager.getInstance(context).buildMessageReturn(-5011501, "模块名称不能为空", null);
        }
    }
}
