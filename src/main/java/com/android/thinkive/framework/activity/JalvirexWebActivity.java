/*
 * Hosts a web page in a screen set up from launch intent extras, and acts as a message-receiving
 * module while in the foreground. onCreate reads url, title, moduleName, openLoadBar and bgColor
 * before calling the base onCreate, then loads the url or closes at once if none was given.
 * onResume registers the module under moduleName and onPause unregisters it, so onMessageReceive
 * handles close requests only between those calls. Back presses go to the page when it has history
 * and has finished loading. onDestroy sends message 50108 and then tears down the web view.
 */
package com.android.thinkive.framework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.module.ModuleMessage;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.view.MyWebView;
import com.tencent.smtt.sdk.WebView;
import com.jalvirex.framework.support.message.TkPluginMsgHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class JalvirexWebActivity extends BaseWebActivity implements IModule {

    private String moduleName;
    private String openLoadBar;
    private String title;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setDisableWebViewCache(true);
        Intent intent = getIntent();
        if (intent != null) {
            moduleName = intent.getStringExtra("moduleName");
            url = intent.getStringExtra("url");
            title = intent.getStringExtra("title");
            openLoadBar = intent.getStringExtra("openLoadBar");
            String bgColor = intent.getStringExtra("bgColor");
            setRootBgColor(bgColor);
        }

        // The progress bar is enabled when the extra is absent, empty or "0"; any other value,
        // such as "1", disables it. This local shadows the field of the same name.
        boolean openLoadBar=TextUtils.isEmpty(this.openLoadBar) || "0".equals(this.openLoadBar)?true:false;

        setLoadProgressBarEnable(openLoadBar);
        super.onCreate(savedInstanceState);
        showTitle();
        // A missing or empty url closes the activity immediately instead of loading anything.
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        } else {
            finish();
        }
    }

    /**
     * The custom title bar is inflated only when a non-empty title was passed; otherwise no title
     * bar is set here.
     */
    private void showTitle() {
        if (!TextUtils.isEmpty(title)) {
            View indexView = LayoutInflater.from(this).inflate(R.layout.tk_framework_common_web_layout, null);
            setTitleBar(indexView);
            TextView tv_title_common_web = (TextView) indexView.findViewById(R.id.tv_title_common_web);
            ImageView but_back_common_web = (ImageView) indexView.findViewById(R.id.but_back_common_web);
            but_back_common_web.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back arrow goes through onBackPressed, so it may step back in page
                    // history, while the close button below always finishes directly.
                    onBackPressed();
                }
            });
            ImageView but_finsh_web = (ImageView) indexView.findViewById(R.id.but_finsh_web);
            but_finsh_web.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            tv_title_common_web.setText(title);
        }
    }


    @Override
    public String returnWebViewName() {
        return "JalvirexWebActivity";
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Message 50108 is sent with flag "1" before super.onDestroy and before the web view is
        // cleared and destroyed.
        showMainNavigationBar();
        super.onDestroy();
        WebView web_index=getWebView();
        if(web_index!=null){
            web_index.clearCache(true);
            web_index.clearHistory();
            web_index.removeAllViews();
            web_index.removeAllViews();
            web_index.destroy();
        }
    }

    private void showMainNavigationBar() {
        JSONObject joInput = new JSONObject();
        try {
            joInput.put("funcNo", "50108");
            joInput.put("flag", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A failed put only prints its stack trace; the call is still made with whatever fields
        // were added.
        TkPluginMsgHelper.getInstance().initTargetModule("").call(50108, joInput);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The registration key is the moduleName from the intent. Registering on resume and
        // unregistering on pause means the instance is registered only while it is resumed.
        ModuleManager.getInstance().registerModule(this, moduleName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ModuleManager.getInstance().unRegisterModule(moduleName);
    }

    @Override
    public String onMessageReceive(final AppMessage appMessage) {
        int msgId = appMessage.getMsgId();
        // finish is posted through runOnUiThread so it runs on the UI thread whatever thread
        // delivers the message. Ids other than the two below are ignored, and the method always
        // returns null.
        Log.d("home module message = " + appMessage.getContent());
        switch (msgId) {
            case 70008:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
                break;
            case 50114:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Message 50114 closes the activity only if it came from this activity's
                        // own web view; the same message from any other web view is ignored.
                        if (appMessage.getWebView() != null && appMessage.getWebView() == getWebView()) {
                            finish();
                        }
                    }
                });
                break;
        }

        return null;
    }

    @Override
    public void onModuleMessage(ModuleMessage msg) {
    }


    @Override
    public void onBackPressed() {
        // When the page has history and has finished loading, back is handed to the page as
        // message 50107 with an empty JSON body, and native back handling is skipped.
        if (getWebView() != null && getWebView() instanceof MyWebView) {
            MyWebView myWebView = getWebView();
            if (myWebView.canGoBack()){
                if(myWebView.isLoadComplete()) {
                    JSONObject joInput = new JSONObject();
                    AppMessage appMessage = new AppMessage(50107, joInput);
                    sendMessageToH5(appMessage);
                    return;
                }
            }

        }
        // Reached when the web view has no history, or has history but is still loading, so back
        // acts natively.
        super.onBackPressed();
    }
}
