package com.android.dazhihui.ui.delegate.screen.fund;

import com.android.dazhihui.ui.widget.TableLayoutGroup;

/**
 * 分红方式设置 (FundMenu page kind 5): the fund holdings list (the "category" argument, 11906 or
 * 12696 with the new fund interface); a tapped fund opens the dividend-mode form FundDividendOld.
 */
public class FundDividend extends FundTableFragment {

    @Override
    public void onRowClick(TableLayoutGroup.TableRow2 tableRow, int position, String[] ids, String[] indexs) {
        super.onRowClick(tableRow, position, ids, indexs);
        startScreen(FundDividendOld.class);
    }
}
