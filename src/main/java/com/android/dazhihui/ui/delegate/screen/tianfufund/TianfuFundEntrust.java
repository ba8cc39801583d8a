/*
 * Drives one fund order screen whose mode, read from the launching intent, is purchase (0),
 * redemption (1) or subscription (2); the mode sets the labels, the visible rows, the query codes
 * and the order type. Typing a six-character code sends a name query. Its reply selects the
 * matching shareholder account, shows the name and can chain a balance query that fills the
 * available and amount fields. Purchase and subscription also fetch a limit at start. Confirming
 * shows a summary dialog, then submits either directly or after the appropriateness flow, whose
 * callbacks submit with a returned id.
 */
package com.android.dazhihui.ui.delegate.screen.tianfufund;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

/**
 * 基金申购、赎回、认购委托界面
 */
public class TianfuFundEntrust extends DelegateBaseActivity
        implements AppropriatenessFlow.FlowListener, DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private Spinner accountSpinner;   // 股东账号下拉框
    private EditText codeEdit;         // 代码输入框
    private TextView nameText;         // 名称
    private TableRow moneyRow;
    private EditText moneyEdit;
    private TableRow availableCountRow; // 上限/可赎份额行
    private EditText availableCountEdit;// 上限/可赎份额
    private TextView availableCountLabel;// 上限/可赎份额标签
    private EditText countEdit;        // 委托金额/份额
    private TextView countLabel;       // 金额/份额标签
    private Button confirmButton;      // 确认按钮
    private Button cancelButton;       // 取消按钮
    private DzhHeader header;

    /**
     * Stays 0 (purchase) when the intent has no extras, since it is only assigned inside the null
     * check in initData.
     */
    private int mode;          // 0申购｜1赎回｜2认购
    private String markName;   // 标题
    private String presetCodes;// 预置代码

    /**
     * Each query kind keeps its own request field so handleResponse can route replies by identity;
     * sending a newer request of the same kind replaces the field, so a reply to the older one
     * matches no branch.
     */
    private TradeRequest nameRequest;
    private TradeRequest balanceRequest;
    private TradeRequest limitRequest;
    private TradeRequest availableRequest;
    private TradeRequest orderRequest;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.trade_tianfufund_entrust);
        initViews();
        setListeners();
        initData();
        if (mode == 0 || mode == 2) {
            queryPurchaseLimit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the appropriateness flow still has this screen as its current callback and reports
        // that it navigated away, coming back to this screen advances the flow to its next step.
        if (AppConfig.isNewAppropriateness()
                && AppropriatenessFlow.getInstance().isCallbackCurrent(this)
                && AppropriatenessFlow.getInstance().isNavigatedAway()) {
            AppropriatenessFlow.getInstance().advance();
        }
    }

    private void initViews() {
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        accountSpinner = (Spinner) findViewById(R.id.spinner_account);
        codeEdit = (EditText) findViewById(R.id.et_code);
        nameText = (TextView) findViewById(R.id.tv_name);
        moneyRow = (TableRow) findViewById(R.id.tr_money);
        moneyEdit = (EditText) findViewById(R.id.et_money);
        availableCountRow = (TableRow) findViewById(R.id.tr_ava_count);
        availableCountEdit = (EditText) findViewById(R.id.et_ava_count);
        availableCountLabel = (TextView) findViewById(R.id.tv_ava_count);
        countEdit = (EditText) findViewById(R.id.et_count);
        countLabel = (TextView) findViewById(R.id.tv_count);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
    }

    private void initData() {
        Bundle args = getIntent().getExtras();
        if (args != null) {
            mode = args.getInt("mark_id");
            markName = args.getString("mark_name");
            presetCodes = args.getString("codes");
        }
        header.setup(this, this);
        // Each spinner entry is the market name plus the account number from columns 0 and 1 of
        // TradeSession.accounts, so spinner positions line up with rows of that array, which
        // getSelectedAccount relies on.
        String[] accountList = new String[TradeSession.accounts.length];
        for (int i = 0; i < accountList.length; i++) {
            accountList[i] = TradeSession.getMarketName(TradeSession.accounts[i][0])
                    + " " + TradeSession.accounts[i][1];
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, accountList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accountSpinner.setAdapter(adapter);

        if (!TextUtils.isEmpty(presetCodes)) {
            codeEdit.setText(presetCodes);
        }
        // Any other mode value leaves the layout's default labels and rows as they are.
        if (mode == 0) {
            setupPurchaseUi();
        } else if (mode == 1) {
            setupRedeemUi();
        } else if (mode == 2) {
            setupSubscribeUi();
        }
    }

    private void setListeners() {
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only an exactly six-character code queries the name; any other length, including
                // deleting one character from a complete code, clears the name, the amounts and
                // the appropriateness state.
                if (s.length() == 6) {
                    queryFundName();
                } else {
                    clearInputs();
                }
            }
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void afterTextChanged(Editable s) {}
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCodeInput();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An incomplete code is reported before an empty amount, and the dialog opens only
                // when both checks pass; the amount text is not parsed here.
                if (codeEdit.getText().toString().length() < 6) {
                    showToast("请输入完整代码");
                } else if (countEdit.getText().toString().equals("")) {
                    if (mode == 0) {
                        showToast("请输入申购金额");
                    } else if (mode == 1) {
                        showToast("请输入赎回份额");
                    } else if (mode == 2) {
                        showToast("请输入认购金额");
                    }
                } else {
                    showConfirmDialog();
                }
            }
        });
    }

    /**
     * The limit row is shown only under market flag 8659, the same condition under which
     * maybeQueryBalance fetches figures for purchase.
     */
    private void setupPurchaseUi() {
        if (AppConfig.getMarketFlag() == 8659) {
            availableCountRow.setVisibility(View.VISIBLE);
        } else {
            availableCountRow.setVisibility(View.GONE);
        }
        countLabel.setText("申购金额：");
        availableCountLabel.setText("申购上限：");
        confirmButton.setText("申购");
    }

    private void setupRedeemUi() {
        // Redemption hides the money row, so an amount that a balance reply writes into moneyEdit
        // is not visible in this mode.
        moneyRow.setVisibility(View.GONE);
        availableCountLabel.setText("可赎份额：");
        countLabel.setText("赎回份额：");
        confirmButton.setText("赎回");
    }

    private void setupSubscribeUi() {
        if (AppConfig.getMarketFlag() == 8659) {
            availableCountRow.setVisibility(View.VISIBLE);
        } else {
            availableCountRow.setVisibility(View.GONE);
        }
        countLabel.setText("认购金额：");
        availableCountLabel.setText("认购上限：");
        confirmButton.setText("认购");
    }

    private void clearInputs() {
        AppropriatenessFlow.getInstance().reset();
        nameText.setText("\t\t\t\t");
        availableCountEdit.setText("");
        countEdit.setText("");
    }

    private void clearCodeInput() {
        // Clearing the text fires the code watcher with length 0, which runs clearInputs, so this
        // one call resets the whole form.
        codeEdit.setText("");
    }

    private void showConfirmDialog() {
        String content = buildConfirmMessage();
        final CommonDialog dialog = new CommonDialog();
        dialog.setMessage(markName);
        dialog.setContentText(content);
        dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                // Redemption skips the appropriateness check; purchase passes type "3" and
                // subscription "4" to the flow, along with the code and the selected account's
                // market and number. When the new check is off, the order is sent at once and the
                // form is cleared.
                if (AppConfig.isNewAppropriateness() && mode != 1) {
                    AppropriatenessFlow.getInstance().startFlow(
                            TianfuFundEntrust.this,
                            TianfuFundEntrust.this,
                            codeEdit.getText().toString(),
                            getSelectedAccount()[0],
                            getSelectedAccount()[1],
                            "20",
                            mode == 0 ? "3" : "4",
                            "0");
                } else {
                    submitOrder(null);
                    clearCodeInput();
                }
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), new CommonDialog.DialogListener() {
            @Override
            public void onListener() {}
        });
        dialog.showDialog(this);
    }

    private String buildConfirmMessage() {
        StringBuilder sb = new StringBuilder();
        // Falls back to an empty account text when the spinner has no selected item.
        Object selectedAccount = accountSpinner.getSelectedItem();
        String account = selectedAccount == null ? "" : selectedAccount.toString();
        String code = codeEdit.getText().toString();
        sb.append("股东帐号：").append(account).append("\n");
        sb.append("基金代码：").append(code).append("\n");
        // The amount line reuses the mode's label, e.g. purchase with 1000 entered gives
        // "申购金额：1000".
        sb.append(countLabel.getText().toString()).append(countEdit.getText().toString()).append("\n");
        return sb.toString();
    }

    private void queryFundName() {
        String code = codeEdit.getText().toString();
        QueryResult qr = TradeSession.createQuery("11102")
                .put("1003", "0")
                .put("1036", code);
        nameRequest = new TradeRequest(new Packet[]{new Packet(qr.build())});
        registRequestListener(nameRequest);
        sendRequest(nameRequest, true);
    }

    /**
     * Redemption always queries the redeemable balance; purchase and subscription query only under
     * market flag 8659, the same flag that shows their limit row.
     */
    private void maybeQueryBalance() {
        if (mode == 1) {
            queryBalance();
        } else if ((mode == 0 || mode == 2) && AppConfig.getMarketFlag() == 8659) {
            queryBalance();
        }
    }

    private void queryBalance() {
        String[] account = getSelectedAccount();
        String code = codeEdit.getText().toString();
        String opType = "";
        // The operation type is 34, 35 or 41 for purchase, redemption or subscription; any other
        // mode sends an empty type.
        if (mode == 0) {
            opType = "34";
        } else if (mode == 1) {
            opType = "35";
        } else if (mode == 2) {
            opType = "41";
        }
        QueryResult qr = TradeSession.createQuery("12124")
                .put("1026", opType)
                .put("1021", account[0])
                .put("1019", account[1])
                .put("1036", code)
                .put("1041", "")
                .put("1221", "")
                .put("1028", "0")
                .put("1906", "");
        balanceRequest = new TradeRequest(new Packet[]{new Packet(qr.build())});
        registRequestListener(balanceRequest);
        sendRequest(balanceRequest, true);
    }

    private void queryPurchaseLimit() {
        QueryResult qr = TradeSession.createQuery("11104")
                .put("1028", "0")
                .put("1234", "0");
        limitRequest = new TradeRequest(new Packet[]{new Packet(qr.build())});
        registRequestListener(limitRequest);
        sendRequest(limitRequest, true);
    }

    /**
     * 发送委托
     */
    private void submitOrder(String flockId) {
        String[] account = getSelectedAccount();
        String code = codeEdit.getText().toString();
        // The mode number itself is sent as the order type, so purchase sends "0", redemption "1"
        // and subscription "2", while the flag field is "0" only for purchase.
        String opType = Functions.nonNull(String.valueOf(mode));
        String tradeCount = countEdit.getText().toString();
        String flag = (mode == 0) ? "0" : "1";
        QueryResult qr = TradeSession.createQuery("12342")
                .put("1906", "1")
                .put("1026", opType)
                .put("1021", account[0])
                .put("1019", account[1])
                .put("1036", code)
                .put("1040", tradeCount)
                .put("1945", flag);
        // The id is present only when the order comes from the appropriateness flow through
        // onShowMessage; a direct submit passes null and leaves the field out.
        if (flockId != null) {
            qr.put("6225", flockId);
        }
        orderRequest = new TradeRequest(new Packet[]{new Packet(qr.build())});
        registRequestListener(orderRequest);
        sendRequest(orderRequest, true);
    }

    private String[] getSelectedAccount() {
        // ArrayAdapter uses the position as the item id, so this is the selected row of
        // TradeSession.accounts; an empty account list returns three empty strings instead of
        // indexing the array.
        int idx = (int) accountSpinner.getSelectedItemId();
        if (TradeSession.accounts.length == 0) {
            return new String[]{"", "", ""};
        }
        return TradeSession.accounts[idx];
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        // Base handling runs first; a reply without a packet ends here with no change to the
        // screen.
        super.handleResponse(request, response);
        Packet packet = ((TradeResponse) response).getPacket();
        if (packet == null) {
            return;
        }
        QueryResult qr = QueryResult.parse(packet.getData());
        if (request == nameRequest) {
            if (qr.isSuccess() && qr.getRowCount() > 0) {
                String bourseCode = qr.getString(0, "1021");

                // 设置股东账号下拉框选中项
                // 逆序遍历股东列表，优先选中第三项为"1"的账号
                for (int i = TradeSession.accounts.length - 1;i >= 0;i--) {
                    if (TradeSession.accounts[i][0].equals(bourseCode)) {
                        if (TradeSession.accounts[i][2] != null
                                && TradeSession.accounts[i][2].equals("1")) {
                            accountSpinner.setSelection(i);
                            //直接跳出循环
                            break;
                        }else{
                            accountSpinner.setSelection(i);
                            //不跳出，继续查找
                        }
                    }
                }
                nameText.setText(qr.getString(0, "1037"));
                // The balance query is chained here so that it uses the account just selected for
                // the fund's market.
                maybeQueryBalance();
            }
        } else if (request == balanceRequest) {
            if (qr.isSuccess() && qr.getRowCount() > 0) {
                availableCountEdit.setText(Functions.nonNull(qr.getString(0, "1462")));
                moneyEdit.setText(Functions.nonNull(qr.getString(0, "1078")));
            }
        } else if (request == orderRequest) {
            if (qr.isSuccess()) {
                showMessage("　　委托请求提交成功。合同号为：" + qr.getString(0, "1042"), true);
            } else {
                showToast(qr.getMessage());
            }
        } else if (request == limitRequest) {
            // The first row whose 1415 column is "1" is used, and row 0 when none is; e.g. rows
            // flagged "0", "1", "1" give row 1.
            int leng = qr.getRowCount();
            int gubIndex = 0;
            if (leng > 0) {
                for (int i = 0; i < leng; i++) {
                    String mark = qr.getString(i, "1415");
                    if (mark != null && mark.equals("1")) {    //取标记为"1"的行
                        gubIndex = i;
                        break;
                    }
                }
            }

            // Success is checked only after the scan, so a failed reply changes nothing.
            if (qr.isSuccess()) {
                if (qr.getRowCount() > 0) {
                     moneyEdit.setText( qr.getString(gubIndex, "1078"));
                }
            }
        } else if (request == availableRequest) {
            if (qr.isSuccess() && qr.getRowCount() > 0) {
                availableCountEdit.setText(qr.getString(0, "1061"));
            }
        }
    }

    @Override
    public boolean onHeaderButtonClick(View view) {
        // Tag 0 closes the screen, and false is returned for every tag.
        int tag = ((Integer) view.getTag()).intValue();
        if (tag == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 40;
        config.title = markName;
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        header.refresh();
    }

    @Override
    public void onPass(String message) {
        if (message != null) {
            showToast(message);
        }
        clearCodeInput();
    }

    @Override
    public void initCategory() {
        showToast("网络或接口异常，适当性检查中断");
    }

    @Override
    public void onShowMessage(String contractNo) {
        submitOrder(contractNo);
        clearCodeInput();
    }
}
