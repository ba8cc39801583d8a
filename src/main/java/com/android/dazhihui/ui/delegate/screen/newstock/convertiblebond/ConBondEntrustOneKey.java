/*
 * Shows every subscribable convertible bond as a pre-checked list and subscribes to all checked
 * ones in one batch order. Loading runs in two steps: queryRequest fills stocks, then
 * queryAllotments sends allotRequest. The comma-separated reply to allotRequest goes to the list
 * adapter, which is created on the first reply and reused afterwards. The confirm button collects
 * the checked items, asks for confirmation and sends batchRequest; its reply is paired row by row
 * with selectedStocks and shown in a coloured result dialog before the list reloads.
 * handleResponse separates the three replies by comparing the request object.
 */
package com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.db.AppSettings;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.helper.TradeConfig;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.model.StockBatchEntrust;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 可转债一键申购
 */
public class ConBondEntrustOneKey extends TradeTabViewBaseFragment {
	private View rootView = null;
	/**列表容器*/
	private LinearLayout listContainer = null;
	/**空数据容器*/
	private LinearLayout noneContainer = null;
	/**列表*/
	private ListView listView = null;
	/**全选*/
	private CheckBox checkAllBox = null;
	/**申购按钮*/
	private Button confirmButton = null;
	/**列表提示*/
	private TextView tipText = null;
	/**无数据时提示*/
	private TextView noneTipText = null;
	/** 查询可申购信息 */
	private TradeRequest queryRequest;
	/**申购请求*/
	private TradeRequest batchRequest;
	/**可申购列表*/
	private ArrayList<StockBatchEntrust> stocks = new ArrayList<StockBatchEntrust>();
	/**申购列表适配器*/
	private com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond.BatchEntrustAdapter adapter = null;
	/**
	 * Stocks of the latest batch order, kept so that reply row i can be labelled with the name and
	 * code of the i-th submitted stock.
	 */
	private List<StockBatchEntrust> selectedStocks = null;

	/**查询可申数量*/
	private TradeRequest allotRequest = null;
	/**
	 * Called when a stock query returns rows and TradeSession.getNewStockFlag gives 1 for the
	 * current account type and broker; nothing is called while it is null.
	 */
	RefreshListener refreshListener;

	/**
	 * The stock query is sent while the view is being created, after findViews, so the reply
	 * handler can already reach the list and container views.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.trade_con_entrust_onekey,
				null);
		findViews(rootView);
		initListeners();
		queryStocks();
		super.onInitViews();
		return rootView;
	}

	private void initListeners() {
		// Clicking the box checks or unchecks every row through the adapter. Before the first
		// allotment reply there is no adapter, so the click only toggles the box itself. The
		// listener installed in handleResponse passes the adapter's all-checked state back to the
		// box.
		checkAllBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (adapter != null) {
					if (checkAllBox.isChecked()) {
						adapter.selectAll();
					} else {
						adapter.deselectAll();
					}
				}
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onConfirmClick();
			}
		});
	}

	/**
	 * Builds one line per checked stock: a name, code 123456 and number 10 give "name    123456
	 * 10". It then appends the closing question; with nothing checked it only shows a prompt. This
	 * list is local, and the field selectedStocks is set only when the order is actually sent.
	 */
	private void onConfirmClick() {
		List<StockBatchEntrust> selectedStocks = new ArrayList<StockBatchEntrust>();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < stocks.size(); i++) { // 获取所有勾选的申购项
			if (stocks.get(i).ischecked()) {
				selectedStocks.add(stocks.get(i));
				sb.append(stocks.get(i).getName()).append("    ")
						.append(stocks.get(i).getCode()).append("    ")
						.append(stocks.get(i).getNum()).append("\n");
			}
		}
		if (selectedStocks.size() == 0) {
			showMessage("请勾选申购项！");
		} else {
			if (AppConfig.getMarketFlag() == 8659) {
				sb.append("\n").append(getString(R.string.trade_newstock_special_tip)).append("\n");
			}
			sb.append("\n是否确认申购?");
			showConfirmDialog(sb.toString(), selectedStocks);
		}

	}

	private void showConfirmDialog(final String message,
			final List<StockBatchEntrust> selectedStocks) {
		final CommonDialog commonDialog = new CommonDialog();
		commonDialog.setMessage("批量申购信息确认");
		commonDialog.setContentText(message);
		commonDialog.setConfirmButton("申购", new CommonDialog.DialogListener() {

			@Override
			public void onListener() {
				submitBatch(selectedStocks);
			}
		});
		// Cancelling runs an empty listener, so no order is sent.
		commonDialog.setCancelButton(getString(R.string.cancel),
				new CommonDialog.DialogListener() {

					@Override
					public void onListener() {

					}
				});
		commonDialog.setCancelable(false);
		commonDialog.showDialog(getActivity());
	}

	/**
	 * 批量申购选中的债券
	 */
	private void submitBatch(final List<StockBatchEntrust> stockList) {
		// The function id switches to the alternate one when TradeSession.accountType is 1.
		String functionId = "18400";
		String functionIdhexin = "18402";
		if (TradeSession.accountType == 1){
			functionId = functionIdhexin;
		}
		// isOpen becomes 1 when any AppSettings.tradeConfigs row matches both the current account
		// type as text and TradeConfig.brokerId. It then decides whether each row's account comes
		// from getSpecialHolderCode or getAccount.
		int isOpen = 0;
		if (AppSettings.tradeConfigs != null) {
			for (int i = 0; i < AppSettings.tradeConfigs.length; i++) {
				if (AppSettings.tradeConfigs[i][0].equals(TradeSession.accountType + "")) {
					AppSettings.getInstance();
					if (AppSettings.tradeConfigs[i][1].equals(TradeConfig.brokerId)) {
						isOpen = 1;
					}
				}
			}
		}
		QueryResult qr = TradeSession.createQuery(functionId);
		// Each stock becomes one batch row with its own account type, account, code, price and
		// number. Rows are numbered in list order, which the reply handler assumes when it pairs
		// rows by index.
		qr.beginBatch(stockList.size());
		for (int i = 0; i < stockList.size(); i++) {
			String aType = stockList.get(i).getAccountType();
			String account = isOpen != 0 ? TradeSession.getSpecialHolderCode(aType) : TradeSession
					.getAccount(aType);
			qr.beginRow(i);
			qr.put("1021", aType).put("1019", account)
					.put("1036", stockList.get(i).getCode())
					.put("1041", stockList.get(i).getPrice())
					.put("1040", stockList.get(i).getNum()).put("2315", "4");
			qr.endRow(i);
		}
		qr.endBatch(stockList.size());
		// Stored before sending so the reply handler can label each result by position.
		selectedStocks = stockList;
		Packet[] requestPackets = new Packet[] { new Packet(qr.build()) };
		batchRequest = new TradeRequest(requestPackets);
		this.registRequestListener(batchRequest);
		sendRequestWithDialog(batchRequest, true);
	}

	@Override
	public void loadData() {
		if (rootView != null) {
			reload();
		}
	}

	@Override
	public void onShow() {
		super.onShow();
		if (rootView != null) {
			reload();
		}
	}

	/**
	 * Clears the current list before querying again, so a failed or empty reply leaves no stale
	 * items to submit.
	 */
	@Override
	public void refresh() {
		super.reload();
		stocks.clear();
		queryStocks();
	}

	private void findViews(View rootView) {
		listContainer = (LinearLayout) rootView
				.findViewById(R.id.llContent);
		noneContainer = (LinearLayout) rootView.findViewById(R.id.ll_none);
		listView = (ListView) rootView.findViewById(R.id.listview);
		checkAllBox = (CheckBox) rootView
				.findViewById(R.id.cb_checkAll);
		confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
		tipText = (TextView) rootView.findViewById(R.id.tv_remind);
		noneTipText = (TextView) rootView.findViewById(R.id.tv_remind_none);
	}

	private void queryStocks() {
		if (TradeSession.isLoggedIn()) {
			QueryResult queryResult = TradeSession.createQuery(TradeSession.accountType == 1 ? "12938" : "12924");
			queryResult.put("1036", "").put("1022", "")
			        .put("1023", "").put("1206", "").put("1277", "").put("2315", "4")
			        .put("1972", "").put("1026", "2");
			Packet[] requestPackets = new Packet[] { new Packet(
					queryResult.build()) };
			queryRequest = new TradeRequest(requestPackets);
			this.registRequestListener(queryRequest);
			sendRequestWithDialog(queryRequest, true);
		}
	}

	/**
	 * Joins the account types and codes of all stocks in list order: two stocks with types 1 and 2
	 * and codes 110001 and 113001 give "1,2" and "110001,113001". The reply is handled under
	 * allotRequest.
	 */
	public void queryAllotments() {
		if (TradeSession.isLoggedIn()) {
		    String accountType = "";
			String stockCodes = "";
			for (int i = 0; i < stocks.size(); i++) {
				if (i == 0) {
					accountType = stocks.get(i).getAccountType();
					stockCodes = stocks.get(i).getCode();
				} else {
					accountType = accountType + "," + stocks.get(i).getAccountType();
					stockCodes = stockCodes + "," + stocks.get(i).getCode();
				}
			}
			QueryResult queryResult = TradeSession.createQuery("22028");
			queryResult.put("1021", accountType)
			        .put("1036", stockCodes).put("1026", "1");
			Packet[] requestPackets = new Packet[] { new Packet(
					queryResult.build()) };
			allotRequest = new TradeRequest(requestPackets);
			this.registRequestListener(allotRequest);
			sendRequestWithDialog(allotRequest, false);
		}
	}

	@Override
	public void handleResponse(Request2 request, Response2 response) {
		super.handleResponse(request, response);
		// A null response is ignored; otherwise the packet is parsed once and the result is shared
		// by all three branches.
		if (response != null) {
			Packet packet = ((TradeResponse) response).getPacket();
			QueryResult queryResult = QueryResult.parse(packet
					.getData());
			if (request == queryRequest) {
				if (queryResult.isSuccess()) {
					int count = queryResult.getRowCount();
					// The list is cleared even when the reply has no rows, so the empty state
					// never keeps old items.
					stocks.clear();
					if (count == 0) {
						showEmptyState();
					} else {
						if (refreshListener != null &&
								TradeSession.getNewStockFlag(TradeSession.accountType+"", TradeConfig.brokerId) == 1) {
							refreshListener.onRefresh();
						}
						showListState();
						for (int i = 0; i < count; i++) {
							StockBatchEntrust stock = new StockBatchEntrust();
							String name = queryResult.getString(i,
									"1037");
							name = Functions.nonNull(name);
							stock.setName(name);
							String code = queryResult.getString(i,
									"1036");
							code = Functions.nonNull(code);
							stock.setCode(code);
							String price = queryResult.getString(i,
									"1116");
							price = Functions.nonNull(price);
							stock.setPrice(price);
							String aType = queryResult.getString(i,
									"1021");
							aType = Functions.nonNull(aType);
							stock.setAccountType(aType);
							String avaNum = queryResult.getString(i, "2323");
							avaNum = Functions.nonNull(avaNum);
							stock.setAvanum(avaNum);
							String upperLimit = queryResult.getString(i, "2420");
							upperLimit = Functions.nonNull(upperLimit);
							stock.setUpperLimit(upperLimit);
							String lowerLimit = queryResult.getString(i, "2418");
							lowerLimit = Functions.nonNull(lowerLimit);
							stock.setLowerLimit(lowerLimit);
							// Each stock starts checked, with its number set to the value read
							// under 2323, so an unedited confirm orders that number for every
							// bond.
							stock.setNum(stock.getAvanum());
							stock.setIschecked(true);
							stocks.add(stock);
						}
						// Allotments are queried only when rows exist, so the joined lists are
						// never empty.
						queryAllotments();
					}
				} else {
					showMessage(queryResult.getMessage());
					showEmptyState();
				}
			} else if (request == allotRequest) {
				// The first row's value under 6203 is split on commas into positional entries; a
				// missing value becomes an empty string and yields one empty entry.
				String movqu = Functions.nonNull(queryResult.getString(0, "6203"));
				String[] quantities = movqu.split(",");
				if (adapter == null) {
					adapter = new com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond.BatchEntrustAdapter(stocks, getActivity());
					adapter.setCheckAllListener(new BatchEntrustAdapter.AllCheckedListener() {

						@Override
						public void onAllChecked(boolean isAllChecked) {
							checkAllBox.setChecked(isAllChecked);
						}
					});
					adapter.setQuantities(quantities);
					listView.setAdapter(adapter);
				} else {
					adapter.setQuantities(quantities);
					adapter.notifyDataSetChanged();
				}
				// The box is set checked because every freshly built stock starts checked.
				checkAllBox.setChecked(true);
			} else if (request == batchRequest) {
				int count = 0;
				String contentStr = "";
				if (queryResult.isSuccess()) {
					count = queryResult.getRowCount();
					if (count != 0) {
						SpannableStringBuilder style = new SpannableStringBuilder(
								"");
						// Reply row i is paired with selectedStocks.get(i); a row whose result
						// flag is neither "0" nor "1" adds nothing to the dialog.
						for (int i = 0; i < count; i++) {
							String code = selectedStocks.get(i).getCode();
							String name = selectedStocks.get(i).getName();
							String msgResultNum = Functions.nonNull(queryResult
									.getString(i, "6146"));
							String msgResultInfo = queryResult
									.getString(i, "6147");
							if (msgResultNum.equals("0")) { // 申购不成功
								String failStr = name + "(" + code + ") "
										+ "申购失败" + "\n原因：" + msgResultInfo
										+ "\n";
								contentStr += failStr;
								style.append(failStr);
								// contentStr grows in step with style, so its length minus the new
								// chunk's length is where that chunk starts: a 20-character
								// failure followed by a 25-character success gives spans 0–20 and
								// 20–45.
								style.setSpan(
										new ForegroundColorSpan(Color.RED),
										contentStr.length() - failStr.length(),
										contentStr.length(),
										Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							} else if (msgResultNum.equals("1")) { // 申购成功
								String successStr = name + "(" + code + ") "
										+ "申购成功" + "\n委托编号：" + msgResultInfo
										+ "\n";
								contentStr += successStr;
								style.append(successStr);
								style.setSpan(new ForegroundColorSpan(
										0xff4691ee), contentStr.length()
										- successStr.length(),
										contentStr.length(),
										Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							}
						}
						showResultDialog(style);
						// The dialog and reload happen only when the successful reply has rows; a
						// reply with zero rows shows nothing.
						reload();
					}
				} else {
					String errorMsg = queryResult.getMessage();
					contentStr += errorMsg;
					// contentStr is empty before the message is appended, so indexInt is 0 and the
					// red span covers the whole message.
					int indexInt = contentStr.indexOf(errorMsg);
					SpannableStringBuilder style = new SpannableStringBuilder(
							contentStr);
					style.setSpan(new ForegroundColorSpan(Color.RED),
							indexInt, indexInt + errorMsg.length(),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					showResultDialog(style);
				}
			}
		}
	}

	/**
	 * Shows the coloured text in a non-cancelable dialog whose only button has no listener.
	 */
	private void showResultDialog(SpannableStringBuilder style) {
		final CommonDialog commonDialog = new CommonDialog();
		commonDialog.setMessage("申购结果");
		commonDialog.setContentSpannable(style);
		commonDialog.setCancelable(false);
		commonDialog.setConfirmButton("好的", null);
		commonDialog.showDialog(getActivity());
	}
	
	/**
	 * Swaps to the empty container, and market flag 8627 also shows the empty-list tip;
	 * showListState mirrors this for the list tip. Neither method hides its tip again.
	 */
	private void showEmptyState() {
		listContainer.setVisibility(View.GONE);
		noneContainer.setVisibility(View.VISIBLE);
		int marketFlag = AppConfig.getMarketFlag();
		if (marketFlag == 8627) {
			noneTipText.setVisibility(View.VISIBLE);
		}
	}

	private void showListState() {
		listContainer.setVisibility(View.VISIBLE);
		noneContainer.setVisibility(View.GONE);
		int marketFlag = AppConfig.getMarketFlag();
		if (marketFlag == 8627) {
			tipText.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Single callback fired from the stock query reply under the conditions described on
	 * refreshListener.
	 */
	public interface RefreshListener {
		void onRefresh();
	}
}
