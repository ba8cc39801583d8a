/*
 * Builds the trading-account drop-down for the repurchase screens from the accounts held in
 * TradeSession. Only account rows whose first field is "2" are kept, and each is shown as its
 * market name plus its second field. The widget is loaded only when at least one row matches. The
 * returned rows are in the same order as the labels, so a selected drop-down position indexes
 * straight into the list.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.DropDownEditTextView3;

import java.util.ArrayList;

/**
 * 下拉框辅助
 */
public class RepurchaseDropDownHelper {

	/**
	 * 提取下拉框内容
	 *
	 * @param dropDownTS 下拉框
	 * @return 交易股东数据
	 */
	public static ArrayList<String[]> fillDropDown(DropDownEditTextView3 dropDownTS) {
		int indexGD = 0;
		ArrayList<String> spinnerItemsGDValue = new ArrayList<String>();
		ArrayList<String[]> spinnerItemsGDAll = new ArrayList<String[]>();

		if (TradeSession.accounts != null) {
			for (int i = 0; i < TradeSession.accounts.length; i++) {
				if ("2".equals(TradeSession.accounts[i][0])) {
					spinnerItemsGDAll.add(TradeSession.accounts[i]);
					spinnerItemsGDValue.add(TradeSession.getMarketName(TradeSession.accounts[i][0]) + " " + TradeSession.accounts[i][1]);
					if ("1".equals(TradeSession.accounts[i][2]) && indexGD == 0) {
						// This is the position in the label list, not in TradeSession.accounts, so
						// it matches the index that setData preselects.
						indexGD = spinnerItemsGDValue.size() - 1;
					}
				}
			}
		}
		// With no matching account the widget keeps whatever data it had, and an empty list is
		// returned.
		if (spinnerItemsGDValue.size() > 0) {
			dropDownTS.setData(spinnerItemsGDValue, indexGD, true);
		}
		return spinnerItemsGDAll;
	}
}
