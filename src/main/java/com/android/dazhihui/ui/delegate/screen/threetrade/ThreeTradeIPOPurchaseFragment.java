/*
 * Runs a screen for subscribing to, or quoting a price for, a newly issued stock. The stock's
 * price range, quantity range and end date are shown when a six-character code is typed, a table
 * row is tapped or a preset stock arrives in the arguments. Price edits are debounced through
 * messageHandler into a request for the orderable quantity, which fills availableText and feeds
 * the half, third and all quick-fill buttons. The operate button checks the inputs and shows a
 * confirmation dialog with range warnings; on confirm, submitOrder sends the order, and
 * handleResponse tells the two requests apart by reference. The autoQuery flag and newStock are
 * shared by the code watcher, row clicks and the preset path, so whatever sets the code field
 * decides whether a network lookup follows.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.domain.ThreeTradeNewStock;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView3;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.CommonUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 新三板 - 申购
 *
 */

public class ThreeTradeIPOPurchaseFragment extends TradeTableBaseFragment implements
        View.OnClickListener, AppropriatenessFlow.FlowListener {

    /**
     * Lists one entry per row of TradeSession.accounts, in the same order, so its selected
     * position doubles as a row index into marketTable.
     */
    private DropDownEditTextView3 accountSpinner;
    private EditText stockCodeInput;
    private EditText priceInput;
    private EditText countInput;
    private TextView stockNameText;
    private TextView priceLabel;
    private TextView priceText;
    private TextView countLimitText;
    private TextView endDateText;
    private TextView availableText;
    private Button priceReduceButton;
    private Button priceAddButton;
    private Button countReduceButton;
    private Button countAddButton;
    private Button halfButton;
    private Button thirdButton;
    private Button allButton;
    private Button operateButton;
    private View infoLayout;
    private View priceLayout;
    /**
     * 4097 selects the subscription mode (request code "112", button "申购"); other values give the
     * inquiry texts, and showStockInfo and onClick test 4098 explicitly for inquiry.
     */
    private int tradeType;
    /**
     * Created in initTradeViews; the code watcher and onRowClick call it, so both depend on
     * initTradeViews having run first.
     */
    private ThreeTradeNewStockPresenter stockQuery;
    /**
     * Stock currently shown, set by a lookup, a row click or the arguments, and cleared by
     * clearStockInfo; submitOrder reads its market and onClick reads its ranges for the warnings.
     */
    private ThreeTradeNewStock newStock;
    // 当输入框的文字变化时，自动查询新三板股票信息
    private boolean autoQuery = true;
    /**
     * The same array reference as TradeSession.accounts, taken when the fragment is created.
     */
    private final String[][] marketTable = TradeSession.accounts;
    /**
     * Kept so handleResponse can recognise the order reply by reference; each submit replaces it,
     * so a reply to an older order matches neither branch.
     */
    private TradeRequest orderRequest;
    /**
     * Replaced on every quantity query; only the reply to the latest query is handled, and
     * handleResponse also drops it if the code field changed since it was sent.
     */
    private TradeRequest availableRequest;
    // Message types
    static final int MSG_WHAT_UPDATE_AVAILABLE = 1;
    // 处理消息
    private Handler messageHandler = new Handler() {
        // Every message of this type runs requestAvailableCount; the price watcher removes any
        // pending one before posting a new one, which turns a burst of keystrokes into one query.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_UPDATE_AVAILABLE:
                    requestAvailableCount();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void initCategory() {
        // Called by the appropriateness flow when its check cannot finish; the order is not sent.
        showMessage("网络或接口异常，适当性检查中断");
    }

    @Override
    public void onShowMessage(String message) {
        // The flow's message is sent with the order in field 6225, which is the only path that
        // passes a non-null message to submitOrder.
        submitOrder(message);
    }

    @Override
    public void onPass(String message) {
        // On a pass the order is not sent from here; the code field is cleared, and through the
        // watcher that also clears the stock panel and inputs.
        if (message != null) {
            showMessage(message);
        }

        clearStockCode();
    }

    @Override
    public void onInitViews() {
        // The layout is inflated without a parent and handed to setContent from the base class.
        View view = inflater.inflate(R.layout.three_trade_ipo_purchase_layout, null);
        // Views must be found before the listeners in initListeners() are attached to them.
        // initTradeViews runs last, so a preset stock code goes through the text watcher.
        setContent(view);
        bindViews(view);
        initListeners();
        initTradeViews();
    }

    /**
     * Attaches the two text watchers and routes all eight buttons to onClick, which tells them
     * apart by view id.
     */
    private void initListeners() {
        stockCodeInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable arg0) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence string, int start, int before, int count) {
                // Only a full 6-character code starts a lookup, and only when autoQuery is set.
                // Any other length, including an empty field, clears the shown stock through
                // clearStockInfo.
                if (string.length() == 6) {
                    if (autoQuery) {
                        // A lookup replies through the callback set in initTradeViews, which
                        // stores the stock and calls showStockInfo.
                        stockQuery.queryStock(string.toString(), tradeType);
                    }
                    // 收起键盘
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden after six characters even when autoQuery is false, so
                    // a code set by a row click or a preset also closes it.
                    imm.hideSoftInputFromWindow(stockCodeInput.getWindowToken(), 0);
                } else {
                    // clearStockInfo also sets autoQuery back to true, so editing a preset or
                    // clicked code down to five characters and back makes the next six-character
                    // code start a lookup.
                    clearStockInfo();
                }
            }
        });

        priceInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Setting the price from code, as showStockInfo does for a fixed price, also
                // schedules the query.
                if (s.length() > 0) {
                    // Removing first keeps at most one pending query; for example, typing "1",
                    // "1.", "1.5" within 1.5 seconds sends a single query for "1.5".
                    messageHandler.removeMessages(MSG_WHAT_UPDATE_AVAILABLE);
                    messageHandler.sendEmptyMessageDelayed(MSG_WHAT_UPDATE_AVAILABLE, 1500);
                } else {
                    // An emptied price shows "--", which the quick-fill buttons treat as no
                    // quantity; a query already pending still runs but requestAvailableCount skips
                    // it because the price is empty.
                    availableText.setText("--");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        priceReduceButton.setOnClickListener(this);
        priceAddButton.setOnClickListener(this);
        countReduceButton.setOnClickListener(this);
        countAddButton.setOnClickListener(this);
        halfButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);
        allButton.setOnClickListener(this);
        operateButton.setOnClickListener(this);
    }

    /**
     * Builds and sends the order request (function 22082) from the current inputs; any message
     * from the appropriateness flow travels with it. Not logged in, it sends nothing and gives no
     * feedback.
     */
    private void submitOrder(String message) {
        if (TradeSession.isLoggedIn()) {
            String[] account = new String[2];
            // With no accounts both account values stay null, and Functions.nonNull is applied to
            // them when they are put into the request.
            if (marketTable != null) {
                // getRealPosition indexes the same rows used to build the spinner list in
                // initTradeViews, so the list order must match marketInfo.
                account = marketTable[accountSpinner.getSelectedItemPosition()];
            }
            // Subscription uses type "112" and any other mode "111"; without a stock the market
            // value is "0". Code, price and count are sent as the raw field text, already checked
            // by onClick.
            QueryResult request = TradeSession.createQuery("22082")
                    .put("1026", (tradeType == 4097) ? "112" : "111")
                    .put("1021", Functions.nonNull(account[0]))
                    .put("1019", Functions.nonNull(account[1]))
                    .put("1003", Functions.nonNull(newStock == null ? "0" : newStock.getMarket()))
                    .put("1036", stockCodeInput.getText().toString())
                    .put("1029", "1")
                    .put("1041", priceInput.getText().toString())
                    .put("1040", countInput.getText().toString());
            // Field 6225 is added only for a message coming back through onShowMessage.
            if (message != null) {
                request.put("6225", message);
            }
            // The listener is registered before sending so handleResponse receives the reply; the
            // query is kept as user data on the request.
            Packet[] packets = new Packet[]{new Packet(request.build())};
            orderRequest = new TradeRequest(packets);
            registRequestListener(orderRequest);
            orderRequest.setUserData(request);
            sendRequestWithDialog(orderRequest, true);
        }
    }

    /**
     * 查询委托价格的可委托数量
     */

    private void requestAvailableCount() {
        // The query is skipped unless logged in with a price that parses to a value outside
        // ±0.00001; text that does not parse counts as 0, so "abc" or "0.000" sends nothing.
        if (TradeSession.isLoggedIn()
                && !TextUtils.isEmpty(priceInput.getText().toString())
                && !(CommonUtils.parseDoubleOrZero(priceInput.getText().toString()) < 0.00001
                && CommonUtils.parseDoubleOrZero(priceInput.getText().toString()) > -0.00001)) {

            // Picks the account row the same way submitOrder does, so the quantity is queried for
            // the account that would place the order.
            String[] account = new String[2];
            if (marketTable != null) {
                account = marketTable[accountSpinner.getSelectedItemPosition()];
            }

            // Function 12124, with "83" for subscription and "82" otherwise, asks for the quantity
            // orderable at this price.
            QueryResult request = TradeSession.createQuery("12124")
                    .put("1026", (tradeType == 4097) ? "83" : "82")
                    .put("1021", Functions.nonNull(account[0]))
                    .put("1019", Functions.nonNull(account[1]))
                    .put("1036", stockCodeInput.getText().toString())
                    .put("1041", priceInput.getText().toString());
            Packet[] packets = new Packet[]{new Packet(request.build())};
            availableRequest = new TradeRequest(packets);
            // Stores the code as it was when sent; handleResponse compares it with the current
            // field and ignores a reply for a code the user has since changed.
            availableRequest.setUserData(stockCodeInput.getText().toString());
            registRequestListener(availableRequest);
            sendRequestWithDialog(availableRequest, false);
        }
    }

    private void initTradeViews() {
        // Arguments may carry the mode ("type") and a preset stock ("new_stock"); without
        // arguments the screen opens in subscription mode with no stock.
        Bundle extras = getArguments();
        if (extras != null) {
            tradeType = extras.getInt("type");
            newStock = extras.getParcelable("new_stock");
        } else {
            // A Bundle without "type" gives 0 from getInt, so only missing arguments fall back to
            // 4097.
            tradeType = 4097;
        }

        if (tradeType == 4097) {
            // 申购
            operateButton.setText("申购");
        } else {
            // 询价
            operateButton.setText("询价");
        }

        // Each item is the market name followed by the account number, built in the order of
        // TradeSession.accounts, so a spinner position is a row index.
        accountSpinner.setEditable(false);
        ArrayList<String> items = new ArrayList<String>();
        if (TradeSession.accounts != null) {
            for (int i = 0; i < TradeSession.accounts.length; i++) {
                items.add(TradeSession.getMarketName(TradeSession.accounts[i][0]) + " " + TradeSession.accounts[i][1]);
            }
        }
        // Selects the first account at first; showStockInfo may move the selection later through
        // selectMarket.
        accountSpinner.setData(items, 0, true);

        // Must exist before the code field is set below, since the watcher may call it.
        stockQuery = new ThreeTradeNewStockPresenter();
        if (newStock != null) {
            ThreeTradeNewStock presetStock = newStock;
            // Turned off before setText so the watcher does not start a network lookup for a stock
            // whose details are already known.
            autoQuery = false;
            stockCodeInput.setText(presetStock.getStockCode());
            stockCodeInput.setSelection(stockCodeInput.getText().length());
            // If the preset code is not six characters, the watcher's clearStockInfo has just
            // reset autoQuery to true and newStock to null, so both are set again here.
            autoQuery = false;
            // Restored from the local copy for the same reason, since clearStockInfo may have
            // nulled the field.
            newStock = presetStock;
            showStockInfo(presetStock);
        }
        // 查询结果，更新股票信息
        stockQuery.setCallback(new ThreeTradeNewStockPresenter.SingleStockCallback() {
            @Override
            public void onStock(ThreeTradeNewStock stock) {
                // The looked-up stock replaces newStock, so later warnings and the order's market
                // value use it.
                newStock = stock;
                showStockInfo(stock);
            }

            @Override
            public void onEmpty() {
            }

            @Override
            public void onStart() {
                // The fragment may be detached when the lookup starts or ends, so the loading
                // dialog is only touched while it is added to an activity.
                if (getActivity() != null && isAdded()) {
                    getLoadingDialog().show();
                }
            }

            @Override
            public void onFinish() {
                // Dismisses only a dialog that is showing, so an end without a matching start does
                // nothing.
                if (getActivity() != null && isAdded() && getLoadingDialog().isShowing()) {
                    getLoadingDialog().dismiss();
                }
            }
        });
    }

    /**
     * Fills the info panel and price hints for a stock; null is ignored. For inquiry the price is
     * left for the user to type.
     */
    private void showStockInfo(ThreeTradeNewStock stock) {
        if (stock != null) {
            stockNameText.setText(stock.getStockName());
            infoLayout.setVisibility(View.VISIBLE);
            endDateText.setText(stock.getEndDate());
            // 询价
            if (tradeType == 4098) {
                priceLabel.setText("价格区间(元)");
                priceText.setText(stock.getPriceLimit() + "-" + stock.getPriceCap());
                priceInput.setHint("请输入询价价格");
                countInput.setHint("请输入询价数量");
            } else {  // 申购
                // Subscription with equal upper and lower limits is a fixed price, so the price is
                // filled in directly; for example, limits "5.00" and "5.00" put "5.00" in the
                // field and start the debounced quantity query.
                if (stock.getPriceCap().equals(stock.getPriceLimit())) {
                    priceLabel.setText("申购价格(元)");
                    priceText.setText(stock.getPurchasePrice());
                    priceInput.setText(stock.getPurchasePrice());
                } else {
                    priceLabel.setText("价格区间(元)");
                    priceText.setText(stock.getPriceLimit() + "-" + stock.getPriceCap());
                }
                priceInput.setHint("请输入申购价格");
                countInput.setHint("请输入申购数量");
            }
            // The quantity range shows the lower then the upper purchase limit, for example
            // "100-10000".
            countLimitText.setText(stock.getPurchaseLimit() + "-" + stock.getPurchaseCap());
            // Moves the account spinner to an account of the stock's market, if the session has
            // one.
            selectMarket(stock.getMarket());
        }
    }

    /**
     * 选择股东账号
     */
    private void selectMarket(String market) {
        // Picks an account whose column 0 equals the market: the first whose column 2 is "1",
        // otherwise the first match. With no match, the selection is left as it was.
        if (TradeSession.accounts == null) {
            return;
        }
        int count = TradeSession.accounts.length;
        boolean selected = false;
        // Each match without "1" moves the selection to that row; when no row has "1", this loop
        // ends on the last match, and the second loop moves it back to the first match.
        for (int i = 0; i < count; i++) {
            if (TradeSession.accounts[i][0].equals(market)) {
                String priority = TradeSession.accounts[i][2];
                if (priority != null && priority.equals("1")) {
                    accountSpinner.setData(accountSpinner.getDataList(), i, false);
                    selected = true;
                    break;
                } else {
                    accountSpinner.setData(accountSpinner.getDataList(), i, false);
                }
            }
        }
        // Reached when no matching row has "1"; it selects the first matching row, or does nothing
        // if the market matched nothing.
        if (!selected) {
            for (int i = 0; i < count; i++) {
                if (TradeSession.accounts[i][0].equals(market)) {
                    accountSpinner.setData(accountSpinner.getDataList(), i, false);
                    break;
                }
            }
        }
    }

    /**
     * The ids come from three_trade_ipo_purchase_layout and must all exist there, since the
     * listeners and watchers use these fields without null checks.
     */
    private void bindViews(View view) {
        accountSpinner = (DropDownEditTextView3) view
                .findViewById(R.id.account_spinner1);
        stockCodeInput = (EditText) view.findViewById(R.id.etCode);
        priceInput = (EditText) view.findViewById(R.id.etPrice);
        countInput = (EditText) view.findViewById(R.id.etCount);
        stockNameText = (TextView) view.findViewById(R.id.tvCodeName);
        priceLabel = (TextView) view.findViewById(R.id.tvPriceName);
        priceText = (TextView) view.findViewById(R.id.tvPrice);
        countLimitText = (TextView) view.findViewById(R.id.tvCount);
        endDateText = (TextView) view.findViewById(R.id.tvEndData);
        availableText = (TextView) view.findViewById(R.id.tvAvailable);
        priceReduceButton = (Button) view.findViewById(R.id.btnPriceReduce);
        priceAddButton = (Button) view.findViewById(R.id.btnPriceAdd);
        countReduceButton = (Button) view.findViewById(R.id.btnCountReduce);
        countAddButton = (Button) view.findViewById(R.id.btnCountAdd);
        halfButton = (Button) view.findViewById(R.id.btnHalf);
        thirdButton = (Button) view.findViewById(R.id.btnThird);
        allButton = (Button) view.findViewById(R.id.btnAll);
        operateButton = (Button) view.findViewById(R.id.btnOperate);
        infoLayout = view.findViewById(R.id.flInfo);
        priceLayout = view.findViewById(R.id.llPrice);
    }

    /**
     * Clearing the code also resets the rest of the form, because the watcher sees length 0 and
     * calls clearStockInfo.
     */
    private void clearStockCode() {
        // 清空代码
        stockCodeInput.setText("");
    }

    /**
     * Resets everything tied to the shown stock, including newStock, so a later submit sends
     * market "0" until a new stock is shown.
     */
    private void clearStockInfo() {
        newStock = null;
        stockNameText.setText("");
        infoLayout.setVisibility(View.GONE);
        priceText.setText("");
        countLimitText.setText("");
        endDateText.setText("");
        priceInput.setText("");
        countInput.setText("");
        availableText.setText("--");
        priceInput.setHint("");
        countInput.setHint("");
        // 自动触发查询
        autoQuery = true;
        // Any pending quantity query is dropped so a stale reply cannot fill availableText for a
        // cleared form.
        messageHandler.removeMessages(MSG_WHAT_UPDATE_AVAILABLE);
    }

    @Override
    public void onRowClick(TableLayoutGroup.TableRow2 row, int col, String[] titles, String[] cols) {
        // Clearing first runs clearStockInfo through the watcher, which resets autoQuery to true;
        // it is set to false again just below, before the new code is written.
        clearStockCode();

        Hashtable<String, String> result = getRowData(col);
        // 手动触发查询，不使用自动查询
        autoQuery = false;
        // Builds the stock from the table row instead of looking it up, so no network lookup is
        // needed for a clicked row.
        newStock = new ThreeTradeNewStock();
        newStock.setStockCode(Functions.nonNull(result.get("1036")));    //证券代码
        newStock.setStockName(Functions.nonNull(result.get("1037")));    //证券简称
        newStock.setPriceCap(Functions.nonNull(result.get("2422")));    //价格上限
        newStock.setPriceLimit(Functions.nonNull(result.get("2423")));    //价格下限
        newStock.setPurchaseCap(stockQuery.trimDecimals(Functions.nonNull(result.get("2323"))));    //申购上限
        newStock.setPurchaseLimit(stockQuery.trimDecimals(Functions.nonNull(result.get("6281"))));    //申购下限
        newStock.setMarket(Functions.nonNull(result.get("1021")));
        newStock.setIssueDate(Functions.nonNull(result.get("2283")));    //起始日期
        newStock.setEndDate(Functions.nonNull(result.get("1023")));    //终止日期
        newStock.setUnit(Functions.nonNull(result.get("1383")));    //计价单位
        // The transfer status is derived from the mode, not from the row: "2" for subscription,
        // "1" otherwise.
        newStock.setTransferStatus((tradeType == 4097) ? "2" : "1");
        newStock.setTransferType(Functions.nonNull(result.get("6293")));
        // 申购委托价格
        String commissionPrice = result.get("1116");
        // A missing or empty order price in the row falls back to the value also used as the upper
        // price limit.
        if (TextUtils.isEmpty(commissionPrice)) {
            commissionPrice = Functions.nonNull(result.get("2422"));
        }
        newStock.setPurchasePrice(commissionPrice);
        // With autoQuery false, a six-character code here only hides the keyboard and starts no
        // lookup; autoQuery stays false until the code length changes again.
        stockCodeInput.setText(newStock.getStockCode());
        stockCodeInput.setSelection(stockCodeInput.getText().length());
        // Passes the field rather than a local copy, so it shows whatever newStock holds after the
        // watcher has run.
        showStockInfo(newStock);
    }

    @Override
    public void onInitData() {
        // Sets the base class's combined-mode flag before any data is loaded.
        isCombinedMode = true;
    }

    @Override
    public void loadData() {
        // The table is requested both here and from onShow, each time with requestData(true).
        requestData(true);
    }

    @Override
    public QueryResult prepareRequest(QueryResult request) {
        // The table query covers today only, since both date fields get TradeSession.getDate(0),
        // and field 6292 is "2" for subscription and "1" otherwise, matching the status used in
        // onRowClick.
        request.put("1022", TradeSession.getDate(0))
                .put("1023", TradeSession.getDate(0))
                .put("1206", "")
                .put("1277", "")
                .put("1972", "")
                .put("6292", (tradeType == 4097) ? "2" : "1");
        return request;
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        // The base class handles the reply first (the table data among others); the code below
        // handles only the quantity and order replies.
        super.handleResponse(request, response);
        Packet packet = ((TradeResponse) response).getPacket();
        // A null packet shows a failure toast and stops here, so neither branch runs.
        boolean success = Packet.showFailToastIfNull(packet, getActivity());
        if (!success) {
            return;
        }
        QueryResult result = QueryResult.parse(packet.getData());

        // Replies are matched by object identity, so only the most recent quantity or order
        // request is handled.
        if (request == availableRequest) {
            // The reply is used only if the code field still holds the code it was sent for and at
            // least one row came back; otherwise availableText keeps its old value.
            if (stockCodeInput.getText().toString().equals(request.getUserData())
                    && result.isSuccess() && result.getRowCount() > 0) {
                String available = Functions.nonNull(result.getString(0, "1462"));
                if (TextUtils.isEmpty(available)) {
                    available = "--";
                }
                // Any fractional part is cut off without rounding, for example "1550.00" becomes
                // "1550", so the quick-fill buttons can parse it as a long.
                if (available.contains(".")) {
                    available = available.substring(0, available.indexOf("."));
                }
                availableText.setText(available);
            }
        } else if (request == orderRequest) {
            // A failed order shows the server message and leaves the form filled; the inputs were
            // already cleared when the order was confirmed.
            if (!result.isSuccess()) {
                showMessage(result.getMessage());
            } else {
                // Reads the contract number from the first row of the reply.
                String contractCode = result.getString(0, "1042");
                CommonDialog dialog = new CommonDialog();
                dialog.setContentText("　　委托请求提交成功。合同号为："
                        + contractCode);
                // 确定按钮
                dialog.setConfirmButton(getString(R.string.confirm),
                        new CommonDialog.DialogListener() {
                            @Override
                            public void onListener() {
                                // 清空输入框
                                clearStockCode();
                            }
                        });
                // The success dialog cannot be cancelled, so its confirm button, which clears the
                // code, is the only way to close it.
                dialog.setCancelable(false);
                dialog.showDialog(getActivity());
            }
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Reloads the table each time the page is shown.
        requestData(true);
    }

    @Override
    public void onClick(View view) {
        // The price buttons step by 0.01 using BigDecimal, so no float rounding appears in the
        // field; for example, "1.00" becomes "0.99" and "0.005" becomes "0".
        if (R.id.btnPriceReduce == view.getId()) {
            String price = priceInput.getText().toString();
            if (!TextUtils.isEmpty(price)) {
                BigDecimal total = new BigDecimal(price);
                total = total.subtract(new BigDecimal(Float.toString(0.01f)));
                // A result below zero is shown as "0", so the reduce button never makes the price
                // negative.
                if (total.floatValue() < 0) {
                    priceInput.setText("0");
                } else {
                    priceInput.setText(total.toString());
                }
                priceInput.requestFocus();
                priceInput.setSelection(priceInput.getText().length());
            }
        } else if (R.id.btnPriceAdd == view.getId()) {
            // An empty price counts as 0, so the first tap gives "0.01".
            String text = priceInput.getText().toString();
            if (TextUtils.isEmpty(text)) {
                text = "0";
            }
            BigDecimal total = new BigDecimal(text);
            total = total.add(new BigDecimal(Float.toString(0.01f)));
            priceInput.setText(total.toString());
            priceInput.requestFocus();
            priceInput.setSelection(priceInput.getText().length());
        } else if (R.id.btnCountReduce == view.getId()) {
            String vol = countInput.getText().toString();
            if (!TextUtils.isEmpty(vol)) {
                // The count steps by 100 and never goes below 0; for example, "150" becomes "50"
                // and "50" becomes "0".
                long txtVol = Long.parseLong(vol);
                txtVol = txtVol - 100;
                if (txtVol < 0) {
                    txtVol = 0;
                }
                countInput.setText(String.valueOf(txtVol));
                countInput.requestFocus();
                countInput.setSelection(String.valueOf(txtVol).length());
            }
        } else if (R.id.btnCountAdd == view.getId()) {
            String text = countInput.getText().toString();
            if (TextUtils.isEmpty(text)) {
                text = "0";
            }
            long txtVol = Long.parseLong(text);
            txtVol = txtVol + 100;
            countInput.setText(String.valueOf(txtVol));
            countInput.requestFocus();
            countInput.setSelection(String.valueOf(txtVol).length());
        } else if (R.id.btnHalf == view.getId()) {
            // Unlike the step buttons, these read availableText; "--" or empty gives a count of
            // "0".
            String available = availableText.getText().toString();
            countInput.requestFocus();
            if (available.isEmpty() || "--".equals(available)) {
                countInput.setText("0");
                countInput.setSelection(1);
            } else {
                long txtVol = Long.parseLong(available);
                // Halves and rounds down to a multiple of 100; for example, 1550 / 2 = 775, then
                // 775 / 100 = 7, then 7 * 100 = 700.
                txtVol = txtVol / 2 / 100 * 100;
                countInput.setText(String.valueOf(txtVol));
                countInput.setSelection(String.valueOf(txtVol).length());
            }
        } else if (R.id.btnThird == view.getId()) {
            String vol = availableText.getText().toString();
            countInput.requestFocus();
            if (vol.isEmpty() || "--".equals(vol)) {
                countInput.setText("0");
                countInput.setSelection(1);
            } else {
                long txtVol = Long.parseLong(vol);
                // Same rounding on a third; for example, 1000 / 3 = 333, giving 300.
                txtVol = txtVol / 3 / 100 * 100;
                countInput.setText(String.valueOf(txtVol));
                countInput.setSelection(String.valueOf(txtVol).length());
            }
        } else if (R.id.btnAll == view.getId()) {
            String vol = availableText.getText().toString();
            countInput.requestFocus();
            if (vol.isEmpty() || "--".equals(vol)) {
                countInput.setText("0");
                countInput.setSelection(1);
            } else {
                // Copies the orderable quantity unchanged; handleResponse has already removed its
                // fractional part.
                countInput.setText(vol);
                countInput.setSelection(vol.length());
            }
        } else if (R.id.btnOperate == view.getId()) {
            String code = stockCodeInput.getText().toString();
            // Only the code, price and count are required here; login is checked later in
            // submitOrder.
            if (TextUtils.isEmpty(code)) {
                showToast("请输入证券代码。");
                return;
            }
            String price = priceInput.getText().toString();
            String count = countInput.getText().toString();
            // Both modes require a price other than "--" and a count; only the toast texts differ.
            if (tradeType == 4098) {
                // 询价
                if (TextUtils.isEmpty(price) || "--".equals(price)) {
                    showToast("请输入询价价格。");
                    return;
                }
                if (TextUtils.isEmpty(count)) {
                    showToast("请输入询价数量。");
                    return;
                }
            } else {// 申购
                if (TextUtils.isEmpty(price) || "--".equals(price)) {
                    showToast("请输入申购价格。");
                    return;
                } else if (TextUtils.isEmpty(count)) {
                    showToast("请输入申购数量。");
                    return;
                }
            }
            // The dialog lists the account text, code, price and count, followed by any warnings.
            StringBuilder message = new StringBuilder();
            String market = accountSpinner.getCurrentItem();
            message.append("股东账号:").append(market).append("\n");
            message.append("证券代码:").append(code).append("\n");
            if (tradeType == 4098) {
                message.append("询价价格:").append(price).append("\n");
                message.append("询价数量:").append(count).append("\n");
            } else {
                message.append("申购价格:").append(price).append("\n");
                message.append("申购数量:").append(count).append("\n");
            }
            StringBuilder warning = new StringBuilder();
            // Range warnings need a shown stock; without one, only the inquiry tip can be added.
            if (newStock != null) {
                // 询价或上下限相同时
                if (tradeType == 4098
                        || newStock.getPriceCap().equals(newStock.getPriceLimit())) {
                    float priceCount = CommonUtils.parseFloatOrZero(price);
                    if (priceCount < CommonUtils.parseFloatOrZero(newStock.getPriceLimit())
                            || priceCount > CommonUtils.parseFloatOrZero(newStock.getPriceCap())) {
                        warning.append("您的委托价格不在正常范围内，委托可能失效！").append("\n");
                    }
                }
                // Values that do not parse count as 0; for example, a range of 100 to 10000 with
                // count "50" adds the quantity warning.
                long volCount = CommonUtils.parseLongOrZero(count);
                if (volCount < CommonUtils.parseLongOrZero(newStock.getPurchaseLimit())
                        || volCount > CommonUtils.parseLongOrZero(newStock.getPurchaseCap())) {
                    warning.append("您的委托数量不在正常范围内，委托可能失效！").append("\n");
                }
            }
            // Inquiry always appends the tip string from resources, whatever the range checks
            // found.
            if (tradeType == 4098) {
                // 询价提示
                warning.append(getResources().getString(R.string.three_trade_ipo_inquiry_tip));
            }
            CommonDialog dialog = new CommonDialog();
            dialog.setMessage("确认" + ((tradeType == 4097) ? "申购" : "询价"));
            // The closing question is added only when some warning or tip text was appended.
            if (warning.length() > 0) {
                warning.append("是否继续下单？");
            }
            dialog.setContentText(message.append(warning).toString());
            dialog.setConfirmButton(getString(R.string.confirm),
                    new CommonDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            // submitOrder reads the code, price and count fields while building
                            // the request, so it must run before clearStockCode clears them.
                            submitOrder(null);
                            // 清空输入框
                            clearStockCode();
                        }
                    });
            // Cancel just closes the dialog and keeps the inputs.
            dialog.setCancelButton(getResources().getString(R.string.cancel), null);
            dialog.showDialog(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only with the new appropriateness config, and only when this fragment is the flow's
        // current listener, does returning to the screen move the flow on, if the flow records
        // that the user navigated away from it.
        if (AppConfig.isNewAppropriateness()
                && AppropriatenessFlow.getInstance().isCallbackCurrent(this)) {
            if (AppropriatenessFlow.getInstance().isNavigatedAway()) {
                AppropriatenessFlow.getInstance().advance();
            }
        }
    }

}
