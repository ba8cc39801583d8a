package com.android.dazhihui.ui.model.stock;

/**
 * Minute points of the 3311 reply, drawn after the regular session like the 3301 ones
 * (MinChartTreadPrice, when Functions.useStock3311Data). Read with the 3301 record layout: u16
 * position, u16 count, count x {u16 time, i32 packed price, packed long cumulative volume}.
 */
public class Stock3311Vo extends Stock3301Vo {

    Stock3311Vo(StockVo stockVo) {
        super(stockVo);
        tag = "3311";
    }
}
