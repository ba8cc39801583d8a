package com.drateto.core.util;

/**
 * Markets served apart from the quote sites by the /giservice paths (global indexes and futures,
 * market "gi").
 */
public class MarketTypeChecker {
    private MarketTypeChecker() {
    }

    /** True for a "gi" symbol ("HSI.gi") or the market "gi" itself. */
    public static boolean isSeparateMarket(String symbolOrMarket) {
        if (symbolOrMarket == null) {
            return false;
        }
        String market = symbolOrMarket.substring(symbolOrMarket.lastIndexOf('.') + 1);
        return "gi".equalsIgnoreCase(market);
    }
}
