/*
 * Runs a table query whose mode and request fields depend on the category read from the arguments.
 * For category 12860, tapping a row shows its fields in a confirmation dialog, and confirming
 * sends request 12852 with the row's "1800" value. The request field links sendQuery to
 * handleResponse, which reports the reply and reloads the table on success. Category 12860 also
 * reloads when requests restart.
 */
package com.android.dazhihui.ui.delegate.screen.setplan;

import android.os.Bundle;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.Hashtable;

public class SetPlanQueryFragment extends TradeNormalQueryFragment{
	
	/**
	 * Holds the last request from sendQuery. handleResponse compares by identity, so replies to
	 * other requests go only to the superclass.
	 */
	private TradeRequest request;
	@Override
	public void readArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			// A missing category becomes 0, which matches no case, so the query params and fields
			// are left unchanged.
			category = bundle.getInt("category", 0);
			filter = bundle.getString("filter");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void restartRequests() {
		super.restartRequests();
		if (tableLayoutGroup != null) {
			// Only category 12860 reloads on restart, and only once the table exists.
			if (category == 12860) {
				refreshData();
			}
		}
	}

	@Override
	public QueryParams configureQuery(QueryParams params) {
		switch (category) {
		case 12848:
		case 12858:
			params.mode = 2;
			break;
		case 12860:
			params.mode = 3;
			break;
		case 12862:
		case 12864:
			params.mode = 1;
			params.startOffset = -6;
			params.endOffset = 0;
			break;
		}
		return params;
	}

	@Override
	public QueryResult buildRequest(QueryResult query) {
		switch (category) {
		case 12848:
			// Every category sends "6002", "6003" and "1552" empty with "2315" set to "2". 12848
			// omits "1026", and only 12860 adds "1042".
			query.put("6002", "").put("6003", "").put("1552", "")
					.put("2315", "2");
			break;
		case 12858:
			query.put("6002", "").put("6003", "").put("1026", "")
			.put("1552", "").put("2315", "2");
			break;
		case 12860:
			query.put("6002", "").put("6003", "").put("1026", "")
					.put("1042", "").put("1552", "")
					.put("2315", "2");
			break;
		case 12862:
			query.put("6002", "").put("6003", "").put("1026", "")
					.put("1552", "").put("2315", "2");
			break;
		case 12864:
			query.put("6002", "").put("6003", "").put("1026", "")
					.put("1552", "").put("2315", "2");
			break;
		default:
			break;
		}
		return query;
	}

	@Override
	public void onRowClick(TableLayoutGroup.TableRow2 row, int index, String[] titles,
			String[] fieldKeys) {
		// The superclass handles the click first. Only category 12860 then opens the row details.
		super.onRowClick(row, index, titles, fieldKeys);
		switch (category) {
		case 12860:
			showDetails(index, titles, fieldKeys);
			break;
		}
	}

	@Override
	public void handleResponse(Request2 request, Response2 response) {
		super.handleResponse(request, response);
		// The cast runs before the identity check, so every response arriving here must be a
		// TradeResponse.
		Packet data = ((TradeResponse) response).getPacket();
		if(request == this.request){
			QueryResult result = QueryResult.parse(data.getData());
			if (result.isSuccess()) {
				// On success, field "1208" of the first row is shown and the table reloaded. On
				// failure, only the message is shown.
				showMessage(result.getString(0, "1208"));
				refreshData();
			} else {
				showMessage(result.getMessage());
			}
		}
	}

	// Sends request 12852 for the row's "1800" value after the user confirms
	public void sendQuery(Hashtable<String, String> params) {
		if (TradeSession.isLoggedIn()) {
			// A missing or null "1800" is sent as an empty string.
			String contractNo = Functions.trimText(params.get("1800"));
			QueryResult query = TradeSession.createQuery("12852");
			query.put("1800", contractNo == null ? "" : contractNo).put(
					"1552", "").put("2315", "2");
			Packet sendPacket = new Packet(query.build());
			request = new TradeRequest(new Packet[] { sendPacket });
			// The listener is registered before sending, so the reply reaches handleResponse.
			registRequestListener(request);
			sendRequestWithDialog(request, true);
		}
	}

	// Builds "title:value" lines for the selected row and asks for confirmation
	private void showDetails(int index, String[] titles, String[] fieldKeys) {
		final Hashtable<String, String> params = getRowData(index);
		StringBuffer sb = new StringBuffer();
		// Needs titles to be at least as long as fieldKeys. A key with no value gives a "title:"
		// line with nothing after the colon.
		for (int i = 0; i < fieldKeys.length; i++) {
			String key = fieldKeys[i];
			String value = "";
			if (params.get(key) != null) {
				value = TradeSession.formatValue(key, params.get(key));
			}
			sb.append(titles[i]).append(":").append(value == null ? "" : value)
					.append("\n");
		}
		showConfirm(sb.toString(), params);
	}

	private void showConfirm(String message,
			final Hashtable<String, String> params) {
		CommonDialog dialog = new CommonDialog();
		dialog.setMessage(getString(R.string.ifwantcancel));
		dialog.setContentText(message);
		dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
			@Override
			public void onListener() {
				sendQuery(params);

			}
		});
		// Cancel sends nothing.
		dialog.setCancelButton(getString(R.string.cancel), new CommonDialog.DialogListener() {
			@Override
			public void onListener() {

			}
		});
		dialog.showDialog(getActivity());
	}

}
