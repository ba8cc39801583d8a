package com.android.dazhihui.ui.delegate.screen.fund;

import com.android.dazhihui.ui.widget.TableLayoutGroup;

/**
 * 基金转换 (FundMenu page kind 6): the fund holdings list (the "category" argument, 11906 or
 * 12696 with the new fund interface); a tapped fund opens the conversion form FundTransferOld.
 */
public class FundTransfer extends FundTableFragment {

    @Override
    public void onRowClick(TableLayoutGroup.TableRow2 tableRow, int position, String[] ids, String[] indexs) {
        super.onRowClick(tableRow, position, ids, indexs);
        startScreen(FundTransferOld.class);
    }
}
