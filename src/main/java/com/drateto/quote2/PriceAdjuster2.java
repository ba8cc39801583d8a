/*
 * Produces a price-adjusted copy of one K-line bar from a list of AdjustRecord entries.
 * applyAdjust copies the bar, and buildFactors turns each record into an AdjustFactor, with
 * missing fields set to "0". Every factor whose date is not after the bar's datetime is applied
 * through adjustPrice to the open, high, low, close and reference prices. roundPrices then formats
 * those five prices to the precision chosen from the ChartRequest.
 */
package com.drateto.quote2;

import com.drateto.core.ChartRequest;
import com.drateto.core.KlineBar;
import com.drateto.core.model.AdjustFactor;
import com.drateto.core.util.ChartMath;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 資料還原
 */
public class PriceAdjuster2 {


    public static KlineBar applyAdjust(KlineBar dailyBar, List<AdjustRecord> adjustRecord, ChartRequest chartRequest) {
        KlineBar adjustKlineBar = null;
        // Returns null when the bar or its datetime is null. Otherwise it works on a
        // field-by-field copy, so dailyBar's own fields are never reassigned.
        if (dailyBar != null && dailyBar.datetime != null) {
            adjustKlineBar = new KlineBar();
            adjustKlineBar.open = dailyBar.open;
            adjustKlineBar.high = dailyBar.high;
            adjustKlineBar.low = dailyBar.low;
            adjustKlineBar.close = dailyBar.close;
            adjustKlineBar.datetime = dailyBar.datetime;
            adjustKlineBar.volume = dailyBar.volume;
            adjustKlineBar.averagePrice = dailyBar.averagePrice;
            adjustKlineBar.extraValue = dailyBar.extraValue;
            adjustKlineBar.additionalValue = dailyBar.additionalValue;
            adjustKlineBar.referencePrice = dailyBar.referencePrice;
            adjustKlineBar.amount = dailyBar.amount;
            adjustKlineBar.time = dailyBar.time;

            CopyOnWriteArrayList<AdjustFactor> factors = buildFactors(adjustRecord);
            // 由後往前，K 線日期不早於除權日者套用該筆還原因子
            for (int i = factors.size() - 1; i >= 0; i--) {
                AdjustFactor f = factors.get(i);
                String date = f.date;

                // Both dates are compared as longs, so they must be digit-only strings in the same
                // layout; a null or non-numeric value throws NumberFormatException out of this
                // method. Each matching factor is applied to the previous result, so two matching
                // factors transform the price twice.
                if (Long.valueOf(adjustKlineBar.datetime) >= Long.valueOf(date)) {
                    adjustKlineBar.open = adjustPrice(adjustKlineBar.open, f, chartRequest);
                    adjustKlineBar.high = adjustPrice(adjustKlineBar.high, f, chartRequest);
                    adjustKlineBar.low = adjustPrice(adjustKlineBar.low, f, chartRequest);
                    adjustKlineBar.close = adjustPrice(adjustKlineBar.close, f, chartRequest);
                    adjustKlineBar.referencePrice = adjustPrice(adjustKlineBar.referencePrice, f, chartRequest);
                }
            }

            // Rounding happens once, after all factors, so the intermediate steps keep full double
            // precision.
            roundPrices(chartRequest, adjustKlineBar);
        }
        return adjustKlineBar;
    }

    /**
     * 給定時間所有價格還原。
     *
     * @param priceStr     某一歷史價格
     * @param adjustFactor 還原因子
     * @return 可顯示的浮點數字串
     */
    private static String adjustPrice(String priceStr, AdjustFactor adjustFactor, ChartRequest chartRequest) {
        //Y * (C + 1 + E) + (B - D * E)
        double Y = ChartMath.parseDouble(priceStr);
        double B = ChartMath.parseDouble(adjustFactor.cashAmount);
        double C = ChartMath.parseDouble(adjustFactor.shareRatio);
        double D = ChartMath.parseDouble(adjustFactor.rightsPrice);
        double E = ChartMath.parseDouble(adjustFactor.rightsRatio);

        // With Y = 10, B = 0.5, C = 0.1 and D = E = 0, the result is 10 × 1.1 + 0.5 = 11.5.
        double result = Y * (C + 1.0 + E) + (B - D * E);
        priceStr = String.valueOf(result);
        return priceStr;
    }


    private static CopyOnWriteArrayList<AdjustFactor> buildFactors(List<AdjustRecord> records) {

        CopyOnWriteArrayList<AdjustFactor> output = new CopyOnWriteArrayList<>();
        // With no records there are no factors, so applyAdjust only copies and rounds the bar.
        if (records == null || records.size() == 0) {
            return output;
        }
        for (int i = 0; i < records.size(); i++) {
            AdjustFactor f = new AdjustFactor();
            f.date = records.get(i).date;//日期
            f.cashAmount = records.get(i).cashAmount == null ? "0" : records.get(i).cashAmount;
            // shareRatio and extraShareRatio are summed as floats into the single C term of
            // adjustPrice. A non-numeric ratio throws NumberFormatException.
            float x = Float.parseFloat(records.get(i).shareRatio == null ? "0" : records.get(i).shareRatio);
            x = Float.parseFloat(records.get(i).extraShareRatio == null ? "0" : records.get(i).extraShareRatio) + x;
            f.shareRatio = x + "";
            f.rightsPrice = records.get(i).rightsPrice == null ? "0" : records.get(i).rightsPrice;
            f.rightsRatio = records.get(i).rightsRatio == null ? "0" : records.get(i).rightsRatio;
            output.add(f);
        }
        return output;
    }

    private static void roundPrices(ChartRequest chartRequest, KlineBar adjustKlineBar) {
        // The precision comes from the request's scale type and subtype, and it is applied only to
        // the five adjusted price fields.
        int format = ChartMath.getPrecision(chartRequest.scaleType,chartRequest.scaleSubType);
        adjustKlineBar.open = ChartMath.formatDecimal(adjustKlineBar.open, format);
        adjustKlineBar.low = ChartMath.formatDecimal(adjustKlineBar.low, format);
        adjustKlineBar.high = ChartMath.formatDecimal(adjustKlineBar.high, format);
        adjustKlineBar.close = ChartMath.formatDecimal(adjustKlineBar.close, format);
        adjustKlineBar.referencePrice = ChartMath.formatDecimal(adjustKlineBar.referencePrice, format);
    }

}
