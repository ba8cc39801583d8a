package com.android.dazhihui.ui.delegate.screen.fund;

/**
 * ETF orders of IFundMenu and FundRoute ("id_Mark" and "name_Mark" as LOFFundEntrust reads them:
 * 0 buy, 1 sell, 2 subscribe).
 */
public class ETFFundEntrust extends LOFFundEntrust {
}
