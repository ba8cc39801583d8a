/*
 * Shows the agreements that must be signed, read from the ElecSignInfo parcelable and SignType in
 * the intent extras; sign type 1 or 2 chooses the request to send and the static list and read
 * state to use. readIntentExtras must run before restoreSignedState and initViews, because both
 * depend on signType and signList. A single agreement is handled at once; several are drawn as
 * underlined links. Clicking one records its name, then either sends a sign request (date "0") or
 * opens a browser page (date "1"). onPause writes a read state into CashBaoOneKeySignActivity's
 * static fields and copies the clicked names into a static list, so reopening the screen restores
 * which links were already clicked.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.domain.ElecSignInfo;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.otc.TradeBrowser;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

/** 电子签约Activity */
public class CashBaoElecSignActivity extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {

    /** 完成签约后一键签约要更新的状态 */
    public static List<String> signedListType2 = new ArrayList<String>();
    /**
     * These static lists live across instances of this activity: type 1 uses signedListType1 and
     * type 2 uses signedListType2. onPause rewrites them and restoreSignedState reads them.
     */
    public static List<String> signedListType1 = new ArrayList<String>();
    private DzhHeader header;
    private ElecSignInfo elecSignInfo = null;// 签约信息
    private int signCount;// 签约项总数
    private ArrayList<CashBaoParcelInfo> signList = null;// 签约列表
    private LinearLayout signContainer = null;
    /**
     * Stays 0 when the extra is missing; with 0, none of the type switches act.
     */
    private int signType = 0;
    private TradeRequest protocolSignRequest;
    private TradeRequest fundSignRequest;
    /**
     * Holds agreement names rather than codes, so two items with the same name count as one.
     */
    private List<String> signedIds = new ArrayList<String>();// 已点击过的签约项

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_cashbao_elec_sign_layout);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        readIntentExtras();
        restoreSignedState();
        initViews();

    }

    /**
     * 恢复签约按钮状态(对于一键签约未完成的状态,恢复已经点击过的签约项)
     */
    private void restoreSignedState() {
        switch (signType) {
        case 1: {
            signedIds.addAll(this.signedListType1);

            break;
        }
        case 2: {
            signedIds.addAll(this.signedListType2);
            break;
        }
        }
    }

    /**
     * 创建签约按钮
     */
    private void buildSignButtons() {
        if (signList != null) {
            // signCount is also used by onPause; it stays 0 when there is no sign list.
            signCount = signList.size();
            // 只有一项如果不能签约直接调用H5界面,可以签约直接签约
            if (signCount == 1) {
                switch (signType) {
                case 1: {
                    CashBaoOneKeySignActivity.elecContractReadState = 0;
                    break;
                }
                case 2: {
                    CashBaoOneKeySignActivity.elecSignReadState = 0;
                    break;
                }
                default:
                    break;
                }
                onSignItemClicked(null, signList.get(0), true);
            }

            else {
                for (int i = 0; i < signCount; i++) {
                    final TextView textView = new TextView(this);
                    textView.setTextSize(22);
                    // Names restored from an earlier visit are drawn grey, like links already
                    // clicked.
                    if (signedIds.contains(signList.get(i).name)) {
                        textView.setTextColor(Color.LTGRAY);
                    } else {
                        textView.setTextColor(Color.BLUE);
                    }
                    textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
                    textView.setClickable(true);
                    textView.setText(signList.get(i).name);
                    // Copied into a final local so the click listener captures this iteration's
                    // index.
                    final int index = i;
                    textView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            onSignItemClicked(textView, signList.get(index), false);
                        }
                    });
                    signContainer.addView(textView);
                }
            }
        }
    }

    /**
     * 签约项点击响应
     */
    private void onSignItemClicked(TextView view, CashBaoParcelInfo parcelInfo, boolean finish) {
        if (view != null) {
            view.setTextColor(Color.LTGRAY);
        }
        // Each name is added only once, so signedIds.size() counts distinct clicked items.
        if (!signedIds.contains(parcelInfo.name)) {
            signedIds.add(parcelInfo.name);
        }
        // A date of "0" sends a sign request and "1" opens the fund page; any other value only
        // records the click.
        if (parcelInfo.date.equals("0")) {
            dispatchSign(parcelInfo, finish);
        } else if (parcelInfo.date.equals("1")) {
            TradeBrowser.launch(this, parcelInfo.fundCode);
            if (finish)
                finish();
        }
    }

    /**
     * 请求签约
     */
    private void dispatchSign(CashBaoParcelInfo parcelInfo, boolean finish) {
        // Type 1 sends request 12384 through requestFundSign and type 2 sends 12378 through
        // requestProtocolSign; any other type sends nothing.
        switch (signType) {
        case 1: {
            // 发送签约请求
            requestFundSign(parcelInfo, finish);
            break;
        }
        case 2: {
            requestProtocolSign(parcelInfo, finish);
            break;
        }
        }
    }

    /**
     * 协议签署 12384
     */
    private void requestFundSign(CashBaoParcelInfo parcelInfo, boolean finish) {

        String functionId = String.valueOf(12384);
        QueryResult result = TradeSession.createQuery(functionId).put("1090", elecSignInfo.fundCode)
                .put("1115", elecSignInfo.fundCompanyCode).put("1868", parcelInfo.code).put("1800", elecSignInfo.callArg);
        Packet[] packets = { new Packet(result.build()) };
        fundSignRequest = new TradeRequest(packets);
        // The finish flag goes with the request so that handleResponse knows whether to close
        // after showing the result.
        fundSignRequest.setUserData(finish);
        registRequestListener(fundSignRequest);
        sendRequest(fundSignRequest, true);

    }

    /**
     * 协议签署 12378 ProtocolId(1864) 协议编号
     */
    private void requestProtocolSign(CashBaoParcelInfo parcelInfo, boolean finish) {

        String functionId = String.valueOf(12378);
        QueryResult result = TradeSession.createQuery(functionId).put("1864", elecSignInfo.protocolId)
                .put("1868", parcelInfo.code).put("1800", elecSignInfo.callArg);
        Packet[] packets = { new Packet(result.build()) };
        protocolSignRequest = new TradeRequest(packets);
        protocolSignRequest.setUserData(finish);
        registRequestListener(protocolSignRequest);
        sendRequest(protocolSignRequest, true);

    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        Packet pack = ((TradeResponse) response).getPacket();
        if (Packet.showFailToastIfNull(pack, this)) {
            if (request == protocolSignRequest || request == fundSignRequest) {
                boolean finish = false;
                // The flag defaults to false when no Boolean user data is attached.
                if (request.getUserData() != null && request.getUserData() instanceof Boolean) {
                    finish = (Boolean) request.getUserData();
                }
                String desc = "";
                QueryResult queryResult = QueryResult.parse(pack.getData());
                if (!queryResult.isSuccess()) {
                    desc = queryResult.getMessage();
                } else {
                    // A success with zero rows leaves desc empty; otherwise field 1208 of the
                    // first row is shown.
                    int recCount = queryResult.getRowCount();
                    if (recCount > 0) {
                        desc = queryResult.getString(0, "1208");
                    }
                }
                showMessage(desc, finish);

            }
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        signContainer = (LinearLayout) findViewById(R.id.ll_main);
        buildSignButtons();
    }

    /** 读取启动Activity时传入的参数 */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                elecSignInfo = bundle.getParcelable("ElecSignInfo");
                if (elecSignInfo != null) {
                    signList = elecSignInfo.signList;
                }
                signType = bundle.getInt("SignType");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 更新一键签约状态
        int signedCount = signedIds.size();
        switch (signType) {
        case 1: {
            if (signedCount == signCount) {
                CashBaoOneKeySignActivity.elecContractReadState = 0;
            } else if (signedCount < signCount && signedCount > 0) {
                CashBaoOneKeySignActivity.elecContractReadState = 2;
            } else if (signedCount == 0) {
                CashBaoOneKeySignActivity.elecContractReadState = 1;
            }
            // The static list is cleared and refilled so that it mirrors this instance's clicks
            // exactly.
            signedListType1.clear();
            signedListType1.addAll(signedIds);
            break;
        }
        case 2: {
            if (signedCount == signCount) {
                CashBaoOneKeySignActivity.elecSignReadState = 0;
            } else if (signedCount < signCount && signedCount > 0) {
                CashBaoOneKeySignActivity.elecSignReadState = 2;
            } else if (signedCount == 0) {
                CashBaoOneKeySignActivity.elecSignReadState = 1;
            }
            signedListType2.clear();
            signedListType2.addAll(signedIds);
            break;
        }
        }
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.title = getResources().getString(R.string.CashBao_HTXZ);
        config.style = 40;
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    public boolean onHeaderButtonClick(View view) {
        switch ((Integer) view.getTag()) {
        case 0:
            finish();
            break;
        default:
            break;
        }
        return false;
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        final DzhHeader header = this.header;
        // Refreshes the header so it follows the new theme.
        header.refresh();
    }
}
