/*
 * Fills each slot of values with the display text for the label at the same index, read from the
 * StockVo and formatted through NumberFormatter. Prices use the stock's decimal count, while 量比
 * always uses two decimals. A label that is unknown, absent or yields an empty result ends up as
 * "--".
 */
package com.android.dazhihui.util;

import com.android.dazhihui.ui.model.stock.StockVo;

/**
 * The values of the top detail rows of the stock chart (StockChartDetaisView) for STAR-market and
 * ChiNext stocks: each of the first values.length labels (最新, 涨幅, 成交量, 换手, 最高, ...)
 * gets the stock's value for it; a label without data shows "--".
 */
public class StockDetailValues {

    public static void getTopValues(StockVo stock, String[] labels, String[] values) {
        int decimals = stock.getmDecimalLen();
        for (int i = 0; i < values.length; i++) {
            // The loop runs over values, not labels. A null or shorter labels array gives "" here,
            // which falls to default and shows "--".
            String label = labels != null && i < labels.length ? labels[i] : "";
            String value = null;
            switch (label) {
                case "最新":
                    value = stock.getCurrentValue();
                    break;
                case "涨幅":
                    value = stock.getZfValue() == null ? null : stock.getZfValue() + "%";
                    break;
                case "涨跌":
                    value = stock.getZsValue();
                    break;
                case "成交量":
                    // The volume is expanded with decodeAmount before printing, whereas 内盘 and 外盘
                    // below print getmVol and getmNpVol as they stand.
                    value = NumberFormatter.formatNumber(NumberFormatter.decodeAmount(stock.getmVol()));
                    break;
                case "成交额":
                    // The decoded amount is multiplied by 10000 before printing, so a packed 5
                    // shows "50000".
                    value = NumberFormatter.formatNumber(NumberFormatter.decodeAmount(stock.getmTotalAmount()) * 10000L);
                    break;
                case "量比":
                    value = price(stock.getmLb(), 2);
                    break;
                case "换手":
                    value = StockChartDetailHelper.getTopValue(stock, label);
                    break;
                case "最高":
                    value = price(stock.getmUp(), decimals);
                    break;
                case "最低":
                    value = price(stock.getmDp(), decimals);
                    break;
                case "今开":
                    value = price(stock.getmOp(), decimals);
                    break;
                case "昨收":
                    value = price(stock.getCp(), decimals);
                    break;
                case "振幅":
                    if (stock.getCp() != 0 && stock.getmUp() != 0) {
                        // Both prices share the same scale, so it cancels in the ratio. For
                        // example, high 1050, low 1000 and close 1000 give "5.00%".
                        value = NumberFormatter.formatAmplitude(stock.getmUp() - stock.getmDp(), stock.getCp());
                    }
                    break;
                case "均价":
                    value = price(stock.getmJj(), decimals);
                    break;
                case "内盘":
                    value = stock.getmNpVol() == 0 ? null : String.valueOf(stock.getmNpVol());
                    break;
                case "外盘":
                    value = stock.getmVol() == 0 ? null : String.valueOf(stock.getmVol() - stock.getmNpVol());
                    break;
                case "总市值":
                    value = stock.getTotalMarketValue();
                    break;
                case "流通值":
                case "流通市值":
                    value = stock.getCirculationValue();
                    break;
                case "市盈率":
                    value = stock.getJtsyl();
                    break;
                default:
                    break;
            }
            // Null and empty results both show "--".
            values[i] = value == null || value.length() == 0 ? "--" : value;
        }
    }

    /**
     * A zero price counts as no data and becomes null, so the caller shows "--". Otherwise (1234,
     * 2) gives "12.34".
     */
    private static String price(int value, int decimals) {
        return value == 0 ? null : NumberFormatter.formatPrice(value, decimals);
    }
}
