/*
 * Hosts a swipeable set of market pages under a tab indicator and rebuilds that set from a menu.
 * Lifecycle order matters: onCreate reads the launch arguments, onCreateView finds the pager and
 * indicator, and onActivityCreated wires the adapter and calls loadMenu. loadMenu shows four
 * built-in tabs at once and then asks the server for a menu. handleResponse, netException and
 * handleTimeout all end in refreshTabs, which replaces the fragments array that the inner adapter,
 * the page listener and the request forwarding methods read. Requested jumps to a given kind of
 * page wait in pendingPlateJump and plateOrHsType until a refresh can honour them.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.net.RawResponse;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.StringRequest;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.data.DataCenter;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketMenuVo;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.BrowserFragment;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketChuangYeBanFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketGlobalFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHKFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHSFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHSPlateFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketIndexFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketKCFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketPlateFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketUSFragment;
import com.android.dazhihui.ui.widget.IndexMapper;
import com.android.dazhihui.ui.widget.MyViewPager;
import com.android.dazhihui.ui.widget.TabPageIndicatorNew;
import com.android.dazhihui.ui.widget.adv.AdvManager;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * After each refreshTabs, fragments and tabTitles have the same length and page i of the pager is
 * fragments[i] shown under tabTitles[i].
 */
public class MarketStockFragment extends BaseFragment implements NetworkManager.LifecycleListener {
    /**
     * Set from the launch arguments; when true, loadMenu skips the cache and the server, and
     * refreshTabs always builds the four built-in tabs.
     */
    private boolean ignoreServer = false;
    /**
     * Replaced on every refreshTabs by titles of the same length as fragments; while fragments is
     * null the adapter reports zero pages.
     */
    private String[] tabTitles = new String[]{"自选", "板块", "沪深", "股指", "全球", "其他"};
    private TabPageIndicatorNew tabIndicator;
    private MyViewPager viewPager;
    private MarketPagerAdapter pagerAdapter;
    /**
     * Kind of page a pending jump should select, 0 to 4 as read by selectTabByType; -1 means none.
     */
    private int plateOrHsType = -1;
    /**
     * True while a requested jump still waits for its page; cleared when selectTabByType finds the
     * page or when a refresh with filterRefresh false consumes it.
     */
    private boolean pendingPlateJump;
    /**
     * Pages in tab order, rebuilt by refreshTabs; null until the first refresh, which is how
     * onActivityCreated tells a retained instance from a new one.
     */
    private BaseFragment[] fragments;
    private int currentTabIndex = 0;
    /**
     * Menu request in flight; the network callbacks compare against it by identity so that replies
     * to other requests are ignored.
     */
    private StringRequest menuRequest;
    private FragmentManager childFragmentManager;
    private MarketMenuVo menuVo;
    private List<MarketMenuVo.MenuItem> menuItems;
    /**
     * Tab that refreshTabs moves the pager to: the last server item of type "1" with id 1, or 0
     * for the built-in tabs.
     */
    private int defaultTab = 0;
    private View rootView;
    /**
     * Bound to the looper of the thread that creates the fragment; any message it gets triggers
     * MarketManager's sendMarketType, and the only message shown is posted from onActivityCreated.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MarketManager.get().sendMarketType();
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
        this.childFragmentManager = getChildFragmentManager();
        this.pagerAdapter = new MarketPagerAdapter(this.childFragmentManager);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.tabIndicator.setViewPagerScrollSmooth(false);
        this.tabIndicator.setViewPager(this.viewPager);
        if (this.fragments == null) {
            loadMenu(savedInstanceState);
        }
        this.handler.sendEmptyMessageDelayed(0, 5500L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through a clone of the inflater with a themed context, so the layout picks up
        // the MarketPageIndicator style without changing the activity's own theme.
        this.rootView = inflater
                .cloneInContext(new ContextThemeWrapper(getActivity(), R.style.MarketPageIndicator))
                .inflate(R.layout.market_stock_layout, container, false);
        this.viewPager = (MyViewPager) this.rootView.findViewById(R.id.market_pager);
        this.tabIndicator = (TabPageIndicatorNew) this.rootView.findViewById(R.id.market_tab);
        this.tabIndicator.setTabDisplayNumber(5);
        return this.rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them the menu comes from the server and no jump is
        // pending.
        Bundle arg = getArguments();
        if (arg != null) {
            this.ignoreServer = arg.getBoolean("BUNDLE_KEY_MARKET_IGNORE_SERVER", false);
            this.pendingPlateJump = arg.getBoolean("plateOrHS", false);
            this.plateOrHsType = arg.getInt("plateOrHSType", -1);
        }
    }

    /**
     * The cached menu is published to DataCenter and kept in menuVo before the request goes out,
     * so a later failed or rejected reply can fall back to it. The tabs shown right away are
     * always the four built-in ones, because defaultMenu is true. filterRefresh true keeps any
     * pending jump until the refresh that follows the reply. With ignoreServer the built-in tabs
     * are final and a pending jump runs at once.
     */
    public void loadMenu(Bundle savedInstanceState) {
        if (this.ignoreServer) {
            refreshTabs(null, true, false);
            return;
        }
        MarketMenuVo markets = DzhApplication.getInstance().getCacheManager().get("MarketMenu", new TypeToken<MarketMenuVo>() {
        });
        DataCenter.getInstance().setMarketMenu(markets);
        this.menuVo = markets;
        this.menuRequest = new StringRequest();
        this.menuRequest.setText(AppConfig.getMarketMenuUrl());
        registRequestListener(this.menuRequest);
        sendRequest(this.menuRequest);
        refreshTabs(null, true, true);
    }

    @Override
    public void setCurrentScreen(ScreenState screenState) {
        super.setCurrentScreen(screenState);
        if (screenState != null && getActivity() != null) {
            this.tabIndicator.refreshTheme();
            switch (screenState) {
                case BLACK:
                    this.screenState = ScreenState.BLACK;
                    if (this.rootView != null) {
                        this.rootView.setBackgroundColor(
                                getActivity().getResources().getColor(R.color.theme_black_market_bg));
                    }
                    break;
                case WHITE:
                    this.screenState = ScreenState.WHITE;
                    if (this.rootView != null) {
                        this.rootView.setBackgroundColor(
                                getActivity().getResources().getColor(R.color.theme_white_market_bg));
                    }
                    break;
            }
            if (this.viewPager != null && this.fragments != null) {
                int index = this.viewPager.getCurrentItem();
                if (index >= 0 && index < this.fragments.length && this.fragments[index].isAdded()) {
                    this.fragments[index].setCurrentScreen(screenState);
                }
            }
        }
    }

    @Override
    public void netException(Request2 request, Exception ex) {
        super.netException(request, ex);
        if (this.menuRequest == request) {
            refreshTabs(null, false, false);
        }
    }

    @Override
    public void handleTimeout(Request2 request) {
        super.handleTimeout(request);
        if (this.menuRequest == request) {
            refreshTabs(null, false, false);
        }
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        if (getActivity() != null && request == this.menuRequest) {
            // The menu reply arrives as raw bytes, which are decoded with the platform default
            // charset before Gson parses them as JSON.
            RawResponse rawResponse = (RawResponse) response;
            String res = new String(rawResponse.getBytes());
            try {
                Gson gson = new Gson();
                MarketMenuVo markets = gson.fromJson(res, MarketMenuVo.class);
                if (markets != null) {
                    // The parse time is stamped on the menu, so the cached copy records when it
                    // was received.
                    markets.time = System.currentTimeMillis();
                }
                // Only header.error "0" replaces the menu and the cache. Any other reply rebuilds
                // the tabs from the menu already in menuVo, which may be the cached one. A parse
                // exception is logged and the tabs are rebuilt the same way.
                if (markets != null && markets.header != null && "0".equals(markets.header.error)) {
                    DataCenter.getInstance().setMarketMenu(markets);
                    DzhApplication.getInstance().getCacheManager().put("MarketMenu", markets);
                    this.menuVo = DataCenter.getInstance().getMarketMenu();
                    refreshTabs(null, false, false);
                    return;
                }
                refreshTabs(null, false, false);
            } catch (Exception e) {
                Functions.logException(e);
                refreshTabs(null, false, false);
            }
        }
    }

    /**
     * Rebuilds every page from either the built-in set or menuVo. defaultMenu forces the built-in
     * set, and filterRefresh true leaves a pending jump for a later call. Nothing happens once the
     * child manager is destroyed or the activity is gone or finishing, which covers replies that
     * arrive after the screen has closed.
     */
    private void refreshTabs(Bundle savedInstanceState, boolean defaultMenu, boolean filterRefresh) {
        if ((this.childFragmentManager == null || !this.childFragmentManager.isDestroyed()) &&
                getActivity() != null && !getActivity().isFinishing()) {
            // FragmentPagerAdapter looks existing pages up by a tag built from the item position,
            // so old pages must be removed first or position i would reuse the previous fragment.
            if (this.fragments != null && this.childFragmentManager != null &&
                    this.pagerAdapter != null) {
                this.pagerAdapter.clearFragments();
            }

            // The server menu is used only when it parsed fully, its header error is "0", it has
            // an indexdb list, and neither defaultMenu nor ignoreServer is set.
            if (this.menuVo == null || this.menuVo.header == null || this.menuVo.data == null ||
                    !"0".equals(this.menuVo.header.error) || this.menuVo.data.indexdb == null ||
                    defaultMenu || this.ignoreServer) {
                // Built-in set: four tabs, opening on the first.
                this.tabTitles = new String[]{"综合", "沪深", "板块", "指数"};
                this.defaultTab = 0;
                this.currentTabIndex = this.defaultTab;
                this.fragments = new BaseFragment[this.tabTitles.length];
                this.fragments[0] = new MarketHSPlateFragment();
                this.fragments[1] = new MarketHSFragment();
                this.fragments[2] = new MarketPlateFragment();
                this.fragments[3] = new MarketIndexFragment();
            } else {
                // menuItems is the menu's own list, so the removal below also removes the item
                // from menuVo.
                this.menuItems = this.menuVo.data.indexdb;
                // For market flag 8623, the first item named 新三板 is dropped before the titles are
                // taken, so no tab or page is made for it.
                if (AppConfig.getMarketFlag() == 8623) {
                    int index = -1;
                    int i = 0;
                    while (true) {
                        if (i < this.menuItems.size()) {
                            if (this.menuItems.get(i).getName().equals("新三板")) {
                                index = i;
                                break;
                            } else {
                                i++;
                            }
                        } else {
                            break;
                        }
                    }
                    if (index != -1) {
                        this.menuItems.remove(index);
                    }
                }
                // Titles follow item order. An item of type "1" with id 1 becomes the opening tab,
                // and if several match, the last one wins. With no match, defaultTab keeps its
                // previous value.
                int size = this.menuItems.size();
                this.tabTitles = new String[size];
                int i = 0;
                while (true) {
                    if (i >= size) {
                        break;
                    }
                    this.tabTitles[i] = this.menuItems.get(i).getName();
                    if ("1".equals(this.menuItems.get(i)
                            .getType()) && 1 == this.menuItems.get(i).getId()) {
                        this.defaultTab = i;
                        this.currentTabIndex = this.defaultTab;
                    }
                    i++;
                }
                // Each item gets its page from MarketManager according to its market type; a null
                // item gets a plain list screen and an error log.
                this.fragments = new BaseFragment[this.tabTitles.length];
                for (int j = 0; j < this.fragments.length; j++) {
                    if (this.fragments[j] == null) {
                        if (this.menuItems == null || this.menuItems.size() <= 0 || j >= this
                                .menuItems.size() || this.menuItems.get(j) == null) {
                            Functions.log("GUH", "Market Config Menu ERROR");
                            this.fragments[j] = MarketListScreenFragment.newInstance((Bundle) null);
                        } else {
                            MarketMenuVo.MenuItem menuItem = this.menuItems.get(j);
                            this.fragments[j] = MarketManager.get().createFragmentByMarketType(menuItem);
                        }
                    }
                }
            }

            if (this.pagerAdapter != null) {
                // Reselecting the current tab does nothing.
                this.tabIndicator.setOnTabReselectedListener(new TabPageIndicatorNew
                        .OnTabReselectedListener() {
                    @Override
                    public void onTabReselected(int position) {
                    }
                });
                // A new listener replaces the old one on every refresh. The one-argument
                // onPageSelected(position) syncs the indicator and handles tab marks. It logs a
                // statistic chosen by page class, acts on the menu item for other pages, and lets
                // only the selected page keep requests running.
                this.tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int position) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        MarketStockFragment.this.tabIndicator.setCurrentItem(position);
                        if (MarketStockFragment.this.menuVo != null && MarketStockFragment
                                .this.menuItems != null && MarketStockFragment.this.menuVo
                                .header != null) {
                            if (position < MarketStockFragment.this.menuItems.size()) {
                                // Key for the tab's one-time mark: the header vs, then the count
                                // id, then the name, joined as text. For example, vs "A", count id
                                // 12 and name "B" give "A12B". The same key is checked when marks
                                // are drawn further down.
                                String adName = MarketStockFragment.this.menuVo.header.vs +
                                        MarketStockFragment.this
                                                .menuItems.get(position).getCountid()
                                        + MarketStockFragment.this
                                        .menuItems
                                        .get(position).getName();
                                if ("3".equals(MarketStockFragment.this
                                        .menuItems.get(position).getMenuflag())) {
                                    AdvManager.markClicked(15, adName);
                                    MarketStockFragment.this.tabIndicator.clearTabMark(position);
                                }
                            }
                        }

                        // The first matching page class picks the statistic, and both
                        // MarketHSFragment and MarketHSPlateFragment log 1246. Pages of none of
                        // these classes fall through to the menu item branch.
                        if (MarketStockFragment.this.fragments[position] instanceof
                                MarketHSFragment) {
                            Functions.statisticsUserAction("", 1246);
                        } else if (MarketStockFragment.this.fragments[position] instanceof
                                MarketPlateFragment) {
                            Functions.statisticsUserAction("", 1384);
                        } else if (MarketStockFragment.this.fragments[position] instanceof
                                MarketMoreFragment) {
                            Functions.statisticsUserAction("", 1250);
                        } else if (MarketStockFragment.this.fragments[position] instanceof
                                MarketGlobalFragment) {
                            Functions.statisticsUserAction("", 1249);
                        } else if (MarketStockFragment.this.fragments[position] instanceof
                                MarketIndexFragment) {
                            Functions.statisticsUserAction("", 20000);
                        } else if (MarketStockFragment.this.fragments[position] instanceof
                                MarketUSFragment) {
                            Functions.statisticsUserAction("", 1248);
                        } else if (MarketStockFragment.this.fragments[position] instanceof
                                MarketHKFragment) {
                            Functions.statisticsUserAction("", 1247);
                        } else if (MarketStockFragment.this.fragments[position] instanceof
                                MarketHSPlateFragment) {
                            Functions.statisticsUserAction("", 1246);
                        } else if (MarketStockFragment.this.menuItems != null && position <
                                MarketStockFragment.this.menuItems.size()
                                && MarketStockFragment.this.menuItems.get(position) != null) {
                            MarketMenuVo.MenuItem item = MarketStockFragment.this.menuItems
                                    .get(position);
                            // Type "3" opens the item's URL instead of loading the page. Type "2"
                            // opens its URL only when the first part from parseUrl is "0", and
                            // otherwise loads the page like any other type.
                            if ("3".equals(item.getType())) {
                                StockNavigator.openUrl(MarketStockFragment.this.getActivity(), null,
                                        item
                                                .getUrlPath(), null);
                            } else if ("2".equals(item.getType())) {
                                String url;
                                // With SUPPORT_NEW_MARKET on, count id 20111 prefers the item's
                                // specific path and falls back to the general path when that is
                                // null.
                                if (DzhApplication.getInstance().getResources()
                                        .getBoolean(R.bool.SUPPORT_NEW_MARKET) &&
                                        20111 == item.getCountid()) {
                                    url = item.getUrlSpecificPath();
                                    if (url == null) {
                                        url = item.getUrlPath();
                                    }
                                } else {
                                    url = item.getUrlPath();
                                }
                                String[] strs = StockNavigator.parseUrl(url, "");
                                if (strs == null || strs.length <= 0 || !"0".equals(strs[0])) {
                                    MarketStockFragment.this.fragments[position]
                                            .onInitData();
                                } else {
                                    StockNavigator.openUrl(MarketStockFragment.this
                                            .getActivity(), null, url, null);
                                }
                            } else {
                                MarketStockFragment.this.fragments[position].onInitData();
                            }

                            // For these pages, the item's count id also serves as the statistic
                            // id.
                            Functions.statisticsUserAction("", item.getCountid());

                        }

                        // Only the selected page runs requests; every other page in the array is
                        // stopped.
                        for (int i = 0; i < MarketStockFragment.this.fragments.length; i++) {
                            if (i != position) {
                                MarketStockFragment.this.fragments[i].stopRequests();
                            } else {
                                MarketStockFragment.this.fragments[i].onPageVisible();
                            }
                        }
                    }
                });
            }
            // Because getItemPosition reports every page as gone, this makes the pager drop all
            // pages and create them again from the new array.
            if (this.pagerAdapter != null) {
                this.pagerAdapter.notifyDataSetChanged();
            }
            this.viewPager.requestLayout();
            this.viewPager.postInvalidate();
            if (this.tabIndicator != null) {
                this.tabIndicator.notifyDataSetChanged();
            }
            // Tab marks come from menuflag: "2" always shows mark 2, and "3" shows mark 3 until
            // its key has been recorded as clicked, after which the mark is cleared.
            if (this.menuItems != null && this.tabIndicator != null) {
                for (int i = 0; i < this.menuItems.size(); i++) {
                    if ("2".equals(this.menuItems.get(i).getMenuflag())) {
                        this.tabIndicator.setTabMark(i, 2);
                    } else if ("3".equals(this.menuItems.get(i).getMenuflag())) {
                        boolean clicked = AdvManager.isClicked(15, this.menuVo.header.vs + this
                                .menuItems.get(i).getCountid() + this.menuItems.get(i).getName());
                        if (!clicked) {
                            this.tabIndicator.setTabMark(i, 3);
                        } else {
                            this.tabIndicator.clearTabMark(i);
                        }
                    }
                }
            }
            // Moves to defaultTab without animation when it is a valid page; the value 2457
            // instead asks selectIndexTab to find the index page.
            if (this.defaultTab != this.viewPager.getCurrentItem() && this.fragments != null) {
                if (this.defaultTab >= 0 && this.defaultTab < this.fragments.length) {
                    this.viewPager.setCurrentItem(this.defaultTab, false);
                } else if (2457 == this.defaultTab) {
                    selectIndexTab();
                }
            }
            // A jump held since onCreate or onIndexSet runs here, after the pages it looks for
            // exist; it is consumed even if no page matches.
            if (this.pendingPlateJump && !filterRefresh) {
                this.pendingPlateJump = false;
                selectTabByType(this.plateOrHsType);
                this.plateOrHsType = -1;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        NetworkManager.getInstance().addLifecycleListener(this);
        if (isVisible() && this.viewPager != null && this.fragments != null) {
            int position = this.viewPager.getCurrentItem();
            if (this.fragments[position] != null && !(this.fragments[position] instanceof BrowserFragment)) {
                this.fragments[position].onInitData();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        NetworkManager.getInstance().removeLifecycleListener(this);
    }

    @Override
    public void onInitData() {
        super.onInitData();
        if (this.viewPager != null && this.pagerAdapter != null && this.fragments != null) {
            int position = this.viewPager.getCurrentItem();
            if (position >= 0 && position < this.fragments.length) {
                BaseFragment curFragment = this.fragments[position];
                // OptionalStockHomeFragment is tested first, so it gets refreshData() even if it also
                // matches a later class.
                if (curFragment instanceof OptionalStockHomeFragment) {
                    ((OptionalStockHomeFragment) curFragment).refreshData();
                } else if (curFragment instanceof MarketBaseFragment) {
                    ((MarketBaseFragment) curFragment).loadData(false);
                } else if (curFragment instanceof BaseFragment) {
                    curFragment.onInitData();
                }
            }
        }
    }

    @Override
    public void onIndexSet(int index) {
        if (this.viewPager != null && this.fragments != null) {
            if (2457 == index) {
                selectIndexTab();
            } else if (2456 == index) {
                this.pendingPlateJump = true;
                this.plateOrHsType = 0;
                selectTabByType(0);
            } else if (index == 2455) {
                this.pendingPlateJump = true;
                this.plateOrHsType = 1;
                selectTabByType(1);
            } else if (index == 2454) {
                this.pendingPlateJump = true;
                this.plateOrHsType = 2;
                selectTabByType(2);
            } else if (index == 2453) {
                this.pendingPlateJump = true;
                this.plateOrHsType = 3;
                selectTabByType(3);
            } else if (index == 2452) {
                this.pendingPlateJump = true;
                this.plateOrHsType = 4;
                selectTabByType(4);
            }
        }
    }

    /**
     * Moves to the first MarketIndexFragment page and makes it defaultTab. Without such a page, it
     * opens MarketListScreenActivity with a MarketVo titled 股指 instead.
     */
    private void selectIndexTab() {
        if (this.viewPager != null && this.fragments != null && getActivity() != null) {
            boolean found = false;
            int i = 0;
            while (true) {
                if (i >= this.fragments.length) {
                    break;
                } else if (this.fragments[i] == null || !(this.fragments[i] instanceof MarketIndexFragment)) {
                    i++;
                } else {
                    found = true;
                    this.defaultTab = i;
                    this.viewPager.setCurrentItem(this.defaultTab, false);
                    break;
                }
            }
            if (!found) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("market_vo", new MarketVo("股指", false, false, -100));
                Intent intent = new Intent(getActivity(), MarketListScreenActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * Scans the pages in order and selects the first of the requested kind: 0
     * MarketHSPlateFragment, 1 MarketPlateFragment, 2 MarketHKFragment, 3 MarketKCFragment, 4
     * MarketChuangYeBanFragment. A match becomes defaultTab and clears the pending flag; with no
     * match, or with type -1, nothing changes.
     */
    private void selectTabByType(int type) {
        if (type != -1 && this.viewPager != null && this.fragments != null && getActivity() != null) {
            int i = 0;
            while (true) {
                if (i >= this.fragments.length) {
                    break;
                } else if (this.fragments[i] == null) {
                    i++;
                } else if (type == 0 && (this.fragments[i] instanceof MarketHSPlateFragment)) {
                    this.defaultTab = i;
                    this.pendingPlateJump = false;
                    this.viewPager.setCurrentItem(this.defaultTab, false);
                    break;
                } else if (type == 1 && (this.fragments[i] instanceof MarketPlateFragment)) {
                    this.defaultTab = i;
                    this.pendingPlateJump = false;
                    this.viewPager.setCurrentItem(this.defaultTab, false);
                    break;
                } else if (type == 2 && (this.fragments[i] instanceof MarketHKFragment)) {
                    this.defaultTab = i;
                    this.pendingPlateJump = false;
                    this.viewPager.setCurrentItem(this.defaultTab, false);
                    break;
                } else if (type == 3 && (this.fragments[i] instanceof MarketKCFragment)) {
                    this.defaultTab = i;
                    this.pendingPlateJump = false;
                    this.viewPager.setCurrentItem(this.defaultTab, false);
                    break;
                } else if (type != 4 || !(this.fragments[i] instanceof MarketChuangYeBanFragment)) {
                    i++;
                } else {
                    this.defaultTab = i;
                    this.pendingPlateJump = false;
                    this.viewPager.setCurrentItem(this.defaultTab, false);
                    return;
                }
            }
        }
    }

    @Override
    public void stopRequests() {
        super.stopRequests();
        if (!(this.viewPager == null || this.fragments == null)) {
            for (int i = 0; i < this.fragments.length; i++) {
                if (this.fragments[i] != null) {
                    this.fragments[i].stopRequests();
                }
            }
        }
    }

    @Override
    public void restartRequests() {
        super.restartRequests();
        if (!(this.viewPager == null || this.fragments == null)) {
            this.fragments[this.viewPager.getCurrentItem()].onPageVisible();
        }
    }

    @Override
    public void onStateChanged() {
        if (isVisible() && this.viewPager != null && this.fragments != null) {
            this.fragments[this.viewPager.getCurrentItem()].onInitData();
        }
    }

    /**
     * Serves pages straight from the outer fragments array and titles from tabTitles, so both must
     * be replaced together before notifyDataSetChanged.
     */
    private class MarketPagerAdapter extends FragmentPagerAdapter implements IndexMapper {
        public MarketPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return MarketStockFragment.this.fragments[position];
        }

        @Override
        public int getCount() {
            if (MarketStockFragment.this.fragments == null) {
                return 0;
            }
            return MarketStockFragment.this.fragments.length;
        }

        // Always report the position as changed so pages are rebuilt after the menu changes
        @Override
        public int getItemPosition(Object object) {
            // The value is PagerAdapter.POSITION_NONE, which makes the pager destroy the old page
            // object and call instantiateItem again.
            return -2;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages other than OptionalStockHomeFragment are passed to a childFragmentManager
            // transaction here instead of the superclass path.
            if (MarketStockFragment.this.childFragmentManager == null || object == null ||
                    (object instanceof OptionalStockHomeFragment)) {
                // The superclass detaches the page, which also tears down its view.
                super.destroyItem(container, position, object);
            } else {
                // Hiding keeps the page attached with its view, so scrolling back shows it again
                // without rebuilding the view. Allowing state loss lets the commit run after the
                // host's state has been saved.
                MarketStockFragment.this.childFragmentManager.beginTransaction().hide((Fragment) object).commitAllowingStateLoss();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A returned page that is hidden gets another childFragmentManager transaction first.
            // OptionalStockHomeFragment is excluded, as on the destroy path.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            f.getTag();
            if (!(f == null || MarketStockFragment.this.childFragmentManager == null || !f.isHidden() ||
                    (f instanceof OptionalStockHomeFragment))) {
                MarketStockFragment.this.childFragmentManager.beginTransaction().show(f).commitAllowingStateLoss();
            }
            return f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return MarketStockFragment.this.tabTitles[position];
        }

        // The last tab gets the "more" icon unless it is the index tab
        @Override
        public int mapIndex(int index) {
            // The built-in set has four tabs and its last title is 指数, so every index maps to 0. A
            // server menu whose last title differs gets the more icon on that last tab only.
            if (MarketStockFragment.this.fragments == null || index != MarketStockFragment.this
                    .fragments.length - 1
                    || (MarketStockFragment.this.tabTitles != null && "指数".equals(MarketStockFragment.this
                    .tabTitles[index]))) {
                return 0;
            }
            return R.drawable.market_more;
        }

        /**
         * Removes every current page in one transaction and runs it at once, so those pages are
         * gone from the fragment manager before refreshTabs builds and adds the replacements.
         */
        public void clearFragments() {
            if (MarketStockFragment.this.fragments != null && MarketStockFragment.this
                    .childFragmentManager != null) {
                FragmentTransaction tran = MarketStockFragment.this.childFragmentManager.beginTransaction();
                for (int i = 0; i < MarketStockFragment.this.fragments.length; i++) {
                    if (MarketStockFragment.this.fragments[i] != null) {
                        if (MarketStockFragment.this.fragments[i] instanceof OptionalStockHomeFragment) {
                        }
                        tran.remove(MarketStockFragment.this.fragments[i]);
                    }
                }
                tran.commitAllowingStateLoss();
                MarketStockFragment.this.childFragmentManager.executePendingTransactions();
            }
        }
    }
}
