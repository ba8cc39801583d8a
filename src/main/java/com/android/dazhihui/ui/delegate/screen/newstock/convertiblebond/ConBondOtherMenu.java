/*
 * Shows a list of extra convertible-bond menu entries and opens a screen for the one picked. The
 * labels come from one of two string arrays chosen by TradeSession.accountType and cached on first
 * use. A click compares the row's text with known string resources, fills a Bundle with integer
 * codes and the label, then starts either NewStockFragmentActivity or ReSaleActivity with it.
 */
package com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.ChildText4Adapter;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.ReSaleActivity;

public class ConBondOtherMenu extends DelegateBaseFragment {
    public ChildText4Adapter adapter;
    public ListView lv;
    private String[] menuItems;
    private View view;

    /**
     * Loads once and caches the result; any accountType other than 0 gets the margin array. The
     * cache is not reloaded if accountType changes while this fragment lives.
     */
    private String[] getMenuItems() {
        if (this.menuItems == null) {
            if (TradeSession.accountType == 0) {
                this.menuItems = getResources().getStringArray(R.array.ConvertibleBondOtherMenu);
            } else {
                this.menuItems = getResources().getStringArray(R.array.MarginConvertibleBondOtherMenu);
            }
        }
        return this.menuItems;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.trade_query_menu_layout, container, false);
        this.lv = (ListView) this.view.findViewById(R.id.lv);
        this.adapter = new ChildText4Adapter(getActivity(), getMenuItems());
        this.lv.setAdapter(this.adapter);
        this.lv.setOnItemClickListener(new ItemClickListener());
        return this.view;
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        ItemClickListener() {
        }

        @Override // android.widget.AdapterView.OnItemClickListener
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            // Dispatch uses the row's visible text read from child_tv, not its position, so array
            // order does not matter but each label must equal its string resource exactly.
            String text = ((TextView) itemView.findViewById(R.id.child_tv)).getText().toString();
            Bundle bundle = new Bundle();
            Resources r = ConBondOtherMenu.this.getResources();
            // Every branch starts with this type value; the ZG and HS branches overwrite it with 0
            // and 1 for ReSaleActivity.
            bundle.putInt("type", 8192);
            // Query branches pass id_Mark chosen by account type, a mark_type and the label as
            // name_Mark. The PHCX and PSQYCX id_Mark values match the category values
            // ConBondFragmentMain passes for position codes 2 and 8.
            if (text.equals(r.getString(R.string.ConvertibleBondMenu_RGXX))) {
                if (TradeSession.accountType == 0) {
                    bundle.putInt("id_Mark", 12926);
                } else {
                    bundle.putInt("id_Mark", 12940);
                }
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", text);
                ConBondOtherMenu.this.startScreen(NewStockFragmentActivity.class, bundle);
            } else if (text.equals(r.getString(R.string.ConvertibleBondMenu_ZQCX))) {
                // This branch sets no id_Mark, only a mark_type value that no other branch uses.
                bundle.putInt("mark_type", 4662);
                bundle.putString("name_Mark", text);
                ConBondOtherMenu.this.startScreen(NewStockFragmentActivity.class, bundle);
            } else if (text.equals(r.getString(R.string.ConvertibleBondMenu_YXJ))) {
                if (TradeSession.accountType == 0) {
                    bundle.putInt("id_Mark", 18406);
                } else {
                    bundle.putInt("id_Mark", 18408);
                }
                bundle.putInt("mark_type", 2);
                bundle.putString("name_Mark", text);
                ConBondOtherMenu.this.startScreen(NewStockFragmentActivity.class, bundle);
            } else if (text.equals(r.getString(R.string.ConvertibleBondMenu_PHCX))) {
                if (TradeSession.accountType == 0) {
                    bundle.putInt("id_Mark", 11148);
                } else {
                    bundle.putInt("id_Mark", 12510);
                }
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", text);
                ConBondOtherMenu.this.startScreen(NewStockFragmentActivity.class, bundle);
            } else if (text.equals(r.getString(R.string.ConvertibleBondMenu_PSQYCX))) {
                if (TradeSession.accountType == 0) {
                    bundle.putInt("id_Mark", 12556);
                } else {
                    bundle.putInt("id_Mark", 12558);
                }
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", text);
                ConBondOtherMenu.this.startScreen(NewStockFragmentActivity.class, bundle);
            } else if (text.equals(r.getString(R.string.ConvertibleBondMenu_ZG))) {
                bundle.putInt("type", 0);
                ConBondOtherMenu.this.startScreen(ReSaleActivity.class, bundle);
            } else if (text.equals(r.getString(R.string.ConvertibleBondMenu_HS))) {
                bundle.putInt("type", 1);
                ConBondOtherMenu.this.startScreen(ReSaleActivity.class, bundle);
            }
        }
    }
}
