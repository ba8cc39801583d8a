/*
 * Shows a four-row list of fund menu names and, on a tap, starts the screen class at the same
 * index of a second array, so the names and the classes must stay in the same order.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.ChildText4Adapter;
import com.android.dazhihui.ui.delegate.screen.fund.FundMenu;
import com.android.dazhihui.ui.delegate.screen.fund.IFundMenu;
import com.android.dazhihui.ui.delegate.screen.fund.LOFFundMenu;

/**
 * 基金 page of the trade tab (TradeMainFragment, screen 31200): the fund entries of the trade
 * menus — the fund home (FundActivity), open-end funds (FundMenu), on-exchange funds (IFundMenu)
 * and LOF funds (LOFFundMenu).
 */
public class FundTabFragment extends DelegateBaseFragment {
    /**
     * menuItems and screens are parallel arrays: list position n opens screens[n]. Adding or
     * reordering an entry means changing both arrays, or a tap opens the wrong screen.
     */
    private final String[] menuItems = {"基金首页", "开放式基金", "场内基金", "LOF基金"};
    private final Class<?>[] screens = {FundActivity.class, FundMenu.class, IFundMenu.class, LOFFundMenu.class};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trade_query_menu_layout, container, false);
        ListView lv = (ListView) view.findViewById(R.id.lv);
        lv.setAdapter(new ChildText4Adapter(getActivity(), this.menuItems));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The tapped position indexes screens directly. For example, the second row
                // (position 1) starts FundMenu.
                startScreen(screens[position]);
            }
        });
        return view;
    }
}
