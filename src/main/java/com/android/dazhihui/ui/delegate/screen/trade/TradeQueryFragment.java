/*
 * Runs trade record queries whose request settings depend on an integer category read from the
 * fragment arguments: configureQuery sets the mode and date offsets, buildRequest adds
 * category-specific fields, filterData narrows the rows for one case, and mapFunctionId remaps the
 * function id. For categories 2, 11132 and 16814, tapping a row opens a confirmation dialog
 * listing that row's columns. Confirming sends either a 16810 request or a 22068/11114 request,
 * chosen by market flag 7010. The sent request is kept in the request field, so handleResponse
 * acts only on the reply to it: it shows the server message and reloads the table.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;

import com.android.dazhihui.R;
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
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class TradeQueryFragment extends TradeNormalQueryFragment {

	/**
	 * Holds the last request sent by sendQueryRequest or sendRevokeRequest; handleResponse matches
	 * replies against it by identity, so replies to the base-class queries skip that branch.
	 */
	private TradeRequest request;

	@Override
	public void readArguments() {
		// Without arguments, category and filter keep their current values. A missing "category"
		// key gives 0, which matches no case below, so the base settings go out unchanged.
		Bundle data = getArguments();
		if (data == null) {
			return;
		}
		this.category = data.getInt("category", 0);
		this.filter = data.getString("filter");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void restartRequests() {
		super.restartRequests();
		// Nothing is requested until tableLayoutGroup exists. Only these four categories reload here; the
		// rest rely on the base refresh.
		if (tableLayoutGroup != null) {
			if ((category == 11132)
					|| (category == 16814)
					|| (category == 12692)
					|| (category == 2)) {
				refreshData();
			}
		}
	}

	@Override
	public void updateQueryType() {
		// queryField is set only for these six categories; every other category keeps whatever
		// queryField already holds.
		if (category == 11140
				|| category == 16812
				|| category == 22066) {
			queryField = "1046";
		} else if (category == 11134
				|| category == 1
				|| category == 22064) {
			queryField = "1039";
		}
	}

	@Override
	public QueryParams configureQuery(QueryParams queryState) {
		// The three mode-3 categories are exactly the ones onRowSelected turns into a cancel
		// dialog; categories not listed keep the incoming mode and offsets.
		switch (category) {
		case 1:
		case 11134:
		case 11140:
		case 12410:
		case 12692:
		case 12886:
		case 16812:
		case 16820:
		case 22064:
		case 22066:
			queryState.mode = 2;
			break;
		case 2:
		case 11132:
		case 16814:
			queryState.mode = 3;
			break;
		case 3:
		case 4:
		case 11136:
		case 11142:
		case 11148:
		case 11150:
		case 11164:
		case 12024:
			queryState.mode = 1;
			// Offsets of -6 and 0 are set only for this group and for 11152; the other modes keep
			// whatever offsets queryState arrived with.
			queryState.startOffset = -6;
			queryState.endOffset = 0;
			break;
		case 11152:
			// Login account "1" selects mode 5 and any other value selects mode 1. buildRequest
			// adds 1028 = "9" only in the second case, so the two methods must change together.
			if (TradeLoginInfo.loginAccount.equals("1")) {
				queryState.mode = 5;
			} else {
				queryState.mode = 1;
			}
			queryState.startOffset = -6;
			queryState.endOffset = 0;
			break;
		default:
			break;
		}
		return queryState;
	}

	@Override
	public QueryResult buildRequest(QueryResult qr) {
		// Category-specific fields go onto the incoming QueryResult; put returns the builder, so
		// the calls chain. A category without a case is returned unchanged.
		switch (category) {
		case 1:
			qr.put("3369", TradeLoginInfo.loginToken);
			break;
		case 2:
			// 1022 and 1023 both get TradeSession.getDate(0), so the range covers a single day.
			qr.put("1036", "").put("1214", "1").put("1026", "2").put("1022", TradeSession.getDate(0))
					.put("1023", TradeSession.getDate(0));
			// Categories 2, 3, 4, 22064 and 22066 all finish with addSpecialFlagField, after their
			// own fields.
			qr = addSpecialFlagField(qr);
			break;
		case 3:
			qr.put("1036", "").put("1026", "2");
			qr = addSpecialFlagField(qr);
			break;
		case 4:
			qr.put("1036", "").put("1026", "2").put("1217", 1);
			qr = addSpecialFlagField(qr);
			break;
		case 11132:
			qr.put("1036", "").put("1026", "");
			break;
		case 11134:
			qr.put("1036", "").put("1026", "2")
					.put("1206", "").put("1277", "");
			break;
		case 11140:
			qr.put("1036", "").put("1026", "2").put("1217", 1)
					.put("1206", "").put("1277", "");
			break;
		case 11150:
			// Market flag 8647 sends an empty 1028; any other market sends "0".
			if (AppConfig.getMarketFlag() == 8647) {
				qr.put("1028", "");
			} else {
				qr.put("1028", "0");
			}
			break;
		case 11152:
			if (!TradeLoginInfo.loginAccount.equals("1")) {
				qr.put("1028", "9");
			}
			break;
		case 11164:
			qr.put("1028", "0");
			break;
		case 12692:
			if (AppConfig.isSpecialBroker()) {
				qr.put("1206", 0).put("1277", 0).put("2315", "2");
			}
			break;
		case 12886:
			qr.put("2315", 0);
			break;
		case 16812:
			qr.put("3216", 1).put("3369", TradeLoginInfo.loginToken)
					.put("1206", "").put("1277", "");
			break;
		case 16814:
			qr.put("1214", "1").put("3369", TradeLoginInfo.loginToken);
			break;
		case 16820:
			qr.put("3369", TradeLoginInfo.loginToken);
			break;
		case 22064:
			qr.put("1036", "").put("1026", "2")
					.put("1022", TradeSession.getDate(0))
					.put("1023", TradeSession.getDate(0))
					.put("1206", "").put("1277", "");
			qr = addSpecialFlagField(qr);
			break;
		case 22066:
			qr.put("1036", "").put("1026", "2").put("1217", 1)
					.put("1022", TradeSession.getDate(0))
					.put("1023", TradeSession.getDate(0))
					.put("1206", "").put("1277", "");
			qr = addSpecialFlagField(qr);
			break;
		default:
			break;
		}

		return qr;
	}

	/** 使用特殊标识字段查询 */
	public QueryResult addSpecialFlagField(QueryResult qr) {

		// Intent extras are read first, and the fragment arguments only when the intent has no
		// extras. A missing special_flag counts as 4. Flag 2 gives 1021 = "3", flag 3 gives "2",
		// and anything else, 4 included, gives "99". For example, a menu opened with type 3 passes
		// special_flag 3 and sends 1021 = "2". The fragment must be attached, because
		// getActivity() is used.
		if (getActivity().getIntent() != null) {
			Bundle bundle = getActivity().getIntent().getExtras();
			if (bundle==null){
				bundle = getArguments();
			}
			if (bundle != null) {
				int flag = bundle.getInt("special_flag", 4);
				String strFlag = "";
				if (flag == 2) {
					strFlag = "3";
				} else if (flag == 3) {
					strFlag = "2";
				} else {
					strFlag = "99";
				}
				if (strFlag != null) {
					qr.put("1021", strFlag);
				}
			}
		}
		return qr;
	}

	@Override
	public void onRowSelected(TableLayoutGroup.TableRow2 row, int pos, String[] cols,
			String[] fields) {
		// The base handling runs first. Only the three mode-3 categories open the cancel dialog,
		// and pos is used as the row index into getRowData.
		super.onRowSelected(row, pos, cols, fields);
		switch (category) {
		case 2:
		case 11132:
		case 16814:
			showSelectedDetail(pos, cols, fields);
			break;
		default:
			break;
		}

	}

	@Override
	public void handleResponse(Request2 request,
			Response2 response) {
		super.handleResponse(request, response);
		Packet packet = ((TradeResponse) response)
				.getPacket();

		// On success, market flag 7010 shows fixed text and other markets show field 1208 of row
		// 0. refreshData then reloads the list so the cancelled order is shown.
		if (request == this.request) {
			QueryResult qr = QueryResult.parse(packet.getData());
			if (qr.isSuccess()) {
				if (AppConfig.getMarketFlag() == 7010) {
					showMessage("撤单成功！");
				} else {
					showMessage(qr.getString(0, "1208"));// 显示服务器返回信息
				}
				refreshData();
			} else {
				showMessage(qr.getMessage());
			}
		}
	}

	/** 发送撤单请求 */
	public void sendQueryRequest(Hashtable<String, String> fields) {
		// 仅在已登录时发送
		if (TradeSession.isLoggedIn()) {
			QueryResult qr;
			// Category 2 sends function 22068 with 1800 only. Every other category sends 11114
			// with 1212 = "1" plus seven row fields, each null value sent as "".
			if (2 == category) {
				qr = TradeSession.createQuery("22068").put(
						"1800",
						Functions.nonNull(fields
								.get("1800")));
			} else {
				String f1036 = fields.get("1036") == null ? "" : fields
						.get("1036");
				String f1037 = fields.get("1037") == null ? "" : fields
						.get("1037");
				String f1026 = fields.get("1026") == null ? "" : fields
						.get("1026");
				String f1042 = fields.get("1042") == null ? "" : fields
						.get("1042");
				String f1019 = fields.get("1019") == null ? "" : fields
						.get("1019");

				String f1003 = fields.get("1003") == null ? "" : fields
						.get("1003");
				String f1800 = fields.get("1800") == null ? "" : fields
						.get("1800");

				qr = TradeSession.createQuery("11114").put("1212", "1").put("1036", f1036)
						.put("1037", f1037).put("1026", f1026).put("1042", f1042)
						.put("1019", f1019).put("1003", f1003).put("1800", f1800);
			}
			// The request is stored and registered before it is sent, so the reply can be matched
			// in handleResponse.
			Packet[] ps = { new Packet(qr.build()) };
			this.request = new TradeRequest(ps);
			this.registRequestListener(this.request);
			this.sendRequestWithDialog(this.request, true);
		}
	}

	private void sendRevokeRequest(Hashtable<String, String> fields) {
		// 仅在已登录时发送
		if (TradeSession.isLoggedIn()) {
			// These five row fields, each passed through Functions.nonNull, go out with the login
			// token under function 16810.
			String[] ids = { "3017", "1026", "1248", "1041", "1042" };

			QueryResult qr = TradeSession.createQuery("16810").put("3369",
					TradeLoginInfo.loginToken);
			for (int i = 0; i < ids.length; i++) {
				qr.put(ids[i], Functions.nonNull(fields.get(ids[i])));
			}
			Packet[] ps = { new Packet(qr.build()) };
			this.request = new TradeRequest(ps);
			this.registRequestListener(this.request);
			this.sendRequestWithDialog(this.request, true);
		}
	}

	private void showSelectedDetail(int row, String[] header, String[] columns) {
		// Builds one "header:value" line per column. columns holds field ids and header holds the
		// labels at the same index, so header must be at least as long as columns. For example,
		// header {"A"} with columns {"1036"} gives "A:" plus the formatted 1036 value and a
		// newline. An absent value prints as empty.
		Hashtable<String, String> data = getRowData(row);
		StringBuffer message = new StringBuffer();
		for (int i = 0; i < columns.length; i++) {
			String content = null;
			if (data.get(columns[i]) == null) {
				content = "";
			} else {
				content = TradeSession.formatValue(columns[i],data.get(columns[i]));
			}
			message.append(header[i]).append(":")
					.append(content == null ? "" : content).append("\n");
		}
		showConfirmDialog(message.toString(), data);
	}

	private void showConfirmDialog(String text,
			final Hashtable<String, String> data) {
		CommonDialog dialog = new CommonDialog();
		dialog.setMessage(getString(R.string.ifwantcancel));
		dialog.setContentText(text);
		dialog.setConfirmButton(getString(R.string.confirm),
				new CommonDialog.DialogListener() {
					@Override
					public void onListener() {
						// Market flag 7010 sends the 16810 cancel; every other market goes through
						// sendQueryRequest. The cancel button's listener does nothing.
						if (AppConfig.getMarketFlag() == 7010) {
							sendRevokeRequest(data);
						} else {
							sendQueryRequest(data);
						}
					}
				});
		dialog.setCancelButton(getString(R.string.cancel),
				new CommonDialog.DialogListener() {
					@Override
					public void onListener() {
					}
				});
		dialog.showDialog(getActivity());
	}

	@Override
	public List<TableLayoutGroup.TableRow2> filterData(List<TableLayoutGroup.TableRow2> data,
			QueryResult qr) {
		// Only applies to a special broker with category 12692. Keeps rows whose 6013 field equals
		// filter, so a null filter matches no row. Row i of data is taken to match row i of qr.
		if (AppConfig.isSpecialBroker()) {
			if (category == 12692) { // 按 filter 筛选 6013 字段
				// pos collects the matching qr row indices, and the nested loop copies those rows
				// in data order. For example, pos [1, 3] over five rows keeps rows 1 and 3. When
				// nothing matches, the table gets the no-record background and an empty list.
				List<TableLayoutGroup.TableRow2> list = new ArrayList<TableLayoutGroup.TableRow2>();
				ArrayList<Integer> pos = new ArrayList<Integer>();
				for (int i = 0; i < qr.getRowCount(); i++) {
					String fundCode = filter;
					if (fundCode != null && fundCode.equals(qr.getString(i,"6013"))) {
						pos.add(i);
					}
				}
				if (pos.isEmpty()) { // 无数据 显示无记录提示
					tableLayoutGroup.setBackgroundResource(R.drawable.norecord);
					data = list;
				} else {
					for (int i = 0; i < data.size(); i++) {
						for (int j = 0; j < pos.size(); j++) {
							if (pos.get(j) == i) {
								list.add(data.get(i));
							}
						}
					}
					data = list;
				}
			}
		}
		return data;
	}

	@Override
	public int mapFunctionId(int index) {
		// Categories 1, 2, 3 and 4 get fixed ids: 16814, 22064, 22064 and 22066. All others defer
		// to the base class with index.
		int markId;
		if (category == 1) {
			markId = 16814;
		} else if (category == 2
				|| category == 3) {
			markId = 22064;
		} else if (category == 4) {
			markId = 22066;
		} else {
			markId = super.mapFunctionId(index);
		}
		return markId;
	}
}
