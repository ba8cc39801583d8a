package com.drateto.core;

/**
 * Body of an echo reply: the server time and the exchange/symbol/suffix it answers for.
 */
public class EchoInfo {
    public String time;
    public String exchange;
    public String symbol;
    public String suffix;
}
