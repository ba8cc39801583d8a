/*
 * Shows four tab pages in a pager that cannot be swiped: a self-selected list followed by three
 * market or plate lists. Which page classes are built depends on menuType (1002, 1003 or 1004), so
 * setMenuType must run before onActivityCreated, where setupPages builds all four pages at once
 * through createPage. MoneyPagerAdapter adds each page to the child fragment manager under a tag
 * made from the container id, position and menuType. It keeps pages attached rather than removing
 * them, and moves the menu and user-visibility hints to whichever page is primary. The load, stop,
 * restart and theme hooks pass on only to the page the pager currently shows.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseFragment;
import com.android.dazhihui.ui.screen.stock.market.SelfStockMoreListFragment;
import com.android.dazhihui.ui.widget.IndexMapper;
import com.android.dazhihui.ui.widget.MyViewPager;
import com.android.dazhihui.ui.widget.TabPageIndicatorNew;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

public class SelfStockMoneyParentFragment extends BaseFragment{
    /**
     * Sets the page count, because pageFragments is sized from its length, and its order must
     * match positions 0 to 3 in createPage.
     */
    private static final String[] tabTitles = {"自选", "沪深", "行业", "概念" };
    private MoneyPagerAdapter pagerAdapter;
    /**
     * setupPages moves the pager to this page after building pages, but only when it is in
     * 0..length-1 and differs from the current item.
     */
    private int initialPage = 0;
    /**
     * Chooses the page family in createPage and is also part of every page's fragment tag. Values
     * other than 1002, 1003 and 1004 make createPage return null for every position.
     */
    private int menuType = 0;
    private View rootView;
    private MyViewPager viewPager;
    private TabPageIndicatorNew tabIndicator;
    /**
     * Indexed by tab position, built once by setupPages, and null until then, so the adapter
     * reports 0 pages.
     */
    private BaseFragment[] pageFragments;
    private FragmentManager childFragmentManager;
    private int currentPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating through a themed context makes the layout, including the tab indicator, pick
        // up the MarketPageIndicator style.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.MarketPageIndicator);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        rootView = localInflater.inflate(R.layout.money_parent_layout, container, false);
        viewPager = (MyViewPager) rootView.findViewById(R.id.market_pager);
        // Pages change only through the tabs, because swiping is turned off.
        viewPager.setIsCanScroll(false);
        tabIndicator = (TabPageIndicatorNew) rootView.findViewById(R.id.market_tab);
        // Shows all four tabs at once, matching the number of titles.
        tabIndicator.setTabDisplayNumber(4);
        // Runs before pages exist, so only the background and the indicator theme change here;
        // setCurrentScreen skips the page branch while pageFragments is null.
        setCurrentScreen(screenState);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Pages are nested under this fragment through the child manager, so they share its
        // lifecycle.
        childFragmentManager = getChildFragmentManager();
        pagerAdapter = new SelfStockMoneyParentFragment.MoneyPagerAdapter(childFragmentManager);
        viewPager.setAdapter(pagerAdapter);                      // 设置适配器
        // A limit of 4 is larger than the 3 other pages, so once created, every page stays
        // instantiated while switching tabs.
        viewPager.setOffscreenPageLimit(4);                      // 设置前后页数
        tabIndicator.setViewPagerScrollSmooth(false);            // 设置为非smooth滚动
        tabIndicator.setViewPager(viewPager);                    // 绑定ViewPager
        // The adapter is attached first and reports 0 pages; setupPages then builds pages and
        // notifies it. If pages already exist, they are reused and not rebuilt.
        if (pageFragments == null) {
            setupPages();
        }
    }

    private void setupPages() {
        // Setup is skipped when the child manager is destroyed or the activity is missing
        // or finishing. pageFragments then stays null and getCount reports 0.
        if (childFragmentManager != null && childFragmentManager.isDestroyed()) {
            return;
        }
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // 初始化所有页面
        pageFragments = new BaseFragment[tabTitles.length];
        for (int i=0; i<pageFragments.length; i++) {
            if (pageFragments[i] == null) {
                Functions.log("guquan---mFirstMenuType = " + menuType);
                // createPage returns null for an unknown menuType; instantiateItem then returns
                // null for that position and adds nothing.
                pageFragments[i] = createPage(menuType, i);
            }
        }

        if (pagerAdapter != null) {
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Only this listener writes currentPage; the other hooks read
                    // viewPager.getCurrentItem() instead.
                    currentPage = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
        if (pagerAdapter != null) {
            // The adapter was attached while getCount was 0, so this notification makes the pager
            // read the count of 4 and instantiate pages.
            pagerAdapter.notifyDataSetChanged();
        }
        viewPager.requestLayout();
        viewPager.postInvalidate();
        if (tabIndicator != null) {
            // Rebuilds the tabs from the adapter's titles now that the count is no longer 0.
            tabIndicator.notifyDataSetChanged();
        }

        // With the default initialPage 0 and the pager on item 0, this is skipped. A value outside
        // 0..3 is ignored.
        if (initialPage != viewPager.getCurrentItem() && pageFragments != null
                && initialPage >= 0 && initialPage < pageFragments.length) {
            // 跳转到指定页面
            viewPager.setCurrentItem(initialPage, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onInitData() {
        super.onInitData();
        // Reloads only the visible page. The cast holds because createPage types every page it
        // returns as MarketBaseFragment.
        if (viewPager != null && pagerAdapter != null && pageFragments != null) {
            int currentItem = viewPager.getCurrentItem();
            if (currentItem >= 0 && currentItem < pageFragments.length && pageFragments[currentItem] != null) {
                MarketBaseFragment m = (MarketBaseFragment) pageFragments[currentItem];
                m.loadData(false);
            }
        }
    }

    @Override
    public void stopRequests() {
        super.stopRequests();
        // Only the shown page is stopped; the other pages, which the offscreen limit keeps alive,
        // are not touched here.
        if (viewPager != null && pageFragments != null) {
            int currentItem = viewPager.getCurrentItem();
            if (currentItem >= 0 && currentItem < pageFragments.length) {
                BaseFragment m = pageFragments[currentItem];
                if (m != null) {
                    m.stopRequests();
                }
            }
        }
    }

    @Override
    public void restartRequests() {
        super.restartRequests();
        if (viewPager != null && pageFragments != null) {
            int currentItem = viewPager.getCurrentItem();
            if (currentItem >= 0 && currentItem < pageFragments.length) {
                BaseFragment m = pageFragments[currentItem];
                if (m != null) {
                    m.restartRequests();
                }
            }
        }
    }

    @Override
    public void setCurrentScreen(ScreenState screen) {
        super.setCurrentScreen(screen);
        // Also called from onCreateView, so the null checks below cover views and pages that do
        // not exist yet.
        if (screen == null || getActivity() == null) {
            return;
        }
        if (tabIndicator != null) {
            tabIndicator.refreshTheme();
        }

        // A ScreenState other than BLACK or WHITE leaves screenState and the background unchanged.
        switch (screen) {
            case BLACK:
                screenState = ScreenState.BLACK;
                if (rootView != null) {
                    rootView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_black_market_bg));
                }
                break;
            case WHITE:
                screenState = ScreenState.WHITE;
                if (rootView != null) {
                    rootView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_white_market_bg));
                }
                break;
        }
        // The theme goes only to the current page; other pages keep their previous theme until
        // they receive their own call.
        if (viewPager != null && pageFragments != null) {
            int currentItem = viewPager.getCurrentItem();
            if (currentItem >= 0 && currentItem < pageFragments.length && pageFragments[currentItem] != null) {
                pageFragments[currentItem].setCurrentScreen(screen);
                if (pageFragments[currentItem] instanceof AdvertBaseFragment
                        && pageFragments[currentItem].isVisible()) {
                }
            }
        }
    }

    /**
     * Replaces FragmentPagerAdapter's attach and detach handling. Pages are added once under their
     * own tags and are never detached or removed, because destroyItem only opens a transaction.
     * saveState returns null, so no adapter state survives recreation, and mapIndex returns 0 for
     * every position.
     */
    private class MoneyPagerAdapter extends FragmentPagerAdapter implements IndexMapper {
        /*
        * 用于实现重写FragmentPagerAdapter适配器的类
        * */

        private FragmentTransaction currentTransaction = null;
        /**
         * The page that currently has menu and user visibility set to true; null before the first
         * setPrimaryItem.
         */
        private Fragment currentPrimary = null;
        private FragmentManager fragmentManager;

        public MoneyPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the page built in advance rather than creating one; positions stay below
            // getCount, which is non-zero only when pageFragments exists.
            return pageFragments[i];
        }

        @Override
        public void startUpdate(ViewGroup container) {

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        /*
        * 该代码块的含义：
        *   打开Fragment的事务
        *   根据容器ID、itemId和菜单类型，生成Fragment的唯一标签
        *   利用该标签查找已存在的Fragment
        *       若为空，则获取当前位置的页面并加入到事务中。
        *       若不为空，则直接返回该页面
        * */
            if (currentTransaction == null) {
                currentTransaction = fragmentManager.beginTransaction();
            }
            if (currentTransaction == null) {
                return null;
            }
            final long itemId = getItemId(position);
            // For example, container id 123, position 2 and menuType 1004 give
            // "android:zijin:switcher:123:2:1004".
            final String viewId = switcherTag(container.getId(), itemId, menuType);
            // Looking the fragment up by tag stops the same page from being added twice when the
            // pager instantiates a position again, for example after notifyDataSetChanged.
            Fragment fragment = fragmentManager.findFragmentByTag(viewId);

            if (fragment == null) {
                fragment = getItem(position);
                // A null page is returned without being added; isViewFromObject then never matches
                // it.
                if (fragment == null)
                    return null;
                currentTransaction.add(container.getId(),
                        fragment,
                        switcherTag(container.getId(), itemId, menuType)
                );
            }

            // 非当前主页面时，设置为对用户不可见
            if (fragment != currentPrimary) {
                // A page that is not primary starts hidden from the menu and from the user until
                // setPrimaryItem selects it.
                fragment.setMenuVisibility(false);
                fragment.setUserVisibleHint(false);
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The fragment is neither detached nor removed, so it stays in the manager and is
            // found again by tag. The opened transaction is committed empty in finishUpdate.
            if (currentTransaction == null) {
                currentTransaction = fragmentManager.beginTransaction();
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            final Fragment fragment = (Fragment) object;
            // Nothing happens when the same page is primary again. Otherwise the old page loses
            // its visibility hints before the new one gains them.
            if (fragment != currentPrimary) {
                if (currentPrimary != null) {
                    currentPrimary.setMenuVisibility(false);
                    currentPrimary.setUserVisibleHint(false);
                }

                if (fragment != null) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }
                currentPrimary = fragment;
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            if (currentTransaction != null) {
                // commitAllowingStateLoss lets the commit go through even after state is saved.
                // The field is cleared before executePendingTransactions, which runs the adds at
                // once so page views exist for isViewFromObject.
                currentTransaction.commitAllowingStateLoss();
                currentTransaction = null;
                fragmentManager.executePendingTransactions();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A null object, which instantiateItem returns for a missing page, never matches a
            // view.
            return object != null ? ((Fragment) object).getView() == view
                : false;
        }

        @Override
        public Parcelable saveState() {
            // No state is saved, and restoreState below ignores whatever it is given.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public long getItemId(int position) {
            // The id equals the position, so each position gets one fixed tag per container and
            // menuType.
            return position;
        }

        private String switcherTag(int viewId, long itemId, int menuType) {
            return "android:zijin:switcher:" + viewId + ":" + itemId + ":" + menuType;
        }

        @Override
        public int getCount() {
            // Returns 0 until setupPages has built the pages, which keeps the pager empty before
            // then.
            return pageFragments == null ? 0 : pageFragments.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every notifyDataSetChanged makes the pager destroy and instantiate all items again.
            // Here that gives back the same fragments, because destroyItem keeps them and
            // instantiateItem finds them by tag.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside 0..3 and an empty title array give "".
            return tabTitles == null ? "" : (tabTitles.length == 0 ? "" : (position >= 0 ? (position < tabTitles.length ? tabTitles[position] : "")
                    : ""));
        }

        @Override
        public int mapIndex(int position) {
            // Both branches return 0, so the last position and every other position map to 0.
            if (pageFragments != null && position == pageFragments.length - 1) {
                return 0;
            }
            return 0;
        }
    }

    private BaseFragment createPage(int menuType, int position){
        /*
        *  position = 0       自选
        *  position = 1       沪深
        *  position = 2       行业
        *  position = 3       概念
        *
        *  createPage根据外部传入的菜单类型menuType，结合子页面的位置，创建对应的子页面
        * */
        MarketBaseFragment fragmentPage = null;
        SelfStockMoreListFragment selfPage;

        // 1002 builds StockSecondFragment pages with self list type 101, and 1003 builds
        // DDESecondFragment pages with type 106. 1004 uses type 107, ZiJinSecondFragment with
        // TYPE_STOCK for the A-share tab, and ZijinSecondPlateFragment for the two plate tabs. Any
        // other menuType or position returns null.
        if(menuType == 1002){
            switch (position){
                case 0:
                    selfPage = new SelfStockMoreListFragment();
                    fragmentPage = selfPage;
                    selfPage.listType = 101;
                    break;
                case 1: {
                    Bundle bundle = new Bundle();
                    // Each market tab gets a "market_vo" MarketVo named for its list, plus
                    // "plate_list_sequence" 1; only the name differs across positions 1 to 3.
                    bundle.putParcelable("market_vo", new MarketVo("沪深A股", false, false, -100));
                    bundle.putInt("plate_list_sequence", 1);
                    fragmentPage = StockSecondFragment.newInstance(bundle);
                    break;
                }
                case 2: {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("market_vo", new MarketVo("行业板块", false, false, -100));
                    bundle.putInt("plate_list_sequence", 1);
                    fragmentPage = StockSecondFragment.newInstance(bundle);
                    break;
                }
                case 3: {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("market_vo", new MarketVo("概念板块", false, false, -100));
                    bundle.putInt("plate_list_sequence", 1);
                    fragmentPage = StockSecondFragment.newInstance(bundle);
                    break;
                }
                default:
                    break;
            }
        }else if(menuType == 1003){
            switch (position){
                case 0:
                    selfPage = new SelfStockMoreListFragment();
                    fragmentPage = selfPage;
                    selfPage.listType = 106;
                    break;
                case 1: {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("market_vo", new MarketVo("沪深A股", false, false, -100));
                    bundle.putInt("plate_list_sequence", 1);
                    fragmentPage = DDESecondFragment.newInstance(bundle);
                    break;
                }
                case 2: {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("market_vo", new MarketVo("行业板块", false, false, -100));
                    bundle.putInt("plate_list_sequence", 1);
                    fragmentPage = DDESecondFragment.newInstance(bundle);
                    break;
                }
                case 3: {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("market_vo", new MarketVo("概念板块", false, false, -100));
                    bundle.putInt("plate_list_sequence", 1);
                    fragmentPage = DDESecondFragment.newInstance(bundle);
                    break;
                }
                default:
                    break;
            }
        }else if(menuType == 1004){
            switch (position){
                case 0:
                    selfPage = new SelfStockMoreListFragment();
                    fragmentPage = selfPage;
                    selfPage.listType = 107;
                    break;
                case 1: {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("market_vo", new MarketVo("沪深A股", false, false, -100));
                    bundle.putInt("plate_list_sequence", 1);
                    bundle.putInt(ZiJinSecondFragment.TYPE_KEY, ZiJinSecondFragment.TYPE_STOCK);
                    fragmentPage = ZiJinSecondFragment.newInstance(bundle);
                    break;
                }
                case 2: {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("market_vo", new MarketVo("行业板块", false, false, -100));
                    bundle.putInt("plate_list_sequence", 1);
                    fragmentPage = ZijinSecondPlateFragment.newInstance(bundle);
                    break;
                }
                case 3: {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("market_vo", new MarketVo("概念板块", false, false, -100));
                    bundle.putInt("plate_list_sequence", 1);
                    fragmentPage = ZijinSecondPlateFragment.newInstance(bundle);
                    break;
                }
                default:
                    break;
            }
        }

        return fragmentPage;
    }

    /**
     * setupPages reads this when it builds the pages, so set it before the fragment reaches
     * onActivityCreated. Later calls do not rebuild existing pages.
     */
    public void setMenuType(int menuType) {
        this.menuType = menuType;
    }
}
