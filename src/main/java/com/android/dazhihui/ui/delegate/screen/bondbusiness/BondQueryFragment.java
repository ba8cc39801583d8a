/*
 * Configures the shared normal-query screen for bond items. readArguments takes category from the
 * "category" argument, which the bond menu sets to 12458, or 0 when the key is absent.
 * configureQuery sets mode 2 for every category, buildRequest returns the request unchanged, and
 * row selection is passed straight to the base class.
 */
package com.android.dazhihui.ui.delegate.screen.bondbusiness;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

public class BondQueryFragment extends TradeNormalQueryFragment{
	
	@Override
	public void readArguments() {
		
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			
			// With no arguments at all, category keeps whatever value it already had.
			category = bundle.getInt("category", 0);
		}
	}

	@Override
	public TradeNormalQueryFragment.QueryParams configureQuery(TradeNormalQueryFragment.QueryParams params) {
		switch (category) {
		case 4:
			params.mode = 2;
			break;
		default:
			params.mode = 2;
			break;
		}
		return params;
	}

	@Override
	public QueryResult buildRequest(QueryResult req) {
		switch (category) {
		case 4:
			break;
		}
		return req;
	}

	
	
	@Override
	public void onRowSelected(TableLayoutGroup.TableRow2 row, int i, String[] colfilds, String[] orgfileds) {

		super.onRowSelected(row, i, colfilds, orgfileds);
	}
	
	
}
