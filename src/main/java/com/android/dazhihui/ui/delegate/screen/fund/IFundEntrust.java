package com.android.dazhihui.ui.delegate.screen.fund;

import android.os.Bundle;

/**
 * 场内基金认购/申购 (IFundMenu, FundRoute): the on-exchange fund order of LOFFundEntrust, chosen by
 * "screenId" (2 认购, 0 申购), which are LOFFundEntrust's "id_Mark" values for the same orders.
 */
public class IFundEntrust extends LOFFundEntrust {

    @Override
    public void init(Bundle savedInstanceState) {
        getIntent().putExtra("id_Mark", getIntent().getIntExtra("screenId", 0));
        if (getIntent().getStringExtra("name_Mark") == null) {
            getIntent().putExtra("name_Mark", getIntent().getIntExtra("screenId", 0) == 2 ? "场内认购" : "场内申购");
        }
        super.init(savedInstanceState);
    }
}
