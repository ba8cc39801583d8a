/*
 * Adds a five-tab bar under the header of StructuredFundCommonActivity and swaps the page on each
 * tab press. TABS and TYPES are parallel arrays: the tab index, stored as the view's tag, selects
 * the page type, so "买入" at index 1 maps to type 0 (buy). init sets type 3 and the title before
 * the parent builds its first page.
 */
package com.android.dazhihui.ui.delegate.screen.structuredfund;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * The structured-fund trading screen of the trade menu for the brokers without their own one:
 * StructuredFundCommonActivity's pages under a row of tabs, the fund list first.
 */
public class StructuredFundTabActivity extends StructuredFundCommonActivity implements View.OnClickListener {
    private static final String[] TABS = {"分级基金", "买入", "卖出", "撤单", "查询"};
    private static final int[] TYPES = {3, 0, 1, 2, 4};
    private TextView[] tabViews;

    @Override
    protected void init(Bundle savedInstanceState) {
        this.type = 3;
        this.title = "分级基金";
        super.init(savedInstanceState);
        // The bar is inserted at index 1 of the header's parent, directly below the header;
        // onClick relies on the page container staying the last child of that parent.
        LinearLayout root = (LinearLayout) this.header.getParent();
        LinearLayout tabBar = new LinearLayout(this);
        tabBar.setOrientation(LinearLayout.HORIZONTAL);
        this.tabViews = new TextView[TABS.length];
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < TABS.length; i++) {
            TextView tab = new TextView(this);
            tab.setText(TABS[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, pad, 0, pad);
            tab.setTag(i);
            tab.setOnClickListener(this);
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            this.tabViews[i] = tab;
        }
        root.addView(tabBar, 1);
        markTab(0);
    }

    private void markTab(int index) {
        for (int i = 0; i < this.tabViews.length; i++) {
            this.tabViews[i].setTextColor(i == index ? Color.RED : Color.BLACK);
        }
    }

    @Override
    public void onClick(View v) {
        // Each tap builds a fresh page through createFragment for the new type and puts it in
        // place of whatever occupies the last child's id, so a page left earlier is rebuilt from
        // scratch when its tab is pressed again.
        int index = (Integer) v.getTag();
        this.type = TYPES[index];
        markTab(index);
        LinearLayout root = (LinearLayout) this.header.getParent();
        View content = root.getChildAt(root.getChildCount() - 1);
        BaseFragment page = createFragment(this.markType);
        if (page != null) {
            getSupportFragmentManager().beginTransaction().replace(content.getId(), page).commit();
            this.fragment = page;
        }
    }
}
