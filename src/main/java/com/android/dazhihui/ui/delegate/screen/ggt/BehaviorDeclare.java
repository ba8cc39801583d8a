/*
 * Collects a declaration against a security: a five-digit code, shareholder account, business
 * type, declaration type, action code and quantity, and sends it as a trade request once a dialog
 * confirms it. The init method builds views, then data, then listeners. The data step picks the
 * spinner label and code arrays from the app market flag and marketType, and loads accounts either
 * from GgtTradeMenu or through an asynchronous query. Entering five digits or returning from
 * BehaviorInfo fires a code lookup, and its reply fills the name and selects an account.
 * handleResponse tells replies apart by comparing the request against the three stored request
 * fields.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;

public class BehaviorDeclare extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private Spinner accountSpinner;
    private EditText stockCodeEdit;
    private Button searchButton;
    private EditText stockNameEdit;
    private Spinner businessTypeSpinner;
    private Spinner declareTypeSpinner;
    private EditText behaviorCodeEdit;
    private EditText declareNumEdit;
    private Button okButton;
    private LinearLayout declareNumLayout;

    private DzhHeader header;
    /**
     * Read from the "sh_sz_type" extra; it stays 0 when the extra is absent. In this screen 0 goes
     * with market "17" and 1 with market "21".
     */
    private int marketType;

    /**
     * One row per shareholder account: [0] market code, [1] account number and, when built from
     * the account query, [2] a flag where "1" marks the preferred account. A null value means no
     * accounts are loaded yet or none were found.
     */
    private String[][] accountList;
    /**
     * Labels and codes are parallel arrays indexed by spinner position, so any change must keep
     * both at the same length and order.
     */
    private String[] businessTypeNames = {"H63-公司收购", "H64-公开招股", "H65-供股行权", "H66-红利现金选择权"};
    private String[] declareTypeNames = {"申报", "撤销", "查询"};
    private String[] businessTypeCodes = {"H63", "H64", "H65", "H66"};
    private String[] declareTypeCodes = {"0", "1", "2"};

    /**
     * The last code sent to the lookup, set by the text watcher, the search button and
     * onActivityResult.
     */
    private String stockCode = "";

    /**
     * The three request fields are kept so handleResponse can match each reply by identity to the
     * call that sent it.
     */
    private TradeRequest stockInfoRequest;
    private TradeRequest accountRequest;
    private TradeRequest submitRequest;

    private Button clearButton;

    @Override
    public void init(Bundle savedInstanceState) {
        // Views must exist before initData, and listeners are bound last so the setup writes to
        // the code field do not trigger the text watcher.
        super.init(savedInstanceState);
        this.setContentView(R.layout.hgt_behaviordeclare_layout);
        this.initViews();
        this.initData();
        this.bindListeners();
    }

    private void initViews() {
        this.header = (DzhHeader) findViewById(R.id.behaviordeclare_mainmenu_upbar);
        this.header.setup(this, this);
        this.accountSpinner = (Spinner) findViewById(R.id.behavior_sp_account);
        this.stockCodeEdit = (EditText) findViewById(R.id.behavior_code);
        this.stockNameEdit = (EditText) findViewById(R.id.behavior_codeName);
        this.searchButton = (Button) findViewById(R.id.behavior_search);
        // Under this market flag only the button label changes; the click still opens
        // BehaviorInfo.
        if (AppConfig.getMarketFlag() == 8615) {
            this.searchButton.setText("通知信息");
        }
        this.declareNumLayout = (LinearLayout) findViewById(R.id.behavior_declareNumLayout);
        this.businessTypeSpinner = (Spinner) findViewById(R.id.behavior_bussiness_type);
        this.declareTypeSpinner = (Spinner)findViewById(R.id.behavior_declare_type);
        this.behaviorCodeEdit = (EditText) findViewById(R.id.behavior_behaviorCode);
        this.declareNumEdit = (EditText) findViewById(R.id.behavior_declareNum);
        this.okButton = (Button) findViewById(R.id.behavior_ok);
        this.clearButton = (Button) findViewById(R.id.behavior_clear);
    }

    private void initData() {
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            this.marketType = extras.getInt("sh_sz_type");
        }
        // The text watcher is not attached yet, so clearing the code here does not clear the
        // detail fields by itself; that is why clearDetailFields is called directly next.
        this.clearStockCode();
        this.clearDetailFields();
        // For these flags the cancel entry "1" is dropped. Code "2" then sits at index 1, which is
        // why later checks compare the code and never the position.
        if (AppConfig.getMarketFlag() == 8661 || AppConfig.getMarketFlag() == 8626
                || AppConfig.getMarketFlag() == 8659 || AppConfig.getMarketFlag() == 8646) {
            this.declareTypeNames = new String[2];
            this.declareTypeCodes = new String[2];
            this.declareTypeNames[0] = "申报";
            this.declareTypeNames[1] = "查询";
            this.declareTypeCodes[0] = "0";
            this.declareTypeCodes[1] = "2";
        }
        if (this.marketType == 1) {
            // With flag 8661, marketType 1 keeps four entries but reorders the codes, so position
            // 1 maps to H65 instead of H64. Any other flag cuts the list to three entries and
            // drops H65.
            if (AppConfig.getMarketFlag() == 8661) {
                this.businessTypeNames[0] = "收购保管";
                this.businessTypeNames[1] = "供股申报业务";
                this.businessTypeNames[2] = "红利选择权申报";
                this.businessTypeNames[3] = "公开配售申报业务 ";
                this.businessTypeCodes[0] = "H63";
                this.businessTypeCodes[1] = "H65";
                this.businessTypeCodes[2] = "H66";
                this.businessTypeCodes[3] = "H64";
            } else {
                this.businessTypeNames = new String[3];
                this.businessTypeCodes = new String[3];
                this.businessTypeNames[0] = "收购保管";
                this.businessTypeNames[1] = "配股认购";
                this.businessTypeNames[2] = "红利选择权申报";
                this.businessTypeCodes[0] = "H63";
                this.businessTypeCodes[1] = "H64";
                this.businessTypeCodes[2] = "H66";
            }
        }
        // With this flag the accounts arrive later through handleResponse, so the spinner has no
        // adapter and accountList stays null until that reply.
        if (AppConfig.getMarketFlag() == 8659) {
            this.queryAccounts();
        } else {
            this.accountList = GgtTradeMenu.getShareholderAccounts(this.marketType);
            // A null result is retried once after GgtTradeMenu.splitRecordsByType(). If it is
            // still null, loadAccounts disables the spinner.
            if (this.accountList == null) {
                GgtTradeMenu.splitRecordsByType();
                this.accountList = GgtTradeMenu.getShareholderAccounts(this.marketType);
            }
            this.loadAccounts(this.accountList);
        }
        ArrayAdapter<String> businessTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, this.businessTypeNames);
        businessTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.businessTypeSpinner.setAdapter(businessTypeAdapter);
        this.businessTypeSpinner.setSelection(0);
        ArrayAdapter<String> declareTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, this.declareTypeNames);
        declareTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.declareTypeSpinner.setAdapter(declareTypeAdapter);
        this.declareTypeSpinner.setSelection(0);
        // Selecting the query code "2" hides the quantity row. confirmDeclare and submitOrder also
        // skip the quantity for that code.
        this.declareTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                if (BehaviorDeclare.this.declareTypeCodes[position].equals("2")) {
                    BehaviorDeclare.this.declareNumLayout.setVisibility(View.GONE);
                } else {
                    BehaviorDeclare.this.declareNumLayout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Each item reads as the market name from TradeSession followed by the account number.
     * Position i in the spinner is row i of accountList, and later lookups rely on that.
     */
    private void loadAccounts(String[][] accounts) {
        if (accounts != null) {
            String[] items = new String[accounts.length];
            for (int i = 0; i < items.length; i++) {
                items[i] = TradeSession.getMarketName(accounts[i][0]) + " " + accounts[i][1];
            }
            ArrayAdapter<String> adp = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
            adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.accountSpinner.setAdapter(adp);
            this.accountSpinner.setSelection(0);
        } else {
            this.accountSpinner.setEnabled(false);
        }
    }

    private void bindListeners() {
        // Capping the field at five characters means the watcher sees a length of exactly 5 only
        // when the code is complete.
        this.stockCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        this.stockCodeEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // A complete code stores the code, hides the keyboard and sends the lookup. Any
                // other length, including the empty text set by clearStockCode, wipes name, action
                // code and quantity, so stale details never stay beside a partial code.
                if (s.length() == 5) {
                    BehaviorDeclare.this.stockCode = s.toString();
                    ((InputMethodManager) BehaviorDeclare.this.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            BehaviorDeclare.this.stockCodeEdit.getWindowToken(), 0);
                    BehaviorDeclare.this.queryStockInfo(false);
                } else {
                    clearDetailFields();
                }
            }
        });
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BehaviorDeclare.this, BehaviorInfo.class);
                Bundle bundle = new Bundle();
                // The current field text is sent to BehaviorInfo even when it is shorter than five
                // characters or empty.
                BehaviorDeclare.this.stockCode = BehaviorDeclare.this.stockCodeEdit.getText().toString();
                bundle.putString("code", BehaviorDeclare.this.stockCode);
                bundle.putInt("sh_sz_type", BehaviorDeclare.this.marketType);
                // The account extras are added only when an account row exists. The selected
                // spinner position indexes accountList directly.
                if (BehaviorDeclare.this.accountList != null && BehaviorDeclare.this.accountList.length > 0) {
                    bundle.putString("AccountType", BehaviorDeclare.this.accountList[BehaviorDeclare.this.accountSpinner.getSelectedItemPosition()][0]);
                    bundle.putString("AccountCode", BehaviorDeclare.this.accountList[BehaviorDeclare.this.accountSpinner.getSelectedItemPosition()][1]);
                }
                intent.putExtras(bundle);
                // The reply comes back through onActivityResult.
                BehaviorDeclare.this.startActivityForResult(intent, 100);
            }
        });
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BehaviorDeclare.this.confirmDeclare();
            }
        });
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BehaviorDeclare.this.clearStockCode();
            }
        });
    }

    /**
     * Builds a 12670 query carrying the code under "1036", the market under "1021" and "3" under
     * "2315". GgtTradeMenu.applyAccountType adds the marketType-specific account fields before the
     * packet is built. The isAddMarket argument is not read.
     */
    private void queryStockInfo(Boolean isAddMarket) {
        if (this.stockCode != null) {
            String market;
            if (this.marketType == 1) {
                market = "21"; // 深港通
            } else {
                market = "17"; // 沪港通
            }
            // 12670代码查询
            QueryResult res = TradeSession.createQuery("12670").put("1036", this.stockCode).put("1021", market).put("2315", "3");
            GgtTradeMenu.applyAccountType(marketType, res);
            Packet[] packets = new Packet[1];
            packets[0] = new Packet(res.build());
            this.stockInfoRequest = new TradeRequest(packets);
            this.registRequestListener(this.stockInfoRequest);
            this.sendRequest(this.stockInfoRequest);
        }
    }

    /**
     * Sends an 11154 query with no parameters; its reply fills accountList in handleResponse.
     */
    private void queryAccounts() {
        QueryResult res = TradeSession.createQuery("11154");
        Packet[] packets = new Packet[1];
        packets[0] = new Packet(res.build());
        this.accountRequest = new TradeRequest(packets);
        this.registRequestListener(this.accountRequest);
        this.sendRequest(this.accountRequest);
    }

    /**
     * Checks run in order: code length, then the fields required by the declaration type, then
     * that accounts exist. Only when all pass does it build the summary and show the confirmation
     * dialog. For example, with the query type "2" a blank quantity is accepted, while "0" rejects
     * it.
     */
    private void confirmDeclare() {
        if (this.stockCodeEdit.getText().length() < 5) {
            this.showMessage("请输入5位股票代码。");
            return;
        } else {
            if (this.declareTypeCodes[this.declareTypeSpinner.getSelectedItemPosition()].equals("2")) {
                if (this.stockCodeEdit.getText().toString().equals("")
                        || this.behaviorCodeEdit.getText().toString().equals("")) {
                    this.showMessage("请输入股票代码、行为代码。");
                    return;
                }
            } else {
                if (this.stockCodeEdit.getText().toString().equals("")
                        || this.behaviorCodeEdit.getText().toString().equals("")
                        || this.declareNumEdit.getText().toString().equals("")) {
                    this.showMessage("请输入股票代码、行为代码、申报数量。");
                    return;
                }
            }
            if (accountList == null || accountList.length == 0) {
                this.showMessage("没有股东账号，无法完成委托。");
            } else {
                // The summary reads every value from the current widgets, so it matches what
                // submitOrder reads when the user confirms.
                String message = "";
                if (this.accountList != null) {
                    message += "股东账号:" + this.accountList[this.accountSpinner.getSelectedItemPosition()][1] + "\n";
                }
                message += "证券代码:" + this.stockCodeEdit.getText().toString() + "\n";
                message += "证券名称:" + this.stockNameEdit.getText().toString() + "\n";
                message += "业务类型:" + this.businessTypeNames[this.businessTypeSpinner.getSelectedItemPosition()] + "\n";
                message += "申报类型:" + this.declareTypeNames[this.declareTypeSpinner.getSelectedItemPosition()] + "\n";
                message += "公司行为代码:" + this.behaviorCodeEdit.getText().toString() + "\n";
                // The quantity line is left out for the query type, matching the hidden quantity
                // row.
                if (this.declareTypeCodes[this.declareTypeSpinner.getSelectedItemPosition()].equals("2")) {
                } else {
                    message += "申报数量:" + this.declareNumEdit.getText().toString() + "\n";
                }
                message += "是否确认申报？";
                final CommonDialog dialog = new CommonDialog();
                dialog.setMessage("委托确认");
                dialog.setContentText(message);
                dialog.setConfirmButton("确认", new CommonDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        // submitOrder must run first because it reads the widgets synchronously
                        // into the request. Clearing the code first would fire the watcher and
                        // send blank action code and quantity fields.
                        submitOrder();
                        clearStockCode();
                    }
                });
                dialog.setCancelButton("取消", null);
                dialog.showDialog(this);
            }
        }
    }

    /**
     * Because the text watcher is attached, setting empty text also triggers clearDetailFields.
     */
    private void clearStockCode() {
        this.stockCodeEdit.setText("");
    }

    private void clearDetailFields() {
        this.stockNameEdit.setText("");
        this.behaviorCodeEdit.setText("");
        this.declareNumEdit.setText("");
    }

    /**
     * Sends a 12772 request. The account's market code goes under "1021", the account number under
     * "1019", the code under "1036", the action code under "6034", the business code under "1738",
     * the declaration code under "6035" and the quantity under "6036". For the query type "2" the
     * quantity is sent as an empty string.
     */
    private void submitOrder() {
        if (this.accountList != null && this.accountList.length != 0) {
            String declareNum = "";
            if (!this.declareTypeCodes[this.declareTypeSpinner.getSelectedItemPosition()].equals("2")) {
                declareNum = this.declareNumEdit.getText().toString();
            }
            String code = this.stockCodeEdit.getText().toString();
            QueryResult res = TradeSession.createQuery("12772")
                    .put("1021", this.accountList[this.accountSpinner.getSelectedItemPosition()][0])
                    .put("1019", this.accountList[this.accountSpinner.getSelectedItemPosition()][1])
                    .put("1036", code)
                    .put("6034", this.behaviorCodeEdit.getText().toString())
                    .put("1738", this.businessTypeCodes[this.businessTypeSpinner.getSelectedItemPosition()])
                    .put("6035", this.declareTypeCodes[this.declareTypeSpinner.getSelectedItemPosition()])
                    .put("6036", declareNum)
                    .put("2315", "3");
            GgtTradeMenu.applyAccountType(this.marketType, res);
            Packet[] packets = new Packet[1];
            packets[0] = new Packet(res.build());
            this.submitRequest = new TradeRequest(packets);
            this.registRequestListener(this.submitRequest);
            this.sendRequest(this.submitRequest);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The lookup is sent before the field is set. Setting the code then runs the watcher, and
        // the action code is written after it, so a watcher clear cannot wipe the value returned
        // from BehaviorInfo.
        if (resultCode == 100) {
            this.stockCode = data.getExtras().getString("code");
            this.queryStockInfo(false);
            this.stockCodeEdit.setText(this.stockCode);
            this.behaviorCodeEdit.setText(data.getExtras().getString("behaviorCode"));
            String bussType = data.getExtras().getString("bussType");
            int bussTypeIndex = -1;
            // The loop scans the whole array, so the last match wins. If the returned business
            // code is not offered for this market setup, the spinner keeps its current selection.
            for (int i = 0; i < this.businessTypeCodes.length; i++) {
                if (this.businessTypeCodes[i].equals(bussType)) {
                    bussTypeIndex = i;
                }
            }
            if (bussTypeIndex != -1) {
                this.businessTypeSpinner.setSelection(bussTypeIndex);
            }
        }
    }

    public void onStatusChanged(int status) {

    }

    @Override
    public void handleResponse(Request2 r, Response2 response) {
        super.handleResponse(r, response);
        TradeResponse tradeResponse = (TradeResponse) response;
        Packet function = tradeResponse.getPacket();
        // The body runs only when this helper returns true for the reply packet.
        if (Packet.showFailToastIfNull(function, this)) {
            if (r == this.accountRequest) {
                QueryResult res = QueryResult.parse(function.getData());
                if (!res.isSuccess()) {
                    this.showMessage(res.getMessage());
                } else {
                    // Two passes over the rows: the first counts accounts whose "1021" matches the
                    // market for marketType (0 with "17", 1 with "21"); the second fills an array
                    // of exactly that size. For example, rows with 17, 21 and 17 under marketType
                    // 0 give line = 2 and a two-row array.
                    int count = res.getRowCount();
                    String[][] accountList;
                    int line = 0;
                    for (int i = 0; i < count; i++) {
                        String acType = Functions.nonNull(res.getString(i, "1021"));
                        if ((this.marketType == 0 && acType.equals("17"))
                                || (this.marketType == 1 && acType.equals("21"))) {
                            line++;
                        }
                    }
                    // When no matching account exists, a dialog is shown and the screen closes on
                    // either button. Confirming first opens GhGgtAuthorityActivity for this
                    // marketType.
                    if (line == 0) {
                        String msg = "";
                        if (this.marketType == 0) {
                            msg = "您还未开通沪港通权限！请先去开通权限。";
                        } else if (this.marketType == 1) {
                            msg = "您还未开通深港通权限！请先去开通权限。";
                        }
                        this.showDialog("", msg, "确定", "取消", new CommonDialog.DialogListener() {
                            // 确认
                            @Override
                            public void onListener() {
                                GhGgtAuthorityActivity.start(BehaviorDeclare.this, marketType);
                                finish();
                            }
                        }, new CommonDialog.DialogListener() {
                            // 取消
                            @Override
                            public void onListener() {
                                finish();
                            }
                        }, null);
                        return;
                    }
                    accountList = new String[line][3];
                    int j = 0;
                    for (int i = 0; i < count; i++) {
                        String acType = Functions.nonNull(res.getString(i, "1021"));
                        if ((this.marketType == 0 && acType.equals("17"))
                                || (this.marketType == 1 && acType.equals("21"))) {
                            accountList[j][0] = res.getString(i, "1021");
                            accountList[j][1] = res.getString(i, "1019");
                            accountList[j][2] = res.getString(i, "1394");
                            j++;
                        }
                    }
                    // The field is replaced only after the local array is fully filled, so
                    // confirmDeclare never sees a partly built list.
                    this.accountList = accountList;
                    this.loadAccounts(accountList);
                }
            } else if (r == this.stockInfoRequest) {
                QueryResult res = QueryResult.parse(function.getData());
                if (res.isSuccess()) {
                    // The lookup reply's "1021" market is matched against column 0 of each
                    // account. Rows that match with column 2 equal to "1" win at once.
                    String marketStr = res.getString(0, "1021");
                    // 选择到对应的股东账号
                    if (marketStr != null && this.accountList != null) {
                        boolean find = false;
                        int len = this.accountList.length;
                        for (int i = 0; i < len; i++) {
                            String zhMarketStr = this.accountList[i][0];
                            if (zhMarketStr.equals(marketStr)) {
                                String mainFlag = this.accountList[i][2];
                                if (mainFlag != null && mainFlag.equals("1")) {
                                    this.accountSpinner.setSelection(i);
                                    find = true;
                                    break;
                                } else {
                                    // This selection is not final. If no preferred row turns up,
                                    // the fallback loop below resets the spinner to the first
                                    // matching row. For example, rows [17,a,0], [21,b,0], [17,c,0]
                                    // with market 17 end on position 0, not 2.
                                    this.accountSpinner.setSelection(i);
                                }
                            }
                        }
                        if (!find) {
                            for (int i = 0; i < len; i++) {
                                String zhMarketStr = this.accountList[i][0];
                                if (zhMarketStr.equals(marketStr)) {
                                    this.accountSpinner.setSelection(i);
                                    break;
                                }
                            }
                        }
                    }
                    // The name is set on any successful reply, even when no account matched or
                    // accountList is still null.
                    this.stockNameEdit.setText(res.getString(0, "1037"));
                }
            } else if (r == this.submitRequest) {
                QueryResult res = QueryResult.parse(function.getData());
                if (!res.isSuccess()) {
                    this.showMessage(res.getMessage());
                } else {
                    // A message under "1208" takes precedence over the order number under "1042".
                    // When neither is present nothing is shown and the fields are kept.
                    String s = res.getString(0, "1208");
                    String entrustNo = res.getString(0, "1042");
                    if (s != null) {
                        this.showMessage(s + "");
                        this.clearStockCode();
                    } else if (entrustNo != null) {
                        this.showMessage("委托成功，委托编号：" + entrustNo + "。");
                        this.clearStockCode();
                    }
                }
            }
        }
    }

    @Override
    public boolean onHeaderButtonClick(View button) {
        // The tag holds the button's integer id; 0 closes the screen. Returning false is the same
        // for every button.
        int btnId = (Integer) button.getTag();
        if (btnId == 0) {
            this.finish();
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        String title = this.getResources().getString(R.string.SH_AND_HK_BEHAVIOR_DECLARE);
        headerConfig.style = 40;
        headerConfig.title = title;
        headerConfig.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState ss) {
        super.applyTheme(ss);
        // The header must already be set up by initViews or setHeader before a theme change
        // reaches this method.
        this.header.refresh();
    }
}
