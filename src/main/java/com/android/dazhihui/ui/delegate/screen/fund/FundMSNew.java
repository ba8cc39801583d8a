package com.android.dazhihui.ui.delegate.screen.fund;

/**
 * 基金分拆/合并 of IFundMenu under its two newer broker flags: the split/merge order of FundMS
 * ("mark" 70 split, 71 merge).
 */
public class FundMSNew extends FundMS {
}
