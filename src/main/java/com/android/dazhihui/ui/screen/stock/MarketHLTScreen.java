/*
 * Shows two header tabs, each backed by a fragment that is created the first time its tab is
 * checked and kept under a tag built from the tab index. Checking a tab shows or adds its fragment
 * and restarts its requests; unchecking hides it and stops them. An intent type of 207 starts on
 * the "沪伦通" tab. applyTheme refreshes the header, passes the screen state to the current tab's
 * fragment and sets the root background.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CompoundButton;

import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.market.MarketHLTFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHLTHQFragment;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

public class MarketHLTScreen extends BaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.OnCheckedChangeListener, DzhHeader.HeaderCallback{

    View rootView;
    private DzhHeader header;
    private View fragmentContainer;
    private String[] tabNames = {"沪伦通", "行情联动"};
    private int[] tabTypes = {42, 0};
    /**
     * Index of the checked tab; onCheckedChanged updates it, and applyTheme uses it to find the
     * fragment to theme.
     */
    private int currentTab;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.market_hlt_screen);
        rootView = findViewById(R.id.root_view);
        header = (DzhHeader) findViewById(R.id.dzhMainHeader);
        fragmentContainer = findViewById(R.id.fragmentContent);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < tabNames.length; i++) {
            tabs.add(tabNames[i]);
        }
        Intent intent = getIntent();
        // Example: type 207 gives indexOf("沪伦通") = 0. The check below turns a -1 from indexOf into
        // the first tab.
        if (intent != null) {
            if (intent.getIntExtra("type", 0) == 207) {
                currentTab = tabs.indexOf("沪伦通");
            }

            if (currentTab < 0) {
                currentTab = 0;
            }
        }
        header.setupTabs(this, this, tabs);
        header.setOnCheckedChangeListener(this);

        // The starting tab is checked in the header.
        header.checkTab(currentTab, -1);
    }

    @Override
    public void setHeader(DzhHeader header) {

    }

    @Override
    public boolean onHeaderButtonClick(View button) {
        // Only tag 0 acts, closing the screen; every click is reported as handled.
        switch ((Integer) button.getTag()) {
            case 0:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, int group, boolean checked) {
        FragmentManager fm = getSupportFragmentManager();
        // The fragment is looked up by the tab's tag, so each tab keeps one instance across
        // switches.
        Fragment fragment = fm.findFragmentByTag(tagForTab(group));

        if (fragment != null) {
            if (checked) {
                fm.beginTransaction().show(fragment).commitAllowingStateLoss();
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).restartRequests();
                }
                currentTab = group;
            } else {
                fm.beginTransaction().hide(fragment).commitAllowingStateLoss();
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).stopRequests();
                }
            }
        } else {
            if (checked) {
                Fragment newFragment = createTabFragment(group);
                if (newFragment != null) {
                    fm.beginTransaction().add(R.id.fragmentContent, newFragment, tagForTab(group)).commitAllowingStateLoss();
                }
                currentTab = group;
            }
        }
    }

    private String tagForTab(int tabIndex) {
        // Example: tab 1 gives "dzh:TabHLT:1"; creation and lookup must use the same tag.
        return "dzh:TabHLT:" + tabIndex;
    }

    private Fragment createTabFragment(int tabIndex) {
        Bundle tmp = new Bundle();
        // Tab 1 gets MarketHLTHQFragment; every other index gets MarketHLTFragment with that
        // index.
        if (tabIndex == 1) {
            return MarketHLTHQFragment.newInstance(tmp, 1);
        }
        return MarketHLTFragment.newInstance(tmp, tabIndex);
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        headerConfig.style = 200;
        headerConfig.listener = this;
    }

    @Override
    public void applyTheme(ScreenState mCurrentScreen) {
        // The screen state reaches only the current tab's fragment; any other tab's fragment is
        // not updated here.
        if (header != null) {
            header.refresh();

            Fragment f = getSupportFragmentManager().findFragmentByTag(tagForTab(currentTab));
            if (f != null && f instanceof BaseFragment) {
                ((BaseFragment)f).setCurrentScreen(mCurrentScreen);
            }
        }
        // The BLACK state gets a fixed dark background and every other state gets white.
        if (mCurrentScreen == ScreenState.BLACK) {
            rootView.setBackgroundColor(0xff11141a);
        } else {
            rootView.setBackgroundColor(0xffffffff);
        }
    }
}
