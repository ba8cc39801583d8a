package com.drateto.core.response;

/**
 * Tick reply (/tick_l2 rows, one String[] per row) with the params header the server sent.
 */
public class QuoteResult extends BaseResponse {
    public String[][] rows;
    public String params;
}
