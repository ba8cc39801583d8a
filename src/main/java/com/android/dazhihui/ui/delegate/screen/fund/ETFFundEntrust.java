package com.android.dazhihui.ui.delegate.screen.fund;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.dazhihui.R;

/**
 * ETF orders of ETFFundMenu, IFundMenu and FundRoute ("id_Mark" 0 场内申购, 1 场内赎回, 7 现金申购, 8 现金赎回,
 * 2 跨市场申购, 3 跨市场赎回; "name_Mark" the order's name): LOFFundEntrust's form of the fund's units, each mode
 * with its own labels, confirmation, limit (12124) and order (12896) kinds.
 */
public class ETFFundEntrust extends LOFFundEntrust {
    /** 申购 at the even places, 赎回 at the odd ones. */
    private static final int[] MARKS = {0, 1, 7, 8, 2, 3};
    private static final int[] LABELS = {
            R.string.ETFFundMenu_SingleMarketBuy, R.string.ETFFundMenu_SingleMarketSell,
            R.string.ETFFundMenu_CurrencyBuy, R.string.ETFFundMenu_CurrencySell,
            R.string.ETFFundMenu_CrossMarketBuy, R.string.ETFFundMenu_CrossMarketSell};
    /** Each mode's 1026 of 12124 (the limit: units the usable funds buy, or units held) and of 12896 (the order). */
    private static final String[] LIMIT_KINDS = {"91", "92", "93", "94", "95", "96"};
    private static final String[] ORDER_KINDS = {"4", "5", "6", "7", "8", "9"};
    private int mode;

    @Override
    public void init(Bundle savedInstanceState) {
        int mark = getIntent().getIntExtra("id_Mark", 0);
        for (int i = 0; i < MARKS.length; i++) {
            if (MARKS[i] == mark) {
                this.mode = i;
            }
        }
        super.init(savedInstanceState);
        String name = getString(LABELS[this.mode]);
        ((TextView) findViewById(R.id.limitText)).setText(this.mode % 2 == 0 ? "申购上限：" : "赎回上限：");
        ((TextView) findViewById(R.id.operateText)).setText(name + "：");
        ((TextView) findViewById(R.id.confrimBtn)).setText(name);
    }

    @Override
    protected String buildConfirmMessage() {
        return "股东帐号: " + ((Spinner) findViewById(R.id.accountSpinner)).getSelectedItem() + "\n"
                + "基金代码: " + ((EditText) findViewById(R.id.codeEdit)).getText() + "\n"
                + getString(LABELS[this.mode]) + "份额: " + ((EditText) findViewById(R.id.operateEidt)).getText() + "\n";
    }

    @Override
    protected String limitKind(String type) {
        return LIMIT_KINDS[this.mode];
    }

    @Override
    protected String entrustKind(String type) {
        return ORDER_KINDS[this.mode];
    }
}
