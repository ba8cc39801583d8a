package com.android.dazhihui.ui.delegate.screen.tenderoffer;

/**
 * Which exchange an account type (1021) belongs to, for the tender-offer screens. The support
 * type (AppConfig.getTenderOfferType) 2 serves Shanghai only and 3 Shenzhen only.
 */
public class TenderOfferExchanges {

    /** Shanghai account types: A share 3, B share 5, credit 13. */
    public static boolean isShanghai(String marketCode) {
        return "3".equals(marketCode) || "5".equals(marketCode) || "13".equals(marketCode);
    }

    /** Shenzhen account types: A share 2, B share 4, credit 12. */
    public static boolean isShenzhen(String marketCode) {
        return "2".equals(marketCode) || "4".equals(marketCode) || "12".equals(marketCode);
    }

    /** Support type 2 lists Shanghai offers only. */
    public static boolean isExcludedInModeTwo(String marketCode) {
        return isShenzhen(marketCode);
    }

    /** Support type 3 lists Shenzhen offers only. */
    public static boolean isExcludedInModeThree(String marketCode) {
        return isShanghai(marketCode);
    }
}
