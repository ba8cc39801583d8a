/*
 * Runs an order screen for one fund code in one of three modes, chosen by the id_Mark extra. The
 * mode sets the labels, the query and order kinds, and whether the appropriateness flow runs.
 * Typing a 6-digit code sends a fund query; its reply selects the holding account and fills the
 * name, then triggers a limit query whose reply fills the limit and available fields. Confirming
 * shows a summary dialog, optionally a fund details dialog and the appropriateness flow, and ends
 * in sendEntrust, whose reply shows the contract number or the server message. Replies are routed
 * by comparing the request with the stored request fields.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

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
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.helper.LofFundDialog;
import com.android.dazhihui.ui.delegate.helper.TradeConfig;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;

public class LOFFundEntrust extends DelegateBaseActivity implements AppropriatenessFlow.FlowListener, DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private EditText canEdit;
    private EditText codeEdit;
    private EditText codeNameEdit;
    /**
     * The latest order request; handleResponse matches its reply by reference.
     */
    private TradeRequest entrustRequest;
    /**
     * The limit query, sent only after a successful fund query.
     */
    private TradeRequest accountRequest;
    private TradeRequest balanceRequest;
    /**
     * Optional preset code from the extras, written into codeEdit at the end of initView.
     */
    private String codes;
    private Button confirmButton;
    private DzhHeader header;
    private EditText limitEdit;
    private TextView limitText;
    private Button clearButton;
    /**
     * The fund query sent once a full code is typed; its reply starts the limit query.
     */
    private TradeRequest queryRequest;
    private String markName;
    private Spinner accountSpinner;
    /**
     * Mode taken from id_Mark, 0 when the extra is absent; only 0, 1 and 2 have their own labels
     * and kinds.
     */
    private int mark;
    private EditText operateEdit;
    private TextView operateText;
    /**
     * Created on first need and reused for later orders on this screen.
     */
    private LofFundDialog tradeHelper;

    @Override
    public void init(Bundle savedInstanceState) {
        // Without extras, mark stays 0 and markName stays null, so the mode 0 labels apply and the
        // header has no title.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.mark = bundle.getInt("id_Mark");
            this.markName = bundle.getString("name_Mark");
            this.codes = bundle.getString("codes");
        }
        setContentView(R.layout.trade_loffund_entrust);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.accountSpinner = (Spinner) findViewById(R.id.accountSpinner);
        this.codeNameEdit = (EditText) findViewById(R.id.codeNameEdit);
        this.codeEdit = (EditText) findViewById(R.id.codeEdit);
        this.canEdit = (EditText) findViewById(R.id.canEdit);
        this.limitEdit = (EditText) findViewById(R.id.limitEidt);
        this.limitText = (TextView) findViewById(R.id.limitText);
        this.operateEdit = (EditText) findViewById(R.id.operateEidt);
        this.operateText = (TextView) findViewById(R.id.operateText);
        this.confirmButton = (Button) findViewById(R.id.confrimBtn);
        this.clearButton = (Button) findViewById(R.id.ETFFund_ClearButton);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Advances the flow only when the new appropriateness flow is enabled, this screen is its
        // current callback and the flow reports having navigated away.
        if (!AppConfig.isNewAppropriateness() || !AppropriatenessFlow.getInstance().isCallbackCurrent((AppropriatenessFlow.FlowListener) this) || !AppropriatenessFlow.getInstance().isNavigatedAway()) {
            return;
        }
        AppropriatenessFlow.getInstance().advance();
    }

    private void initView() {
        this.header.setup(this, this);
        // Any mark other than 0, 1 or 2 keeps the layout's own label texts.
        switch (this.mark) {
            case 0:
                setBuyLabels();
                break;
            case 1:
                setRedeemLabels();
                break;
            case 2:
                setSubscribeLabels();
                break;
        }
        // Spinner rows follow TradeSession.accounts index for index. Row i shows the market name
        // of accounts[i][0] and the number accounts[i][1]. getAccountInfo relies on this when it
        // reads the selection back as an array index.
        String[] accounts = new String[TradeSession.accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            accounts[i] = TradeSession.getMarketName(TradeSession.accounts[i][0]) + " " + TradeSession.accounts[i][1];
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, accounts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.accountSpinner.setAdapter(adapter);
        this.codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Query fund info once a full 6-digit code is entered
                if (s.length() == 6) {
                    LOFFundEntrust.this.queryFundInfo();
                } else {
                    // Any other length clears the name, limit and amount. The available field
                    // keeps its value until reset or the next limit reply.
                    LOFFundEntrust.this.clearFields();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A code shorter than 6 is reported before an empty amount; only when both checks
                // pass does the confirm dialog open.
                if (LOFFundEntrust.this.codeEdit.getText().toString().length() < 6) {
                    LOFFundEntrust.this.showMessage("请输入完整代码");
                } else if (LOFFundEntrust.this.operateEdit.getText().toString().equals("")) {
                    LOFFundEntrust.this.showMessage("请输入份额");
                } else {
                    LOFFundEntrust.this.submitOrder();
                }
            }
        });
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOFFundEntrust.this.reset();
            }
        });
        // Set after the watcher is attached, so a preset 6-digit code starts the fund query at
        // once.
        if (!TextUtils.isEmpty(this.codes)) {
            this.codeEdit.setText(this.codes);
        }
    }

    private void setBuyLabels() {
        this.limitText.setText("申购上限：");
        this.operateText.setText("申购金额：");
        this.confirmButton.setText("申购");
    }

    private void setRedeemLabels() {
        this.limitText.setText("赎回上限：");
        this.operateText.setText("赎回份额：");
        this.confirmButton.setText("赎回");
    }

    private void setSubscribeLabels() {
        this.limitText.setText("认购上限：");
        this.operateText.setText("认购金额：");
        this.confirmButton.setText("认购");
    }

    private void clearFields() {
        this.limitEdit.setText("");
        this.codeNameEdit.setText("");
        this.operateEdit.setText("");
    }

    /**
     * Clearing codeEdit also fires the watcher with length 0, which runs clearFields as well.
     */
    private void reset() {
        this.codeEdit.setText("");
        this.limitEdit.setText("");
        this.codeNameEdit.setText("");
        this.operateEdit.setText("");
        this.canEdit.setText("");
    }

    private void submitOrder() {
        // For a mark outside 0–2 the dialog body is empty.
        String message = buildConfirmMessage();
        CommonDialog dialog = new CommonDialog();
        dialog.setMessage(this.markName);
        dialog.setContentText(message);
        dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                // Only with LOF details enabled and mark 0 or 2 does the details dialog come
                // first. Its confirm sends the risk report, with "4" for mark 2 and "3" for mark
                // 0, and then runs the check with flag "1".
                if (AppConfig.isSupportLofFundDetails() && (LOFFundEntrust.this.mark == 0 || LOFFundEntrust.this.mark == 2)) {
                    if (LOFFundEntrust.this.tradeHelper == null) {
                        LOFFundEntrust.this.tradeHelper = new LofFundDialog(LOFFundEntrust.this);
                    }
                    LOFFundEntrust.this.tradeHelper.show(LOFFundEntrust.this.codeNameEdit.getText().toString(), LOFFundEntrust.this.codeEdit.getText().toString(), new CommonDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            AppropriatenessFlow.getInstance().sendRiskReport(LOFFundEntrust.this.codeEdit.getText().toString(), LOFFundEntrust.this.codeNameEdit.getText().toString(), "27", LOFFundEntrust.this.mark == 2 ? "4" : "3", LOFFundEntrust.this.getAccountInfo()[0], TradeConfig.accountNumber, TradeConfig.accountType);
                            LOFFundEntrust.this.checkAppropriateness("1");
                        }
                    });
                    return;
                }
                // Otherwise the check runs with no flag.
                LOFFundEntrust.this.checkAppropriateness(null);
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showDialog(this);
    }

    private void checkAppropriateness(String warningCheck) {
        // Mark 1 always skips the flow and sends the order directly, as does any mark when the new
        // flow is disabled.
        if (AppConfig.isNewAppropriateness() && (this.mark == 0 || this.mark == 2)) {
            // The shared flow is reset, then started for this code and account with "3" for mark 0
            // or "4" for mark 2, and then given the flag. No order is sent here; sendEntrust runs
            // from onShowMessage.
            AppropriatenessFlow.getInstance().reset();
            AppropriatenessFlow.getInstance().startFlow(this, this, this.codeEdit.getText().toString(), getAccountInfo()[0], getAccountInfo()[1], "27", this.mark == 0 ? "3" : "4", "0");
            AppropriatenessFlow.getInstance().setRequestFlag(warningCheck);
            return;
        }
        sendEntrust(null);
    }

    protected String buildConfirmMessage() {
        if (this.mark == 0) {
            return buildMessage("申购金额: ");
        }
        if (this.mark == 1) {
            return buildMessage("赎回份额: ");
        }
        if (this.mark == 2) {
            return buildMessage("认购金额: ");
        }
        return "";
    }

    /**
     * Builds three lines: the account row text, the code, and the amount under the given label. A
     * null spinner selection gives an empty account.
     */
    private String buildMessage(String amountLabel) {
        StringBuilder result = new StringBuilder();
        String accountContent = this.accountSpinner.getSelectedItem() == null ? "" : this.accountSpinner.getSelectedItem().toString();
        String code = this.codeEdit.getText().toString();
        String amount = this.operateEdit.getText().toString();
        result.append("股东帐号: ").append(accountContent).append("\n");
        result.append("基金代码: ").append(code).append("\n");
        result.append(amountLabel).append(amount).append("\n");
        return result.toString();
    }

    private void queryFundInfo() {
        getAccountInfo();
        String code = this.codeEdit.getText().toString();
        // Query 11102 carries the code in field 1036; its reply supplies the account in field 1021
        // and the name in field 1037.
        QueryResult result = TradeSession.createQuery(String.valueOf(11102)).put("1003", "0").put("1036", code);
        Packet packet = new Packet(result.build());
        this.queryRequest = new TradeRequest(new Packet[]{packet});
        registRequestListener(this.queryRequest);
        sendRequest(this.queryRequest, true);
    }

    private void queryAccountDetail() {
        String accountNo = getAccountInfo()[0];
        String accountType = getAccountInfo()[1];
        String code = this.codeEdit.getText().toString();
        String type = "74";
        // Limit query kind per mark: 0 gives "74", 1 gives "75", 2 gives "73", and any other mark
        // keeps "74"; the value then passes through limitKind.
        switch (this.mark) {
            case 0:
                type = "74";
                break;
            case 1:
                type = "75";
                break;
            case 2:
                type = "73";
                break;
        }
        QueryResult result = TradeSession.createQuery(String.valueOf(12124)).put("1026", limitKind(type)).put("1021", accountNo).put("1019", accountType).put("1036", code).put("1041", "").put("1221", "").put("1028", "");
        Packet packet = new Packet(result.build());
        this.accountRequest = new TradeRequest(new Packet[]{packet});
        registRequestListener(this.accountRequest);
        sendRequest(this.accountRequest, true);
    }

    private void sendEntrust(String msg) {
        String[] accountInfo = getAccountInfo();
        String account = accountInfo[0];
        String accountType = accountInfo[1];
        String code = this.codeEdit.getText().toString();
        String type = "0";
        // Order kind per mark: 0 gives "2", 1 gives "3", 2 gives "1", and any other mark sends
        // "0", after passing through entrustKind. For mark 1 with amount 100, the packet carries
        // 1026 = "3" and 1040 = "100".
        switch (this.mark) {
            case 0:
                type = "2";
                break;
            case 1:
                type = "3";
                break;
            case 2:
                type = "1";
                break;
        }
        String amount = this.operateEdit.getText().toString();
        QueryResult result = TradeSession.createQuery("12896").put("1026", entrustKind(type)).put("1021", account).put("1019", accountType).put("1036", code).put("1040", amount).put("1041", "").put("2315", "");
        // A message from the appropriateness flow travels in field 6225; direct orders leave it
        // out.
        if (msg != null) {
            result.put("6225", msg);
        }
        Packet pck = new Packet(result.build());
        this.entrustRequest = new TradeRequest(new Packet[]{pck});
        registRequestListener(this.entrustRequest);
        sendRequest(this.entrustRequest, true);
    }

    /** The limit query's (12124) kind 1026, given the one of this screen's mark. */
    protected String limitKind(String type) {
        return type;
    }

    /** The order's (12896) kind 1026, given the one of this screen's mark. */
    protected String entrustKind(String type) {
        return type;
    }

    private String[] getAccountInfo() {
        // ArrayAdapter ids equal positions, so the selected id indexes accounts directly. With no
        // accounts, three empty strings are returned instead.
        int pos = (int) this.accountSpinner.getSelectedItemId();
        return TradeSession.accounts.length == 0 ? new String[]{"", "", ""} : TradeSession.accounts[pos];
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        // The base class sees every reply first; a reply without a packet is ignored here.
        super.handleResponse(request, response);
        Packet pck = ((TradeResponse) response).getPacket();
        if (pck != null) {
            // Requests are matched by reference, so a reply to an earlier request of the same kind
            // that has since been replaced matches no branch.
            if (request == this.queryRequest) {
                QueryResult result = QueryResult.parse(pck.getData());
                if (result.isSuccess() && result.getRowCount() > 0) {
                    String account = result.getString(0, "1021");
                    int length = TradeSession.accounts.length;
                    // Select the matching account, stopping at one flagged "1"
                    for (int i = 0; i < length; i++) {
                        // Each account whose number equals the reply's is selected in turn. The
                        // first one flagged "1" ends the loop; otherwise the last match stays
                        // selected. With matches at 1 (flagged) and 3, index 1 stays selected;
                        // with neither flagged, index 3 does.
                        if (TradeSession.accounts[i][0].equals(account)) {
                            String flag = TradeSession.accounts[i][2];
                            if (flag != null && flag.equals("1")) {
                                this.accountSpinner.setSelection(i);
                                break;
                            }
                            this.accountSpinner.setSelection(i);
                        }
                    }
                    this.codeNameEdit.setText(result.getString(0, "1037"));
                    // Runs after the selection, so getAccountInfo gives the limit query the
                    // account just chosen.
                    queryAccountDetail();
                }
            } else if (request == this.balanceRequest) {
                QueryResult result = QueryResult.parse(pck.getData());
                if (result.isSuccess() && result.getRowCount() > 0) {
                    this.canEdit.setText(result.getString(0, "1078"));
                }
            } else if (request == this.accountRequest) {
                QueryResult result = QueryResult.parse(pck.getData());
                if (result.isSuccess() && result.getRowCount() > 0) {
                    // Fills the limit from field 1462 and the available amount from field 1078; a
                    // failed or empty reply leaves both unchanged.
                    this.limitEdit.setText(result.getString(0, "1462"));
                    this.canEdit.setText(result.getString(0, "1078"));
                }
            } else if (request == this.entrustRequest) {
                QueryResult result = QueryResult.parse(pck.getData());
                if (result.isSuccess()) {
                    // Success shows the contract number from field 1042, passing true as the
                    // second argument; failure shows the server's message.
                    showMessage("　　委托请求提交成功。合同号为：" + result.getString(0, "1042"), true);
                } else {
                    showMessage(result.getMessage());
                }
            }
        }
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        // Only the header item tagged 0 acts, by closing the screen; both paths return false.
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
            return false;
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.title = this.markName;
        config.style = 40;
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState type) {
        super.applyTheme(type);
        this.header.refresh();
    }

    public void onPageSelected(int step) {
    }

    @Override
    public void onPass(String resultDes) {
        if (resultDes != null) {
            showMessage(resultDes);
        }
    }

    @Override
    public void initCategory() {
        // Reports that the appropriateness check stopped on a network or interface error; no order
        // is sent.
        showMessage("网络或接口异常，适当性检查中断");
    }

    @Override
    public void onShowMessage(String message) {
        sendEntrust(message);
    }
}
