/*
 * Lists quote field names in a fixed order, so each name has a stable array index, for example
 * "last" at 7 and "volume" at 11.
 */
package com.drateto.quote;

public interface FieldNames {
	final static String [] fieldNames = new String[] {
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
		"bidpx1",

		"bidvol1",
		"askpx1" ,
		"askvol1",
				
		"underlyingLastPx",
		"underlyingPreClose",
		"underlyingchg",

		"underlyingSymbol",

	};
}
