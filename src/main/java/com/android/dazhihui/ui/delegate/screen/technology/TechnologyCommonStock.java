/*
 * Hosts a row of up to five tabs and shows one fragment per tab in a shared content area. init
 * reads the launch extras, binds the tabs and header, then setupContent picks the starting tab
 * from the "name" extra, defaulting to the first menu entry. showFragment records the tab name,
 * restyles the tabs, finds the fragment by tag or creates it, hides and pauses the previous one,
 * and shows and restarts the new one. The currentName and currentFragment fields are shared by the
 * tab clicks, the back key and the header refresh button, which all dispatch on them.
 */
package com.android.dazhihui.ui.delegate.screen.technology;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCancel;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryMenu;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;

public class TechnologyCommonStock extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    /**
     * These initial labels are replaced in initViews by a resource array, and that array's length
     * decides how many tabs are shown.
     */
    private String[] menuNames = {"盘后定价买", "盘后定价卖"};
    private TextView[] tabViews;
    private DzhHeader header;
    /**
     * Set from menuNames on each refreshTabs call and used to label tabs and hide the extra ones.
     */
    private String[] currentMenuNames;//当前所有
    /**
     * Name of the selected tab; it also serves as the fragment tag and the header title, and is
     * compared against resource strings in createFragment and onHeaderButtonClick.
     */
    private String currentName = "";
    private BaseFragment currentFragment;
    private FragmentManager fragmentManager;

    /**
     * 获取上一个页面启动本页面的时候传入的数据
     */
    private Bundle intentExtras;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        this.setContentView(R.layout.trade_common_stock_layout);

        // Must be read before setupContent, which takes the starting tab name from the "name"
        // extra.
        intentExtras = getIntent().getExtras();

        // Order matters: initViews fills tabViews and menuNames, setListeners iterates tabViews,
        // and setupContent needs menuNames[0] as its default and the bound header.
        initViews();
        setListeners();
        setupContent();
    }

    private void initViews() {
        header = (DzhHeader) findViewById(R.id.trade_header);

        //空数组长度一定要和下面实际所用的个数相等
        tabViews = new TextView[5];
        tabViews[0] = (TextView) findViewById(R.id.tv_buy);
        tabViews[1] = (TextView) findViewById(R.id.tv_sell);
        tabViews[2] = (TextView) findViewById(R.id.tv_cancel);
        tabViews[3] = (TextView) findViewById(R.id.tv_cc);
        tabViews[4] = (TextView) findViewById(R.id.tv_search);

        menuNames = getResources().getStringArray(R.array.tradeTechnologyMenu);
        // Default selection; setupContent may override it with the caller's "name" extra.
        currentName = menuNames[0];
    }

    /**
     * 将tabs按现有数组中的元素进行展示
     */
    public void refreshTabs() {
        currentMenuNames = menuNames;
        for (int i = 0; i < tabViews.length; i++) {
            // Tabs past the end of the menu array are hidden, e.g. a 3-entry array hides tabs 3
            // and 4 of the five.
            if (i >= currentMenuNames.length) {
                //若超出先前计算出的大小，则tab不显示
                tabViews[i].setVisibility(View.GONE);
            } else {
                tabViews[i].setText(currentMenuNames[i]);
                tabViews[i].setTextColor(Color.BLACK);
                tabViews[i].setTextSize(15.0f);

                // The selected tab turns blue at 18sp; every tab was set to black at 15sp just
                // above, so only the current one stays highlighted.
                if (currentName.equals(currentMenuNames[i])) {
                    tabViews[i].setTextColor(getResources().getColor(R.color.bule_color));
                    tabViews[i].setTextSize(18.0f);
                }

            }
        }
        // Replaces the title set in configureHeader with the current tab name.
        header.setTitle(currentName);
    }

    private void setupContent() {
        if (intentExtras != null) {
            currentName = intentExtras.getString("name", menuNames[0]);
        }

        // header.setup must run before showFragment, because refreshTabs sets the header title.
        header.setup(this, this);
        fragmentManager = getSupportFragmentManager();


        showFragment(currentName);
    }

    private void setListeners() {
        TabClickListener l = new TabClickListener();
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setOnClickListener(l);
        }
    }


    @Override
    public void onBackPressed() {
        // Entrust fragments handle the back key themselves; any other fragment gets the default
        // activity behaviour.
        if (currentFragment instanceof TechnologyEntrust) {
            ((TechnologyEntrust) currentFragment).handleBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    private BaseFragment createFragment(String name) {
        BaseFragment fragment = null;

        // Buy and sell both use TechnologyEntrust and are told apart by the "type" argument, 0 or
        // 1.
        if (getResources().getString(R.string.tradeTechnology_buy).equals(name)) {
            fragment = new TechnologyEntrust();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 0);
            fragment.setArguments(bundle);
        } else if (getResources().getString(R.string.tradeTechnology_sell).equals(name)) {
            fragment = new TechnologyEntrust();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            fragment.setArguments(bundle);
        } else if (getResources().getString(R.string.tradeTechnology_cancel).equals(name)) {
            // List mode 0 uses TradeQueryFragment with a "category" value, plus a "type" for one
            // market flag; any other mode uses TradeCancel without arguments.
            if (AppConfig.getListShowMode() == 0) {
                fragment = new TradeQueryFragment();
                Bundle bundle = new Bundle();
                if (AppConfig.isSupportTechnologyQuery()) {
                    bundle.putInt("category", 2);
                    if (AppConfig.getMarketFlag() == 8659)
                        bundle.putInt("type", 4);
                } else {
                    bundle.putInt("category", 11132);
                }
                fragment.setArguments(bundle);
            } else {

                fragment = new TradeCancel();
            }
        } else if (getResources().getString(R.string.tradeTechnology_query).equals(name)) {
            fragment = new TradeQueryMenu();
            Bundle bundle = new Bundle();
            if (AppConfig.getMarketFlag() == 8659) {
                bundle.putInt("type", 4);
            } else {
                bundle.putInt("type", 2);
            }
            fragment.setArguments(bundle);
        }

        // Null when the name matches none of the four resource strings; showFragment then only
        // hides the previous fragment.
        return fragment;
    }

    private void showFragment(String name) {

        currentName = name;
        refreshTabs();
        BaseFragment pre = currentFragment;

        // fragmentManager is assigned in setupContent; until then only the tabs and title are
        // refreshed.
        if (fragmentManager != null) {
            currentFragment = findOrCreateFragment(fragmentManager, name);

            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // The previous fragment stops its requests and is hidden rather than removed, so it
            // keeps its state and tag for reuse.
            if (pre != null) {
                pre.stopRequests();
                transaction.hide(pre);
            }

            // A new fragment is added with its name as tag, so findOrCreateFragment finds it next
            // time; one already added is shown again.
            if (currentFragment != null && !currentFragment.isAdded()) {
                transaction.add(R.id.trade_content, currentFragment, name);
            } else if (currentFragment != null) {
                transaction.show(currentFragment);
            }

            if (currentFragment != null) {
                currentFragment.restartRequests();
            }

            transaction.commit();
        }
    }

    private BaseFragment findOrCreateFragment(FragmentManager fm, String name) {
        // Looks up by tag first, so once a tab's fragment has been added it is reused instead of
        // recreated.
        BaseFragment fragment = (BaseFragment) fm.findFragmentByTag(name);

        if (fragment == null) {
            fragment = createFragment(name);
        }

        return fragment;
    }

    class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tab's text is used as the name, so tab labels must equal the resource strings
            // that createFragment compares.
            String name = ((TextView) v).getText().toString();
            // Clicking the selected tab does nothing; leaving an entrust tab resets it before
            // switching.
            if (!currentName.equals(name)) {
                if (currentFragment instanceof TechnologyEntrust) {
                    ((TechnologyEntrust) currentFragment).reset();
                }
                showFragment(name);
            }
        }
    }

    @Override
    public boolean onHeaderButtonClick(View button) {
        // Tag 0 closes the screen and tag 3 refreshes the current tab's fragment. The buy and sell
        // branches cast directly, relying on createFragment having made a TechnologyEntrust for
        // those names.
        switch ((Integer) button.getTag()) {
            case 0:
                finish();
                break;
            case 3:
                if (getResources().getString(R.string.tradeTechnology_buy).equals(currentName)) {
                    ((TechnologyEntrust) currentFragment).refresh();
                } else if (getResources().getString(R.string.tradeTechnology_sell).equals(currentName)) {
                    ((TechnologyEntrust) currentFragment).refresh();
                } else if (getResources().getString(R.string.tradeTechnology_cancel).equals(currentName)) {
                    if (currentFragment instanceof TradeCancel) {
                        ((TradeCancel) currentFragment).refresh();
                    } else if (currentFragment instanceof TradeQueryFragment) {
                        ((TradeQueryFragment) currentFragment).refreshData();
                    }
                }
                break;
        }
        return true;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        // The title set here is replaced by the tab name once refreshTabs runs.
        config.style = 8232;
        config.listener = this;
        config.title = "撤单";
        config.rightIcon = getResources().getDrawable(R.drawable.icon_refresh);
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);

        // Redraws the header after the base class applies the theme.
        header.refresh();
    }
}
