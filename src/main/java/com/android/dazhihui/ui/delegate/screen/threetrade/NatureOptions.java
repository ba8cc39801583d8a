package com.android.dazhihui.ui.delegate.screen.threetrade;

/**
 * The share natures (2477) a NEEQ tender-offer declaration or release is made for, as the nature
 * spinner of ThreeTradeTenderOffer lists them: codes[i] is sent for names[i].
 */
public class NatureOptions {
    public static final String[] codes = {"0", "1"};
    public static final String[] names = {"无限售流通股", "限售流通股"};
}
