/*
 * Hosts the tabbed new-stock trade page. Three text views act as tabs, labelled from a menu array
 * chosen by account type, and each tab index maps to a child fragment shown in trade_content.
 * switchTab changes the highlight, finds the tab's fragment by tag or builds it, stops the old
 * fragment's requests, hides it, and shows or adds the new one. A static pendingTab lets other
 * code ask for a tab, and the next onResume or restartRequests switches to it. Tab indices 0 to 9
 * are tied to menu strings by both selectTabByName and getMenuName, so the two must stay in step.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.helper.RedirectRouter;
import com.android.dazhihui.ui.delegate.helper.RedirectServiceData;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.OneKeyStock;
import com.android.dazhihui.R;

public class NewStockFragmentMain extends DelegateBaseFragment {
    /**
     * Tab requested through setPendingTab, with -1 meaning none. It is static, so one request is
     * shared by every instance and is consumed by the first one that acts on it.
     */
    private static int pendingTab = -1;
    /**
     * Fragment of the current tab; it is null until the first switchTab that runs with a fragment
     * manager.
     */
    private BaseFragment activeFragment;
    /**
     * Tab index from 0 to 9 as mapped by selectTabByName, not a position in tabViews.
     */
    private int currentTab = 0;
    private FragmentManager fragmentManager;
    /**
     * Labels for the visible tabs. The array depends on TradeSession.accountType and stays
     * unchanged when that type is neither 0 nor 1.
     */
    private String[] menuNames;
    /**
     * Index of the last tab shown; it is compared with the new tab to pick the slide direction.
     */
    private int previousTab;
    /**
     * Set once the view is created, so the first onResume does not restart requests that initTabs
     * has just started.
     */
    private boolean suppressResume = false;
    /**
     * Always three views, matched to menuNames by position.
     */
    private TextView[] tabViews;

    /**
     * Order matters here: views are bound before listeners are attached, and initTabs then shows
     * the tab of the first menu entry.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trade_newstock_layout, container, false);
        bindTabViews(view);
        bindClickListeners();
        initTabs();
        this.suppressResume = true;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acts only when the fragment is visible, is past its first resume, has a fragment in
        // place and the session is logged in.
        if (!isHidden() && !this.suppressResume && this.activeFragment != null && TradeSession.isLoggedIn()) {
            // With no pending tab, or one equal to the current tab, the current fragment just
            // restarts. Otherwise the pending tab is shown and the request is cleared; for
            // example, currentTab 0 and pendingTab 1 give switchTab(1) and then pendingTab -1.
            if (pendingTab == -1 || pendingTab == this.currentTab) {
                if (this.activeFragment instanceof NewStockQueryFragment) {
                    ((NewStockQueryFragment) this.activeFragment).setPendingQuery(false);
                }
                this.activeFragment.restartRequests();
            } else {
                switchTab(pendingTab, false);
                pendingTab = -1;
            }
        }
        // Cleared in every case, so only the resume right after onCreateView is skipped.
        this.suppressResume = false;
    }

    @Override
    public void restartRequests() {
        // Follows the same pending-tab rule as onResume, but without the visibility and
        // first-resume checks.
        super.restartRequests();
        if (this.activeFragment != null && TradeSession.isLoggedIn()) {
            if (pendingTab == -1 || pendingTab == this.currentTab) {
                this.activeFragment.restartRequests();
            } else {
                switchTab(pendingTab, false);
                pendingTab = -1;
            }
        }
    }

    /**
     * Takes effect at the next onResume or restartRequests of an instance that has a fragment in
     * place.
     */
    public static void setPendingTab(int tab) {
        pendingTab = tab;
    }

    private void bindTabViews(View v) {
        this.tabViews = new TextView[3];
        this.tabViews[0] = (TextView) v.findViewById(R.id.tv_xgsg);
        this.tabViews[1] = (TextView) v.findViewById(R.id.tv_zqcx);
        this.tabViews[2] = (TextView) v.findViewById(R.id.tv_zqfq);
    }

    public void refreshMenu() {
        // Reloads the labels from the account type's array, then looks up the current tab's name
        // in it to find which view to highlight.
        if (TradeSession.accountType == 0) {
            this.menuNames = getResources().getStringArray(R.array.TradeNewStockMenu);
        } else if (TradeSession.accountType == 1) {
            this.menuNames = getResources().getStringArray(R.array.MarginNewStockMenu);
        }
        int position = indexOfMenuName(getMenuName(this.currentTab));
        // When the current tab's name is not among the labels, position is -1, and no view's text,
        // colour or visibility changes.
        if (position != -1) {
            for (int i = 0; i < this.tabViews.length; i++) {
                if (i < this.menuNames.length) {
                    this.tabViews[i].setText(this.menuNames[i]);
                    // Black, and the tab at position then gets the highlight colour.
                    this.tabViews[i].setTextColor(Color.BLACK);
                    if (position == i) {
                        this.tabViews[i].setTextColor(-13274383);
                    }
                } else {
                    // Used for views beyond the menu length.
                    this.tabViews[i].setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Needs the activity's support fragment manager. The first label becomes the starting tab; for
     * example, a first label equal to NewStockMenu_XGSG gives currentTab 0 and switchTab(0).
     */
    private void initTabs() {
        this.fragmentManager = getActivity().getSupportFragmentManager();
        if (TradeSession.accountType == 0) {
            this.menuNames = getResources().getStringArray(R.array.TradeNewStockMenu);
        } else if (TradeSession.accountType == 1) {
            this.menuNames = getResources().getStringArray(R.array.MarginNewStockMenu);
        }
        selectTabByName(this.menuNames[0]);
        switchTab(this.currentTab, false);
    }

    private void bindClickListeners() {
        TabClickListener listener = new TabClickListener();
        for (TextView view : this.tabViews) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Maps a label to its tab index by comparing it with each menu string in turn. An unmatched
     * label leaves currentTab unchanged, so clicking it re-shows the current tab.
     */
    private void selectTabByName(String name) {
        if (name.equals(getResources().getString(R.string.NewStockMenu_XGSG))) {
            if (this.currentTab != 0) {
                this.currentTab = 0;
            }
        } else if (name.equals(getResources().getString(R.string.NewStockMenu_ZQCX))) {
            if (this.currentTab != 1) {
                this.currentTab = 1;
            }
        } else if (name.equals(getResources().getString(R.string.NewStockMenu_PHCX))) {
            if (this.currentTab != 2) {
                this.currentTab = 2;
            }
        } else if (name.equals(getResources().getString(R.string.NewStockMenu_ZQFQ))) {
            if (this.currentTab != 3) {
                this.currentTab = 3;
            }
        } else if (name.equals(getResources().getString(R.string.NewStockMenu_RGXX))) {
            if (this.currentTab != 4) {
                this.currentTab = 4;
            }
        } else if (name.equals(getResources().getString(R.string.NewStockMenu_PLSG))) {
            if (this.currentTab != 5) {
                this.currentTab = 5;
            }
        } else if (name.equals(getResources().getString(R.string.NewStockMenu_YXJ))) {
            if (this.currentTab != 6) {
                this.currentTab = 6;
            }
        } else if (name.equals(getResources().getString(R.string.NewStockMenu_Other))) {
            if (this.currentTab != 7) {
                this.currentTab = 7;
            }
        } else if (name.equals(getResources().getString(R.string.NewStockMenu_PSQYCX))) {
            if (this.currentTab != 8) {
                this.currentTab = 8;
            }
        } else if (name.equals(getResources().getString(R.string.ConvertibleBondMenu_KZZSG)) && this.currentTab != 9) {
            this.currentTab = 9;
        }
    }

    /**
     * Account type 0 gets one category code per tab, and any other type gets the other code. Tabs
     * 4 and 6, and any index outside 0 to 9, fall through and return null.
     */
    private BaseFragment createTabFragment(int tab) {
        BaseFragment fragment = null;
        Bundle bundle;
        switch (tab) {
            case 0:
                if (TradeSession.accountType == 0) {
                    // The entrust page comes from RedirectRouter, which is given 10001 and
                    // NewStockEntrust.class, and the result is cast to BaseFragment.
                    fragment = (BaseFragment) RedirectRouter.resolveFragment(new RedirectServiceData(10001, NewStockEntrust.class, new Object[0]));
                    bundle = new Bundle();
                    bundle.putInt("category", 12924);
                    fragment.setArguments(bundle);
                    break;
                }
                fragment = (BaseFragment) RedirectRouter.resolveFragment(new RedirectServiceData(10001, NewStockEntrust.class, new Object[0]));
                bundle = new Bundle();
                bundle.putInt("category", 12938);
                fragment.setArguments(bundle);
                break;
            case 1:
                if (TradeSession.accountType == 0) {
                    fragment = new NewStockQueryFragment();
                    bundle = new Bundle();
                    bundle.putInt("category", 12024);
                    fragment.setArguments(bundle);
                    break;
                }
                fragment = new NewStockQueryFragment();
                bundle = new Bundle();
                bundle.putInt("category", 12522);
                fragment.setArguments(bundle);
                break;
            case 2:
                if (TradeSession.accountType == 0) {
                    fragment = new NewStockQueryFragment();
                    bundle = new Bundle();
                    bundle.putInt("category", 11148);
                    fragment.setArguments(bundle);
                    break;
                }
                fragment = new NewStockQueryFragment();
                bundle = new Bundle();
                bundle.putInt("category", 12510);
                fragment.setArguments(bundle);
                break;
            case 3:
                if (TradeSession.accountType == 0) {
                    fragment = new NewStockGiveup();
                    bundle = new Bundle();
                    // Giveup uses the same category codes as the entrust tab, 12924 or 12938.
                    bundle.putInt("category", 12924);
                    fragment.setArguments(bundle);
                    break;
                }
                fragment = new NewStockGiveup();
                bundle = new Bundle();
                bundle.putInt("category", 12938);
                fragment.setArguments(bundle);
                break;
            case 5:
                fragment = new OneKeyStock();
                break;
            case 7:
                fragment = new NewStockOtherMenu();
                break;
            case 8:
                if (TradeSession.accountType == 0) {
                    fragment = new NewStockQueryFragment();
                    bundle = new Bundle();
                    bundle.putInt("category", 12556);
                    fragment.setArguments(bundle);
                    break;
                }
                fragment = new NewStockQueryFragment();
                bundle = new Bundle();
                bundle.putInt("category", 12558);
                fragment.setArguments(bundle);
                break;
            case 9:
                // The convertible-bond tab gets its fragment from ConBondFragmentFactory, with no
                // arguments.
                fragment = ConBondFragmentFactory.create();
                break;
        }
        return fragment;
    }

    /**
     * currentTab is set before refreshMenu so the highlight follows the new tab. The old
     * fragment's requests stop before it is hidden, and the new one restarts before the commit.
     * Without a fragment manager only the tab index and menu change.
     */
    private void switchTab(int tab, boolean animated) {
        this.currentTab = tab;
        refreshMenu();
        // Kept so that its requests can be stopped and it can be hidden after activeFragment has
        // been replaced.
        BaseFragment oldFragment = this.activeFragment;
        if (this.fragmentManager != null) {
            this.activeFragment = findOrCreateFragment(this.fragmentManager, tab);
            FragmentTransaction transaction = this.fragmentManager.beginTransaction();
            if (animated) {
                // Moving to a lower index slides right and any other move slides left; for
                // example, previousTab 3 to tab 1 uses the right-slide pair.
                if (this.previousTab > tab) {
                    transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit);
                } else {
                    transaction.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit);
                }
            }
            if (oldFragment != null) {
                oldFragment.stopRequests();
                transaction.hide(oldFragment);
            }
            // An already-added fragment is shown. A new one is added with
            // trade_content and tag "" + tab, the tag findOrCreateFragment looks up.
            if (this.activeFragment.isAdded()) {
                transaction.show(this.activeFragment);
            } else {
                transaction.add(R.id.trade_content, this.activeFragment, "" + tab);
            }
            // Recorded before the commit, so the next animated switch compares against this tab.
            this.previousTab = tab;
            // Query fragments get setPendingQuery(true) here, while onResume passes false before
            // its own restart.
            if (this.activeFragment != null) {
                if (this.activeFragment instanceof NewStockQueryFragment) {
                    ((NewStockQueryFragment) this.activeFragment).setPendingQuery(true);
                }
                this.activeFragment.restartRequests();
            }
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * The hosting activity's Back handling reads this to see whether an entrust page is showing.
     */
    public BaseFragment getCurrentFragment() {
        return this.activeFragment;
    }

    // Reuses the fragment already registered under the tab's tag, if any.
    private BaseFragment findOrCreateFragment(FragmentManager manager, int tab) {
        // Tags are the tab index as a string, such as "3", matching the tag given when switchTab
        // adds the fragment.
        BaseFragment fragment = (BaseFragment) manager.findFragmentByTag("" + tab);
        if (fragment == null) {
            return createTabFragment(tab);
        }
        return fragment;
    }

    /**
     * Reverse of selectTabByName; any index outside 0 to 9 falls back to the XGSG label.
     */
    private String getMenuName(int index) {
        String menuName = getResources().getString(R.string.NewStockMenu_XGSG);
        switch (index) {
            case 0:
                return getResources().getString(R.string.NewStockMenu_XGSG);
            case 1:
                return getResources().getString(R.string.NewStockMenu_ZQCX);
            case 2:
                return getResources().getString(R.string.NewStockMenu_PHCX);
            case 3:
                return getResources().getString(R.string.NewStockMenu_ZQFQ);
            case 4:
                return getResources().getString(R.string.NewStockMenu_RGXX);
            case 5:
                return getResources().getString(R.string.NewStockMenu_PLSG);
            case 6:
                return getResources().getString(R.string.NewStockMenu_YXJ);
            case 7:
                return getResources().getString(R.string.NewStockMenu_Other);
            case 8:
                return getResources().getString(R.string.NewStockMenu_PSQYCX);
            case 9:
                return getResources().getString(R.string.ConvertibleBondMenu_KZZSG);
            default:
                return menuName;
        }
    }

    /**
     * Uses an exact string match and returns the first matching position, or -1 if there is none.
     */
    private int indexOfMenuName(String name) {
        for (int i = 0; i < this.menuNames.length; i++) {
            if (name.equals(this.menuNames[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A single listener shared by all three tab views.
     */
    class TabClickListener implements View.OnClickListener {
        TabClickListener() {
        }

        @Override
        public void onClick(View v) {
            // Reads the clicked view's current label, so the chosen tab follows whatever text
            // refreshMenu set; for example, if view 1 shows the ZQCX label, currentTab becomes 1.
            int id = v.getId();
            if (id == R.id.tv_xgsg) {
                NewStockFragmentMain.this.selectTabByName(NewStockFragmentMain.this.tabViews[0].getText().toString());
            } else if (id == R.id.tv_zqcx) {
                NewStockFragmentMain.this.selectTabByName(NewStockFragmentMain.this.tabViews[1].getText().toString());
            } else if (id == R.id.tv_zqfq) {
                NewStockFragmentMain.this.selectTabByName(NewStockFragmentMain.this.tabViews[2].getText().toString());
            }
            // Runs even when the label matched nothing, which re-shows the current tab without
            // animation.
            NewStockFragmentMain.this.switchTab(NewStockFragmentMain.this.currentTab, false);
        }
    }
}
