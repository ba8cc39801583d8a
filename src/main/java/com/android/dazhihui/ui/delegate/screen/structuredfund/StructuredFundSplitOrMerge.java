package com.android.dazhihui.ui.delegate.screen.structuredfund;

import android.os.Bundle;
import android.widget.EditText;

import com.android.dazhihui.R;

import com.android.dazhihui.ui.delegate.screen.fund.FundMS;

/**
 * Split ("tag" "chaifen") or merge ("hebing") of a structured fund, started from the fund list of
 * StructuredFundMain. The order itself is FundMS's (11110 largest quantity, 11116 with 1026 =
 * 70 split / 71 merge); this screen turns its extras into FundMS's ("mark", "name_Mark") and enters the
 * fund of the row it was opened from ("scodeMother").
 */
public class StructuredFundSplitOrMerge extends FundMS {

    @Override
    public void init(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        boolean merge = extras != null && "hebing".equals(extras.getString("tag"));
        getIntent().putExtra("mark", merge ? 71 : 70);
        if (extras == null || extras.getString("name_Mark") == null) {
            getIntent().putExtra("name_Mark", merge ? "基金合并" : "基金分拆");
        }
        super.init(savedInstanceState);
        if (extras != null && extras.getString("scodeMother") != null) {
            ((EditText) findViewById(R.id.if_tx2)).setText(extras.getString("scodeMother"));
        }
    }
}
