package com.android.dazhihui.ui.delegate.screen.tenderoffer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The tender-offer screens keep only the exchange the support type serves. */
@RunWith(com.android.dazhihui.AppTestRunner.class)
@Config(sdk = 35)
public class TenderOfferExchangesTest {

    @Test
    public void supportTypesKeepOneExchange() {
        assertTrue(TenderOfferExchanges.isShanghai("1"));
        assertTrue(TenderOfferExchanges.isShenzhen("2"));
        assertFalse(TenderOfferExchanges.isShanghai("2"));
        // type 2 lists Shanghai offers, type 3 Shenzhen offers
        assertTrue(TenderOfferExchanges.isExcludedInModeTwo("2"));
        assertFalse(TenderOfferExchanges.isExcludedInModeTwo("1"));
        assertTrue(TenderOfferExchanges.isExcludedInModeThree("1"));
        assertFalse(TenderOfferExchanges.isExcludedInModeThree("12"));
    }
}
