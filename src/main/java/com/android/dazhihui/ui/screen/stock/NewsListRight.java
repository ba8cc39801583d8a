/*
 * Shows news channels as tabs over a ViewPager, one page fragment per tab. The tab list comes from
 * a cached NewsTitleVo or a network fetch, or from resource arrays when the server list is empty.
 * buildTabs fills the parallel lists tabTitles, tabUrls and tabTypes, and the pager adapter and
 * page listener read them by tab index. Tab types 4 and 5 go through StockNavigator; navigator
 * types "0" and "1" open another screen and then snap back to the previous tab. Red-dot badges
 * come from each item's menu flag, from an AdvManager listener, and from comparing per-user
 * InvestUser/InvestList JSON with the copies held from the last response. buildTabs and badge
 * updates need the views that onCreateView sets up.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.SessionInfo;
import com.android.dazhihui.net.RawResponse;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.StringRequest;
import com.android.dazhihui.ui.model.stock.NewsTitleVo;
import com.android.dazhihui.ui.model.stock.NewsTitleVo.NewsTitleItem;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.WisdomInvestVo;
import com.android.dazhihui.ui.model.stock.WisdomInvestVo.InvestList;
import com.android.dazhihui.ui.model.stock.WisdomInvestVo.InvestUser;
import com.android.dazhihui.ui.model.stock.WisdomInvestVo.ListItem;
import com.android.dazhihui.ui.model.stock.WisdomInvestVo.TouguItem;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.BrowserFragment;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.IndexMapper;
import com.android.dazhihui.ui.widget.MyViewPager;
import com.android.dazhihui.ui.widget.PageLoadTip;
import com.android.dazhihui.ui.widget.TabPageIndicator;
import com.android.dazhihui.ui.widget.adv.AdvManager;
import com.android.dazhihui.ui.delegate.model.HashUtil;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.SettingsStore;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NewsListRight extends BaseFragment implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {

    private TabPageIndicator tabIndicator;
    private MyViewPager viewPager;
    private List<String> tabTitles;
    /**
     * Index i of tabTypes, tabTitles and tabUrls always describes the same tab; buildTabs replaces
     * all three together so they stay aligned.
     */
    private List<Integer> tabTypes = new ArrayList<Integer>();
    private List<String> tabUrls;
    private NewsTitleVo newsTitleVo;
    private List<NewsTitleItem> titleItems = new ArrayList<NewsTitleItem>();
    private PageLoadTip pageLoadTip;
    /**
     * buildTabs sets this to the tab count plus one; badge placement and the statistics branch in
     * onPageSelected compare tab indexes against it.
     */
    public static int visibleTabCount = 3; // 动态计算，默认3
    /**
     * The last tab that stayed selected; tabs that open another screen jump back to it, and
     * onIndexSet stores a wanted index here before the view exists.
     */
    private int currentTabIndex = 0;
    private AdvManager.AdvListener advListener;
    private DzhHeader header;
    private View rootView;
    private LinearLayout titleGroup;
    private View searchButton;
    /**
     * Counts flagged tabs whose index is at or beyond visibleTabCount; it is only ever
     * incremented.
     */
    private int overflowCount = 0;
    private boolean hasSpecialTab = false;
    /**
     * The index of the last tab of type 5; it stays 0 when there is none, so the special badge
     * methods then act on tab 0.
     */
    private int specialTabIndex = 0;

    /**
     * The last parsed responses, kept so the next response can be compared with them to decide
     * whether to show the special tab badge.
     */
    public WisdomInvestVo.InvestUser investUser;
    public WisdomInvestVo.InvestList investList;

    /**
     * handleResponse tells responses apart by comparing references with these fields, so making a
     * new request replaces the one whose response is awaited.
     */
    private StringRequest newsTitleRequest, newsListRequest, touguRequest;

    /**
     * Starts loading tab data when the fragment is built, before any view exists.
     */
    public NewsListRight() {
        initNewsTitle();
    }

    /**
     * Cached tabs are used at once, and a fresh fetch is made when nothing is cached or the cached
     * copy is not from the same day. The fetch always asks for an immediate rebuild, so a cached
     * list is replaced on screen once the response arrives.
     */
    public void initNewsTitle() {
        NewsTitleVo vo = DzhApplication.getInstance().getCacheManager().get("NewsTitleJson", new TypeToken<NewsTitleVo>() {
        });
        if (vo != null) {
            newsTitleVo = vo;
            markMenuFlagsShown();
        }
        if (vo == null || !vo.isSameDay()) {
            requestNewsTitle(true);
        }
    }

    /**
     * isFirst rides along as user data and comes back through the response; the handlers read it
     * with String.valueOf and then Boolean.valueOf, so only the value true counts as true.
     */
    private void requestNewsTitle(boolean isFirst) {
        newsTitleRequest = new StringRequest();
        newsTitleRequest.setUserData(isFirst);
        newsTitleRequest.setText(AppConfig.getNewsTitleJsonUrl());
        registRequestListener(newsTitleRequest);
        sendRequest(newsTitleRequest);
    }

    /**
     * For each item with menu flag 3, registers a mark under AdvManager group 11. The key joins
     * version, count id and name; updateTabBadges and onPageSelected build the same expression, so
     * all three must stay identical or read state will not match.
     */
    private void markMenuFlagsShown() {
        if (newsTitleVo != null) {
            for (NewsTitleItem item : newsTitleVo.getNewsTitleList()) {
                if (item.getMenuflag() == 3) {
                    String key = newsTitleVo.getVersion() + item.getCountid() + item.getNavigationname();
                    AdvManager.getInstance().addMark(11, key);
                }
            }
        }
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        // Dispatch is by request identity; only the three request fields are checked.
        if (request == newsTitleRequest) {
            RawResponse raw2 = (RawResponse) response;
            boolean isFirst = Boolean.valueOf(String.valueOf(((StringRequest) request).getUserData()));// 是否立即更新界面
            // The bytes are decoded with the platform default charset.
            String jsonString = new String(raw2.getBytes());
            try {
                NewsTitleVo vo = new NewsTitleVo();
                // If decoding throws, the catch only logs, so the earlier newsTitleVo and the
                // cache stay as they were.
                vo.decode(jsonString, true);
                // The cache is written before the UI work so the next start can build tabs without
                // waiting for the network.
                DzhApplication.getInstance().getCacheManager().put("NewsTitleJson", vo);
                newsTitleVo = vo;
                saveNewStockUrl(vo);
                markMenuFlagsShown();
                // pageLoadTip, viewPager and tabIndicator come from onCreateView, so a rebuild
                // here relies on the view having been created.
                if (isFirst) {
                    pageLoadTip.dismiss();
                    buildTabs();
                }
            } catch (Exception e) {
                Functions.logException(e);
            }
        } else if (request == touguRequest) {
            RawResponse raw2 = (RawResponse) response;
            handleInvestList(new String(raw2.getBytes()));
        } else if (request == newsListRequest) {
            RawResponse raw2 = (RawResponse) response;
            handleInvestUser(new String(raw2.getBytes()));
        }
    }

    /**
     * Scans every item; if several have navigation type 4 with count id 20113, the link of the
     * last one is the value left in NEW_STOCK_URL.
     */
    private void saveNewStockUrl(NewsTitleVo vo) {
        if (vo != null && vo.getNewsTitleList().size() > 0) {
            for (NewsTitleItem title : vo.getNewsTitleList()) {
                int type = title.getNavigationtype();
                int countId = title.getCountid();
                if (type == 4 && countId == 20113) {
                    String newStockUrl = title.getLinkurl();
                    SettingsStore.getInstance(getActivity()).putYyzString("NEW_STOCK_URL", newStockUrl);
                }
            }
        }
    }

    /**
     * The retry click asks for an immediate rebuild, so a good response dismisses the tip and
     * builds the tabs.
     */
    private void showRetryTip(String text) {
        pageLoadTip.showError(text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestNewsTitle(true);
            }
        });
    }

    @Override
    public void netException(Request2 request, Exception exception) {
        // Logs only; tabs and the load tip are left as they are.
        Functions.log("newslist", "netException--->" + exception.getMessage());
        if (request == newsTitleRequest) {
            boolean isFirst = Boolean.valueOf(String.valueOf(((StringRequest) request).getUserData()));// 是否立即更新界面
            if (isFirst) {
            }
        }
    }

    @Override
    public void handleTimeout(Request2 request) {
        // Logs only; the tab state is not changed.
        Functions.log("newslist", "handleTimeout--->");
        if (request == newsTitleRequest) {
            boolean isFirst = Boolean.valueOf(String.valueOf(((StringRequest) request).getUserData()));// 是否立即更新界面
            if (isFirst) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cloning the inflater with a theme wrapper makes the inflated layout use the
        // MarketPageIndicator style attributes.
        inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.MarketPageIndicator));
        rootView = inflater.inflate(R.layout.layout_news_list, container, false);
        titleGroup = (LinearLayout) rootView.findViewById(R.id.title_up_group);
        pageLoadTip = (PageLoadTip) rootView.findViewById(R.id.pageLoadTip);
        searchButton = rootView.findViewById(R.id.search_button);
        searchButton.setOnClickListener(searchClickListener);
        searchButton.setVisibility(View.VISIBLE);
        // initTabs must run before loadTabs, because buildTabs uses the viewPager and tabIndicator
        // that initTabs looks up.
        initTabs();
        loadTabs();
        registerAdvListener();
        return rootView;
    }

    /**
     * If nothing is cached yet, the retry tip is shown; a successful first fetch later dismisses
     * it and builds the tabs.
     */
    private void loadTabs() {
        if (newsTitleVo != null) {// 先从缓存中加载
            buildTabs();
        } else {
            String failedTips = "数据异常,点击重试!";
            showRetryTip(failedTips);
        }
    }

    private void registerAdvListener() {
        // Only the first tab of type 3 is badged, and only when its index is 0 to 3. The listener
        // is removed in onDestroy, not when the view is destroyed.
        advListener = new AdvManager.AdvListener(60004) {
            @Override
            public void onShow() {
                int idx = tabTypes.indexOf(3);
                if (idx > -1 && idx <= 3) {
                    tabIndicator.setTabRedHot(idx, 1);
                }
            }

            @Override
            public void onHide() {
                int idx = tabTypes.indexOf(3);
                if (idx > -1 && idx <= 3) {
                    tabIndicator.clearTabRedHot(idx);
                }
            }
        };
        AdvManager.getInstance().addListener(advListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdvManager.getInstance().removeListener(advListener);
    }

    private void initTabs() {
        tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.browser_tab);
        // The indicator is told to display five tabs, independent of visibleTabCount.
        tabIndicator.setTabDisplayNumber(5);
        viewPager = (MyViewPager) rootView.findViewById(R.id.browser_pager);
        // The adapter's count is 0 until buildTabs fills tabTitles.
        NewsPagerAdapter pagerAdapter = new NewsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setChangeSelectedTextSize(false);
        tabIndicator.setOnPageChangeListener(pageChangeListener);
        // Tapping the selected tab again reloads its page; for a type 5 tab it also clears the
        // special badge and its mark.
        tabIndicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int viewIndex) {
                refreshCurrentFragment();
                int tabType = tabTypes.get(viewIndex);
                if (tabType == 5) {
                    hideSpecialTabBadge();
                }
            }
        });
        // Applies an index that onIndexSet stored before the view existed.
        if (currentTabIndex != viewPager.getCurrentItem()) {
            tabIndicator.setCurrentItem(currentTabIndex);
        }
    }

    /**
     * With a server list, each item becomes a tab, and a type 5 item sets hasSpecialTab and
     * specialTabIndex (the last one wins; neither is reset on a rebuild). Otherwise the tabs come
     * from three resource arrays, which must be at least as long as the names array.
     */
    private void buildTabs() {
        this.titleItems = newsTitleVo.getNewsTitleList();
        if (this.titleItems != null && this.titleItems.size() != 0) {
            tabTitles = new ArrayList<String>();
            tabUrls = new ArrayList<String>();
            tabTypes = new ArrayList<Integer>();
            for (int i = 0; i < titleItems.size(); i++) {
                tabTitles.add(titleItems.get(i).getNavigationname());
                tabUrls.add(titleItems.get(i).getLinkurl());
                int navType = titleItems.get(i).getNavigationtype();
                tabTypes.add(navType);
                if (navType == 5) {
                    hasSpecialTab = true;
                    specialTabIndex = i;
                }
            }
        } else {
            tabTitles = new ArrayList<String>();
            tabUrls = new ArrayList<String>();
            tabTypes = new ArrayList<Integer>();
            this.titleItems = new ArrayList<NewsTitleVo.NewsTitleItem>();
            String[] defaultTitleNames = getResources().getStringArray(R.array.news_title_name);
            String[] defaultTitleUrls = getResources().getStringArray(R.array.news_title_url);
            int[] defaultTitleNaviType = getResources().getIntArray(R.array.news_title_type);
            for (int i = 0; i < defaultTitleNames.length; i++) {
                tabTitles.add(defaultTitleNames[i]);
                String url = defaultTitleUrls[i];
                if (url.indexOf("https://news.example") == -1) {
                    url = "https://news.example/" + defaultTitleUrls[i];
                }
                tabUrls.add(url);
                tabTypes.add(defaultTitleNaviType[i]);
                NewsTitleItem item = new NewsTitleItem();
                item.setNavigationname(defaultTitleNames[i]);
                item.setLinkurl(url);
                // Default items get navigation type -1, while the tab type list takes the resource
                // value, so the item and tabTypes differ for these tabs.
                item.setNavigationtype(-1);
                this.titleItems.add(item);
            }
        }
        // 动态计算visibleTabCount
        visibleTabCount = tabTitles.size() + 1;

        // visibleTabCount was just set to the tab count plus one; with 6 tabs it is 7, so every
        // tab index 0 to 5 is below it. The adapter is notified before populateTabs so the
        // indicator reads the new count and titles.
        viewPager.getAdapter().notifyDataSetChanged();
        tabIndicator.populateTabs();
        if (this.titleItems != null && this.titleItems.size() != 0) {
            // Reports the count id of whichever page the pager currently shows.
            Functions.statisticsUserAction("", this.titleItems.get(viewPager.getCurrentItem()).getCountid());
        }
        // Badges come from newsTitleVo's list, so the default tabs built from resources get none.
        updateTabBadges();
    }

    /**
     * Menu flag 2 always gets badge style 2 within range. Menu flag 3 gets style 3 only while its
     * key is unread. A flagged tab at or beyond visibleTabCount instead marks index
     * visibleTabCount with style 1 and bumps overflowCount.
     */
    private void updateTabBadges() {
        List<NewsTitleItem> titles = newsTitleVo.getNewsTitleList();
        for (int i = 0; i < titles.size(); i++) {
            NewsTitleItem item = titles.get(i);
            String key = newsTitleVo.getVersion() + item.getCountid() + item.getNavigationname();
            int badgeState = item.getMenuflag();
            if (badgeState == 2) {
                if (i < visibleTabCount) {
                    tabIndicator.setTabRedHot(i, 2);
                }
            } else if (badgeState == 3 && !AdvManager.isRead(11, key)) {
                if (i < visibleTabCount) {
                    tabIndicator.setTabRedHot(i, 3);
                } else {
                    tabIndicator.setTabRedHot(visibleTabCount, 1);
                    overflowCount++;
                }
            }
        }
    }

    /**
     * The badge is shown when the new state list is non-empty and either no earlier user is held,
     * the earlier state list is empty, or the first state values differ. Otherwise the shared list
     * is fetched to compare content. For example, earlier "A" and new "A" leads to a list fetch,
     * while new "B" shows the badge. The new user is stored and cached per user name either way.
     */
    private void handleInvestUser(String result) {
        Gson gson = new Gson();
        InvestUser investUser = gson.fromJson(result, new TypeToken<InvestUser>() {
        }.getType());
        // A parsed object is assumed to have non-null data.
        if (investUser != null) {
            if (this.investUser != null) {
                if (investUser.data.state != null && investUser.data.state.size() > 0) {
                    if (this.investUser.data.state != null && this.investUser.data.state.size() > 0) {
                        if (!investUser.data.state.get(0).value.equals(this.investUser.data.state.get(0).value)) {
                            //用户状态改变,我的投顾中出现角标
                            showSpecialTabBadge();
                        } else {
                            //用户状态没有改变,拉取投顾列表判断内容是否改变
                            requestTabContent(1);
                        }
                    } else {
                        showSpecialTabBadge();
                    }
                } else {
                    //拉取投顾列表判断内容是否改变
                    requestTabContent(1);
                }
            } else {
                if (investUser.data.state != null && investUser.data.state.size() > 0) {
                    //显示角标
                    showSpecialTabBadge();
                } else {
                    //拉取投顾列表判断内容是否改变
                    requestTabContent(1);
                }
            }
            this.investUser = investUser;
            DzhApplication.getInstance().getCacheManager().put("InvestUser--" + SessionInfo.getInstance().getUserName(), investUser);
        }
    }

    /**
     * Reads this.investUser, which handleInvestUser stores right after issuing the request that
     * leads here.
     */
    private void handleInvestList(String result) {
        Gson gson = new Gson();
        InvestList investList = gson.fromJson(result, new TypeToken<InvestList>() {
        }.getType());
        // The fresh list is kept and cached whenever it has entries, even if the user has no
        // tgArr.
        if (investList != null && investList.data.tougu != null && investList.data.tougu.size() > 0) {
            if (this.investUser.data.tgArr != null && this.investUser.data.tgArr.size() > 0) {
                // Keeps, in tgArr order, the first fresh entry whose i equals each tgid; tgids
                // with no entry are skipped.
                List<ListItem> list = new ArrayList<ListItem>();
                for (TouguItem itemTougu : this.investUser.data.tgArr) {
                    for (ListItem item : investList.data.tougu) {
                        if (item.i.equals(itemTougu.tgid)) {
                            list.add(item);
                            break;
                        }
                    }
                }
                if (list.size() > 0) {
                    if (this.investList != null && this.investList.data.tougu != null && this.investList.data.tougu.size() != 0) {
                        //比较两个列表是否相同,如果不同显示角标
                        for (ListItem item : list) {
                            // The badge shows at the first kept entry that is missing from the
                            // earlier list or whose s differs. For example, tgArr [t1, t2], fresh
                            // s values x and y, earlier x and z: t2 differs, so the badge shows.
                            ListItem item1 = null;
                            for (ListItem item2 : this.investList.data.tougu) {
                                if (item2.i.equals(item.i)) {
                                    item1 = item2;
                                    break;
                                }
                            }
                            if (item1 != null && item1.s.equals(item.s)) {
                                continue;
                            }
                            //如果有不同项,显示角标,停止查询
                            showSpecialTabBadge();
                            break;
                        }
                    } else {
                        //本地没有投顾消息记录,显示角标
                        showSpecialTabBadge();
                    }
                }
            }
            this.investList = investList;
            DzhApplication.getInstance().getCacheManager().put("InvestList--" + SessionInfo.getInstance().getUserName(), investList);
        }
    }

    /**
     * Each call adds a group 12 mark keyed by the current time in milliseconds, so repeated calls
     * add distinct keys.
     */
    private void showSpecialTabBadge() {
        tabIndicator.setTabRedHot(specialTabIndex, 1);
        AdvManager.getInstance().addMark(12, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Clears the dot and the whole group 12 mark.
     */
    private void hideSpecialTabBadge() {
        tabIndicator.clearTabRedHot(specialTabIndex);
        AdvManager.getInstance().clearMark(12);
    }

    /**
     * Type 0 fetches a per-user file and type 1 fetches the shared list. handleResponse routes
     * type 0 to handleInvestUser and type 1 to handleInvestList.
     */
    private void requestTabContent(int type) {
        if (type == 0) {
            newsListRequest = new StringRequest();
            String url;
            String userId = SessionInfo.getInstance().getUserName();
            try {
                // The UTF-8 round trip returns the same text; it is then lowercased, hashed and
                // lowercased again. This needs a non-null user name and a hash of at least four
                // characters.
                String userId_1 = HashUtil.hash(new String(userId.getBytes("UTF-8"), "UTF-8").toLowerCase(Locale.getDefault())).toLowerCase(Locale.getDefault());
                // Two levels of folders come from the hash's last four characters. For example, a
                // hash ending in "3f9a" gives ".../3f/9a/<hash>.json".
                url = "http://files.example/cdn/back_jptg/"
                        + userId_1.substring(userId_1.length() - 4, userId_1.length() - 2) + "/"
                        + userId_1.substring(userId_1.length() - 2, userId_1.length()) + "/" + userId_1 + ".json";
            } catch (UnsupportedEncodingException e) {
                // If the encoding is unsupported, the request falls back to the folder URL without
                // a file name.
                url = "http://files.example/cdn/back_jptg/";
                Functions.logException(e);
            }
            newsListRequest.setText(url);
            registRequestListener(newsListRequest);
            sendRequest(newsListRequest);
        } else {
            touguRequest = new StringRequest();
            touguRequest.setText("http://files.example/cdn/back_jptg/tougu.json");
            registRequestListener(touguRequest);
            sendRequest(touguRequest);
        }
    }

    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click that arrives while the fragment is detached does nothing.
            if (NewsListRight.this.getActivity() == null) {
                return;
            }
            Intent intent = new Intent(NewsListRight.this.getActivity(), SearchStockScreen.class);
            startActivity(intent);
        }
    };

    /**
     * Pages are added once under a tag for their position, then detached and attached, never
     * removed, so a later pass finds them again by tag. Since the tag depends only on position, a
     * page made for a position is reused for whatever tab later sits there.
     */
    public class NewsPagerAdapter extends PagerAdapter implements IndexMapper {
        private FragmentTransaction transaction = null;

        private Fragment currentFragment = null;

        private FragmentManager fragmentManager;

        public NewsPagerAdapter(FragmentManager fm) {
            fragmentManager = fm;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        private String fragmentTag(int position) {
            return "dzh:" + "zhixun" + ":" + position;
        }

        /**
         * Types 4 and 5 are split by StockNavigator.parseUrl into navigator type (index 0) and URL
         * (index 1). Type 5 gets the browse-stock vector appended. A type 4 tab titled "新股" gets
         * kjsg=1 when SUPPORT_NEW_MARKET is false; onPageSelected repeats this logic, so the two
         * must change together.
         */
        public Fragment createFragment(int position) {
            Fragment fragment = null;
            String url;
            String type;
            int tabType = tabTypes.get(position);
            String title = tabTitles.get(position);
            if (tabType == 4 || tabType == 5) {
                String navUrl = tabUrls.get(position);
                String[] navResult = StockNavigator.parseUrl(navUrl, "");
                url = navResult[1];
                type = navResult[0];
                if (tabType == 5) {
                    url = SelfSelectedStockManager.getInstance().appendSpecialBrowseStockVector(url);
                } else if (tabType == 4 && title.equals("新股") &&
                        !getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_MARKET)) {
                    if (url.contains("?")) {
                        url += "&kjsg=1";
                    } else {
                        url += "?kjsg=1";
                    }
                }
                // Navigator types "0" and "1" keep this blank Fragment as their page.
                fragment = new Fragment();
                // "0"和"1"由页面切换时跳转打开，这里只放空白页
                if (!type.equals("0") && !type.equals("1")) {
                    fragment = BrowserFragment.newInstance(url, tabTitles.get(position), null, 0, false);
                }
            } else {
                String baseUrl = tabUrls.get(position);
                // Every other type gets a news list page that shares this screen's header, which
                // is null until setHeader is called.
                fragment = NewsListFragment.newInstance(tabType, baseUrl, tabTitles.get(position), true);
                ((NewsListFragment) fragment).setHeader(header);
            }
            return fragment;
        }

        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        /**
         * Only pages already in the fragment manager are flagged; each page reloads on its own
         * when it sees the flag.
         */
        public void refreshFragments() {
            for (int i = 0; i < getCount(); i++) {
                String tag = fragmentTag(i);
                Fragment f = fragmentManager.findFragmentByTag(tag);
                if (f != null) {
                    if (f instanceof NewsListFragment) {
                        ((NewsListFragment) f).setNeedRefresh(true);
                    } else if (f instanceof BrowserFragment) {
                        ((BrowserFragment) f).setNeedRefresh(true);
                    }
                }
            }
        }

        @Override
        public void startUpdate(ViewGroup container) {
        }

        @Override
        public int getCount() {
            return tabTitles == null ? 0 : tabTitles.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Calls share one lazily opened transaction, which finishUpdate commits.
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            String name = fragmentTag(position);
            Fragment fragment = fragmentManager.findFragmentByTag(name);
            if (fragment != null) {
                transaction.attach(fragment);
            } else {
                fragment = createFragment(position);
                transaction.add(container.getId(), fragment, name);
            }
            // New or reattached pages start hidden, so only the page set by setPrimaryItem reports
            // itself visible.
            if (fragment != currentFragment) {
                fragment.setMenuVisibility(false);
                fragment.setUserVisibleHint(false);
            }

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            transaction.detach((Fragment) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) object;
            // Hides the old primary page before showing the new one, and lets a news list page
            // refresh its screen state when it becomes primary.
            if (fragment != currentFragment) {
                if (currentFragment != null) {
                    currentFragment.setMenuVisibility(false);
                    currentFragment.setUserVisibleHint(false);
                }
                if (fragment != null) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }
                if (fragment instanceof NewsListFragment) {
                    ((NewsListFragment) fragment).updateCurrentScreen();
                }
                currentFragment = fragment;
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // commitAllowingStateLoss also works after state is saved. executePendingTransactions
            // makes the page views exist before isViewFromObject compares them.
            if (transaction != null) {
                transaction.commitAllowingStateLoss();
                transaction = null;
                fragmentManager.executePendingTransactions();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return ((Fragment) object).getView() == view;
        }

        /**
         * The adapter saves no state of its own, and restoreState ignores whatever it is given.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public int mapIndex(int index) {
            return 0;
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Index visibleTabCount reports count 1311; with visibleTabCount set to tab count plus
            // one, tab indexes stay below it.
            if (arg0 == visibleTabCount) {
                Functions.statisticsUserAction("", 1311);
            } else {
                String moduleTitle = tabTitles.get(arg0);
                int moduleType = tabTypes.get(arg0);
                // With no items held, the statistic is chosen from tab type and title. Otherwise
                // each item's count id is sent.
                if (titleItems == null || titleItems.size() == 0) {
                    // 本地配置title
                    if (moduleType == 1) {
                        if (moduleTitle.equals("头条")) {
                            Functions.statisticsUserAction("", 1210);
                        } else if (moduleTitle.equals("披露")) {
                            Functions.statisticsUserAction("", 1212);
                        }
                    } else if (moduleType == 2) {
                        Functions.statisticsUserAction("", 1211);
                    } else if (moduleType == 3) {
                        Functions.statisticsUserAction("", 1213);
                    }
                } else {
                    // 后台下发
                    Functions.statisticsUserAction("", titleItems.get(arg0).getCountid());
                }
                // Selecting a type 3 tab clears the group 60004 mark; selecting a type 5 tab
                // clears the special badge.
                if (moduleType == 3) {
                    AdvManager.getInstance().clearMark(60004);
                }
                if (moduleType == 5) {
                    hideSpecialTabBadge();
                }
                // 更新markInfo
                NewsTitleItem item = titleItems.get(arg0);
                // Uses the same key expression as markMenuFlagsShown, so marking it read here
                // keeps the flag 3 badge off on later rebuilds.
                String key = newsTitleVo.getVersion() + item.getCountid() + item.getNavigationname();
                if (item.getMenuflag() == 3 && !AdvManager.isRead(11, key)) {
                    tabIndicator.clearTabRedHot(arg0);
                    AdvManager.getInstance().markRead(11, key);
                }
                // Types 4 and 5 may open another screen instead of showing a page, using the same
                // URL rules as createFragment.
                boolean shouldInterceptClick = moduleType == 4 || moduleType == 5;
                if (shouldInterceptClick) {
                    String navUrl = tabUrls.get(arg0);
                    String[] navResult = StockNavigator.parseUrl(navUrl, "");
                    String url = navResult[1];
                    String type = navResult[0];
                    if (moduleType == 5) {
                        url = SelfSelectedStockManager.getInstance().appendSpecialBrowseStockVector(url);
                    } else if (moduleType == 4 && moduleTitle.equals("新股") &&
                            !getActivity().getResources().getBoolean(R.bool.SUPPORT_NEW_MARKET)) {
                        if (url.contains("?")) {
                            url += "&kjsg=1";
                        } else {
                            url += "?kjsg=1";
                        }
                    }
                    // Navigator type "0" opens BrowserActivity with the URL and "1" hands the URL
                    // to ACTION_VIEW. In both cases currentTabIndex is not updated, so 500 ms
                    // later the pager returns to the previous tab.
                    if (type.equals("0")) {
                        Intent newsListItentApp = new Intent(getActivity(), BrowserActivity.class);
                        Bundle bundle_app = new Bundle();
                        bundle_app.putString("nexturl", url);
                        newsListItentApp.putExtras(bundle_app);
                        startActivity(newsListItentApp);
                        tabIndicator.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tabIndicator.setCurrentItem(currentTabIndex);
                            }
                        }, 500);
                    } else if (type.equals("1")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        tabIndicator.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tabIndicator.setCurrentItem(currentTabIndex);
                            }
                        }, 500);
                    } else {
                        // Only a type 4 or 5 tab that shows its own page becomes the remembered
                        // tab. A visible "新股" browser page is given the current color theme.
                        currentTabIndex = arg0;
                        if (moduleType == 4 && moduleTitle.equals("新股")) {
                            NewsPagerAdapter adapter = ((NewsPagerAdapter) viewPager.getAdapter());
                            Fragment fragment = adapter.getCurrentFragment();
                            if (fragment != null && fragment instanceof BrowserFragment && fragment.isVisible()) {
                                ((BrowserFragment) fragment).setCurrentScreen(ServerConnectionManager.getInstance().getColorTheme());
                            }
                        }
                    }
                } else {
                    // Any other tab type is remembered directly.
                    currentTabIndex = arg0;
                }
            }
        }
    };

    @Override
    public void onIndexSet(int index) {
        // setCurrentItem on the page already shown does not fire onPageSelected, so the statistic
        // is sent here for that case. Any exception is swallowed. Without a view, the index is
        // stored for initTabs.
        if (viewPager != null) {
            try {
                if (index == viewPager.getCurrentItem() && titleItems != null && titleItems.size() != 0) {
                    if (titleItems != null && titleItems.size() != 0) {
                        Functions.statisticsUserAction("", titleItems.get(index).getCountid());
                    }
                }
                tabIndicator.setCurrentItem(index);
            } catch (Exception e) {
            }
        } else {
            currentTabIndex = index;
        }
    }

    /**
     * Reloads the shown page through onInitData; used by header refresh and by tab reselect.
     */
    public void refreshCurrentFragment() {
        NewsPagerAdapter pageAdapter = ((NewsPagerAdapter) viewPager.getAdapter());
        Fragment fragment = pageAdapter.getCurrentFragment();
        if (fragment != null && fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onInitData();
        }
    }

    @Override
    public void restartRequests() {
        // Pages are flagged before the base class restarts this screen's requests.
        if (viewPager != null) {
            ((NewsPagerAdapter) viewPager.getAdapter()).refreshFragments();
        }
        super.restartRequests();
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        // The header title is the zixun string, with a refresh icon on the right and this fragment
        // as the click listener.
        String color = context.getResources().getString(R.string.zixun);
        config.style = 10273;
        config.rightIcon = context.getResources().getDrawable(R.drawable.icon_refresh);
        config.title = color;
        config.listener = this;
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        boolean success = true;
        // Buttons carry Integer tags. Tag 2 starts the header refresh indicator and reloads the
        // shown page; any other tag returns false.
        int id = (Integer) v.getTag();
        switch (id) {
            case 2:
                header.setMoreRefresh(true);
                this.refreshCurrentFragment();
                break;

            default:
                success = false;
                break;
        }
        return success;
    }

    @Override
    public void setHeader(DzhHeader h) {
        this.header = h;
    }

    @Override
    public void setCurrentScreen(ScreenState state) {
        super.setCurrentScreen(state);
        // Nothing is touched until the fragment is added. The theme is also passed to a visible
        // BrowserFragment or NewsListFragment page (the others take it when they become the page shown).
        if (!isAdded() || state == null) {
            return;
        }
        // Other states keep the title group's current background; only BLACK and WHITE set a
        // color.
        tabIndicator.refreshTheme();
        switch (state) {
            case BLACK: {
                titleGroup.setBackgroundColor(0xff2e3036);
                break;
            }
            case WHITE: {
                titleGroup.setBackgroundColor(0xff294683);
                break;
            }
            default:
                break;
        }
        if (viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter() instanceof NewsPagerAdapter) {
            NewsPagerAdapter adapter = ((NewsPagerAdapter) viewPager.getAdapter());
            Fragment fragment = adapter.getCurrentFragment();
            if (fragment != null && fragment instanceof BaseFragment && fragment.isVisible()) {
                ((BaseFragment) fragment).setCurrentScreen(state);
            }
        }
    }
}
