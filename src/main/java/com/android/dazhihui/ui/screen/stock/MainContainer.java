package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.dazhihui.ui.delegate.screen.TradeMainFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhBottomLayout;

/**
 * Page 1 of MainScreen: the bottom-tab host. Tab ids are those of the default-screen setting
 * (SettingDefaultScreen): 0x00000000 home, 0x10000000 watchlist, 0x20000000 market,
 * 0x30000000 news, 0x40000000 trade; 0x50000000 is the more-functions page, which has no tab of
 * its own and returns to the tab it was opened from ("bottomIndex"). A small tab id (below
 * 0x10000000) is a tab position. The fragment index goes to the page as "fragment_index".
 */
public class MainContainer extends BaseFragment {

    public static final int TAB_HOME = 0x00000000;
    public static final int TAB_SELF = 0x10000000;
    public static final int TAB_MARKET = 0x20000000;
    public static final int TAB_NEWS = 0x30000000;
    public static final int TAB_TRADE = 0x40000000;
    public static final int TAB_MORE = 0x50000000;

    private static final int[] TAB_IDS = { TAB_HOME, TAB_SELF, TAB_MARKET, TAB_NEWS, TAB_TRADE };

    public interface TabChangeListener {
        void onTabChanged(int tabId);
    }

    private final PageManager pageManager = new PageManager();
    private TabChangeListener tabChangeListener;
    private DzhBottomLayout tabBar;
    private int contentId;
    private int currentTabId = -1;
    private int currentFragmentIndex;
    private int pendingTabId = -1;
    private Bundle pendingExtras;
    private int pendingFragmentIndex;

    /** The pages shown in the container; the current one and the page it was opened over. */
    public class PageManager {
        private BaseFragment currentFragment;

        public BaseFragment getCurrentFragment() {
            return currentFragment;
        }

        /** The page the current page was opened over (the more page's tab), or null. */
        public BaseFragment getPreviousFragment() {
            return currentFragment == null ? null : currentFragment.getPreviousFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // the centre page of SlideableFrame covers the menu behind it
        TypedValue background = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        root.setBackgroundColor(background.data);
        FrameLayout content = new FrameLayout(getActivity());
        // a fixed id, which the pages restored after the activity is recreated find again
        contentId = android.R.id.primary;
        content.setId(contentId);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // the five buttons are in TAB_IDS' order
        tabBar = new DzhBottomLayout(getActivity(), null);
        tabBar.setOnBottomClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(TAB_IDS[((ViewGroup) v.getParent()).indexOfChild(v)], null, 0);
            }
        });
        tabBar.registerListeners();
        root.addView(tabBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        tabBar.unregisterListeners();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setColorTheme(ScreenState.getInstance());
        int tabId = pendingTabId;
        Bundle extras = pendingExtras;
        int fragmentIndex = pendingFragmentIndex;
        if (tabId < 0) {
            Bundle args = getArguments();
            tabId = args != null ? args.getInt("TAB_ID", TAB_HOME) : TAB_HOME;
            fragmentIndex = args != null ? args.getInt("fragment_index", 0) : 0;
            extras = args;
        }
        pendingTabId = -1;
        pendingExtras = null;
        showPage(tabId, extras, fragmentIndex);
    }

    /**
     * Shows the page of tabId. Before the view exists the request is kept and run once it does.
     */
    public void showPage(int tabId, Bundle extras, int fragmentIndex) {
        if (tabId > 0 && tabId < TAB_SELF) {
            tabId = tabId < TAB_IDS.length ? TAB_IDS[tabId] : TAB_HOME;
        }
        if (getView() == null || !isAdded()) {
            pendingTabId = tabId;
            pendingExtras = extras;
            pendingFragmentIndex = fragmentIndex;
            return;
        }
        if (tabId == currentTabId && fragmentIndex == currentFragmentIndex && extras == null) {
            return;
        }
        int previousTabId = currentTabId;
        FragmentManager fm = getChildFragmentManager();
        String tag = "tab_" + Integer.toHexString(tabId);
        BaseFragment page = (BaseFragment) fm.findFragmentByTag(tag);
        FragmentTransaction transaction = fm.beginTransaction();
        if (pageManager.currentFragment != null && pageManager.currentFragment != page) {
            transaction.hide(pageManager.currentFragment);
        }
        Bundle args = extras != null ? new Bundle(extras) : new Bundle();
        args.putInt("fragment_index", fragmentIndex);
        if (tabId == TAB_MORE) {
            args.putInt("bottomIndex", previousTabId < 0 || previousTabId == TAB_MORE ? TAB_HOME : previousTabId);
        }
        if (page == null) {
            page = createPage(tabId);
            page.setArguments(args);
            page.setArgs(args);
            transaction.add(contentId, page, tag);
        } else {
            page.setArgs(args);
            transaction.show(page);
        }
        if (tabId == TAB_MORE) {
            page.setPreviousFragment(pageManager.currentFragment);
        }
        // the page takes its index before it is created or shown again (it applies it when its views are built)
        page.onIndexSet(fragmentIndex);
        transaction.commitAllowingStateLoss();
        fm.executePendingTransactions();
        pageManager.currentFragment = page;
        currentTabId = tabId;
        currentFragmentIndex = fragmentIndex;
        updateTabBar();
        if (tabChangeListener != null) {
            tabChangeListener.onTabChanged(tabId);
        }
    }

    private BaseFragment createPage(int tabId) {
        switch (tabId) {
            case TAB_SELF:
                return new OptionalStockHomeFragment();
            case TAB_MARKET:
                return new MarketMainFragment();
            case TAB_NEWS:
                return new NewsListRight();
            case TAB_TRADE:
                return new TradeMainFragment();
            case TAB_MORE:
                return new MoreFunctionFragment();
            default:
                return new HomeFragment();
        }
    }

    private void updateTabBar() {
        int index = java.util.Arrays.binarySearch(TAB_IDS, currentTabId);
        tabBar.setSelectedIndex(index < 0 ? Integer.MAX_VALUE : index);
    }

    public int getCurrentTabId() {
        return currentTabId;
    }

    public int getCurrentFragmentIndex() {
        return currentFragmentIndex;
    }

    public PageManager getPageManager() {
        return pageManager;
    }

    /** At root when no page was pushed inside the container. */
    public boolean isAtRoot() {
        return !isAdded() || getChildFragmentManager().getBackStackEntryCount() == 0;
    }

    public void goBack() {
        if (isAdded()) {
            getChildFragmentManager().popBackStack();
        }
    }

    public void setTabChangeListener(TabChangeListener listener) {
        this.tabChangeListener = listener;
    }

    public void setColorTheme(ScreenState state) {
        setCurrentScreen(state);
        if (tabBar != null) {
            tabBar.setTheme(state);
        }
        for (Fragment fragment : isAdded() ? getChildFragmentManager().getFragments() : new java.util.ArrayList<Fragment>()) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).setCurrentScreen(state);
            }
        }
    }
}
