/*
 * Fills a TickData from its numbered string values: positions 0 to 38 are read, those flagged in
 * encodedFlags are Base93-decoded, and selected positions become the last, open, current and
 * previous-close prices, a status code and a name. The change percent comes from the current and
 * previous-close prices. Parse errors are logged and the tick is returned as filled so far.
 */
package com.drateto.quote2;

import com.drateto.log.DebugLog;
import com.drateto.core.util.ChartMath;
import com.drateto.util.Base93;

import java.util.HashMap;

public class TickParser {
	/**
	 * values is keyed by the decimal string of each field index, so "7" holds the current price.
	 */
	public static class TickData {
		public String code;
		public HashMap<String, String> values;
		private String stockName;
		private String statusCode;
		private String lastPrice;
		private String openPrice;
		private String currentPrice;
		private String prevClosePrice;
		private float changePercent;
	}
	
	// Marks which field indexes are Base93-encoded numbers
	public static boolean[] encodedFlags = {
			false, false, false, true, false, false,
			false, true, true, true, true,
			true, true, true, true, false,
			true, true, true, true, true, false,
			true, true, true, true, true, true,
			false, true, true, true, true,
			true, true, true, true, false, false, true
	};


	public static TickData parseTick(String code, TickData tick) {
		
		return fillTick(code, tick);
	}


	private static TickData fillTick(String code, TickData tick) {
		tick.code = code;
		if (tick.values != null && tick.values.size() > 0) {
			try {
				// Only indexes 0 to 38 are read, and any values under other keys are ignored.
				String[] vals = new String[39];
				for (int i = 0; i < 39; i++) {
					vals[i] = tick.values.get("" + i);
					if (vals[i] != null && encodedFlags[i]) {
						vals[i] = Base93.getDecodeNumber(vals[i]);
					}
				}
				if (vals[2] != null)
					tick.lastPrice = vals[2];
				if (vals[3] != null)
					tick.openPrice = vals[3];
				// Both current and previous-close prices are needed; a zero previous close leaves
				// changePercent unchanged, avoiding division by zero.
				if (vals[7] != null && vals[11] != null) {
					tick.currentPrice = vals[7];
					tick.prevClosePrice = vals[11];
					float cp = ChartMath.toFloat(tick.currentPrice);
					float pcp = ChartMath.toFloat(tick.prevClosePrice);
					// Example: a current price of 10.5 against a previous close of 10 gives (10.5
					// - 10) / 10 × 100 = 5.
					if (pcp != 0)
						tick.changePercent = (cp - pcp) / pcp * 100;
				}
				if (vals[13] != null)
					tick.statusCode = vals[13];
				if (vals[14] != null)
					tick.stockName = vals[14];

			} catch (NumberFormatException ex) {
				DebugLog.logErrorTag("TCPLog", "Could not parse " + ex);
			} catch (Exception ex){
				DebugLog.logErrorTag("TCPLog", "Could not l1TickParser " + ex);
			}
		}
		return tick;
	}
}
