/*
 * Shows the five query labels in a list and, on a tap, builds that row's page arguments and opens
 * NewStockFragmentActivity with them. The row's position picks the function id ("id_Mark") and the
 * page kind ("mark_type"), and the label goes along as "name_Mark".
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.ChildText4Adapter;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;

/**
 * 新股 "其他" tab (NewStockFragmentMain, NewStockTwoMainActivity): the new-stock twin of
 * ConBondOtherMenu. Each entry opens NewStockFragmentActivity on the page kind and function of
 * the normal account, or of the credit account when that one is logged in.
 */
public class NewStockOtherMenu extends DelegateBaseFragment {
    /**
     * Order matters: openMenuItem switches on the list position, so reordering these labels
     * changes which page each row opens.
     */
    private final String[] menuItems = {"认购信息", "中签查询", "申购优先级设置", "配号查询", "配售权益查询"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trade_query_menu_layout, container, false);
        ListView lv = (ListView) view.findViewById(R.id.lv);
        lv.setAdapter(new ChildText4Adapter(getActivity(), this.menuItems));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                openMenuItem(position);
            }
        });
        return view;
    }

    private void openMenuItem(int position) {
        // Any account type other than 0 counts as credit here and picks the second id of each
        // pair; for example, 认购信息 opens 12940 instead of 12926.
        boolean credit = TradeSession.accountType != 0;
        Bundle bundle = new Bundle();
        bundle.putString("name_Mark", this.menuItems[position]);
        switch (position) {
            case 0:
                bundle.putInt("id_Mark", credit ? 12940 : 12926);
                bundle.putInt("mark_type", 1);
                break;
            // 中签查询 sends only page kind 4662, whose page (NewStockZqcxNew) chooses 12024 or 12522
            // by itself.
            case 1:
                bundle.putInt("mark_type", 4662);
                break;
            case 2:
                bundle.putInt("id_Mark", credit ? 18408 : 18406);
                bundle.putInt("mark_type", 2);
                break;
            case 3:
                bundle.putInt("id_Mark", credit ? 12510 : 11148);
                bundle.putInt("mark_type", 1);
                break;
            // Position 4, 配售权益查询, lands here.
            default:
                bundle.putInt("id_Mark", credit ? 12558 : 12556);
                bundle.putInt("mark_type", 1);
                break;
        }
        startScreen(NewStockFragmentActivity.class, bundle);
    }
}
