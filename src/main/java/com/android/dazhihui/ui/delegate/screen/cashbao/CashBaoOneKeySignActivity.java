package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.domain.ElecSignInfo;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.AgreementDialog2;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.HtmlAgreementDialog;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.SettingsStore;
import com.android.dazhihui.R;

import java.util.ArrayList;

import org.json.JSONArray;

public class CashBaoOneKeySignActivity extends DelegateBaseActivity implements View.OnClickListener,
        AppropriatenessFlow.FlowListener, DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    public static int elecSignReadState = 1;
    public static int elecContractReadState = 1;
    private DzhHeader mHeader;
    private CashBaoSignState signInfo;
    private LinearLayout llElecContract;
    private LinearLayout llElecSign;
    private String authInfo;
    private boolean needReadTa;
    private TradeRequest contractRequest;
    private TradeRequest signRequest;
    private TradeRequest queryRequest;
    private TradeRequest submitRequest;
    private CheckBox cbTa = null;
    private CheckBox cbElecContract = null;
    private CheckBox cbElecSign = null;
    private CheckBox cbCashbaoMoney = null;
    private Button btnTaSign = null;
    private Button btnElecContract = null;
    private Button btnElecSign = null;
    private EditText etCashbaoMoney = null;
    private Button btnOneKeySign = null;
    private int requestSerial = 1;
    private int signType = 0;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            if (id == R.id.cb_ta) {
                if (AppConfig.getMarketFlag() == 8675 && CashBaoOneKeySignActivity.this.needReadTa && isChecked) {
                    CashBaoOneKeySignActivity.this.cbTa.setChecked(false);
                    CashBaoOneKeySignActivity.this.showToast("请先阅读相关协议");
                }
            } else if (id == R.id.cb_elec_contract) {
                if (CashBaoOneKeySignActivity.elecContractReadState == 1 && isChecked) {
                    CashBaoOneKeySignActivity.this.cbElecContract.setChecked(false);
                    CashBaoOneKeySignActivity.this.showToast("请先阅读相关协议");
                } else if (CashBaoOneKeySignActivity.elecContractReadState == 2 && isChecked) {
                    CashBaoOneKeySignActivity.this.cbElecContract.setChecked(false);
                    CashBaoOneKeySignActivity.this.showToast("还有协议尚未阅读");
                }
            } else if (id == R.id.cb_elec_sign && AppConfig.getMarketFlag() != 8675) {
                if (CashBaoOneKeySignActivity.elecSignReadState == 1 && isChecked) {
                    CashBaoOneKeySignActivity.this.cbElecSign.setChecked(false);
                    CashBaoOneKeySignActivity.this.showToast("请先阅读相关协议");
                } else if (CashBaoOneKeySignActivity.elecSignReadState == 2 && isChecked) {
                    CashBaoOneKeySignActivity.this.cbElecSign.setChecked(false);
                    CashBaoOneKeySignActivity.this.showToast("还有协议尚未阅读");
                }
            }
        }
    };

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        if (AppConfig.getMarketFlag() == 8675) {
            setContentView(R.layout.trade_cashbao_one_key_sign_layout_hengtai);
        } else {
            setContentView(R.layout.trade_cashbao_one_key_sign_layout);
        }
        this.mHeader = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.mHeader.setup(this, this);
        readIntent();
        initViews();
        initListeners();
    }

    private void initViews() {
        this.cbTa = (CheckBox) findViewById(R.id.cb_ta);
        this.cbElecContract = (CheckBox) findViewById(R.id.cb_elec_contract);
        this.cbElecSign = (CheckBox) findViewById(R.id.cb_elec_sign);
        this.cbCashbaoMoney = (CheckBox) findViewById(R.id.cb_cashbao_money);
        this.btnElecContract = (Button) findViewById(R.id.btn_elec_contract);
        this.btnElecSign = (Button) findViewById(R.id.btn_elec_sign);
        this.etCashbaoMoney = (EditText) findViewById(R.id.et_cashbao_money);
        this.btnOneKeySign = (Button) findViewById(R.id.btn_one_key_sign);
        this.llElecContract = (LinearLayout) findViewById(R.id.ll_elec_contract);
        this.llElecSign = (LinearLayout) findViewById(R.id.ll_elec_sign);
        if (AppConfig.getMarketFlag() == 8659) {
            this.llElecContract.setVisibility(View.GONE);
            this.llElecSign.setVisibility(View.GONE);
        }
        refreshSignState();
        setCheckListeners();
        if (AppConfig.getMarketFlag() == 8657) {
            this.cbTa.setText(getResources().getString(R.string.cashbao_open_hta));
        } else if (AppConfig.getMarketFlag() == 8626) {
            this.cbTa.setText(getResources().getString(R.string.cashbao_open_yfdta));
        } else if (AppConfig.getMarketFlag() == 8675) {
            this.btnTaSign = (Button) findViewById(R.id.btn_ta_sign);
        }
    }

    private void initListeners() {
        if (AppConfig.getMarketFlag() == 8675) {
            this.btnTaSign.setOnClickListener(this);
        }
        this.btnElecContract.setOnClickListener(this);
        this.btnElecSign.setOnClickListener(this);
        this.btnOneKeySign.setOnClickListener(this);
    }

    private void setCheckListeners() {
        this.cbTa.setOnCheckedChangeListener(this.checkedChangeListener);
        this.cbElecContract.setOnCheckedChangeListener(this.checkedChangeListener);
        this.cbElecSign.setOnCheckedChangeListener(this.checkedChangeListener);
    }

    private void refreshSignState() {
        if (this.signInfo.hasBankBinding && this.signInfo.extraFlag && this.signInfo.hasIdVerified
                && this.signInfo.hasTradePassword && AppConfig.getMarketFlag() != 8659) {
            showDialog("", "一键签约成功！", "确定", "", new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    CashBaoOneKeySignActivity.this.finish();
                }
            }, null, null);
        }
        if (this.signInfo.hasBankBinding) {
            this.needReadTa = false;
            this.cbTa.setEnabled(false);
            this.cbTa.setChecked(true);
        }
        if (this.signInfo.extraFlag && AppConfig.getMarketFlag() != 8659) {
            this.cbElecContract.setEnabled(false);
            this.cbElecContract.setChecked(true);
        }
        if (this.signInfo.hasIdVerified && AppConfig.getMarketFlag() != 8659) {
            this.cbElecSign.setEnabled(false);
            this.cbElecSign.setChecked(true);
        }
        if (this.signInfo.hasTradePassword) {
            this.cbCashbaoMoney.setEnabled(false);
            this.etCashbaoMoney.setEnabled(false);
            this.etCashbaoMoney.setFocusable(false);
            this.cbCashbaoMoney.setChecked(true);
        } else {
            if (AppConfig.getMarketFlag() == 8659) {
                this.etCashbaoMoney.setText("1000");
            } else {
                this.etCashbaoMoney.setText("100");
            }
            this.etCashbaoMoney.setSelection(this.etCashbaoMoney.getText().length());
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                this.signInfo = (CashBaoSignState) bundle.getSerializable("SignInfo");
            }
        }
        this.needReadTa = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppConfig.isNewAppropriateness()
                && AppropriatenessFlow.getInstance().isCallbackCurrent((AppropriatenessFlow.FlowListener) this)
                && AppropriatenessFlow.getInstance().isNavigatedAway()) {
            AppropriatenessFlow.getInstance().advance();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ta_sign) {
            showTaAgreement();
        } else if (id == R.id.btn_elec_contract) {
            this.signType = 1;
            requestAgreement(this.signType);
        } else if (id == R.id.btn_elec_sign) {
            this.signType = 2;
            requestAgreement(this.signType);
        } else if (id == R.id.btn_one_key_sign) {
            oneKeySign();
        }
    }

    public String getTipText() {
        String url = null;
        String html = SettingsStore.getInstance(this).getYyzString("TIP_JSON");
        if (!TextUtils.isEmpty(html)) {
            try {
                url = new JSONArray(html).getJSONObject(0).getJSONObject("data").getJSONArray("xjbyjqy").getJSONObject(0)
                        .getString("info");
            } catch (Exception e) {
                Functions.logException(e);
            }
        }
        return url;
    }

    private void showTaAgreement() {
        String pageUrl = getTipText();
        if (pageUrl != null) {
            LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_webview, null);
            ((MyWebVeiw) root.findViewById(R.id.webview)).loadUrl(pageUrl);
            final HtmlAgreementDialog dialog = new HtmlAgreementDialog();
            dialog.setCustomView(root);
            dialog.setConfirmButton("同意签署", new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    if (dialog.isChecked()) {
                        CashBaoOneKeySignActivity.this.needReadTa = false;
                    }
                }
            });
            dialog.setCancelButton("不同意", new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    if (CashBaoOneKeySignActivity.this.needReadTa) {
                        CashBaoOneKeySignActivity.this.needReadTa = true;
                    }
                }
            });
            dialog.showDialog(this);
        }
    }

    private void requestAgreement(int signType) {
        switch (signType) {
            case 1:
                requestElecContract();
                break;
            case 2:
                requestElecSign();
                break;
            default:
                break;
        }
    }

    private void requestElecContract() {
        QueryResult query = TradeSession.createQuery("12382").put("1026", "1").put("6002", this.signInfo.accountCode);
        Packet[] packets = {new Packet(query.build())};
        this.contractRequest = new TradeRequest(packets);
        registRequestListener(this.contractRequest);
        sendRequest(this.contractRequest, true);
    }

    private void requestElecSign() {
        QueryResult query = TradeSession.createQuery("12376").put("1026", "0").put("6002", this.signInfo.accountCode);
        Packet[] packets = {new Packet(query.build())};
        this.signRequest = new TradeRequest(packets);
        registRequestListener(this.signRequest);
        sendRequest(this.signRequest, true);
    }

    private void querySignState() {
        if (TradeSession.isLoggedIn()) {
            QueryResult query = TradeSession.createQuery("12796");
            Packet[] packets = {new Packet(query.build())};
            this.queryRequest = new TradeRequest(packets);
            registRequestListener(this.queryRequest);
            sendRequest(this.queryRequest, true);
        }
    }

    private void submitSign(String authInfo) {
        // One "0"/"1" flag per item: contract, TA, e-sign, reserve amount
        String fundflag;
        if (AppConfig.getMarketFlag() == 8659) {
            String flags1 = new StringBuilder().append("").append(this.signInfo.extraFlag ? "0" : "1").toString();
            String flags2 = new StringBuilder().append(flags1).append(this.cbTa.isChecked() && this.cbTa.isEnabled() ? "1" : "0").toString();
            String flags3 = new StringBuilder().append(flags2).append(this.signInfo.hasIdVerified ? "0" : "1").toString();
            fundflag = new StringBuilder().append(flags3).append(this.cbCashbaoMoney.isChecked() && this.cbCashbaoMoney.isEnabled() ? "1" : "0").toString();
        } else if (AppConfig.getMarketFlag() == 8675) {
            String flags1 = new StringBuilder().append("").append(this.cbElecContract.isChecked() && this.cbElecContract.isEnabled() ? "1" : "0").toString();
            String flags2 = new StringBuilder().append(flags1).append(this.cbTa.isChecked() && this.cbTa.isEnabled() ? "1" : "0").toString();
            String flags3 = new StringBuilder().append(flags2).append(this.signInfo.hasIdVerified ? "0" : "1").toString();
            fundflag = new StringBuilder().append(flags3).append(this.cbCashbaoMoney.isChecked() && this.cbCashbaoMoney.isEnabled() ? "1" : "0").toString();
        } else {
            String flags1 = new StringBuilder().append("").append(this.cbElecContract.isChecked() && this.cbElecContract.isEnabled() ? "1" : "0").toString();
            String flags2 = new StringBuilder().append(flags1).append(this.cbTa.isChecked() && this.cbTa.isEnabled() ? "1" : "0").toString();
            String flags3 = new StringBuilder().append(flags2).append(this.cbElecSign.isChecked() && this.cbElecSign.isEnabled() ? "1" : "0").toString();
            fundflag = new StringBuilder().append(flags3).append(this.cbCashbaoMoney.isChecked() && this.cbCashbaoMoney.isEnabled() ? "1" : "0").toString();
        }
        QueryResult query = TradeSession.createQuery("12962").put("1090", this.signInfo.accountCode)
                .put("1115", this.signInfo.accountName).put("1026", "0").put("1800", this.signInfo.branchName)
                .put("6155", fundflag).put("1396", this.requestSerial++)
                .put("1737", this.etCashbaoMoney.getText().toString());
        if (!TextUtils.isEmpty(authInfo)) {
            query.put("6225", authInfo);
        }
        Packet[] packets = {new Packet(query.build())};
        this.submitRequest = new TradeRequest(packets);
        registRequestListener(this.submitRequest);
        sendRequest(this.submitRequest, true);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        Packet packet = ((TradeResponse) response).getPacket();
        if (Packet.showFailToastIfNull(packet, this)) {
            if (request != this.signRequest && request != this.contractRequest) {
                if (request == this.queryRequest) {
                    QueryResult queryResult = QueryResult.parse(packet.getData());
                    if (!queryResult.isSuccess()) {
                        showToast(queryResult.getMessage());
                    } else if (queryResult.getRowCount() > 0) {
                        updateSignState(new CashBaoSignState(Functions.nonNull(queryResult.getString(0, "1090")),
                                Functions.nonNull(queryResult.getString(0, "1115")),
                                Functions.nonNull(queryResult.getString(0, "1800")),
                                "1".equals(queryResult.getString(0, "1863")), "1".equals(queryResult.getString(0, "6040")),
                                "1".equals(queryResult.getString(0, "6041")), "1".equals(queryResult.getString(0, "6154")),
                                "1".equals(queryResult.getString(0, "6156")), "1".equals(queryResult.getString(0, "1946"))));
                    }
                } else if (request == this.submitRequest) {
                    QueryResult queryResult = QueryResult.parse(packet.getData());
                    if (!queryResult.isSuccess()) {
                        showToast(queryResult.getMessage());
                        querySignState();
                    } else {
                        handleSignResult(queryResult);
                    }
                }
            } else {
                QueryResult elecResult = QueryResult.parse(packet.getData());
                if (!elecResult.isSuccess()) {
                    showToast(elecResult.getMessage());
                } else {
                    handleAgreementResult(elecResult);
                }
            }
        }
    }

    private void showTipDialog(String[] tips) {
        AgreementDialog2 dialog = new AgreementDialog2();
        dialog.setMessage(tips[0]);
        dialog.setContentText(tips[1]);
        dialog.setConfirmButton("确定", new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                CashBaoOneKeySignActivity.this.requestSerial = 1;
                if (AppConfig.isNewAppropriateness()) {
                    AppropriatenessFlow.getInstance().reset();
                    AppropriatenessFlow.getInstance()
                            .startFlow(CashBaoOneKeySignActivity.this, CashBaoOneKeySignActivity.this,
                            TextUtils.isEmpty(CashBaoOneKeySignActivity.this.signInfo.accountCode) ? ""
                            : CashBaoOneKeySignActivity.this.signInfo.accountCode, null, null, "8", "3", "2");
                } else {
                    CashBaoOneKeySignActivity.this.submitSign(null);
                }
            }
        });
        dialog.setCancelButton("取消", null);
        dialog.showDialog(this);
    }

    private void updateSignState(CashBaoSignState signInfo) {
        this.signInfo = signInfo;
        refreshSignState();
    }

    private void handleSignResult(QueryResult result) {
        String tip = result.getString(0, "1947");
        String message = result.getString(0, "1208");
        if (!TextUtils.isEmpty(tip)) {
            new AlertDialog.Builder(this).setTitle("提示信息").setMessage(tip)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    CashBaoOneKeySignActivity.this.submitSign(CashBaoOneKeySignActivity.this.authInfo);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else if (!TextUtils.isEmpty(message)) {
            new AlertDialog.Builder(this).setTitle(R.string.warn).setMessage(message)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    CashBaoOneKeySignActivity.this.querySignState();
                }
            }).show();
        }
    }

    private void handleAgreementResult(QueryResult result) {
        if (result.getRowCount() > 0) {
            String fundAccountCode = Functions.nonNull(result.getString(0, "1867"));
            String userName = Functions.nonNull(result.getString(0, "1090"));
            String identificationCode = Functions.nonNull(result.getString(0, "1115"));
            String bankInfo = Functions.nonNull(result.getString(0, "1864"));
            String bankSubInfo = Functions.nonNull(result.getString(0, "1865"));
            String capitalMode = Functions.nonNull(result.getString(0, "1800"));
            String fundAccountInfo = Functions.nonNull(result.getString(0, "1819"));
            String emailAddress = Functions.nonNull(result.getString(0, "1021"));
            ArrayList<CashBaoParcelInfo> singBeans = parseParcelInfo(fundAccountCode);
            openElecSign(new ElecSignInfo(userName, identificationCode, capitalMode, bankInfo, fundAccountInfo,
                    emailAddress, bankSubInfo, fundAccountCode, singBeans));
        }
    }

    private void openElecSign(ElecSignInfo elecSignInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("ElecSignInfo", elecSignInfo);
        bundle.putInt("SignType", this.signType);
        startScreen(CashBaoElecSignActivity.class, bundle);
    }

    private void oneKeySign() {
        if (AppConfig.getMarketFlag() == 8659 && this.signInfo.hasBankBinding && this.signInfo.extraFlag
                && this.signInfo.hasIdVerified && this.signInfo.hasTradePassword) {
            showToast("您已签约成功！");
        } else if (checkInput()) {
            if (AppConfig.getMarketFlag() == 8675) {
                String[] tips = AppropriatenessFlow.getInstance().parseFlags(this);
                if (tips != null && tips.length >= 2) {
                    showTipDialog(tips);
                }
            } else {
                this.requestSerial = 1;
                if (AppConfig.isNewAppropriateness()) {
                    AppropriatenessFlow.getInstance().reset();
                    AppropriatenessFlow.getInstance()
                            .startFlow(this, this, TextUtils.isEmpty(this.signInfo.accountCode) ? "" : this.signInfo.accountCode,
                            null, null, "8", "3", "2");
                } else {
                    submitSign(null);
                }
            }
        }
    }

    private boolean checkInput() {
        boolean valid = false;
        if (AppConfig.getMarketFlag() == 8675) {
            if (this.cbTa.isChecked() && this.cbElecContract.isChecked() && this.cbCashbaoMoney.isChecked()) {
                if (this.cbCashbaoMoney.isChecked() && this.cbCashbaoMoney.isEnabled()
                        && TextUtils.isEmpty(this.etCashbaoMoney.getText())) {
                    showMessage("请设置保留制度金额");
                } else {
                    valid = true;
                }
            } else {
                showMessage("请勾选需要一键签约的选项");
            }
        } else if (AppConfig.getMarketFlag() == 8659) {
            if (this.cbTa.isEnabled() && !this.cbTa.isChecked()) {
                showMessage("开通深TA尚未勾选，请先选再开通");
            } else if (this.cbCashbaoMoney.isEnabled() && !this.cbCashbaoMoney.isChecked()) {
                showMessage("设置保留金额尚未勾选，请先选再开通");
            } else if (this.cbCashbaoMoney.isEnabled() && this.cbCashbaoMoney.isChecked()) {
                if (TextUtils.isEmpty(this.etCashbaoMoney.getText())) {
                    showMessage("请" + getResources().getString(R.string.cashbao_set_cashbao_money));
                } else if (Functions.toFloat(this.etCashbaoMoney.getText().toString()) <= 0.0F) {
                    showMessage("设置的保留金额必须大于0");
                } else {
                    valid = true;
                }
            } else {
                valid = true;
            }
        } else if (this.cbTa.isChecked() && this.cbTa.isEnabled()
                || this.cbElecContract.isChecked() && this.cbElecContract.isEnabled()
                || this.cbElecSign.isChecked() && this.cbElecSign.isEnabled()
                || this.cbCashbaoMoney.isChecked() && this.cbCashbaoMoney.isEnabled()) {
            if (this.cbCashbaoMoney.isChecked() && this.cbCashbaoMoney.isEnabled()
                    && TextUtils.isEmpty(this.etCashbaoMoney.getText())) {
                showMessage("请" + getResources().getString(R.string.cashbao_set_cashbao_money));
            } else {
                valid = true;
            }
        } else {
            showMessage("请勾选需要一键签约的选项");
        }
        return valid;
    }

    // Entries are separated by '\u0002', four fields per agreement
    private ArrayList<CashBaoParcelInfo> parseParcelInfo(String signText) {
        ArrayList<CashBaoParcelInfo> singBeans = new ArrayList<>();
        String[] signs = signText.split("\\" + String.valueOf('\u0002'), -1);
        int count = signs.length / 4;
        for (int i = 0; i < count; i++) {
            singBeans.add(new CashBaoParcelInfo(signs[i * 4 + 0], signs[i * 4 + 1],
                    signs[i * 4 + 2], signs[i * 4 + 3]));
        }
        return singBeans;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.title = getResources().getString(R.string.CashBaoMenu_YJQY);
        config.style = 40;
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader mHead) {
        this.mHeader = mHead;
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    protected void applyTheme(ScreenState state) {
        super.applyTheme(state);
        this.mHeader.refresh();
    }

    @Override
    public void onPass(String message) {
        if (message != null) {
            showToast(message);
        }
    }

    @Override
    public void initCategory() {
        showToast("网络或接口异常，适当性检查中断");
    }

    @Override
    public void onShowMessage(String authInfo) {
        this.authInfo = authInfo;
        submitSign(authInfo);
    }
}
