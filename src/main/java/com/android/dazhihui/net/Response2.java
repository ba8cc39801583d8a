package com.android.dazhihui.net;

/**
 * What a request's listener receives; cast to RawResponse (HTTP text), PacketResponse (quote
 * packets) or TradeResponse (trade packets) by the request it answers.
 */
public interface Response2 {
}
