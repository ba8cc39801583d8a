/*
 * Callback that receives chart data together with its chart type and symbol code.
 */
package com.drateto.a.listener;

import com.drateto.core.response.ChartData;

public interface ChartDataListener extends BaseListener {
	
	void onChartData(ChartData data, String chartType, String symbolCode);
	

}
