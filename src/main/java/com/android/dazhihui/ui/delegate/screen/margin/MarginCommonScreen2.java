package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 专项融资融券 (MarginSpecialMenu): "mode" 0 融资买入, 1 融券卖出, 2 还款 ("type" 0 现金还款 / 1 卖券还款),
 * 3 还券 ("type" 0 现券还券 / 1 买券还券). Page 0 is the order form (MarginCommonEntrust), page 1 the
 * list to choose a security from (12252 标的证券 for the cash modes 0 and 2, 12154 for the security
 * modes 1 and 3); a chosen row writes stockCode/extraCode and switches back to page 0
 * (MarginQueryFragment, gotoFlag).
 */
public class MarginCommonScreen2 extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private static final int CONTENT_ID = View.generateViewId();
    private static final String[] TITLES = {"融资买入", "融券卖出", "还款", "还券"};

    /** code of the security chosen on page 1 */
    public String stockCode;
    /** the chosen row's 6187 (contract) value */
    public String extraCode;
    private int mode;
    private int type;
    private boolean specialFlag;
    private int currentPage = -1;
    private DzhHeader header;
    private TextView[] tabs;

    @Override
    public void init(Bundle bundle) {
        super.init(bundle);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.mode = extras.getInt("mode", 0);
            this.type = extras.getInt("type", 0);
            this.specialFlag = extras.getBoolean("special_flag", false);
            // a 融券权益查询 row opens 融券卖出 with its code (MarginQueryFragment)
            this.stockCode = extras.getString("scode");
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        this.header = new DzhHeader(this);
        root.addView(this.header);
        LinearLayout bar = new LinearLayout(this);
        this.tabs = new TextView[2];
        String[] names = {this.mode >= 0 && this.mode < TITLES.length ? TITLES[this.mode] : "委托", "选择证券"};
        for (int i = 0; i < 2; i++) {
            final int page = i;
            this.tabs[i] = new TextView(this);
            this.tabs[i].setText(names[i]);
            this.tabs[i].setGravity(Gravity.CENTER);
            this.tabs[i].setPadding(0, 20, 0, 20);
            this.tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchPage(page);
                }
            });
            bar.addView(this.tabs[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(bar);
        FrameLayout content = new FrameLayout(this);
        content.setId(CONTENT_ID);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        this.header.setup(this, this);
        switchPage(0);
    }

    /** Shows the order form (0) or the choice list (1). */
    public void switchPage(int page) {
        if (page == this.currentPage) {
            return;
        }
        this.currentPage = page;
        BaseFragment fragment;
        Bundle args = new Bundle();
        args.putBoolean("special_flag", this.specialFlag);
        if (page == 0) {
            // the sell-side cases: 融券卖出, 卖券还款; the buy-side: 融资买入, 现金还款, 买券还券, 现券还券
            boolean sell = this.mode == 1 || (this.mode == 2 && this.type == 1);
            MarginCommonEntrust.stockCode = this.stockCode;
            // 还券: the 12154 row chosen on page 1 names its contract (6187), which the order returns
            MarginCommonEntrust.contractNum = this.mode == 3 ? this.extraCode : null;
            MarginCommonEntrust.serialNum = this.mode == 3 ? this.extraCode : null;
            MarginCommonEntrust.needAmount = null;
            fragment = new MarginCommonEntrust();
            args.putInt("type", sell ? 1 : 0);
            args.putInt("mode", this.mode);
            args.putBoolean("direct", this.mode >= 2 && this.type == 0);
        } else {
            fragment = new MarginQueryFragment();
            args.putInt("category", this.mode == 1 || this.mode == 3 ? 12154 : 12252);
            args.putBoolean("gotoFlag", true);
        }
        fragment.setArguments(args);
        for (int i = 0; i < this.tabs.length; i++) {
            this.tabs[i].setSelected(i == page);
            this.tabs[i].setTextColor(i == page ? 0xFF2F7CE0 : 0xFF000000);
        }
        getSupportFragmentManager().beginTransaction().replace(CONTENT_ID, fragment).commitAllowingStateLoss();
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        if ((Integer) v.getTag() == 0) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 40;
        config.title = this.mode >= 0 && this.mode < TITLES.length ? TITLES[this.mode] : "融资融券";
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }
}
