package com.android.dazhihui.ui.delegate.screen.structuredfund;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.fund.LOFFundEntrust;

/**
 * On-exchange subscription ("tag" "shengou") or redemption ("shuhui") of the structured fund
 * "scode", started from StructuredFundMain. The order is LOFFundEntrust's (12896 with the
 * appropriateness check); this screen turns its extras into LOFFundEntrust's ("id_Mark" 0
 * subscribe / 1 redeem, "name_Mark", "codes").
 */
public class StructuredFundShengouOrShuhui extends LOFFundEntrust {

    @Override
    public void init(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        boolean redeem = extras != null && "shuhui".equals(extras.getString("tag"));
        getIntent().putExtra("id_Mark", redeem ? 1 : 0);
        getIntent().putExtra("name_Mark", redeem ? "场内赎回" : "场内申购");
        if (extras != null && extras.getString("scode") != null) {
            getIntent().putExtra("codes", extras.getString("scode"));
        }
        super.init(savedInstanceState);
    }
}
