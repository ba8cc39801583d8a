/*
 * Shows market pages as swipeable tabs, built from a navigation menu taken from the cache or
 * downloaded, with a fixed four-tab set used until a valid menu is available. loadMenu either uses
 * a valid same-day cached menu or sends the menu request and shows the fixed tabs at once.
 * handleResponse, netException and handleTimeout then call refreshTabs again, which rebuilds the
 * fragments array and tabTitles from menuVo. TabPagerAdapter reads the fragments and tabTitles
 * fields directly, so every rebuild ends with notifyDataSetChanged. Selecting a page stops
 * requests on every other page, restarts the chosen one, records a statistic and clears its
 * red-dot mark.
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

/**
 * 行情基金Fragment
 */
public class MarketFundFragment extends BaseFragment implements NetworkManager.LifecycleListener,
        DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    /**
     * Placeholder titles only; refreshTabs replaces this array on every call, with menu names or
     * with the four fixed titles.
     */
    private String[] tabTitles = {"自选", "板块", "沪深", "股指", "全球", "其他"};
    /**
     * One page per tab, index-aligned with tabTitles and, when the menu is used, with menuItems;
     * the adapter returns these instances as pages.
     */
    private BaseFragment[] fragments;
    private DzhHeader header;
    /**
     * Header handed in by the container through setHeader; refreshTabs passes it on to child pages
     * that accept one.
     */
    private DzhHeader parentHeader;
    private MyViewPager viewPager;
    private TabPagerAdapter adapter;
    private TabPageIndicator tabIndicator;
    private StringRequest menuRequest;
    private View searchButton;
    private FragmentManager fragmentManager;

    /**
     * Tab to show; it can be set through onIndexSet before the pager exists and is applied at the
     * end of refreshTabs. 2457 is a special value meaning the index tab.
     */
    private int selectedIndex = 0;
    /**
     * Tab that a negative onIndexSet value falls back to; set from the menu item with type "1" and
     * id 1, or 0 for the fixed tabs.
     */
    private int defaultIndex = 0;
    private MarketMenuVo menuVo;
    private List<MarketMenuVo.MenuItem> menuItems;
    /**
     * Read from the fragment arguments in onCreate; when true the menu is never fetched and the
     * fixed tabs are always used.
     */
    private boolean ignoreServer = false;
    /**
     * Any message posted here makes MarketManager send the market type.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MarketManager.get().sendMarketType();
        }
    };

    /**
     * A cached menu counts as usable only if it exists, is from the same day, has a header and has
     * error "0". Otherwise the request is sent, and refreshTabs(…, true) shows the fixed tabs
     * until the reply arrives.
     */
    public void loadMenu(Bundle savedInstanceState) {
        if (ignoreServer) {
            refreshTabs(savedInstanceState, true);
        } else {
            MarketMenuVo menuVo = DzhApplication.getInstance().getCacheManager()
                    .get("MarketFundMenu", new TypeToken<MarketMenuVo>(){});
            // The cached menu is published to AppConfig even when it is null or stale.
            AppConfig.getInstance().setFundMenu(menuVo);
            this.menuVo = menuVo;
            if (menuVo == null
                    || !menuVo.isSameDay()
                    || menuVo.header == null
                    || !"0".equals(menuVo.header.error)) {
                menuRequest = new StringRequest();
                menuRequest.setText("https://config.example/wap/data/mobileconfig/navigation/navigat_jj_820.json");
                registRequestListener(menuRequest);
                sendRequest(menuRequest);
                // With pre true, refreshTabs always takes the fixed-tab branch, so the page is
                // usable while the request is in flight.
                refreshTabs(savedInstanceState, true);
            } else {
                refreshTabs(savedInstanceState, false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            ignoreServer = args.getBoolean("BUNDLE_KEY_MARKET_IGNORE_SERVER", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is wrapped in the MarketPageIndicator theme, so the tab indicator in
        // market_layout gets that style.
        LayoutInflater themed_inflater = inflater.cloneInContext(
                new ContextThemeWrapper(getActivity(), R.style.MarketPageIndicator));
        View view = themed_inflater.inflate(R.layout.market_layout, container, false);
        header = (DzhHeader) view.findViewById(R.id.main_header);
        viewPager = (MyViewPager) view.findViewById(R.id.market_pager);
        searchButton = view.findViewById(R.id.search_button);
        searchButton.setOnClickListener(searchClickListener);
        searchButton.setVisibility(View.VISIBLE);
        tabIndicator = (TabPageIndicator) view.findViewById(R.id.market_tab);
        // Sets the tab display number on the indicator to 5.
        tabIndicator.setTabDisplayNumber(5);
        header.setOnHeaderButtonClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The instance is retained across configuration changes, so fragments is still set
        // afterwards and the check below skips reloading the menu.
        setRetainInstance(true);
        // Pages are child fragments of this fragment; refreshFragments removes them from this same
        // manager.
        fragmentManager = getChildFragmentManager();
        header.setup(getActivity(), this);
        adapter = new TabPagerAdapter(fragmentManager);
        viewPager.setAdapter(adapter);
        tabIndicator.setViewPagerScrollSmooth(false);
        tabIndicator.setViewPager(viewPager);
        // Only the first creation loads the menu; a retained instance keeps its tabs.
        if (null == fragments) {
            loadMenu(savedInstanceState);
        }
    }


    /**
     * Opens the stock search screen, but only while the fragment is attached to an activity.
     */
    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View map) {
            if (getActivity() != null) {
                Intent jumpToSearch = new Intent(getActivity(), SearchStockScreen.class);
                startActivity(jumpToSearch);
            }
        }
    };

    /**
     * Builds the tab set from menuVo when it is valid, pre is false and ignoreServer is off;
     * otherwise it builds the fixed tabs. A stale but otherwise valid cached menu still qualifies,
     * because the day is not checked here. The method returns early when the child manager is
     * destroyed or the activity is gone or finishing, since a network reply can arrive after
     * teardown.
     */
    private void refreshTabs(Bundle savedInstanceState, boolean pre) {
        if (fragmentManager != null && fragmentManager.isDestroyed()) {
            return;
        }
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Old pages are removed from the child manager before the array is replaced; otherwise
        // stale instances would stay attached.
        if (fragments != null && fragmentManager != null && adapter != null) {
            adapter.refreshFragments();
        }
        if (menuVo != null && menuVo.header != null && menuVo.data != null
                && "0".equals(menuVo.header.error) && menuVo.data.indexdb != null
                && !pre && !ignoreServer) {
            menuItems = menuVo.data.indexdb;
            tabTitles = new String[menuItems.size()];
            // If several items have type "1" and id 1, the last one wins. Example: five items with
            // the match at position 2 give selectedIndex = defaultIndex = 2.
            for (int i = 0; i < menuItems.size(); i++) {
                tabTitles[i] = menuItems.get(i).getName();
                if ("1".equals(menuItems.get(i).getType())
                        && 1 == menuItems.get(i).getId()) {
                    selectedIndex = i;
                    defaultIndex = selectedIndex;
                }
            }
            // A new array is created, so every entry starts as null and each one is built from its
            // menu item through MarketManager.
            fragments = new BaseFragment[tabTitles.length];
            for (int i = 0; i < fragments.length; i++) {
                if (fragments[i] == null) {
                    if (menuItems != null && menuItems.size() > 0 && i < menuItems.size() && menuItems.get(i) != null) {
                        MarketMenuVo.MenuItem menuItem = menuItems.get(i);
                        fragments[i] = MarketManager.get().createFragmentByMarketType(menuItem);
                    } else {
                        Functions.logError("GUH", "Market Config Menu ERROR");
                        // Positions with no usable menu item get a plain MarketListScreenFragment
                        // with no arguments.
                        fragments[i] = MarketListScreenFragment.newInstance((Bundle)null);//错误情况或者配置为空兜底
                    }
                }
            }
        } else {//本地默认Tab做兜底
            // These are the fixed fallback tabs: 分级 (the 分级基金 list), 沪深, 板块 and 指数. The first tab
            // is the default.
            tabTitles = new String[]{"分级", "沪深", "板块", "指数"};
            defaultIndex = 0;
            fragments = new BaseFragment[tabTitles.length];
            // The first fixed tab is a market list opened on the MarketVo that MarketManager
            // returns for the name "分级基金".
            Bundle bundle = new Bundle();
            bundle.putParcelable("market_vo", MarketManager.get()
                    .getMarketVoByName("分级基金"));
            fragments[0] = MarketListScreenFragment.newInstance(bundle);
            fragments[1] = new MarketHSFragment();
            fragments[2] = new MarketPlateFragment();
            fragments[3] = new MarketIndexFragment();
        }

        // Children only get parentHeader if setHeader was called before this rebuild.
        // NewsListFragment is tested first, so it receives the header through its own setHeader.
        if (parentHeader != null && fragments != null) {
            for (int i = 0; i < fragments.length; i++) {
                if (fragments[i] != null && fragments[i] instanceof NewsListFragment) {
                    ((NewsListFragment) fragments[i]).setHeader(parentHeader);
                } else if (fragments[i] != null && fragments[i] instanceof DzhHeader.HeaderCallback) {
                    ((DzhHeader.HeaderCallback) fragments[i]).setHeader(parentHeader);
                }
            }
        }
        // Page changes are observed through the tab indicator. The listener is reinstalled on
        // every rebuild and reads the current fields when it fires.
        if (adapter != null) {
            tabIndicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
                @Override
                public void onTabReselected(int position) {

                }
            });
            tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int position) {

                }

                @Override
                public void onPageSelected(int position) {
                    tabIndicator.setCurrentItem(position);
                    // A menuflag "3" tab shows a red dot until its key is marked read in
                    // AdvManager group 15. The key is header.vs + countid + name; for example, vs
                    // "5", countid 1250 and name "全球" give "51250全球". The same key is checked at
                    // the end of refreshTabs.
                    if (menuVo != null && menuItems != null && menuVo.header != null
                            && position < menuItems.size()) {
                        String md5 = menuVo.header.vs + menuItems.get(position).getCountid()
                                + menuItems.get(position).getName();
                        if ("3".equals(menuItems.get(position).getMenuflag())) {
                            AdvManager.markRead(15, md5);
                            tabIndicator.clearTabRedHot(position);
                        }
                    }

                    // The known page types each record their own statistic. Any other page uses
                    // its menu item instead.
                    if (fragments[position] instanceof MarketHSFragment) {
                        Functions.statisticsUserAction("", 1246);
                    } else if (fragments[position] instanceof MarketPlateFragment) {
                        Functions.statisticsUserAction("", 1384);
                    } else if (fragments[position] instanceof MarketMoreFragment) {
                        Functions.statisticsUserAction("", 1250);
                    } else if (fragments[position] instanceof MarketGlobalFragment) {
                        Functions.statisticsUserAction("", 1249);
                    } else if (fragments[position] instanceof MarketIndexFragment) {
                        Functions.statisticsUserAction("", 20000);
                    } else if (fragments[position] instanceof MarketUSFragment) {
                        Functions.statisticsUserAction("", 1248);
                    } else if (fragments[position] instanceof MarketHKFragment) {
                        Functions.statisticsUserAction("", 1247);
                    } else if (fragments[position] instanceof MarketHSPlateFragment) {
                        Functions.statisticsUserAction("", 1246);// 行情-沪深也复用1246
                    } else if (menuItems != null && position < menuItems.size() && menuItems.get(position) != null) {
                        MarketMenuVo.MenuItem menuItem = menuItems.get(position);
                        // Type "3" items open their URL. Type "2" items open it only when parseUrl
                        // yields "0" first and otherwise load the page's data. All other types
                        // just load data. The item's countid is recorded afterwards.
                        if ("3".equals(menuItem.getType())) {
                            StockNavigator.openUrl(getActivity(), null, menuItem.getUrlPath(), null);
                        } else if ("2".equals(menuItem.getType())) {
                            String result[] = StockNavigator.parseUrl(menuItem.getUrlPath(), "");
                            if (result != null && result.length > 0 && "0".equals(result[0])) {
                                StockNavigator.openUrl(getActivity(), null, menuItem.getUrlPath(), null);
                            } else {
                                fragments[position].onInitData();
                            }
                        } else {
                            fragments[position].onInitData();
                        }
                        Functions.statisticsUserAction("", menuItem.getCountid());
                    }
                    // Only the visible page keeps its requests running; every other page is
                    // stopped on each selection.
                    for (int i = 0; i < fragments.length; i++) {
                        if (i != position) {
                            fragments[i].stopRequests();
                        } else {
                            fragments[i].restartRequests();
                        }
                    }
                }

                @Override
                public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {

                }
            });
        }

        if (adapter != null) {
            // getItemPosition returns POSITION_NONE, so this call makes the pager drop and
            // recreate every page from the new fragments array.
            adapter.notifyDataSetChanged();
        }
        viewPager.requestLayout();
        viewPager.postInvalidate();
        if (tabIndicator != null) {
            // The tab views are rebuilt from the adapter's titles and icons after the data change.
            tabIndicator.populateTabs();
        }
        // menuflag "2" always shows red-dot style 2. menuflag "3" shows style 3 until read; it
        // needs menuVo.header, which was present whenever menuItems was set.
        if (menuItems != null && tabIndicator != null) {
            for (int i = 0; i < menuItems.size(); i++) {
                if ("2".equals(menuItems.get(i).getMenuflag())) {
                    tabIndicator.setTabRedHot(i, 2);
                } else if ("3".equals(menuItems.get(i).getMenuflag())) {
                    if (!AdvManager.isRead(15,
                            menuVo.header.vs + menuItems.get(i).getCountid() + menuItems.get(i).getName())) {
                        tabIndicator.setTabRedHot(i, 3);
                    } else {
                        tabIndicator.clearTabRedHot(i);
                    }
                }
            }
        }
        // A pending selection is applied without animation. Out-of-range values other than 2457
        // are ignored here.
        if (selectedIndex != viewPager.getCurrentItem() && fragments != null ) {
            if (selectedIndex >= 0 && selectedIndex < fragments.length) {
                viewPager.setCurrentItem(selectedIndex, false);
            } else if (2457 == selectedIndex) {// 2457: 定位到股指
                selectIndexFragment();
            }
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so network lifecycle callbacks arrive only while
        // resumed.
        NetworkManager.getInstance().addLifecycleListener(this);
        // When the fragment comes back visible, the current page reloads, unless it is a
        // BrowserFragment.
        if (isVisible() && viewPager != null && fragments != null) {
            int i = viewPager.getCurrentItem();
            if (fragments[i] != null && !(fragments[i] instanceof BrowserFragment)) {
                fragments[i].onInitData();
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
        // The refresh goes to the current page according to its type. Option pages use
        // refreshData, market pages use loadData(false), and all others use onInitData. An
        // out-of-range pager index does nothing.
        if (viewPager != null && adapter != null && fragments != null) {
            int i = viewPager.getCurrentItem();
            if (i < 0 || i >= fragments.length) {
                return;
            }
            BaseFragment f = fragments[i];
            if (f instanceof OptionalStockHomeFragment) {
                ((OptionalStockHomeFragment)f).refreshData();
            } else if (f instanceof MarketBaseFragment) {
                ((MarketBaseFragment)f).loadData(false);
            } else if (f instanceof BaseFragment) {
                f.onInitData();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        if (getActivity() == null) {
            return;
        }
        // Only the menu request is handled here. Any parse failure or invalid header still
        // rebuilds the tabs from whatever menuVo already holds, or the fixed tabs if none is
        // valid.
        if (menuRequest == request) {
            RawResponse mResponse = ((RawResponse) response);
            String result = new String(mResponse.getBytes());
            try {
                Gson gson = new Gson();
                MarketMenuVo menuVo = gson.fromJson(result, MarketMenuVo.class);
                if (menuVo == null
                        || menuVo.header == null
                        || !"0".equals(menuVo.header.error)) {
                    refreshTabs(null, false);
                    return;
                }
                // The fetch time is stamped before caching, under the same "MarketFundMenu" key
                // that loadMenu reads.
                menuVo.time = System.currentTimeMillis();
                AppConfig.getInstance().setFundMenu(menuVo);
                DzhApplication.getInstance().getCacheManager().put("MarketFundMenu", menuVo);
                // The menu is read back from AppConfig, so this fragment and AppConfig hold the
                // same menu.
                this.menuVo = AppConfig.getInstance().getFundMenu();
                refreshTabs(null, false);
            } catch (Exception e) {
                Functions.logException(e);
                refreshTabs(null, false);
            }
        }
    }

    @Override
    public void netException(Request2 request, Exception e) {
        super.netException(request, e);
        // A failed menu fetch still rebuilds with pre false, replacing the provisional tabs with
        // the cached menu when it is valid.
        if (menuRequest == request) {
            refreshTabs(null, false);
        }
    }

    @Override
    public void handleTimeout(Request2 request) {
        super.handleTimeout(request);
        // A timeout is handled like a network failure.
        if (menuRequest == request) {
            refreshTabs(null, false);
        }
    }

    @Override
    public void onIndexSet(int index) {
        // Inside the pager's range, the index is selected directly. 2457 jumps to the index tab,
        // and any negative value goes back to defaultIndex. Example: with 4 tabs, index 7 changes
        // nothing. Before the views and pages exist the value is only stored, for refreshTabs to
        // apply.
        if (viewPager != null && fragments != null) {
            if (2457 == index) {
                selectIndexFragment();
            } else if (index >= 0 && index < fragments.length) {
                selectedIndex = index;
                viewPager.setCurrentItem(selectedIndex, false);
            } else if (index < 0) {
                selectedIndex = defaultIndex;
                viewPager.setCurrentItem(selectedIndex, false);
            }
        } else {
            selectedIndex = index;
        }
    }

    /**
     * 跳转股指Tab
     */
    private void selectIndexFragment() {
        if (viewPager == null || fragments == null || getActivity() == null) {
            return;
        }
        boolean selected = false;
        // The first MarketIndexFragment found is selected. If there is none, the index list opens
        // as its own activity with a MarketVo named "股指".
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null && fragments[i] instanceof MarketIndexFragment) {
                selectedIndex = i;
                selected = true;
                viewPager.setCurrentItem(selectedIndex, false);
                break;
            }
        }
        if (!selected) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("market_vo",
                    new MarketVo("股指", false, false, -100));
            Intent intent = new Intent(getActivity(), MarketListScreenActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }


    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        // The header is configured with button handlers. Tag 5 opens DecisionScreen, tag 2
        // refreshes the current page, and tag 3 opens search. A true result means the click was
        // handled.
        headerConfig.style = 272417;
        headerConfig.title = "示例行情";

        headerConfig.refreshDrawable = context.getResources().getDrawable(R.drawable.icon_refresh);
        headerConfig.decisionDrawable = context.getResources().getDrawable(R.drawable.decision_bg);

        headerConfig.listener = new DzhHeader.OnHeaderItemListener() {

            @Override
            public boolean onHeaderButtonClick(View button) {
                if ((Integer) button.getTag() == 5) {
                    if (getActivity() == null) {
                        return false;
                    }
                    Intent jumpToDecision = new Intent(getActivity(), DecisionScreen.class);
                    startActivity(jumpToDecision);
                    Functions.statisticsUserAction("", 1237);
                    return true;
                }else if ((Integer) button.getTag() == 2) {
                    MarketFundFragment.this.onInitData();
                    return true;
                } else if ((Integer) button.getTag() == 3) {
                    if (getActivity() == null) {
                        return false;
                    }
                    Intent jumpToSearch = new Intent(getActivity(), SearchStockScreen.class);
                    startActivity(jumpToSearch);
                    Functions.statisticsUserAction("", 1209);
                    return true;
                }
                return false;
            }

        };

    }


    @Override
    public void setHeader(DzhHeader header) {
        // Only stored here. It reaches child pages on the next refreshTabs.
        parentHeader = header;
    }

    @Override
    public void stopRequests() {
        super.stopRequests();
        // Every child page is stopped, not just the visible one.
        if (viewPager != null && fragments != null) {
            for (int i = 0; i < fragments.length; i++) {
                if (fragments[i] != null) {
                    fragments[i].stopRequests();
                }
            }
        }
    }

    @Override
    public void restartRequests() {
        super.restartRequests();
        if (viewPager != null && fragments != null) {
            // Only the page under the pager's current index is restarted, to match the rule that
            // only the visible page runs requests.
            int i = viewPager.getCurrentItem();
            fragments[i].restartRequests();
        }
    }

    @Override
    public void onStateChanged() {
        // Called by NetworkManager while this fragment is registered; it reloads the current page
        // when the fragment is visible.
        if (isVisible() && viewPager != null && fragments != null) {
            int i = viewPager.getCurrentItem();
            fragments[i].onInitData();
        }
    }

    @Override
    public boolean onHeaderButtonClick(View map) {
        // Only tag 3, which opens search, acts; every click is reported as handled.
        switch ((Integer) map.getTag()) {
        case 3:
            Intent jumpToSearch = new Intent(getActivity(), SearchStockScreen.class);
            startActivity(jumpToSearch);
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * Serves pages straight from the outer fragments and tabTitles arrays, so they must stay the
     * same length.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter implements IndexMapper {
        private FragmentManager fragmentManager;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int index) {
            return fragments[index];
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.length;
        }

        /**
         * Pages leaving the pager are only hidden in the child manager, so the instance is kept
         * rather than torn down.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // OptionalStockHomeFragment goes through the default destroy path. Other pages get a
            // transaction on the child manager instead.
            if (fragmentManager != null && object != null &&
                    !(object instanceof OptionalStockHomeFragment)) {
                fragmentManager.beginTransaction().hide((Fragment) object).commitAllowingStateLoss();
            } else {
                super.destroyItem(container, position, object);
            }
        }

        /**
         * A page that was hidden when it left the pager is shown again when the pager brings it
         * back.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragment.getTag();
            if (fragment == null || fragmentManager == null) {
                return fragment;
            }

            // The same OptionalStockHomeFragment exclusion as in destroyItem applies to hidden pages
            // here.
            if (fragment.isHidden() && !(fragment instanceof OptionalStockHomeFragment) ) {
                fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int index) {
            return tabTitles[index];
        }

        /**
         * The last tab gets the market_more icon unless its title is "指数". For the fixed tabs the
         * last title is "指数", so no icon is shown; every other tab gets 0.
         */
        @Override
        public int mapIndex(int index) {
            if (fragments != null && index == fragments.length - 1
                    && ( tabTitles == null || !"指数".equals(tabTitles[index]) ) ) {
                return R.drawable.market_more;
            }
            return 0;
        }

        /**做fragment清理*/
        public void refreshFragments() {
            if (fragments != null && fragmentManager != null) {
                // The removals run in one transaction and are executed immediately, so they finish
                // before the rebuilt pages are added.
                FragmentTransaction ft = fragmentManager.beginTransaction();
                for (int i = 0; i < fragments.length; i++) {
                    if (fragments[i] != null) {
                        if (fragments[i] instanceof OptionalStockHomeFragment) {

                        }
                        ft.remove(fragments[i]);
                    }
                }
                ft.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
        }

        @Override
        public int getItemPosition(Object object) {
                return POSITION_NONE;
        }
    }


}
