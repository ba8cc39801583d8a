package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.domain.FundCommitmentData;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundEntrust;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.CustomMaxWidthTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.R;

import java.io.Serializable;
import java.util.ArrayList;

public class FundsCommitmentDetail extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {

    private Button confirmButton;

    private Button cancelButton;

    private DzhHeader header;

    private TextView tipsView;

    private CustomMaxWidthTextView fundNameView;

    private TextView fundCodeView;

    private TextView qsNameView;

    private TextView agreementNumView;

    private TextView riskLevelView;

    private TextView qsTypeView;

    private CheckBox checkBox;

    private LinearLayout agreementContainer;

    private String title;

    private TradeRequest commitmentRequest;

    private TradeRequest signRequest;

    private String generalInfo;

    private String callArg;

    private String qsCode;
    private String fundCode;
    private int mark;

    private ArrayList<AgreementItem> agreements;

    private boolean[] agreementRead;

    private int shShType;

    private LinearLayout topLinear;
    private boolean isElectric;
    private String account;
    private String accountType;
    private int retryCount = 1;//重发次数，确认重发时递增
    private String str6225;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.funds_commitemt_detail_activity);
        initViews();
        bindListeners();
        initData();
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    boolean b = true;
                    if (agreementRead != null) {
                        for (int i = 0; i < agreementRead.length; i++) {
                            if (!agreementRead[i]) {
                                b = false;
                                break;
                            }
                        }
                    }
                    if (!b) {
                        showToast("请先阅读协议内容。");
                        checkBox.setChecked(false);
                    } else {
                        checkBox.setChecked(true);
                    }
                }
            }
        });
    }

    private String protocolId;
    private String signType;

    private void initViews() {
        header = (DzhHeader) findViewById(R.id.header);
        tipsView = (TextView) findViewById(R.id.tv_tips);
        fundNameView = (CustomMaxWidthTextView) findViewById(R.id.tv_fundName);
        fundCodeView = (TextView) findViewById(R.id.tv_fundCode);
        qsNameView = (TextView) findViewById(R.id.tv_qsName);
        agreementNumView = (TextView) findViewById(R.id.tv_agreementNum);
        riskLevelView = (TextView) findViewById(R.id.tv_risklevel);
        qsTypeView = (TextView) findViewById(R.id.tv_qsType);
        agreementContainer = (LinearLayout) findViewById(R.id.BookFrame);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        topLinear = (LinearLayout) findViewById(R.id.top_linear);
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            int type = bundle.getInt("type");
            if (type == 2) {// type 为 2 时只查看协议，隐藏操作按钮
                confirmButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                checkBox.setVisibility(View.GONE);
            }
            title = bundle.getString("title");
            FundCommitmentData data = (FundCommitmentData) bundle.getSerializable("data");
            generalInfo = data.getGeneralInfo();
            callArg = data.getCallArg();
            qsCode = data.getQsCode();
            shShType = bundle.getInt("sh_sz_type");
            if (generalInfo != null) {
                agreements = parseAgreements(generalInfo);
            }

            protocolId = bundle.getString("id_protocol");
            signType = bundle.getString("id_signtype");
            mark = bundle.getInt("id_Mark");
            account = bundle.getString("id_account");
            accountType = bundle.getString("id_accounttype");
            str6225 = bundle.getString("str6225");
            isElectric = bundle.getBoolean("iselectric", false);
            if (mark == 12376) {
                topLinear.setVisibility(View.GONE);
                tipsView.setText("请仔细阅读以下相关协议文本，" + "若您已阅读并同意相关协议内容，请选择“同意签署”按钮，反之可点击“不同意”按钮退出。");
            } else {
                tipsView.setText(data.getTips());
                fundNameView.setText(data.getFundName());
                fundCode = data.getFundCode();
                fundCodeView.setText("(" + fundCode + ")");
                qsNameView.setText(data.getQsName());
                agreementNumView.setText(data.getAgreementNum());
                riskLevelView.setText(data.getRiskLevel());
                qsTypeView.setText(data.getQsType());
            }
        }
        header.setup(this, this);
        showAgreements();
    }

    private boolean isAgreed() {
        return checkBox.isChecked();
    }

    private void requestCommitment() {
        String funcNo = String.valueOf(12386);
        String fundCode = Functions.nonNull(this.fundCode);
        String qsCode = Functions.nonNull(this.qsCode);
        String callArg = Functions.nonNull(this.callArg);
        // 组包
        QueryResult result;
        result = TradeSession.createQuery(funcNo)
                .put("1090", fundCode)
                .put("1115", qsCode)
                .put("1026", "0")
                .put("1800", callArg)
                .put("1396", retryCount);
        byte[] content = result.build();
        Packet[] pack = new Packet[]{new Packet(content)};
        commitmentRequest = new TradeRequest(pack);
        registRequestListener(commitmentRequest);
        sendRequest(commitmentRequest, true);
    }

    private void showAgreements() {
        if (agreements != null && agreements.size() > 0) {
            final int size = agreements.size();
            agreementRead = new boolean[size];
            for (int i = 0; i < size; i++) {
                agreementRead[i] = false;
                final TextView itemView = new TextView(this);
                itemView.setTextSize(16);
                itemView.setTextColor(0xFF1688FD);
                itemView.setClickable(true);
                itemView.setText("《" + agreements.get(i).name + "》");
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        agreementRead[index] = true;
                        itemView.setTextColor(getResources().getColor(R.color.text_gray));
                        onAgreementClick(agreements.get(index));
                    }

                    private int index;

                    View.OnClickListener init(int index) {
                        this.index = index;
                        return this;
                    }
                }.init(i));
                agreementContainer.addView(itemView);
            }
        } else {
            if (AppConfig.getMarketFlag() == 8659 && mark == 12376) {
                if (shShType == 0) {
                    showMessage("无相关协议，不能正常开通沪港通权限。", true);
                } else {
                    showMessage("无相关协议，不能正常开通深港通权限。", true);
                }
            }
        }
    }

    public static class AgreementItem implements Serializable {
        public String id;
        public String name;
        public String type;
        public String content;
    }

    private void onAgreementClick(Object obj) {
        AgreementItem item = (AgreementItem) obj;
        if (item.type.equals("0")) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isneedsign", false);
            bundle.putSerializable("document", item);
            bundle.putSerializable("data", getIntent().getExtras().getSerializable("data"));
            startScreen(FundsSingleCommitmentDetail.class, bundle);
        } else if (item.type.equals("1")) {
            StockNavigator.openUrl(this, null, item.content, null);
        }
    }

    private void handleCommitmentResponse(QueryResult result) {
        String content = result.getString(0, "1208");
        String trace_no = result.getString(0, "1947");
        if (trace_no != null && !TextUtils.isEmpty(trace_no.trim())) {
            CommonDialog commonDialog = new CommonDialog();
            commonDialog.setContentText(trace_no);
            commonDialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    retryCount += 1;//重发订单必须+
                    requestCommitment();
                }
            });
            commonDialog.setCancelButton(getString(R.string.cancel), new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    retryCount = 1;
                }
            });
            commonDialog.setDismissListener(new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    retryCount = 1;
                }
            });
            commonDialog.showDialog(this);
        } else if (content != null) {
            if (!TextUtils.isEmpty(content.trim())) {
                showMessage(content, true);
            } else {
                showMessage("电子产品开通成功!", true);
            }
        } else {
            showMessage("电子产品开通成功!", true);
        }
    }

    private void requestSign(String str6225) {
        String funcNo = String.valueOf(12380);
        String protocol_id = Functions.nonNull(protocolId);
        String sign_type = Functions.nonNull(signType);
        String callArg = Functions.nonNull(this.callArg);
        // 组包
        QueryResult result = TradeSession.createQuery(funcNo)
                .put("1864", protocol_id)
                .put("1026", "0")
                .put("1021", "" + accountType)
                .put("1019", "" + account)
                .put("1800", callArg);
        if (str6225 != null) {
            result.put("6225", str6225);
        }
        byte[] content = result.build();
        Packet[] pack = new Packet[]{new Packet(content)};
        signRequest = new TradeRequest(pack);
        registRequestListener(signRequest);
        sendRequest(signRequest, true);
    }

    // 每 4 段为一条协议：名称、编号、类型、内容
    public static ArrayList<AgreementItem> parseAgreements(String data) {
        ArrayList<AgreementItem> result = new ArrayList<AgreementItem>();
        String[] array = data.split("\\" + String.valueOf('\u0002'), -1);
        int count = array.length / 4;
        for (int i = 0; i < count; i++) {
            AgreementItem item = new AgreementItem();
            item.name = array[i * 4 + 0];
            item.id = array[i * 4 + 1];
            item.type = array[i * 4 + 2];
            item.content = array[i * 4 + 3];
            //type=1 时 content 不能为空
            if (item.type.equals("1") && TextUtils.isEmpty(item.content)) {
                continue;
            } else {
                result.add(item);
            }
        }
        return result;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_confirm) {
            if (!isAgreed()) {
                showToast("\t\t请仔细阅读并接受相关条款");
                return;
            }
            if (mark == 12376) {
                requestSign(str6225);
            } else {
                requestCommitment();
            }
        } else if (id == R.id.btn_cancel) {
            finish();
        }
    }

    @Override
    public void handleResponse(Request2 request2, Response2 response2) {
        super.handleResponse(request2, response2);
        TradeResponse response = (TradeResponse) response2;
        Packet pack = response.getPacket();
        if (Packet.showFailToastIfNull(pack, this)) {
            if (request2 == commitmentRequest) {

                QueryResult result = QueryResult.parse(pack.getData());
                if (!result.isSuccess()) {
                    showToast(result.getMessage());
                } else {
                    handleCommitmentResponse(result);
                }
            } else if (request2 == signRequest) {
                QueryResult result = QueryResult.parse(pack.getData());
                if (!result.isSuccess()) {
                    showToast(result.getMessage());
                } else {
                    final String content = result.getString(0, "1208");
                    CommonDialog commonDialog = new CommonDialog();
                    commonDialog.setMessage(getResources().getString(R.string.warn));
                    commonDialog.setContentText(content);
                    commonDialog.setCancelable(false);
                    commonDialog.setConfirmButton(getResources().getString(R.string.confirm), new CommonDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            //请求成功后回传值的处理
                            requestResultResponse(isElectric);
                        }
                    });
                    commonDialog.showDialog(this);
                }
            }
        }
    }

    /**
     * 请求成功后回传值的处理
     */
    private void requestResultResponse(boolean iselectric) {
        if (iselectric) {
            setResult(2);
        } else {
            setResult(3);
        }
        finish();
    }

    /**
     * 请求超时的处理
     */
    @Override
    public void handleTimeout(Request2 request2) {
        super.handleTimeout(request2);
    }

    @Override
    public void onBackPressed() {
        FundEntrust.selectedTab = 1;
        finish();
    }

    @Override
    public boolean onHeaderButtonClick(View view) {
        int id = (Integer) view.getTag();
        if (id == 0) {//左侧返回点击事件
            FundEntrust.selectedTab = 1;
            finish();
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig c) {
        String title = this.title;
        c.style = 40;
        c.title = title;
        c.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }
}
