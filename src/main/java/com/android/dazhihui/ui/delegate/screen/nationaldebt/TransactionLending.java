/*
 * Runs a lending screen for repo-style debt products. The user either types a six-digit code,
 * helped by suggestions drawn from a fixed code table, or arrives with a product passed in the
 * intent. A stock-info query starts the chain: its response starts the quotation requests, a
 * five-second polling loop and a debt-info query. The debt-info response supplies lotSize, the
 * borrowable amount, the day count and the dates. Rate and quantity edits are debounced through
 * the handler to recompute expected profit and fee, and submitting goes through a confirm dialog
 * before the order request is sent. Most of this flow shares stockCode, accountId,
 * shareAccountValue, debtType, lotSize and termDays.
 */
package com.android.dazhihui.ui.delegate.screen.nationaldebt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.net.PacketWriter;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.domain.NationalDebtStock;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.CommonDialog.DialogListener;
import com.android.dazhihui.ui.widget.DropDownEditTextView3;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.DzhHeader.HeaderConfig;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DrawUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the step buttons, the confirm button and all ten quote rows,
 * and as both header listener and header callback so the title and right button follow inletType.
 */
public class TransactionLending extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
	/** 顶部bar */
	private DzhHeader header;
	/** 买1档布局 */
	private LinearLayout buy1Layout;
	/** 卖5档布局 */
	private LinearLayout sell5Layout;
	/** 卖4档布局 */
	private LinearLayout sell4Layout;
	/** 卖3档布局 */
	private LinearLayout sell3Layout;
	/** 卖2档布局 */
	private LinearLayout sell2Layout;
	/** 卖1档布局 */
	private LinearLayout sell1Layout;
	/** 买5档布局 */
	private LinearLayout buy5Layout;
	/** 买4档布局 */
	private LinearLayout buy4Layout;
	/** 买3档布局 */
	private LinearLayout buy3Layout;
	/** 买2档布局 */
	private LinearLayout buy2Layout;
	/** 账号列表 */
	private LinearLayout accountListLayout;
	/** 下拉框 */
	private DropDownEditTextView3 accountSpinner;
	/** 代码输入布局 */
	private RelativeLayout codeLayout;
	/** 代码联想列表 */
	private ListView suggestionList;
	/** 出借资金 */
	private TextView loanAmountView;
	/** 当前日期 */
	private TextView currentDateView;
	/** 实际占款天数 */
	private TextView actualDaysView;
	/** 可借数量 */
	private TextView borrowableView;
	/** 借出费用 */
	private TextView feeView;
	/**
	 * Despite its name, shows the start date from field "6209" of the debt-info response,
	 * formatted by formatDate, or "--" when absent.
	 */
	private TextView receivedAmountView;
	/**
	 * Despite its name, shows the end date from field "6210" of the debt-info response, formatted
	 * by formatDate, or "--" when absent.
	 */
	private TextView usedAmountView;
	/** 品种名称 */
	private TextView nameView;
	/** 年化收益率 */
	private EditText rateEdit;
	/** 借出数量 */
	private EditText numEdit;
	/** 证券代码 */
	private EditText codeEdit;
	/** 年化收益率减少按钮 */
	private ImageView rateReduceButton;
	/** 年化收益率增加按钮 */
	private ImageView rateAddButton;
	/** 数量减少按钮 */
	private ImageView moneyReduceButton;
	/** 数量增加按钮 */
	private ImageView moneyAddButton;
	/** 预期收益 */
	private TextView expectProfitView;
	/** 确认按钮 */
	private Button operateButton;
	/** 卖1价 */
	private TextView sell1Price;
	/** 卖2价 */
	private TextView sell2Price;
	/** 卖3价 */
	private TextView sell3Price;
	/** 卖4价 */
	private TextView sell4Price;
	/** 卖5价 */
	private TextView sell5Price;
	/** 卖1量 */
	private TextView sell1Num;
	/** 卖2量 */
	private TextView sell2Num;
	/** 卖3量 */
	private TextView sell3Num;
	/** 卖4量 */
	private TextView sell4Num;
	/** 卖5量 */
	private TextView sell5Num;
	/** 买1价 */
	private TextView buy1Price;
	/** 买2价 */
	private TextView buy2Price;
	/** 买3价 */
	private TextView buy3Price;
	/** 买4价 */
	private TextView buy4Price;
	/** 买5价 */
	private TextView buy5Price;
	/** 买1量 */
	private TextView buy1Num;
	/** 买2量 */
	private TextView buy2Num;
	/** 买3量 */
	private TextView buy3Num;
	/** 买4量 */
	private TextView buy4Num;
	/** 买5量 */
	private TextView buy5Num;
	/**
	 * shareAccountValue starts as "" so onSubmit refuses to trade until a stock-info response or
	 * the account drop-down fills it.
	 */
	private String currentDate, shareAccountValue = "";
	private int inletType;// 0-直接输入代码 1-从品种列表进入
	/**
	 * Is 3 for codes at indices 0–8 of debtCodes and 2 for the rest, but the stock-info response
	 * overwrites it with the integer value of accountId. It chooses step sizes and the quantity
	 * hint.
	 */
	private int debtType;
	/**
	 * priceDecimals is the decimal count used by formatPrice; basePrice is the reference each
	 * quote level is compared with to pick its colour. Both come from the 2939 response.
	 */
	private int priceDecimals, basePrice;
	/**
	 * accountId comes from the drop-down or field "1021"; borrowableAmount from "1061"; borrowUnit
	 * from "6203", with "张" shown when it is empty.
	 */
	private String accountId, stockCode, borrowableAmount, borrowUnit;
	/**
	 * Read from the intent extras. initDisplay dereferences it whenever inletType is not 0, and
	 * configureHeader does the same when inletType is 1.
	 */
	private NationalDebtStock selectedStock;
	/**
	 * Works together with termDayValues by index: parseTermDays maps a name's last three digits to
	 * a day count, so "GC007" gives 7, which is index 4, which gives termDays 5.
	 */
	private int[] termKeys = { 1, 2, 3, 4, 7, 14, 28, 91, 182 };
	private int[] termDayValues = { 1, 2, 3, 4, 5, 10, 20, 30, 30 };
	/**
	 * Works together with debtNames by index. The first nine entries yield debtType 3 in
	 * findDebtCodeIndex and the rest yield 2.
	 */
	private String debtCodes[] = { "204001", "204002", "204003", "204004", "204007", "204014", "204028", "204091", "204182",
			"131800", "131801", "131802", "131803", "131805", "131806", "131809", "131810", "131811" };
	private String debtNames[] = { "GC001", "GC002", "GC003", "GC004", "GC007", "GC014", "GC028", "GC091", "GC182", "R-003", "R-007", "R-014",
			"R-028", "R-091", "R-182", "R-004", "R-001", "R-002" };
	/**
	 * lotSize stays 0 until a debt-info response arrives, and every amount calculation returns
	 * early while it is 0. termDays keeps 30 when no name matches; minQuantity is recomputed as
	 * 100000 / lotSize.
	 */
	private int lotSize, termDays = 30, minQuantity = 100;
	/**
	 * Both lists run in parallel by index and are created only for typed entry, so suggestion code
	 * must not run when inletType is 1.
	 */
	private List<String> suggestCodes, suggestNames;
	private boolean suppressSuggest;// 联想词选中后遏制searchbox的联动
	private LayoutInflater inflater;
	/**
	 * Kept so handleResponse can tell which query a response answers by reference comparison.
	 */
	private TradeRequest stockInfoRequest, debtInfoRequest;
	/**
	 * Message 1 recalculates profit and fee after the watchers' 700 ms debounce, message 2 polls
	 * quotes every five seconds, and message 3 refreshes suggestions 250 ms after a partial code
	 * is typed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 刷新预期收益和手续费
				calculateExpectProfit();
				updateFeeDisplay();
				break;
			case 2:
				// 定时刷新行情
				requestQuotation(false, true);
				// Clearing before re-posting collapses any duplicate polls, such as one per
				// stock-info response, into a single five-second loop.
				handler.removeMessages(2);
				handler.sendEmptyMessageDelayed(2, 5000);
				break;
			case 3:
				// While the code is being edited, pending recalculation and polling are dropped so
				// they do not act on an outdated code.
				handler.removeMessages(1);
				handler.removeMessages(2);
				if (codeEdit.getText().toString().length() != 6) {
					// resetForm clears the rate and quantity edits, which fires both watchers and
					// shows "--元" in the profit and fee views.
					resetForm();
				}
				updateSuggestions();
				break;
			}
		}
	};
	/**
	 * Each change cancels any pending recalculation. A non-zero rate schedules a new one 700 ms
	 * later, so only the last keystroke in a burst triggers it; an empty or zero rate blanks the
	 * profit.
	 */
	private TextWatcher rateWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			handler.removeMessages(1);
			if (s.length() != 0 && Functions.toFloat(s.toString()) != 0) {
				if (Functions.toFloat(s.toString()) != 0) {
					handler.sendEmptyMessageDelayed(1, 700);
				}
			} else {
				expectProfitView.setText("--元");
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * The loan amount updates at once, while profit and fee wait for the same 700 ms debounce. An
	 * empty or zero quantity blanks loan amount, profit and fee together.
	 */
	private TextWatcher moneyWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			handler.removeMessages(1);
			if (s.length() != 0 && Functions.toFloat(s.toString()) != 0) {
				if (Functions.toFloat(s.toString()) != 0) {
					// For example, quantity "10" with lotSize 1000 shows "10000元". Before lotSize
					// is known the text is empty and the view is hidden.
					String loanAmount = calcLoanAmountText(s.toString());
					if (TextUtils.isEmpty(loanAmount)) {
						loanAmountView.setVisibility(View.GONE);
					} else {
						loanAmountView.setVisibility(View.VISIBLE);
						loanAmountView.setText(loanAmount);
					}
					handler.sendEmptyMessageDelayed(1, 700);
				}
			} else {
				expectProfitView.setText("--元");
				loanAmountView.setText("");
				loanAmountView.setVisibility(View.GONE);
				feeView.setText("--元");
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	/**
	 * A full six-character code hides the suggestions and, when it is in the table, names it and
	 * asks for stock info. Codes not in the table stop there. Any shorter non-empty text queues a
	 * suggestion refresh.
	 */
	private TextWatcher codeWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.toString().length() == 6) {
				suggestionList.setVisibility(View.GONE);
				stockCode = s.toString();
				// Besides finding the index, this call sets debtType.
				int index = findDebtCodeIndex();
				if (index != -1) {
					nameView.setText(debtNames[index]);
					requestStockInfo();
				}
			} else if (s.toString().length() == 0) {
				suggestionList.setVisibility(View.GONE);
			} else {
				// Each keystroke queues its own message 3 without removing earlier ones, and each
				// run reads the current text when it fires.
				handler.sendEmptyMessageDelayed(3, 250);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	/**
	 * Kept for reference matching in handleResponse; setData stores the built query on it.
	 */
	private TradeRequest submitRequest = null;

	/**
	 * The views must be found before listeners are bound and before initDisplay fills them.
	 * Without extras, inletType stays 0 and the screen starts in typed-code mode.
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.transaction_lending);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			selectedStock = (NationalDebtStock) bundle.getSerializable("stock");
			// Missing keys default to type 3 and list-entry mode 1.
			debtType = bundle.getInt("type", 3);
			inletType = bundle.getInt("inletType", 1);
		}
		findViews();
		bindListeners();
		initDisplay();
	}

	/**
	 * The account drop-down is shown only when AppConfig.getMarketFlag() returns 8661. Its entries
	 * are built in the same order as TradeSession.accounts, which the item-change
	 * listener relies on when it indexes that array.
	 */
	private void initDisplay() {
		if (AppConfig.getMarketFlag() == 8661) {
			accountListLayout.setVisibility(View.VISIBLE);
			accountSpinner.setEditable(false);
			ArrayList<String> dataList = new ArrayList<String>();
			if (TradeSession.accounts != null) {
				for (int i = 0; i < TradeSession.accounts.length; i++) {
					dataList.add(TradeSession.getMarketName(TradeSession.accounts[i][0]) + " " + TradeSession.accounts[i][1]);
				}
			}
			accountSpinner.setData(dataList, 0, true);
		}
		// Typed entry shows the code box and builds the suggestion lists and adapter. Any other
		// value takes the product from selectedStock and queries it at once.
		if (inletType == 0) {
			codeLayout.setVisibility(View.VISIBLE);
			inflater = LayoutInflater.from(this);
			suggestCodes = new ArrayList<String>();
			suggestNames = new ArrayList<String>();
			suggestAdapter = new SuggestAdapter();
			suggestionList.setAdapter(suggestAdapter);
		} else {
			codeLayout.setVisibility(View.GONE);
			stockCode = selectedStock.getStockCode();
			// Term days come from the product name here. Typed entry instead parses nameView when
			// the stock-info response arrives.
			parseTermDays(selectedStock.getStockName());
			if (debtType == 3) {
				numEdit.setHint("大于等于100");
			} else {
				numEdit.setHint("大于等于10");
			}
			requestStockInfo();
		}
		// Shown as yyyy/MM/dd through formatDate.
		currentDate = TradeSession.getDate(0);
		currentDateView.setText(formatDate(currentDate));
	}

	/**
	 * Parses the name's last three characters as an integer and looks them up in termKeys. For
	 * example, "GC014" gives 14, which gives 10 days. Names shorter than three characters or
	 * without a match leave termDays unchanged.
	 */
	private void parseTermDays(String name) {
		if (name.length() >= 3) {
			String temp = name.substring(name.length() - 3, name.length());
			for (int m = 0; m < termKeys.length; m++) {
				if (Functions.toInt(temp) == termKeys[m]) {
					termDays = termDayValues[m];
				}
			}
		}
	}

	private void findViews() {
		header = findViewById(R.id.mainmenu_upbar);
		header.setup(this,this);
		feeView = findViewById(R.id.tv_fee);
		receivedAmountView = findViewById(R.id.tv_get);
		usedAmountView = findViewById(R.id.tv_use);
		borrowableView = findViewById(R.id.tv_can);
		nameView = findViewById(R.id.tv_name);
		loanAmountView = findViewById(R.id.tv_money);
		currentDateView = findViewById(R.id.tv_current);
		actualDaysView = findViewById(R.id.tv_actual_day);
		expectProfitView = findViewById(R.id.tv_expectProfit);
		codeLayout = findViewById(R.id.rel_code);
		rateAddButton = findViewById(R.id.btn_rate_add);
		rateReduceButton = findViewById(R.id.btn_rate_reduce);
		moneyAddButton = findViewById(R.id.btn_money_add);
		moneyReduceButton = findViewById(R.id.btn_money_reduce);
		accountListLayout = findViewById(R.id.ll_account_list);
		accountSpinner = findViewById(R.id.sp_account);
		suggestionList = findViewById(R.id.listView);
		rateEdit = findViewById(R.id.et_rate);
		numEdit = findViewById(R.id.et_num);
		codeEdit = findViewById(R.id.et_code);
		operateButton = findViewById(R.id.operate_btn);
		sell5Layout = findViewById(R.id.sall_5);
		sell5Price = findViewById(R.id.tv_sell5_price);
		sell5Num = findViewById(R.id.tv_sell5_num);
		sell4Layout = findViewById(R.id.sall_4);
		sell4Price = findViewById(R.id.tv_sell4_price);
		sell4Num = findViewById(R.id.tv_sell4_num);
		sell3Layout = findViewById(R.id.sall_3);
		sell3Price = findViewById(R.id.tv_sell3_price);
		sell3Num = findViewById(R.id.tv_sell3_num);
		sell2Layout = findViewById(R.id.sall_2);
		sell2Price = findViewById(R.id.tv_sell2_price);
		sell2Num = findViewById(R.id.tv_sell2_num);
		sell1Layout = findViewById(R.id.sall_1);
		sell1Price = findViewById(R.id.tv_sell1_price);
		sell1Num = findViewById(R.id.tv_sell1_num);
		buy1Layout = findViewById(R.id.buy_1);
		buy1Price = findViewById(R.id.tv_buy1_price);
		buy1Num = findViewById(R.id.tv_buy1_num);
		buy2Layout = findViewById(R.id.buy_2);
		buy2Price = findViewById(R.id.tv_buy2_price);
		buy2Num = findViewById(R.id.tv_buy2_num);
		buy3Layout = findViewById(R.id.buy_3);
		buy3Price = findViewById(R.id.tv_buy3_price);
		buy3Num = findViewById(R.id.tv_buy3_num);
		buy4Layout = findViewById(R.id.buy_4);
		buy4Price = findViewById(R.id.tv_buy4_price);
		buy4Num = findViewById(R.id.tv_buy4_num);
		buy5Layout = findViewById(R.id.buy_5);
		buy5Price = findViewById(R.id.tv_buy5_price);
		buy5Num = findViewById(R.id.tv_buy5_num);
	}

	/**
	 * All quote rows share onClick, where tapping a row copies its price into the rate box.
	 */
	private void bindListeners() {
		rateAddButton.setOnClickListener(this);
		rateReduceButton.setOnClickListener(this);
		moneyAddButton.setOnClickListener(this);
		moneyReduceButton.setOnClickListener(this);
		operateButton.setOnClickListener(this);
		sell5Layout.setOnClickListener(this);
		sell4Layout.setOnClickListener(this);
		sell3Layout.setOnClickListener(this);
		sell2Layout.setOnClickListener(this);
		sell1Layout.setOnClickListener(this);
		buy1Layout.setOnClickListener(this);
		buy2Layout.setOnClickListener(this);
		buy3Layout.setOnClickListener(this);
		buy4Layout.setOnClickListener(this);
		buy5Layout.setOnClickListener(this);
		rateEdit.addTextChangedListener(rateWatcher);
		numEdit.addTextChangedListener(moneyWatcher);
		codeEdit.addTextChangedListener(codeWatcher);
		suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				suggestionList.setVisibility(View.GONE);
				// The flag is raised around setText so that any updateSuggestions run in that
				// window does nothing. The six-digit text still reaches codeWatcher, which repeats
				// the lookup and requests stock info.
				suppressSuggest = true;
				nameView.setText(suggestNames.get(arg2));
				codeEdit.setText(suggestCodes.get(arg2));
				suppressSuggest = false;
			}
		});
		accountSpinner.setOnItemChangeListener(new DropDownEditTextView3.OnItemChangeListener() {
			@Override
			public void onItemChange(String strItem, int index) {
				// The index refers to TradeSession.accounts because the drop-down entries were
				// built in that order. Column 0 becomes accountId and column 1 becomes the share
				// account.
				if (strItem != null) {
					accountId = TradeSession.accounts[index][0];
					shareAccountValue = TradeSession.accounts[index][1];
				}
			}
		});
	}

	/**
	 * Linear search through debtCodes. "204007" returns 4 and sets debtType 3, while "131810"
	 * returns 15 and sets 2; an unknown code returns -1 and leaves debtType as it was.
	 */
	private int findDebtCodeIndex() {
		for (int j = 0; j < debtCodes.length; j++) {
			if (debtCodes[j].equals(stockCode)) {
				if (j <= 8) {
					debtType = 3;
				} else {
					debtType = 2;
				}
				return j;
			}
		}
		return -1;
	}

	/**
	 * Matches the typed text anywhere inside each code. "2040" matches all nine 2040xx codes, so
	 * the list is capped at 120 dp; "20401" matches only "204014" and the list wraps its content.
	 */
	private void updateSuggestions() {
		if (!suppressSuggest) {
			String mask = codeEdit.getText().toString();
			suggestCodes.clear();
			suggestNames.clear();
			for (int m = 0; m < debtCodes.length; m++) {
				if (debtCodes[m].contains(mask)) {
					suggestCodes.add(debtCodes[m]);
					suggestNames.add(debtNames[m]);
				}
			}
			// The list is hidden when nothing matches, the box is empty, or a full code is already
			// typed.
			if (suggestCodes.size() > 0 && !mask.equals("") && mask.length() != 6) {
				ViewGroup.LayoutParams params = suggestionList.getLayoutParams();
				if (suggestCodes.size() > 4) {
					params.height = Functions.dipToPx(this, 120);
				} else {
					params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				}
				suggestionList.setLayoutParams(params);
				suggestionList.setVisibility(View.VISIBLE);
				suggestAdapter.notifyDataSetChanged();
			} else {
				suggestionList.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onPause() {
		// Hides the suggestion list so it does not remain open when the screen comes back.
		if (suggestionList != null) {
			suggestionList.setVisibility(View.GONE);
		}
		super.onPause();
	}

	/** 请求股票信息 */
	private void requestStockInfo() {
		// Does nothing without a code or a login. The response is handled in the first branch of
		// handleResponse.
		String code = stockCode;
		if (code != null) {
			if (TradeSession.isLoggedIn()) {
				QueryResult queryResult = TradeSession.createQuery("11102").put("1003", "0").put("1036", code);
				Packet[] packets = new Packet[] { new Packet(queryResult.build()) };
				stockInfoRequest = new TradeRequest(packets);
				registRequestListener(stockInfoRequest);
				sendRequest(stockInfoRequest, true);
			}
		}
	}

	/** 请求国债基本信息 */
	public void requestDebtInfo() {
		if (TradeSession.isLoggedIn()) {
			// Needs a six-character code. The share account is checked only for null, so the
			// initial "" still sends the query.
			if (stockCode == null || stockCode.length() != 6) {
				return;
			}
			if (shareAccountValue == null) {
				return;
			}
			QueryResult queryResult = TradeSession.createQuery("11146").put("1019", shareAccountValue).put("1036", stockCode).put("1206", "0").put("1277", "1");
			Packet[] packets = new Packet[] { new Packet(queryResult.build()) };
			debtInfoRequest = new TradeRequest(packets);
			registRequestListener(debtInfoRequest);
			sendRequest(debtInfoRequest, false);
		}
	}

	/**
	 * Sends one request carrying two packets, 2939 and 2940, for the same code. isAutoRequest is
	 * stored on the request and read back in handleResponse to decide whether buy 1 may overwrite
	 * the rate box.
	 */
	public void requestQuotation(boolean requestQuotationOnly, boolean isAutoRequest) {
		if (TradeSession.isLoggedIn()) {
			String stockCode = this.stockCode;
			PacketWriter[] writers = new PacketWriter[2];
			writers[0] = new PacketWriter(2939);
			writers[0].writeString(stockCode);
			writers[1] = new PacketWriter(2940);
			writers[1].writeString(stockCode);
			PacketRequest packet = new PacketRequest(writers);
			packet.setData(isAutoRequest);
			registRequestListener(packet);
			sendRequest(packet, requestQuotationOnly);
		}
	}

	/**
	 * Trade queries are matched by request reference; anything else that is a PacketResponse is
	 * treated as quotation data by its packet type.
	 */
	@Override
	public void handleResponse(Request2 request2, Response2 response2) {
		super.handleResponse(request2, response2);
		if (response2 != null) {
			if (request2 == stockInfoRequest) {
				Packet response = ((TradeResponse) response2).getPacket();
				// On a null packet a failure toast is shown and nothing below runs, so neither
				// quotes nor debt info are requested.
				if (!Packet.showFailToastIfNull(response, this)) {
					return;
				}
				QueryResult qr = QueryResult.parse(response.getData());
				// The first quote fetch uses isAutoRequest false, so its buy 1 price fills the
				// rate box. Later polls pass true and leave the user's rate alone.
				requestQuotation(false, false);// 请求五档行情
				handler.sendEmptyMessageDelayed(2, 5000);
				if (inletType == 0) {
					parseTermDays(nameView.getText().toString());
				}
				if (qr.isSuccess()) {
					// An empty code field in the reply returns early, and debt info is not
					// requested in that case.
					if (qr.getString(0, "1036").equals("")) {
						return;
					}
					accountId = qr.getString(0, "1021");
					debtType = Functions.toInt(accountId);
					if (TradeSession.accounts != null) {
						// Scans the accounts backwards for rows whose column 0 equals accountId. A
						// row with column 2 "1" wins and ends the scan; otherwise the lowest-index
						// match is kept. For example, with matches at 1 and 3 and neither flagged,
						// row 1's value is used.
						for (int i = TradeSession.accounts.length - 1; i >= 0; i--) {
							if (TradeSession.accounts[i][0].equals(accountId)) {
								String ctrlFlag = TradeSession.accounts[i][2];
								if (ctrlFlag != null && ctrlFlag.equals("1")) {// 标记代表默认
									shareAccountValue = TradeSession.accounts[i][1];
									break;
								} else {
									shareAccountValue = TradeSession.accounts[i][1];
								}
							}

						}
					}
					// When the drop-down is shown, it moves to the first entry containing both the
					// share account and the market name, and stays put if none matches.
					if (accountListLayout.getVisibility() == View.VISIBLE) {
						ArrayList<String> names = accountSpinner.getDataList();
						int index = 0;
						for (int i = 0; i < names.size(); i++) {
							if (names.get(i).contains(shareAccountValue) && names.get(i).contains(TradeSession.getMarketName(accountId))) {
								index = i;
								accountSpinner.setData(accountSpinner.getDataList(), index, true);
								break;
							}
						}
					}
					// Debt info is requested whether or not the stock query succeeded.
					requestDebtInfo();
				} else {
					requestDebtInfo();
				}
			} else if (request2 == debtInfoRequest) {
				Packet response = ((TradeResponse) response2).getPacket();
				if (!Packet.showFailToastIfNull(response, this)) {
					return;
				}
				QueryResult qr = QueryResult.parse(response.getData());
				// Reads only the first row. lotSize from "6211" drives the minimum quantity, the
				// loan amount, the profit and the fee.
				if (qr.isSuccess() && qr.getRowCount() != 0) {
					String borrowDays = Functions.nonNull(qr.getString(0, "6208"));
					String fromDate = Functions.nonNull(qr.getString(0, "6209"));
					String endDate = Functions.nonNull(qr.getString(0, "6210"));
					borrowableAmount = qr.getString(0, "1061");
					borrowUnit = Functions.nonNull(qr.getString(0, "6203"));
					lotSize = qr.getInt( 0,"6211");
					updateMinQuantity(lotSize);
					String unit = TextUtils.isEmpty(borrowUnit) ? "张" : borrowUnit;
					borrowableView.setText("可借" + borrowableAmount + unit);
					actualDaysView.setText(TextUtils.isEmpty(borrowDays) ? "--" : borrowDays);
					receivedAmountView.setText(TextUtils.isEmpty(fromDate) ? "--" : formatDate(fromDate));
					usedAmountView.setText(TextUtils.isEmpty(endDate) ? "--" : formatDate(endDate));
					// Recomputes profit only when the view is blank and both inputs are filled,
					// which covers inputs entered before lotSize was known.
					String curProfit = expectProfitView.getText().toString();
					if (TextUtils.isEmpty(curProfit) && !TextUtils.isEmpty(rateEdit.getText().toString()) && !TextUtils.isEmpty(numEdit.getText().toString())) {
						calculateExpectProfit();
					}
				}
			} else if (request2 == submitRequest) {
				// On success, list entry clears the quantity and re-queries the product to refresh
				// its figures. Typed entry clears the code, resets the form and stops polling.
				// Either way the contract number from "1042" is shown in a dialog that cannot be
				// cancelled.
				final Packet response = ((TradeResponse) response2).getPacket();
				if (Packet.showFailToastIfNull(response, this)) {
					QueryResult qr = QueryResult.parse(response.getData());
					if (qr.isSuccess()) {
						if (inletType == 1) {
							clearNumEdit();
							requestStockInfo();
						} else {
							codeEdit.setText("");
							resetForm();
							handler.removeMessages(2);
						}
						String contractCode = qr.getString(0, "1042");
						CommonDialog dialog = new CommonDialog();
						dialog.setContentText("　　委托请求提交成功。合同号为：" + contractCode);
						dialog.setConfirmButton(getString(R.string.confirm), new DialogListener() {
							@Override
							public void onListener() {
							}
						});
						dialog.setCancelable(false);
						dialog.showDialog(this);
					}else{
						showMessage(qr.getMessage());
					}
				}
			} else if (response2 instanceof PacketResponse) {
				PacketResponse.Packet response = ((PacketResponse) response2).getPacket();
				// Only two values are kept from this layout: the decimal count after two strings
				// and a byte, and the base price after a short. Everything else is read only to
				// advance the reader.
				if (response.type == 2939) {
					byte[] data = response.data;
					if (data != null && data.length > 0) {
						PacketReader reader = new PacketReader(data);
						reader.readString();
						reader.readString();
						reader.readByte();
						priceDecimals = reader.readByte();
						reader.readShort();
						basePrice = reader.readInt();
						reader.close();
					}
				} else if (response.type == 2940) {
					// The first byte is a flag that adds three more ints to skip when it equals 1.
					// After the nine fixed ints and a short comes the level count, then that many
					// pairs of price and volume ints.
					byte[] data = response.data;
					if (data != null && data.length > 0) {
						PacketReader reader = new PacketReader(data);
						int upDownCount = reader.readByte();
						reader.readInt();
						reader.readInt();
						reader.readInt();
						reader.readInt();
						reader.readInt();
						reader.readInt();
						reader.readInt();
						reader.readInt();
						reader.readInt();
						if (upDownCount == 1) {
							reader.readInt();
							reader.readInt();
							reader.readInt();
						}
						reader.readShort();
						int shiWeiCount = reader.readShort();
						String[] price = new String[shiWeiCount];
						String[] num = new String[shiWeiCount];
						int[] color = new int[shiWeiCount];
						for (int i = 0; i < shiWeiCount; i++) {
							int buyPrice = reader.readInt();
							int buyNum = reader.readInt();
							price[i] = formatPrice(buyPrice, priceDecimals);
							num[i] = buyNum + "";
							// Levels above the base price are red, equal ones grey, and lower ones
							// take the theme's green.
							if (buyPrice > basePrice) {
								color[i] = 0xffff0000;
							} else if (buyPrice == basePrice) {
								color[i] = 0xFF888888;
							} else {
								color[i] = this.getResources().getColor(R.color.dzh_green);
							}
						}
						// The first half of the levels holds the sells from the deepest level
						// inward, and the second half holds the buys from level 1 outward. With a
						// count of 10, sell 1 is index 4 and buy 1 is index 5, while sell 5 is
						// index 0 and buy 5 is index 9. Only five pairs are displayed.
						for (int j = 0; j < shiWeiCount / 2; j++) {
							switch (j) {
							case 0:
								sell1Price.setText(price[shiWeiCount / 2 - 1 - j]);
								sell1Num.setText(num[shiWeiCount / 2 - 1 - j]);
								sell1Price.setTextColor(color[shiWeiCount / 2 - 1 - j]);

								buy1Price.setText(price[shiWeiCount / 2 + j]);
								buy1Num.setText(num[shiWeiCount / 2 + j]);
								buy1Price.setTextColor(color[shiWeiCount / 2 + j]);
								break;
							case 1:
								sell2Price.setText(price[shiWeiCount / 2 - 1 - j]);
								sell2Num.setText(num[shiWeiCount / 2 - 1 - j]);
								sell2Price.setTextColor(color[shiWeiCount / 2 - 1 - j]);

								buy2Price.setText(price[shiWeiCount / 2 + j]);
								buy2Num.setText(num[shiWeiCount / 2 + j]);
								buy2Price.setTextColor(color[shiWeiCount / 2 + j]);
								break;
							case 2:
								sell3Price.setText(price[shiWeiCount / 2 - 1 - j]);
								sell3Num.setText(num[shiWeiCount / 2 - 1 - j]);
								sell3Price.setTextColor(color[shiWeiCount / 2 - 1 - j]);

								buy3Price.setText(price[shiWeiCount / 2 + j]);
								buy3Num.setText(num[shiWeiCount / 2 + j]);
								buy3Price.setTextColor(color[shiWeiCount / 2 + j]);
								break;
							case 3:
								sell4Price.setText(price[shiWeiCount / 2 - 1 - j]);
								sell4Num.setText(num[shiWeiCount / 2 - 1 - j]);
								sell4Price.setTextColor(color[shiWeiCount / 2 - 1 - j]);

								buy4Price.setText(price[shiWeiCount / 2 + j]);
								buy4Num.setText(num[shiWeiCount / 2 + j]);
								buy4Price.setTextColor(color[shiWeiCount / 2 + j]);
								break;
							case 4:
								sell5Price.setText(price[shiWeiCount / 2 - 1 - j]);
								sell5Num.setText(num[shiWeiCount / 2 - 1 - j]);
								sell5Price.setTextColor(color[shiWeiCount / 2 - 1 - j]);

								buy5Price.setText(price[shiWeiCount / 2 + j]);
								buy5Num.setText(num[shiWeiCount / 2 + j]);
								buy5Price.setTextColor(color[shiWeiCount / 2 + j]);
								break;
							default:
								break;
							}
						}
						// The value is the isAutoRequest flag set in requestQuotation, so polled
						// quotes never overwrite the rate box. "--" marks a zero price.
						boolean isSetNotClear = (Boolean) request2.getData();
						if (!buy1Price.getText().toString().equals("--") && !isSetNotClear) {
							String temp = buy1Price.getText().toString();
							rateEdit.setText(temp.equals("--") ? "" : temp);
						}
						reader.close();
					}
				}
			}
		}
	}

	private SuggestAdapter suggestAdapter;

	/**
	 * Reads suggestCodes and suggestNames directly. Item clicks use the position against those
	 * lists, so getItem and getItemId are not relied on.
	 */
	private class SuggestAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return suggestCodes.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when no recycled view is offered, and keeps its text views in a
			// holder tag for reuse.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.debtcode_item, null);
				holder = new ViewHolder();
				holder.codeView = convertView.findViewById(R.id.tv_code);
				holder.nameView = convertView.findViewById(R.id.tv_codeName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.codeView.setText(suggestCodes.get(position));
			holder.nameView.setText(suggestNames.get(position));
			return convertView;
		}

		private class ViewHolder {// 与各内置控件对应
			private TextView codeView, nameView;
		}
	}

	/**
	 * Checks share account, rate and quantity in that order and stops at the first empty one with
	 * a message. It then lists the order in a confirm dialog, whose confirm button sends the
	 * request.
	 */
	private void onSubmit() {
		if (TextUtils.isEmpty(shareAccountValue)) {
			showMessage("没有匹配的股东账号，无法交易。");
			return;
		}
		if (TextUtils.isEmpty(rateEdit.getText().toString())) {
			showMessage("请输入年化收益率");
			return;
		}
		if (TextUtils.isEmpty(numEdit.getText().toString())) {
			showMessage("请输入借出数量");
			return;
		}

		String content = "股东账号: " + shareAccountValue + "\n";
		content = content + "出借资金: " + loanAmountView.getText().toString() + "\n";
		if (selectedStock != null) {
			content = content + "交易品种: " + selectedStock.getShowName() + "\t" + selectedStock.getStockName() + "  " + selectedStock.getStockCode()
					+ "\n";
		} else {
			// For typed entry the term label is derived from the name; for example, "GC007" gives
			// "7天期".
			String name = formatTermName(nameView.getText().toString());
			content = content + "交易品种: " + name + "  " + nameView.getText().toString() + "\t" + stockCode + "\n";
		}
		content = content + "年化收益率: " + rateEdit.getText().toString() + "%\n";
		content = content + "实际占款天数: " + actualDaysView.getText().toString() + "天\n";
		CommonDialog dialog = new CommonDialog();
		dialog.setMessage("确认借出资金");
		dialog.setContentText(content);
		dialog.setConfirmButton("确认借出资金", new DialogListener() {
			@Override
			public void onListener() {
				sendBorrowRequest(null);
			}
		});
		dialog.setCancelButton(getString(R.string.cancel), new DialogListener() {
			@Override
			public void onListener() {
			}
		});
		dialog.showDialog(this);
	}

	public void sendBorrowRequest(QueryResult buyContinueQueryResult) {
		if (TradeSession.isLoggedIn()) {
			QueryResult qr = null;
			if (buyContinueQueryResult == null) {
				// The rate goes into field "1041" and the quantity into "1040". "1003" falls back
				// to "0" when accountId is null.
				qr = TradeSession.createQuery("11116").put("1026", "1").put("1021", accountId)
						.put("1019", shareAccountValue).put("1003", accountId == null ? "0" : accountId).put("1036", stockCode)
						.put("1041", rateEdit.getText().toString()).put("1029", "1").put("1040", numEdit.getText().toString());
			}
			Packet[] packets = new Packet[] { new Packet(qr.build()) };
			submitRequest = new TradeRequest(packets);
			// The built query is attached to the request as its data.
			submitRequest.setData(qr);
			registRequestListener(submitRequest);
			sendRequest(submitRequest, true);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.operate_btn) {
			onSubmit();
		} else if (id == R.id.btn_rate_add) {
			// In typed mode the rate buttons do nothing until a code and name are set; list entry
			// skips this check.
			if ((stockCode == null || nameView.getText().toString().equals("")) && inletType != 1) {
				return;
			}
			double d = DrawUtil.parseDoubleSafe(rateEdit.getText().toString());
			// The step is 0.005 for type 3, else 0.001. A rate of 2.5 with type 3 becomes "2.505",
			// shown with three decimals.
			double step = getRateStep(1);
			d += step;
			rateEdit.setText(DrawUtil.formatDecimal(d, "0.000"));
		} else if (id == R.id.btn_rate_reduce) {
			if ((stockCode == null || nameView.getText().toString().equals("")) && inletType != 1) {
				return;
			}
			double d = DrawUtil.parseDoubleSafe(rateEdit.getText().toString());
			// The result is clamped at zero. For example, 0.003 minus 0.005 gives -0.002, so "0"
			// is shown.
			if (d > 0) {
				double step = getRateStep(1);
				d -= step;
				float b = Functions.toFloat(DrawUtil.formatDecimal(d, "0.000"));
				rateEdit.setText(b < 0 ? "0" : b + "");
			} else {
				rateEdit.setText("0");
			}
		} else if (id == R.id.btn_money_add) {
			double d = DrawUtil.parseDoubleSafe(numEdit.getText().toString());
			// The step is minQuantity for type 3, else 10. With lotSize 1000, minQuantity is 100,
			// so 100 becomes 200.
			double step = getRateStep(2);
			d += step;
			numEdit.setText(DrawUtil.formatDecimal(d, "0"));
		} else if (id == R.id.btn_money_reduce) {
			double d = DrawUtil.parseDoubleSafe(numEdit.getText().toString());
			// Decreasing never goes below zero, and an empty or zero box is set to "0".
			if (d > 0) {
				double step = getRateStep(2);
				d -= step;
				int b = (int) (Functions.toFloat(DrawUtil.formatDecimal(d, "0")));
				numEdit.setText(b < 0 ? "0" : b + "");
			} else {
				numEdit.setText("0");
			}
		} else if (id == R.id.sall_5) {
			// Tapping a quote row copies its price into the rate box unless the row shows "--";
			// the copy then fires rateWatcher.
			if (!sell5Price.getText().toString().equals("--")) {
				rateEdit.setText(sell5Price.getText().toString());// 5档盘卖5盘口
			}
		} else if (id == R.id.sall_4) {
			if (!sell4Price.getText().toString().equals("--")) {
				rateEdit.setText(sell4Price.getText().toString());// 5档盘卖4盘口
			}
		} else if (id == R.id.sall_3) {
			if (!sell3Price.getText().toString().equals("--")) {
				rateEdit.setText(sell3Price.getText().toString());// 5档盘卖3盘口
			}
		} else if (id == R.id.sall_2) {
			if (!sell2Price.getText().toString().equals("--")) {
				rateEdit.setText(sell2Price.getText().toString());// 5档盘卖2盘口
			}
		} else if (id == R.id.sall_1) {
			if (!sell1Price.getText().toString().equals("--")) {
				rateEdit.setText(sell1Price.getText().toString());// 5档盘卖1盘口
			}
		} else if (id == R.id.buy_1) {
			if (!buy1Price.getText().toString().equals("--")) {
				rateEdit.setText(buy1Price.getText().toString());// 5档盘买1盘口
			}
		} else if (id == R.id.buy_2) {
			if (!buy2Price.getText().toString().equals("--")) {
				rateEdit.setText(buy2Price.getText().toString());// 5档盘买2盘口
			}
		} else if (id == R.id.buy_3) {
			if (!buy3Price.getText().toString().equals("--")) {
				rateEdit.setText(buy3Price.getText().toString());// 5档盘买3盘口
			}
		} else if (id == R.id.buy_4) {
			if (!buy4Price.getText().toString().equals("--")) {
				rateEdit.setText(buy4Price.getText().toString());// 5档盘买4盘口
			}
		} else if (id == R.id.buy_5) {
			if (!buy5Price.getText().toString().equals("--")) {
				rateEdit.setText(buy5Price.getText().toString());// 5档盘买5盘口
			}
		}
	}

	// 计算预期收益
	private void calculateExpectProfit() {
		// Profit is quantity × lotSize × rate × days / 36500, shown with two decimals. For
		// example, quantity 100, lotSize 1000, rate 2.5 and 7 days give 1750000 / 36500 ≈ 47.95元.
		// Days are read from the displayed day count.
		String rate = rateEdit.getText().toString();
		String days = actualDaysView.getText().toString();
		if (TextUtils.isEmpty(rate) || TextUtils.isEmpty(days) || TextUtils.isEmpty(numEdit.getText().toString())) {
			return;
		}
		// A zero rate or day count, or a lotSize not yet known, leaves the previous profit text as
		// it is.
		if (Functions.toFloat(rate) == 0 || Functions.toFloat(days) == 0) {
			return;
		}
		if (lotSize <= 0) {
			return;
		}
		DecimalFormat df = new DecimalFormat("0.00");
		BigDecimal y = new BigDecimal(rate);
		BigDecimal num = new BigDecimal(numEdit.getText().toString()).multiply(new BigDecimal(lotSize));
		BigDecimal z = new BigDecimal(days);
		BigDecimal m = new BigDecimal(100 * 365);
		String profit = df.format(num.multiply(y).multiply(z).divide(m, 15, BigDecimal.ROUND_HALF_UP));
		expectProfitView.setText(profit + "元");
	}

	/**
	 * minQuantity is 100000 / lotSize, rounded and then truncated to an int: lotSize 1000 gives
	 * 100 and lotSize 100 gives 1000. Type 3 uses it for the hint and the quantity step, while
	 * other types always show and step by 10.
	 */
	private void updateMinQuantity(int lotSize) {
		if (lotSize > 0) {
			BigDecimal bd = new BigDecimal(100000).divide(new BigDecimal(lotSize), 5, BigDecimal.ROUND_HALF_UP);
			minQuantity = bd.intValue();
			if (debtType == 3) {
				numEdit.setHint("大于等于" + minQuantity);
			} else {
				numEdit.setHint("大于等于" + 10);
			}
		}
	}

	/**
	 * Fee is quantity × lotSize / 100000 × termDays, with termDays taken from the term table
	 * rather than the displayed day count. For example, 100 × 1000 = 100000, which gives 1 × 5
	 * days for GC007 = "5.00元".
	 */
	private void updateFeeDisplay() {
		if (numEdit.getText().toString().equals("") || lotSize <= 0) {
			return;
		}
		DecimalFormat df = new DecimalFormat("0.00");
		BigDecimal y = new BigDecimal(numEdit.getText().toString()).multiply(new BigDecimal(lotSize));
		BigDecimal m = new BigDecimal(100000);
		BigDecimal mBigDecimal = new BigDecimal(termDays);
		String fee = df.format(y.divide(m, 15, BigDecimal.ROUND_HALF_UP).multiply(mBigDecimal));
		feeView.setText(fee + "元");
	}

	/** 格式化为yyyy/MM/dd */
	private String formatDate(String str) {
		// When the fifth character is 0 or 1, the month takes two digits and the rest is the day;
		// any other digit means a one-digit month. Strings shorter than six characters are
		// returned unchanged.
		if (str.length() >= 6) {
			String year = str.substring(0, 4);
			String m = str.charAt(4) + "";
			String month, day;
			if (m.equals("0") || m.equals("1")) {
				month = str.substring(4, 6);
				day = str.substring(6);
			} else {
				month = str.substring(4, 5);
				day = str.substring(5);
			}

			str = year + "/" + month + "/" + day;

		}
		return str;
	}

	/** 格式化天期，如GC001->"1天期" */
	private String formatTermName(String name) {
		// Names shorter than three characters throw in substring and come back unchanged, as do
		// names whose last three characters give 0.
		try {
			int value = Functions.toInt(name.substring(name.length() - 3, name.length()));
			if (value != 0) {
				return value + "天期";
			}
			return name;
		} catch (Exception e) {
			return name;
		}
	}

	/**
	 * Stops the quote polling before dropping the handler.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeMessages(2);
		handler = null;
	}

	private double getRateStep(int flag) {
		// flag 1代表出借利率， 2代表出借数量
		double step = 0;
		// For type 3 the steps are 0.005 for rate and minQuantity for quantity; other types use
		// 0.001 and 10.
		if (flag == 1) {
			step = debtType == 3 ? 0.005 : 0.001;
		} else {
			step = debtType == 3 ? minQuantity : 10;
		}
		return step;
	}

	private void clearNumEdit() {
		numEdit.setText("");
	}

	/**
	 * Clears every per-code value and quote row. lotSize 0 keeps loan amount, profit and fee idle
	 * until the next debt-info response. termDays, debtType, accountId and shareAccountValue are
	 * not touched.
	 */
	private void resetForm() {
		borrowableAmount = null;
		stockCode = null;
		priceDecimals = 0;
		basePrice = 0;
		lotSize = 0;
		nameView.setText("");
		receivedAmountView.setText("--");
		usedAmountView.setText("--");
		borrowableView.setText("");
		actualDaysView.setText("--");
		numEdit.setText("");
		rateEdit.setText("");
		sell5Price.setText("--");
		sell5Price.setTextColor(Color.BLACK);
		sell5Num.setText("--");
		sell4Price.setText("--");
		sell4Price.setTextColor(Color.BLACK);
		sell4Num.setText("--");
		sell3Price.setText("--");
		sell3Price.setTextColor(Color.BLACK);
		sell3Num.setText("--");
		sell2Price.setText("--");
		sell2Price.setTextColor(Color.BLACK);
		sell2Num.setText("--");
		sell1Price.setText("--");
		sell1Price.setTextColor(Color.BLACK);
		sell1Num.setText("--");
		buy1Price.setText("--");
		buy1Price.setTextColor(Color.BLACK);
		buy1Num.setText("--");
		buy2Price.setText("--");
		buy2Price.setTextColor(Color.BLACK);
		buy2Num.setText("--");
		buy3Price.setText("--");
		buy3Price.setTextColor(Color.BLACK);
		buy3Num.setText("--");
		buy4Price.setText("--");
		buy4Price.setTextColor(Color.BLACK);
		buy4Num.setText("--");
		buy5Price.setText("--");
		buy5Price.setTextColor(Color.BLACK);
		buy5Num.setText("--");
	}

	private String calcLoanAmountText(String numText) {
		if (lotSize <= 0) {
			return "";
		}
		BigDecimal bigDecimal = new BigDecimal(numText);
		return bigDecimal.multiply(new BigDecimal(lotSize)).toString() + "元";
	}

	/**
	 * Inserts a decimal point decimalCount digits from the right after left-padding with zeros,
	 * and drops any sign. 2505 with 3 decimals gives "2.505", 5 with 3 gives "0.005", and 0 gives
	 * "--".
	 */
	public String formatPrice(int price, int decimalCount) {
		String text = null;
		if (price == 0) {
			text = "--";
		} else {
			text = String.valueOf(Math.abs(price));
			while (text.length() <= decimalCount) {
				text = "0" + text;
			}
			if (decimalCount != 0) {
				text = text.substring(0, text.length() - decimalCount) + "." + text.substring(text.length() - decimalCount, text.length());
			}
		}
		return text;
	}

	@Override
	public boolean onHeaderButtonClick(View v) {
		// Tag 0 closes the screen. Tag 3 opens the product list in lend mode with request code 1,
		// whose result is handled in onActivityResult.
		int id = (Integer) v.getTag();
		if (id == 0) {
			finish();
		} else if (id == 3) {
			Intent intent = new Intent();
			intent.putExtra("lend", true);
			intent.setClass(this, NationalDebtTradingVariety.class);
			startActivityForResult(intent, 1);
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned data with extras, whatever the result code, resets the form and rebuilds
		// the screen for the chosen product. header.setup runs again so configureHeader picks up
		// the new inletType.
		if (requestCode == 1 && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				clearNumEdit();
				resetForm();
				selectedStock = (NationalDebtStock) bundle.getSerializable("stock");
				debtType = bundle.getInt("type", 3);
				inletType = bundle.getInt("inletType", 1);
				initDisplay();
				header.setup(this,this);
			}
		}
	}

	@Override
	public void configureHeader(Context context, HeaderConfig config) {
		String title = null;
		// The title takes the day count from the name's last three digits, so "GC014" shows
		// "借出14天" above the code. Names of three characters or fewer show no number.
		if (inletType == 1) {
			String name = selectedStock.getStockName();
			String debtType = "";
			if (name.length() > 3) {
				debtType = "" + Functions.toInt(name.substring(name.length() - 3, name.length()));
			}
			title = "借出" + debtType + "天\n" + selectedStock.getStockCode();
			config.style = 40;
		} else {
			title = getResources().getString(R.string.TradeMenu_NationalDebtReverseRepurchase);
			config.style = 16424;
			config.rightText = "品种列表";
		}
		config.title = title;
		config.listener = this;
	}

	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}

	@Override
	protected void applyTheme(ScreenState state) {
		// Redraws the header so it follows the new theme.
		super.applyTheme(state);
		header.refresh();
	}
}
