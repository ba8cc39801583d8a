package com.drateto.core.response;

import com.drateto.core.ChartRequest;
import com.drateto.core.FieldTag;
import com.drateto.core.StockQuoteData;
import com.drateto.core.StringListPair;

import java.util.ArrayList;

/**
 * Quote snapshot reply: one record per code, the per-record detail rows, and the level lists of the
 * legacy format.
 */
public class QuoteResponse extends BaseResponse {
    public ArrayList<ChartRequest> items;
    public ArrayList<StockQuoteData> itemData;
    public ArrayList<StringListPair> leadingPairs;
    public ArrayList<StringListPair> allPairs;
    public ArrayList<StringListPair> overflowPairs;
    public ArrayList<FieldTag> sectionFourTags;
    public ArrayList<FieldTag> sectionFiveTags;
}
