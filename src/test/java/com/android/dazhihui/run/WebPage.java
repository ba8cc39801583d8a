package com.android.dazhihui.run;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The device's browser for the start runner, as far as the stand-in's pages need it: Robolectric's WebView loads
 * no page and runs no script, so the runner reads the page the shown WebView loaded, shows its headings, paragraphs
 * and buttons, and a touched button does what its onclick does on those pages: send(funcNo, params) puts funcNo, a
 * flow number, the call-back flag and the modules into params and hands the bridge prompt("callMessage", json). A
 * touched link (<a href='...'>) is offered to the page's client as the browser does, and loaded if it keeps none.
 */
final class WebPage {

    private static final Pattern BUTTON = Pattern.compile("<button onclick='send\\((\\d+),(.*?)\\)'>(.*?)</button>");
    private static final Pattern TEXT = Pattern.compile("<(h\\d|p)>(.*?)</\\1>");
    private static final Pattern LINK = Pattern.compile("<a href='(.*?)'>(.*?)</a>");
    private static final Pattern CALL = Pattern.compile("javascript:callMessage\\((\\{.*\\})(,1)?\\)", Pattern.DOTALL);
    private static int flowNo;
    /** Each WebView's last script read for the page's log. */
    private static final Map<WebView, String> LOGGED = new WeakHashMap<>();
    /** Each WebView's last load (url, reload count) and the page read for it. */
    private static final Map<WebView, String[]> LOADED = new WeakHashMap<>();

    private WebPage() {
    }

    /**
     * The headings and paragraphs (text, null, null), then the buttons (label, funcNo, params) of the page the shown
     * WebView loaded; none without one. The page is read once a load (a new url or a reload) as the browser does, and
     * then has finished loading, as the browser tells the page's client.
     */
    static List<String[]> buttons(List<View> roots) {
        List<String[]> found = new ArrayList<>();
        WebView web = shown(roots);
        if (web == null || web.getUrl() == null || !web.getUrl().startsWith("http")) {
            return found;
        }
        String[] load = LOADED.get(web);
        String reloads = String.valueOf(shadowOf(web).getReloadInvocations());
        if (load == null || load[0] != web.getUrl() || !load[1].equals(reloads)) {
            load = new String[]{web.getUrl(), reloads, null};
            LOADED.put(web, load);
            if (shadowOf(web).getWebViewClient() != null) {
                shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
            }
        }
        try {
            if (load[2] == null) {
                try (InputStream in = new URL(web.getUrl()).openStream()) {
                    load[2] = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            String page = load[2];
            for (Matcher t = TEXT.matcher(page); t.find(); ) {
                found.add(new String[]{t.group(2), null, null});
            }
            Matcher m = BUTTON.matcher(page);
            while (m.find()) {
                found.add(new String[]{m.group(3), m.group(1), m.group(2).replace("&#39;", "'").replace("&amp;", "&")});
            }
            for (Matcher a = LINK.matcher(page); a.find(); ) {
                found.add(new String[]{a.group(2), null, new URL(new URL(web.getUrl()), a.group(1)).toString()});
            }
        } catch (Exception e) {
            System.out.println("[page not read: " + e + "]");
        }
        return found;
    }

    /** Touches the page's button labelled label (exact, else containing it); what the bridge answered, or null. */
    static String press(List<View> roots, String label) throws Exception {
        List<String[]> buttons = buttons(roots);
        for (int pass = 0; pass < 2; pass++) {
            for (String[] b : buttons) {
                if (b[1] == null && b[2] != null && (pass == 0 ? b[0].equals(label) : b[0].contains(label))) {
                    WebView web = shown(roots);
                    boolean kept = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, b[2]);
                    if (!kept) {
                        web.loadUrl(b[2]);
                    }
                    return "link " + b[2] + (kept ? " kept by the app" : " loaded");
                }
                if (b[1] != null && (pass == 0 ? b[0].equals(label) : b[0].contains(label))) {
                    JSONObject params = new JSONObject(b[2]);
                    params.put("funcNo", b[1]).put("flowNo", String.valueOf(++flowNo)).put("isJsCallBack", "1")
                            .put("sourceModule", "open").put("targetModule", "open");
                    final String[] answer = new String[1];
                    WebView web = shown(roots);
                    WebChromeClient client = shadowOf(web).getWebChromeClient();
                    client.onJsPrompt(web, web.getUrl(), "callMessage", params.toString(),
                            new JsPromptResult(new JsResult.ResultReceiver() {
                                @Override
                                public void onJsResultComplete(JsResult result) {
                                    answer[0] = ((JsPromptResult) result).getStringResult();
                                }
                            }));
                    return String.valueOf(answer[0]);
                }
            }
        }
        return null;
    }

    /**
     * What the page's callMessage(msg) logs ('native funcNo: msg') of the message native last sent the shown WebView
     * (evaluateJavascript "javascript:callMessage(json)"), once; long values (pictures, clips) cut to their start and
     * length. Null when none came since the last look.
     */
    static String log(List<View> roots) {
        WebView web = shown(roots);
        String js = web == null ? null : shadowOf(web).getLastEvaluatedJavascript();
        if (js == null || js == LOGGED.get(web)) {
            return null;
        }
        LOGGED.put(web, js);
        Matcher m = CALL.matcher(js);
        try {
            JSONObject msg = new JSONObject(m.matches() ? m.group(1) : "{}");
            for (java.util.Iterator<String> keys = msg.keys(); keys.hasNext(); ) {
                String key = keys.next();
                String value = String.valueOf(msg.get(key));
                if (value.length() > 80) {
                    msg.put(key, value.substring(0, 40) + "...(" + value.length() + " chars)");
                }
            }
            return "native " + msg.opt("funcNo") + ": " + msg;
        } catch (Exception e) {
            return js;
        }
    }

    private static WebView shown(List<View> roots) {
        for (int r = roots.size() - 1; r >= 0; r--) {
            WebView web = find(roots.get(r));
            if (web != null) {
                return web;
            }
        }
        return null;
    }

    private static WebView find(View v) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView web = find(((ViewGroup) v).getChildAt(i));
                if (web != null) {
                    return web;
                }
            }
        }
        return null;
    }
}
