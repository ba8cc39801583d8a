/*
 * Changes how Stock3305Vo's Result.generate fills the buy or sell list: each volume is formatted
 * with TextFormat.formatLong instead of StockNumberFormat.formatTurnover, and the tag becomes
 * "ChuangYe".
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.util.TextFormat;

public class Stock3315Vo extends Stock3305Vo {
    public Stock3315Vo() {
        this.tag = "ChuangYe";
    }

    @Override
    protected void fillVol(Stock3305Vo keChuang, String[] volTemp) {
        for (int i = 0; i < keChuang.count; i++) {
            volTemp[i] = TextFormat.formatLong(keChuang.vol[i]);
        }
    }
}
