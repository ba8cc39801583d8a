/*
 * Shows a menu of trade query entries whose labels come from a string array chosen by menuType,
 * which is read from the arguments. A tap matches the tapped label against string resources and
 * opens either TradeQueryActivity with a bundle or a dedicated screen. Under list show mode 0 the
 * bundle carries id_Mark, mark_type 1 and name_Mark; otherwise it carries only category. For the
 * first four entries, a technology-type menu (type 3 or 4, or type 2 when technology query is
 * supported) swaps in other ids and adds special_flag = menuType.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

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
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockPhcx;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockZqcx;
import com.android.dazhihui.util.AppConfig;

public class TradeQueryMenu extends DelegateBaseFragment {
    private View rootView;
    private int menuType;//0 普通查询  1 国债查询
    /**
     * Cached after the first getMenuItems call; menu types 2, 3 and 4 share one array, and any
     * other type outside 0–4 leaves it null.
     */
    private String[] menuItems;

    private String[] getMenuItems() {
        // Loaded only once, so a later change to menuType does not reload the labels.
        if (menuItems == null) {
            if (menuType == 0) {
                this.menuItems = getResources().getStringArray(R.array.TradeQueryMenu);
            } else if (menuType == 1) {
                this.menuItems = getResources().getStringArray(R.array.TradeQueryMenu_NationalDebt);
            } else if (menuType == 2||menuType == 3||menuType == 4) {
                menuItems = getResources().getStringArray(R.array.tradeTechnology_queryMenu);
            }
        }
        return menuItems;
    }

    public ListView listView;
    public ChildText4Adapter adapter;


    @Override
    public void readArguments() {
        Bundle data = getArguments();
        // A missing "type" key gives 0, the ordinary menu; without arguments menuType also stays
        // 0.
        if (data != null) menuType = data.getInt("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.trade_query_menu_layout, container, false);
        listView = (ListView) rootView.findViewById(R.id.lv);
        // getMenuItems depends on menuType, so readArguments must have run before the view is
        // built.
        adapter = new ChildText4Adapter(getActivity(), getMenuItems());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new MenuClickListener());
        return rootView;
    }

    class MenuClickListener implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Dispatch uses the tapped label text, not the position, so a label must equal its
            // string resource exactly. Text that matches no branch does nothing.
            TextView textView = (TextView) view.findViewById(R.id.child_tv);
            String string = textView.getText().toString();
            Bundle bundle = new Bundle();
            Resources res = getResources();
            if (string.equals(res.getString(R.string.TradeQueryMenu_DRCJ))) {
                // Show mode 0 opens TradeQueryActivity with id_Mark, mark_type and name_Mark.
                // Other modes open TradeQueryActivity with only category, which never takes the technology
                // branch.
                if (AppConfig.getListShowMode() == 0) {
                    // For example, type 2 without technology support falls to id 11140 and sends
                    // no special_flag; type 3 always takes 22066 with special_flag 3.
                    if ((menuType == 2 && AppConfig.isSupportTechnologyQuery())||menuType == 3||menuType == 4) {
                        bundle.putInt("id_Mark", 22066);
                        bundle.putInt("special_flag", menuType);
                    } else {
                        bundle.putInt("id_Mark", 11140);
                    }
                    bundle.putInt("mark_type", 1);
                    bundle.putString("name_Mark", string);
                    startScreen(TradeQueryActivity.class, bundle);
                } else {
                    bundle.putInt("category", 11140);
                    startScreen(TradeQueryActivity.class, bundle);
                }
            } else if (string.equals(res.getString(R.string.TradeQueryMenu_DRWT))) {
                if (AppConfig.getListShowMode() == 0) {
                    // Same technology rule as above: 22064 replaces 11134.
                    if ((menuType == 2 && AppConfig.isSupportTechnologyQuery())||menuType == 3||menuType == 4) {
                        bundle.putInt("id_Mark", 22064);
                        bundle.putInt("special_flag", menuType);
                    } else {
                        bundle.putInt("id_Mark", 11134);
                    }
                    bundle.putInt("mark_type", 1);
                    bundle.putString("name_Mark", string);
                    startScreen(TradeQueryActivity.class, bundle);
                } else {
                    bundle.putInt("category", 11134);
                    startScreen(TradeQueryActivity.class, bundle);
                }
            } else if (string.equals(res.getString(R.string.TradeQueryMenu_LSCJ))) {
                if (AppConfig.getListShowMode() == 0) {
                    // The history entries use the small ids 4 (trades) and 3 (orders) on the
                    // technology path, in place of 11142 and 11136.
                    if ((menuType == 2 && AppConfig.isSupportTechnologyQuery())||menuType == 3||menuType == 4) {
                        bundle.putInt("id_Mark", 4);
                        bundle.putInt("special_flag", menuType);
                    } else {
                        bundle.putInt("id_Mark", 11142);
                    }
                    bundle.putInt("mark_type", 1);
                    bundle.putString("name_Mark", string);
                    startScreen(TradeQueryActivity.class, bundle);
                } else {
                    bundle.putInt("category", 11142);
                    startScreen(TradeQueryActivity.class, bundle);
                }
            } else if (string.equals(res.getString(R.string.TradeQueryMenu_LSWT))) {
                if (AppConfig.getListShowMode() == 0) {
                    if ((menuType == 2 && AppConfig.isSupportTechnologyQuery())||menuType == 3||menuType == 4) {
                        bundle.putInt("id_Mark", 3);
                        bundle.putInt("special_flag", menuType);
                    } else {
                        bundle.putInt("id_Mark", 11136);
                    }
                    bundle.putInt("mark_type", 1);
                    bundle.putString("name_Mark", string);
                    startScreen(TradeQueryActivity.class, bundle);
                } else {
                    bundle.putInt("category", 11136);
                    startScreen(TradeQueryActivity.class, bundle);
                }
            } else if (string.equals(res.getString(R.string.TradeQueryMenu_PH))) {
                // When SUPPORT_NEW_NEWSTOCK is true, both new-stock entries open their own screens
                // with no bundle, whatever the list show mode.
                if (getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                    startScreen(NewStockPhcx.class);
                } else {
                    if (AppConfig.getListShowMode() == 0) {
                        bundle.putInt("id_Mark", 11148);
                        bundle.putInt("mark_type", 1);
                        bundle.putString("name_Mark", string);
                        startScreen(TradeQueryActivity.class, bundle);
                    } else {
                        bundle.putInt("category", 11148);
                        startScreen(TradeQueryActivity.class, bundle);
                    }
                }
            } else if (string.equals(res.getString(R.string.TradeQueryMenu_ZQ))) {
                if (getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                    startScreen(NewStockZqcx.class);
                } else {
                    if (AppConfig.getListShowMode() == 0) {
                        bundle.putInt("id_Mark", 12024);
                        bundle.putInt("mark_type", 1);
                        // Market flag 8661 titles the screen with the NewStockMenu_ZQCX string
                        // instead of the tapped label.
                        if (AppConfig.getMarketFlag() == 8661) {
                            bundle.putString("name_Mark", res.getString(R.string.NewStockMenu_ZQCX));
                        } else {
                            bundle.putString("name_Mark", string);
                        }
                        startScreen(TradeQueryActivity.class, bundle);
                    } else {
                        bundle.putInt("category", 12024);
                        startScreen(TradeQueryActivity.class, bundle);
                    }
                }
            } else if (string.equals(res.getString(R.string.TradeQueryMenu_ZJLS))) {
                // This entry and the next three ignore the list show mode and always use the
                // id_Mark form.
                bundle.putInt("id_Mark", 11150);
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", string);
                startScreen(TradeQueryActivity.class,bundle);
            } else if (string.equals(res.getString(R.string.TradeQueryMenu_JGD))) {
                bundle.putInt("id_Mark", 11152);
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", string);
                startScreen(TradeQueryActivity.class, bundle);
            } else if (string.equals(res.getString(R.string.TradeQueryMenu_WDQHGCX))) {
                bundle.putInt("id_Mark", 12410);
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", string);
                startScreen(TradeQueryActivity.class, bundle);
            } else if (string.equals(res.getString(R.string.TradeQueryMenu_DZD))) {
                bundle.putInt("id_Mark", 11164);
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", string);
                startScreen(TradeQueryActivity.class, bundle);
            }  else if (string.equals(res.getString(R.string.TradeQueryMenu_GDZL))) {
                // The shareholder entry opens ShareholderInfo with no bundle.
                startScreen(ShareholderInfo.class);
            }
        }
    }

}
