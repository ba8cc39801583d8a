/*
 * Hosts the market home screen: a view pager of market pages whose tabs come either from a fixed
 * set of four pages or from a market menu that is fetched from the server and cached under
 * "MarketMenu". onActivityCreated wires the child fragment manager, adapter, pager and tab
 * indicator, then loadMarketMenu picks the cached menu or starts a request. Every result of that
 * request (response, error or timeout) ends in setupPages, which rebuilds the fragments and
 * tabTitles arrays, installs the page-change listener, refreshes tabs and badges and moves to
 * currentIndex. The inner adapter, the page listener and the refresh methods all read these shared
 * arrays, and both arrays are always given the same length. On each page change the selected page
 * restarts its requests and every other page stops its requests.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentStatePagerAdapter;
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
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketMenuVo;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.BrowserFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketGlobalFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHKFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHSFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHSPlateFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketIndexFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketPlateFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketUSFragment;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.IndexMapper;
import com.android.dazhihui.ui.widget.MyViewPager;
import com.android.dazhihui.ui.widget.TabPageIndicator;
import com.android.dazhihui.ui.widget.adv.AdvManager;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class MarketHomeFragment extends BaseFragment implements NetworkManager.LifecycleListener, DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    /**
     * Obtained in onActivityCreated and null before that; setupPages and the adapter both check
     * for null before using it.
     */
    private FragmentManager childFragmentManager;
    private MarketPagerAdapter pagerAdapter;
    private MyViewPager viewPager;
    private DzhHeader header;
    private View searchButton;
    private TabPageIndicator tabIndicator;
    /**
     * Pages in tab order; index i matches tabTitles[i] and, for a server menu, menuItems.get(i).
     * Null until the first setupPages, and the adapter then reports zero pages.
     */
    private BaseFragment[] fragments;
    /**
     * Kept so the response, error and timeout callbacks can tell the menu request apart from other
     * requests by identity.
     */
    private StringRequest menuRequest;
    /**
     * Tab labels read by the adapter; setupPages replaces this array whenever it builds pages.
     */
    private String[] tabTitles = new String[]{"自选", "板块", "沪深", "股指", "全球", "其他"};
    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getActivity() is null once the fragment is detached, and starting an activity then
            // is skipped.
            if (MarketHomeFragment.this.getActivity() != null) {
                MarketHomeFragment.this.startActivity(new Intent(MarketHomeFragment.this.getActivity(), SearchStockScreen.class));
            }
        }
    };
    /**
     * Menu in use: the cached copy, or the last server response whose header error was "0".
     */
    private MarketMenuVo marketMenu;
    private List<MarketMenuVo.MenuItem> menuItems;
    /**
     * Page to show. It may hold a value outside the page range, for example one stored by
     * onIndexSet before the pager exists; setupPages applies it once pages are built.
     */
    private int currentIndex = 0;
    /**
     * Page chosen when onIndexSet gets a negative index: 0 for the fixed tabs, or the position of
     * the menu item with type "1" and id 1.
     */
    private int defaultIndex = 0;
    /**
     * Set from the fragment arguments; when true the server menu is never requested and only the
     * fixed tabs are shown.
     */
    private boolean ignoreServer = false;
    /**
     * Header handed over by the host through setHeader; setupPages passes it on to pages that
     * accept a header.
     */
    private DzhHeader parentHeader;
    /**
     * Each message makes MarketManager send the market type; onActivityCreated posts one message
     * 5.5 seconds after setup.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MarketManager.get().sendMarketType();
        }
    };

    /**
     * Reads the outer fragments and tabTitles arrays directly, so its count and titles follow
     * whatever setupPages last assigned. As an IndexMapper it also supplies a drawable per tab.
     */
    private class MarketPagerAdapter extends FragmentStatePagerAdapter implements IndexMapper {
        private FragmentManager fragmentManager;

        public MarketPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            return MarketHomeFragment.this.fragments[position];
        }

        @Override
        public int mapIndex(int indexInAdapter) {
            // Only the last tab gets the "more" drawable, and not when its title is "指数"; 0 means
            // no drawable. The fixed four tabs end with "指数", so none gets it; a six-item server
            // menu whose last title differs gets it at index 5.
            if (MarketHomeFragment.this.fragments != null && indexInAdapter == MarketHomeFragment.this.fragments.length - 1 && (MarketHomeFragment.this.tabTitles == null || !"指数".equals(MarketHomeFragment.this.tabTitles[indexInAdapter]))) {
                return R.drawable.market_more;
            }
            return 0;
        }

        @Override
        public int getCount() {
            return MarketHomeFragment.this.fragments == null ? 0 : MarketHomeFragment.this.fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return MarketHomeFragment.this.tabTitles[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // OptionalStockHomeFragment pages and null objects go to the base class. Other pages are
            // handled by a transaction on the child manager instead.
            if (this.fragmentManager == null || object == null || (object instanceof OptionalStockHomeFragment)) {
                super.destroyItem(container, position, object);
            } else {
                // Hiding keeps the page registered in the child manager, so a later
                // instantiateItem finds it hidden and shows it again.
                this.fragmentManager.beginTransaction().hide((Fragment) object).commitAllowingStateLoss();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class either finds the existing page or asks getItem for
            // fragments[position].
            Fragment f = (Fragment) super.instantiateItem(container, position);
            f.getTag();
            // This pairs with the removal path above: a page other than OptionalStockHomeFragment that
            // comes back hidden gets a child-manager transaction before it is returned.
            if (f != null && this.fragmentManager != null && f.isHidden() && !(f instanceof OptionalStockHomeFragment)) {
                this.fragmentManager.beginTransaction().show(f).commitAllowingStateLoss();
            }
            return f;
        }

        // Always report POSITION_NONE so the pages are rebuilt on every data change
        @Override
        public int getItemPosition(Object object) {
            return -2;
        }

        /**
         * Removes every current page in one transaction before setupPages swaps in a new array.
         * commitAllowingStateLoss lets this run even after state has been saved.
         */
        public void updateFragments() {
            if (!(MarketHomeFragment.this.fragments == null || this.fragmentManager == null)) {
                FragmentTransaction ft = this.fragmentManager.beginTransaction();
                for (int i = 0; i < MarketHomeFragment.this.fragments.length; i++) {
                    BaseFragment fragment = MarketHomeFragment.this.fragments[i];
                    if (fragment != null) {
                        ft.remove(MarketHomeFragment.this.fragments[i]);
                    }
                }
                ft.commitAllowingStateLoss();
                // Executes the removal at once, so the old pages are gone from the child manager
                // before replacements are created.
                this.fragmentManager.executePendingTransactions();
            }
        }
    }

    /**
     * Three paths. With ignoreServer the fixed tabs are shown. A cached menu is used directly only
     * if it exists, is from the same day and has header error "0". Otherwise a request is sent and
     * the fixed tabs are shown until a callback arrives.
     */
    public void loadMarketMenu(Bundle saveInstCache) {
        if (this.ignoreServer) {
            setupPages(null, true);
            return;
        }
        this.marketMenu = (MarketMenuVo) DzhApplication.getInstance().getCacheManager().get("MarketMenu", new TypeToken<MarketMenuVo>() {
        });
        // AppConfig receives the cached value even when it is stale or null, so other readers see
        // the same menu as this screen.
        AppConfig.getInstance().setMarketMenu(this.marketMenu);
        if (this.marketMenu == null || !this.marketMenu.isSameDay() || this.marketMenu.header == null || !"0".equals(this.marketMenu.header.error)) {
            this.menuRequest = new StringRequest();
            this.menuRequest.setText(AppConfig.getMarketMenuUrl());
            registRequestListener(this.menuRequest);
            sendRequest(this.menuRequest);
            // fromCache true forces the fixed tabs for now; the request callback calls setupPages
            // again with false.
            setupPages(null, true);
            return;
        }
        setupPages(null, false);
    }

    @Override
    public void netException(Request2 request, Exception e) {
        super.netException(request, e);
        // With fromCache false, setupPages uses marketMenu if its header and data are valid, even
        // a cached menu from an earlier day; otherwise it shows the fixed tabs.
        if (this.menuRequest == request) {
            setupPages(null, false);
        }
    }

    @Override
    public void handleTimeout(Request2 request) {
        super.handleTimeout(request);
        // Same fallback as a network error: rebuild from whatever menu is held.
        if (this.menuRequest == request) {
            setupPages(null, false);
        }
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        // Responses that arrive after detaching, or that belong to other requests, are ignored.
        if (getActivity() != null && request == this.menuRequest) {
            RawResponse rawResponse = (RawResponse) response;
            // The response bytes are decoded with the platform default charset.
            String marketMenuString = new String(rawResponse.getBytes());
            try {
                MarketMenuVo marketMenuVo = new Gson().fromJson(marketMenuString, MarketMenuVo.class);
                if (marketMenuVo != null) {
                    // Records the fetch time on the menu before it is stored.
                    marketMenuVo.time = System.currentTimeMillis();
                }
                // A rejected response leaves the previously held marketMenu in place, and
                // setupPages still uses it if it is valid.
                if (marketMenuVo == null || marketMenuVo.header == null || !"0".equals(marketMenuVo.header.error)) {
                    setupPages(null, false);
                    return;
                }
                AppConfig.getInstance().setMarketMenu(marketMenuVo);
                // Cached under the same key that loadMarketMenu reads.
                DzhApplication.getInstance().getCacheManager().put("MarketMenu", marketMenuVo);
                // marketMenu is read back from AppConfig, so this screen and AppConfig hold the
                // same menu.
                this.marketMenu = AppConfig.getInstance().getMarketMenu();
                setupPages(null, false);
            } catch (Exception e) {
                // Parse failures fall back the same way as a rejected response.
                Functions.logException(e);
                setupPages(null, false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.ignoreServer = args.getBoolean("BUNDLE_KEY_MARKET_IGNORE_SERVER", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating through this theme wrapper applies the MarketPageIndicator style to the
        // layout, including the tab indicator.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.MarketPageIndicator);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        View contentView = localInflater.inflate(R.layout.market_layout, container, false);
        this.header = (DzhHeader) contentView.findViewById(R.id.main_header);
        this.viewPager = (MyViewPager) contentView.findViewById(R.id.market_pager);
        this.searchButton = contentView.findViewById(R.id.search_button);
        this.searchButton.setOnClickListener(this.searchClickListener);
        // 0 is View.VISIBLE.
        this.searchButton.setVisibility(0);
        this.tabIndicator = (TabPageIndicator) contentView.findViewById(R.id.market_tab);
        this.tabIndicator.setTabDisplayNumber(5);
        this.header.setOnHeaderButtonClickListener(this);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A retained instance keeps its fields across configuration changes, so fragments stays
        // set and the check below skips reloading the menu.
        setRetainInstance(true);
        this.childFragmentManager = getChildFragmentManager();
        this.header.setup(getActivity(), this);
        this.pagerAdapter = new MarketPagerAdapter(this.childFragmentManager);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.tabIndicator.setViewPagerScrollSmooth(false);
        this.tabIndicator.setViewPager(this.viewPager);
        // The menu is loaded only when no pages have been built yet.
        if (this.fragments == null) {
            loadMarketMenu(savedInstanceState);
        }
        // Posts a single delayed message to the handler above.
        this.handler.sendEmptyMessageDelayed(0, 5500);
    }

    private void setupPages(Bundle savedInstanceState, boolean fromCache) {
        // Does nothing once the child manager is destroyed or the activity is gone or finishing,
        // because building pages and committing transactions then would fail.
        if ((this.childFragmentManager == null || !this.childFragmentManager.isDestroyed()) && getActivity() != null && !getActivity().isFinishing()) {
            int i;
            if (!(this.fragments == null || this.childFragmentManager == null || this.pagerAdapter == null)) {
                // Old pages are removed from the child manager before the arrays are replaced.
                this.pagerAdapter.updateFragments();
            }
            // The four fixed tabs are used when the held menu is missing or invalid, when
            // fromCache is true (a menu request is still pending), or when ignoreServer is set;
            // the default tab is then 0.
            if (this.marketMenu == null || this.marketMenu.header == null || this.marketMenu.data == null || !"0".equals(this.marketMenu.header.error) || this.marketMenu.data.indexdb == null || fromCache || this.ignoreServer) {
                this.tabTitles = new String[]{"综合", "沪深", "板块", "指数"};
                this.defaultIndex = 0;
                this.fragments = new BaseFragment[this.tabTitles.length];
                this.fragments[0] = new MarketHSPlateFragment();
                this.fragments[1] = new MarketHSFragment();
                this.fragments[2] = new MarketPlateFragment();
                this.fragments[3] = new MarketIndexFragment();
            } else {
                this.menuItems = this.marketMenu.data.indexdb;
                int length = this.menuItems.size();
                this.tabTitles = new String[length];
                for (i = 0; i < length; i++) {
                    this.tabTitles[i] = ((MarketMenuVo.MenuItem) this.menuItems.get(i)).getName();
                    // The default tab is the item with type "1" and id 1. If several match, the
                    // last one wins. If none match, currentIndex and defaultIndex keep their
                    // earlier values.
                    if ("1".equals(((MarketMenuVo.MenuItem) this.menuItems.get(i)).getType()) && 1 == ((MarketMenuVo.MenuItem) this.menuItems.get(i)).getId()) {
                        this.currentIndex = i;
                        this.defaultIndex = this.currentIndex;
                    }
                }
                this.fragments = new BaseFragment[this.tabTitles.length];
                for (i = 0; i < this.fragments.length; i++) {
                    if (this.fragments[i] == null) {
                        // A missing menu item falls back to a MarketListScreenFragment with null
                        // arguments after logging the error.
                        if (!(this.menuItems == null || this.menuItems.size() <= 0 || i >= this.menuItems.size() || this.menuItems.get(i) == null)) {
                            this.fragments[i] = MarketManager.get().createFragmentByMarketType((MarketMenuVo.MenuItem) this.menuItems.get(i));
                        } else {
                            Functions.logError("GUH", "Market Config Menu ERROR");
                            this.fragments[i] = MarketListScreenFragment.newInstance(null);
                        }
                    }
                }
            }
            // NewsListFragment is checked first; any other page that implements
            // DzhHeader.HeaderCallback gets the header through that interface.
            if (this.parentHeader != null && this.fragments != null) {
                for (int j = 0; j < this.fragments.length; j++) {
                    if (this.fragments[j] != null && (this.fragments[j] instanceof NewsListFragment)) {
                        ((NewsListFragment) this.fragments[j]).setHeader(this.parentHeader);
                    } else if (this.fragments[j] != null && (this.fragments[j] instanceof DzhHeader.HeaderCallback)) {
                        ((DzhHeader.HeaderCallback) this.fragments[j]).setHeader(this.parentHeader);
                    }
                }
            }
            if (this.pagerAdapter != null) {
                this.tabIndicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
                    @Override
                    public void onTabReselected(int position) {
                    }
                });
                // The listener is rebuilt on each setup and reads the fields when a page is
                // selected, so it always sees the latest arrays.
                ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int arg0) {
                        MarketHomeFragment.this.tabIndicator.setCurrentItem(arg0);
                        // Badge handling only applies to pages backed by a server menu item.
                        if (!(MarketHomeFragment.this.marketMenu == null || MarketHomeFragment.this.menuItems == null || MarketHomeFragment.this.marketMenu.header == null || arg0 >= MarketHomeFragment.this.menuItems.size())) {
                            // This key is built the same way as the one checked when badges are
                            // drawn below, so marking it clicked keeps that tab's badge cleared on
                            // later rebuilds.
                            String btnid = MarketHomeFragment.this.marketMenu.header.vs + ((MarketMenuVo.MenuItem) MarketHomeFragment.this.menuItems.get(arg0)).getCountid() + ((MarketMenuVo.MenuItem) MarketHomeFragment.this.menuItems.get(arg0)).getName();
                            if ("3".equals(((MarketMenuVo.MenuItem) MarketHomeFragment.this.menuItems.get(arg0)).getMenuflag())) {
                                AdvManager.markClicked(15, btnid);
                                MarketHomeFragment.this.tabIndicator.clearTabRedHot(arg0);
                            }
                        }
                        // Reports a usage statistic per page class. The checks run in order, so a
                        // page matching an earlier class never reaches a later check.
                        if (MarketHomeFragment.this.fragments[arg0] instanceof MarketHSFragment) {
                            Functions.statisticsUserAction("", 1246);
                        } else if (MarketHomeFragment.this.fragments[arg0] instanceof MarketPlateFragment) {
                            Functions.statisticsUserAction("", 1384);
                        } else if (MarketHomeFragment.this.fragments[arg0] instanceof MarketMoreFragment) {
                            Functions.statisticsUserAction("", 1250);
                        } else if (MarketHomeFragment.this.fragments[arg0] instanceof MarketGlobalFragment) {
                            Functions.statisticsUserAction("", 1249);
                        } else if (MarketHomeFragment.this.fragments[arg0] instanceof MarketIndexFragment) {
                            Functions.statisticsUserAction("", 20000);
                        } else if (MarketHomeFragment.this.fragments[arg0] instanceof MarketUSFragment) {
                            Functions.statisticsUserAction("", 1248);
                        } else if (MarketHomeFragment.this.fragments[arg0] instanceof MarketHKFragment) {
                            Functions.statisticsUserAction("", 1247);
                        } else if (MarketHomeFragment.this.fragments[arg0] instanceof MarketHSPlateFragment) {
                            Functions.statisticsUserAction("", 1246);
                        } else if (!(MarketHomeFragment.this.menuItems == null || arg0 >= MarketHomeFragment.this.menuItems.size() || MarketHomeFragment.this.menuItems.get(arg0) == null)) {
                            MarketMenuVo.MenuItem item = (MarketMenuVo.MenuItem) MarketHomeFragment.this.menuItems.get(arg0);
                            if ("3".equals(item.getType())) {
                                StockNavigator.openUrl(MarketHomeFragment.this.getActivity(), null, item.getUrlPath(), null);
                            } else if ("2".equals(item.getType())) {
                                String[] actIds = StockNavigator.parseUrl(item.getUrlPath(), "");
                                if (actIds == null || actIds.length <= 0 || !"0".equals(actIds[0])) {
                                    MarketHomeFragment.this.fragments[arg0].onInitData();
                                } else {
                                    StockNavigator.openUrl(MarketHomeFragment.this.getActivity(), null, item.getUrlPath(), null);
                                }
                            } else {
                                MarketHomeFragment.this.fragments[arg0].onInitData();
                            }
                            Functions.statisticsUserAction("", item.getCountid());
                        }
                        // Only the selected page keeps requesting data; every other page has its
                        // requests stopped.
                        for (int i = 0; i < MarketHomeFragment.this.fragments.length; i++) {
                            if (i != arg0) {
                                MarketHomeFragment.this.fragments[i].stopRequests();
                            } else {
                                MarketHomeFragment.this.fragments[i].restartRequests();
                            }
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }
                };
                this.tabIndicator.setOnPageChangeListener(pageChangeListener);
            }
            if (this.pagerAdapter != null) {
                // Because getItemPosition reports every page as gone, this makes the pager drop
                // and recreate all pages from the new array.
                this.pagerAdapter.notifyDataSetChanged();
            }
            this.viewPager.requestLayout();
            this.viewPager.postInvalidate();
            if (this.tabIndicator != null) {
                // Called after the adapter change so the indicator works from the new page set.
                this.tabIndicator.populateTabs();
            }
            if (!(this.menuItems == null || this.tabIndicator == null)) {
                for (i = 0; i < this.menuItems.size(); i++) {
                    // Flag "2" always shows badge style 2. Flag "3" shows style 3 until its key
                    // has been marked clicked in onPageSelected.
                    if ("2".equals(((MarketMenuVo.MenuItem) this.menuItems.get(i)).getMenuflag())) {
                        this.tabIndicator.setTabRedHot(i, 2);
                    } else if ("3".equals(((MarketMenuVo.MenuItem) this.menuItems.get(i)).getMenuflag())) {
                        if (AdvManager.isClicked(15, this.marketMenu.header.vs + ((MarketMenuVo.MenuItem) this.menuItems.get(i)).getCountid() + ((MarketMenuVo.MenuItem) this.menuItems.get(i)).getName())) {
                            this.tabIndicator.clearTabRedHot(i);
                        } else {
                            this.tabIndicator.setTabRedHot(i, 3);
                        }
                    }
                }
            }
            // Moves the pager to currentIndex without animation when it is in range. Out-of-range
            // values are ignored except the special index value.
            if (this.currentIndex != this.viewPager.getCurrentItem() && this.fragments != null) {
                if (this.currentIndex < 0 || this.currentIndex >= this.fragments.length) {
                    // 2457 is the request to open the index page
                    if (2457 == this.currentIndex) {
                        jumpToIndexFragment();
                    }
                } else {
                    this.viewPager.setCurrentItem(this.currentIndex, false);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        NetworkManager.getInstance().addLifecycleListener(this);
        // Reloads only the visible current page, and skips BrowserFragment pages.
        if (isVisible() && this.viewPager != null && this.fragments != null) {
            int currentIndex = this.viewPager.getCurrentItem();
            if (this.fragments[currentIndex] != null && !(this.fragments[currentIndex] instanceof BrowserFragment)) {
                this.fragments[currentIndex].onInitData();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is added in onResume and removed here, so it is registered only while the
        // fragment is resumed.
        NetworkManager.getInstance().removeLifecycleListener(this);
    }

    @Override
    public void onInitData() {
        super.onInitData();
        // Only the current page is refreshed; the other pages are left alone.
        if (this.viewPager != null && this.pagerAdapter != null && this.fragments != null) {
            int currentIndex = this.viewPager.getCurrentItem();
            if (currentIndex >= 0 && currentIndex < this.fragments.length) {
                BaseFragment fragment = this.fragments[currentIndex];
                // OptionalStockHomeFragment refreshes, MarketBaseFragment requests with false, and
                // other pages run onInitData.
                if (fragment instanceof OptionalStockHomeFragment) {
                    ((OptionalStockHomeFragment) fragment).refreshData();
                } else if (fragment instanceof MarketBaseFragment) {
                    ((MarketBaseFragment) fragment).loadData(false);
                } else if (fragment instanceof BaseFragment) {
                    fragment.onInitData();
                }
            }
        }
    }

    @Override
    public void onIndexSet(int index) {
        // Before the pager and pages exist, the index is stored unchecked for setupPages to apply
        // later.
        if (this.viewPager == null || this.fragments == null) {
            this.currentIndex = index;
        } else if (2457 == index) {
            jumpToIndexFragment();
        } else if (index < 0 || index >= this.fragments.length) {
            if (index < 0) {
                this.currentIndex = this.defaultIndex;
                this.viewPager.setCurrentItem(this.currentIndex, false);
            }
        } else {
            this.currentIndex = index;
            this.viewPager.setCurrentItem(this.currentIndex, false);
        }
    }

    /**
     * Selects the first MarketIndexFragment page. If there is none, it opens
     * MarketListScreenActivity with a MarketVo passed under "market_vo".
     */
    private void jumpToIndexFragment() {
        if (!(this.viewPager == null || this.fragments == null || getActivity() == null)) {
            boolean isOldFragFind = false;
            int i = 0;
            while (i < this.fragments.length) {
                if (this.fragments[i] == null || !(this.fragments[i] instanceof MarketIndexFragment)) {
                    i++;
                } else {
                    this.currentIndex = i;
                    isOldFragFind = true;
                    this.viewPager.setCurrentItem(this.currentIndex, false);
                    break;
                }
            }
            if (!isOldFragFind) {
                Bundle args = new Bundle();
                args.putParcelable("market_vo", new MarketVo("股指", false, false, -100));
                Intent intent = new Intent(getActivity(), MarketListScreenActivity.class);
                intent.putExtras(args);
                startActivity(intent);
            }
        }
    }

    @Override
    public void configureHeader(Context ctx, DzhHeader.HeaderConfig config) {
        config.style = 272417;
        config.title = "大智慧";
        config.refreshDrawable = ctx.getResources().getDrawable(R.drawable.icon_refresh);
        config.decisionDrawable = ctx.getResources().getDrawable(R.drawable.decision_bg);
        // Tag 5 opens the decision screen, tag 2 refreshes the current page, and tag 3 opens
        // search. It returns true only when the tag was handled; it assumes the tag is an Integer.
        config.listener = new DzhHeader.OnHeaderItemListener() {
            @Override
            public boolean onHeaderButtonClick(View view) {
                if (((Integer) view.getTag()).intValue() == 5) {
                    if (MarketHomeFragment.this.getActivity() == null) {
                        return false;
                    }
                    MarketHomeFragment.this.startActivity(new Intent(MarketHomeFragment.this.getActivity(), DecisionScreen.class));
                    Functions.statisticsUserAction("", 1237);
                    return true;
                } else if (((Integer) view.getTag()).intValue() == 2) {
                    MarketHomeFragment.this.onInitData();
                    return true;
                } else if (((Integer) view.getTag()).intValue() == 3) {
                    if (MarketHomeFragment.this.getActivity() == null) {
                        return false;
                    }
                    MarketHomeFragment.this.startActivity(new Intent(MarketHomeFragment.this.getActivity(), SearchStockScreen.class));
                    Functions.statisticsUserAction("", 1209);
                    return true;
                } else {
                    return false;
                }
            }
        };
    }

    @Override
    public void setHeader(DzhHeader header) {
        // The header reaches pages only at the next setupPages; pages already built keep their
        // current header.
        this.parentHeader = header;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void stopRequests() {
        super.stopRequests();
        // Stops every page, not just the current one.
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
            // Restarts only the page the pager is showing; the other pages stay stopped.
            this.fragments[this.viewPager.getCurrentItem()].restartRequests();
        }
    }

    @Override
    public void onStateChanged() {
        // Reloads the current page while visible; unlike onResume, it also reloads BrowserFragment
        // pages.
        if (isVisible() && this.viewPager != null && this.fragments != null) {
            int currentIndex = this.viewPager.getCurrentItem();
            this.fragments[currentIndex].onInitData();
        }
    }

    @Override
    public boolean onHeaderButtonClick(View view) {
        // This listener, registered on the header in onCreateView, handles only tag 3 and returns
        // true for every tag.
        switch (((Integer) view.getTag()).intValue()) {
            case 3:
                startActivity(new Intent(getActivity(), SearchStockScreen.class));
                break;
            default:
                break;
        }
        return true;
    }
}
