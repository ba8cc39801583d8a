package com.drateto.core.response;

import com.drateto.quote2.AdjustRecord;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Ex-rights reply of one code: its adjust records and factors.
 */
public class AdjustResult extends BaseResponse {
    public String code;
    public CopyOnWriteArrayList<AdjustRecord> rights;
}
