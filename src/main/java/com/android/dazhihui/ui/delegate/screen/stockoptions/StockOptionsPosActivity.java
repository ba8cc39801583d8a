/*
 * Hosts four tabs for option trading: buy, sell and covered entrust tabs plus a cancel tab, each
 * backed by a fragment stored in the fragment manager with its index as tag. The "type" extra
 * picks the starting tab, and "postype" picks opening labels and titles (0) or closing ones (any
 * other value). The first load and every tab click go through switchTab, which restyles the tabs,
 * stops and hides the previous fragment, shows or adds the next one and restarts its requests.
 * Header button tag 3 refreshes the current fragment, reaching it through its concrete type.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

public class StockOptionsPosActivity extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback{

    public DzhHeader header;
    /**
     * Index of the selected tab, 0 to 3; it is also passed to the entrust fragments as their
     * "type" argument.
     */
    private int currentType = 0;
    /**
     * Tab shown before the current switch; it is used only to choose the slide direction.
     */
    private int lastTabIndex;
    private FragmentManager fragmentManager;
    private TextView tabViews[];
    private BaseFragment currentFragment;
    /**
     * 0 shows opening labels and any other value shows closing labels; it is passed on to each
     * entrust fragment.
     */
    private int postype;


    @Override
    protected void init(Bundle savedIns) {
        // Views are found before clicks are bound, and initData runs last because switchTab needs
        // the header and the tab views.
        super.init(savedIns);
        setContentView(R.layout.stockoptions_pos_layout);
        initViews();
        bindTabClicks();
        initData();
    }

    private void initViews() {
        header = (DzhHeader) findViewById(R.id.trade_header);
        tabViews = new TextView[4];
        tabViews[0] = (TextView) findViewById(R.id.tv_buy);
        tabViews[1] = (TextView) findViewById(R.id.tv_sell);
        tabViews[2] = (TextView) findViewById(R.id.tv_bd);
        tabViews[3] = (TextView) findViewById(R.id.tv_cancel);
        tabViews[3].setVisibility(View.VISIBLE);
    }

    public void refreshTabs() {
        String kp1 = "买入平仓";
        String kp2 = "卖出平仓";
        String kp3 = "备兑平仓";
        // Closing labels are the defaults, and opening labels replace them when postype is 0. A
        // currentType outside 0 to 3 leaves the title unchanged.
        if(postype==0){
            kp1 = "买入开仓";
            kp2 = "卖出开仓";
            kp3 = "备兑开仓";
            switch (currentType){
                case 0: header.setTitle("买入开仓");break;
                case 1: header.setTitle("卖出开仓");break;
                case 2: header.setTitle("备兑开仓");break;
                case 3: header.setTitle("撤单");break;
            }
        }else{
            switch (currentType){
                case 0: header.setTitle("买入平仓");break;
                case 1: header.setTitle("卖出平仓");break;
                case 2: header.setTitle("备兑平仓");break;
                case 3: header.setTitle("撤单");break;
            }
        }
        String[] tabTexts = {kp1, kp2, kp3, "撤单"};
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setText(tabTexts[i]);
            tabViews[i].setTextColor(Color.BLACK);
            tabViews[i].setTextSize(15);
            // Every tab is first reset to black at size 15, so only the selected one ends up blue
            // at size 18.
            if (currentType == i){
                tabViews[i].setTextColor(getResources().getColor(R.color.bule_color));
                tabViews[i].setTextSize(18);}
        }
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // Reads the intent extras; a missing key gives 0, which means the buy tab and opening
        // labels.
        currentType = bundle.getInt("type");
        postype = bundle.getInt("postype");
        header.setup(this, this);
        fragmentManager = getSupportFragmentManager();
        // The first switch has no previous fragment, so nothing is hidden or stopped.
        switchTab(currentType, false);
    }

    private void bindTabClicks() {
        TabClickListener clickListener = new TabClickListener();
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setOnClickListener(clickListener);
        }
    }

    /**
     * Runs only when no fragment with this tag exists. Entrust tabs get a "type" equal to the
     * index, because switchTab sets currentType before the lookup. Tab 2 uses category 12586 when
     * opening and 12580 when closing, like tabs 0 and 1, and the cancel tab gets a query fragment
     * with only a category.
     */
    private BaseFragment createFragment(int index) {
        BaseFragment fragment = null;
        Bundle bundle;
        switch (index) {
            case 0:
                fragment = new StockOptionsEntrustFragment();
                bundle = new Bundle();
                bundle.putInt("postype", postype);
                bundle.putInt("type", currentType);
                bundle.putInt("category", 12580);
                fragment.setArguments(bundle);
                break;
            case 1:
                fragment = new StockOptionsEntrustFragment();
                bundle = new Bundle();
                bundle.putInt("postype", postype);
                bundle.putInt("type", currentType);
                bundle.putInt("category", 12580);
                fragment.setArguments(bundle);
                break;
            case 2:
                fragment = new StockOptionsEntrustFragment();
                bundle = new Bundle();
                bundle.putInt("postype", postype);
                bundle.putInt("type", currentType);
                if(postype==0){
                    bundle.putInt("category", 12586);
                }else{
                    bundle.putInt("category", 12580);
                }
                fragment.setArguments(bundle);
                break;
            case 3:
                fragment = new StockOptionsQueryFragment();
                bundle = new Bundle();
                bundle.putInt("category", 12574);
                fragment.setArguments(bundle);
                break;
        }
        return fragment;
    }

    private void switchTab(int index, boolean hasFadeAnim) {
        currentType = index;
        refreshTabs();
        // Example with animation: moving from tab 3 to tab 1 gives lastTabIndex 3 > 1 and picks
        // the right-slide pair; moving to a higher index picks the left-slide pair.
        BaseFragment lastFragment = currentFragment;
        if (fragmentManager != null) {
            currentFragment = findOrCreateFragment(fragmentManager, index);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (hasFadeAnim) {
                if (lastTabIndex > index) {
                    transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit);
                } else {
                    transaction.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit);
                }
            }
            // The previous fragment is hidden rather than removed, so it can be found again by tag
            // later; its requests are stopped first.
            if (lastFragment != null) {
                lastFragment.stopRequests();
                transaction.hide(lastFragment);
            }
            // A fragment found by tag is already added, so it is shown; a new one is added with
            // its index as tag, which findOrCreateFragment looks up next time.
            if (!currentFragment.isAdded()) {
                transaction.add(R.id.trade_content, currentFragment, "" + index);
            } else {
                transaction.show(currentFragment);
            }
            lastTabIndex = index;
            if (currentFragment != null) {
                // Requests restart before the transaction is committed.
                currentFragment.restartRequests();
            }
            transaction.commit();
        }
    }

    private BaseFragment findOrCreateFragment(FragmentManager fragmentManager, int index) {
        // Tags are the tab index as text, matching what switchTab adds.
        BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag(index+"");
        if (fragment == null) {
            fragment = createFragment(index);
        }
        return fragment;
    }

    @Override
    public boolean onHeaderButtonClick(View item) {
        // The header item tag picks the action: 0 closes the screen and 3 refreshes the current
        // tab. The casts rely on tabs 0 to 2 holding StockOptionsEntrustFragment and tab 3 holding
        // StockOptionsQueryFragment, as createFragment builds them. Every path returns true.
        int index = (Integer) item.getTag();
        switch (index) {
            case 0:
                finish();
                break;
            case 3:
                switch (currentType) {
                    case 0:
                    case 1:
                    case 2:
                        ((StockOptionsEntrustFragment) currentFragment).refresh();
                        break;
                    case 3:
                        ((StockOptionsQueryFragment) currentFragment).refreshData();
                        break;
                }
                return true;
        }
        return true;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        // Passes the style value, the right-hand text and the refresh icon to the header, and
        // registers this activity for its clicks.
        config.style = 8232;
        config.listener = this;
        config.rightText = "撤单";
        config.rightIcon = getResources().getDrawable(R.drawable.icon_refresh);
    }

    @Override
    public void setHeader(DzhHeader header) {
        // Lets the header component replace the field set in initViews.
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState state) {
        // The header is redrawn after the base theme change.
        super.applyTheme(state);
        header.refresh();
    }

    class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The ids map tv_buy to 0, tv_sell to 1, tv_bd to 2 and tv_cancel to 3, matching the
            // order in tabViews. Clicking the tab that is already selected returns early, so
            // nothing is reloaded; otherwise switchTab runs without animation.
            int viewId = v.getId();
            if (viewId == R.id.tv_buy) {
                if(currentType==0){
                    return;
                }
                currentType =0;
            } else if (viewId == R.id.tv_sell) {
                if(currentType==1){
                    return;
                }
                currentType =1;
            } else if (viewId == R.id.tv_cancel) {
                if(currentType==3){
                    return;
                }
                currentType =3;
            } else if (viewId == R.id.tv_bd) {
                if(currentType==2){
                    return;
                }
                currentType =2;
            }
            switchTab(currentType, false);
        }
    }
}
