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
import com.android.dazhihui.ui.model.stock.MarketMenuVo;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * Market tab "更多": every entry of the market menu (DataCenter) as a list; a native entry opens
 * its full list (MarketListScreenActivity), a web entry its page.
 */
public class MarketMoreFragment extends BaseFragment {

    private ListView listView;
    private final List<MarketMenuVo.MenuItem> items = new ArrayList<MarketMenuVo.MenuItem>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        MarketMenuVo menu = DataCenter.getInstance().getMarketMenu();
        List<String> names = new ArrayList<String>();
        if (menu != null && menu.data != null && menu.data.indexdb != null) {
            for (MarketMenuVo.MenuItem item : menu.data.indexdb) {
                items.add(item);
                names.add(item.getName());
            }
        }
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
                MarketMenuVo.MenuItem item = items.get(position);
                if ("2".equals(item.getType()) || "3".equals(item.getType())) {
                    StockNavigator.openUrl(getActivity(), item.getUrlPath(), item.getName());
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable("market_vo", new MarketVo(item.getName(), false, false, item.getId()));
                Intent intent = new Intent(getActivity(), MarketListScreenActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        setCurrentScreen(ScreenState.getInstance());
        return listView;
    }

    @Override
    public void setCurrentScreen(ScreenState state) {
        super.setCurrentScreen(state);
        if (listView != null) {
            listView.setBackgroundColor(state == ScreenState.WHITE ? 0xffffffff : 0xff1c1e22);
        }
    }
}
