/*
 * Converts adjustment records into factors and applies them to copies of kline bars, either
 * forward (adjustPrice on every factor dated at or before a bar) or backward (deAdjustPrice on
 * factors after a bar but within the series). Both paths copy every bar field by field, change
 * only open, high, low, close and referencePrice, then round those five to the precision ChartMath
 * gives the market and time unit. The two formulas are inverses, so applying and then removing the
 * same factor returns the starting price apart from rounding.
 */
package com.drateto.quote2;

import com.drateto.core.KlineBar;
import com.drateto.core.model.AdjustFactor;
import com.drateto.core.util.ChartMath;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PriceAdjuster {

    // Reverses one adjustment: (price - (bonus - allotmentPrice * allotmentRatio)) / (1 + shareRatio + allotmentRatio)
    private static String deAdjustPrice(String price, AdjustFactor f,
                                        String marketcode, String time_unit) {
        // marketcode and time_unit are not read here; rounding happens once per bar in roundPrices
        // after every factor has been applied.
        double p = ChartMath.parseDouble(price);

        double b = ChartMath.parseDouble(f.cashAmount);
        double c = ChartMath.parseDouble(f.shareRatio);
        double d = ChartMath.parseDouble(f.rightsPrice);
        double e = ChartMath.parseDouble(f.rightsRatio);

        // Example: removing b=0.5, c=0.2, d=4, e=0.1 from 13.1 gives (13.1 - (0.5 - 0.4)) / 1.3 =
        // 10.
        double result = p - (b - d * e);
        return String.valueOf(result / (1 + c + e));
    }

    private static CopyOnWriteArrayList<AdjustFactor> buildRightsList(List<AdjustRecord> data){
        CopyOnWriteArrayList<AdjustFactor> list = new CopyOnWriteArrayList<AdjustFactor>();
        // Null or empty input gives an empty list, so callers can loop over the result without a
        // null check.
        if (data == null || data.size() == 0) return list;

        for (int i=0; i < data.size(); ++i) {
            AdjustFactor r = new AdjustFactor();
            r.date = data.get(i).date;

            // Missing fields default to "0" so a factor that lacks them has no effect in either
            // formula.
            String bonus = (data.get(i).cashAmount == null) ? "0" : data.get(i).cashAmount;
            String dividend = (data.get(i).shareRatio == null) ? "0" : data.get(i).shareRatio;
            String rights = (data.get(i).extraShareRatio == null) ? "0" : data.get(i).extraShareRatio;
            String atxrcd = (data.get(i).rightsPrice == null) ? "0" : data.get(i).rightsPrice;

            r.cashAmount = bonus;
            // The factor's shareRatio is the sum of the record's shareRatio and extraShareRatio,
            // both scaling price the same way; a non-numeric value makes Float.parseFloat throw.
            r.shareRatio = "" + (Float.parseFloat(dividend) +Float.parseFloat(rights));
            r.rightsPrice = atxrcd;
            r.rightsRatio = (data.get(i).rightsRatio == null)?"0":data.get(i).rightsRatio;

            list.add(r);
        }
        return list;
    }

    /**
     * Returns a new list of de-adjusted copies, or the input itself when it is null or empty.
     */
    public static CopyOnWriteArrayList<KlineBar> adjustBackward(CopyOnWriteArrayList<KlineBar> srsData,
                                                                List<AdjustRecord> forwards,
                                                                String marketcode, String time_unit) {
        if (null != srsData && srsData.size() >= 1){
            // The last bar's time bounds which factors count: an event dated after the whole
            // series is ignored.
            String lastTime =srsData.get(srsData.size()-1).datetime;

            CopyOnWriteArrayList<KlineBar> temp = new CopyOnWriteArrayList<KlineBar>();
            for (int i=0; i < srsData.size(); ++i){
                KlineBar data = new KlineBar();
                data.open = srsData.get(i).open;
                data.high = srsData.get(i).high;
                data.low = srsData.get(i).low;
                data.close = srsData.get(i).close;


                data.datetime = srsData.get(i).datetime;
                data.volume = srsData.get(i).volume;
                data.turnover = srsData.get(i).turnover;
                data.tradeCount = srsData.get(i).tradeCount;

                data.openInterest = srsData.get(i).openInterest;
                data.referencePrice = srsData.get(i).referencePrice;
                data.changeRate = srsData.get(i).changeRate;
                data.changeValue = srsData.get(i).changeValue;

                // The factor list is rebuilt from forwards for each bar; each bar reads it but
                // never writes to it.
                CopyOnWriteArrayList<AdjustFactor> list = buildRightsList(forwards);
                for (int j = 0; j < list.size(); ++j) {
                    String t = list.get(j).date;
                    // Datetimes and factor dates must be numeric strings, since Long.valueOf
                    // throws otherwise; a factor applies only if it falls after this bar and no
                    // later than the last bar.
                    if (Long.valueOf(data.datetime) < Long.valueOf(t) && Long.valueOf(lastTime) >= Long.valueOf(t) ){
                        data.open = deAdjustPrice(data.open, list.get(j), marketcode, time_unit);
                        data.high = deAdjustPrice(data.high, list.get(j), marketcode, time_unit);
                        data.low = deAdjustPrice(data.low, list.get(j), marketcode, time_unit);
                        data.close = deAdjustPrice(data.close, list.get(j), marketcode, time_unit);
                        data.referencePrice = deAdjustPrice(data.referencePrice, list.get(j), marketcode, time_unit);
                    }
                }
                // Rounding happens after all factors so that intermediate results keep full double
                // precision.
                roundPrices(marketcode, time_unit, data);
                temp.add(data);
            }
            srsData = temp;
        }
        return srsData;
    }

    /**
     * Rounds the five price fields in place; the volume, turnover and other copied fields keep
     * their values.
     */
    private static void roundPrices(String marketcode, String time_unit, KlineBar data) {
        int digits = ChartMath.getPrecision(marketcode, time_unit);
        data.open = ChartMath.formatDecimal(data.open, digits);
        data.low = ChartMath.formatDecimal(data.low, digits);
        data.high = ChartMath.formatDecimal(data.high, digits);
        data.close = ChartMath.formatDecimal(data.close, digits);
        data.referencePrice = ChartMath.formatDecimal(data.referencePrice, digits);
    }

	// Applies one adjustment: price * (1 + shareRatio + allotmentRatio) + bonus - allotmentPrice * allotmentRatio
	private static String adjustPrice(String price, AdjustFactor f, String marketcode, String time_unit){
		// marketcode and time_unit are not read here; callers round later through roundPrices.
		double p = ChartMath.parseDouble(price);

		double b = ChartMath.parseDouble(f.cashAmount);
		double c = ChartMath.parseDouble(f.shareRatio);
		double d = ChartMath.parseDouble(f.rightsPrice);
		double e = ChartMath.parseDouble(f.rightsRatio);

		// Example: with b=0.5, c=0.2, d=4, e=0.1 a price of 10 becomes 10 × 1.3 + 0.5 - 0.4 =
		// 13.1.
		double result = p * (1 + c + e) + b - d * e;
		return String.valueOf(result);
	}

    /**
     * rawData and data must both be non-null, since their sizes drive the loops; the input bars
     * are copied, not changed.
     */
    public static CopyOnWriteArrayList<KlineBar> adjustForward(CopyOnWriteArrayList<KlineBar> rawData,
                                                               List<AdjustRecord> data,
                                                               String marketcode, String time_unit){
        CopyOnWriteArrayList<KlineBar> temp = new CopyOnWriteArrayList<KlineBar>();
        for (int i=0; i < rawData.size(); ++i){
            KlineBar newData = new KlineBar();
            newData.open = rawData.get(i).open;
            newData.high = rawData.get(i).high;
            newData.low = rawData.get(i).low;
            newData.close = rawData.get(i).close;

            newData.datetime = rawData.get(i).datetime;
            newData.volume = rawData.get(i).volume;
            newData.turnover = rawData.get(i).turnover;
            newData.tradeCount = rawData.get(i).tradeCount;

            newData.openInterest = rawData.get(i).openInterest;
            newData.referencePrice = rawData.get(i).referencePrice;
            newData.changeRate = rawData.get(i).changeRate;
            newData.changeValue = rawData.get(i).changeValue;

            CopyOnWriteArrayList<AdjustFactor> list = buildRightsList(data);
            // Walks the factors from last to first; the index is bounded by data.size(), which
            // matches list because buildRightsList makes one factor per record.
            for (int j = data.size()-1; j >=0; --j){
                String t = list.get(j).date;
                // A factor applies to every bar at or after its date, so an older bar gets fewer
                // factors than a newer one.
                if (Long.valueOf(newData.datetime) >= Long.valueOf(t)){
                    newData.open = adjustPrice(newData.open, list.get(j), marketcode, time_unit);
                    newData.high = adjustPrice(newData.high, list.get(j), marketcode, time_unit);
                    newData.low = adjustPrice(newData.low, list.get(j), marketcode, time_unit);
                    newData.close = adjustPrice(newData.close, list.get(j), marketcode, time_unit);
                    newData.referencePrice = adjustPrice(newData.referencePrice, list.get(j), marketcode, time_unit);
                }
            }
            roundPrices(marketcode, time_unit, newData);
            temp.add(newData);
        }
        return temp;
    }
}
