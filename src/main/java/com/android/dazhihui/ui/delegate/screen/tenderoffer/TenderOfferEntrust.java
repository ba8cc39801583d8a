/*
 * Runs a tender-offer entrust form inside a trade fragment. When the code field reaches six
 * characters, queryStockInfo runs; its reply in handleResponse sets the market, picks an account,
 * fills the name and, for a type of 4097, requests the available quantity. The quantity buttons
 * work from that available figure. Confirm validates the fields, shows a summary dialog and calls
 * submitEntrust, which sends the order and then empties the code field, and that empties the rest
 * of the form. Replies are matched to the three stored requests by reference. The "type" argument
 * and AppConfig.getTenderOfferType() decide which fields are shown and which accounts and markets
 * are accepted.
 */
package com.android.dazhihui.ui.delegate.screen.tenderoffer;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView3;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;

/**
 * 要约申购-委托界面.
 */
public class TenderOfferEntrust extends DelegateBaseFragment implements View.OnClickListener {

    // 界面的View
    private View rootView;

    // 委托的类型（4097 或 4098）
    private int entrustType = 4097;
    // 交易所账户信息
    private String[][] accountItems = TradeSession.accounts;

    // 用来确定当前选中的市场代码
    private String stockCode = "";
    /**
     * Filled from field "1021" of the stock-info reply. Its partner stockCode ends up holding
     * column 1 of the chosen accountItems row, not the typed code; the typed code is always read
     * from stockCodeInput.
     */
    private String marketCode = "";

    private DropDownEditTextView3 accountSpinner;
    private EditText stockCodeInput;// 股票代码输入框
    private EditText holderCodeInput;// 收购人代码/申购价格输入框
    private EditText quantityInput;// 数量输入框
    private EditText purchaseCodeInput;// 申购代码输入框
    private TextView nameView;// 股票名称
    private TextView quantityLabel;// 股票数量
    private TextView availableCountView;// 最大可用的数量
    private TextView holderCodeLabel;

    private Button minusButton;// 数量减
    private Button plusButton;// 数量加
    private Button allButton;// 最大
    private Button halfButton;// 一半
    private Button thirdButton;// 三分之一
    private Button confirmButton;// 确定

    /**
     * Kept so handleResponse can tell replies apart by identity. Each new query replaces its
     * field, so a late reply to an older request matches none of the branches.
     */
    private TradeRequest entrustRequest = null;// 委托请求.
    private TradeRequest availableRequest = null;// 最大可用的请求
    private TradeRequest stockInfoRequest = null;// 股票名稱，代碼查詢

    private LinearLayout purchaseCodeLayout;
    private View purchaseCodeDivider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.trade_tender_offer_entrust, container, false);
        // 初始化界面.
        initViews();
        // 绑定事件监听.
        setListeners();
        return rootView;
    }

    /** 绑定事件监听 */
    private void setListeners() {
        // 股票代码输入监听.
        stockCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only an exact length of 6 queries. Any other length clears the derived fields,
                // including deleting one character from a full code and the setText("") done by
                // clearCode.
                if (s.length() == 6) {
                    // 当股票代码输入长度为6时,查询对应的股票信息.
                    queryStockInfo(s.toString());
                } else {
                    // 其他情况清除界面的值.
                    clearInputs();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // 给按钮绑定监听.
        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        allButton.setOnClickListener(this);
        halfButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /** 委托提交 */
    private void submitEntrust() {
        // When the session is not logged in, nothing is sent and no message is shown.
        if (TradeSession.isLoggedIn()) {
            QueryResult queryResult = TradeSession
                    .createQuery("12336").put("1021", marketCode)
                    .put("1019", stockCode).put("1036", stockCodeInput.getText().toString())
                    .put("1040", quantityInput.getText().toString())
                    .put("1821", holderCodeInput.getText().toString());
            // A type of 4097 sends "0" under key "1026"; every other type sends "1".
            if (entrustType == 4097) {
                queryResult.put("1026", "0");
            } else {
                queryResult.put("1026", "1");
            }

            // Puts key "1036" a second time, now with the purchase code, whenever the
            // purchase-code row is shown.
            if (purchaseCodeLayout.getVisibility() == View.VISIBLE) {
                queryResult.put("1036", purchaseCodeInput.getText().toString());
            }

            Packet[] pks = new Packet[1];
            pks[0] = new Packet(queryResult.build());
            entrustRequest = new TradeRequest(pks);
            entrustRequest.setUserData(queryResult);
            registRequestListener(entrustRequest);
            sendRequestWithDialog(entrustRequest, true);// 发送请求并显示对话框.
            // 清除股票代码.
            clearCode();
        }
    }

    /** 查询股票最大可委托数量 */
    private void queryAvailableCount(String stockCode, String marketCode) {
        // Skipped silently unless logged in and both arguments are non-empty.
        if (TradeSession.isLoggedIn() && !TextUtils.isEmpty(marketCode)
                && !TextUtils.isEmpty(stockCode)) {
            QueryResult queryResult = TradeSession.createQuery("11146")
                    .put("1019", stockCode).put("1036", marketCode).put("1206", "0")
                    .put("1277", "1");
            Packet[] pks = new Packet[1];
            pks[0] = new Packet(queryResult.build());
            availableRequest = new TradeRequest(pks);
            availableRequest.setUserData(queryResult);
            registRequestListener(availableRequest);
            sendRequestWithDialog(availableRequest, true);// 发送请求
        }
    }

    /** 查询股票信息 */
    private void queryStockInfo(String code) {
        if (TradeSession.isLoggedIn() && !TextUtils.isEmpty(code)) {
            QueryResult queryResult = TradeSession.createQuery("12338")
                    .put("1036", code);
            Packet[] pks = new Packet[1];
            pks[0] = new Packet(queryResult.build());
            stockInfoRequest = new TradeRequest(pks);
            stockInfoRequest.setUserData(queryResult);
            registRequestListener(stockInfoRequest);
            sendRequestWithDialog(stockInfoRequest, true);// 发送请求.
        }
    }

    /** 清空股票代码 */
    private void clearCode() {
        stockCodeInput.setText("");
    }

    /** 其他情况清除界面的值 */
    private void clearInputs() {
        // Leaves stockCodeInput alone, so calling this does not fire the text watcher again.
        holderCodeInput.setText("");
        quantityInput.setText("");
        availableCountView.setText("--");
        stockCode = "";
        marketCode = "";
        nameView.setText("");
        purchaseCodeInput.setText("");
    }

    // 初始化View
    private void initViews() {
        // Without arguments, or without a "type" key, the form keeps 4097.
        Bundle args = getArguments();
        if (args != null) {
            entrustType = args.getInt("type", 4097);
        }

        accountSpinner = (DropDownEditTextView3) rootView.findViewById(R.id.sp_account);
        stockCodeInput = (EditText) rootView.findViewById(R.id.et_code);
        holderCodeInput = (EditText) rootView.findViewById(R.id.et_user_code);
        quantityInput = (EditText) rootView.findViewById(R.id.et_number);
        quantityInput.setFocusable(true);
        quantityInput.setFocusableInTouchMode(true);
        purchaseCodeInput = (EditText) rootView.findViewById(R.id.et_purchase_code);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        availableCountView = (TextView) rootView.findViewById(R.id.tv_ava_count);
        quantityLabel = (TextView) rootView.findViewById(R.id.tv_number);
        holderCodeLabel = (TextView) rootView.findViewById(R.id.tv_user_code);

        minusButton = (Button) rootView.findViewById(R.id.btn_minus);
        plusButton = (Button) rootView.findViewById(R.id.btn_plus);
        allButton = (Button) rootView.findViewById(R.id.btn_all);
        halfButton = (Button) rootView.findViewById(R.id.btn_half);
        thirdButton = (Button) rootView.findViewById(R.id.btn_third);
        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
        purchaseCodeLayout = (LinearLayout) rootView.findViewById(R.id.ll_purchase_code);
        purchaseCodeDivider = rootView.findViewById(R.id.v_purchase_code);

        // For 4098 the bottom area is hidden and the quantity label is blanked; the confirm
        // summary later uses that label as the prefix of the quantity line.
        if (entrustType == 4098) {
            rootView.findViewById(R.id.ll_bottom).setVisibility(View.GONE);
            quantityLabel.setText("");
        }

        // Sets the available count to "--" so the quantity buttons fall back to "0" until a real
        // count arrives.
        clearInputs();

        // Types 3 and 2 each preset the layout for one market code and keep only accounts whose
        // market code is in the listed pair. Any other type keeps all of TradeSession.accounts and
        // leaves the layout as inflated until an account is chosen.
        if (AppConfig.getTenderOfferType() == 3) {
            applyMarketType("2");
            accountItems = TradeSession.filterAccounts(new String[]{"2", "4"});
        } else if (AppConfig.getTenderOfferType() == 2) {
            applyMarketType("3");
            accountItems = TradeSession.filterAccounts(new String[]{"3", "5"});
        }
        accountSpinner.setEditable(false);
        accountSpinner.setOnItemChangeListener(new DropDownEditTextView3.OnItemChangeListener() {

            // The index is used directly on accountItems, which holds only because the spinner
            // list below is built from the same array in the same order.
            @Override
            public void onItemChange(String code, int index) {
                // 设置市场代码的值.
                String marketCode = accountItems[index][0];
                applyMarketType(marketCode);
            }
        });
        // Each entry is the market name, a space and the account; handleResponse later finds an
        // entry again by substring matching on these two parts.
        ArrayList<String> accounts = new ArrayList<String>();
        if (accountItems != null) {
            for (int i = 0; i < accountItems.length; i++) {
                // 将股票账号显示在下拉框中.
                accounts.add(TradeSession.getMarketName(accountItems[i][0]) + " " + accountItems[i][1]);
            }
        }
        accountSpinner.setData(accounts, 0, true);

    }

    /**
     * A Shanghai code shows the purchase-code row and turns the holder field into a decimal price
     * field. A Shenzhen code hides that row and makes it a text field for the acquirer code. Any
     * other code changes nothing.
     */
    private void applyMarketType(String marketCode) {
        if (TenderOfferExchanges.isShanghai(marketCode)) {
            purchaseCodeDivider.setVisibility(View.VISIBLE);
            purchaseCodeLayout.setVisibility(View.VISIBLE);
            holderCodeLabel.setText("要约申购价格");
            holderCodeInput.setHint("");
            holderCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else if (TenderOfferExchanges.isShenzhen(marketCode)) {
            purchaseCodeDivider.setVisibility(View.GONE);
            purchaseCodeLayout.setVisibility(View.GONE);
            holderCodeLabel.setText("");
            holderCodeInput.setHint("请输入收购人代码");
            holderCodeInput.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        // 先调用父类方法.
        super.handleResponse(request, response);
        // The superclass always sees the reply first. A null reply stops here, and a null packet
        // stops after showFailToastIfNull shows its failure.
        if (response == null) {
            return;
        }
        TradeResponse tResponse = (TradeResponse) response;
        Packet tPacket = tResponse.getPacket();
        boolean success = Packet.showFailToastIfNull(tPacket, getActivity());
        if (!success) {
            return;
        }
        QueryResult queryResult = QueryResult.parse(tPacket.getData());
        if (request == stockInfoRequest) {
            // 股票名称信息查詢返回
            if (!queryResult.isSuccess()) {
                // 有错.
                showMessage(queryResult.getMessage());
            } else {
                // 无错返回结果.
                if (queryResult.getRowCount() > 0) {
                    marketCode = Functions.nonNull(queryResult.getString(0, "1021"));
                    // Rejecting a stock from the excluded exchange clears the code field, and
                    // through the watcher the whole form.
                    if (AppConfig.getTenderOfferType() == 3 && TenderOfferExchanges.isShanghai(marketCode)) {
                        showMessage("暂不支持上海交易所的证券");
                        clearCode();
                        return;
                    }
                    if (AppConfig.getTenderOfferType() == 2 && TenderOfferExchanges.isShenzhen(marketCode)) {
                        showMessage("暂不支持深圳交易所的证券");
                        clearCode();
                        return;
                    }
                    if (accountItems != null) {
                        // Scans the accounts from last to first. Each row with a matching market
                        // sets stockCode from column 1, and a row whose column 2 is "1" wins and
                        // ends the scan. With rows A(flag 0), B(flag 1), C(flag 0) on that market,
                        // the scan visits C, then B, and stops at B. Without a "1" row, the first
                        // matching row in array order is the one left. With no match, stockCode
                        // keeps its previous value.
                        for (int i = accountItems.length - 1; i >= 0; i--) {
                            if (accountItems[i][0].equals(marketCode)) {
                                String flag = accountItems[i][2];
                                if (flag != null && flag.equals("1")) {
                                    stockCode = accountItems[i][1];
                                    break;
                                }
                                stockCode = accountItems[i][1];
                            }
                        }
                    }
                    //设置选中此账号
                    ArrayList<String> accounts = accountSpinner.getDataList();
                    // Selects the first spinner entry that contains both the account and the
                    // market name; if none matches, the selection is left as it was.
                    for (int j = 0; j < accounts.size(); j++) {
                        if (accounts.get(j).contains(stockCode) && accounts.get(j).contains(TradeSession.getMarketName(marketCode))) {
                            accountSpinner.setData(accountSpinner.getDataList(), j, true);
                            break;
                        }
                    }
                    nameView.setText(Functions.nonNull(queryResult.getString(0, "1037")));
                    // Only a Shanghai stock gets the holder field prefilled, with field "1823" of
                    // the reply.
                    if (TenderOfferExchanges.isShanghai(marketCode)) {
                        holderCodeInput.setText(Functions.nonNull(queryResult.getString(0, "1823")));
                    }
                    // 查询可用数量
                    if (entrustType == 4097) {
                        queryAvailableCount(stockCode, stockCodeInput.getText().toString());
                    }
                }
            }
        } else if (request == availableRequest) {
            // 余额查询返回.
            if (!queryResult.isSuccess()) {
                // 有错.
                showMessage(queryResult.getMessage());
            } else {
                // 无错返回结果.
                if (queryResult.getRowCount() > 0) {
                    // The fractional part is cut off, so "1500.00" becomes "1500"; an empty value
                    // is shown as empty text rather than "--".
                    String avaCount = Functions.nonNull(queryResult.getString(0, "1060"));
                    // 可用数量
                    if (TextUtils.isEmpty(avaCount)) {
                        avaCount = "";
                    }
                    if (avaCount.contains(".")) {
                        avaCount = avaCount.substring(0, avaCount.indexOf("."));
                    }
                    availableCountView.setText(avaCount);
                }
            }
        } else if (request == entrustRequest) {
            // 委托请求返回.
            if (!queryResult.isSuccess()) {
                // 有错.
                showMessage(queryResult.getMessage());
            } else {
                // The contract number comes from field "1042" of the first row.
                showMessage("委托请求提交成功。合同号为：" + queryResult.getString(0, "1042"));
            }
        }
    }

    @Override
    public void netException(Request2 request, Exception e) {
        super.netException(request, e);
        // Network errors and timeouts get the same handling: the superclass runs first, then
        // showMessage.
        showMessage("");
    }

    @Override
    public void handleTimeout(Request2 request) {
        super.handleTimeout(request);
        showMessage("");
    }

    @Override
    public void onClick(View v) {
        // An empty field is left unchanged. Otherwise 100 is subtracted with a floor of 0, so
        // "150" gives 50 and "80" gives 0.
        if (v.getId() == R.id.btn_minus) {
            // -100
            String quantity = quantityInput.getText().toString();
            if (!TextUtils.isEmpty(quantity)) {
                long number = Long.parseLong(quantity) - 100;
                if (number < 0) {
                    number = 0;
                }
                quantityInput.setText(String.valueOf(number));
                quantityInput.requestFocus();
                quantityInput.setSelection(String.valueOf(number).length());
            }
        } else if (v.getId() == R.id.btn_plus) {
            // +100
            String quantity = quantityInput.getText().toString();
            // An empty field counts as 0, so the first press gives 100.
            if (TextUtils.isEmpty(quantity)) {
                quantity = "0";
            }
            long number = Long.parseLong(quantity) + 100;
            quantityInput.setText(String.valueOf(number));
            quantityInput.requestFocus();
            quantityInput.setSelection(String.valueOf(number).length());
        } else if (v.getId() == R.id.btn_all) {
            // 全仓
            String avaCount = availableCountView.getText().toString();
            quantityInput.requestFocus();
            // The available count is copied as is; when it is empty or "--", the field gets "0".
            if (!avaCount.isEmpty() && !"--".equals(avaCount)) {
                quantityInput.setText(avaCount);
                quantityInput.setSelection(avaCount.length());
            } else {
                quantityInput.setText("0");
                quantityInput.setSelection(1);
            }
        } else if (v.getId() == R.id.btn_half) {
            // 半仓
            String avaCount = availableCountView.getText().toString();
            quantityInput.requestFocus();
            if (!avaCount.isEmpty() && !"--".equals(avaCount)) {
                // Half of the available count, rounded down to a multiple of 100: 1550 gives 775,
                // then 7, then 700.
                long half = Long.parseLong(avaCount) / 2 / 100 * 100;
                quantityInput.setText(String.valueOf(half));
                quantityInput.setSelection(String.valueOf(half).length());
            } else {
                quantityInput.setText("0");
                quantityInput.setSelection(1);
            }
        } else if (v.getId() == R.id.btn_third) {
            // 三分之一
            String avaCount = availableCountView.getText().toString();
            quantityInput.requestFocus();
            if (!avaCount.isEmpty() && !"--".equals(avaCount)) {
                // One third of the available count, rounded down to a multiple of 100: 1000 gives
                // 333, then 3, then 300.
                long third = Long.parseLong(avaCount) / 3 / 100 * 100;
                quantityInput.setText(String.valueOf(third));
                quantityInput.setSelection(String.valueOf(third).length());
            } else {
                quantityInput.setText("0");
                quantityInput.setSelection(1);
            }
        } else if (v.getId() == R.id.btn_confirm) {
            // 提交
            String code = stockCodeInput.getText().toString();
            // The checks run in order: code, quantity, holder field, and the purchase code only
            // when its row is shown. The first empty one shows a message and stops the submit.
            if (TextUtils.isEmpty(code)) {
                // 股票代码不能为空
                showMessage("");
                return;
            }
            String quantity = quantityInput.getText().toString();
            if (TextUtils.isEmpty(quantity)) {
                // 数量不能为空
                showMessage("");
                return;
            }
            String holderCode = holderCodeInput.getText().toString();
            if (TextUtils.isEmpty(holderCode)) {
                // 收购人代码或申购价格不能为空
                if (purchaseCodeLayout.getVisibility() == View.VISIBLE) {
                    showMessage("");
                } else {
                    showMessage("");
                }
                return;
            }
            String purchaseCode = purchaseCodeInput.getText().toString();
            if (purchaseCodeLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(purchaseCode)) {
                showMessage("");
                return;
            }

            // The summary lists the account, the code and the labelled quantity, then either the
            // purchase code and price or the acquirer code, depending on the same visibility check
            // that submitEntrust uses.
            StringBuilder builder = new StringBuilder();
            builder.append("").append(accountSpinner.getCurrentItem())
                    .append("\n");
            builder.append("").append(code).append("\n");
            builder.append(quantityLabel.getText()).append(":").append(quantity)
                    .append("\n");
            if (purchaseCodeLayout.getVisibility() == View.VISIBLE) {
                builder.append("").append(purchaseCode).append("\n");
                builder.append("要约申购价格：").append(holderCode).append("\n");
            } else {
                builder.append("收购人代码：").append(holderCode).append("\n");
            }

            // 显示确认对话框.
            showDialog("" + (entrustType == 4097 ? "" : ""), builder.toString(), getString(R.string.confirm),
                    getString(R.string.cancel), new CommonDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            // 委托提交.
                            submitEntrust();
                        }
                    }, null, null);
        }
    }

}
