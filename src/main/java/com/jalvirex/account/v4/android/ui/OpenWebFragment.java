/*
 * Hosts an H5 web page inside a fragment and links it to the native message system in both
 * directions. onCreate reads an OpenPluginOption from the arguments, registers the fragment as a
 * web module and builds the loading view. onActivityCreated then attaches the web clients and the
 * login-timeout listener and loads the start URL through reloadUrl. Native messages arrive in
 * onMessageReceive, which either runs a handler, forwards them to the page, or falls back to
 * TKOpenPluginManager. Messages reach the page through sendMessageToH5 only after the web view
 * reports its load as complete, and onDestroy reverses the module and listener registrations made
 * at creation.
 */
package com.jalvirex.account.v4.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.thinkive.framework.WebViewManager;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.fragment.BaseWebFragment;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.module.IWebModule;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.module.ModuleMessage;
import com.android.thinkive.framework.util.AESUtil;
import com.android.thinkive.framework.util.Constant;
import com.android.thinkive.framework.util.EncryptUtil;
import com.android.thinkive.framework.util.NetWorkUtil;
import com.android.thinkive.framework.util.ResourceUtil;
import com.android.thinkive.framework.util.ScreenUtil;
import com.android.thinkive.framework.view.MyWebView;
import com.jalvirex.account.v4.android.common.TkStatisticAgentHelper;
import com.jalvirex.account.v4.android.message.handler.Message50024;
import com.jalvirex.account.v4.android.message.handler.Message50101;
import com.jalvirex.account.v4.android.message.handler.Message50114;
import com.jalvirex.account.v4.android.message.handler.Message50115;
import com.jalvirex.account.v4.android.message.handler.Message50119;
import com.jalvirex.account.v4.android.message.handler.Message50230;
import com.jalvirex.account.v4.android.message.handler.Message50250;
import com.jalvirex.account.v4.android.message.handler.Message50271;
import com.jalvirex.account.v4.android.message.handler.Message50275;
import com.jalvirex.account.v4.android.message.handler.Message60000;
import com.jalvirex.account.v4.android.message.handler.Message60001;
import com.jalvirex.account.v4.android.message.handler.Message60002;
import com.jalvirex.account.v4.android.message.handler.Message60003;
import com.jalvirex.account.v4.android.message.handler.Message60004;
import com.jalvirex.account.v4.android.message.handler.Message60005;
import com.jalvirex.account.v4.android.message.handler.Message60006;
import com.jalvirex.account.v4.android.message.handler.Message60007;
import com.jalvirex.account.v4.android.message.handler.Message60008;
import com.jalvirex.account.v4.android.message.handler.Message60010;
import com.jalvirex.account.v4.android.message.handler.Message60013;
import com.jalvirex.account.v4.android.message.handler.Message60014;
import com.jalvirex.account.v4.android.message.handler.Message60016;
import com.jalvirex.account.v4.android.message.handler.Message60017;
import com.jalvirex.account.v4.android.message.handler.Message60018;
import com.jalvirex.account.v4.android.message.handler.Message60026;
import com.jalvirex.account.v4.android.message.handler.Message60028;
import com.jalvirex.account.v4.android.message.handler.Message60030;
import com.jalvirex.account.v4.android.message.handler.Message60032;
import com.jalvirex.account.v4.android.message.handler.Message60033;
import com.jalvirex.account.v4.android.message.handler.Message60034;
import com.jalvirex.account.v4.android.message.handler.Message60037;
import com.jalvirex.account.v4.android.message.handler.Message60039;
import com.jalvirex.account.v4.android.message.handler.Message60099;
import com.jalvirex.account.v4.android.widget.SoftKeyboardFixerForFullscreen;
import com.jalvirex.fxc.open.base.AbsWebPageEventListener;
import com.jalvirex.fxc.open.base.ErrorPageWebViewClient;
import com.jalvirex.fxc.open.base.WebPageEventListener;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.common.TKOpenLoginStateListener;
import com.jalvirex.fxc.open.base.common.TKOpenPluginConfig;
import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;
import com.jalvirex.fxc.open.base.data.OpenPluginOption;
import com.jalvirex.fxc.open.base.logger.Logger;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.tools.StatusBarUtil;
import com.jalvirex.fxc.open.base.tools.WebViewCompat;
import com.jalvirex.fxc.open.base.widget.CommonAlertDialog;
import com.jalvirex.fxc.open.base.widget.GifView;
import com.android.dazhihui.R;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment acts as both the web container and an IWebModule, so the module registry can route
 * AppMessages straight to it.
 */
public class OpenWebFragment extends BaseWebFragment implements IWebModule{
    /**
     * h5 页面地址
     */
    public static String url = ConfigManager.getInstance().getSystemConfigValue("openUrl");
    /**
     * true 关闭h5加载缓存
     */
    private boolean disableWebViewCache;
    /**
     * true 再次加载h5时 发送50113消息重新初始化H5
     */
    private boolean supportReInitH5;
    /**
     * 标题设置监听
     */
    private WebStatusBarListener statusBarListener;

    /**
     * Holds the name the fragment registered under in onCreate, and is passed to several message
     * handlers so their replies reach this module.
     */
    private String mModuleName;
    /**
     * 当前页面的配置集合
     */
    private OpenPluginOption mOption;

    /**
     * Receives page events from the web view and chrome clients attached in onActivityCreated; it
     * drives the load-complete flag, the progress bar and title updates.
     */
    private WebPageEventListener webPageEventListener = new AbsWebPageEventListener() {
        @Override
        public void onPageFinished(View view, String url) {
            // When the plugin does not wait for the H5 to signal completion, page-finished itself
            // marks the load complete; sendMessageToH5 drops every message until this flag is set.
            if (!TKOpenPluginConfig.isUseH5Complete()) {
                Log.i("open", "dismiss LoadingDialog onPageFinished");
                if (getWebView() != null) {
                    getWebView().setIsLoadComplete(true);
                }
            }
            if (getWebView() != null) {
                String title = getWebView().getTitle();
                com.android.thinkive.framework.util.Log.d("onTitleChanged >> " + title);
                if (statusBarListener != null) {
                    statusBarListener.onTitleChanged(title);
                }
            }
        }

        @Override
        public void onUrlLoading(View view, String url) {

        }

        @Override
        public void onProgressChanged(int progress) {
            super.onProgressChanged(progress);
            // Progress is shown only when the loading view is a ProgressBar, which
            // createLoadingLayout builds only for the top-line style; the inflated full-screen
            // layout is ignored here.
            if (loadingDialogView != null && loadingDialogView instanceof ProgressBar) {
                if (loadingDialogView.getVisibility() == View.VISIBLE) {
                    ((ProgressBar) loadingDialogView).setProgress(progress);
                }
            }
        }

        @Override
        public void onError(View view, int errorCode, String description, String failingUrl) {
            Log.i("open", "dismiss LoadingDialog onError");
        }

        // The back action on the error page leaves the web flow in the same way as the loading
        // view's back button.
        @Override
        public void onErrorPageBack(View view) {
            closeWebFragment();
        }

        // The retry action on the error page goes back through reloadUrl, so the offline check and
        // random cache-busting parameter are applied again.
        @Override
        public void onReload(View view) {
            if (getWebView() != null) {
                reloadUrl(url);
            }
        }

        @Override
        public void onReceivedTitle(String title) {
            com.android.thinkive.framework.util.Log.d("onReceivedTitle >> " + title);
            if (statusBarListener != null) {
                statusBarListener.onTitleChanged(title);
            }
        }
    };

    /**
     * Registered in onActivityCreated and removed in onDestroy; it always returns true after
     * showing the re-login dialog.
     */
    private TKOpenLoginStateListener globalLoginStateListener = new TKOpenLoginStateListener() {
        @Override
        public boolean onLoginTimeout(Context context, String errorMsg) {
            // Only a click whose id is 24 reloads the page; every other click just returns true.
            CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
                @Override
                public boolean onClick(DialogInterface dialog, int which) {
                    switch (which) {
                    case 24:
                        if (url != null) {
                            reloadUrl(url);
                        }
                        break;
                    default:
                        break;
                    }
                    return true;
                }
            });
            CommonAlertDialog.showDialog(mContext, "提示", "因为客户端长时间没有操作，您需要重新登陆!", "去登录", "取消", true);
            return true;
        }
    };

    /**
     * getArguments() must be non-null here, and after this method mOption is never null, since a
     * default OpenPluginOption replaces a missing one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOption = getArguments().getParcelable("open_plugin_option");
        if (mOption == null) {
            mOption = new OpenPluginOption();
        }
        // With a module name the fragment registers once under it; without one it registers under
        // both the open and YGT default names, and onDestroy mirrors this choice to unregister.
        if (mOption.getModuleName() != null) {
            mModuleName = mOption.getModuleName();
            ModuleManager.getInstance().registerModule(this, mModuleName);
        } else {
            mModuleName = BaseConstant.OPEN_MODEL_NAME;
            ModuleManager.getInstance().registerModule(this, BaseConstant.OPEN_MODEL_NAME);
            ModuleManager.getInstance().registerModule(this, BaseConstant.YGT_MODEL_NAME);
        }

        if (com.android.thinkive.framework.util.Log.isDebug && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // debug模式下设置为开启h5调试功能
            WebViewCompat.setWebContentsDebuggingEnabled(true);
        }
        // Copies the two option flags that later code reads: onResume checks supportReInitH5,
        // while closeWebFragment and message 50114 use disableWebViewCache.
        supportReInitH5 = mOption.isSupportReInitH5();
        disableWebViewCache = !mOption.isWebViewCache();
        // The option stores "cache enabled", so it is inverted before being passed to the base
        // fragment.
        setDisableWebViewCache(disableWebViewCache);
        if (mOption.isUseFullScreenH5()) {
            // The cast needs mContext to be an Activity whenever the full-screen H5 option is set.
            SoftKeyboardFixerForFullscreen.assistActivity((Activity) mContext);
        }
        if (mOption.isSupportPullrefresh()) {
            // The framework in use may not include this method, so a NoSuchMethodError is logged
            // instead of crashing the fragment.
            try {
                setSupportWebPullrefresh(true);
            } catch (NoSuchMethodError e) {
                com.android.thinkive.framework.util.Log.e("framework not support web pull refresh");
            }
        }
        // createLoadingLayout builds the view only once and caches it in loadingDialogView.
        setLoadingView(createLoadingLayout());
    }

    /**
     * 返回web页面模块标识
     */
    @Override
    public String returnWebViewName() {
        return BaseConstant.OPEN_MODEL_NAME;
    }

    /**
     * Only when a web view exists does this set up the skin, clients, login listener and first
     * load; without one, nothing is loaded.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getWebView() != null) {
            if ("night".equals(TKOpenPluginConfig.getSkin())) {
                getWebView().setAlpha(1.0f);
                getWebView().setBackgroundResource(android.R.color.background_dark);
            }
            // The same listener is attached to both the view client and the chrome client, so
            // page, error, progress and title events all arrive in webPageEventListener.
            ErrorPageWebViewClient errorPageWebViewClient = WebViewCompat.setWebViewClient(getWebView(), getActivity(), mOption.isUseFullScreenH5());
            if (errorPageWebViewClient != null) {
                errorPageWebViewClient.setWebPageEventListener(webPageEventListener);
            }
            ErrorPageWebViewClient webPageWebChromeClient = WebViewCompat.setWebChromeClient(getWebView(), getActivity());
            if (webPageWebChromeClient != null) {
                webPageWebChromeClient.setWebPageEventListener(webPageEventListener);
            }

            TKOpenPluginManager.addLoginStateListeners(globalLoginStateListener);

            // The start URL is chosen in order: the "url" argument (also stored in the static
            // field), then the existing static url, else a toast and no load.
            if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("url"))) {
                url = getArguments().getString("url");
                Log.e("open", "targetUrl == " + url);
                reloadUrl(url);
            } else if (!TextUtils.isEmpty(url)) {
                reloadUrl(url);
            } else {
                Toast.makeText(mContext, "url不能为空！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The flag written here tells onViewStateRestored that the fragment is being recreated and
     * must reload its page.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        com.android.thinkive.framework.util.Log.d("onSaveInstanceState");
        outState.putInt("loadurl", 1);
    }

    /**
     * On restore the page is reloaded from the shared static url, not from the arguments, so it
     * shows the last address any instance stored.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        com.android.thinkive.framework.util.Log.d("onViewStateRestored");
        if (savedInstanceState != null) {
            int ifLoadurl = savedInstanceState.getInt("loadurl");
            if (ifLoadurl == 1) {
                com.android.thinkive.framework.util.Log.d("onViewStateRestored----loadurl");
                reloadUrl(url);
            }
        }
    }

    /**
     * Messages that the module system routes to this web module go straight to the page, subject
     * to the load-complete check in sendMessageToH5.
     */
    @Override
    public void sendMessageByWebModule(AppMessage message) {
        com.android.thinkive.framework.util.Log.d("loan module send message = " + message.getContent());
        sendMessageToH5(message);
    }

    /**
     * Each time the fragment resumes, with re-init enabled, message 50113 with an empty JSON body
     * is sent; before the page has loaded, sendMessageToH5 drops it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (supportReInitH5) {
            JSONObject obj = new JSONObject();
            com.android.thinkive.framework.util.Log.e("fragment send 50113 message = " + obj.toString());
            sendMessageToH5(new AppMessage(50113, obj));
        }
    }

    /**
     * Offline, with a web view, this loads a local error page instead of the target; otherwise
     * targetUrl must be non-null, because contains() is called on it.
     */
    @Override
    public void reloadUrl(String targetUrl) {
        // 无网络时加载本地错误页
        if (!NetWorkUtil.isNetworkConnected(mContext) && getWebView() != null) {
            // In full-screen mode the local page gets the status bar height in dp as topmargin so
            // its content clears the status bar.
            String contentUrl = TKOpenPluginConfig.getErrorViewDir();
            if (mOption.isUseFullScreenH5()) {
                getWebView().loadUrl(contentUrl + "/nowifi.html?" + "topmargin=" + ScreenUtil.pxToDp(mContext, StatusBarUtil.getStatusBarHeight(mContext)));
            } else {
                getWebView().loadUrl(contentUrl + "/nowifi.html");
            }
        } else {
            String ranUrl = null;
            // A random parameter defeats caching: "a.html" becomes "a.html?random=0.37", and
            // "a.html?x=1" becomes "a.html?random=0.37&x=1"; String.replace changes every "?" in
            // the string, not only the first.
            if (targetUrl.contains("?")) {
                ranUrl = targetUrl.replace("?", "?random=" + Math.random() + "&");
            } else {
                ranUrl = targetUrl + "?random=" + Math.random();
            }
            // This runs after the random step, so the result reads
            // "a.html?topmargin=H&bottommargin=0&random=0.37", with H being the status bar height
            // converted to dp.
            if (mOption.isUseFullScreenH5()) {
                // 状态栏高度作为顶部边距，底部边距为0
                ranUrl = ranUrl.replace("?", "?topmargin=" + ScreenUtil.pxToDp(mContext, StatusBarUtil.getStatusBarHeight(mContext)) + "&bottommargin=0&");
            }
            // Only the online path reaches the base class load; an offline device with no web view
            // also lands here, since the offline branch needs both conditions.
            super.reloadUrl(ranUrl);
        }
    }

    /**
     * Unregistration repeats onCreate's branch on getModuleName(), so exactly the names registered
     * there are removed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mOption.getModuleName() != null) {
            ModuleManager.getInstance().unRegisterModule(mModuleName, this);
        } else {
            ModuleManager.getInstance().unRegisterModule(BaseConstant.OPEN_MODEL_NAME, this);
            ModuleManager.getInstance().unRegisterModule(BaseConstant.YGT_MODEL_NAME, this);
        }
        TKOpenPluginManager.removeLoginStateListeners(globalLoginStateListener);
    }

    /**
     * Each call maps the message id to one of three paths: a new handler instance runs it, the
     * message is forwarded to the page with return code 1, or ids with no case go to
     * TKOpenPluginManager.onHandlerMessage.
     */
    @Override
    public String onMessageReceive(AppMessage message) {
        IMessageHandler messageHandle = null;
        int msgType = message.getMsgId();
        // getContent() must be non-null here, because toString() is called on it before any
        // dispatch.
        Logger.json(message.getContent().toString());
        // 按消息号分发给对应的处理器，部分消息直接转发给 h5
        switch (msgType) {
        case 50024:
            messageHandle = new Message50024();
            break;
        case 50114:
            messageHandle = new Message50114(mModuleName, disableWebViewCache);
            break;
        case 50115:
            messageHandle = new Message50115(mModuleName);
            break;
        case 50119:
            messageHandle = new Message50119(this);
            break;
        case 50101:
            messageHandle = new Message50101();
            break;
        case 50230:
            messageHandle = new Message50230();
            break;
        case 50250:
            messageHandle = new Message50250();
            break;
        case 50271:
            messageHandle = new Message50271();
            break;
        // Forwarded ids return code 1 at once, even if sendMessageToH5 dropped the message because
        // the page had not finished loading.
        case 50272:
            sendMessageToH5(message);
            return MessageManager.getInstance(mContext).buildMessageReturn(
                    1, null, null);
        case 50275:
            messageHandle = new Message50275();
            break;
        case 50281:
            sendMessageToH5(message);
            return MessageManager.getInstance(mContext).buildMessageReturn(
                    1, null, null);
        // The statistic ids are listed without 50406, so that id falls through to the plugin
        // manager fallback.
        case 50400:
        case 50401:
        case 50402:
        case 50403:
        case 50404:
        case 50405:
        case 50407:
        case 50408:
            // The helper may return null for an id, and in that case the fallback at the end of
            // the method handles the message.
            messageHandle = TkStatisticAgentHelper.getMessageHandler(msgType);
            break;
        case 60000:
            messageHandle = new Message60000();
            break;
        case 60001:
            messageHandle = new Message60001();
            break;
        case 60002:
            messageHandle = new Message60002();
            break;
        case 60003:
            messageHandle = new Message60003();
            break;
        case 60004:
            messageHandle = new Message60004();
            break;
        case 60005:
            messageHandle = new Message60005();
            break;
        case 60006:
            messageHandle = new Message60006();
            break;
        case 60007:
            messageHandle = new Message60007();
            break;
        case 60008:
            messageHandle = new Message60008();
            break;
        case 60010:
            messageHandle = new Message60010();
            break;
        case 60013:
            messageHandle = new Message60013();
            break;
        case 60014:
            messageHandle = new Message60014();
            break;
        case 60016:
            messageHandle = new Message60016(mModuleName);
            break;
        case 60017:
            messageHandle = new Message60017();
            break;
        case 60018:
            messageHandle = new Message60018();
            break;
        case 60026:
            messageHandle = new Message60026();
            break;
        case 60027:
            sendMessageToH5(message);
            return MessageManager.getInstance(mContext).buildMessageReturn(
                    1, null, null);
        case 60028:
            messageHandle = new Message60028(mModuleName);
            break;
        case 60029:
            sendMessageToH5(message);
            return MessageManager.getInstance(mContext).buildMessageReturn(
                    1, null, null);
        case 60030:
            messageHandle = new Message60030();
            break;
        case 60031:
            sendMessageToH5(message);
            return MessageManager.getInstance(mContext).buildMessageReturn(
                    1, null, null);
        case 60032:
            messageHandle = new Message60032(mModuleName);
            break;
        case 60033:
            messageHandle = new Message60033(mModuleName);
            break;
        case 60034:
            messageHandle = new Message60034(mModuleName);
            break;
        case 60037:
            messageHandle = new Message60037(mModuleName);
            break;
        case 60038:
            sendMessageToH5(message);
            return MessageManager.getInstance(mContext).buildMessageReturn(
                    1, null, null);
        case 60039:
            messageHandle = new Message60039(mModuleName);
            break;
        case 60040:
            sendMessageToH5(message);
            return MessageManager.getInstance(mContext).buildMessageReturn(
                1, null, null);
        case 60050:
            sendMessageToH5(message);
            return MessageManager.getInstance(mContext).buildMessageReturn(
                1, null, null);
        case 60051:
            sendMessageToH5(message);
            return MessageManager.getInstance(mContext).buildMessageReturn(
                1, null, null);
        case 60052:
            sendMessageToH5(message);
            return MessageManager.getInstance(mContext).buildMessageReturn(
                1, null, null);
        case 60053:
            sendMessageToH5(message);
            return MessageManager.getInstance(mContext).buildMessageReturn(
                1, null, null);
        case 60054:
            sendMessageToH5(message);
            return MessageManager.getInstance(mContext).buildMessageReturn(
                1, null, null);
        case 60055:
            sendMessageToH5(message);
            return MessageManager.getInstance(mContext).buildMessageReturn(
                1, null, null);
        case 60056:
            sendMessageToH5(message);
            return MessageManager.getInstance(mContext).buildMessageReturn(
                1, null, null);
        case 60057:
            sendMessageToH5(message);
            return MessageManager.getInstance(mContext).buildMessageReturn(
                    1, null, null);
        case 60099:
            messageHandle = new Message60099();
            break;
        }
        // A handler chosen above answers the message itself; otherwise the plugin manager gets the
        // message together with this module.
        return messageHandle != null ? messageHandle.handlerMessage(mContext,
                message) : TKOpenPluginManager.onHandlerMessage(mContext,
                message, this);
    }

    @Override
    public void onModuleMessage(ModuleMessage moduleMessage) {
    }

    /**
     * Caches the loading view built by createLoadingLayout; onProgressChanged also reads it to
     * update the top-line progress.
     */
    private View loadingDialogView;

    /**
     * Returns the cached view on repeat calls, so the style checks below run only on the first
     * call.
     */
    private View createLoadingLayout() {
        if (null != loadingDialogView)
            return loadingDialogView;
        // PROGRESS_STYLE_TOP_LINE is a thin horizontal bar whose max of 100 matches percent
        // progress. Its 3 dp height is 9 px at density 3.
        if (BaseConstant.PROGRESS_STYLE_TOP_LINE == mOption.getProgressStyle()) {
            // Built without an XML layout, so this variant has no back button and no GIF.
            ProgressBar progressBar = new ProgressBar(mContext,null,android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(100);
            Drawable progress = mContext.getResources().getDrawable(R.drawable.fxc_kh_progressbar_loading);
            if (!TextUtils.isEmpty(mOption.getProgressColor())) {
                progress = PictureUtils.setDrawableColor(progress, mOption.getProgressColor());
            }
            progressBar.setProgressDrawable(progress);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
            params.height = (int) ScreenUtil.dpToPx(mContext, 3);
            progressBar.setLayoutParams(params);
            loadingDialogView = progressBar;
        } else {
            // In the night skin the dark loading layout is used, matching the dark web view
            // background set in onActivityCreated.
            int loadingLayout = R.layout.fxc_kh_web_loading;
            if ("night".equals(TKOpenPluginConfig.getSkin())) {
                loadingLayout = R.layout.fxc_kh_web_loading_black;
            }
            loadingDialogView = View.inflate(mContext, loadingLayout, null);
            loadingDialogView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeWebFragment();
                }
            });
            // A GIF name is looked up as a drawable resource; an id of 0 or less means it was not
            // found, and then the default progress bar stays visible and an error is logged.
            if (!TextUtils.isEmpty(mOption.getLoadingGIF())) {
                int loadingGifRes = ResourceUtil.getResourceID(mContext, "drawable", mOption.getLoadingGIF());
                if (loadingGifRes > 0) {
                    loadingDialogView.findViewById(R.id.loading_progress_bar).setVisibility(View.GONE);
                    GifView loadingGif = (GifView) loadingDialogView.findViewById(R.id.loading_gif);
                    loadingGif.setVisibility(View.VISIBLE);
                    loadingGif.setGifResource(loadingGifRes);
                } else {
                    com.android.thinkive.framework.util.Log.e("no such resource was found form LoadingGIF Name : " + mOption.getLoadingGIF());
                }
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
            // Without a native title bar, a full-screen page would sit under the status bar, so
            // the loading view is pushed down by its height.
            if (mOption.isUseFullScreenH5() && TextUtils.isEmpty(mOption.getTitle())) {
                loadingDialogView.setPadding(0, StatusBarUtil.getStatusBarHeight(mContext), 0, 0);
            }
            // The loading title hides when the option turns it off or when a native title is
            // present, so a title never shows twice.
            if (!mOption.isShowLoadingTitle() || !TextUtils.isEmpty(mOption.getTitle())) {
                loadingDialogView.findViewById(R.id.loading_title).setVisibility(View.GONE);
            }
            loadingDialogView.setLayoutParams(layoutParams);
        }
        return loadingDialogView;
    }

    /**
     * 发送消息给h5
     */
    @Override
    public void sendMessageToH5(AppMessage message) {
        // A null message, a missing web view or an unfinished load makes the call return silently,
        // with nothing queued for later.
        if (message == null || getWebView() == null || !getWebView().isLoadComplete()) {
            return;
        }
        // The message id is written into the content as funcNo, which alters the message's own
        // JSONObject; a null content sends nothing.
        JSONObject dataObj = message.getContent();
        if (dataObj != null) {
            try {
                dataObj.put("funcNo", message.getMsgId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The page receives the JSON as the argument of its global callMessage function, and
            // no result is read back.
            getWebView().evaluateJavascript("javascript:callMessage(" + dataObj.toString() + ")", null);
        }
    }

    /**
     * 设置web页面的标题和文字颜色的监听
     */
    public void setStatusBarListener(WebStatusBarListener statusBarListener) {
        // The listener gets title updates from onPageFinished and onReceivedTitle; null turns
        // those updates off.
        this.statusBarListener = statusBarListener;
    }

    public WebStatusBarListener getStatusBarListener() {
        return this.statusBarListener;
    }

    /**
     * 退出流程，宿主为 OpenMainActivity 时直接把Activity finish
     */
    public void closeWebFragment() {
        // With caching disabled, the web view is marked non-persistent and handed back to
        // WebViewManager before the host is closed.
        MyWebView webView = getWebView();
        if (webView != null && disableWebViewCache) {
            webView.setIsPersistence(false);
            WebViewManager.getInstance().releaseWebView(webView);
        }
        // Only an OpenMainActivity host is finished, checked first through mContext and then
        // through getActivity(); any other host keeps running, and only the web view release above
        // takes effect.
        if (mContext != null && mContext instanceof OpenMainActivity) {
            ((Activity) mContext).finish();
        } else if (getActivity() != null && getActivity() instanceof OpenMainActivity) {
            getActivity().finish();
        }
    }

    /**
     * 校验应用授权及访问地址
     */
    public void verifyAutoCode(String url)
            throws IllegalAccessException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // The configured value holds encrypted licence data; an empty value throws before any
        // decryption.
        String oids = ConfigManager.getInstance().getSystemConfigValue("TkOpenAppKey");
        if (TextUtils.isEmpty(oids)) {
            throw new IllegalAccessException("无效'TkOpenAppKey'配置，请联系示例科技！");
        }
        String key = Constant.AES_KEY;
        // The decrypted text is split on '#': field 0 is the app key, and field 1 lists the
        // allowed package names separated by '|'.
        String rel = AESUtil.decrypt(oids, Constant.AES_KEY);
        String[] arry = rel.split("#");
        String appkey = arry[0];
        // An app key equal to the built-in AES key passes at once, skipping the package and URL
        // checks.
        if (key.equals(appkey)) {
            return;
        }
        // The running application's package must appear in the '|' list; otherwise the call
        // throws.
        String apppackageName = mContext.getApplicationInfo().packageName;
        // 验证应用包名是否已授权
        if (TextUtils.isEmpty(arry[1]) || !Arrays.asList(arry[1].split("\\|")).contains(apppackageName)) {
            throw new IllegalAccessException("应用未授权，请联系示例科技！");
        }
        // The URL must have an authority and a tkid query parameter; a null, empty or
        // authority-less URL falls through to the final throw.
        if (!TextUtils.isEmpty(url)) {
            String mDomain = Uri.parse(url).getAuthority();
            if (!TextUtils.isEmpty(mDomain)) {
                String tkid = Uri.parse(url).getQueryParameter("tkid");
                if (TextUtils.isEmpty(tkid)) {
                    throw new IllegalAccessException("非法访问地址，请联系示例科技！");
                } else {
                    // tkid must equal the first 16 characters of the MD5 of the app key followed
                    // by the authority, which includes any port, so the same page on another host
                    // or port fails.
                    if (tkid.equals(EncryptUtil.encryptToMD5(appkey + mDomain).substring(0, 16))) {
                        return;
                    } else {
                        throw new IllegalAccessException("访问地址未授权，请联系示例科技！");
                    }
                }
            }
        }
        // Reached only when the URL is empty or has no authority, so every return from this method
        // comes from one of the two matches above.
        throw new IllegalAccessException("无效访问地址，请核实后重试！");
    }

    /**
     * 设置web页面title和状态栏的显示效果监听
     */
    public interface WebStatusBarListener {
        /**
         * 设置状态栏文字颜色
         */
        void onStatusStyle(boolean isDarkStatusBarText);

        /**
         * 设置状态栏的背景颜色
         */
        void onStatusColor(String color);

        /**
         * 设置title显示效果
         */
        void onTitleChanged(String title);
    }
}
