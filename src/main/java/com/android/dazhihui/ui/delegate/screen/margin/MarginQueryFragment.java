/*
 * Margin-trading query screen built on the generic trade query fragment, tuned by a numeric
 * category read from the fragment arguments. readArguments sets the category and flags. initFlags,
 * configureQuery and buildRequest then pick the display mode, the offset window and extra request
 * fields for each category, and for some categories also by market flag. Tapping a row can open a
 * detail dialog whose confirm button sends a follow-up trade request. It can also hand the row
 * back to the calling activity and close it, or switch the host screen's page. In mode 7,
 * parseSerialList gathers serial numbers and the pay column index, which confirmSelection returns
 * for multi-row selection.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Intent;
import android.os.Bundle;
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
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MarginQueryFragment extends TradeNormalQueryFragment {
	/**
	 * When true, clicks on rows in categories 12154 and 12252 set fields on the hosting
	 * MarginCommonScreen2 and switch it to page 0, instead of opening a new screen.
	 */
	private boolean gotoFlag = false;
	/**
	 * Read from "special_flag"; for categories 12368 and 12370 it adds field 6207 = "2" to the
	 * query.
	 */
	private boolean specialFlag = false;
	/**
	 * Holds the last request sent from the confirm dialog. handleResponse compares by identity, so
	 * the base class's own query replies are not treated as order results.
	 */
	private TradeRequest request;
	/**
	 * With "CHOICE_TYPE" true, category 12368 uses selection mode 7 even when the market flag is
	 * not 8613.
	 */
	private boolean choiceType = false;
	
	//选择界面
	private List<String> serialNums;
	/**
	 * Column codes of the last mode-7 result, used only to locate the pay column; serialNums above
	 * is created only in mode 7 by initSerialList.
	 */
	private String [] fieldNames;
	/**
	 * Set to -1 by parseSerialList when the pay column is missing from fieldNames; returned to the
	 * caller as "field_payindex".
	 */
	private int payIndex; //应付金额项索引
	/**
	 * Taken from field 6084 of the first row; only enforced under market flag 8651's neighbour
	 * check in confirmSelection, i.e. market flag 8626.
	 */
	private String maxContracts; // 最大合约有效数
	
	/**
	 * Missing keys fall back to 0 or false; with no arguments at all, every field keeps its
	 * current value.
	 */
	@Override
	public void readArguments() {
		Bundle args = getArguments();
		if (args != null) {
			category = args.getInt("category", 0);
			gotoFlag = args.getBoolean("gotoFlag", false);
			specialFlag=args.getBoolean("special_flag", false);
			choiceType=args.getBoolean("CHOICE_TYPE", false);
		}
	}
	
	/**
	 * Only the four listed categories, and only under market flag 8651, turn on the inherited
	 * alternateMode; all other cases leave it as it was.
	 */
	@Override
	public void initFlags() {
		switch(category){
		case 12028:
		case 12126:
		case 12322:
		case 12324:
			if (AppConfig.getMarketFlag() == 8651) {
				alternateMode = true;
			}
			break;
		}
	}
	
	/**
	 * After the base restart, the listed categories also call refreshData, but only once
	 * tableLayoutGroup exists; other categories rely on the base restart alone.
	 */
	@Override
	public void restartRequests() {
		super.restartRequests();
		if(tableLayoutGroup != null && (category == 12140 
				|| category == 12180 
				|| category == 12154
				|| category == 12152 
				|| category == 12422
				|| category == 12252
				|| category == 12254
				|| category == 12958
				|| category == 12416)){
			refreshData();
		}
	}
	
	/**
	 * Sets the field the base query searches on for two categories; every other category keeps the
	 * inherited queryField.
	 */
	@Override
	public void updateQueryType() {
		if(category == 12142){
			queryField = "1046";
		} else if (category == 12138){
			queryField = "1039";
		}
	}
	
	/**
	 * Mode 1 always comes with startOffset -6 and endOffset 0. Example: category 12320 gets mode 2
	 * under market flag 8624 and otherwise mode 1 with that window. Category 12368 gets mode 3
	 * only when the flag is not 8613 and choiceType is false; otherwise it gets mode 7, the
	 * multi-select mode used by parseSerialList.
	 */
	@Override
	public TradeNormalQueryFragment.QueryParams configureQuery(TradeNormalQueryFragment.QueryParams params) {
		switch (category) {
		case 12028:
		case 12126:
			if (AppConfig.getMarketFlag() == 8620) {
				params.mode = 1;
				params.startOffset = -6;
				params.endOffset = 0;
			} else {
				params.mode = 2;
			}
			break;
		case 12140:
		case 12180:
		case 12370:
		case 12416:
			params.mode = 3;
			break;
		case 12144:
		case 12146:
		case 12148:
		case 12322:
		case 12324:
		case 12422:
		case 12510:
		case 12522:
		case 12958:
			params.mode = 1;
			params.startOffset = -6;
			params.endOffset = 0;
			break;
		case 12152:
		case 12154:
		case 12252:
		case 12254:
			params.mode = 4;
			break;
		case 12320:
			if (AppConfig.getMarketFlag() == 8624) {
				params.mode = 2;
			} else {
				params.mode = 1;
				params.startOffset = -6;
				params.endOffset = 0;
			}
			break;
		case 12368:
			if (AppConfig.getMarketFlag() != 8613 && !choiceType) {
				params.mode = 3;
			} else {
				params.mode = 7;
			}
			break;
		case 12892:
			params.mode = 7;
			break;
		default:
			params.mode = 2;
			break;
		}
		return params;
	}

	/**
	 * Adds category-specific fields to the base query before it is sent; categories not listed add
	 * nothing.
	 */
	@Override
	public QueryResult buildRequest(QueryResult result) {
		switch (category) {
		case 12028:
			result.put("1019", "").put("1036", "");
			break;
		case 12126:
			// The number 0 is put here, while 12148 below puts the string "0" for the same field.
			result.put("1028", 0);
			break;
		case 12138:
			result.put("1026", "2").put("1206", "").put("1277", "");
			break;
		case 12140:
			result.put("1036", "").put("1026", "");
			break;
		case 12142:
			result.put("1026", "2").put("1217", 1).put("1206", "").put("1277", "");
			break;
		case 12148:
			if(AppConfig.getMarketFlag() == 8647){
				result.put("1028", "");
			}else{
				result.put("1028", "0");
			}
			break;
		case 12180:
			result.put("1214", "1").put("1036", "").put("1026", "");
			break;
		case 12320:
			// Under market flag 8624 both fields 1022 and 1023 get today's
			// TradeSession.getDate(0), which matches configureQuery giving 12320 mode 2 under that
			// flag.
			if (AppConfig.getMarketFlag() == 8624) {
				result.put("1022", TradeSession.getDate(0))
						.put("1023", TradeSession.getDate(0));
			}
			break;
		case 12368:
		case 12370:
			if(specialFlag){
				result.put("6207","2");
			}
			break;
		case 22016:
			result.put("6207","2");
			result.put("2315", "0");
			break;
		case 22018:
			result.put("6207","2");
			result.put("2315", "0");
			break;
		case 12892:
			result.put("1026", "1").put("2315", "0").put("1028", 0);
		default:
			break;
		}
		return result;
	}

	/**
	 * The base selection logic runs first. Categories 12140 and 12180 then show a detail dialog,
	 * and 12368, 12370 and 12416 return the row to the caller and close.
	 */
	@Override
	public void onRowSelected(TableLayoutGroup.TableRow2 row, int rowIndex, String[] keys, String[] values) {
		super.onRowSelected(row, rowIndex, keys, values);
		switch (category) {
		case 12140:
		case 12180:
			showRowDetail(rowIndex, keys, values);
			break;
		case 12368:
		case 12370:
		case 12416:
			saveRepaymentResult(rowIndex);
			break;
		}
	}

	/**
	 * The gotoFlag branches cast the host activity to MarginCommonScreen2, so this fragment must
	 * be hosted there for categories 12154 and 12252.
	 */
	@Override
	public void onRowClick(TableLayoutGroup.TableRow2 row, int rowIndex, String[] keys, String[] values) {
		if (category == 12154 && gotoFlag) {
			Hashtable<String, String> rowItem = getRowData(rowIndex);
			((MarginCommonScreen2) getActivity()).stockCode = rowItem
					.get("1036");
			((MarginCommonScreen2) getActivity()).extraCode = rowItem.get("6187");
			((MarginCommonScreen2) getActivity()).switchPage(0);
			return;
		} else if (category == 12252 && gotoFlag) {
			Hashtable<String, String> rowItem = getRowData(rowIndex);
			((MarginCommonScreen2) getActivity()).stockCode = rowItem
					.get("1036");
			((MarginCommonScreen2) getActivity()).switchPage(0);
			return;
		} else if(category == 12154 && !gotoFlag) {
			Hashtable<String, String> rowItem = getRowData(rowIndex);
			String scode=rowItem.get("1036");
			Bundle bundle = new Bundle();
			bundle.putString("scode", scode);
			bundle.putInt("mode", 1);
			startScreen(MarginCommonScreen2.class, bundle);
			return;
		} else {
			super.onRowClick(row, rowIndex, keys, values);
		}
	}

	/**
	 * Each line pairs keys[i] with the row entry looked up by values[i], formatted by
	 * TradeSession.formatValue. The loop runs over values.length, so keys must be at least as
	 * long.
	 */
	private void showRowDetail(int rowIndex, String[] keys, String[] values) {
		StringBuffer str = new StringBuffer();
		Hashtable<String, String> rowItem = getRowData(rowIndex);
		for (int i = 0; i < values.length; i++) {
			str.append(keys[i]).append(":");
			str.append(Functions.nonNull(TradeSession.formatValue(values[i], rowItem
					.get(values[i])))).append("\n");
		}

		showConfirmDialog(str.toString(), rowItem);
	}

	/**
	 * Out-of-range indexes return without finishing. Otherwise the activity always finishes, even
	 * with no intent extras or an unmatched hk_type. When extras exist but lack "hk_type", getInt
	 * yields 0, so the full repayment bundle is returned.
	 */
	private void saveRepaymentResult(int rowIndex) {
		if (rowIndex < 0 || rowIndex >= tableLayoutGroup.getDataModel().size()) {
			return;
		}
		Hashtable<String, String> rowItem = getRowData(rowIndex);
		Bundle bundle = getActivity().getIntent().getExtras();
		if (bundle != null) {
			int hkType = bundle.getInt("hk_type");
			if (hkType == 0) {
				bundle = new Bundle();
				bundle.putString("total_repayment",
						Functions.nonNull(rowItem.get("1463")));
				bundle.putString("principal_repayment",
						Functions.nonNull(rowItem.get("1830")));
				bundle.putString("interest_repayment",
						Functions.nonNull(rowItem.get("1921")));
				bundle.putString("alsocontractnum_repayment",
						Functions.nonNull(rowItem.get("1911")));
				bundle.putString("alsoserialnum_repayment",
						Functions.nonNull(rowItem.get("1221")));
				bundle.putString("aslsosssineed_repayment",
						Functions.nonNull(rowItem.get("1463")));
				bundle.putString("code_repayment",
						Functions.nonNull(rowItem.get("1036")));
				Intent intent = new Intent();
				intent.putExtras(bundle);
				getActivity().setResult(1, intent);
			} else if (hkType == 1) {
				// hk_type 1 passes the row through static fields of MarginCommonEntrust instead of
				// the result intent, so no result is set here.
				MarginCommonEntrust.contractNum = rowItem.get("1911");
				MarginCommonEntrust.serialNum = rowItem.get("1221");
				MarginCommonEntrust.needAmount = rowItem.get("1463");
				MarginCommonEntrust.stockCode = rowItem
						.get("1036");
			} else if (hkType == 2) {
				bundle = new Bundle();
				bundle.putString("alse_serialnum",
						Functions.nonNull(rowItem.get("1221")));
				Intent intent = new Intent();
				intent.putExtras(bundle);
				getActivity().setResult(1, intent);
			}
		}
		getActivity().finish();
	}

	/**
	 * Confirm sends the follow-up request for the row; cancel only closes the dialog.
	 */
	private void showConfirmDialog(String msg, final Hashtable<String, String> values) {
		CommonDialog dialog = new CommonDialog();
		dialog.setMessage(getString(R.string.ifwantcancel));
		dialog.setContentText(msg);
		dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {

			@Override
			public void onListener() {
				sendOrderRequest(values);
			}
		});
		dialog.setCancelButton(getString(R.string.cancel), new CommonDialog.DialogListener() {

			@Override
			public void onListener() {
				// 不处理
			}
		});
		dialog.showDialog(getActivity());
	}

	/**
	 * Missing row fields become empty strings. Only categories 12140 and 12180 build a request, as
	 * query 12136 with 1212 = "1" or as query 12182; any other category returns without sending.
	 */
	private void sendOrderRequest(Hashtable<String, String> rowItem) {
		String code = rowItem.get("1036") == null ? "" : rowItem
				.get("1036");
		String name = rowItem.get("1037") == null ? "" : rowItem
				.get("1037");
		String market = rowItem.get("1026") == null ? "" : rowItem
				.get("1026");
		String price = rowItem.get("1042") == null ? "" : rowItem
				.get("1042");
		String num = rowItem.get("1019") == null ? "" : rowItem.get("1019");
		String flag = rowItem.get("1021") == null ? "" : rowItem.get("1021");
		String pwd = rowItem.get("1003") == null ? "" : rowItem.get("1003");
		String hk = rowItem.get("1800") == null ? "" : rowItem.get("1800");

		QueryResult entity;
		if (category == 12140) {
			entity = TradeSession.createQuery(
					"12136")
					.put("1212", "1").put("1036", code).put("1037", name)
					.put("1026", market).put("1042", price).put("1019", num)
					.put("1003", pwd).put("1800", hk);
		} else if (category == 12180) {
			entity = TradeSession.createQuery(
					"12182")
					.put("1036", code).put("1042", price).put("1019", num)
					.put("1021", flag).put("1800", hk);
		} else {
			return;
		}
		
		Packet[] reqPackets = new Packet[1];
		reqPackets[0] = new Packet(entity.build());
		// Stored in the field so handleResponse can recognise this request's reply.
		request = new TradeRequest(reqPackets);
		registRequestListener(request);
		sendRequestWithDialog(request, true);
	}

	/**
	 * The base class handles every response first. Only the reply to this.request is parsed here:
	 * success shows field 1208 of row 0 and reloads the table, and failure shows the server
	 * message.
	 */
	@Override
	public void handleResponse(Request2 request, Response2 response) {
		super.handleResponse(request, response);
		Packet packet = ((TradeResponse) response).getPacket();
		if (request == this.request) {
			QueryResult entity = QueryResult.parse(packet.getData());
			if (entity.isSuccess()) {
				showMessage(entity.getString(0, "1208"));
				refreshData();
			} else {
				showMessage(entity.getMessage());
			}
		}
	}

	/**
	 * Mode 7 gets a fresh empty serialNums, which parseSerialList then appends to; in other modes
	 * the list is not created here.
	 */
	@Override
	public void initSerialList() {
		super.initSerialList();
		switch (getQueryParams().mode) {
		case 7:
			serialNums = new ArrayList<String>();
			break;
		}
	}

	/**
	 * Rows come from the table matched against serialNums, and choices from the checked indexes.
	 * Example: under market flag 8626 with maxContracts "5", six checked rows give the limit
	 * message and nothing is returned. Otherwise the selection is passed through
	 * MarginDirectEntrust's static fields, and the result carries -1 amounts plus payIndex.
	 */
	@Override
	public void confirmSelection() {
		List<String> lastChoices=serialNums;
		List<TableLayoutGroup.TableRow2> rows = tableLayoutGroup.getSelectedRows(lastChoices);
		List<Integer> indexs = tableLayoutGroup.getCheckedIndex();
		List<Hashtable<String, String>> choices = new ArrayList<Hashtable<String,String>>();
		for (int i = 0; i < indexs.size(); i++) {//设置选择数据列表
			choices.add(getRowData(indexs.get(i)));
		}
		if(rows==null||rows.size()==0){
			showMessage("请选择合约");
		}else if (AppConfig.getMarketFlag()==8626&&!TextUtils.isEmpty(maxContracts)&&choices.size()>Functions.toInt(maxContracts)){
			showMessage("选择合约数超过最大限制" + maxContracts +"条，请重新选择");
		}else{
			MarginDirectEntrust.selectedItems=choices;
			MarginDirectEntrust.selectedRows=rows;
			
			Bundle bundle = new Bundle();
			bundle.putString("total_repayment", "-1");
			bundle.putString("principal_repayment", "-1");
			bundle.putString("interest_repayment", "-1");
			bundle.putInt("field_payindex", payIndex);
			
			Intent intent = new Intent();
			intent.putExtras(bundle);
			getActivity().setResult(1, intent);
			getActivity().finish();
		}
	}

	/**
	 * Only mode 7 does anything. It needs serialNums from initSerialList and adds field 1221 of
	 * each of the first size rows. Example: names {"1036","1463"} without market flag 8613 gives
	 * payIndex 1; under 8613 it searches for 1611 instead, and gets -1 if that is absent.
	 */
	@Override
	public void parseSerialList(QueryResult result, String []names, int size) {
		int index=-1;
		switch (getQueryParams().mode) {
		case 7:
			fieldNames=names;
			for (int i = 0; i < size; i++) {
				serialNums.add(result.getString(i, "1221"));
			}
			maxContracts=result.getString(0, "6084");
			String fieldName="1463";
			if (AppConfig.getMarketFlag()==8613){
				fieldName="1611";
			}
			for (int j = 0; j < fieldNames.length; j++) {
				if (fieldNames[j].equals(fieldName)) {
					index = j;
					break;
				}
			}
			payIndex = index;
			break;
		}
	}
	
}
