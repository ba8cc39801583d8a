/*
 * Drives a fund trade query screen whose behaviour depends on the inherited category code.
 * configureQuery and buildRequest choose the query mode, an offset window and extra request fields
 * before the table is loaded. A row click opens either a read-only detail dialog or a confirmation
 * dialog that sends one of four follow-up trade requests. Each sent request is kept in a field so
 * that handleResponse can match its reply by identity, report the result and reload the table.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.text.TextUtils;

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
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;

import java.util.Hashtable;
import java.util.LinkedList;

public class FundTableFragment extends TradeNormalQueryFragment {

	/**
	 * Categories not listed leave the params unchanged. Categories 1, 12708, 11912 and 12086 also
	 * get a window from startOffset -6 to endOffset 0.
	 */
	@Override
	public TradeNormalQueryFragment.QueryParams configureQuery(TradeNormalQueryFragment.QueryParams queryParams) {
		switch (category) {
			case 2:
			case 11906:
			case 11926:
			case 12374:
			case 12702:
			case 12898:
			case 12696:
				queryParams.mode = 2;
				break;
			case 1:
			case 12708:
			case 11912:
				queryParams.mode = 1;
				queryParams.startOffset = -6;
				queryParams.endOffset = 0;
				break;
			case 11908:
			case 12426:
			case 12698:
			case 12800:
				queryParams.mode = 3;
				break;
			case 11916:
			case 12692:
				queryParams.mode = 4;
				break;
			case 12086:
				queryParams.mode = 9;
				queryParams.startOffset = -6;
				queryParams.endOffset = 0;
				break;
		}
		return queryParams;
	}

	@Override
	public QueryResult buildRequest(QueryResult queryResult) {
		// Adds category-specific fields to the base query; unlisted categories send it as built.
		// Category 11908 puts the same current date into both 1022 and 1023.
		switch (category) {
			case 11908:
				queryResult.put("1022", TradeSession.getCurrentDate()).put("1023", TradeSession.getCurrentDate()).put("1214", "1");
				break;
			case 11916:
				queryResult.put("1321", "0");
				break;
			case 12086:
				queryResult.put("1010", "");
				break;
			case 12692:
			case 12696:
			case 12698:
			case 12708:
				queryResult.put("2315", "2");
				break;
			case 12702:
				queryResult.put("1214", "0").put("2315", "2");
				break;
			case 12800:
				queryResult.put("2315", "2").put("1026", "1");
				break;
			case 12898:
				queryResult.put("1011", "1").put("2315", "2");
				break;
		}
		return queryResult;
	}

	@Override
	public void initFlags() {
		// The flag is only ever set here, never cleared, so it stays true once category 12086 has
		// been seen.
		if (category == 12086) {
			specialQuery = true;
		}
	}

	@Override
	public void restartRequests() {
		// Both conditions must hold: with no table yet, or for any other category, nothing is
		// reloaded.
		if (tableLayoutGroup != null && category == 12086) {
			refreshData();
		}
	}

	@Override
	public String formatFieldValue(String key, String value) {
		// Field 1338 carries a subscription status code that is shown as text
		if (category == 11916 && "1338".equals(key)) {
			// Codes other than the four listed fall through and are shown as received, so "10"
			// gets its label but "02" stays "02".
			if ("00".equals(value)) {
				return "不可申认购";
			}
			if ("01".equals(value)) {
				return "可认购";
			}
			if ("10".equals(value)) {
				return "可申购";
			}
			if ("11".equals(value)) {
				return "可申认购";
			}
			return value;
		}
		return super.formatFieldValue(key, value);
	}

	@Override
	public int mapFunctionId(int i) {
		// Only categories 1 and 2 are remapped, to 11908 and 12426; every other category uses the
		// parent's mapping of i.
		if (category == 1) {
			return 11908;
		}
		if (category == 2) {
			return 12426;
		}
		return super.mapFunctionId(i);
	}

	@Override
	public void onRowClick(TableLayoutGroup.TableRow2 tableRow, int position, String[] ids, String[] indexs) {
		// The switch tests category, not the mapped function id, so only the listed categories
		// react after the parent's handling.
		super.onRowClick(tableRow, position, ids, indexs);

		switch (category) {
			case 11908:
			case 12426:
			case 12698:
			case 12800:
				showOrderSummary(position, ids, indexs);
				break;
			case 12086:
				showDetailDialog(position, ids, indexs);
				break;
		}
	}

	private void showDetailDialog(int position, String[] labels,
								  String[] keys) {
		// labels and keys are read with the same index, so labels must be at least as long as
		// keys. A key missing from the row shows as an empty cell.
		Hashtable rowData = getRowData(position);
		LinkedList items = new LinkedList();
		for (int i = 0; ; i++) {
			if (i >= keys.length) {
				CommonDialog dialog = new CommonDialog();
				dialog.setMessage("详细信息");
				dialog.setTableData(items);
				dialog.setConfirmButton("确定", null);
				dialog.showDialog(getActivity());
				return;
			}
			items.add(new String[]{
					labels[i],
					rowData.get(keys[i]) == null ? ""
							: (String) rowData
									.get(keys[i])});
		}
	}

	/**
	 * Only the latest request of each kind is held; sending another of the same kind replaces it,
	 * so a late reply to the earlier one no longer matches in handleResponse.
	 */
	private TradeRequest cancelRequest;
	private TradeRequest queryRequest;
	private TradeRequest revokeRequest;
	private TradeRequest submitRequest;

	@Override
	public void handleResponse(Request2 request2, Response2 response2) {
		super.handleResponse(request2, response2);
		Packet packet = ((TradeResponse) response2).getPacket();
		// Replies to any other request are left to the parent's handling only.
		if (request2 == cancelRequest || request2 == queryRequest || request2 == revokeRequest || request2 == submitRequest) {
			QueryResult queryResult = QueryResult.parse(packet.getData());
			if (queryResult.isSuccess()) {
				// The server text in field 1208 is preferred; when it is empty, a fixed notice
				// ending with the value of field 1042 is shown instead.
				String message = com.android.dazhihui.util.Functions.nonNull(queryResult.getString(0, "1208"));
				if (!TextUtils.isEmpty(message)) {
					showMessage(message);
				} else {
					showMessage("　　撤单请求提交成功。合同号为：" + com.android.dazhihui.util.Functions.nonNull(queryResult.getString(0, "1042")));
				}
				// The table is reloaded only on success; a failure shows the server message and
				// keeps the current rows.
				refreshData();
				return;
			}
			showMessage(queryResult.getMessage());
		}
	}

	public void sendCancelRequest(Hashtable<String, String> row) {
		// When not logged in, the method returns without sending anything or telling the user.
		if (TradeSession.isLoggedIn()) {
			String value1090 = com.android.dazhihui.util.Functions.nonNull(row.get("1090"));
			String value1042 = com.android.dazhihui.util.Functions.nonNull(row.get("1042"));
			String value1038 = com.android.dazhihui.util.Functions.nonNull(row.get("1038"));
			String value1800 = com.android.dazhihui.util.Functions.nonNull(row.get("1800"));
			// Field 1092 is always sent as "0"; the other four values are copied from the clicked
			// row.
			QueryResult septemberCommit = TradeSession.createQuery("11902").put("1090", value1090).put("1092", "0").put("1042", value1042)
					.put("1038", value1038).put("1800", value1800);
			cancelRequest = new TradeRequest(new Packet[]{new Packet(septemberCommit.build())});
			// The request is registered before it is sent, and its reply is then routed to
			// handleResponse above.
			registRequestListener(cancelRequest);
			sendRequestWithDialog(cancelRequest, true);
		}
	}

	public void sendRevokeRequest(Hashtable<String, String> row) {
		if (TradeSession.isLoggedIn()) {
			QueryResult september = TradeSession.createQuery("12428")
					.put("1036", com.android.dazhihui.util.Functions.nonNull(row.get("1036")))
					.put("1019", com.android.dazhihui.util.Functions.nonNull(row.get("1019")))
					.put("1042", com.android.dazhihui.util.Functions.nonNull(row.get("1042")))
					.put("1021", com.android.dazhihui.util.Functions.nonNull(row.get("1021")))
					.put("1800", com.android.dazhihui.util.Functions.nonNull(row.get("1800")));
			revokeRequest = new TradeRequest(new Packet[]{new Packet(september.build())});
			registRequestListener(revokeRequest);
			sendRequestWithDialog(revokeRequest, true);
		}
	}

	public void sendSubmitRequest(Hashtable<String, String> row) {
		if (TradeSession.isLoggedIn()) {
			// The row's 1036 value is sent under key 1417, not 1036, and 1026 is fixed to "1".
			QueryResult seventyCommit = TradeSession.createQuery("12810")
					.put("1417", com.android.dazhihui.util.Functions.nonNull(row.get("1036")))
					.put("1026", "1")
					.put("1019", com.android.dazhihui.util.Functions.nonNull(row.get("1019")))
					.put("1040", com.android.dazhihui.util.Functions.nonNull(row.get("1040")))
					.put("1041", com.android.dazhihui.util.Functions.nonNull(row.get("1041")))
					.put("1906", com.android.dazhihui.util.Functions.nonNull(row.get("1906")))
					.put("1021", com.android.dazhihui.util.Functions.nonNull(row.get("1021")))
					.put("1800", com.android.dazhihui.util.Functions.nonNull(row.get("1800")));
			submitRequest = new TradeRequest(new Packet[]{new Packet(seventyCommit.build())});
			registRequestListener(submitRequest);
			sendRequestWithDialog(submitRequest, true);
		}
	}

	public void sendQueryRequest(Hashtable<String, String> row) {
		if (TradeSession.isLoggedIn()) {
			QueryResult sixteenCommit = TradeSession.createQuery("12700");
			// Only 1800 is taken from the row; 2315 is fixed to "2", as in buildRequest for
			// several categories.
			sixteenCommit.put("1800", com.android.dazhihui.util.Functions.nonNull(row.get("1800"))).put("2315", "2");
			queryRequest = new TradeRequest(new Packet[]{new Packet(sixteenCommit.build())});
			registRequestListener(queryRequest);
			sendRequestWithDialog(queryRequest, true);
		}
	}

	private void showOrderSummary(int position, String[] labels,
								  String[] keys) {
		// Builds one "label:value" line per key, with an empty value where the row lacks the key,
		// then asks the user to confirm. For example, labels {"A"} and keys {"k"}, with no k in
		// the row, give "A:\n".
		Hashtable rowData = getRowData(position);
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; ; i++) {
			if (i >= keys.length) {
				showConfirmDialog(buffer.toString(), rowData);
				return;
			}
			buffer.append(labels[i]
					+ ":"
					+ (rowData.get(keys[i]) == null ? ""
							: (String) rowData
									.get(keys[i])) + "\n");
		}
	}

	private void showConfirmDialog(String message, Hashtable<String, String> row) {
		CommonDialog commonDialog = new CommonDialog();
		commonDialog.setMessage(getString(R.string.ifwantcancel));
		commonDialog.setContentText(message);
		commonDialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                // The request sent depends on the current function
                if (category == 12426) {
                    sendRevokeRequest(row);
                } else if (category == 12800) {
                    sendSubmitRequest(row);
                } else if (AppConfig.isSupportFundNewInterface()) {
                    sendQueryRequest(row);
                } else {
                    sendCancelRequest(row);
                }
            }
        });
		// The cancel button has no listener, so dismissing sends nothing.
		commonDialog.setCancelButton(getString(R.string.cancel), null);
		commonDialog.showDialog(getActivity());
	}

}
