/*
 * Hosts a five-tab stock trading screen (buy, sell, cancel order, holdings, query) over a single
 * fragment container, starting on the tab, stock code, account and price passed in the launching
 * intent's extras. Tab clicks, selectTab and the initial setup all go through switchTab. switchTab
 * highlights the tab, sets the header title, and finds the tab's fragment by its index tag or
 * creates it. It then hides the previous fragment and shows or adds the new one, stopping the old
 * fragment's requests and restarting the new one's. The header's refresh button and the back key
 * are passed on to whichever fragment is current.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

public class TradeCommonStock extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private String[] currentTitles;
    private TextView[] tabViews;
    /**
     * Index order must match tabViews and the currentType values 0 to 4 used by switchTab,
     * createFragment and the header title switch.
     */
    private final String[] tabTitles = new String[]{"买入", "卖出", "撤单", "持仓", "查询"};
    /**
     * Index of the selected tab, 0 to 4; its string form is also the fragment tag, so it links the
     * tab to its cached fragment.
     */
    private int currentType = 0;
    public String stockCode;
    public DzhHeader header;
    public String account;
    public String price;
    private BaseFragment currentFragment;
    /**
     * Tab index before the latest switch; switchTab compares it with the new index to choose the
     * slide direction when animating.
     */
    private int currentIndex;
    private Bundle arguments;
    private FragmentManager fragmentManager;
    /**
     * Read from the intent extras and passed on to both buy and sell fragments; false when the
     * extra is missing.
     */
    private boolean fromTechnologyMenu = false;

    /**
     * Maps each tab view id to its index. Clicking the tab that is already selected returns early,
     * so no statistic is recorded and the fragment is not reshown. Only the first three tabs
     * record a user-action statistic.
     */
    class TabClickListener implements View.OnClickListener {
        TabClickListener() {
        }

        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_buy) {
                if (TradeCommonStock.this.currentType == 0) {
                    return;
                }
                TradeCommonStock.this.currentType = 0;
                Functions.statisticsUserAction("", 1350);
            } else if (id == R.id.tv_sell) {
                if (TradeCommonStock.this.currentType == 1) {
                    return;
                }
                TradeCommonStock.this.currentType = 1;
                Functions.statisticsUserAction("", 1351);
            } else if (id == R.id.tv_cancel) {
                if (TradeCommonStock.this.currentType == 2) {
                    return;
                }
                TradeCommonStock.this.currentType = 2;
                Functions.statisticsUserAction("", 1352);
            } else if (id == R.id.tv_cc) {
                if (TradeCommonStock.this.currentType == 3) {
                    return;
                }
                TradeCommonStock.this.currentType = 3;
            } else if (id == R.id.tv_search) {
                if (TradeCommonStock.this.currentType == 4) {
                    return;
                }
                TradeCommonStock.this.currentType = 4;
            }
            // The entry form is reset before leaving it, so a half-filled buy or sell order is not
            // kept on the hidden fragment.
            if (TradeCommonStock.this.currentFragment instanceof TradeEntrust) {
                ((TradeEntrust) TradeCommonStock.this.currentFragment).reset();
            }
            // Tab clicks always switch without animation.
            TradeCommonStock.this.switchTab(TradeCommonStock.this.currentType, false);
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_common_stock_layout);
        // Extras are kept here because initData reads every start value from this bundle.
        this.arguments = getIntent().getExtras();
        initViews();
        // Must follow initViews: bindTabListeners iterates tabViews, which initViews fills.
        bindTabListeners();
        initData();
    }

    private void initViews() {
        this.header = (DzhHeader) findViewById(R.id.trade_header);
        this.tabViews = new TextView[5];
        this.tabViews[0] = (TextView) findViewById(R.id.tv_buy);
        this.tabViews[1] = (TextView) findViewById(R.id.tv_sell);
        this.tabViews[2] = (TextView) findViewById(R.id.tv_cancel);
        this.tabViews[3] = (TextView) findViewById(R.id.tv_cc);
        this.tabViews[4] = (TextView) findViewById(R.id.tv_search);
        this.tabViews[3].setVisibility(View.VISIBLE);
    }

    /**
     * Resets every tab to black 15sp, then marks only the current one with bule_color at 18sp. The
     * header title follows currentType; for a value outside 0 to 4, no tab is marked and the title
     * stays unchanged.
     */
    public void refreshTabs() {
        this.currentTitles = this.tabTitles;
        for (int i = 0; i < this.tabViews.length; i++) {
            this.tabViews[i].setText(this.currentTitles[i]);
            this.tabViews[i].setTextColor(Color.BLACK);
            this.tabViews[i].setTextSize(15.0f);
            if (this.currentType == i) {
                this.tabViews[i].setTextColor(getResources().getColor(R.color.bule_color));
                this.tabViews[i].setTextSize(18.0f);
            }
        }
        switch (this.currentType) {
            case 0:
                this.header.setTitle("买入");
                return;
            case 1:
                this.header.setTitle("卖出");
                return;
            case 2:
                this.header.setTitle("撤单");
                return;
            case 3:
                this.header.setTitle("持仓");
                return;
            case 4:
                this.header.setTitle("查询");
                return;
            default:
                return;
        }
    }

    private void initData() {
        this.fromTechnologyMenu = this.arguments.getBoolean("isFromTechnologyMenu", false);
        // A missing "type" extra gives 0, so the screen opens on the buy tab.
        this.currentType = this.arguments.getInt("type");
        this.stockCode = this.arguments.getString("scode");
        this.account = this.arguments.getString("saccount");
        this.price = this.arguments.getString("sprice");
        // The header is set up before the first switchTab because refreshTabs writes its title.
        this.header.setup(this, this);
        // Must be set before switchTab; while it is null, switchTab only refreshes the tab labels
        // and adds no fragment.
        this.fragmentManager = getSupportFragmentManager();
        switchTab(this.currentType, false);
    }

    private void bindTabListeners() {
        TabClickListener listener = new TabClickListener();
        for (TextView view : this.tabViews) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * On the buy and sell tabs, the TradeEntrust fragment decides what back does, and the activity
     * is not finished here.
     */
    public void onBackPressed() {
        if (this.currentFragment instanceof TradeEntrust) {
            ((TradeEntrust) this.currentFragment).handleBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Buy and sell share the TradeEntrust class and differ only in their "type" argument (0 or 1).
     * The cancel tab is a TradeQueryFragment with category 11132 when AppConfig.getListShowMode()
     * is 0, and a TradeCancel otherwise. Any index outside 0 to 4 yields null.
     */
    private BaseFragment createFragment(int index) {
        BaseFragment fragment = null;
        Bundle bundle = null;
        switch (index) {
            case 0:
                fragment = new TradeEntrust();
                bundle = new Bundle();
                bundle.putInt("type", 0);
                bundle.putBoolean("isFromTechnologyMenu", this.fromTechnologyMenu);
                fragment.setArguments(bundle);
                break;
            case 1:
                fragment = new TradeEntrust();
                bundle = new Bundle();
                bundle.putInt("type", 1);
                bundle.putBoolean("isFromTechnologyMenu", this.fromTechnologyMenu);
                fragment.setArguments(bundle);
                break;
            case 2:
                if (AppConfig.getListShowMode() == 0) {
                    fragment = new TradeQueryFragment();
                    bundle = new Bundle();
                    bundle.putInt("category", 11132);
                    fragment.setArguments(bundle);
                    break;
                }
                fragment = new TradeCancel();
                break;
            case 3:
                fragment = new CapitalHoldActivity();
                break;
            case 4:
                fragment = new TradeQueryMenu();
                break;
        }
        return fragment;
    }

    /**
     * Public entry for switching tabs from outside the activity; it never animates.
     */
    public void selectTab(int index) {
        switchTab(index, false);
    }

    /**
     * The window's soft input mode is set first, then the tab strip and title are refreshed. The
     * outgoing fragment is hidden and the incoming one is shown or added, all in one committed
     * transaction.
     */
    private void switchTab(int index, boolean animated) {
        getWindow().setSoftInputMode(3);
        this.currentType = index;
        refreshTabs();
        // Captured before currentFragment is overwritten so the old fragment can still be hidden
        // and stopped.
        BaseFragment fromFragment = this.currentFragment;
        if (this.fragmentManager != null) {
            BaseFragment toFragment = findOrCreateFragment(this.fragmentManager, this.currentType);
            this.currentFragment = toFragment;
            FragmentTransaction ft = this.fragmentManager.beginTransaction();
            if (animated) {
                // currentIndex still holds the previous tab here. For example, moving from 3 to 1
                // slides right and moving from 1 to 3 slides left.
                if (this.currentIndex > this.currentType) {
                    ft.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit);
                } else {
                    ft.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit);
                }
            }
            if (fromFragment != null) {
                // Stops the hidden fragment's requests so that only the visible tab keeps polling.
                fromFragment.stopRequests();
                ft.hide(fromFragment);
            }
            // Fragments stay in the manager once added, so returning to a tab shows the same
            // instance with its state instead of rebuilding it.
            if (toFragment.isAdded()) {
                ft.show(toFragment);
            } else {
                // The tag is the tab index as a string ("0" to "4"), which findOrCreateFragment
                // looks up later.
                ft.add(R.id.trade_content, toFragment, this.currentType + "");
            }
            this.currentIndex = index;
            if (this.currentFragment != null) {
                // The new fragment's requests are restarted before the transaction is committed.
                this.currentFragment.restartRequests();
            }
            ft.commit();
        }
    }

    /**
     * Creates a fragment only when none with this index tag is in the manager. Repeated switches
     * to a tab therefore reuse one instance, even for the cancel tab after the list mode changes.
     */
    private BaseFragment findOrCreateFragment(FragmentManager fm, int type) {
        BaseFragment fragment = (BaseFragment) fm.findFragmentByTag(type + "");
        if (fragment == null) {
            return createFragment(type);
        }
        return fragment;
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        // Tag 0 closes the screen and tag 3 refreshes the current tab. Other tags, and the query
        // tab (4), do nothing, and true is returned in every case.
        switch (((Integer) v.getTag()).intValue()) {
            case 0:
                finish();
                break;
            case 3:
                switch (this.currentType) {
                    case 0:
                    case 1:
                        ((TradeEntrust) this.currentFragment).refresh();
                        break;
                    case 2:
                        // The cancel tab can hold either fragment type depending on the list mode,
                        // so the refresh call is chosen by checking the instance.
                        if (this.currentFragment instanceof TradeCancel) {
                            ((TradeCancel) this.currentFragment).refresh();
                            break;
                        } else if (this.currentFragment instanceof TradeQueryFragment) {
                            ((TradeQueryFragment) this.currentFragment).refreshData();
                            break;
                        }
                        break;
                    case 3:
                        ((CapitalHoldActivity) this.currentFragment).refreshData(false);
                        break;
                }
        }
        return true;
    }

    @Override
    public void configureHeader(Context ctx, DzhHeader.HeaderConfig headerConfig) {
        headerConfig.style = 8232;
        headerConfig.listener = this;
        // This is only the starting title; refreshTabs replaces it with the current tab's name
        // during initData.
        headerConfig.title = "撤单";
        headerConfig.rightIcon = getResources().getDrawable(R.drawable.icon_refresh);
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState state) {
        super.applyTheme(state);
        this.header.refresh();
    }
}
