package com.android.dazhihui.ui.model.stock;

import android.os.Bundle;

import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.net.PacketWriter;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.stock.MarketBrowserFragment;
import com.android.dazhihui.ui.screen.stock.MarketListScreenFragment;
import com.android.dazhihui.ui.screen.stock.MarketMoreFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketChuangYeBanFragment;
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
public class MarketManager implements RequestListener {

    /** Function id of the market-type request (no number for it is in the tree). */
    public static final int MARKET_TYPE_FUNC = 2991;

    private static MarketManager instance;

    private final Map<String, MarketVo> markets = new HashMap<String, MarketVo>();
    private final Map<String, List<MarketVo>> children = new HashMap<String, List<MarketVo>>();
    /** The top entries in the order the server gave them, and the underlying code of an option entry. */
    private final List<MarketVo> topMarkets = new ArrayList<MarketVo>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private PacketRequest request;
    /** Run when a market-type answer has filled the entries (the 更多 page fills its list). */
    private Runnable marketsListener;

    public static synchronized MarketManager get() {
        if (instance == null) {
            instance = new MarketManager();
        }
        return instance;
    }

    /**
     * The page of a market-menu entry: web entries (type "2"/"3") load their urlPath; native
     * entries are chosen by name ("综合", "沪深", "板块", "指数", "港股", "美股", "全球", "科创板",
     * "创业板", "更多"); others show the full ranking of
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
            case "创业板":
                return new MarketChuangYeBanFragment();
            case "更多":
                return new MarketMoreFragment();
            default:
                Bundle bundle = new Bundle();
                bundle.putParcelable("market_vo", new MarketVo(name, false, false, item.getId()));
                return MarketListScreenFragment.newInstance(bundle);
        }
    }

    /**
     * Requests the market types from the quote server (MARKET_TYPE_FUNC, no payload); the answer,
     * u16 n then n x (str parent ("" at the top), str name, u8 menu, u8 page, i32 id, u8 type,
     * str code), fills the entries and child lists below.
     */
    public void sendMarketType() {
        request = new PacketRequest(new PacketWriter(MARKET_TYPE_FUNC));
        request.setListener(this);
        NetworkManager.getInstance().sendRequest(request);
    }

    @Override
    public void handleResponse(Request2 req, Response2 response) {
        PacketResponse.Packet packet = response instanceof PacketResponse ? ((PacketResponse) response).getPacket() : null;
        if (req != request || packet == null || packet.type != MARKET_TYPE_FUNC || packet.data == null) {
            return;
        }
        PacketReader reader = new PacketReader(packet.data);
        int count = reader.readShort();
        synchronized (this) {
            markets.clear();
            children.clear();
            topMarkets.clear();
            codes.clear();
            for (int i = 0; i < count; i++) {
                String parent = reader.readString();
                String name = reader.readString();
                boolean menu = reader.readByte() == 1;
                boolean page = reader.readByte() == 1;
                MarketVo vo = new MarketVo(name, menu, page, reader.readInt(), reader.readByte());
                codes.put(name, reader.readString());
                markets.put(name, vo);
                if (parent.length() == 0) {
                    topMarkets.add(vo);
                } else {
                    if (!children.containsKey(parent)) {
                        children.put(parent, new ArrayList<MarketVo>());
                    }
                    children.get(parent).add(vo);
                }
            }
        }
        reader.close();
        if (marketsListener != null) {
            marketsListener.run();
        }
    }

    public void setMarketsListener(Runnable listener) {
        marketsListener = listener;
    }

    @Override
    public void handleTimeout(Request2 req) {
    }

    @Override
    public void netException(Request2 req, Exception e) {
    }

    /** The top market entries of the last market-type answer. */
    public synchronized ArrayList<MarketVo> getMarkets() {
        return new ArrayList<MarketVo>(topMarkets);
    }

    /** The underlying code of an option market entry; "" for other entries. */
    public synchronized String getMarketCode(String name) {
        String code = codes.get(name);
        return code == null ? "" : code;
    }

    public synchronized MarketVo getMarketVo(String name) {
        return markets.get(name);
    }

    public synchronized MarketVo getMarketVoByName(String name) {
        return markets.get(name);
    }

    /** The child lists of a menu entry; empty when none are registered. */
    public synchronized ArrayList<MarketVo> getChildList(String name) {
        List<MarketVo> list = children.get(name);
        return list == null ? new ArrayList<MarketVo>() : new ArrayList<MarketVo>(list);
    }

    /** Counts a user action named by a market entry (its statistics id is not known here). */
    public void setStatisticsUserAction(String code, String name) {
        Functions.log("MarketManager", "action " + name + " " + code);
    }
}
