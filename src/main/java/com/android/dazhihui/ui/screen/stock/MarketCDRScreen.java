/*
 * Runs a tabbed CDR market screen: init builds a default menu, sets up the header tabs and selects
 * the first one. onCheckedChanged creates one fragment per tab the first time that tab is checked,
 * tags it by index, and afterwards only shows or hides it. currentIndex records the last checked
 * tab and is shared with applyTheme, which passes theme changes to that tab's fragment. Header
 * buttons either close the screen or open stock search.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CompoundButton;

import com.android.dazhihui.ui.model.stock.CDRMenuVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.market.MarketCDRJiChuFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketCDRLinkFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketCDRSubFragment;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

public class MarketCDRScreen extends BaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.OnCheckedChangeListener, DzhHeader.HeaderCallback {
    private View contentView;
    private DzhHeader header;
    /**
     * A menu item's position in this list is the tab index used for fragment tags, statistics and
     * createFragment.
     */
    private List<CDRMenuVo.MenuItem> menuItems;
    View rootView;
    private String[] tabNames = {"CDR", "CDR联动", "基础券"};
    /**
     * Paired by index with tabNames; each value becomes a menu item's urlPath as a string, so tab
     * 1 gets "2".
     */
    private int[] tabIds = {1, 2, 3, 4};
    /**
     * Index of the last checked tab; applyTheme uses it to find the fragment that should receive
     * the theme.
     */
    private int currentIndex = 0;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.market_cdr_screen);
        this.rootView = findViewById(R.id.root_view);
        this.header = (DzhHeader) findViewById(R.id.dzhMainHeader);
        this.header.setOnHeaderButtonClickListener(this);
        this.contentView = findViewById(R.id.fragmentContent);
        List<String> menuNames = new ArrayList<>();
        // Keeps a menu that already exists; only a null menu is rebuilt from tabNames.
        if (this.menuItems == null) {
            this.menuItems = new ArrayList<>();
            for (int i = 0; i < this.tabNames.length; i++) {
                CDRMenuVo.MenuItem menu = new CDRMenuVo.MenuItem();
                menu.fname = this.tabNames[i];
                menu.urlPath = String.valueOf(this.tabIds[i]);
                this.menuItems.add(menu);
            }
        }
        for (int i = 0; i < this.menuItems.size(); i++) {
            menuNames.add(this.menuItems.get(i).fname);
        }
        List<String> list = new ArrayList<>();
        list.add("CDR");
        list.add("CDR联动");
        list.add("基础券");
        // The header labels come from this literal list rather than menuNames; they match
        // tabNames, so header position i lines up with menuItems entry i.
        this.header.setupTabs(this, this, list);
        this.header.setOnCheckedChangeListener(this);
        this.header.checkTab(0, -1);
    }

    @Override // com.android.dazhihui.ui.widget.DzhHeader.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton buttonView, int checkedId, boolean isChecked) {
        FragmentManager fm = getSupportFragmentManager();
        // Looking the fragment up by its tag lets a tab reuse the same instance each time the user
        // switches back to it.
        Fragment fragment = fm.findFragmentByTag(fragmentTag(checkedId));
        // checkedId is used directly as a menu index, so it must lie within 0..size-1; a statistic
        // is recorded only when countid is positive.
        if (this.menuItems.get(checkedId).countid > 0) {
            Functions.statisticsUserAction("", this.menuItems.get(checkedId).countid);
        }
        if (fragment != null) {
            if (isChecked) {
                fm.beginTransaction().show(fragment).commitAllowingStateLoss();
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).onPageVisible();
                }
                this.currentIndex = checkedId;
                return;
            }
            // An unchecked tab's fragment is hidden, not removed, so it keeps its state for the
            // next time that tab is checked.
            fm.beginTransaction().hide(fragment).commitAllowingStateLoss();
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onPageHidden();
                return;
            }
            return;
        }
        // When no fragment exists yet, only a check creates one; an uncheck with nothing to hide
        // does nothing.
        if (isChecked) {
            Fragment newFragment = createFragment(checkedId);
            if (newFragment != null) {
                fm.beginTransaction().add(R.id.fragmentContent, newFragment, fragmentTag(checkedId)).commitAllowingStateLoss();
            }
            this.currentIndex = checkedId;
        }
    }

    private String fragmentTag(int index) {
        // For example, index 2 gives the tag "dzh:TabCDR:2".
        return "dzh:TabCDR:" + index;
    }

    private Fragment createFragment(int index) {
        // Picks the fragment by the menu item's name: "CDR" gives the sub fragment, "CDR联动" gives
        // the link fragment, and any other name falls through to MarketCDRJiChuFragment.
        if (this.menuItems.get(index).fname.equals(this.tabNames[0])) {
            return new MarketCDRSubFragment();
        }
        if (this.menuItems.get(index).fname.equals(this.tabNames[1])) {
            return new MarketCDRLinkFragment();
        }
        return new MarketCDRJiChuFragment();
    }

    @Override
    public void applyTheme(ScreenState theme) {
        if (this.header != null) {
            this.header.refresh();
            // Only the current tab's fragment receives the theme; hidden tabs are not updated
            // here.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag(this.currentIndex));
            if (fragment != null && (fragment instanceof BaseFragment)) {
                ((BaseFragment) fragment).setCurrentScreen(theme);
            }
        }
        // The root background is set even when the header is null.
        if (theme == ScreenState.BLACK) {
            this.rootView.setBackgroundColor(-15657958);
        } else {
            this.rootView.setBackgroundColor(-1);
        }
    }

    @Override // com.android.dazhihui.ui.widget.DzhHeader.OnHeaderItemListener
    public boolean onHeaderButtonClick(View view) {
        // The view tag must be an Integer: 0 closes the screen, 3 opens stock search, and any
        // other value is ignored; the method returns true in every case.
        switch (((Integer) view.getTag()).intValue()) {
            case 0:
                finish();
                break;
            case 3:
                startActivity(new Intent(this, SearchStockScreen.class));
                break;
        }
        return true;
    }

    @Override // com.android.dazhihui.ui.widget.DzhHeader.HeaderCallback
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 200;
    }

    @Override // com.android.dazhihui.ui.widget.DzhHeader.HeaderCallback
    public void setHeader(DzhHeader header) {
        // Replaces the header reference that applyTheme checks and refreshes.
        this.header = header;
    }
}
