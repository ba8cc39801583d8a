package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ui.data.DataCenter;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketMenuVo;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * Market tab "更多": every entry of the market menu (DataCenter) as a list, then the markets of the
 * market types (MarketManager) the menu lacks; a native entry opens its page (the one the tab strip
 * shows, in TemplateActivity), a web entry its page, 沪伦通 and CDR their screens (MarketHLTScreen,
 * MarketCDRScreen), a futures market its table (FuturesActivity), an option market its chain
 * (OptionListNewActivity), another market its full list (MarketListScreenActivity).
 */
public class MarketMoreFragment extends BaseFragment {

    private ListView listView;
    private final List<MarketMenuVo.MenuItem> items = new ArrayList<MarketMenuVo.MenuItem>();
    private final List<MarketVo> markets = new ArrayList<MarketVo>();
    private final List<String> names = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                view.setTextColor(ScreenState.getInstance() == ScreenState.WHITE ? 0xff333333 : 0xffdddddd);
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= items.size()) {
                    openMarket(markets.get(position - items.size()));
                    return;
                }
                MarketMenuVo.MenuItem item = items.get(position);
                if ("2".equals(item.getType()) || "3".equals(item.getType())) {
                    StockNavigator.openUrl(getActivity(), item.getUrlPath(), item.getName());
                    return;
                }
                // a native entry opens the page the tab strip shows for it
                Bundle bundle = new Bundle();
                bundle.putParcelable("market_vo", new MarketVo(item.getName(), false, false, item.getId()));
                bundle.putString("name", MarketManager.get().createFragmentByMarketType(item).getClass().getName());
                bundle.putString("templateTitle", item.getName());
                Intent intent = new Intent(getActivity(), TemplateActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        fill();
        MarketManager.get().setMarketsListener(new Runnable() {
            @Override
            public void run() {
                fill();
            }
        });
        setCurrentScreen(ScreenState.getInstance());
        return listView;
    }

    @Override
    public void onDestroyView() {
        MarketManager.get().setMarketsListener(null);
        super.onDestroyView();
    }

    /** The list is filled again each time it is shown, and when the market types arrive (MarketManager). */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && listView != null) {
            fill();
        }
    }

    private void fill() {
        items.clear();
        markets.clear();
        names.clear();
        MarketMenuVo menu = DataCenter.getInstance().getMarketMenu();
        if (menu != null && menu.data != null && menu.data.indexdb != null) {
            for (MarketMenuVo.MenuItem item : menu.data.indexdb) {
                if ("更多".equals(item.getName())) {
                    continue; // this page itself
                }
                items.add(item);
                names.add(item.getName());
            }
        }
        for (MarketVo market : MarketManager.get().getMarkets()) {
            if (!names.contains(market.getName())) {
                markets.add(market);
                names.add(market.getName());
            }
        }
        ((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * A market of the market types: 沪伦通 opens its screen (MarketHLTScreen), CDR its (MarketCDRScreen),
     * futures their table, an option its underlying's chain, others their ranking.
     */
    private void openMarket(MarketVo market) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("market_vo", market);
        Class<?> screen = MarketListScreenActivity.class;
        if ("沪伦通".equals(market.getName()) || "CDR".equals(market.getName())) {
            screen = "CDR".equals(market.getName()) ? MarketCDRScreen.class : MarketHLTScreen.class;
            startActivity(new Intent(getActivity(), screen).putExtras(bundle));
            return;
        }
        ArrayList<MarketVo> children = MarketManager.get().getChildList(market.getName());
        int type = children.isEmpty() ? market.getType() : children.get(0).getType();
        if (type == Functions.TYPE_FUTURES) {
            screen = FuturesActivity.class;
        } else if (type == Functions.TYPE_OPTION) {
            bundle.putString("code", MarketManager.get().getMarketCode(market.getName()));
            bundle.putString("name", market.getName());
            screen = OptionListNewActivity.class;
        }
        startActivity(new Intent(getActivity(), screen).putExtras(bundle));
    }

    @Override
    public void setCurrentScreen(ScreenState state) {
        super.setCurrentScreen(state);
        if (listView != null) {
            listView.setBackgroundColor(state == ScreenState.WHITE ? 0xffffffff : 0xff1c1e22);
        }
    }
}
