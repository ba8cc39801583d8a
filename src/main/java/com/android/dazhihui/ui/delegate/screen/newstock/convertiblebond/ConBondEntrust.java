/*
 * Lets the user subscribe to one convertible bond. Clicking a row in the table of subscribable
 * bonds fills the code, name, price and limit fields directly. Typing a six-character code into
 * codeEdit through the in-app secure keyboard sends queryRequest instead, and its reply fills the
 * same fields. The confirm button checks the inputs, picks a shareholder account from
 * TradeSession.accounts, shows a confirmation dialog and sends submitRequest; handleResponse tells
 * the two replies apart by comparing the request object. stockCode, upperLimit, accountType and
 * shareholderAccount are shared between these paths and are reset together by clearInput whenever
 * the code is not six characters long.
 */
package com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond;

import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.SecureKeyboardHelper;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * 可转债申购
 */
public class ConBondEntrust extends TradeTableBaseFragment {
	/** 证券代码 */
	private EditText codeEdit;
	/** 证券名称 */
	private TextView nameText;
	/** 申购价格 */
	private EditText priceEdit;
	/** 申购数量 */
	private EditText countEdit;
	/** 申购按钮 */
	private Button confirmButton;
	/** 证券代码 */
	private String stockCode;
	/**
	 * Account chosen in submitEntrust from TradeSession.accounts and sent with the order under key
	 * 1019; onRowClick and clearInput set it back to null so a new selection starts without one.
	 */
	private String shareholderAccount;
	/** 可申购上限 */
	private String upperLimit;

	/**
	 * Secure keyboard bound to codeEdit; isKeyboardShown reports false while this is still null,
	 * before onInitViews has run.
	 */
	private SecureKeyboardHelper keyboard;
	/** 查询可申购信息 */
	TradeRequest queryRequest;
	/** 申购请求 */
	TradeRequest submitRequest;
	/** 账户类别 */
	private String accountType = "3";

	/**
	 * Set by onRowClick just before it writes the row's code into codeEdit, so the text watcher
	 * takes the code without sending a query for data the row already supplies; the watcher clears
	 * it on the next six-character change, and clearInput clears it too.
	 */
	private boolean skipTextChange = false;

	/**
	 * findViews must run before initKeyboard and initListeners, because both use the views it
	 * looks up.
	 */
	@Override
	public void onInitViews() {
		LinearLayout rootView = (LinearLayout) inflater
				.inflate(R.layout.trade_new_stock_entrust, null);
		setContent(rootView);
		findViews(rootView);
		initKeyboard();
		initListeners();
	}

	/**
	 * Reloads the table each time the page is shown, but only once the base class holds a root
	 * view.
	 */
	@Override
	public void onShow() {
		super.onShow();
		if (rootView != null) {
			reload();
		}
	}

	/**
	 * Reuses a shared subscription layout, relabelling the code field and hiding the quota row,
	 * available-count text, analysis text and tip that this screen does not use.
	 */
	private void findViews(View rootView) {
		if (rootView != null) {
			codeEdit = (EditText) rootView.findViewById(R.id.et_code);
			nameText = (TextView) rootView.findViewById(R.id.tv_name);
			priceEdit = (EditText) rootView.findViewById(R.id.et_price);
			countEdit = (EditText) rootView.findViewById(R.id.et_count);
			confirmButton = (Button) rootView.findViewById(R.id.btn);
			((TextView) rootView.findViewById(R.id.tv_sgdm)).setText("申购债券");
			codeEdit.setHint("请点击选择下方可申购债券");
			TextView avaCount = (TextView) rootView.findViewById(R.id.tv_ava_count);
			TextView analyseText = (TextView) rootView.findViewById(R.id.tv_analyse);
			TextView tipText = (TextView) rootView.findViewById(R.id.tv_tip);
			rootView.findViewById(R.id.ll_sged).setVisibility(
					View.GONE);
			avaCount.setVisibility(View.INVISIBLE);
			tipText.setVisibility(View.GONE);
			analyseText.setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces the system keyboard with SecureKeyboardHelper for codeEdit. A touch opens it and
	 * moves the cursor to the touch point; gaining focus reattaches it and installs a done
	 * listener that hides it; losing focus hides it. Returning true from onTouch consumes the
	 * event, so the EditText's own touch handling does not run.
	 */
	private void initKeyboard() {
		disableSoftInput(codeEdit);
		keyboard = new SecureKeyboardHelper(getActivity(), getActivity(),
				codeEdit, null);
		keyboard.hideKeyboard();
		codeEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				keyboard.showKeyboard();
				keyboard.attachEditText(codeEdit);
				codeEdit.requestFocus();
				keyboard.moveCursorToTouch(event.getX());
				return true;
			}
		});

		codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					keyboard.attachEditText(codeEdit);
					keyboard.showKeyboard();
					keyboard.setDoneListener(new SecureKeyboardHelper.DoneListener() {

						@Override
						public void onDone() {
							keyboard.hideKeyboard();
						}
					});
				} else {
					keyboard.hideKeyboard();
				}
			}
		});
	}

	private void disableSoftInput(EditText edit) {
		// 屏蔽系统软键盘。
		// 低版本设置不可输入，高版本通过反射调用 setSoftInputShownOnFocus。
		if (Build.VERSION.SDK_INT <= 10) {
			edit.setInputType(InputType.TYPE_NULL);
		} else {
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			// A failure of the reflective lookup or call is only logged; the window-level
			// always-hidden mode set above still applies.
			try {
				Class<EditText> cls = EditText.class;
				Method setShowSoftInputOnFocus;
				setShowSoftInputOnFocus = cls.getMethod("setSoftInputShownOnFocus", boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(edit, false);
			} catch (Exception e) {
				Functions.logException(e);
			}
		}
	}
	/**
	 * Back first closes the secure keyboard if it is open, and only otherwise passes to the
	 * activity, so one press never does both.
	 */
	public void onBackPressed() {
		if (isKeyboardShown()) {
			hideKeyboard();
		} else {
			getActivity().onBackPressed();
		}
	}

	public boolean isKeyboardShown() {
		if (keyboard != null) {
			return keyboard.isKeyboardShown();
		}
		return false;
	}

	public void hideKeyboard() {
		if (isKeyboardShown()) {
			keyboard.hideKeyboard();
		}
	}

	@Override
	public void onInitData() {
		isCombinedMode = true;
	}

	@Override
	public void onTableCreated(TableLayoutGroup layoutGroup) {
		// Integer arithmetic divides before multiplying: a content height of 503 gives 503 / 5 =
		// 100, then 400.
		layoutGroup.setContentRowHeight(layoutGroup.getContentHeight() / 5 * 4);
	}

	private void initListeners() {
		codeEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only a full six-character code is taken. Any other length, including the empty
				// field left after a confirmed submit, wipes the bond fields through clearInput.
				if (s.length() == 6) {
					stockCode = s.toString();
					if (skipTextChange) {
						skipTextChange = false;
					} else {
						requestStockInfo();
					}
				} else {
					clearInput();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitEntrust();
			}
		});
	}

	/**
	 * Requires a code plus a non-empty price and count, then builds a confirmation whose confirm
	 * button sends the order. A count above the limit only adds a warning line and does not block
	 * the order.
	 */
	private void submitEntrust() {
		String tip = "";
		if (stockCode != null && !priceEdit.getText().toString().equals("")
				&& !countEdit.getText().toString().equals("")) {
			// 优先取主股东账号
			for (int i = TradeSession.accounts.length - 1; i >= 0; i--) {
				// Walking from the last entry backwards, the first row of the matching type whose
				// column 2 is "1" wins at once. Otherwise each earlier match overwrites the
				// previous one, leaving the lowest-index match: with unflagged matches at indexes
				// 1 and 3, index 1 is used.
				if (TradeSession.accounts[i][0].equals(accountType)) {
					if("1".equals(TradeSession.accounts[i][2])) {
						shareholderAccount = TradeSession.accounts[i][1];
						break;
					} else {
						shareholderAccount = TradeSession.accounts[i][1];
					}
				}
			}
			// With no matching row the value is whatever it held before the loop, which is null
			// after a row click or clearInput, and the order is refused.
			if (shareholderAccount == null) {
				showMessage("  未匹配到对应的股东账号");
				return;
			} else if (upperLimit != null 
					&& !upperLimit.equals("")
					&& !upperLimit.equals("-")
					&& Functions.compare(countEdit.getText()
							.toString(), upperLimit) > 0) {
				// The limit comparison is skipped when no limit is known ("-" or empty); when
				// Functions.compare ranks the count above the limit, this warning is put before
				// the closing question.
				tip = "申购数量大于可申购上限，申购可能不成功。\n";
			}
			String message = "股东账号: " + shareholderAccount
					+ "\n申购代码: " + stockCode
					+ "\n股票名称: " + nameText.getText().toString()
					+ "\n委托数量: " + countEdit.getText().toString()
					+ "\n委托价格: " + priceEdit.getText().toString()
					+ "\n" + tip + "是否交易？";
			CommonDialog commonDialog = new CommonDialog();
			commonDialog.setMessage("申购");
			commonDialog.setContentText(message);
			commonDialog.setConfirmButton("申购", new CommonDialog.DialogListener() {

				@Override
				public void onListener() {
					// submitRequestSend reads price and count from the fields, so it must run
					// before setText(""), which triggers clearInput through the text watcher and
					// empties them.
					submitRequestSend();
					codeEdit.setText("");
				}
			});
			commonDialog.setCancelButton(getString(R.string.cancel), null);
			commonDialog.showDialog(getActivity());
		} else {
			showMessage("  申购代码、申购价格、申购数量都必须填写。");
		}
	}

	/**
	 * Resets every per-bond value, including accountType back to "3", so the next bond does not
	 * reuse the previous one's name, price, limit or account.
	 */
	private void clearInput() {
		shareholderAccount = null;
		priceEdit.setText("");
		nameText.setText("");
		countEdit.setText("");
		stockCode = null;
		upperLimit = null;
		skipTextChange = false;
		accountType = "3";
	}

	/**
	 * Fills the table's listing query with the same keys as requestStockInfo, but leaves the code
	 * and keys 1206 and 1277 empty where that method sends the code, "0" and "1".
	 */
	@Override
	public QueryResult prepareRequest(QueryResult queryResult) {
		queryResult.put("1036", "").put("1022", "").put("1023", "").put("1206", "").put("1277", "")
		        .put("2315", "4").put("1972", "").put("1026", "2");
		return queryResult;
	}

	/**
	 * Queries one bond by code, with the function id chosen by whether TradeSession.accountType is
	 * 1. The reply arrives in handleResponse matched against queryRequest; nothing is sent when
	 * not logged in.
	 */
	private void requestStockInfo() {
		if (TradeSession.isLoggedIn()) {
			if (stockCode != null && stockCode.length() >= 6) { // 代码合法，查询可申购信息
				QueryResult queryResult = TradeSession.createQuery(TradeSession.accountType == 1 ? "12938" : "12924");
				queryResult.put("1036", stockCode).put("1022", "").put("1023", "").put("1206", "0")
				        .put("1277", "1").put("2315", "4").put("1972", "").put("1026", "2");
				Packet[] requestPackets = new Packet[] { new Packet(queryResult.build()) };
				queryRequest = new TradeRequest(requestPackets);
				this.registRequestListener(queryRequest);
				sendRequestWithDialog(queryRequest, true);
			}
		}
	}

	/**
	 * Sends the order with the account type, shareholder account, code, price and count. If the
	 * session is no longer logged in or the account was cleared, nothing is sent and no message is
	 * shown.
	 */
	private void submitRequestSend() {
		if (TradeSession.isLoggedIn()) {
			if (stockCode != null && stockCode.length() >= 6 && shareholderAccount != null) {
				QueryResult queryResult = TradeSession.createQuery(TradeSession.accountType == 1 ? "12512" : "12508");
				queryResult.put("1021", accountType).put("1019", shareholderAccount)
						.put("1036", stockCode)
				        .put("1041", priceEdit.getText().toString())
				        .put("1040", countEdit.getText().toString());
				Packet[] requestPackets = new Packet[] { new Packet(queryResult.build()) };
				submitRequest = new TradeRequest(requestPackets);
				this.registRequestListener(submitRequest);
				sendRequestWithDialog(submitRequest, true);
			}
		}
	}

	/**
	 * Replies are matched by object identity, so a reply to a query already replaced in
	 * queryRequest or submitRequest is not processed here. Only the first row of each reply is
	 * read.
	 */
	@Override
	public void handleResponse(Request2 request, Response2 response) {
		super.handleResponse(request, response);
		Packet packet = ((TradeResponse) response).getPacket();
		if (Packet.showFailToastIfNull(packet, getActivity())) {
			if (request == queryRequest) {
				QueryResult queryResult = QueryResult.parse(packet.getData());
				if (!queryResult.isSuccess()) {
					Toast toast = Toast.makeText(getActivity(), queryResult.getMessage(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					int count = queryResult.getRowCount();
					if (count > 0) {
						String uplimit = queryResult.getString(0, "2323");
						accountType = queryResult.getString(0, "1021");
						String name = queryResult.getString(0, "1037");
						nameText.setText(name == null ? "" : name);
						String price = queryResult.getString(0, "1116");
						priceEdit.setText(price == null ? "" : price);
						upperLimit = uplimit;
						// A missing limit becomes "-" so that submitEntrust skips the comparison,
						// and a decimal limit keeps its integer part: "1000.00" becomes "1000".
						if (upperLimit == null) {
							upperLimit = "-";
						} else if (upperLimit.contains(".")) {
							upperLimit = upperLimit.split("\\.")[0];
						}
					}
				}
			} else if (request == submitRequest) {
				QueryResult queryResult = QueryResult.parse(packet.getData());
				if (!queryResult.isSuccess()) {
					showMessage(queryResult.getMessage());
				} else {
					int count = queryResult.getRowCount();
					if (count > 0) {
						showMessage("申购成功，委托编号："
								+ queryResult.getString(0, "1042"));
					}
				}
			}
		}
	}

	/**
	 * The code is written before the other fields because the text change may run clearInput (any
	 * code not six characters long), which would wipe name, price and limit if they were set
	 * first.
	 */
	@Override
	public void onRowClick(TableLayoutGroup.TableRow2 clickedRow, int index, String[] labels, String[] lable) {
		String code = clickedRow.code;
		skipTextChange = true;
		shareholderAccount = null;
		codeEdit.setText(code == null ? "" : code);
		Hashtable<String, String> data = getRowData(index);
		String uplimit = data.get("2323");
		accountType = data.get("1021");
		String name = data.get("1037");
		nameText.setText(name == null ? "" : name);
		String price = data.get("1116");
		priceEdit.setText(price == null ? "" : price);
		upperLimit = uplimit;
		if (upperLimit == null) {
			upperLimit = "-";
		} else if (upperLimit.contains(".")) {
			upperLimit = upperLimit.split("\\.")[0];
		}
	}
	@Override
	public void loadData() {
		requestData(true);
	}
}
