/*
 * Drives a pledge-financing entrust form inside a trade table fragment. A complete 6-digit code
 * starts a chain of queries (stock info, then finance detail, then shareholder info), and
 * handleResponse starts each step only when the previous reply succeeds. Edits to the financing
 * amount reset PollThread's counter. About two seconds after the last edit, RefreshThread's
 * pollMinQuantity sends a query whose reply sets minDeposit and prefills the pledge quantity. A
 * submit reply without field 1042 opens XwrJyxys; the static agreementResult it sets is read in
 * onResume, which either resubmits or clears the form. onDestroy stops both threads through the
 * destroyed and running flags.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.CommonUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

public class XwrEntrustZyrz extends TradeTableBaseFragment {

	/**
	 * Dispatches three buttons: the operate button submits, and the other two act as tabs. The
	 * tabs switch between customTableContainer, which holds the finance table, and the inherited
	 * tableLayout list.
	 */
	class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_oprate) {
				// Only submits once validateInput accepts the input. This first submission
				// sends the literal "4" as field 2436. The resubmission in onResume sends
				// shareholderAccount instead.
				if (validateInput())
					submitEntrust("4");
			} else if (id == R.id.btn_rzxx) {
				// The finance tab only swaps visibility and sends no request, because its table is
				// filled by the holdings reply.
				financeInfoButton.setBackgroundResource(R.drawable.button_middle_pressed);
				shareholderInfoButton.setBackgroundResource(R.drawable.button_middle_normal);
				customTableContainer.setVisibility(View.VISIBLE);
				tableLayout.setVisibility(View.GONE);
			} else if (id == R.id.btn_gfxx) {
				financeInfoButton.setBackgroundResource(R.drawable.button_middle_normal);
				shareholderInfoButton.setBackgroundResource(R.drawable.button_middle_pressed);
				customTableContainer.setVisibility(View.GONE);
				tableLayout.setVisibility(View.VISIBLE);
				// The list is cleared and fully re-requested each time its tab is chosen.
				tableLayout.clearData();
				requestData(true);
			}

		}
	}

	// Polls the poll thread and sends the minimum quantity query once it is ready.
	class RefreshThread extends Thread {
		/**
		 * onDestroy sets this false. The loop checks it after each 100 ms sleep, so the thread
		 * exits within one sleep.
		 */
		public boolean running = true;

		public void run() {
			while (running) {
				// This runs on this thread, not the main thread, so requestMinQuantity reads the amount
				// field and sends its request from here.
				pollMinQuantity();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// Ignore
				}
			}
			// The thread was built with no Runnable, so Thread.run does nothing here.
			super.run();
		}
	}

	// Becomes ready about two seconds after the financing amount last changed.
	class PollThread extends Thread {
		/**
		 * Each pass checks, sleeps 500 ms, then increments. Editing the amount sets count to 0, so
		 * the check sees 4 after four sleeps, about 2 s of no further edits. Only the exact value
		 * 4 triggers, so without a new edit ready is set once.
		 */
		public int count = 0;
		public boolean hasInput = false;
		public boolean ready = false;

		@Override
		public void run() {
			// The loop ends only when onDestroy sets destroyed, which is seen at most one 500 ms
			// sleep later.
			while (!destroyed) {
				if (hasInput && count == 4) {
					// ready stays true until pollMinQuantity clears it, even after count passes 4.
					ready = true;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					Functions.logError("EntrustNew", e.toString());
				}
				count++;
			}
		}
	}

	/**
	 * The index order matches valueViews. The holdings reply fills index 0 to 5, and submitEntrust
	 * also sends index 4 as field 2434.
	 */
	private String[] financeLabels = { "融资方式","产品天数","融资利率","初始交易日","购回交易日","授信系数"};
	
	private Spinner countSpinner;
	private TextView nameView;
	private EditText priceEdit;
	private EditText borrowableEdit;
	private EditText financeAmountEdit;
	private EditText collateralQtyEdit;

	private EditText codeEdit;
	private Button operateButton;
	private Button financeInfoButton;
	private Button shareholderInfoButton;
	private TableLayout financeTable;

	private String stockCode;
	private String initialCode;
	private String shareholderAccount;
	private String rzDate;
	private String rzTerm;
	private String rzRatio;
	private String rzRate;
	private String startDate;

	private ScrollView scrollView;
	private PollThread pollThread;
	private RefreshThread refreshThread;

	private TradeRequest stockInfoRequest;
	private TradeRequest priceRequest;
	private TradeRequest detailRequest;
	private TradeRequest holdingsRequest;
	private TradeRequest maxQtyRequest;
	private TradeRequest submitRequest;

	/**
	 * Set from field 1040 of the requestMinQuantity reply and used as the lower bound in
	 * validateInput; 0 until that reply arrives.
	 */
	private int minDeposit = 0;

	private boolean destroyed = false;

	/**
	 * Static so that XwrJyxys can write it: 1 means agreed and 2 means declined. onResume acts on
	 * it and resets it to 0, so each result is used once.
	 */
	public static int agreementResult = 0;

	/**
	 * nameLabelViews and valueViews are parallel arrays, both sized to financeLabels in
	 * buildFinanceTable.
	 */
	TextView[] nameLabelViews;

	TextView[] valueViews;

	@Override
	public void readArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			category = bundle.getInt("category", 0);
			// initialCode is sent as field 1878. Without it, queryHoldings returns without sending
			// anything.
			initialCode = bundle.getString("code");
		}
	}

	@Override
	public void onInitViews() {
		// content is the entry form. customContent holds the finance table, which is shown first
		// to match the pressed state initViews gives the finance button.
		View content = inflater.inflate(R.layout.trade_xwr_zyrz, null);
		View customContent = inflater.inflate(R.layout.rzxx_table, null);
		countSpinner = (Spinner) content.findViewById(R.id.sp_coount);
		codeEdit = (EditText) content.findViewById(R.id.et_code);
		nameView = (TextView) content.findViewById(R.id.tv_name);
		priceEdit = (EditText) content.findViewById(R.id.et_zsj);
		borrowableEdit = (EditText) content.findViewById(R.id.et_krje);
		financeAmountEdit = (EditText) content.findViewById(R.id.et_rzje);
		collateralQtyEdit = (EditText) content.findViewById(R.id.et_zysl);
		operateButton = (Button) content.findViewById(R.id.btn_oprate);
		financeInfoButton = (Button) content.findViewById(R.id.btn_rzxx);
		shareholderInfoButton = (Button) content.findViewById(R.id.btn_gfxx);
		financeTable = (TableLayout) customContent.findViewById(R.id.tl_rzxx);
		scrollView = (ScrollView) customContent.findViewById(R.id.sv);
		initViews();
		// Creates pollThread. The refresh thread is already running, so pollMinQuantity checks
		// pollThread for null.
		initListeners();
		setContent(content);
		setCustomTableView(customContent);
		customTableContainer.setVisibility(View.VISIBLE);
	}

	private void initViews() {
		codeEdit.setText("");
		clearStockInfo();
		// One spinner entry per TradeSession.accounts row. Spinner position i stands for
		// accounts[i], whose column 0 and column 1 later queries send as 1021 and 1019.
		String[] values = new String[TradeSession.accounts.length];
		for (int i = 0; i < values.length; i++) {
			values[i] = TradeSession.getMarketName(TradeSession.accounts[i][0]) + " "
					+ TradeSession.accounts[i][1];
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
				values);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countSpinner.setAdapter(adapter);
		financeInfoButton.setBackgroundResource(R.drawable.button_middle_pressed);
		shareholderInfoButton.setBackgroundResource(R.drawable.button_middle_normal);
		scrollView.setVisibility(View.VISIBLE);
		financeTable.setVisibility(View.VISIBLE);
		buildFinanceTable();
		// The refresh thread starts here, before initListeners creates pollThread.
		refreshThread = new RefreshThread();
		refreshThread.running = true;
		refreshThread.start();
	}

	private void clearStockInfo() {
		nameView.setText("");
		borrowableEdit.setText("");
		financeAmountEdit.setText("");
		collateralQtyEdit.setText("");
		priceEdit.setText("");
	}

	private void buildFinanceTable() {
		int len = financeLabels.length;
		valueViews = new TextView[len];
		nameLabelViews = new TextView[len];
		// Each label gets a right-aligned title view and a left-aligned value view. Values start
		// as "--" until holdings arrive.
		for (int i = 0; i < len; i++) {
			TextView titleView = new TextView(getActivity());
			titleView.setTextColor(getActivity().getResources().getColor(R.color.black));
			titleView.setTextSize(18);
			titleView.setGravity(Gravity.RIGHT);
			titleView.setPadding(10, 5, 10, 5);
			nameLabelViews[i] = titleView;
			TextView valueView = new TextView(getActivity());
			valueView.setTextColor(getActivity().getResources().getColor(R.color.black));
			valueView.setTextSize(18);
			valueView.setGravity(Gravity.LEFT);
			valueView.setPadding(10, 5, 10, 5);
			valueViews[i] = valueView;
		}
		TableRow tableRow[] = new TableRow[len];
		for (int j = 0; j < len; j++) {
			TableRow row = new TableRow(getActivity());
			row.setGravity(Gravity.LEFT);
			tableRow[j] = row;
			TextView titleView = nameLabelViews[j];
			TextView valueView = valueViews[j];
			if (titleView != null) {
				tableRow[j].addView(titleView);
				titleView.setText(financeLabels[j] + ":");
			}
			if (valueView != null) {
				tableRow[j].addView(valueView);
				valueView.setText("--");
			}
		}
		for (int j = 0; j < len; j++) {
			financeTable.addView(tableRow[j]);
		}
	}

	private void initListeners() {
		ButtonClickListener clickListener = new ButtonClickListener();
		operateButton.setOnClickListener(clickListener);
		financeInfoButton.setOnClickListener(clickListener);
		shareholderInfoButton.setOnClickListener(clickListener);
		// Capping the code at 6 characters makes the watcher's length-6 branch mean the code is
		// complete.
		codeEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		codeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {

			}

			@Override
			public void beforeTextChanged(CharSequence str, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence str, int start, int before, int count) {
				// At 6 characters the code is stored and the query chain starts. Any other length
				// clears the name, price and amount fields, for example when the code is deleted
				// after a submit.
				if (str.length() == 6) {
					stockCode = str.toString();
					requestStockInfo();
					((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
					// Clearing the amount also fires its own watcher, which disarms pollThread.
					financeAmountEdit.setText("");
					collateralQtyEdit.setText("");
				} else {
					clearStockInfo();
				}
			}

		});
		financeAmountEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Every edit resets count, which debounces typing. An empty amount also clears
				// hasInput, so no minimum query is sent for it.
				if (financeAmountEdit.getText().toString().length() == 0) {
					pollThread.count = 0;
					pollThread.hasInput = false;
				} else {
					pollThread.count = 0;
					pollThread.hasInput = true;
				}
			}
		});
		pollThread = new PollThread();
		// A new PollThread starts with hasInput false, so this start always runs.
		if (pollThread.hasInput == false)
			pollThread.start();
	}

	// Checks the input before the entrust is submitted.
	private boolean validateInput() {
		// Checks run in this order: code entered, both fields filled, quantity at least
		// minDeposit. Example: with minDeposit 1000, a quantity of "800" shows the third toast and
		// returns false.
		if (stockCode == null)
		{
			showToast("　　股票代码须为完整 6 位。");
			return false;
		}
		else if (financeAmountEdit.getText().toString().equals("")
				|| collateralQtyEdit.getText().toString().equals("")) {
			showToast("　　股票代码、融资金额、质押数量都必须填写。");
			return false;
		} else if (CommonUtils.parseIntOrZero(collateralQtyEdit.getText().toString()) < minDeposit) {
			showToast("　　质押数量不得小于最小质押数量。");
			return false;
		}
		return true;
	}

	/**
	 * First step of the chain. Its success reply sets the name, picks the account and calls
	 * requestFinanceDetail.
	 */
	private void requestStockInfo() {
		if (stockCode == null || stockCode.length() != 6)
			return;
		QueryResult request = TradeSession.createQuery("11102").put("1003", "0").put("1036", stockCode);
		Packet[] items = { new Packet(request.build()) };
		stockInfoRequest = new TradeRequest(items);
		registRequestListener(stockInfoRequest);
		sendRequestWithDialog(stockInfoRequest, false);
	}

	/**
	 * Third step of the chain. It sends the shareholderAccount taken from the holdings reply, and
	 * field 2444 of its reply fills priceEdit.
	 */
	private void requestShareholderInfo() {
		if (stockCode == null && stockCode.length() != 6 && shareholderAccount != null)
			return;
		QueryResult request = TradeSession.createQuery("12732")
				.put(
						"1021", 
						TradeSession.accounts[countSpinner.getSelectedItemPosition()][0]
						).put("1036", stockCode)
				.put("2427", shareholderAccount)
				.put("2428", "")
				.put("1552", 0)
				.put("2315","0");
		Packet[] items = { new Packet(request.build()) };
		priceRequest = new TradeRequest(items);
		registRequestListener(priceRequest);
		sendRequestWithDialog(priceRequest, false);
	}

	/**
	 * Second step of the chain, sent with 1026 set to 3. Field 1730 of its reply fills
	 * borrowableEdit, then requestShareholderInfo follows.
	 */
	private void requestFinanceDetail() {
		if (stockCode == null && stockCode.length() != 6)
			return;
		QueryResult request = TradeSession.createQuery("12750")
				.put("1026", 3)
				.put("1021", TradeSession.accounts[countSpinner.getSelectedItemPosition()][0])
				.put("1036", stockCode).put("1878", initialCode)
				.put("1730","")
				.put("1887","")
				.put("2427", shareholderAccount)
				.put("1800","")
				.put("1552", 0)
				.put("2315","0");
		Packet[] items = { new Packet(request.build()) };
		detailRequest = new TradeRequest(items);
		registRequestListener(detailRequest);
		sendRequestWithDialog(detailRequest, false);
	}

	/**
	 * Its reply fills shareholderAccount, startDate and the finance table values, which both the
	 * shareholder query and the submit send.
	 */
	public void queryHoldings(boolean showDialog) {
		if (initialCode == null)
			return;
		QueryResult request = TradeSession.createQuery("12730").put("1878", initialCode).put("1552", 0).put("2315","0");
		Packet[] items = { new Packet(request.build()) };
		holdingsRequest = new TradeRequest(items);
		registRequestListener(holdingsRequest);
		sendRequestWithDialog(holdingsRequest, showDialog);
	}

	/**
	 * Same 12750 query as requestFinanceDetail, but with 1026 set to 1 and the typed amount as
	 * 1730. It runs on RefreshThread through pollMinQuantity.
	 */
	public void requestMinQuantity() {
		if (stockCode == null || stockCode.length() != 6)
			return;
		QueryResult request = TradeSession.createQuery("12750")
				.put("1026", 1)
				.put("1021", TradeSession.accounts[countSpinner.getSelectedItemPosition()][0])
				.put("1036", stockCode)
				.put("1878", initialCode)
				.put("1730", financeAmountEdit.getText().toString())
				.put("1887","")
				.put("2427","")
				.put("1800","")
				.put("1552", 0)
				.put("2315","0");
		Packet[] items = { new Packet(request.build()) };
		maxQtyRequest = new TradeRequest(items);
		registRequestListener(maxQtyRequest);
		sendRequestWithDialog(maxQtyRequest, false);
	}

	/**
	 * The parameter hides the shareholderAccount field, so only the passed value reaches 2436.
	 */
	private void submitEntrust(String shareholderAccount) {
		QueryResult request = TradeSession.createQuery("12748").put("1021", TradeSession.accounts[countSpinner.getSelectedItemPosition()][0])
				.put("1019", TradeSession.accounts[countSpinner.getSelectedItemPosition()][1])
				.put("1036", stockCode).put("1878", initialCode)
				.put("1730", financeAmountEdit.getText().toString())
				.put("2431", collateralQtyEdit.getText().toString()).put("2432", startDate)
				.put("2434", valueViews[4].getText().toString())
				.put("2435", "")
				.put("2436",shareholderAccount)
				.put("1552", 0)
				.put("2315","0");
		Packet[] items = { new Packet(request.build()) };
		submitRequest = new TradeRequest(items);
		registRequestListener(submitRequest);
		sendRequestWithDialog(submitRequest, true);
	}

	@Override
	public void handleResponse(Request2 request, Response2 response) {
		super.handleResponse(request, response);
		Packet packet = ((TradeResponse) response).getPacket();
		// Processing stops when this returns false for the reply packet.
		if (!Packet.showFailToastIfNull(packet, getActivity())) {
			return;
		} else {
			// Replies are matched by identity with the last request of each kind. A late reply to
			// an older request of the same kind matches nothing and is dropped.
			if (request == stockInfoRequest) {
				QueryResult result = QueryResult.parse(packet.getData());
				if (result.isSuccess()) {
					String name = result.getString(0, "1037");
					nameView.setText(name == null ? "" : name);
					String categoryNo = result.getString(0, "1021");
					// Scans from the last account to the first, selecting each one whose market
					// matches. It stops at the first match flagged "1"; otherwise the lowest-index
					// match stays selected. Example: matches at 1 and 3, none flagged, ends at 1;
					// if 3 is flagged, it ends at 3.
					for (int i = TradeSession.accounts.length - 1; i >= 0; i--) {
						if (TradeSession.accounts[i][0].equals(categoryNo)) {
							String defaultString = TradeSession.accounts[i][2];
							if (defaultString != null && defaultString.equals("1")) {
								countSpinner.setSelection(i);
								break;
							} else {
								countSpinner.setSelection(i);
							}
						}
					}
					requestFinanceDetail();
				}
			} else if (request == detailRequest) {
				QueryResult queryData = QueryResult.parse(packet.getData());
				if (queryData.isSuccess()) {
					String allNumber = queryData.getString(0, "1730");
					if (allNumber != null) {
						borrowableEdit.setText(allNumber);
					}
					requestShareholderInfo();
				}
			} else if (request == maxQtyRequest) {
				QueryResult result = QueryResult.parse(packet.getData());
				if (result.isSuccess()) {
					String maxCount = result.getString(0, "1040");
					minDeposit = CommonUtils.parseIntOrZero(Functions.toIntegerString(maxCount));
					// Prefills the minimum so the default quantity passes validateInput.
					collateralQtyEdit.setText(minDeposit + "");
				}
			} else if (request == priceRequest) {
				QueryResult result = QueryResult.parse(packet.getData());
				if (result.isSuccess()) {
					String name = result.getString(0, "2444");
					priceEdit.setText(name == null ? "" : name);
				}
			} else if (request == holdingsRequest) {
				QueryResult results = QueryResult.parse(packet.getData());
				if (!results.isSuccess()) {
					showMessage(results.getMessage());
					for (TextView valueView:valueViews) {
						valueView.setText("--");
					}
				}			
				else if (results.getRowCount() > 0) {
					shareholderAccount = results.getString(0, "2427");
					shareholderAccount = shareholderAccount == null ? "" : shareholderAccount;
					rzDate = results.getString(0, "1879");
					rzDate = rzDate == null ? "" : rzDate;
					rzTerm = results.getString(0, "1880");
					rzTerm = rzTerm == null ? "" : rzTerm;
					rzRate = results.getString(0, "1683");
					// "%" is appended only when a rate is present.
					rzRate = rzRate == null ? "" : rzRate + "%";
					rzRatio = results.getString(0, "1684");
					rzRatio = rzRatio == null ? "" : rzRatio;
					startDate = results.getString(0, "2432");
					startDate = startDate == null ? "" : startDate;
					String totalrzedu = results.getString(0, "2440");
					totalrzedu = totalrzedu == null ? "" : totalrzedu;
					valueViews[0].setText(XwrHelper.formatAccount(shareholderAccount));
					valueViews[1].setText(rzTerm);
					valueViews[2].setText(rzRate);
					valueViews[3].setText(startDate);
					// This value, computed by XwrHelper.calcValue from startDate and rzTerm, is
					// the one submitEntrust later sends as 2434.
					valueViews[4].setText(XwrHelper.calcValue(startDate, rzTerm));
					valueViews[5].setText(totalrzedu);
				}
				else {
					for (TextView valueView:valueViews) {
						valueView.setText("--");
					}
				}
			} else if (request == submitRequest) {
				QueryResult result = QueryResult.parse(packet.getData());
				if (!result.isSuccess()) {
					showMessage(result.getMessage());
					// Clearing the code fires its watcher, which also clears the stock fields.
					codeEdit.setText("");
				}
				else {
					// A reply with 1042 counts as accepted. Otherwise, XwrJyxys is opened with the
					// 1208 and 1867 texts, and its answer comes back through agreementResult in
					// onResume.
					if (result.getString(0, "1042") != null) {
						showMessage("　　质押融资委托成功");
						codeEdit.setText("");
						// The list is only refreshed when it is on screen. Otherwise the tab click
						// reloads it later.
						if (tableLayout.getVisibility() == View.VISIBLE) {
							tableLayout.clearData();
							requestData(true);
						}
					} else {
						String agreementText = result.getString(0, "1208");
						agreementText = agreementText == null ? "" : agreementText;
						String khcnCode = result.getString(0,"1867");
						khcnCode = khcnCode == null ? "" : khcnCode;
						Bundle bundle = new Bundle();
						bundle.putString("str1208", agreementText);
						bundle.putString("str1867", khcnCode);
						startScreen(XwrJyxys.class,bundle);
					}
				}
			}
		}
	}

	@Override
	public void onRowClick(TableLayoutGroup.TableRow2 curRow, int index, String[] parentName, String[] childName) {
		int position = index;
		String code = getRowData(position).get("1036");
		if (!TextUtils.isEmpty(code)) {
			// A 6-character code fires the code watcher, which starts the same query chain as
			// typing it.
			codeEdit.setText(code);
		}
	}

	@Override
	public void loadData() {
		// Loads holdings with a dialog and hides the list so the finance table is what shows.
		queryHoldings(true);
		tableLayout.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// rootView is checked so nothing is submitted before the fragment's views exist.
		if (rootView != null) {
			if (agreementResult == 1) {
				// Resubmits with the shareholderAccount loaded from holdings, rather than the "4"
				// used at the first click.
				submitEntrust(shareholderAccount);
				agreementResult = 0;
			}
			else if (agreementResult == 2) {
				codeEdit.setText("");
				agreementResult = 0;
			}
		}
	}

	public void pollMinQuantity() {
		// Clearing count, hasInput and ready after sending makes one request per burst of edits. A
		// new edit must re-arm the poll.
		if (pollThread != null && pollThread.ready) {
			requestMinQuantity();
			pollThread.count = 0;
			pollThread.hasInput = false;
			pollThread.ready = false;
		}
	}

	@Override
	public void onDestroy() {
		destroyed = true;
		// While RefreshThread winds down, a null pollThread makes pollMinQuantity do nothing.
		pollThread = null;
		refreshThread.running = false;
		refreshThread = null;
		System.gc();
		super.onDestroy();
	}
}
