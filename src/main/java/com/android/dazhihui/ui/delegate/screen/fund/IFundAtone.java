/*
 * Forces "id_Mark" to 1 before LOFFundEntrust reads the intent. A caller's "name_Mark" is kept,
 * and 场内赎回 is used when none is given.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.os.Bundle;

/**
 * 场内基金赎回 (IFundMenu): the redeem order of LOFFundEntrust ("id_Mark" 1).
 */
public class IFundAtone extends LOFFundEntrust {

    @Override
    public void init(Bundle savedInstanceState) {
        getIntent().putExtra("id_Mark", 1);
        if (getIntent().getStringExtra("name_Mark") == null) {
            getIntent().putExtra("name_Mark", "场内赎回");
        }
        super.init(savedInstanceState);
    }
}
