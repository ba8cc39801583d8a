/*
 * Shared helpers for the account-opening tests. open starts the plug-in the way the app does and
 * builds the activity it launched. fragment finds the OpenWebFragment in that activity's content
 * container. callMessage feeds a JSON message to the chrome client's prompt handler, as the page's
 * prompt would. open has to run first, because the other two work on the activity it returns.
 */
package com.jalvirex.account.v4.android.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.android.dazhihui.R;
import com.android.thinkive.framework.JalvirexInitializer;
import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Opens account opening as the app does and talks to it as its H5 page does. */
public final class OpenAccountTestSupport {

    private OpenAccountTestSupport() {
    }

    /** TKOpenPluginManager.start, then the started OpenMainActivity, set up. */
    public static OpenMainActivity open() {
        // The stubs and the framework initializer are started before TKOpenPluginManager.start,
        // and each call of open repeats all of it.
        stubs.StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        JalvirexInitializer.getInstance().initialize(app);
        TKOpenPluginManager.start(app, null, (Map<String, String>) null);
        // start only asks the application to launch the activity. The intent is taken from the
        // shadow's started list and built with Robolectric, so a null here means start launched
        // nothing.
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(OpenMainActivity.class, started).setup().get();
    }

    public static OpenWebFragment fragment(OpenMainActivity activity) {
        return (OpenWebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fxc_kh_content_main);
    }

    /** What the page's prompt("callMessage", json) gets back. */
    public static String callMessage(OpenWebFragment fragment, String json) {
        // A one-slot array lets the anonymous JsPromptResult hand back the confirmed value. It is
        // read right after onJsPrompt returns, so only an answer confirmed during that call is
        // seen; otherwise the result is null.
        final String[] answer = new String[1];
        // A new OpenWebChromeClientX5 is made for every call rather than reusing the WebView's own
        // client.
        new com.jalvirex.fxc.open.base.OpenWebChromeClientX5(fragment.getActivity(), fragment.getWebView())
                .onJsPrompt(fragment.getWebView(), "http://127.0.0.1:18080/account/index.html", "callMessage", json,
                        new JsPromptResult() {
                            @Override
                            public void confirm(String value) {
                                answer[0] = value;
                            }

                            @Override
                            public void confirm() {
                            }

                            @Override
                            public void cancel() {
                            }
                        });
        return answer[0];
    }
}
