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
        double p = ChartMath.toDouble(price);

        double b = ChartMath.toDouble(f.bonus);
        double c = ChartMath.toDouble(f.shareRatio);
        double d = ChartMath.toDouble(f.allotmentPrice);
        double e = ChartMath.toDouble(f.allotmentRatio);

        double result = p - (b - d * e);
        return String.valueOf(result / (1 + c + e));
    }

    private static CopyOnWriteArrayList<AdjustFactor> buildRightsList(List<AdjustRecord> data){
        CopyOnWriteArrayList<AdjustFactor> list = new CopyOnWriteArrayList<AdjustFactor>();
        if (data == null || data.size() == 0) return list;

        for (int i=0; i < data.size(); ++i) {
            AdjustFactor r = new AdjustFactor();
            r.exDate = data.get(i).exDate;

            String bonus = (data.get(i).bonus == null) ? "0" : data.get(i).bonus;
            String dividend = (data.get(i).dividend == null) ? "0" : data.get(i).dividend;
            String rights = (data.get(i).rights == null) ? "0" : data.get(i).rights;
            String atxrcd = (data.get(i).allotmentPrice == null) ? "0" : data.get(i).allotmentPrice;

            r.bonus = bonus;
            r.shareRatio = "" + (Float.parseFloat(dividend) +Float.parseFloat(rights));
            r.allotmentPrice = atxrcd;
            r.allotmentRatio = (data.get(i).allotmentRatio == null)?"0":data.get(i).allotmentRatio;

            list.add(r);
        }
        return list;
    }

    public static CopyOnWriteArrayList<KlineBar> adjustBackward(CopyOnWriteArrayList<KlineBar> srsData,
                                                                List<AdjustRecord> forwards,
                                                                String marketcode, String time_unit) {
        if (null != srsData && srsData.size() >= 1){
            String lastTime =srsData.get(srsData.size()-1).datetime;

            CopyOnWriteArrayList<KlineBar> temp = new CopyOnWriteArrayList<KlineBar>();
            for (int i=0; i < srsData.size(); ++i){
                KlineBar data = new KlineBar();
                data.openPrice = srsData.get(i).openPrice;
                data.highPrice = srsData.get(i).highPrice;
                data.lowPrice = srsData.get(i).lowPrice;
                data.closePrice = srsData.get(i).closePrice;


                data.datetime = srsData.get(i).datetime;
                data.tradeVolume = srsData.get(i).tradeVolume;
                data.turnover = srsData.get(i).turnover;
                data.tradeCount = srsData.get(i).tradeCount;

                data.openInterest = srsData.get(i).openInterest;
                data.referencePrice = srsData.get(i).referencePrice;
                data.changeRate = srsData.get(i).changeRate;
                data.changeValue = srsData.get(i).changeValue;

                CopyOnWriteArrayList<AdjustFactor> list = buildRightsList(forwards);
                for (int j = 0; j < list.size(); ++j) {
                    String t = list.get(j).exDate;
                    if (Long.valueOf(data.datetime) < Long.valueOf(t) && Long.valueOf(lastTime) >= Long.valueOf(t) ){
                        data.openPrice = deAdjustPrice(data.openPrice, list.get(j), marketcode, time_unit);
                        data.highPrice = deAdjustPrice(data.highPrice, list.get(j), marketcode, time_unit);
                        data.lowPrice = deAdjustPrice(data.lowPrice, list.get(j), marketcode, time_unit);
                        data.closePrice = deAdjustPrice(data.closePrice, list.get(j), marketcode, time_unit);
                        data.referencePrice = deAdjustPrice(data.referencePrice, list.get(j), marketcode, time_unit);
                    }
                }
                roundPrices(marketcode, time_unit, data);
                temp.add(data);
            }
            srsData = temp;
        }
        return srsData;
    }

    private static void roundPrices(String marketcode, String time_unit, KlineBar data) {
        int digits = ChartMath.getDecimalDigits(marketcode, time_unit);
        data.openPrice = ChartMath.formatDecimal(data.openPrice, digits);
        data.lowPrice = ChartMath.formatDecimal(data.lowPrice, digits);
        data.highPrice = ChartMath.formatDecimal(data.highPrice, digits);
        data.closePrice = ChartMath.formatDecimal(data.closePrice, digits);
        data.referencePrice = ChartMath.formatDecimal(data.referencePrice, digits);
    }

	// Applies one adjustment: price * (1 + shareRatio + allotmentRatio) + bonus - allotmentPrice * allotmentRatio
	private static String adjustPrice(String price, AdjustFactor f, String marketcode, String time_unit){
		double p = ChartMath.toDouble(price);

		double b = ChartMath.toDouble(f.bonus);
		double c = ChartMath.toDouble(f.shareRatio);
		double d = ChartMath.toDouble(f.allotmentPrice);
		double e = ChartMath.toDouble(f.allotmentRatio);

		double result = p * (1 + c + e) + b - d * e;
		return String.valueOf(result);
	}

    public static CopyOnWriteArrayList<KlineBar> adjustForward(CopyOnWriteArrayList<KlineBar> rawData,
                                                               List<AdjustRecord> data,
                                                               String marketcode, String time_unit){
        CopyOnWriteArrayList<KlineBar> temp = new CopyOnWriteArrayList<KlineBar>();
        for (int i=0; i < rawData.size(); ++i){
            KlineBar newData = new KlineBar();
            newData.openPrice = rawData.get(i).openPrice;
            newData.highPrice = rawData.get(i).highPrice;
            newData.lowPrice = rawData.get(i).lowPrice;
            newData.closePrice = rawData.get(i).closePrice;

            newData.datetime = rawData.get(i).datetime;
            newData.tradeVolume = rawData.get(i).tradeVolume;
            newData.turnover = rawData.get(i).turnover;
            newData.tradeCount = rawData.get(i).tradeCount;

            newData.openInterest = rawData.get(i).openInterest;
            newData.referencePrice = rawData.get(i).referencePrice;
            newData.changeRate = rawData.get(i).changeRate;
            newData.changeValue = rawData.get(i).changeValue;

            CopyOnWriteArrayList<AdjustFactor> list = buildRightsList(data);
            for (int j = data.size()-1; j >=0; --j){
                String t = list.get(j).exDate;
                if (Long.valueOf(newData.datetime) >= Long.valueOf(t)){
                    newData.openPrice = adjustPrice(newData.openPrice, list.get(j), marketcode, time_unit);
                    newData.highPrice = adjustPrice(newData.highPrice, list.get(j), marketcode, time_unit);
                    newData.lowPrice = adjustPrice(newData.lowPrice, list.get(j), marketcode, time_unit);
                    newData.closePrice = adjustPrice(newData.closePrice, list.get(j), marketcode, time_unit);
                    newData.referencePrice = adjustPrice(newData.referencePrice, list.get(j), marketcode, time_unit);
                }
            }
            roundPrices(marketcode, time_unit, newData);
            temp.add(newData);
        }
        return temp;
    }
}
