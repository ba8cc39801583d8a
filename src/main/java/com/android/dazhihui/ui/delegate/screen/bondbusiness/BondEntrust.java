/*
 * Form for one bond entrust order. The "type" argument (0 financing, 1 deposit, 2 withdrawal, 3
 * lending) sets the labels, the buy flag and a business code. Typing a six-character code sends a
 * name query. Its reply fills the name, account, branch and price, then triggers a maximum-amount
 * query whose reply fills the available count. The fraction buttons derive a quantity from that
 * count. Confirm shows a summary dialog before sending a regular entrust (types 0 and 3) or a
 * quick entrust (types 1 and 2). Every reply arrives in handleResponse and is told apart by
 * comparing the request object with the stored fields.
 */
package com.android.dazhihui.ui.delegate.screen.bondbusiness;

import android.os.Bundle;
import android.text.Editable;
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
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

public class BondEntrust extends DelegateBaseFragment implements View.OnClickListener {

    /**
     * Market and shareholder code sent with every request. They are set by the spinner and by the
     * name-query reply, and reset to empty by clearQuoteFields.
     */
    private String exchangeType = "";
    private String shareholderCode = "";
    /**
     * Captured once when the fragment is created. The spinner rows and the account listener both
     * assume TradeSession.accounts keeps this order. Each row holds the shareholder
     * code at [0], the market at [1] and a flag at [2].
     */
    private String[][] accountTable = TradeSession.accounts;
    /**
     * Read from the "type" argument. A value outside 0 to 3 leaves the labels and business code
     * unset, and confirm then sends nothing.
     */
    private int entrustType = 0;
    private View rootView;
    /**
     * Sent only in the max-amount query. The entrust requests instead send the number chosen in
     * confirmEntrust.
     */
    private String entrustBusinessCode;
    /**
     * Picks the first price field tried by getCommonField: 1167 when true, 1156 when false. Only
     * type 2 sets it false.
     */
    private boolean isBuy;
    /**
     * Branch taken from the name-query reply. When it is null, submitEntrust sends "0".
     */
    private String branchNo;

    /**
     * Each request is kept so handleResponse can match replies by identity. A new request replaces
     * the field, so a late reply to an older one matches no branch and is ignored.
     */
    private TradeRequest nameQueryRequest = null;
    private TradeRequest entrustRequest;
    private TradeRequest limitQueryRequest = null;
    private TradeRequest quickEntrustRequest;

    private DropDownEditTextView3 accountSpinner;
    private EditText codeInput;
    private EditText priceInput;
    private EditText quantityInput;
    private Button allButton;
    private Button thirdButton;
    private Button fourthButton;
    private Button halfButton;
    private Button confirmButton;
    private Button cancelButton;
    private TextView priceLabel;
    private TextView quantityLabel;
    private TextView availableLabel;
    private TextView countLabel;
    private TextView nameLabel;
    private TextView dayLabel;
    private LinearLayout daysLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.trade_bond_entrust, container, false);
        initViews();
        bindListeners();
        return rootView;
    }

    private void initViews() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no arguments, the type stays 0 (financing).
            entrustType = bundle.getInt("type", 0);
        }
        accountSpinner = (DropDownEditTextView3) rootView.findViewById(R.id.sp_account);
        codeInput = (EditText) rootView.findViewById(R.id.et_code);
        quantityInput = (EditText) rootView.findViewById(R.id.et_num);
        priceInput = (EditText) rootView.findViewById(R.id.et_price);
        availableLabel = (TextView) rootView.findViewById(R.id.tv_ava_count);
        priceLabel = (TextView) rootView.findViewById(R.id.tv_price);
        quantityLabel = (TextView) rootView.findViewById(R.id.tv_num);
        countLabel = (TextView) rootView.findViewById(R.id.tv_count);
        nameLabel = (TextView) rootView.findViewById(R.id.tv_name);
        allButton = (Button) rootView.findViewById(R.id.btn_all);
        halfButton = (Button) rootView.findViewById(R.id.btn_half);
        thirdButton = (Button) rootView.findViewById(R.id.btn_third);
        fourthButton = (Button) rootView.findViewById(R.id.btn_fourth);
        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        daysLayout = (LinearLayout) rootView.findViewById(R.id.ll_days);
        dayLabel = (TextView) rootView.findViewById(R.id.tv_day);
        if (entrustType == 0) {
            isBuy = true;
            // For example, type 0 sends "80" in the max-amount query, while confirmEntrust sends 2
            // for the same type.
            entrustBusinessCode = "80";
            priceLabel.setText("融资价格");
            quantityLabel.setText("融资数量");
            availableLabel.setText("最大可融");
        } else if (entrustType == 3) {
            isBuy = true;
            entrustBusinessCode = "81";
            priceLabel.setText("融券价格");
            quantityLabel.setText("融券数量");
            availableLabel.setText("最大可融");
        } else if (entrustType == 2) {
            isBuy = false;
            entrustBusinessCode = "39";
            priceLabel.setText("出库价格");
            quantityLabel.setText("出库数量");
            availableLabel.setText("最大可出");
        } else if (entrustType == 1) {
            isBuy = true;
            entrustBusinessCode = "38";
            priceLabel.setText("入库价格");
            quantityLabel.setText("入库数量");
            availableLabel.setText("最大可入");
        }

        // The account can only be picked from the list, not typed.
        accountSpinner.setEditable(false);
        accountSpinner.setOnItemChangeListener(new DropDownEditTextView3.OnItemChangeListener() {
            @Override
            public void onItemChange(String text, int position) {
                if (text != null) {
                    shareholderCode = TradeSession.accounts[position][0];
                    exchangeType = TradeSession.accounts[position][1];
                }
            }
        });

        ArrayList<String> list = new ArrayList<String>();
        if (accountTable != null) {
            for (int i = 0; i < accountTable.length; i++) {
                // Each label is the market name derived from column 0, a space, then column 1.
                // handleResponse later finds the row by checking that a label contains both parts.
                String str = TradeSession.getMarketName(accountTable[i][0]) + " "
                        + accountTable[i][1];
                list.add(str);
            }
        }
        // Row 0 is selected initially. An empty or null account table gives an empty list.
        accountSpinner.setData(list, 0, true);

    }

    private void bindListeners() {
        codeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a code of exactly six characters triggers the lookup. Any other length,
                // including an emptied field, wipes the quote fields and account choice and hides
                // the days row.
                if (s.length() == 6) {
                    requestBondInfo(s.toString());
                } else {
                    clearQuoteFields();
                    daysLayout.setVisibility(View.GONE);
                }
            }
        });
        allButton.setOnClickListener(this);
        halfButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);
        fourthButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void clearCodeInput() {
        // Emptying the code fires the text watcher with length 0. That in turn clears price,
        // quantity, count, name, branch and the account fields.
        codeInput.setText("");
    }

    // 清空证券相关字段,行情部分
    private void clearQuoteFields() {
        quantityInput.setText("");
        priceInput.setText("");
        countLabel.setText("--");
        exchangeType = "";
        // Null makes submitEntrust fall back to "0" for the branch.
        branchNo = null;
        shareholderCode = "";
        nameLabel.setText("");
    }

    /*
     * 根据代码查询证券信息
     */
    private void requestBondInfo(String code) {
        // Does nothing when the code is null or the user is not logged in.
        if (code != null && TradeSession.isLoggedIn()) {
            // The reply is handled in the nameQueryRequest branch of handleResponse.
            QueryResult queryResult = TradeSession.createQuery("11102")
                    .put("1003", "0")
                    .put("1036", code);
            Packet[] p = new Packet[1];
            p[0] = new Packet(queryResult.build());
            nameQueryRequest = new TradeRequest(p);
            registRequestListener(nameQueryRequest);
            sendRequestWithDialog(nameQueryRequest, true);
        }
    }

    /*
     * 查询最大可委托数量
     */
    private void requestMaxAmount(String market, String code, String price) {
        // Returns without a request when not logged in, or when the code or market is empty. For
        // example, the market stays empty if the name reply matched no account.
        if (!TradeSession.isLoggedIn() || TextUtils.isEmpty(code) || TextUtils.isEmpty(market)) {
            return;
        }
        QueryResult queryResult = TradeSession.createQuery("12124").put("1021", shareholderCode)
                .put("1019", market)
                .put("1036", code)
                .put("1041", price)
                .put("1026", entrustBusinessCode)
                .put("1221", "")
                .put("1028", "");
        Packet[] p = new Packet[1];
        p[0] = new Packet(queryResult.build());
        limitQueryRequest = new TradeRequest(p);
        limitQueryRequest.setUserData(queryResult);
        registRequestListener(limitQueryRequest);
        sendRequestWithDialog(limitQueryRequest, true);
    }

    /* 提交委托 */
    private void submitEntrust(int businessCode) {
        // Sends query 11116 with the numeric businessCode from confirmEntrust (2 or 3) and the
        // current text of the code, price and quantity inputs.
        QueryResult queryResult = TradeSession.createQuery("11116").put("1026", businessCode)
                .put("1021", shareholderCode)
                .put("1019", exchangeType)
                .put("1003", branchNo == null ? "0" : branchNo)
                .put("1036", Functions.nonNull(codeInput.getText().toString()))
                .put("1041", Functions.nonNull(priceInput.getText().toString()))
                .put("1029", "1")
                .put("1040", Functions.nonNull(quantityInput.getText().toString()));
        Packet[] p = new Packet[1];
        p[0] = new Packet(queryResult.build());
        entrustRequest = new TradeRequest(p);
        registRequestListener(entrustRequest);
        sendRequestWithDialog(entrustRequest, true);
        // The packet is already built, so clearing the code here only resets the form (through the
        // text watcher) and does not change what was sent.
        clearCodeInput();
    }

    /* 快速提交委托 */
    private void submitQuickEntrust(int businessCode) {
        // Quick variant 12462, used for deposit and withdrawal. Unlike 11116 it sends no branch
        // and no 1029 field.
        QueryResult queryResult = TradeSession.createQuery("12462").put("1026", businessCode)
                .put("1021", shareholderCode)
                .put("1019", exchangeType)
                .put("1036", Functions.nonNull(codeInput.getText().toString()))
                .put("1041", Functions.nonNull(priceInput.getText().toString()))
                .put("1040", Functions.nonNull(quantityInput.getText().toString()));
        Packet[] p = new Packet[1];
        p[0] = new Packet(queryResult.build());
        quickEntrustRequest = new TradeRequest(p);
        registRequestListener(quickEntrustRequest);
        sendRequestWithDialog(quickEntrustRequest, true);
        clearCodeInput();
    }

    @Override
    public void handleResponse(Request2 aRequest, Response2 aResponse) {
        super.handleResponse(aRequest, aResponse);
        if (aResponse != null) {
            Packet p = ((TradeResponse) aResponse).getPacket();
            // The packet is parsed only when this returns true. Otherwise dataResult stays null
            // and none of the branches below run.
            boolean success = Packet.showFailToastIfNull(p, getActivity());
            QueryResult dataResult = success ? QueryResult.parse(p.getData()) : null;
            /* 请求成功 */
            if (success) {
                if (aRequest == nameQueryRequest) {
                    if (dataResult.isSuccess()) {
                        if (dataResult.getRowCount() > 0) {
                            shareholderCode = Functions.nonNull(dataResult.getString(0, "1021"));
                            if (accountTable != null) {
                                // Scans the accounts from the last row up. Each row whose code
                                // matches overwrites exchangeType, and a matching row whose column
                                // 2 is "1" wins and stops the scan. For example, rows [A, X, "0"]
                                // then [A, Y, "1"] give Y. With no flagged match, the earliest
                                // matching row's market remains.
                                for (int i = accountTable.length - 1; i >= 0; i--) {
                                    if (accountTable[i][0].equals(shareholderCode)) {
                                        String dq = accountTable[i][2];
                                        if (dq != null && dq.equals("1")) {
                                            exchangeType = accountTable[i][1];
                                            break;
                                        } else {
                                            exchangeType = accountTable[i][1];
                                        }
                                    }
                                }
                            }
                        }
                        // Moves the spinner to the first label containing both the market value
                        // and the market name, so it shows the account just found. An empty
                        // exchangeType is contained in every label, so then only the market name
                        // decides.
                        ArrayList<String> accountList = accountSpinner.getDataList();
                        for (int i = 0; i < accountList.size(); i++) {
                            if (accountList.get(i).contains(exchangeType) && accountList.get(i).contains(TradeSession.getMarketName(shareholderCode))) {
                                accountSpinner.setData(accountSpinner.getDataList(), i, true);
                                break;
                            }
                        }
                        nameLabel.setText(Functions.nonNull(dataResult.getString(0, "1037")));
                        // Kept for submitEntrust's branch field. It may be null.
                        branchNo = dataResult.getString(0, "1003");
                        // 设置委托价格
                        priceInput.setText(Functions.nonNull(getCommonField(dataResult)));
                        // 查询最大可委托数量
                        requestMaxAmount(exchangeType, codeInput.getText().toString(), getCommonField(dataResult));
                    } else {
                        showToast(dataResult.getMessage());
                    }
                } else if (aRequest == limitQueryRequest) {
                    // A failed reply or zero rows leaves the count label unchanged.
                    if (dataResult.isSuccess() && dataResult.getRowCount() > 0) {
                        countLabel.setText(Functions.nonNull(dataResult.getString(0, "1462")));
                        // Only lending (type 3) shows the days row. It is hidden again once the
                        // code length moves away from six.
                        if (entrustType == 3) {
                            daysLayout.setVisibility(View.VISIBLE);
                            dayLabel.setText(Functions.nonNull(dataResult.getString(0, "6208")));
                        }
                    }
                } else if (aRequest == entrustRequest || aRequest == quickEntrustRequest) {
                    if (dataResult.isSuccess()) {
                        // Row 0's field 1042 is shown as the contract number.
                        showMessage("委托请求提交成功。合同号为：" + dataResult.getString(0, "1042"));
                    } else {
                        // A rejected order shows the server's message in a confirm dialog rather
                        // than a toast.
                        showConfirmDialog(dataResult.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        // All copies the count as it is. With no count ("" or "--"), the quantity becomes "0".
        if (v.getId() == R.id.btn_all) {
            String str = countLabel.getText().toString();
            quantityInput.requestFocus();
            if ((!str.isEmpty()) && (!"--".equals(str))) {
                quantityInput.setText(str);
                quantityInput.setSelection(str.length());
            } else {
                quantityInput.setText("0");
                quantityInput.setSelection(1);
            }

        } else if (v.getId() == R.id.btn_half) {
            String str = countLabel.getText().toString();
            quantityInput.requestFocus();
            if ((!str.isEmpty()) && (!"--".equals(str))) {
                // Half, third and quarter divide the count and then round down to a multiple of
                // 100 by integer division. For example, 1050 / 2 = 525 gives 500, 1050 / 3 = 350
                // gives 300, and 250 / 4 = 62 gives 0.
                long length = Long.parseLong(str) / 2 / 100 * 100;
                quantityInput.setText(String.valueOf(length));
                quantityInput.setSelection(String.valueOf(length).length());
            } else {
                quantityInput.setText("0");
                quantityInput.setSelection(1);
            }
        } else if (v.getId() == R.id.btn_third) {
            String str = countLabel.getText().toString();
            quantityInput.requestFocus();
            if ((!str.isEmpty()) && (!"--".equals(str))) {
                long length = Long.parseLong(str) / 3 / 100 * 100;
                quantityInput.setText(String.valueOf(length));
                quantityInput.setSelection(String.valueOf(length).length());
            } else {
                quantityInput.setText("0");
                quantityInput.setSelection(1);
            }
        } else if (v.getId() == R.id.btn_fourth) {
            String str = countLabel.getText().toString();
            quantityInput.requestFocus();
            if ((!str.isEmpty()) && (!"--".equals(str))) {
                long length = Long.parseLong(str) / 4 / 100 * 100;
                quantityInput.setText(String.valueOf(length));
                quantityInput.setSelection(String.valueOf(length).length());
            } else {
                quantityInput.setText("0");
                quantityInput.setSelection(1);
            }
        } else if (v.getId() == R.id.btn_confirm) {
            String code = codeInput.getText().toString();
            // Only the code and quantity must be non-empty. The price is sent exactly as typed.
            if (TextUtils.isEmpty(code)) {
                showToast("请输入证券代码。");
                return;
            }
            String num = quantityInput.getText().toString();
            if (TextUtils.isEmpty(num)) {
                showToast("请输入数量。");
                return;
            }
            StringBuilder tips_sb = new StringBuilder();
            // The summary uses the current label texts, so the field names match this type, for
            // example 融资价格 for type 0.
            tips_sb.append("股东账号").append(":").append(accountSpinner.getCurrentItem()).append("\n");
            tips_sb.append("证券代码").append(":").append(code).append("\n");
            tips_sb.append(priceLabel.getText()).append(":").append(priceInput.getText().toString()).append("\n");
            tips_sb.append(quantityLabel.getText()).append(":").append(num).append("\n");
            // Only the confirm button's listener sends the order. The cancel side passes null and
            // just closes the dialog.
            showDialog("确认", tips_sb.toString(), getString(R.string.confirm), getString(R.string.cancel), new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    confirmEntrust();
                }
            }, null, null);
        } else if (v.getId() == R.id.btn_cancel) {
            clearCodeInput();
        }
    }

    /**
     * Maps the screen type to the number sent in the entrust request. Lending sends 3 and
     * financing sends 2 through submitEntrust. Deposit sends 0 and withdrawal sends 1 through
     * submitQuickEntrust. Other types send nothing.
     */
    private void confirmEntrust() {
        switch (entrustType) {
        case 3:// 融券
            submitEntrust(3);
            break;
        case 0: // 融资
            submitEntrust(2);
            break;
        case 1: // 入库
            submitQuickEntrust(0);
            break;
        case 2: // 出库
            submitQuickEntrust(1);
            break;
        }
    }

    // 按顺序返回第一个非空字段，都为空时返回 "0"
    private String getCommonField(QueryResult dataInfo) {
        List<String> commonFields = new ArrayList<String>();
        // Withdrawal tries 1156 first and the other types try 1167, then 1181 and 1178 follow. For
        // example, if 1167 is empty and 1181 is "100.5", the price is "100.5".
        commonFields.add(isBuy ? "1167" : "1156");
        commonFields.add("1181");
        commonFields.add("1178");
        String result;
        for (int i = 0; i < 3; i++) {
            result = dataInfo.getString(0, commonFields.get(i));
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
        }
        result = "0";
        return result;
    }
}
