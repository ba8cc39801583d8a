package com.android.dazhihui.ui.delegate.screen.otc;

/**
 * State of the OTC order flow shared across screens: contractSigning is set while the
 * electronic-contract signing opened from OtcEntrustGuoSheng is under way, so the order screen
 * does not restart its checks when it comes back to the front.
 */
public class OtcStatus {
    public static boolean contractSigning = false;
}
