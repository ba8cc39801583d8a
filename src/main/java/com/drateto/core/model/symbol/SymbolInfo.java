package com.drateto.core.model.symbol;

/**
 * One symbol open to a trading link, with the link's exchange code ("SHHK", "SZHK").
 */
public class SymbolInfo {
    private final String symbol;
    private final String exchange;

    public SymbolInfo(String symbol, String exchange) {
        this.symbol = symbol;
        this.exchange = exchange;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getExchange() {
        return exchange;
    }
}
