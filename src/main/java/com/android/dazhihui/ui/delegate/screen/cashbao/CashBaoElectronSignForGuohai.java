package com.android.dazhihui.ui.delegate.screen.cashbao;

/**
 * The electronic-sign screen CashBaoMenu opens for market flag 8659; it reads the same extras and
 * signs the same way as CashBaoElectronSign.
 */
public class CashBaoElectronSignForGuohai extends CashBaoElectronSign {
}
