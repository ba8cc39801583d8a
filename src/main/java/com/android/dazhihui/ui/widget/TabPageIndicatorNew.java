/*
 * Builds one tab view per adapter page inside a horizontal LinearLayout and keeps the highlighted
 * tab in step with the pager both ways: a tap goes through setCurrentItem, and the pager's
 * onPageSelected goes through select. The indicator registers itself as the pager's page-change
 * listener and forwards every page event to a single outside listener. The selected index is
 * shared by the click handlers, select and refreshTheme. After the adapter's pages or titles
 * change, notifyDataSetChanged must be called to rebuild the tabs.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.ui.screen.ScreenState;

/**
 * Tabs over a ViewPager, one per page title, setTabDisplayNumber of them fitting the width (more
 * scroll sideways). A tap selects the page (a tap on the selected tab is a reselect); tabs can
 * carry a red-dot mark (setTabMark / clearTabMark). Page events are passed on to the listener set
 * with setOnPageChangeListener.
 */
public class TabPageIndicatorNew extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    public interface OnTabReselectedListener {
        void onTabReselected(int position);
    }

    /**
     * Holds the tabs; a tab's position among these children equals its page index, which select
     * and setTabMark rely on.
     */
    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private OnTabReselectedListener reselectedListener;
    /**
     * How many tabs share the screen width; setTabDisplayNumber keeps it at least 1 so the width
     * division never divides by zero.
     */
    private int displayNumber = 4;
    private boolean scrollSmooth = true;
    /**
     * Index of the highlighted tab.
     */
    private int selected;

    public TabPageIndicatorNew(Context context) {
        this(context, null);
    }

    public TabPageIndicatorNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        this.tabLayout = new LinearLayout(context);
        this.tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(this.tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setTabDisplayNumber(int number) {
        this.displayNumber = Math.max(1, number);
        notifyDataSetChanged();
    }

    public void setViewPagerScrollSmooth(boolean smooth) {
        this.scrollSmooth = smooth;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        this.reselectedListener = listener;
    }

    /**
     * Moves this indicator's page-change listener from the old pager to the new one, so the old
     * pager stops driving the tabs; passing the current pager again does nothing. The highlight
     * starts at the new pager's current item.
     */
    public void setViewPager(ViewPager pager) {
        if (this.viewPager == pager) {
            return;
        }
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(this);
            this.selected = pager.getCurrentItem();
        }
        notifyDataSetChanged();
    }

    /**
     * Builds the tabs again from the pager's titles.
     */
    public void notifyDataSetChanged() {
        this.tabLayout.removeAllViews();
        PagerAdapter adapter = this.viewPager == null ? null : this.viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // Tab width comes from the screen width, not this view's width: on a 1080 pixel screen
        // with 4 tabs each tab is 270 pixels, and a fifth tab lies off screen until scrolled to.
        int width = getResources().getDisplayMetrics().widthPixels / this.displayNumber;
        for (int i = 0; i < adapter.getCount(); i++) {
            final TabTextView tab = new TabTextView(getContext());
            tab.index = i;
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the highlighted tab first reports a reselect and then still goes
                    // through setCurrentItem, which scrolls that tab back into the middle.
                    int index = tab.getIndex();
                    if (index == TabPageIndicatorNew.this.selected && TabPageIndicatorNew.this.reselectedListener != null) {
                        TabPageIndicatorNew.this.reselectedListener.onTabReselected(index);
                    }
                    setCurrentItem(index);
                }
            });
            this.tabLayout.addView(tab, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        refreshTheme();
    }

    /**
     * Updates the tabs directly instead of waiting for onPageSelected, so the highlight also moves
     * when there is no pager or the page does not change.
     */
    public void setCurrentItem(int position) {
        if (this.viewPager != null) {
            this.viewPager.setCurrentItem(position, this.scrollSmooth);
        }
        select(position);
    }

    private void select(int position) {
        this.selected = position;
        refreshTheme();
        View tab = this.tabLayout.getChildAt(position);
        if (tab != null) {
            // Centres the tab: with tab left 810, tab width 270 and view width 1080 the target is
            // 810 − 405 = 405; tabs near the start clamp to 0.
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        }
    }

    /**
     * The mark is drawn by TabTextView and 0 clears it; a position with no tab is ignored.
     */
    public void setTabMark(int position, int type) {
        View tab = this.tabLayout.getChildAt(position);
        if (tab instanceof TabTextView) {
            ((TabTextView) tab).setRedHot(type);
        }
    }

    public void clearTabMark(int position) {
        setTabMark(position, 0);
    }

    /**
     * Colours the tabs for the current theme, the selected one highlighted.
     */
    public void refreshTheme() {
        // Colours follow the app-wide theme from ServerConnectionManager, so this has to run again
        // after the theme changes.
        boolean white = ServerConnectionManager.getInstance().getColorTheme() == ScreenState.WHITE;
        int normal = white ? 0xff333333 : 0xffc8c8c8;
        int highlight = 0xff3d8ae5;
        for (int i = 0; i < this.tabLayout.getChildCount(); i++) {
            View child = this.tabLayout.getChildAt(i);
            if (child instanceof TabTextView) {
                ((TabTextView) child).setTextColor(i == this.selected ? highlight : normal);
            }
        }
        setBackgroundColor(white ? Color.WHITE : 0xff1f2127);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Highlights before forwarding, so the outside listener sees the tabs already updated.
        select(position);
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
