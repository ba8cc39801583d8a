/*
 * Holds two ordered name lists for option quotes: a full field list and a shorter summary list.
 * The full list adds "amp_rate" at 11, so from "volume" on its indexes are one past those in
 * FieldNames, with volume at 12 here.
 */
package com.drateto.quote;

public interface OptionFieldNames {
	/**
	 * The same name can sit at different indexes in the two arrays: "last" is 7 here and 3 in
	 * summaryFieldNames.
	 */
	public final static String [] optionFieldNames = new String[] {
			"code" ,
			"name" ,
			"type" ,
			"prev_close" ,
			"open" ,
			"high" ,
			"low" ,
			"last" ,
			"avg" ,
			"change" ,
			"chg_rate",
			"amp_rate",
			"volume" ,
			"amount" ,
			"now_vol" ,
			"sell_vol" ,
			"buy_vol",
			"tradingDay",
			"settlementGroupID",
			"settlementID",
			"preSettlement",
			"preOpenInterest",
			"opt",
			"position_chg",
			"close",
			"settlement",
			"upperLimit",
			"downLimit",
			"preDelta",
			"currDelta",
			"updateMillisec",
			"entrustRatio",
			"entrustDiff",
			"posDiff",
			"currDiff",
			"underlyingType",
			"underlyingLastPx",
			"bid",
			"offer",
			"underlyingLastPx",
			"underlyingPreClose",
			"underlyingchg",
			"underlyingSymbol",
			"deliveryDay",
	};


	// 定义摘要行情栏位顺序
	public final static String [] summaryFieldNames = new String[]{
			"code",                    // 0
			"name",                    // 1
			"type",                    // 2
			"last",                    // 3 最新价
			"prev_close",                // 4 昨收
			"upperLimit",            // 5 涨停价
			"downLimit",            // 6 跌停价
			"change",                // 7 涨跌
			"bid",                    // 8 买价
			"offer",                // 9 卖价
			"priceUnit",            // 10 价格单位
			"qtyUnit"                // 11 成交单位
	};
}
