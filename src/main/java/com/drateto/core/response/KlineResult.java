package com.drateto.core.response;

import com.drateto.core.KlineBar;
import com.drateto.quote2.AdjustRecord;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * K-line reply: the bars of one code and period, with the adjust (ex-rights) records used on them.
 */
public class KlineResult extends BaseResponse {
    public String code;
    public int total;
    public int begin;
    public int end;
    public CopyOnWriteArrayList<KlineBar> bars;
    public CopyOnWriteArrayList<AdjustRecord> rights;
}
