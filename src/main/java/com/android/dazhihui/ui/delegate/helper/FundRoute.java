/*
 * Routes a fund service id to the screen that serves it, falling back to the entrust flow when the
 * trade session is not ready. A route holds a qsId and code, given directly or parsed from a query
 * string of the form QSID=...&code=..., and rebuilds that string on demand. openForEntrust and
 * openDirect both run launch, which checks the id against the isFunctionEnabled switch and packs
 * code, id and query into a Bundle. It then picks the target by qsId and starts it through the
 * Context. The boolean result tells callers whether launch dealt with the request itself.
 */
package com.android.dazhihui.ui.delegate.helper;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.FundActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoEntrust;
import com.android.dazhihui.ui.delegate.screen.fund.ETFFundEntrust;
import com.android.dazhihui.ui.delegate.screen.fund.FundEntrust;
import com.android.dazhihui.ui.delegate.screen.fund.FundFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundWebHelper;
import com.android.dazhihui.ui.delegate.screen.fund.IFundEntrust;
import com.android.dazhihui.ui.delegate.screen.fund.IFundMenu;
import com.android.dazhihui.ui.delegate.screen.offerrepurchase.OfferRepurchaseEntrustNew;
import com.android.dazhihui.ui.delegate.screen.offerrepurchase.OfferRepurchaseEntrustNew;
import com.android.dazhihui.ui.delegate.screen.tianfufund.TianfuFundEntrust;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

/**
 * 基金入口寻址类
 */
public class FundRoute {
    /**
     * 基金服务id
     */
    private int qsId;
    /**
     * 额外代码参数
     */
    private String code;

    /**
     * Null until parsed from a caller's string or built lazily by getQueryString.
     */
    private String queryString;

    /**
     * Uses an empty code, so a built query ends with code= and nothing after it.
     */
    public FundRoute(int qsId) {
        this(qsId, "");
    }

    public FundRoute(int qsId, String code) {
        this.qsId = qsId;
        this.code = code;
    }

    /**
     * qsId stays 0 and code stays null unless the string supplies them. A qsId of 0 is not in the
     * enabled table, so launch would show the unavailable notice.
     */
    public FundRoute(String queryString) {
        this.queryString = queryString;
        parseQuery();
    }

    /**
     * 打开基金界面。<br/>
     * 功能未开启时交由 TradeSession 处理；未满足交易状态时转交委托流程。
     *
     * @param context 上下文
     * @param route 基金路由对象
     * @return true 已处理跳转，false 跳转未处理.
     */
    public static boolean openForEntrust(Context context, FundRoute route){
        return launch(context, route, true);
    }

    /**
     * 打开基金界面
     * @param context 上下文
     * @param route 基金路由对象
     * @return {@link #openForEntrust(Context, FundRoute)}
     */
    public static boolean openDirect(Context context, FundRoute route){
        // Differs from openForEntrust only when the user is not logged in with accountType 0. Here
        // it returns false so the caller handles that case, instead of starting the entrust flow.
        return launch(context, route, false);
    }

    /**
     * 按 qsId 打开对应界面；未满足交易状态时，仅在 forEntrust 为 true 时转交委托流程。
     * @param context 上下文
     * @param route 基金路由对象
     * @param forEntrust 未满足交易状态时是否转交委托流程
     * @return {@link #openForEntrust(Context, FundRoute)}
     */
    private static boolean launch(Context context, FundRoute route, boolean forEntrust) {
        // A null context or route returns true, reporting it as handled even though nothing is
        // shown.
        if (context == null) {
            return true;
        }
        if (route == null) {
            return true;
        }
        // Every id missing from isFunctionEnabled stops here with the unavailable notice and true.
        // The default branch of the switch below is reached only if isFunctionEnabled gains an id
        // that has no case there.
        if (!route.isEnabled()) {
            TradeSession.showFunctionUnavailable(context);
            return true;
        }
        Resources res = DzhApplication.getInstance().getResources();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // These three extras go to every target, and for 32031 the bundle also feeds
        // RedirectServiceData. For a route made from an id, getQueryString builds the query at
        // this point.
        bundle.putString("codes", route.getCode());
        bundle.putString("gotoFlag", route.getQsIdString());
        bundle.putString("DynaMenu", route.getQueryString());

        int entrustMode = -1;
        boolean jumpActivity = true;

        // Each listed id except 32031 requires a logged-in session with accountType 0. Otherwise
        // it sets entrustMode to 0 and gives the intent no target class, leaving the case to the
        // code after the switch.
        switch (route.getQsId()) {
            case 31200: {
                if (TradeSession.isLoggedIn() && TradeSession.accountType == 0) {
                    // Market flag 8631 opens the fund homepage in BrowserActivity, with nexturl
                    // and names extras, instead of FundActivity.
                    if (AppConfig.getMarketFlag() == 8631) {
                        intent.setClass(context, BrowserActivity.class);
                        bundle.putString("nexturl", FundWebHelper.buildHomepageUrl());
                        bundle.putString("names", "长城理财");
                    } else {
                        intent.setClass(context, FundActivity.class);
                    }
                } else {
                    entrustMode = 0;
                }
                break;
            }
            case 31201: {
                if (TradeSession.isLoggedIn() && TradeSession.accountType == 0) {
                    // screenId is the only extra that tells 31201 (0) from 31202 (1) on
                    // FundEntrust; likewise 31301 (2) and 31302 (0) share IFundEntrust.
                    bundle.putInt("screenId", 0);
                    intent.setClass(context, FundEntrust.class);
                } else {
                    entrustMode = 0;
                }
                break;
            }
            case 31202: {
                if (TradeSession.isLoggedIn() && TradeSession.accountType == 0) {
                    bundle.putInt("screenId", 1);
                    intent.setClass(context, FundEntrust.class);
                } else {
                    entrustMode = 0;
                }
                break;
            }
            case 31203: {
                if (TradeSession.isLoggedIn() && TradeSession.accountType == 0) {
                    bundle.putInt("id_Mark", 11906);
                    bundle.putString("name_Mark", context.getString(R.string.HZ_JJSH));
                    bundle.putInt("mark_type", 3);
                    intent.setClass(context, FundFragmentActivity.class);
                } else {
                    entrustMode = 0;
                }
                break;
            }
            case 31300: {
                if (TradeSession.isLoggedIn() && TradeSession.accountType == 0) {
                    intent.setClass(context, IFundMenu.class);
                } else {
                    entrustMode = 0;
                }
                break;
            }
            case 31301: {
                if (TradeSession.isLoggedIn() && TradeSession.accountType == 0) {
                    bundle.putInt("screenId", 2);
                    intent.setClass(context, IFundEntrust.class);
                } else {
                    entrustMode = 0;
                }
                break;
            }
            case 31302: {
                if (TradeSession.isLoggedIn() && TradeSession.accountType == 0) {
                    bundle.putInt("screenId", 0);
                    intent.setClass(context, IFundEntrust.class);
                } else {
                    entrustMode = 0;
                }
                break;
            }
            case 31801: {
                if (TradeSession.isLoggedIn() && TradeSession.accountType == 0) {
                    bundle.putInt("id_Mark", 0);
                    bundle.putString("name_Mark", res.getString(R.string.ETFFundMenu_SingleMarketBuy));
                    intent.setClass(context, ETFFundEntrust.class);
                } else {
                    entrustMode = 0;
                }
                break;
            }
            case 31901: {
                if (TradeSession.isLoggedIn() && TradeSession.accountType == 0) {
                    bundle.putInt("mark_id", 0);
                    bundle.putString("mark_name", res.getString(R.string.HZ_HBJJSG));
                    intent.setClass(context, TianfuFundEntrust.class);
                } else {
                    entrustMode = 0;
                }
                break;
            }
            case 32001: {
                if (TradeSession.isLoggedIn() && TradeSession.accountType == 0) {
                    bundle.putInt("id_Mark", 12308);
                    bundle.putString("name_Mark", res.getString(R.string.CashBaoMenu_ZJBLGDSZ));
                    intent.setClass(context, CashBaoEntrust.class);
                } else {
                    entrustMode = 0;
                }
                break;
            }
            case 32011: {
                if (TradeSession.isLoggedIn() && TradeSession.accountType == 0) {
                    if (AppConfig.getMarketFlag() == 8647 || AppConfig.getMarketFlag() == 8621) {
                        intent.setClass(context, OfferRepurchaseEntrustNew.class);
                    } else {
                        intent.setClass(context, OfferRepurchaseEntrustNew.class);
                    }
                } else {
                    entrustMode = 0;
                }
                break;
            }
            // 32031 skips the login test and takes its intent from RedirectRouter, built from the
            // current bundle, so its target is decided outside this class; the extras are still
            // added to that intent below.
            case 32031:
                RedirectServiceData rsd = new RedirectServiceData(context, null, bundle, 0, 32031);
                intent = RedirectRouter.resolveIntent(rsd);
                break;
            // Unknown ids start nothing and return false.
            default:
                jumpActivity = false;
                break;
        }
        // 未满足交易状态：仅在 forEntrust 时转交委托流程
        if (entrustMode != -1) {
            if (forEntrust) {
                bundle.putInt("entrust_mode", entrustMode);
                // The bundle, now carrying entrust_mode 0, travels with the entrust request, so
                // the same codes, gotoFlag and DynaMenu extras reach that flow.
                TradeSession.startEntrust(TradeSession.accountType, entrustMode, context, bundle);
                return true;
            }
            return false;
        }
        if (jumpActivity) {
            // Extras are attached only here, after every case has written into the bundle.
            intent.putExtras(bundle);
            context.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 基金功能开关表
     *
     * @param qsId 基金ID
     * @return true 开启
     */
    public static boolean isFunctionEnabled(int qsId) {
        // Unknown ids fall through to false. Ids 31200 to 31203 follow
        // AppConfig.isSupportTradeOpenfund and 31300 to 31302 follow
        // AppConfig.isSupportTradeIfund, while the remaining five ids are always on.
        boolean enabled = false;
        switch (qsId) {
            case 31200:
            case 31201:
            case 31202:
            case 31203:
                enabled = AppConfig.isSupportTradeOpenfund();
                break;

            case 31300:
            case 31301:
            case 31302:
                enabled = AppConfig.isSupportTradeIfund();
                break;
            case 31801:
            case 31901:
            case 32001:
            case 32011:
            case 32031:
                enabled = true;
                break;
        }
        return enabled;
    }

    public boolean isEnabled() {
        return isFunctionEnabled(qsId);
    }

    /**
     * Splits on & and then on =, keeping only entries that have a non-empty value after =. An
     * entry without = or with nothing after it is skipped, because String.split drops trailing
     * empty strings. Keys are case-sensitive, a later duplicate overwrites an earlier one, and any
     * text after a second = is dropped. Example: QSID=31201&code=000001 sets qsId from
     * Functions.toInt on 31201 and code to 000001.
     */
    private void parseQuery() {
        if (queryString == null) return;
        String[] entries = queryString.split("&");
        for (String entry : entries) {
            String[] keyValue = entry.split("=");
            if (keyValue.length > 1) {
                if (keyValue[0].equals("QSID")) {
                    qsId = Functions.toInt(keyValue[1]);
                } else if (keyValue[0].equals("code")) {
                    code = keyValue[1];
                }
            }
        }
    }

    /**
     * Writes the form that parseQuery reads back, for example QSID=31201&code= for a route built
     * with only an id.
     */
    private void buildQuery() {
        StringBuilder sb = new StringBuilder(30);
        sb.append("QSID=").append(qsId).append("&code=").append(code);
        queryString = sb.toString();
    }

    public int getQsId() {
        return qsId;
    }

    public String getQsIdString() {
        return String.valueOf(qsId);
    }

    public String getCode() {
        return code;
    }

    public String getQueryString() {
        // Built once and then kept, so a route made from a string returns that string unchanged
        // rather than a rebuilt one.
        if (queryString == null) {
            buildQuery();
        }
        return queryString;
    }
}
