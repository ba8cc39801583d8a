package com.android.dazhihui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.stock.MainContainer;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.StockChartScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens what a tap asks for: a web page (in BrowserActivity, extras "nexturl" and "names", or
 * the system browser), a stock (StockChartScreen with the StockVo under "stock_vo"; for a list of
 * stocks also "stock_list" and "stock_index"), or a native screen/function.
 *
 * Links of menus and pages may carry a type: "...?dzhtype=N" (also "&dzhtype=N"), and
 * "noUseDef=true|false". Types: "0" opens the link as a page of its own, "1" in the system
 * browser, "3" is a native command (stockcode=..., screen=class name), any other (or none) is
 * shown in place by the caller.
 */
public class StockNavigator {

    public static final String EXTRA_URL = "nexturl";
    public static final String EXTRA_TITLE = "names";
    public static final String EXTRA_STOCK = "stock_vo";
    public static final String EXTRA_STOCK_LIST = "stock_list";
    public static final String EXTRA_STOCK_INDEX = "stock_index";
    public static final String EXTRA_FUNCTION_ID = "function_id";

    private static final String TYPE_PARAM = "dzhtype";
    private static final String NO_USE_DEF_PARAM = "noUseDef";

    // ---------------------------------------------------------------- links

    /**
     * Splits a link into {type, url without the type parameters, noUseDef}; the type is
     * defaultType when the link names none.
     */
    public static String[] parseUrl(String link, String defaultType) {
        String url = link == null ? "" : link.trim();
        String type = defaultType == null ? "" : defaultType;
        String noUseDef = "false";
        String value = queryValue(url, TYPE_PARAM);
        if (value != null) {
            type = value;
            url = removeParam(url, TYPE_PARAM);
        }
        value = queryValue(url, NO_USE_DEF_PARAM);
        if (value != null) {
            noUseDef = String.valueOf(Boolean.parseBoolean(value));
            url = removeParam(url, NO_USE_DEF_PARAM);
        }
        return new String[]{type, url, noUseDef};
    }

    private static String queryValue(String url, String name) {
        int q = url.indexOf('?');
        if (q < 0) {
            return null;
        }
        for (String pair : url.substring(q + 1).split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (key.equals(name)) {
                return eq < 0 ? "" : Uri.decode(pair.substring(eq + 1));
            }
        }
        return null;
    }

    private static String removeParam(String url, String name) {
        int q = url.indexOf('?');
        if (q < 0) {
            return url;
        }
        StringBuilder query = new StringBuilder();
        for (String pair : url.substring(q + 1).split("&")) {
            if (pair.length() == 0 || pair.equals(name) || pair.startsWith(name + "=")) {
                continue;
            }
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(pair);
        }
        return query.length() == 0 ? url.substring(0, q) : url.substring(0, q + 1) + query;
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens a web page with a title in BrowserActivity (extra is passed on as "extra" when given). */
    public static void openUrl(String url, Context context, String title, String extra) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        String[] parsed = parseUrl(url, "");
        if ("1".equals(parsed[0])) {
            openSystemBrowser(context, parsed[1]);
            return;
        } else if ("3".equals(parsed[0])) {
            handleUrlCommand(parsed[1], context);
            return;
        }
        Intent intent = new Intent(context, BrowserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_URL, parsed[1]);
        bundle.putString(EXTRA_TITLE, title == null ? "" : title);
        if (extra != null) {
            bundle.putString("extra", extra);
        }
        intent.putExtras(bundle);
        start(context, intent);
    }

    public static void openUrl(Context context, String url, String title) {
        openUrl(url, context, title, null);
    }

    /** Opens a web page; type 1 opens it in the system browser, other types in BrowserActivity. */
    public static void openUrl(Context context, String url, String title, int type) {
        if (type == 1 && context != null && !TextUtils.isEmpty(url)) {
            openSystemBrowser(context, url);
            return;
        }
        openUrl(url, context, title, null);
    }

    /**
     * Opens a menu or page link (with its type, see the class comment). A relative link is taken
     * against baseUrl; with a WebView given, ordinary pages load in that view, else in
     * BrowserActivity.
     */
    public static void openUrl(Context context, WebView view, String url, String baseUrl) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        String[] parsed = parseUrl(url, "0");
        String target = parsed[1];
        if (!TextUtils.isEmpty(baseUrl) && !target.contains("://")) {
            target = baseUrl.endsWith("/") ? baseUrl + parsed[1] : baseUrl + "/" + parsed[1];
        }
        if ("3".equals(parsed[0])) {
            handleUrlCommand(target, context);
            return;
        } else if ("1".equals(parsed[0])) {
            openSystemBrowser(context, target);
            return;
        }
        if (view != null) {
            view.loadUrl(target);
            return;
        }
        Intent intent = new Intent(context, BrowserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_URL, target);
        bundle.putString(EXTRA_TITLE, "");
        intent.putExtras(bundle);
        start(context, intent);
    }

    private static void openSystemBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        start(context, intent);
    }

    /**
     * Native command of a link: "stockcode=SH600000[&stockname=..]" opens the stock,
     * "screen=&lt;Activity class name&gt;" opens that screen if the manifest exports it (as any
     * app could), "functionid=N" the function.
     */
    public static boolean handleUrlCommand(String url, Context context) {
        if (context == null || url == null) {
            return false;
        }
        String code = queryValue(url, "stockcode");
        if (!TextUtils.isEmpty(code)) {
            String name = queryValue(url, "stockname");
            openStock(context, new StockVo(name == null ? "" : name, code, -1, false), null);
            return true;
        }
        String screen = queryValue(url, "screen");
        if (!TextUtils.isEmpty(screen)) {
            return openScreen(context, screen, null);
        }
        String function = queryValue(url, "functionid");
        if (!TextUtils.isEmpty(function)) {
            return gotoFunction(context, Functions.toInt(function), null);
        }
        return false;
    }

    private static boolean openScreen(Context context, String className, Bundle bundle) {
        try {
            Class<?> cls = Class.forName(className);
            if (!Activity.class.isAssignableFrom(cls)) {
                return false;
            }
            Intent intent = new Intent(context, cls);
            ActivityInfo info = intent.resolveActivityInfo(context.getPackageManager(), 0);
            if (info == null || !info.exported) {
                return false;
            }
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            start(context, intent);
            return true;
        } catch (ClassNotFoundException e) {
            Functions.logException(e);
            return false;
        }
    }

    // ---------------------------------------------------------------- functions

    /**
     * Function ids of the main screen's tabs (the function list names them; the tree gives them no
     * number): {function id, MainContainer tab id} for 自选股, 行情, 资讯 and 交易.
     */
    private static final int[][] TAB_FUNCTIONS = {{1001, MainContainer.TAB_SELF}, {1002, MainContainer.TAB_MARKET},
            {1003, MainContainer.TAB_NEWS}, {2001, MainContainer.TAB_TRADE}};

    /**
     * Opens the native screen of a function id: a tab of the main screen (TAB_FUNCTIONS), else an
     * Activity the manifest registers for the action "com.android.dazhihui.action.FUNCTION_&lt;id&gt;".
     * Returns false when there is none.
     */
    public static boolean gotoFunction(Context context, int functionId, Object item) {
        if (context == null) {
            return false;
        }
        for (int[] tab : TAB_FUNCTIONS) {
            if (tab[0] != functionId) {
                continue;
            }
            if (context instanceof MainScreen) {
                ((MainScreen) context).showPage(tab[1], null, 0);
            } else {
                start(context, new Intent(context, MainScreen.class).putExtra("TAB_ID", tab[1]));
            }
            return true;
        }
        Intent intent = new Intent("com.android.dazhihui.action.FUNCTION_" + functionId);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_FUNCTION_ID, functionId);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        start(context, intent);
        return true;
    }

    /** As gotoFunction, with extras for the screen; tells the user when the function is not there. */
    public static void gotoScreen(Context context, Bundle bundle, int functionId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent("com.android.dazhihui.action.FUNCTION_" + functionId);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_FUNCTION_ID, functionId);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            android.widget.Toast.makeText(context, "暂不支持该功能", android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        start(context, intent);
    }

    // ---------------------------------------------------------------- stocks

    /** Opens the quote screen of one stock. */
    public static void openStock(Context context, StockVo stock, Bundle bundle) {
        if (context == null || stock == null) {
            return;
        }
        Bundle extras = bundle == null ? new Bundle() : bundle;
        extras.putParcelable(EXTRA_STOCK, stock);
        Intent intent = new Intent(context, StockChartScreen.class);
        intent.putExtras(extras);
        start(context, intent);
    }

    /** Opens the quote screen at stocks[index]; the screen can page through the list. */
    public static void openStock(Context context, List<StockVo> stocks, int index, Bundle bundle) {
        if (context == null || stocks == null || stocks.isEmpty()) {
            return;
        }
        int position = index < 0 || index >= stocks.size() ? 0 : index;
        Bundle extras = bundle == null ? new Bundle() : bundle;
        extras.putParcelableArrayList(EXTRA_STOCK_LIST, new ArrayList<StockVo>(stocks));
        extras.putInt(EXTRA_STOCK_INDEX, position);
        openStock(context, stocks.get(position), extras);
    }
}
