/*
 * Builds a trading screen with up to five tabs, each showing one fragment that a subclass
 * supplies. A subclass provides tab titles, fragments and a header title. init() inflates the
 * layout, matches titles to fragments and links the radio buttons to a ViewPager. Selection state
 * lives in currentIndex. Tab clicks and selectTab() move the pager, and the pager's page listener
 * keeps the radio buttons, the sliding indicator and the header in step. Header buttons and header
 * styling depend on the current page's fragment or title and on the market flag from AppConfig.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.ui.delegate.helper.TradeConfig;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.margin.MarginContractExtensionEntrust;
import com.android.dazhihui.ui.delegate.screen.margin.MarginContractExtensionEntrustXC;
import com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond.ConBondEntrustOneKey;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockTwoMainActivity;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.OneKeyStock;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;
import com.pelnotra.ui.widget.FMPlayBottomLayout;

import java.util.ArrayList;

public abstract class TradeTabBaseActivity extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener,
        DzhHeader.HeaderCallback {

    /**
     * Holds a single custom view placed by setContentView(View) or setCustomView(); it is only set
     * once initViews() has run, so those methods need init() to have run first.
     */
    private FrameLayout contentFrame;
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private View indicatorView;

    private DzhHeader header;
    /**
     * Five fixed radio buttons from the layout; only the first tabCount are made visible and
     * wired.
     */
    private RadioButton tabRadio1, tabRadio2, tabRadio3, tabRadio4, tabRadio5;
    private Button redDot1, redDot2, redDot3, redDot4, redDot5;
    private RadioButton[] tabRadios;
    private FMPlayBottomLayout bottomLayout;

    private ArrayList<Fragment> fragments;
    private FragmentPagerAdapter pagerAdapter;

    /**
     * When false, moveIndicator() does nothing, so the indicator stays still until
     * setIndicatorEnabled(true).
     */
    private boolean indicatorEnabled = false;
    /**
     * Number of titles from getTabTitles(), capped at 5; every index check and the indicator width
     * divide by it.
     */
    private int tabCount;
    /**
     * Index of the selected tab; starts at 0 and is set to -1 by a click on a view that is not one
     * of the five tabs.
     */
    private int currentIndex;

    private String[] tabTitles;

    private Button[] redDots;

    private BadgeView badgeView;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        initViews();
        // Tab selection, pager position and indicator are set only when the fragments match the
        // titles; otherwise the screen keeps its empty pager.
        if (setupTabs()) {
            // 选中默认页
            updateTabSelection(getDefaultTabIndex());
            viewPager.setCurrentItem(getDefaultTabIndex());

            // This uses currentIndex, so an out-of-range default index leaves the indicator at tab
            // 0.
            moveIndicator(currentIndex);
        }
    }

    /**
     * 指定默认选中的页面索引
     *
     * @return 页面索引
     */
    public int getDefaultTabIndex() {
        return 0;
    }

    /**
     * 给指定的fragments集合添加Tab页面
     *
     * @param fragments
     */
    public abstract void initFragments(ArrayList<Fragment> fragments);


    public abstract int getTabArrayResId();

    public abstract String getHeaderTitle();

    /**
     * 设置自定义内容页面——非TAB页
     *
     * @param view
     */
    public void setCustomView(View view) {
        if (view != null) {
            contentFrame.setVisibility(View.VISIBLE);
            contentFrame.removeAllViews();
            // Any earlier custom view is removed, so only the most recent view is shown.
            contentFrame.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    protected void initViews() {
        setContentView(R.layout.trade_tab_base);
        header = (DzhHeader) findViewById(R.id.tradeTabBase_Header);
        // The header configures itself here, before viewPager is assigned, so configureHeader()
        // falls back to title index 0 on this first call.
        header.setup(this, this);
        contentFrame = (FrameLayout) findViewById(R.id.flContent);

        tabRadio1 = (RadioButton) findViewById(R.id.tradeTabBase_Tab1);
        tabRadio2 = (RadioButton) findViewById(R.id.tradeTabBase_Tab2);
        tabRadio3 = (RadioButton) findViewById(R.id.tradeTabBase_Tab3);
        tabRadio4 = (RadioButton) findViewById(R.id.tradeTabBase_Tab4);
        tabRadio5 = (RadioButton) findViewById(R.id.tradeTabBase_Tab5);

        redDot1 = (Button) findViewById(R.id.RedDot_button1);
        redDot2 = (Button) findViewById(R.id.RedDot_button2);
        redDot3 = (Button) findViewById(R.id.RedDot_button3);
        redDot4 = (Button) findViewById(R.id.RedDot_button4);
        redDot5 = (Button) findViewById(R.id.RedDot_button5);

        tabRadios = new RadioButton[]{tabRadio1, tabRadio2, tabRadio3, tabRadio4, tabRadio5};
        redDots = new Button[]{redDot1, redDot2, redDot3, redDot4, redDot5};

        viewPager = (ViewPager) findViewById(R.id.tradeTabBase_ViewPage);

        bottomLayout = (FMPlayBottomLayout) findViewById(R.id.fm_play_layout);
        indicatorLayout = (LinearLayout) findViewById(R.id.indicatorLayout);
        indicatorView = findViewById(R.id.indicatorView);


    }

    private boolean setupTabs() {
        boolean isSetuped = false;
        TabClickListener clickListener = new TabClickListener();
        tabCount = getTabTitles().length;
        // With 7 titles, tabCount becomes 5, and initFragments() must then add exactly 5 fragments
        // or setup fails.
        tabCount = (tabCount <= 5) ? tabCount : 5;//目前最多支持5个
        for (int i = 0; i < tabCount; i++) {
            tabRadios[i].setVisibility(View.VISIBLE);
            tabRadios[i].setText(getTabTitles()[i]);
            tabRadios[i].setOnClickListener(clickListener);
            redDots[i].setVisibility(View.INVISIBLE);
        }
        // With a single tab, the whole tab header row is hidden.
        if (tabCount == 1) {
            findViewById(R.id.rl_headers).setVisibility(View.GONE);
        }

        fragments = new ArrayList<Fragment>();
        initFragments(fragments);
        // The adapter is built only when the fragment count equals tabCount; a mismatch is logged
        // and the method returns false, leaving pagerAdapter null.
        if (fragments != null && !fragments.isEmpty() && fragments.size() == tabCount) {
            pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

                @Override
                public Fragment getItem(int postion) {
                    // An out-of-range position yields null rather than throwing.
                    if (postion >= 0 && postion < fragments.size()) {
                        return fragments.get(postion);
                    }
                    return null;
                }

                @Override
                public int getCount() {
                    return fragments.size();
                }
            };

            viewPager.setAdapter(pagerAdapter);
            // Keeping as many offscreen pages as fragments keeps every tab's fragment attached
            // while the user switches tabs.
            viewPager.setOffscreenPageLimit(fragments.size());
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int arg0) {
                    if (badgeView != null && badgeView.isShown()) {
                        // Leaving the badge visible on other tabs, only selecting the convertible
                        // bond subscription tab hides it and stores "0" under that account type's
                        // badge key.
                        if (getTabTitles()[arg0].equals(getResources().getString(R.string.ConvertibleBondMenu_KZZSG))) {
                            badgeView.hide();
                            //清零
                            TradeSession.setNewStockFlag(TradeSession.accountType + "", TradeConfig.convertibleBondBadgeKey, "0");
                        }
                    }
                    //通知页面选中
                    updateTabSelection(arg0);
                    moveIndicator(currentIndex);
                    // Re-running setup makes the header call configureHeader() again, so its style
                    // follows the newly selected page.
                    header.setup(TradeTabBaseActivity.this, TradeTabBaseActivity.this);

                    onTabChanged();
                    Fragment fragment = pagerAdapter.getItem(arg0);
                    // Plain TradeTableBaseFragment pages reload on every selection, but
                    // TradeTabViewBaseFragment subclasses are excluded.
                    if (fragment != null && (fragment instanceof TradeTableBaseFragment) && !(fragment instanceof TradeTabViewBaseFragment)) {
                        ((TradeTableBaseFragment) fragment).reload();
                    }
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            });
            isSetuped = true;
        } else {
            Functions.logError("TradeTabBaseActivity", "Tab菜单与界面无法匹配！");
        }
        return isSetuped;
    }

    @Override
    public void setContentView(View view) {
        // Overrides only the View overload; initViews() uses the layout-resource overload, so the
        // base layout is still inflated normally.
        if (view != null) {
            contentFrame.setVisibility(View.VISIBLE);
            contentFrame.removeAllViews();
            contentFrame.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * 设置是否显示播放layout
     *
     * @param isVisible
     */
    public void setBottomLayoutVisible(boolean isVisible) {
        if (isVisible) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    public FMPlayBottomLayout getBottomLayout() {
        return this.bottomLayout;
    }

    /**
     * 是否显示指示条
     *
     * @param enabled
     */
    public void setIndicatorEnabled(boolean enabled) {
        this.indicatorEnabled = enabled;
        if (enabled) {
            if (indicatorLayout.getVisibility() != View.VISIBLE) {
                indicatorLayout.setVisibility(View.VISIBLE);
            }
            // Weight sum equal to tabCount makes a weight-1 indicator one tab wide, for example
            // one third of the row with 3 tabs.
            indicatorLayout.setWeightSum(tabCount);
            // It jumps to the default index, not currentIndex, so calling this after the user
            // changed tabs can misplace the indicator until the next move.
            moveIndicator(getDefaultTabIndex());
        } else {  //从visible -> gone
            indicatorLayout.setVisibility(View.GONE);
        }
    }

    public void moveIndicator(int pos) {
        if (indicatorEnabled) {
            // The offset is screenWidth * pos / tabCount; for a 1080 px screen with 3 tabs and pos
            // 2 that is 2160 / 3 = 720. The product is taken before dividing so integer division
            // loses less, and tabCount must be nonzero.
            int width = ServerConnectionManager.getInstance().getScreenWidth() * pos / tabCount;

            // Start and end X are the same, so the indicator jumps to the offset instead of
            // sliding, and fillAfter keeps it there after the 300 ms run.
            TranslateAnimation animation = new TranslateAnimation(width, width, 0, 0);
            if (animation != null) {
                animation.setDuration(300);
                animation.setFillAfter(true);
                indicatorView.startAnimation(animation);
            }
        }
    }

    /**
     * 选中指定的tab页
     *
     * @param pos
     */
    public void selectTab(int pos) {
        // Out-of-range positions are ignored; setting the pager item then fires onPageSelected
        // when the page actually changes.
        if (pos >= 0 && pos < tabCount) {
            updateTabSelection(pos);
            moveIndicator(pos);
            viewPager.setCurrentItem(pos);
        }
    }

    private void updateTabSelection(int pos) {
        // An invalid index leaves both the selection and currentIndex as they were.
        if (pos < 0 || pos >= tabCount) {
            return;
        }
        for (int i = 0; i < tabCount; i++) {
            tabRadios[i].setSelected(false);
        }
        tabRadios[pos].setSelected(true);
        this.currentIndex = pos;
    }

    /**
     * 获得当前选中的TAB索引
     *
     * @return 索引值， -1表示未选中
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public String[] getTabTitles() {
        // The title array is read from resources once and cached, so later calls return the same
        // array.
        if (tabTitles == null) {
            tabTitles = getResources().getStringArray(getTabArrayResId());
        }
        return tabTitles;
    }

    class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int index;
            final int id = view.getId();
            // Maps each of the five tab ids to its position; any other id gives -1.
            if (id == R.id.tradeTabBase_Tab1) {
                index = 0;
            } else if (id == R.id.tradeTabBase_Tab2) {
                index = 1;
            } else if (id == R.id.tradeTabBase_Tab3) {
                index = 2;
            } else if (id == R.id.tradeTabBase_Tab4) {
                index = 3;
            } else if (id == R.id.tradeTabBase_Tab5) {
                index = 4;
            } else {
                index = -1;
            }
            // Only currentIndex is set here; the radio selection is updated when the pager reports
            // the new page through onPageSelected.
            currentIndex = index;
            if (index != -1) {
                moveIndicator(currentIndex);
                viewPager.setCurrentItem(index);
            }
        }

    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        // The header tags its buttons with an Integer: 0 closes the screen, and 3 is the
        // right-hand button whose action depends on the current page and market flag.
        int id = (Integer) v.getTag();
        if (id == 0) {
            finish();
        } else if (id == 3) {
            if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof MarginContractExtensionEntrust && AppConfig.getMarketFlag() == 8624) {
                ((MarginContractExtensionEntrust) pagerAdapter.getItem(viewPager.getCurrentItem())).queryNotice();
            } else if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof MarginContractExtensionEntrustXC && AppConfig.getMarketFlag() == 8627) {
                ((MarginContractExtensionEntrustXC) pagerAdapter.getItem(viewPager.getCurrentItem())).setupTimePopup(true);
            } else if ((pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof OneKeyStock || pagerAdapter
                    .getItem(viewPager.getCurrentItem()) instanceof ConBondEntrustOneKey) && AppConfig.getMarketFlag() == 8659) {
                ((NewStockTwoMainActivity)pagerAdapter.getItem(viewPager.getCurrentItem()).getActivity()).setupTabs();
            }
        }
        // Returning false in every case lets the header continue its own handling.
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig settings) {
        String[] titles = getTabTitles();
        // With viewPager still null during the first setup, the first title decides the style.
        // Otherwise the current page's title and the market flag choose one of three special
        // styles, each with its right icon or text.
        if (titles[viewPager == null ? 0 : viewPager.getCurrentItem()].equals(getString(R.string.MarginContractExtensionMenu_Extension)) && AppConfig
                .getMarketFlag() == 8624) {
            settings.style = 8232;
            settings.rightIcon = getResources().getDrawable(R.drawable.question_mark);
        } else if (AppConfig.getMarketFlag() == 8627 && titles[viewPager == null ? 0 : viewPager.getCurrentItem()]
                .equals(getString(R.string.MarginContractExtensionMenu_Extension))) {
            settings.style = 16424;
            settings.rightText = getResources().getString(R.string.extension_select_time_right);
        } else if (AppConfig.getMarketFlag() == 8659 && (titles[viewPager == null ? 0 : viewPager.getCurrentItem()]
                .equals(getString(R.string.one_key_stock)) || titles[viewPager == null ? 0 : viewPager.getCurrentItem()]
                .equals(getString(R.string.ConvertibleBondMenu_KZZSG)))) {
            settings.style = 8232;
            settings.rightIcon = getResources().getDrawable(R.drawable.zhanghu);
        } else {
            // This default style applies to every title or market flag that matches no branch
            // above.
            settings.style = 40;
        }
        settings.title = getHeaderTitle();
        // Header button clicks are routed back to onHeaderButtonClick() in this activity.
        settings.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    public BaseFragment getCurrentFragment() {
        // Returns null when setup failed and no adapter exists; every fragment a subclass supplies
        // must be a BaseFragment, or this cast throws.
        return (pagerAdapter != null && viewPager != null) ? (BaseFragment) pagerAdapter.getItem(viewPager.getCurrentItem()) : null;
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        // The header is refreshed after the base class applies the theme.
        header.refresh();
    }

    public DzhHeader getHeader() {
        return header;
    }

    /**
     * 选中页时回调
     */
    public void onTabChanged() {

    }
}
