/*
 * Adapts the shared table query screen to several categories read from the arguments. It picks the
 * query mode and offsets, adds category-specific fields to the request, and decides what a row tap
 * does. With gotoFlag set, a tap in category 12738 copies the row into static fields of
 * XwrEntrustBczy and closes the activity. A tap in 12730 opens a detail dialog whose confirm
 * button starts a new screen with the row's code.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.R;

import java.util.Hashtable;

public class XwrQueryFragment extends TradeNormalQueryFragment {
	/**
	 * Set from the arguments. When true, categories 12738 and 12730 use mode 3, and for 12738 a
	 * row tap returns the row instead of doing nothing.
	 */
	private boolean gotoFlag = false;
	
	@Override
	public void readArguments() {
		Bundle args = getArguments();
		if (args != null) {
			category = args.getInt("category", 0);
			gotoFlag = args.getBoolean("gotoFlag", false);
		}
	}

	@Override
	public void restartRequests() {
		super.restartRequests();
		// tableLayoutGroup is null until the table exists, so a restart before then refreshes
		// nothing.
		if (tableLayoutGroup != null) {
			refreshData();
		}
	}

	@Override
	public TradeNormalQueryFragment.QueryParams configureQuery(TradeNormalQueryFragment.QueryParams params) {
		switch (category) {
		case 12738:
		case 12730:
			if(gotoFlag)
				params.mode = 3;
			else
				params.mode = 2;
			break;
		case 12740:
		case 12734:
			params.mode = 2; 
			break;
		case 12736:
			params.mode = 8;
			// The offsets -6 and 0 are passed through to the base query for this category only.
			params.startOffset = -6;
			params.endOffset = 0;
			break;
		case 12732:
			params.mode = 4;
			break;
		default:
			params.mode = 2;
			break;
		}
		return params;
	}

	@Override
	public QueryResult buildRequest(QueryResult request) {
		// Categories not listed add no fields. Apart from 1955 for 12738 and 12736, every field is
		// put with an empty value.
		switch (category) {
		case 12740:
			request.put("1021", "").put("1036", "").put("1771", "").put("1022", "")
					.put("1023", "");
			break;
		case 12738:
			request.put("1021", "").put("1036", "").put("1382", "").put("1966", "")
					.put("1022", "").put("1023", "").put("1955", "1");
			break;
		case 12736:
			request.put("1021", "").put("1036", "").put("1382", "").put("1966", "")
					.put("1955", "3");
			break;
		case 12734:
			request.put("1021", "").put("1036", "").put("1878", "");
			break;
		
		case 12732:
			request.put("1021", "").put("2427", "").put("2428", "");
			break;
		case 12730:
			request.put("1878", "");
			break;
		}
		return request;
	}

	@Override
	public void onRowClick(TableLayoutGroup.TableRow2 row, int position, String[] cols,
			String[] vals) {
		super.onRowClick(row, position, cols, vals);
		switch (category) {
		case 12730:
			showDetail(position, cols, vals);
			break;
		case 12738:
			if (gotoFlag)
				returnToEntrust(position, cols, vals);
			break;
		}
	}

    // 将选中行的数据交给补充质押委托界面后关闭当前界面
    private void returnToEntrust(int pos,String[] labels, String[] vals) {
        Hashtable<String, String> row = getRowData(pos);
        
    	XwrEntrustBczy.totalMarketValue = row.get("1771");
    	XwrEntrustBczy.totalProfit = row.get("1878");
    	XwrEntrustBczy.securitiesValue = row.get("1021");
    	XwrEntrustBczy.fundBalance = row.get("1800");
        
        getActivity().finish();
    }

	private void showDetail(int pos, String []labels, String[] vals) {
		Hashtable<String, String> row = getRowData(pos);
		// code is final because the dialog listener reads it after this method returns.
		final String code = row.get("1878");
		String name = row.get("1879");
		String varieties = row.get("1880");
		String varietiesName = row.get("2432");
		String income = row.get("1683"); // 到期购回利率
		String outcome = row.get("1684"); // 提前购回利率
		
		StringBuffer sb = new StringBuffer();
		sb.append(""+code+"\n")
		.append(""+name+"\n")
		.append(""+varieties+"\n")
		.append(""+ XwrHelper.getVarietyText(varietiesName, varieties) +"\n")
		.append("到期购回利率："+income+"\n")
		.append("提前购回利率："+outcome+"\n");
		
		showDialog("", sb.toString(), "", "",
				new CommonDialog.DialogListener() {
					@Override
					public void onListener() {
						// Confirming opens XwrFragmentActivity on function 12770 with mark_type
						// 4001, carrying the tapped row's code.
						Bundle bundle = new Bundle();
						
						bundle.putString("code", code);
						bundle.putInt("id_Mark", 12770);
						bundle.putInt("mark_type", 4001);
						bundle.putString(
								"name_Mark",
								getResources().getString(
										R.string.XWRMenu_ZYRZ));
						startScreen(XwrFragmentActivity.class, bundle);
					}
				},
				null,
				null);
		
	}

	@Override
	public int mapFunctionId(int category) {
		// This tests the field, not the parameter: for category 12736 any argument maps to 12738,
		// otherwise the base mapping is used.
		if (this.category == 12736) {
			return 12738;
		} else {
			return super.mapFunctionId(category);
		}
	}
	
}
