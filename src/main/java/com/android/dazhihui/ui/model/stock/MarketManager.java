package com.android.dazhihui.ui.model.stock;

import android.os.Bundle;

import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.stock.MarketBrowserFragment;
import com.android.dazhihui.ui.screen.stock.MarketListScreenFragment;
import com.android.dazhihui.ui.screen.stock.MarketMoreFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketGlobalFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHKFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHSFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHSPlateFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketIndexFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketKCFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketPlateFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketUSFragment;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The markets the market tabs and lists know: builds the page of a market-menu entry and keeps
 * the market entries (MarketVo) and their child lists by name, as the market-type reply gives them.
 */
public class MarketManager {

    private static MarketManager instance;

    private final Map<String, MarketVo> markets = new HashMap<String, MarketVo>();
    private final Map<String, List<MarketVo>> children = new HashMap<String, List<MarketVo>>();

    public static synchronized MarketManager get() {
        if (instance == null) {
            instance = new MarketManager();
        }
        return instance;
    }

    /**
     * The page of a market-menu entry: web entries (type "2"/"3") load their urlPath; native
     * entries are chosen by name ("综合", "沪深", "板块", "指数", "港股", "美股", "全球", "科创板",
     * "更多"); others show the full ranking of
     * the entry's id (MarketListScreenFragment).
     */
    public BaseFragment createFragmentByMarketType(MarketMenuVo.MenuItem item) {
        if ("2".equals(item.getType()) || "3".equals(item.getType())) {
            Bundle args = new Bundle();
            args.putString("nexturl", item.getUrlPath());
            args.putString("names", item.getName());
            return MarketBrowserFragment.newInstance(args);
        }
        String name = item.getName() == null ? "" : item.getName();
        switch (name) {
            case "综合":
                return new MarketHSPlateFragment();
            case "板块":
                return new MarketPlateFragment();
            case "指数":
                return new MarketIndexFragment();
            case "沪深":
                return new MarketHSFragment();
            case "港股":
                return new MarketHKFragment();
            case "美股":
                return new MarketUSFragment();
            case "全球":
                return new MarketGlobalFragment();
            case "科创板":
                return new MarketKCFragment();
            case "更多":
                return new MarketMoreFragment();
            default:
                Bundle bundle = new Bundle();
                bundle.putParcelable("market_vo", new MarketVo(name, false, false, item.getId()));
                return MarketListScreenFragment.newInstance(bundle);
        }
    }

    /**
     * Requests the market types from the quote server, which fill the entries and child lists
     * below. That request's layout is not in the tree, so nothing is sent and the lists stay
     * empty.
     */
    public void sendMarketType() {
    }

    public MarketVo getMarketVo(String name) {
        return markets.get(name);
    }

    public MarketVo getMarketVoByName(String name) {
        return markets.get(name);
    }

    /** The child lists of a menu entry; empty when none are registered. */
    public ArrayList<MarketVo> getChildList(String name) {
        List<MarketVo> list = children.get(name);
        return list == null ? new ArrayList<MarketVo>() : new ArrayList<MarketVo>(list);
    }

    /** Counts a user action named by a market entry (its statistics id is not known here). */
    public void setStatisticsUserAction(String code, String name) {
        Functions.log("MarketManager", "action " + name + " " + code);
    }
}
