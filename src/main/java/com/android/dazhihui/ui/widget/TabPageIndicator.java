/*
 * A horizontally scrolling tab row kept in step with a ViewPager, with a highlight that slides
 * between tabs as pages scroll. setViewPager registers this view as the pager's page-change
 * listener and calls populateTabs, which builds one TabTextView per adapter page, so a pager must
 * be bound before tabs, selection or drawing can work. Tab clicks move the pager. The pager's
 * callbacks update selectedPosition and positionOffset, which onDraw uses to paint the highlight,
 * and setCurrentItem updates currentPosition, the selected tab and the scroll position. Each
 * callback is then forwarded to the optional pageChangeListener, and the background follows the
 * color theme read from ServerConnectionManager.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

public class TabPageIndicator extends HorizontalScrollView implements PageChangeListener {

    private static final CharSequence EMPTY_TITLE = "";

    public interface OnTabReselectedListener {
        public void onTabReselected(int position);
    }

    int selectedPosition;//选中标签位置
    float positionOffset;//标签偏移量
    private final TabStrip tabStrip;
    private ViewPager viewPager;//标签页显示控件
    private boolean smoothScroll = true;
    private OnTabReselectedListener reselectedListener;
    private int maxTabWidth;
    private TabTextView highlightView;

    /**
     * Reads the pager's current item before moving it, so the reselected listener fires only when
     * the clicked tab was already showing. The target page is the index stored on the tab, not the
     * tab's view position.
     */
    private final View.OnClickListener onTabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TabTextView clickedTab = (TabTextView) v;
            int oldPosition = viewPager.getCurrentItem();
            int newPosition = clickedTab.getIndex();
            viewPager.setCurrentItem(newPosition, smoothScroll);
            if (oldPosition == newPosition && reselectedListener != null) {
                reselectedListener.onTabReselected(newPosition);
            }
        }
    };

    private int currentPosition;//当前标签位置
    private ViewPager.OnPageChangeListener pageChangeListener;
    private ScreenState theme;
    private boolean changeSelectedTextSize = false;//选中标签是否改变文字大小
    private int displayNumber = -1;//设置标签显示个数

    private Runnable scrollRunnable;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setHorizontalFadingEdgeEnabled(false);
        //获取当前模式
        if (theme == null) {
            theme = ServerConnectionManager.getInstance().getColorTheme();
        }

        tabStrip = new TabStrip(context, R.style.vpiTabPageIndicatorStyle);
        // The indicator stays hidden until addTab adds the first tab, so a pager with no pages
        // shows nothing.
        setVisibility(View.INVISIBLE);// hide tabs internal
        addView(tabStrip, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

        //设置背景
        if (theme == ScreenState.BLACK) {
            setBackgroundResource(R.drawable.top_menu_bg);
        } else if (theme == ScreenState.WHITE) {
            setBackgroundResource(R.drawable.top_menu_white_bg);
        }
    }

    public void setOnTabReselectedListener(OnTabReselectedListener t) {
        reselectedListener = t;
    }

    public void setViewPagerScrollSmooth(boolean b) {
        smoothScroll = b;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // maxTabWidth depends on the tab count when the width is bounded. With 1000px and five
        // tabs it is 400 (40%), with two tabs it is 500 (half), and otherwise it is -1.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;

        // Filling the viewport only under an exact width lets the strip stretch, so tabs given
        // weight 1 in addTab share the full width.
        setFillViewport(lockedExpanded);//设置多标签页面

        int childCount = tabStrip.getChildCount();
        if (childCount > 1 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
            if (childCount > 2) {
                maxTabWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
            } else {
                maxTabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
            }
        } else {
            maxTabWidth = -1;
        }

        final int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();

        final int childWidthMeasureSpec;

        // Re-measures the children against the measured width minus padding, keeping the parent's
        // width mode.
        childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(newWidth - getPaddingLeft() - getPaddingRight(), widthMode);
        measureChildren(childWidthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Scrolls so the tab is centered, computing the offset when the runnable runs so that it uses
     * laid-out positions. Example: tab left 300, tab width 100, view width 500 gives scrollX = 300
     * - (500 - 100) / 2 = 100. Any pending scroll is removed first, so only the latest target
     * runs.
     */
    private void scrollToTab(int tabIndex) {
        final View tabView = tabStrip.getChildAt(tabIndex);

        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }

        scrollRunnable = new Runnable() {
            @Override
            public void run() {

                final int scrollX = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;

                smoothScrollTo(scrollX, 0);

                // Clearing the field after running means onAttachedToWindow reposts only a scroll
                // that has not happened yet.
                scrollRunnable = null;
            }
        };

        post(scrollRunnable);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Click listeners are re-attached here because releaseTabs removes them on detach.
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setOnClickListener(onTabClickListener);
        }

        if (scrollRunnable != null) {
            // Once we're attached to the window, post the runnable to run
            post(scrollRunnable);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        Functions.log(">>> TabPagetIndicator#onDetachedFromWindow()");
        super.onDetachedFromWindow();

        // Drops tab click listeners and compound-drawable callbacks and the forwarded listener,
        // and cancels a pending scroll. The scroll runnable field is left set, so a later attach
        // posts it again.
        releaseTabs();

        if (pageChangeListener != null) {
            pageChangeListener = null;
        }

        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
    }

    private void releaseTabs() {
        if (tabStrip != null) {
            int count = tabStrip.getChildCount();
            for (int i = 0; i < count; i++) {
                TabTextView temp = (TabTextView) tabStrip.getChildAt(i);
                if (temp != null) {
                    temp.setOnClickListener(null);
                    Drawable[] drs = temp.getCompoundDrawables();
                    if (drs != null && drs.length > 0) {
                        for (Drawable drawable : drs) {
                            if (drawable != null) {
                                drawable.setCallback(null);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Requires a bound viewPager, because the adapter's page count decides tab sizing. When
     * displayNumber is positive and there are more pages than that, tabs keep their wrap_content
     * width and the strip scrolls. Otherwise each tab gets weight 1. Example: displayNumber 4 with
     * 6 pages gives wrap_content, and with 3 pages gives weight 1.
     */
    private void addTab(int index, CharSequence text, int rid) {
        setVisibility(View.VISIBLE);
        TabTextView tabView = new TabTextView(getContext());
        tabView.index = index;
        tabView.setFocusable(true);
        tabView.setOnClickListener(onTabClickListener);

        tabView.setText(text);
        int paddingVal = getResources().getDimensionPixelSize(R.dimen.dip2);//填充
        tabView.setPadding(6 * paddingVal, paddingVal, 6 * paddingVal, paddingVal);
        tabView.setGravity(Gravity.CENTER);

        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter.getCount();

        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tabParams.gravity = Gravity.CENTER_VERTICAL;
        if (rid != 0) {
            // With a nonzero rid, a title of "其他" or "+", or the market_more resource, relabels
            // the tab "更多". Its sizing follows the same displayNumber rule.
            if ("其他".equals(text) || "+".equals(text) || rid == R.drawable.market_more) {
                tabView.setText("更多");
                if (displayNumber > 0 && count > displayNumber) {
                    tabStrip.addView(tabView, tabParams);
                } else {
                    tabParams.weight = 1;
                    tabStrip.addView(tabView, tabParams);
                }
            } else {
                if (displayNumber > 0 && count > displayNumber) {
                    tabStrip.addView(tabView, tabParams);
                } else {
                    tabParams.weight = 1;
                    tabStrip.addView(tabView, tabParams);
                }
            }
        } else {
            if (displayNumber > 0 && count > displayNumber) {
                tabStrip.addView(tabView, tabParams);
            } else {
                tabParams.weight = 1;
                tabStrip.addView(tabView, tabParams);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Draws the highlight bitmap over the selected tab, shifted toward the neighbor by the scroll
     * fraction. Example: tab left 100, next tab left 220, offset 0.5 gives shift 120, so it is
     * drawn at padding + 100 + 60.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        // If the adapter shrank below the stored position, selection is clamped to the last page
        // and nothing is drawn this frame.
        if (selectedPosition >= count) {
            setCurrentItem(count - 1);
        } else {
            int l = getPaddingLeft();
            int t = getPaddingTop();
            // The highlight view is created once and reused, then resized to the current tab on
            // every draw.
            if (highlightView == null) {
                highlightView = new TabTextView(getContext());
                highlightView.setSelected(true);
                highlightView.setBackgroundResource(R.drawable.tab_indicator_top_bg);
            }
            View v = tabStrip.getChildAt(selectedPosition);
            highlightView.setHeight(v.getHeight());
            highlightView.setWidth(v.getWidth());
            Bitmap bt = viewToBitmap(highlightView);
            int left = v.getLeft();
            int shift;
            if (positionOffset < 0) {
                shift = left - tabStrip.getChildAt(selectedPosition - 1).getLeft();
            } else if (positionOffset > 0) {
                shift = tabStrip.getChildAt(selectedPosition + 1).getLeft() - left;
            } else {
                shift = 0;
            }
            canvas.drawBitmap(bt, l + left + positionOffset * shift, t, null);
        }
    }

    /**
     * Measures the view unconstrained, lays it out at the origin and returns its drawing cache. A
     * measure exception is ignored, so layout uses whatever measured size the view already has.
     */
    public static Bitmap viewToBitmap(View view) {
        try {
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        } catch (Exception e) {
        }
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Stores the page and fraction for onDraw, then invalidates so the highlight follows the
        // finger.
        selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Marks the tab selected and centers it. This also calls viewPager.setCurrentItem with the
        // page already selected.
        setCurrentItem(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    public void setViewPager(ViewPager view) {
        // Rebinding the same pager is a no-op. A different pager first detaches this listener from
        // the old one.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
        }
        // The adapter must exist at bind time because tabs are built immediately from its count
        // and titles.
        PagerAdapter adapter = view.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        viewPager = view;
        view.setOnPageChangeListener(this);
        populateTabs();
    }

    /**
     * 设置标签红点提示
     *
     * @param position 位置
     * @param value    红点类型（1、2、3）
     */
    public void setTabRedHot(int position, int value) {
        // Only red-dot types 1, 2 and 3 reach the tab; other values are ignored. The position must
        // be an existing tab index.
        TabTextView tbtv = (TabTextView) tabStrip.getChildAt(position);
        if (value == 1) {
            tbtv.setRedHot(value);
        } else if (value == 2) {
            tbtv.setRedHot(value);
        } else if (value == 3) {
            tbtv.setRedHot(value);
        }
    }

    /**
     * 清除红点提示
     *
     * @param position 位置
     */
    public void clearTabRedHot(int position) {
        TabTextView tbtv = (TabTextView) tabStrip.getChildAt(position);
        // Type 0 is passed to clear the dot.
        tbtv.setRedHot(0);
    }

    /**
     * 填充标签
     */
    public void populateTabs() {
        // Rebuilds every tab from the adapter. A null title becomes empty, and the resource id
        // comes from IndexMapper.mapIndex when the adapter implements it, otherwise 0.
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        IndexMapper indexmap = null;
        if (adapter instanceof IndexMapper) {
            indexmap = (IndexMapper) adapter;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            if (title == null) {
                title = EMPTY_TITLE;
            }
            addTab(i, title, indexmap != null ? indexmap.mapIndex(i) : 0);
        }

        // Clamps the remembered position to the last page. With zero pages it becomes -1 and no
        // tab is selected.
        if (currentPosition >= count) {
            currentPosition = count - 1;
        }
        setCurrentItem(currentPosition);
        requestLayout();
    }

    /**
     * 设置当前标签页(标签显示框中的界面)
     *
     * @param item 标签位置
     */
    public void setCurrentItem(int item) {
        // Throws if no pager is bound. Otherwise exactly the tab whose index equals item is
        // selected and scrolled into the center.
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        currentPosition = item;
        viewPager.setCurrentItem(item);
        final int tabCount = tabStrip.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            TabTextView child = (TabTextView) tabStrip.getChildAt(i);
            final boolean isSelected = (i == item);
            child.setSelected(isSelected);
            if (isSelected) {
                scrollToTab(item);
                // When enabled, the selected tab uses 18sp text and the others use 16sp.
                if (changeSelectedTextSize) {
                    child.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                }
            } else {
                if (changeSelectedTextSize) {
                    child.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }
            }
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    //设置选中标签是否改变文字大小
    public void setChangeSelectedTextSize(boolean b) {
        changeSelectedTextSize = b;
    }

    //设置标签显示个数
    public void setTabDisplayNumber(int number) {
        // displayNumber is read only in addTab, so it affects tabs built afterwards, by
        // setViewPager or populateTabs. Invalidating alone does not resize existing tabs.
        displayNumber = number;
        postInvalidate();
    }

    public void refreshTheme() {
        // The background is reapplied only when the global theme differs from the stored one.
        // Themes other than BLACK and WHITE leave it unchanged.
        if (theme != ServerConnectionManager.getInstance().getColorTheme()) {
            theme = ServerConnectionManager.getInstance().getColorTheme();
            applyTheme();
        }
    }

    private void applyTheme() {
        if (theme == ScreenState.BLACK) {
            setBackgroundResource(R.drawable.top_menu_bg);
            invalidate();
        } else if (theme == ScreenState.WHITE) {
            setBackgroundResource(R.drawable.top_menu_white_bg);
            invalidate();
        }
    }
}
