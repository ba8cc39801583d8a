/*
 * Hosts a bar of up to three text tabs above a content area and swaps child fragments in that area
 * as tabs are picked. Tab labels come from a string array chosen by TradeSession.accountType.
 * selectByTitle maps a picked label to a fixed position code. showFragment turns that code into a
 * fragment, reusing one already held by the fragment manager under that code's tag or building a
 * new one. The shown fragment is kept in mContentFragment so onResume and restartRequests can
 * forward request restarts to it, while the one it replaces is stopped and hidden, not removed.
 */
package com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.newstock.ConBondFragmentFactory;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockQueryFragment;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockZqcxNew;
import com.android.dazhihui.ui.screen.BaseFragment;

public class ConBondFragmentMain extends DelegateBaseFragment {
    /**
     * Three tab views in layout order; tab i shows menuList[i], so tabs past the end of the menu
     * are hidden by updateTabs.
     */
    private TextView[] items;
    private BaseFragment mContentFragment;
    private FragmentManager manager;
    private String[] menuList;
    /**
     * Position code of the selected tab, not its index in the bar: selectByTitle sets codes 0 to 8
     * (never 5), and a code can differ from where its label sits in menuList.
     */
    private int position = 0;
    /**
     * Position shown before the latest switch; showFragment compares it with the new one to pick
     * the slide direction when sliding is requested.
     */
    private int prePostion;
    private View rl_tab;
    /**
     * Set at the end of onCreateView so the first onResume after creation does not restart
     * requests that showFragment has just started.
     */
    private boolean skipResume = false;

    private void findViews(View view) {
        this.rl_tab = view.findViewById(R.id.ll_festmenu);
        this.items = new TextView[3];
        this.items[0] = (TextView) view.findViewById(R.id.tv_xgsg);
        this.items[1] = (TextView) view.findViewById(R.id.tv_zqcx);
        this.items[2] = (TextView) view.findViewById(R.id.tv_zqfq);
    }

    /**
     * Reloads the labels, then finds which tab index holds the title of the current position code.
     * For example, if position is 1 and that title is second in menuList, index is 1, so items[1]
     * gets the highlight color and the others turn black. If the title is absent, index is -1 and
     * no tab is relabeled, recolored or hidden.
     */
    public void updateTabs() {
        if (TradeSession.accountType == 0) {
            this.menuList = getResources().getStringArray(R.array.ConvertibleBondMenu);
        } else if (TradeSession.accountType == 1) {
            this.menuList = getResources().getStringArray(R.array.MarginConvertibleBondMenu);
        }
        int index = indexOfMenu(getMenuTitle(this.position));
        if (index != -1) {
            for (int i = 0; i < this.items.length; i++) {
                // Tabs without a matching menu entry are hidden; with a two-entry menu, items[2]
                // becomes GONE.
                if (i < this.menuList.length) {
                    this.items[i].setText(this.menuList[i]);
                    this.items[i].setTextColor(Color.BLACK);
                    if (index == i) {
                        // The selected tab gets this packed ARGB color in place of black.
                        this.items[i].setTextColor(-13274383);
                    }
                } else {
                    this.items[i].setVisibility(View.GONE);
                }
            }
        }
    }

    @Override // android.support.v4.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trade_newstock_layout, container, false);
        findViews(view);
        setClick();
        onFirstCreate();
        this.skipResume = true;
        return view;
    }

    @Override // android.support.v4.app.Fragment
    public void onResume() {
        super.onResume();
        // Restarts only when visible, logged in, holding a content fragment and not right after
        // creation; the flag is then cleared in every case so later resumes do restart.
        if (!isHidden() && !this.skipResume && this.mContentFragment != null && TradeSession.isLoggedIn()) {
            this.mContentFragment.restartRequests();
        }
        this.skipResume = false;
    }

    @Override
    public void restartRequests() {
        // Forwards only to the shown child, since any child swapped out already had stopRequests
        // called in showFragment.
        super.restartRequests();
        if (this.mContentFragment != null && TradeSession.isLoggedIn()) {
            this.mContentFragment.restartRequests();
        }
    }

    /**
     * Must run after findViews, because it touches rl_tab and, through showFragment and
     * updateTabs, the items array. It selects the first menu entry; if that label matches none of
     * the known titles, position keeps its initial 0.
     */
    private void onFirstCreate() {
        this.manager = getActivity().getSupportFragmentManager();
        if (TradeSession.accountType == 0) {
            this.menuList = getResources().getStringArray(R.array.ConvertibleBondMenu);
        } else if (TradeSession.accountType == 1) {
            this.menuList = getResources().getStringArray(R.array.MarginConvertibleBondMenu);
        }
        // A menu with a single entry needs no tab bar, so the whole bar is hidden.
        if (this.menuList.length == 1) {
            this.rl_tab.setVisibility(View.GONE);
        }
        selectByTitle(this.menuList[0]);
        showFragment(this.position, false);
    }

    private void setClick() {
        LListener mListener = new LListener();
        for (int i = 0; i < this.items.length; i++) {
            this.items[i].setOnClickListener(mListener);
        }
    }

    /**
     * Maps a menu label to a fixed position code by comparing it with string resources. An unknown
     * label leaves position unchanged, so clicking such a tab shows the current code again.
     */
    private void selectByTitle(String title) {
        if (title.equals(getResources().getString(R.string.ConvertibleBondMenu_KZZSG))) {
            if (this.position != 0) {
                this.position = 0;
            }
        } else if (title.equals(getResources().getString(R.string.ConvertibleBondMenu_ZQCX))) {
            if (this.position != 1) {
                this.position = 1;
            }
        } else if (title.equals(getResources().getString(R.string.ConvertibleBondMenu_PHCX))) {
            if (this.position != 2) {
                this.position = 2;
            }
        } else if (title.equals(getResources().getString(R.string.ConvertibleBondMenu_onekey))) {
            if (this.position != 3) {
                this.position = 3;
            }
        } else if (title.equals(getResources().getString(R.string.ConvertibleBondMenu_RGXX))) {
            if (this.position != 4) {
                this.position = 4;
            }
        } else if (title.equals(getResources().getString(R.string.ConvertibleBondMenu_YXJ))) {
            if (this.position != 6) {
                this.position = 6;
            }
        } else if (title.equals(getResources().getString(R.string.NewStockMenu_Other))) {
            if (this.position != 7) {
                this.position = 7;
            }
        } else if (title.equals(getResources().getString(R.string.ConvertibleBondMenu_PSQYCX)) && this.position != 8) {
            this.position = 8;
        }
    }

    /**
     * One listener serves all three tabs and reads the clicked tab's current label, so the mapping
     * follows whichever menu array was loaded. showFragment runs on every click, even on the
     * selected tab, which restarts that fragment's requests.
     */
    class LListener implements View.OnClickListener {
        LListener() {
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View clickedView) {
            int id = clickedView.getId();
            if (id == R.id.tv_xgsg) {
                ConBondFragmentMain.this.selectByTitle(ConBondFragmentMain.this.items[0].getText().toString());
            } else if (id == R.id.tv_zqcx) {
                ConBondFragmentMain.this.selectByTitle(ConBondFragmentMain.this.items[1].getText().toString());
            } else if (id == R.id.tv_zqfq) {
                ConBondFragmentMain.this.selectByTitle(ConBondFragmentMain.this.items[2].getText().toString());
            }
            ConBondFragmentMain.this.showFragment(ConBondFragmentMain.this.position, false);
        }
    }

    /**
     * Builds the child for a position code: codes 0 and 3 share the factory-made fragment, and
     * codes 2 and 8 reuse NewStockQueryFragment with a fixed type and a category chosen by account
     * type. Codes without a case, such as 4 and 6, return null.
     */
    private BaseFragment createFragment(int position) {
        BaseFragment fragment = null;
        switch (position) {
            case 0:
            case 3:
                fragment = ConBondFragmentFactory.create();
                break;
            case 1:
                fragment = new NewStockZqcxNew();
                break;
            case 2:
                if (TradeSession.accountType == 0) {
                    fragment = new NewStockQueryFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 8192);
                    bundle.putInt("category", 11148);
                    fragment.setArguments(bundle);
                    break;
                } else {
                    fragment = new NewStockQueryFragment();
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("type", 8192);
                    bundle2.putInt("category", 12510);
                    fragment.setArguments(bundle2);
                    break;
                }
            case 7:
                fragment = new ConBondOtherMenu();
                break;
            case 8:
                if (TradeSession.accountType == 0) {
                    fragment = new NewStockQueryFragment();
                    Bundle bundle3 = new Bundle();
                    bundle3.putInt("type", 8192);
                    bundle3.putInt("category", 12556);
                    fragment.setArguments(bundle3);
                    break;
                } else {
                    fragment = new NewStockQueryFragment();
                    Bundle bundle4 = new Bundle();
                    bundle4.putInt("type", 8192);
                    bundle4.putInt("category", 12558);
                    fragment.setArguments(bundle4);
                    break;
                }
        }
        return fragment;
    }

    // Fragments are tagged with their menu position
    private BaseFragment findOrCreateFragment(FragmentManager manager, int position) {
        // The lookup goes through the activity's fragment manager, so a fragment added earlier
        // under the same tag is reused with its state instead of being rebuilt.
        BaseFragment fragment = (BaseFragment) manager.findFragmentByTag("" + position);
        if (fragment == null) {
            return createFragment(position);
        }
        return fragment;
    }

    /**
     * Order matters: position is stored first so updateTabs highlights the new tab. The old
     * fragment is then stopped and hidden, and the new one is added under its position tag on
     * first use or shown otherwise. Its requests restart before the transaction commits. Both
     * callers here pass slide as false, so no custom animation is set.
     */
    private void showFragment(int position, boolean slide) {
        this.position = position;
        updateTabs();
        BaseFragment oldFragment = this.mContentFragment;
        FragmentManager fm = this.manager;
        if (fm != null) {
            this.mContentFragment = findOrCreateFragment(fm, position);
            FragmentTransaction ft = fm.beginTransaction();
            if (slide) {
                // Moving to a lower position code slides right, otherwise left; for example, going
                // from 7 to 1 uses the right-slide animations.
                if (this.prePostion > position) {
                    ft.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit);
                } else {
                    ft.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit);
                }
            }
            // oldFragment can be the same object as the new one when the same tab is picked again;
            // it is then hidden and shown again in one transaction.
            if (oldFragment != null) {
                oldFragment.stopRequests();
                ft.hide(oldFragment);
            }
            if (this.mContentFragment != null && !this.mContentFragment.isAdded()) {
                ft.add(R.id.trade_content, this.mContentFragment, "" + position);
            } else if (this.mContentFragment != null) {
                ft.show(this.mContentFragment);
            }
            this.prePostion = position;
            if (this.mContentFragment != null) {
                this.mContentFragment.restartRequests();
            }
            // Allowing state loss lets a tab switch commit even after the activity has saved its
            // state, at the cost of the change possibly not surviving a restore.
            ft.commitAllowingStateLoss();
        }
    }

    public BaseFragment getCurrentFragment() {
        return this.mContentFragment;
    }

    /**
     * Reverse of selectByTitle: turns a position code back into its label. Code 5 and any unknown
     * code fall back to the KZZSG label, the same one as code 0.
     */
    private String getMenuTitle(int position) {
        String title = getResources().getString(R.string.ConvertibleBondMenu_KZZSG);
        switch (position) {
            case 0:
                return getResources().getString(R.string.ConvertibleBondMenu_KZZSG);
            case 1:
                return getResources().getString(R.string.ConvertibleBondMenu_ZQCX);
            case 2:
                return getResources().getString(R.string.ConvertibleBondMenu_PHCX);
            case 3:
                return getResources().getString(R.string.ConvertibleBondMenu_onekey);
            case 4:
                return getResources().getString(R.string.ConvertibleBondMenu_RGXX);
            case 5:
            default:
                return title;
            case 6:
                return getResources().getString(R.string.ConvertibleBondMenu_YXJ);
            case 7:
                return getResources().getString(R.string.NewStockMenu_Other);
            case 8:
                return getResources().getString(R.string.ConvertibleBondMenu_PSQYCX);
        }
    }

    /**
     * Linear search of menuList by exact string match; returns the first matching index, or -1
     * when there is no match.
     */
    private int indexOfMenu(String title) {
        int i = 0;
        while (i < this.menuList.length) {
            if (!title.equals(this.menuList[i])) {
                i++;
            } else {
                return i;
            }
        }
        return -1;
    }
}
