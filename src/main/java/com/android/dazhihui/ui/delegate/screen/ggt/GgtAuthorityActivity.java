/*
 * Shows one trading authority for the signed-in account and lets the user open or close it, with
 * the int "type" extra (0 or any other value) choosing the market, the request values and the
 * header title. init sends request 12876. handleResponse turns that reply into one AccountItem and
 * a list of TipItems by matching the conditions in the stored tip JSON against the returned table,
 * then draws them. The confirm button runs checkCanOpen and then either sends a 12376 sign request
 * or starts the appropriateness flow, whose onShowMessage callback also ends in a sign request.
 * The cancel button, after a dialog, sends a 12376 request whose reply feeds a 12380 request, and
 * that result triggers a fresh 12876 query.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.SettingsStore;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the flow listener and both header interfaces itself, so the same instance is passed
 * as context and as listener to AppropriatenessFlow and DzhHeader.
 */
public class GgtAuthorityActivity extends DelegateBaseActivity
        implements View.OnClickListener, AppropriatenessFlow.FlowListener, DzhHeader.OnHeaderItemListener,
        DzhHeader.HeaderCallback {
    /**
     * One account row. handleResponse only ever puts a single item in the list, and onClick,
     * checkCanOpen and requestOpen all read index 0.
     */
    static class AccountItem {
        String market;

        String account;

        /** "0" when the authority is not yet opened. */
        String openStatus;
    }

    /**
     * One condition row: info and flag come from a tip JSON entry, and status comes from the
     * server table.
     */
    static class TipItem {
        String flagId;

        /** "0" when the condition is not met. */
        String status;

        String info;

        /** Whether the risk evaluation button is shown for this tip. */
        boolean showTest;
    }

    /**
     * Parallel per-row view arrays, reallocated to the account count on each showAccounts call.
     */
    private CheckBox[] accountCheckBoxes;
    private ArrayList<AccountItem> accountItems;
    private TextView[] accountViews;
    private LinearLayout accountLayout;
    /**
     * The three request fields are kept so handleResponse can tell replies apart by identity; each
     * send replaces the field, so only the latest request of each kind is recognised.
     */
    private TradeRequest authorityRequest;
    private Button cancelButton;
    private LinearLayout conditionLayout;
    private Button confirmButton;
    private LinearLayout contentLayout;
    /**
     * Set to false once any condition row has flag "8" with status "0". Each successful authority
     * response sets it back to true before checking the rows again.
     */
    private boolean canOpen = true;
    private Hashtable<String, String> signData = null;
    private TradeRequest signRequest;
    private DzhHeader header;
    private TradeRequest openRequest = null;
    private TextView[] marketViews;
    /**
     * Text handed over by onShowMessage; startSignActivity passes it on as "str6225" only on the
     * non-electronic path, and only when non-empty.
     */
    private String remark;
    private ImageView[] statusImages;
    private LinearLayout tipContentLayout;
    private ArrayList<TipItem> tipItems;
    /**
     * Raw tip JSON read from SettingsStore under "TIP_JSON" on every authority reply; its entries
     * decide which conditions are listed.
     */
    private String tipJson;
    private LinearLayout tipsLayout;
    /**
     * Field 6202 of the authority reply, parsed by TradeSession.parseTable into rows of flag id
     * and status.
     */
    private String tableData;
    /**
     * 0 selects market "3", request value "4" and the "14"/"3" flow arguments; any other value
     * selects market "2" and the "15"/"0" arguments.
     */
    private int type;

    private void initHeader() {
        this.header = (DzhHeader) findViewById(R.id.header);
        this.header.setup(this, this);
    }

    @Override
    protected void init(Bundle bundle) {
        // initData must run before requestAuthority, because that query and the header title both
        // read type.
        setContentView(R.layout.ggt_authority_activity);
        findViews();
        initData();
        setListeners();
        initHeader();
        requestAuthority();
    }

    private void findViews() {
        this.header = (DzhHeader) findViewById(R.id.header);
        this.header.setup(this, this);
        this.contentLayout = (LinearLayout) findViewById(R.id.llContent);
        this.accountLayout = (LinearLayout) findViewById(R.id.llAccount);
        this.tipsLayout = (LinearLayout) findViewById(R.id.llTips);
        this.tipContentLayout = (LinearLayout) findViewById(R.id.llTipContent);
        this.conditionLayout = (LinearLayout) findViewById(R.id.ll_Condition);
        this.confirmButton = (Button) findViewById(R.id.btn_confirm);
        this.cancelButton = (Button) findViewById(R.id.btn_cancel);
        // The content stays hidden until showAccounts gets at least one
        // account.
        this.contentLayout.setVisibility(View.INVISIBLE);
    }

    private void initData() {
        // Requires extras holding "type"; start() always provides them.
        this.type = getIntent().getExtras().getInt("type");
    }

    private void setListeners() {
        this.confirmButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
    }

    /**
     * Sends 12376, and the reply is handled in handleResponse's signRequest branch.
     */
    private void requestSign(boolean electronic, boolean showSign) {
        String value1026;
        if (electronic) {
            value1026 = "0";
        } else if (this.type == 0) {
            value1026 = "4";
        } else if (this.type == 1) {
            value1026 = "9";
        } else {
            value1026 = "";
        }
        // Field 1026 is "0" for electronic signing, otherwise "4" for type 0, "9" for type 1 and
        // empty for any other type; for example, type 1 non-electronic sends "9".
        QueryResult builder = TradeSession.createQuery("12376").put("1026", value1026);
        this.signRequest = new TradeRequest(new Packet[]{new Packet(builder.build())});
        registRequestListener(this.signRequest);
        // The two flags ride on the request so the reply picks the next step: electronic true
        // opens electronic signing, (false, false) sends 12380, and (false, true) opens protocol
        // signing.
        this.signRequest.setData(Boolean.valueOf(electronic));
        this.signRequest.setUserData(Boolean.valueOf(showSign));
        sendRequest(this.signRequest, true);
    }

    /**
     * Reached only from a sign reply with showSign false (the cancel dialog path); protocol and
     * callArg are that reply's fields 1864 and 1800, and the account comes from the single
     * AccountItem.
     */
    private void requestOpen(String protocol, String callArg) {
        QueryResult builder = TradeSession.createQuery("12380").put("1026", 1).put("1864", protocol).put("1021", this.accountItems.get(0).market).put("1019", this.accountItems.get(0).account).put("1800", callArg);
        TradeRequest tradeRequest = new TradeRequest(new Packet[]{new Packet(builder.build())});
        this.openRequest = tradeRequest;
        registRequestListener(this.openRequest);
        sendRequest(this.openRequest, true);
    }

    @Override
    public void onClick(View v) {
        // Confirm, after checkCanOpen passes, tries three steps in order: a non-zero entrustKind
        // goes straight to protocol signing, a blocked canOpen goes to electronic signing, and
        // otherwise the appropriateness flow starts if enabled. If the flow is disabled and
        // canOpen is true, the click does nothing.
        if (v.getId() == R.id.btn_confirm) {
            if (checkCanOpen()) {
                if (RiskEvaluationNew.entrustKind != 0) {
                    requestSign(false, true);
                } else if (!canOpen) {
                    requestSign(true, false);
                } else if (AppConfig.isNewAppropriateness()) {
                    AppropriatenessFlow.getSecondInstance().reset();
                    if (this.type == 0) {
                        AppropriatenessFlow.getSecondInstance().startFlow(this, this, null, null, null, "23", "14", "3");
                    } else {
                        AppropriatenessFlow.getSecondInstance().startFlow(this, this, null, null, null, "23", "15", "0");
                    }
                }
            }
        } else if (v.getId() == R.id.btn_cancel) {
            // Reads the single account built by the latest authority reply; closing is offered
            // only when its status is not "0".
            if (this.accountItems.get(0).openStatus.equals("0")) {
                showMessage("\u60a8\u5c1a\u672a\u5f00\u901a\u6b64\u6743\u9650\uff0c\u8bf7\u5148\u5f00\u901a\uff01");
            } else {
                showDialog("\u63d0\u793a", this.type == 0 ? "\u662f\u5426\u6ce8\u9500\u6caa\u6e2f\u901a\u901a\u6743\u9650" : "\u662f\u5426\u6ce8\u9500\u6df1\u6e2f\u901a\u901a\u6743\u9650", "\u662f", "\u5426", new CommonDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        GgtAuthorityActivity.this.requestSign(false, false);
                    }
                }, null, null);
            }
        }
    }

    /**
     * Returns false and shows one message when the account is already open, or, with entrustKind
     * 0, when a blocking condition is unmet.
     */
    private boolean checkCanOpen() {
        if (!this.accountItems.get(0).openStatus.equals("0")) {
            showMessage("\u60a8\u5df2\u5f00\u901a\u6b64\u6743\u9650!");
            return false;
        } else if (RiskEvaluationNew.entrustKind == 0) {
            // The first failing tip in list order decides the message, and flags other than "1",
            // "13" and "3" never block. Example: tips 3 with "0" then 1 with "0" stop at tip 3.
            Iterator<TipItem> it = this.tipItems.iterator();
            while (it.hasNext()) {
                TipItem tipItem = it.next();
                if (tipItem.flagId.equals("1") && tipItem.status.equals("0")) {
                    showMessage("\u60a8\u7684\u8d44\u4ea7\u4e0d\u8fbe\u6807\uff0c\u65e0\u6cd5\u5f00\u901a!");
                    return false;
                } else if (tipItem.flagId.equals("13") && tipItem.status.equals("0")) {
                    showMessage("\u60a8\u5b58\u5728\u4e0d\u826f\u8bda\u4fe1\u8bb0\u5f55\uff0c\u65e0\u6cd5\u5f00\u901a\u6b64\u4e1a\u52a1!");
                    return false;
                } else if (tipItem.flagId.equals("3") && tipItem.status.equals("0")) {
                    showMessage("\u60a8\u6e2f\u80a1\u901a\u6d4b\u8bc4\u5206\u6570\u4e0d\u8fbe\u6807\uff0c\u8bf7\u91cd\u65b0\u6d4b\u8bc4\uff01");
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // RiskEvaluationNew and CashBaoElectronSign are both started with request code 0, so only
        // resultCode tells the outcomes apart. Code 2 restarts the flow with the same arguments as
        // onClick; any other code, including a cancel, re-queries the authority.
        if (resultCode == 2) {
            if (AppConfig.isNewAppropriateness()) {
                AppropriatenessFlow.getSecondInstance().reset();
                if (this.type == 0) {
                    AppropriatenessFlow.getSecondInstance().startFlow(this, this, null, null, null, "23", "14", "3");
                } else {
                    AppropriatenessFlow.getSecondInstance().startFlow(this, this, null, null, null, "23", "15", "0");
                }
            }
        } else {
            requestAuthority();
        }
    }

    /**
     * The launcher for this screen; type is stored as an int extra and read back by initData.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, GgtAuthorityActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private void requestAuthority() {
        QueryResult builder = TradeSession.createQuery("12876").put("6738", this.type).put("2315", "3");
        this.authorityRequest = new TradeRequest(new Packet[]{new Packet(builder.build())});
        registRequestListener(this.authorityRequest);
        sendRequest(this.authorityRequest);
    }

    @Override
    public void handleResponse(Request2 tradeRequest, Response2 tradeResponse) {
        super.handleResponse(tradeRequest, tradeResponse);
        Packet packet = ((TradeResponse) tradeResponse).getPacket();
        // Continues only when this helper returns true for the packet.
        if (Packet.showFailToastIfNull(packet, this)) {
            QueryResult queryResult = QueryResult.parse(packet.getData());
            // A failed result for any of the three requests only shows its message; no branch
            // below runs for it.
            if (!queryResult.isSuccess()) {
                showMessage(queryResult.getMessage());
            } else if (tradeRequest == this.authorityRequest) {
                // Only "1" counts as opened; any other value, including the empty string from a
                // missing field, becomes "0".
                String openFlag = Functions.nonNull(queryResult.getString(0, "6069"));
                // When TradeSession.accounts is null, accountItems keeps its earlier value and the
                // account list is not redrawn, but the tips below are still rebuilt.
                if (TradeSession.accounts != null) {
                    this.accountItems = new ArrayList<>();
                    AccountItem accountItem = new AccountItem();
                    if (this.type == 0) {
                        accountItem.market = "3";
                        accountItem.account = TradeSession.getAccount("3");
                    } else {
                        accountItem.market = "2";
                        accountItem.account = TradeSession.getAccount("2");
                    }
                    if (openFlag.equals("1")) {
                        accountItem.openStatus = "1";
                    } else {
                        accountItem.openStatus = "0";
                    }
                    this.accountItems.add(accountItem);
                    showAccounts(this.accountItems);
                }
                this.tableData = Functions.nonNull(queryResult.getString(0, "6202"));
                String[][] table = TradeSession.parseTable(this.tableData);
                // Reset before the scan, so a flag-8 block cleared on the server since the last
                // query is lifted.
                this.canOpen = true;
                this.tipJson = SettingsStore.getInstance(this).getYyzString("TIP_JSON");
                try {
                    this.tipItems = new ArrayList<>();
                    // Expects an array whose first object holds data.ggtkf, an array of objects
                    // with "info" and "flag_id".
                    JSONArray entries = new JSONArray(this.tipJson).getJSONObject(0).getJSONObject("data").getJSONArray("ggtkf");
                    for (int i = 0; i < entries.length(); i++) {
                        TipItem tipItem = new TipItem();
                        JSONObject entry = entries.getJSONObject(i);
                        tipItem.info = entry.getString("info");
                        int found = 0;
                        // The scan does not stop at a match, so if a flag appears twice the last
                        // row wins. The flag-8 test runs inside the entry loop, so with no tip
                        // entries canOpen stays true. Example: rows [1,1],[3,0],[8,0] with entries
                        // 1 and 3 give statuses "1" and "0" and set canOpen false.
                        for (int j = 0; j < table.length; j++) {
                            if (table[j][0].equals(entry.getString("flag_id"))) {
                                tipItem.status = table[j][1];
                                tipItem.flagId = table[j][0];
                                found = 1;
                            }
                            if (table[j][0].equals("8") && table[j][1].equals("0")) {
                                this.canOpen = false;
                            }
                        }
                        // A condition missing from the server table counts as unmet; for example,
                        // an absent "13" gets status "0" and then blocks in checkCanOpen.
                        if (found == 0) {
                            tipItem.status = "0";
                            tipItem.flagId = entry.getString("flag_id");
                        }
                        // A failed evaluation score (flag 3) offers the re-evaluation button
                        if (entry.getString("flag_id").equals("3") && tipItem.status.equals("0")) {
                            tipItem.showTest = true;
                        } else {
                            tipItem.showTest = false;
                        }
                        this.tipItems.add(tipItem);
                    }
                    // Tips are drawn only when entrustKind is 0, the same case in which
                    // checkCanOpen checks them.
                    if (RiskEvaluationNew.entrustKind == 0) {
                        showTips(this.tipItems);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (tradeRequest == this.signRequest) {
                // A sign reply with no rows starts nothing.
                if (queryResult.getRowCount() > 0) {
                    Hashtable[] rows = queryResult.getRows();
                    // signData is replaced with the first row whenever there is one. Otherwise it
                    // keeps the value from an earlier response.
                    if (rows != null && rows.length >= 1) {
                        this.signData = rows[0];
                    }
                    // Both casts rely on requestSign having stored Boolean values in data and
                    // userData.
                    boolean electronic = (Boolean) tradeRequest.getData();
                    boolean showSign = (Boolean) tradeRequest.getUserData();
                    if (electronic) {
                        startSignActivity(this.signData, true);
                    } else if (!showSign) {
                        requestOpen(Functions.nonNull(queryResult.getString(0, "1864")), Functions.nonNull(queryResult.getString(0, "1800")));
                    } else {
                        startSignActivity(this.signData, false);
                    }
                }
            } else if (tradeRequest == this.openRequest) {
                // Confirming the result dialog re-queries, so the open status and the tips are
                // refreshed.
                if (queryResult.isSuccess()) {
                    showDialog("", Functions.nonNull(queryResult.getString(0, "1208")), "确定", "", new CommonDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            GgtAuthorityActivity.this.requestAuthority();
                        }
                    }, null, null);
                } else {
                    showMessage(queryResult.getMessage());
                }
            }
        }
    }

    /**
     * Rebuilds the account rows from scratch; an empty list hides the whole content area again.
     */
    private void showAccounts(ArrayList<AccountItem> accounts) {
        this.accountLayout.removeAllViews();
        if (accounts.isEmpty()) {
            this.contentLayout.setVisibility(View.INVISIBLE);
        } else {
            this.accountCheckBoxes = new CheckBox[accounts.size()];
            this.marketViews = new TextView[accounts.size()];
            this.accountViews = new TextView[accounts.size()];
            this.statusImages = new ImageView[accounts.size()];
            for (int i = 0; i < accounts.size(); i++) {
                View itemView = LayoutInflater.from(this).inflate(R.layout.ggt_authority_account_item, null);
                this.accountCheckBoxes[i] = (CheckBox) itemView.findViewById(R.id.cb);
                this.marketViews[i] = (TextView) itemView.findViewById(R.id.tvMarket);
                this.marketViews[i].setText(TradeSession.getMarketName(accounts.get(i).market));
                this.accountViews[i] = (TextView) itemView.findViewById(R.id.tvAccount);
                this.accountViews[i].setText(accounts.get(i).account);
                this.statusImages[i] = (ImageView) itemView.findViewById(R.id.ivOpen);
                // Unopened accounts get an enabled, pre-checked box and the unopened image; opened
                // ones get a disabled, unchecked box.
                if ("0".equals(accounts.get(i).openStatus)) {
                    this.accountCheckBoxes[i].setEnabled(true);
                    this.accountCheckBoxes[i].setChecked(true);
                    this.statusImages[i].setImageResource(R.drawable.trade_cdr_unopen);
                } else {
                    this.accountCheckBoxes[i].setEnabled(false);
                    this.accountCheckBoxes[i].setChecked(false);
                    this.statusImages[i].setImageResource(R.drawable.trade_cdr_open);
                }
                if (i == 0) {
                    // The first row has no divider above it.
                    itemView.findViewById(R.id.vLine).setVisibility(View.GONE);
                }
                this.accountLayout.addView(itemView);
            }
            this.contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the condition rows on each call; the view arrays are local, so only the inflated
     * rows persist.
     */
    private void showTips(ArrayList<TipItem> tips) {
        this.tipContentLayout.removeAllViews();
        ImageView[] fitImages = new ImageView[tips.size()];
        TextView[] tipViews = new TextView[tips.size()];
        Button[] testButtons = new Button[tips.size()];
        for (int i = 0; i < tips.size(); i++) {
            View itemView = LayoutInflater.from(this).inflate(R.layout.ggt_authority_tip_item, null);
            tipViews[i] = (TextView) itemView.findViewById(R.id.tv_tips);
            tipViews[i].setText(tips.get(i).info);
            testButtons[i] = (Button) itemView.findViewById(R.id.btn_test);
            if (tips.get(i).showTest) {
                testButtons[i].setVisibility(View.VISIBLE);
                testButtons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // Type 0 maps to evaluation type 3 and any other type to 4; request code 0
                        // brings the result back to onActivityResult, which then re-queries unless
                        // resultCode is 2.
                        if (GgtAuthorityActivity.this.type == 0) {
                            bundle.putInt("type", 3);
                        } else {
                            bundle.putInt("type", 4);
                        }
                        bundle.putBoolean("isnewggtopen", true);
                        Intent intent = new Intent();
                        intent.setClass(GgtAuthorityActivity.this, RiskEvaluationNew.class);
                        intent.putExtras(bundle);
                        GgtAuthorityActivity.this.startActivityForResult(intent, 0);
                    }
                });
            } else {
                testButtons[i].setVisibility(View.GONE);
            }
            fitImages[i] = (ImageView) itemView.findViewById(R.id.img);
            // Only the exact status "0" shows the not-met image; any other value shows the met
            // image.
            if ("0".equals(tips.get(i).status)) {
                fitImages[i].setImageResource(R.drawable.disfit);
            } else {
                fitImages[i].setImageResource(R.drawable.fit);
            }
            this.tipContentLayout.addView(itemView);
        }
        this.conditionLayout.setVisibility(View.VISIBLE);
        this.tipsLayout.setVisibility(View.VISIBLE);
        this.tipContentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Two fields of the sign row stop the screen from opening: 1863 equal to "1" and 1871 equal to
     * "0" each only show a message.
     */
    private void startSignActivity(Hashtable<String, String> table, boolean electronic) {
        if (Functions.nonNull(table.get("1863")).equals("1")) {
            showMessage("\t\t\u5df2\u7b7e\u7f72");
        } else if (Functions.nonNull(table.get("1871")).equals("0")) {
            showMessage("\u4e0d\u5141\u8bb8\u7b7e\u7ea6");
        } else {
            String accountType = Functions.nonNull(table.get("1021"));
            Functions.nonNull(table.get("1862"));
            Functions.nonNull(table.get("1043"));
            String signType = Functions.nonNull(table.get("1819"));
            String fundCode = Functions.nonNull(table.get("1090"));
            String fundCompany = Functions.nonNull(table.get("1115"));
            String protocol = Functions.nonNull(table.get("1864"));
            String promptText = Functions.nonNull(table.get("1865"));
            Functions.nonNull(table.get("1866"));
            String document = Functions.nonNull(table.get("1867"));
            String callArg = Functions.nonNull(table.get("1800"));
            // id_Mark carries 12376, the same id as the sign request, and sh_sz_type passes the
            // raw type through to the signing screen.
            Bundle bundle = new Bundle();
            bundle.putInt("id_Mark", 12376);
            bundle.putString("id_fundcode", fundCode);
            bundle.putString("id_fundcompany", fundCompany);
            bundle.putString("id_document", document);
            bundle.putString("id_callARG", callArg);
            bundle.putString("id_protocol", protocol);
            bundle.putString("id_prompttext", promptText);
            bundle.putString("id_signtype", signType);
            bundle.putString("id_accounttype", accountType);
            bundle.putInt("sh_sz_type", this.type);
            // The electronic path sets iselectric and a fixed title; the protocol path picks its
            // title by type and adds the remark, if present.
            if (electronic) {
                bundle.putString("name_Mark", "\u7535\u5b50\u7b7e\u540d\u7ea6\u5b9a\u4e66");
                bundle.putBoolean("iselectric", true);
            } else {
                if (!TextUtils.isEmpty(this.remark)) {
                    bundle.putString("str6225", this.remark);
                }
                if (this.type == 1) {
                    bundle.putString("name_Mark", "\u6df1\u6e2f\u901a\u534f\u8bae\u7b7e\u7f72");
                } else {
                    bundle.putString("name_Mark", "\u6caa\u6e2f\u901a\u534f\u8bae\u7b7e\u7f72");
                }
            }
            bundle.putBoolean("isnewggtopen", true);
            Intent intent = new Intent(this, CashBaoElectronSign.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Advances the flow only when this activity is its current listener and the flow has
        // navigated away, so a plain resume does nothing.
        if (AppConfig.isNewAppropriateness() && AppropriatenessFlow.getSecondInstance().isCallbackCurrent((AppropriatenessFlow.FlowListener) this) && AppropriatenessFlow.getSecondInstance().isNavigatedAway()) {
            AppropriatenessFlow.getSecondInstance().advance();
        }
    }

    @Override
    public void onPass(String str) {
        // A null pass message is ignored.
        if (str != null) {
            showMessage(str);
        }
    }

    @Override
    public void initCategory() {
        showMessage("\u7f51\u7edc\u6216\u63a5\u53e3\u5f02\u5e38\uff0c\u9002\u5f53\u6027\u68c0\u67e5\u4e2d\u65ad");
    }

    @Override
    public void onShowMessage(String str) {
        // Keeps the flow's text for startSignActivity, then requests protocol signing, because
        // (false, true) leads to the non-electronic signing screen.
        this.remark = str;
        requestSign(false, true);
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        // The title depends on type, as the rest of the screen does.
        headerConfig.style = 40;
        headerConfig.title = this.type == 0 ? "\u6caa\u6e2f\u901a\u6743\u9650" : "\u6df1\u6e2f\u901a\u6743\u9650";
        headerConfig.listener = this;
    }

    @Override
    public void setHeader(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }

    @Override
    public boolean onHeaderButtonClick(View view) {
        // The button tagged 0 closes the screen; the method returns false for every tag.
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }
}
