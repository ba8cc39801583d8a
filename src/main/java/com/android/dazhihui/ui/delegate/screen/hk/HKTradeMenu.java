package com.android.dazhihui.ui.delegate.screen.hk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;

/**
 * Page 14 of the trade tab (港股): the two Hong Kong connect trade menus, 沪港通 and 深港通, each
 * opening GgtTradeMenu with its "sh_sz_type" (0/1) and the row's label as title.
 */
public class HKTradeMenu extends DelegateBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final String[] items = new String[]{getString(R.string.TradeMenu_GgtTrade), getString(R.string.TradeMenu_SgtTrade)};
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle b = new Bundle();
                b.putInt("sh_sz_type", position);
                b.putString("title", items[position]);
                startScreen(GgtTradeMenu.class, b);
            }
        });
        return list;
    }
}
