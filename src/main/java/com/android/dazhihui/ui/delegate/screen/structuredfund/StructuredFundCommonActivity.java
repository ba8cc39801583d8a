package com.android.dazhihui.ui.delegate.screen.structuredfund;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.technology.TechnologyEntrust;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * Host of the structured-fund trading pages, one page by "type": 0 buy and 1 sell (an exchange
 * order of the fund code "scode"), 2 cancel order (cancellable orders, 11132), 3 funds and
 * holdings (StructuredFundMain with the fund list 12902 that the trade menu names), 4 queries (StructuredFundQueryMenu). "typefund" is passed on to
 * the pages that read it.
 */
public class StructuredFundCommonActivity extends TradeBaseFragmentActivity {
    protected int type;
    private boolean typeFund;
    private String stockCode;
    private String account;

    @Override
    public void readExtras(Bundle bundle) {
        this.type = bundle.getInt("type", 0);
        this.typeFund = bundle.getBoolean("typefund", false);
        this.stockCode = bundle.getString("scode");
        this.account = bundle.getString("saccount");
        if (this.title.length() == 0) {
            String[] titles = {"分级基金买入", "分级基金卖出", "委托撤单", "分级基金", "分级基金查询"};
            this.title = this.type >= 0 && this.type < titles.length ? titles[this.type] : "";
        }
    }

    @Override
    public BaseFragment createFragment(int markType) {
        BaseFragment fragment;
        Bundle args = new Bundle();
        switch (this.type) {
            case 0:
            case 1:
                fragment = new TechnologyEntrust();
                args.putInt("type", this.type);
                args.putString("scode", this.stockCode);
                args.putString("saccount", this.account);
                break;
            case 2:
                fragment = new TradeQueryFragment();
                args.putInt("category", 11132);
                break;
            case 3:
                fragment = new StructuredFundMain();
                args.putInt("category", 12902);
                break;
            case 4:
                fragment = new StructuredFundQueryMenu();
                break;
            default:
                return null;
        }
        args.putBoolean("typefund", this.typeFund);
        fragment.setArguments(args);
        return fragment;
    }
}
