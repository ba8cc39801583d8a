/*
 * Thin wrappers that pass a raw string to ChartMath formatting: three fix the decimal count at 0,
 * 1 or 2, and two forward a unit plus one more key to the price and amount formatters.
 */
package com.drateto.quote2;

import com.drateto.core.util.ChartMath;

class FieldDecoder {

	protected String roundTo0Decimals(String raw) {
		return ChartMath.formatDecimal(raw, 0);
	}
	
	protected String decodeRange(String raw, String unit, String sp){
		return ChartMath.formatPrice(raw, unit, sp);
	}
	
	protected String roundTo1Decimal(String raw) {
		return ChartMath.formatDecimal(raw, 1);
	}
	
	protected String decodeWithKeys(String raw, String unit, String rowVolumeKey){
		return ChartMath.formatAmount(raw, unit, rowVolumeKey);
	}
	
	protected String roundTo2Decimals(String raw) {
		return ChartMath.formatDecimal(raw, 2);
	}

}
