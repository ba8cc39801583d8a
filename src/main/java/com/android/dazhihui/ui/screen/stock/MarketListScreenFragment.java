package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.market.MarketHSListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketListAdapter;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketChuangYeBanFragment;

/**
 * The full ranking of one market list ("market_vo", of a menu entry its current child): 2990 on the entry's
 * list (its id when not negative, else the A shares), ranked by the figure "sequenceID" names (else the change rate 1), sorted by
 * "SortType" (0 descending, 1 ascending), 50 rows, refreshed every 5 s. Its rows show the ranked figure
 * (asked with the field mask of 创业板's list of it),
 * its title names the list.
 */
public class MarketListScreenFragment extends MarketBaseFragment {

    private static final int RANK_MASK = 536870912;
    private PacketRequest request;
    private int list = LIST_HS;
    private int market = 1;
    private int sort;

    public static MarketListScreenFragment newInstance(Bundle args) {
        MarketListScreenFragment fragment = new MarketListScreenFragment();
        Bundle bundle = args != null ? args : new Bundle();
        fragment.setArguments(bundle);
        fragment.setArgs(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArgs() != null ? getArgs() : getArguments();
        MarketVo vo = args != null ? (MarketVo) args.getParcelable("market_vo") : null;
        // a menu entry lists the child it opens on (沪深市场's 创业板, as 创业板's 更多 sets it)
        if (vo != null && vo.isMenu()) {
            java.util.List<MarketVo> children = MarketManager.get().getChildList(vo.getName());
            if (vo.getCurrentChild() < children.size()) {
                vo = children.get(vo.getCurrentChild());
            }
        }
        titles = new String[] { vo != null && vo.getName() != null ? vo.getName() : "沪深A股" };
        showMoreFlags = new boolean[] { false };
        displayCount = 50;
        if (args != null && args.containsKey("sequenceID")) {
            market = args.getInt("sequenceID");
        }
        if (vo != null && vo.getId() >= 0) {
            list = vo.getId();
        }
        sort = args != null ? args.getByte("SortType", (byte) 0) : 0;
    }

    /** The rows show the ranked figure, as 创业板's lists do: 17 fund flow, 20 volume ratio, 21 turnover, 3 amount, 25 five-minute change. */
    @Override
    protected MarketListAdapter createAdapter(int index) {
        int mode = market == 17 ? 2 : market == 20 ? 8 : market == 21 ? 3 : market == 3 ? 6 : market == 25 ? 1 : 0;
        return new MarketHSListAdapter(null, mode, getActivity(), adapterListener, 0);
    }

    /** The field mask 创业板's list of the ranked figure asks, so the rows carry it: 17, 21, 20, 25. */
    private int mask() {
        return market == 17 ? MarketChuangYeBanFragment.getFuncType("资金流") : market == 21 ? MarketChuangYeBanFragment.getFuncType("换手率")
                : market == 20 ? MarketChuangYeBanFragment.getFuncType("量比")
                : market == 25 ? MarketChuangYeBanFragment.getFuncType("5分钟涨跌幅") : RANK_MASK;
    }

    @Override
    public void requestData() {
        request = sendPacket(buildRankPacket(list, mask(), market, sort, displayCount));
        setAutoRequest(request);
        setAutoRequestPeriod(5000L);
    }

    @Override
    public void handleResponse(Request2 req, Response2 response) {
        if (req == request && response instanceof PacketResponse) {
            handler.obtainMessage(0, readRows(((PacketResponse) response).getPacket())).sendToTarget();
            onResponseHandled();
        }
    }
}
