package com.android.dazhihui.ui.screen;

/**
 * Maps the page asked for in an intent (extras "TAB_ID" and "FRAGMENT_ID") to the tab id
 * MainContainer shows. Tab ids keep the tab in their top four bits (0x40000000 = trade,
 * 0x50000000 = more); a FRAGMENT_ID, when given, names a page inside a tab in its low bits, and
 * the tab of that page wins over TAB_ID.
 */
public class PageMapper {

    private PageMapper() {
    }

    public static int resolvePage(int tabId, int pageKey) {
        if (pageKey == 0) {
            return tabId;
        }
        int tabOfPage = pageKey & 0xF0000000;
        return tabOfPage != 0 ? tabOfPage : tabId;
    }
}
