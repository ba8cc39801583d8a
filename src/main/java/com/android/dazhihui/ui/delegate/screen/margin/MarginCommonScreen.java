/*
 * Hosts a five-tab margin trading screen (buy, sell, cancel, holdings, query) that shows one
 * fragment per tab inside a single container. init inflates the layout and keeps the launch
 * extras. It binds all tab views to one shared click listener, then reads the extras, which pick
 * the first tab and give the stock code, account and price. Every switch goes through showTab,
 * which restyles the tabs and header title via updateTabs and hides the previous fragment. It then
 * shows or adds the new tab's fragment, tagged with the tab index so each tab's fragment is
 * reused. The header's refresh button reloads whichever fragment is current.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;

public class MarginCommonScreen extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    /**
     * Set to tabLabels on each updateTabs call; holds the texts drawn on the five tab views, index
     * for index.
     */
    private String[] tabTitles;
    private final String[] tabLabels = new String[]{"买入", "卖出", "撤单", "持仓", "查询"};
    private TextView[] tabViews;
    /**
     * Index of the shown tab, 0 for buy through 4 for query; it also serves as the fragment tag
     * and selects the header title.
     */
    private int currentTab = 0;
    public LinearLayout menuLayout;
    private FragmentManager fragmentManager;
    private BaseFragment currentFragment;
    /**
     * Tab shown by the previous showTab call, used only to pick the slide direction when an
     * animated switch is requested.
     */
    private int lastTab;
    private Bundle arguments;
    public String stockCode;
    public String account;
    public String price;
    public DzhHeader header;

    /**
     * One instance serves all five tab views and maps the clicked view id to a tab index. Clicking
     * the tab already shown returns early, so nothing is reloaded.
     */
    class TabClickListener implements View.OnClickListener {
        TabClickListener() {
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_buy) {
                if (MarginCommonScreen.this.currentTab == 0) {
                    return;
                }
                MarginCommonScreen.this.currentTab = 0;
            } else if (id == R.id.tv_sell) {
                if (MarginCommonScreen.this.currentTab == 1) {
                    return;
                }
                MarginCommonScreen.this.currentTab = 1;
            } else if (id == R.id.tv_cancel) {
                if (MarginCommonScreen.this.currentTab == 2) {
                    return;
                }
                MarginCommonScreen.this.currentTab = 2;
            } else if (id == R.id.tv_cc) {
                if (MarginCommonScreen.this.currentTab == 3) {
                    return;
                }
                MarginCommonScreen.this.currentTab = 3;
            } else if (id == R.id.tv_search) {
                if (MarginCommonScreen.this.currentTab == 4) {
                    return;
                }
                MarginCommonScreen.this.currentTab = 4;
            }
            // A buy or sell entrust fragment being left gets onLeave before it is hidden. For a
            // view id not matched above, currentTab is unchanged and the current tab is simply
            // shown again.
            if (MarginCommonScreen.this.currentFragment instanceof MarginCommonEntrust) {
                ((MarginCommonEntrust) MarginCommonScreen.this.currentFragment).onLeave();
            }
            MarginCommonScreen.this.showTab(MarginCommonScreen.this.currentTab, false);
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_common_stock_layout);
        // Kept for readArguments, which reads it without a null check, so the launching intent
        // must carry extras.
        this.arguments = getIntent().getExtras();
        initViews();
        // Order matters: readArguments ends by calling showTab, which needs the tab views from
        // initViews and the listeners already in place.
        bindTabListeners();
        readArguments();
    }

    private void initViews() {
        this.header = (DzhHeader) findViewById(R.id.trade_header);
        this.menuLayout = (LinearLayout) findViewById(R.id.ll_festmenu);
        this.tabViews = new TextView[5];
        this.tabViews[0] = (TextView) findViewById(R.id.tv_buy);
        this.tabViews[1] = (TextView) findViewById(R.id.tv_sell);
        this.tabViews[2] = (TextView) findViewById(R.id.tv_cancel);
        this.tabViews[3] = (TextView) findViewById(R.id.tv_cc);
        this.tabViews[4] = (TextView) findViewById(R.id.tv_search);
        // The holdings tab is always shown.
        this.tabViews[3].setVisibility(View.VISIBLE);
    }

    public void updateTabs() {
        // Every tab is reset to black 15sp text, then only the current one is drawn in the blue
        // colour at 18sp; for example, currentTab 1 highlights just the sell tab.
        this.tabTitles = this.tabLabels;
        for (int i = 0; i < this.tabViews.length; i++) {
            this.tabViews[i].setText(this.tabTitles[i]);
            this.tabViews[i].setTextColor(Color.BLACK);
            this.tabViews[i].setTextSize(15.0f);
            if (this.currentTab == i) {
                this.tabViews[i].setTextColor(getResources().getColor(R.color.bule_color));
                this.tabViews[i].setTextSize(18.0f);
            }
        }
        switch (this.currentTab) {
            case 0:
                DzhHeader dzhHeader;
                String str;
                // these market flags use the short title without the "普通" prefix
                if (AppConfig.getMarketFlag() != 8606 && AppConfig.getMarketFlag() != 8623 && AppConfig.getMarketFlag() != 8646 && AppConfig.getMarketFlag() != 8663) {
                    dzhHeader = this.header;
                    str = "普通买入";
                    dzhHeader.setTitle(str);
                    return;
                }
                dzhHeader = this.header;
                str = "买入";
                dzhHeader.setTitle(str);
                return;
            case 1:
                DzhHeader dzhHeader2;
                String str2;
                if (AppConfig.getMarketFlag() != 8606 && AppConfig.getMarketFlag() != 8623 && AppConfig.getMarketFlag() != 8646 && AppConfig.getMarketFlag() != 8663) {
                    dzhHeader2 = this.header;
                    str2 = "普通卖出";
                    dzhHeader2.setTitle(str2);
                    return;
                }
                dzhHeader2 = this.header;
                str2 = "卖出";
                dzhHeader2.setTitle(str2);
                return;
            // Cancel, holdings and query use the same title whatever the market flag.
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

    private void readArguments() {
        // Bundle.getInt returns 0 when "type" is absent, so a launch without it opens the buy tab.
        this.currentTab = this.arguments.getInt("type");
        this.stockCode = this.arguments.getString("scode");
        // Copied to a static field on MarginCommonEntrust so the entrust fragments created later
        // can read the code.
        MarginCommonEntrust.stockCode = this.stockCode;
        this.account = this.arguments.getString("saccount");
        this.price = this.arguments.getString("sprice");
        this.header.setup(this, this);
        // The tab menu is hidden only when the screen opens on the cancel or query tab; for tabs
        // 0, 1 and 3 its visibility is left as in the layout, and no later tab switch in this
        // class changes it.
        if (this.currentTab == 2 || this.currentTab == 4) {
            this.menuLayout.setVisibility(View.GONE);
        }
        // Assigned before showTab, which skips all fragment work while fragmentManager is null.
        this.fragmentManager = getSupportFragmentManager();
        showTab(this.currentTab, false);
    }

    private void bindTabListeners() {
        TabClickListener listener = new TabClickListener();
        for (TextView tabView : this.tabViews) {
            tabView.setOnClickListener(listener);
        }
    }

    /**
     * Builds a fresh fragment for a tab index. Buy and sell share MarginCommonEntrust, told apart
     * by the "type" argument 0 or 1. Any index outside 0 to 4 yields null.
     */
    private BaseFragment createFragment(int cur) {
        BaseFragment fragment = null;
        BaseFragment resault = null;
        switch (cur) {
            case 0:
                resault = new MarginCommonEntrust();
                Bundle args = new Bundle();
                args.putInt("type", 0);
                resault.setArguments(args);
                fragment = resault;
                break;
            case 1:
                resault = new MarginCommonEntrust();
                args = new Bundle();
                args.putInt("type", 1);
                resault.setArguments(args);
                fragment = resault;
                break;
            case 2:
                // A non-zero list show mode gives MarginCancel; mode 0 instead shows
                // MarginQueryFragment with category 12140.
                if (AppConfig.getListShowMode() != 0) {
                    fragment = new MarginCancel();
                    break;
                }
                resault = new MarginQueryFragment();
                args = new Bundle();
                args.putInt("category", 12140);
                resault.setArguments(args);
                fragment = resault;
                break;
            case 3:
                resault = new MarginCapitalHold();
                fragment = resault;
                break;
            case 4:
                resault = new MarginCommonQueryMenu();
                fragment = resault;
                break;
        }

        return fragment;
    }

    /**
     * Public entry for switching tabs from outside this class, always without animation.
     */
    public void selectTab(int cur) {
        showTab(cur, false);
    }

    private void showTab(int cur, boolean toLeft) {
        // The soft-input mode is set on every switch, before the new fragment is shown.
        getWindow().setSoftInputMode(3);
        this.currentTab = cur;
        updateTabs();
        BaseFragment oldCurrent = this.currentFragment;
        // Null only before readArguments assigns it; in that case just the tab styling and title
        // are updated.
        if (this.fragmentManager != null) {
            this.currentFragment = findFragment(this.fragmentManager, cur);
            FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
            // Every call in this class passes false, so no custom animation is set. When true,
            // moving to a lower index than lastTab slides right, otherwise left.
            if (toLeft) {
                if (this.lastTab > cur) {
                    fragmentTransaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit);
                } else {
                    fragmentTransaction.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit);
                }
            }
            // The fragment being left stops its requests and is hidden, not removed, so it is
            // still there for the next visit.
            if (oldCurrent != null) {
                oldCurrent.stopRequests();
                fragmentTransaction.hide(oldCurrent);
            }
            if (this.currentFragment.isAdded()) {
                fragmentTransaction.show(this.currentFragment);
            } else {
                // Added with the tab index as tag, the same tag findFragment looks up; for
                // example, tab 3 is created once and afterwards only shown.
                fragmentTransaction.add(R.id.trade_content, this.currentFragment, "" + cur);
            }
            this.lastTab = cur;
            if (this.currentFragment != null) {
                this.currentFragment.restartRequests();
            }
            // commitAllowingStateLoss lets the switch commit even after the activity state has
            // been saved.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private BaseFragment findFragment(FragmentManager fm, int cur) {
        BaseFragment fragment = (BaseFragment) fm.findFragmentByTag("" + cur);
        if (fragment == null) {
            return createFragment(cur);
        }
        return fragment;
    }

    @Override
    public void onBackPressed() {
        // While buy or sell is shown, Back only pauses that fragment's requests and the activity
        // stays open; other tabs fall through to the default Back handling.
        if (this.currentFragment instanceof MarginCommonEntrust) {
            ((MarginCommonEntrust) this.currentFragment).pauseRequests();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onHeaderButtonClick(View view) {
        // The header button's tag selects the action: 0 closes the screen, 3 reloads the current
        // tab's fragment, and other tags do nothing. True is returned in every case.
        switch (((Integer) view.getTag()).intValue()) {
            case 0:
                finish();
                break;
            case 3:
                switch (this.currentTab) {
                    case 0:
                    case 1:
                        ((MarginCommonEntrust) this.currentFragment).refresh();
                        break;
                    // Which refresh applies depends on the fragment createFragment chose from the
                    // list show mode. The query tab, 4, has no case here, so refresh does nothing
                    // on it.
                    case 2:
                        if (this.currentFragment instanceof MarginCancel) {
                            ((MarginCancel) this.currentFragment).refresh();
                            break;
                        }
                        if (this.currentFragment instanceof MarginQueryFragment) {
                            ((MarginQueryFragment) this.currentFragment).refreshData();
                        }
                        break;
                    case 3:
                        ((MarginCapitalHold) this.currentFragment).refresh(false);
                        break;
                }
        }
        return true;
    }

    @Override
    public void setHeader(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        // The header gets this activity as listener and the refresh icon. showTab later calls
        // header.setTitle with the shown tab's own title.
        headerConfig.style = 8232;
        headerConfig.listener = this;
        headerConfig.title = "撤单";
        headerConfig.rightIcon = getResources().getDrawable(R.drawable.icon_refresh);
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        this.header.refresh();
    }
}
