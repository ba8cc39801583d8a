/*
 * Drives a screen where the user picks trading accounts and applies for the permission named in
 * the header. On every resume it sends a check request (or, under market flag 8628, an agreement
 * request). The check reply becomes qualification tips, merged with a JSON template from settings,
 * and is followed by an agreement request. That reply supplies the agreement row and the account
 * list that fill the check boxes. Pressing confirm validates the tips and then takes one of three
 * paths: request the electronic agreement, run the appropriateness flow, or open the agreement
 * detail that ends in a sign request. Requests are told apart by the request fields, and the
 * chosen accounts are shared through accountIds and accountTypes.
 */
package com.android.dazhihui.ui.delegate.screen.technology;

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
import com.android.dazhihui.ui.delegate.domain.FundCommitmentData;
import com.android.dazhihui.ui.delegate.helper.RedirectRouter;
import com.android.dazhihui.ui.delegate.helper.RedirectServiceData;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.ApproriatenessTest;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.trade.FundsCommitmentDetail;
import com.android.dazhihui.ui.delegate.screen.trade.FundsSingleCommitmentDetail;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.SettingsStore;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The flow listener methods are how the appropriateness flow reports back to this screen, and the
 * header interfaces let the screen configure its own header and receive its clicks.
 */
public class TechnologyAuthorityActivity extends DelegateBaseActivity implements AppropriatenessFlow.FlowListener,DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    private DzhHeader header;
    private LinearLayout contentLayout,accountLayout,tipsLayout, tipContentLayout,conditionLayout;
    private CheckBox[] accountCheckBoxes;
    private TextView[] marketViews,accountViews;
    private ImageView[] statusImages;
    private Button confirmButton;
    /**
     * bindCode keeps the raw table string from the check reply and tipJson the template read from
     * settings. authCode holds the code passed to onShowMessage, which is later put into the
     * bundle and sent with the sign request.
     */
    private String bindCode, tipJson, authCode;
    /**
     * handleResponse matches responses against these fields by identity. Each send overwrites the
     * field, so only the reply to the latest request of each kind is acted on.
     */
    private TradeRequest agreementRequest, signRequest;
    /**
     * Set back to true at the start of each parseTipJson run. While it is true, confirm goes
     * through the appropriateness step or the detail screen instead of straight to the electronic
     * agreement request.
     */
    private boolean riskCheckNeeded = true;

    /**
     * Rebuilt by parseTipJson with one entry per template item; checkQualification and showTips
     * both read it.
     */
    private ArrayList<TipItem> tipItems = new ArrayList<>();
    /**
     * Index i here must match check box i. showAccounts builds the boxes from this same list, and
     * the confirm handler relies on that pairing.
     */
    private ArrayList<AccountItem> accountItems = new ArrayList<>();
    /**
     * Comma-joined and built in the same order on confirm. For example, two checked rows with flag
     * "3" and numbers A1 and A2 give accountTypes "3,3" and accountIds "A1,A2".
     * openCommitmentDetail does nothing while either one is empty.
     */
    private String accountIds, accountTypes;
    /**
     * Set only when the non-electric agreement reply has exactly one row. It stays null until
     * then, and later replies with another row count leave the old value in place.
     */
    private Hashtable<String, String> agreementInfo = null;
    private TradeRequest checkRequest = null;
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.trade_technology_open_layout);
        initViews();
        initHeader();
    }

    private void initViews() {
        header = (DzhHeader) findViewById(R.id.header);
        header.setup(this, this);
        contentLayout = (LinearLayout) findViewById(R.id.llContent);
        accountLayout = (LinearLayout) findViewById(R.id.llAccount);
        tipsLayout = (LinearLayout) findViewById(R.id.llTips);
        tipContentLayout = (LinearLayout) findViewById(R.id.llTipContent);
        conditionLayout = (LinearLayout) findViewById(R.id.ll_Condition);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Under this market flag the button only redirects to service 5020. The account
                // and qualification checks below do not run.
                if (AppConfig.getMarketFlag() == 8628) {
                    Intent intent = RedirectRouter.resolveIntent(new RedirectServiceData(TechnologyAuthorityActivity.this, null
                            , null, 0, 5020));
                    startActivity(intent);
                } else {
                    // The list is empty until parseAccounts has run, so a press before the account
                    // list arrives is ignored.
                    if (accountItems == null || accountItems.isEmpty()) {
                        return;
                    }
                    ArrayList<AccountItem> checkedAccount = new ArrayList<AccountItem>();
                    // Safe to index both arrays by i because showAccounts sized accountCheckBoxes
                    // from accountItems. Disabled boxes are never checked, so only accounts with
                    // status "0" can end up here.
                    for (int i = 0; i < accountCheckBoxes.length; i++) {
                        if (accountCheckBoxes[i].isChecked()) {
                            checkedAccount.add(accountItems.get(i));
                        }
                    }
                    if (checkedAccount.isEmpty()) {
                        showToast("请勾选需要开通的账号！");
                        return;
                    }
                    // On failure checkQualification has already shown its own message, so the
                    // press simply ends.
                    if (checkQualification()) {
                        StringBuilder stringBuffer = new StringBuilder();
                        StringBuilder stringBuffer2 = new StringBuilder();
                        // Adds a comma between entries only, never after the last one.
                        for (int i = 0; i < checkedAccount.size(); i++) {
                            stringBuffer.append(checkedAccount.get(i).flagId);
                            stringBuffer2.append(checkedAccount.get(i).accountNo);
                            if (i < checkedAccount.size() - 1) {
                                stringBuffer.append(",");
                                stringBuffer2.append(",");
                            }
                        }
                        accountIds = stringBuffer2.toString();
                        accountTypes = stringBuffer.toString();
                        // When server flag 8 reported "0", the risk step is skipped and the
                        // electronic agreement is fetched. Otherwise the new appropriateness flow
                        // runs if enabled, or the stored agreement row goes straight to the detail
                        // screen.
                        if (!riskCheckNeeded) {
                            requestAgreement(true);
                        } else if (AppConfig.isNewAppropriateness()) {
                            startAppropriatenessTest();
                        } else {
                            openCommitmentDetail(agreementInfo, false);
                        }
                    }
                }
            }
        });
        // Kept hidden until showAccounts has at least one account row to display.
        contentLayout.setVisibility(View.INVISIBLE);
    }

    private void initHeader() {
        header = (DzhHeader) findViewById(R.id.header);
        header.setup(this, this);
    }
    /**
     * Sends "0" in field 1026 for the electronic agreement and "16" otherwise. The flag is
     * attached as user data so handleResponse can tell which kind of agreement came back.
     */
    private void requestAgreement(boolean isElectric){
        String modle = "16";
        if (isElectric){
            modle = "0";
        }
        QueryResult qr = TradeSession.createQuery("12376");
        qr.put("1026", modle);
        Packet[] ps = {new Packet(qr.build())};
        agreementRequest = new TradeRequest(ps);
        registRequestListener(agreementRequest);
        agreementRequest.setUserData(isElectric);
        sendRequest(agreementRequest, true);
    }

    /**
     * Field 1026 is fixed to "0" here. The 6225 field is left out entirely when pwd is null, which
     * happens when no authCode has been received.
     */
    private void requestSign(String protocol, String accountType,String accountNo,String arg,String pwd){
        QueryResult qr = TradeSession.createQuery("12380");
        qr.put("1864", protocol);
        qr.put("1026", "0");
        qr.put("1021", accountType);
        qr.put("1019", accountNo);
        qr.put("1800", arg);
        if (pwd != null) {
            qr.put("6225",pwd);
        }

        Packet[] ps = {new Packet(qr.build())};
        signRequest = new TradeRequest(ps);
        registRequestListener(signRequest);
        sendRequest(signRequest, true);
    }
    /**
     * Its reply feeds parseTipJson and then triggers the non-electric agreement request, so it
     * starts the whole load chain on resume.
     */
    private void requestCheck(){
        QueryResult qr = TradeSession.createQuery("12876");
        qr.put("6738", 2);
        Packet[] ps = {new Packet(qr.build())};
        checkRequest = new TradeRequest(ps);
        registRequestListener(checkRequest);
        sendRequest(checkRequest, true);
    }
    /**
     * Returns false when either list is empty, and otherwise stops at the first failing item in
     * template order. Flags 1 and 13 only block when RiskEvaluationNew.entrustKind is 0. For
     * example, an item with flagId "14" and value "0" shows the experience message and returns
     * false.
     */
    private boolean checkQualification(){
        if (accountItems.size() > 0 && tipItems.size() > 0) {
            for (TipItem tipItem : tipItems) {
                if (tipItem.flagId.equals("1") && tipItem.flagValue.equals("0") && RiskEvaluationNew.entrustKind==0) {
                    showMessage("您的资产不达标，无法开通!");
                    return false;
                }
                if (tipItem.flagId.equals("14") && tipItem.flagValue.equals("0")) {
                    showMessage("您投资经验不满 2 年，无法开通!");
                    return false;
                }
                if (tipItem.flagId.equals("13") && tipItem.flagValue.equals("0") && RiskEvaluationNew.entrustKind==0) {
                    showMessage("您存在不良诚信记录，无法开通此业务!");
                    return false;
                }
                if (tipItem.flagId.equals("3") && tipItem.flagValue.equals("0")) {
                    showMessage("您科创板测评分数不达标，请重新测评！");
                    return false;
                }
                if (tipItem.flagId.equals("2") && tipItem.flagValue.equals("0")) {
                    showMessage("您的风险测评不合规，请重新测评！");
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }
    /**
     * The shared flow is reset before each start. Only under market flag 8618 are the account
     * types and ids built on confirm passed along; otherwise those arguments are null.
     */
    private void startAppropriatenessTest() {
        AppropriatenessFlow.getSecondInstance().reset();
        if (AppConfig.getMarketFlag() == 8618) {
            AppropriatenessFlow.getSecondInstance().startFlow(this, this, null, accountTypes, accountIds, "23", "32",  "0");
        } else {
            AppropriatenessFlow.getSecondInstance().startFlow(this, this,  null, null, null, "23",  "32","0");
        }
    }
    /**
     * Every screen here is started with request code 0 and the code is not checked. So result code
     * 2 from any of them restarts the appropriateness flow when the new mode is on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2 && AppConfig.isNewAppropriateness()) {
            startAppropriatenessTest();
        }
    }
    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        Packet packet = ((TradeResponse) response).getPacket();
        if (Packet.showFailToastIfNull(packet, this)) {
            QueryResult qr = QueryResult.parse(packet.getData());
            if (request == checkRequest) {
                if (!qr.isSuccess()){
                    showMessage(qr.getMessage(),true);
                }else {
                    // The 6202 column is parsed as a table of flag rows. If it is empty, the tips
                    // are not rebuilt, but the agreement request below is still sent.
                    bindCode = Functions.nonNull(qr.getString(0, "6202"));
                    if (!TextUtils.isEmpty(bindCode)) {
                        parseTipJson(TradeSession.parseTable(bindCode));
                    }
                    requestAgreement(false);
                }
            } else if (request == agreementRequest) {
                if (!qr.isSuccess()) {
                    showMessage(qr.getMessage(),true);
                } else {
                    // A successful reply with zero rows changes nothing and shows nothing.
                    if (qr.getRowCount() > 0) {
                        Hashtable<String, String>[] r = qr.getRows();
                        boolean isElectric = (boolean) request.getUserData();
                        Hashtable<String, String> agreementInfoElectric = null;
                        // Only a single-row result is kept. For the electronic case, any other row
                        // count leaves agreementInfoElectric null, and openCommitmentDetail then
                        // returns without opening anything.
                        if (r != null && r.length == 1) {
                            if (isElectric) {
                                agreementInfoElectric = r[0];// 电子协议
                            } else {
                                agreementInfo = r[0];// 签名协议,需要先进行风测
                            }
                        }
                        if (isElectric) {
                            openCommitmentDetail(agreementInfoElectric,true);
                        }else {
                            // The account list sits in column 1326 of the first row and is parsed
                            // as a table whose rows are read by parseAccounts.
                            String accountList = qr.getString(0, "1326");
                            if (!TextUtils.isEmpty(accountList)) {
                                parseAccounts(TradeSession.parseTable(accountList));
                            } else {
                                showMessage("没有可以开通的股东账号",true);
                            }
                        }
                    }
                }
            } else if (request == signRequest) {
                // On success the 1208 text is shown. Confirming the dialog reloads the screen
                // through the same request chain that onResume uses, so the account statuses
                // refresh after signing.
                if (!qr.isSuccess()) {
                    showMessage(qr.getMessage());
                } else {
                    String msg = Functions.nonNull(qr.getString(0, "1208"));
                    showDialog(null, msg, getString(R.string.confirm), null, new CommonDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            if (AppConfig.getMarketFlag() == 8628) {
                                requestAgreement(false);
                            } else {
                                requestCheck();
                            }
                        }
                    }, null, null);
                }
            }
        }
    }
    /**
     * Needs accountIds and accountTypes from confirm and a non-null row, otherwise it returns
     * silently. The row's sign type picks the route. With type 0, the electronic case opens the
     * single detail screen while the signing case asks for confirmation and signs at once. Type 1
     * opens the single detail screen, and any other value opens the multi-step detail screen with
     * type 1.
     */
    private void openCommitmentDetail(Hashtable<String, String> tag, boolean isElectric) {
        if (TextUtils.isEmpty(accountIds) || TextUtils.isEmpty(accountTypes) || tag == null) {
            return;
        }
        String protocol = Functions.nonNull(tag.get("1864"));
        String promptText = Functions.nonNull(tag.get("1865"));
        String signType = Functions.nonNull(tag.get("1866"));
        String document = Functions.nonNull(tag.get("1867"));
        String callArg = Functions.nonNull(tag.get("1800"));
        Bundle bu = new Bundle();
        bu.putInt("id_Mark", 12376);
        bu.putString("id_document", document); // 协议大纲
        bu.putString("id_callARG", callArg);
        bu.putString("id_protocol", protocol); // 协议编号
        bu.putString("id_prompttext", promptText);
        FundCommitmentData data = new FundCommitmentData();
        data.setGeneralInfo(document);// 协议大纲
        data.setCallArg(callArg);
        data.setTips(promptText);
        bu.putInt("sh_sz_type", 2); // 沪深交易标志
        if (isElectric){
            bu.putString("title", "电子签名约定书");
            bu.putBoolean("iselectric", true);
        }else {
            // The code from the appropriateness flow is only passed for the signing agreement, and
            // only when one was received.
            if (!TextUtils.isEmpty(authCode)) {
                bu.putString("str6225", authCode);
            }
            bu.putString("title", "科创板协议签署");
        }
        bu.putString("id_accounttype", accountTypes); // 账号类别
        bu.putString("id_account", accountIds);
        if (Functions.getSignType(signType) == 0) {
            if (isElectric){
                bu.putSerializable("data", data);
                Intent intent = new Intent(this, FundsSingleCommitmentDetail.class);
                intent.putExtras(bu);
                startActivityForResult(intent,0);
            }else {
                showDialog(null, "确认提交科创板权限开通申请。", getString(R.string.confirm), getString(R.string.cancel), new CommonDialog.DialogListener(){
                    @Override
                    public void onListener() {
                        // protocol and callArg are locals captured by the listener. authCode is
                        // read when the dialog is confirmed, so a null code means requestSign
                        // leaves field 6225 out.
                        requestSign(protocol,accountTypes,accountIds,callArg,authCode);
                    }
                }, null, null);
            }
        } else if (Functions.getSignType(signType) == 1) {
            bu.putSerializable("data", data);
            Intent intent = new Intent(this, FundsSingleCommitmentDetail.class);
            intent.putExtras(bu);
            startActivityForResult(intent,0);
        } else {
            bu.putSerializable("data", data);
            bu.putInt("type", 1);
            Intent intent = new Intent(this, FundsCommitmentDetail.class);
            intent.putExtras(bu);
            startActivityForResult(intent,0);
        }
    }
    /**
     * The template comes from the setting "TIP_JSON", read from the first array element's
     * data.kcbkf array. A JSONException stops the parse and skips showTips; if it happens inside
     * the loop, tipItems keeps only the items added so far.
     */
    private void parseTipJson(String[][] tips) {
        tipJson = SettingsStore.getInstance(this).getYyzString("TIP_JSON");
        try {
            JSONArray jsonArray = new JSONArray(tipJson);
            JSONObject jsonObject1 = jsonArray.getJSONObject(0);
            JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
            JSONArray jsonArray1 = jsonObject2.getJSONArray("kcbkf");

            tipItems.clear();
            riskCheckNeeded = true;
            // For each template item, every server row is scanned without stopping, so a later row
            // with the same flag id overwrites an earlier one. A row with only two columns gets an
            // empty detail.
            for (int i = 0; i < jsonArray1.length(); i++) {
                TipItem tipItem = new TipItem();
                JSONObject temp = jsonArray1.getJSONObject(i);
                tipItem.info = temp.getString("info");
                boolean isExit = false;
                for (int j = 0; j < tips.length; j++) {
                    if (tips[j][0].equals(temp.getString("flag_id"))) {
                        tipItem.flagValue = tips[j][1];
                        tipItem.flagId = tips[j][0];
                        if (tips[j].length >= 3) {
                            tipItem.detail = tips[j][2];
                        } else {
                            tipItem.detail = "";
                        }
                        isExit = true;
                    }
                    // This is checked for every template item, and each parse starts it at true
                    // again.
                    if (tips[j][0].equals("8")&&tips[j][1].equals("0")) {
                        riskCheckNeeded = false;
                    }
                }
                // A template flag with no matching server row is treated as unmet, with value "0".
                // Its detail stays null.
                if (!isExit) {
                    tipItem.flagValue = "0";
                    tipItem.flagId = temp.getString("flag_id");
                }
                // The test button appears only for flags 3 and 2 when they are unmet. For example,
                // a server row {"3","0"} gives showTest true, while {"3","1"} gives false.
                if (temp.getString("flag_id").equals("3") || temp.getString("flag_id").equals("2") ) {
                    if (tipItem.flagValue.equals("0")) {
                        tipItem.showTest = true;
                    } else {
                        tipItem.showTest = false;
                    }
                } else {
                    tipItem.showTest = false;
                }
                tipItems.add(tipItem);
            }
            showTips(tipItems);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Only rows whose first column is "3" are kept, with column 1 as the account number and column
     * 2 as the status. When none match, a message is shown and accountItems keeps its earlier
     * contents.
     */
    private void parseAccounts(String[][] accounts) {
        ArrayList<AccountItem> gdAccounts = new ArrayList<>();
        ArrayList<AccountItem> openGdAccounts = new ArrayList<>();
        for (int i = 0; i < accounts.length; i++) {
            if (accounts[i][0].equals("3")) {
                AccountItem account = new AccountItem();
                account.flagId = accounts[i][0];
                account.accountNo = accounts[i][1];
                account.opened = TradeSession.isMainAccount(accounts[i][1], "3");
                account.status = accounts[i][2];
                gdAccounts.add(account);
            }
        }
        if (!(gdAccounts.size() > 0)) {
            showMessage("没有可以开通的股东账号",true);
            return;
        }
        // Cleared only after at least one row matched. Nothing is shown while
        // TradeSession.sessionToken is null, which leaves the list empty.
        accountItems.clear();
        ArrayList<AccountItem> allAccounts = new ArrayList<>();
        if ((TradeSession.sessionToken!=null)) {
            for (AccountItem account : gdAccounts) {
                for (AccountItem openAccount : openGdAccounts) {
                    if (account.accountNo.equals(openAccount.accountNo)) {
                        account.status = openAccount.status;
                    }
                }
                allAccounts.add(account);
            }
            // Accounts marked opened by isMainAccount come first, then the rest, each group
            // keeping the server order. For example, rows A (not main) and B (main) are listed as
            // B, A.
            for (AccountItem temp : allAccounts) {
                if (temp.opened) {
                    accountItems.add(temp);
                }
            }
            for (AccountItem temp : allAccounts) {
                if (!temp.opened) {
                    accountItems.add(temp);
                }
            }
            showAccounts(accountItems);
        }
    }
    /**
     * All four view arrays are reallocated to the list size on every call. An empty list hides the
     * content area and keeps the previous arrays.
     */
    private void showAccounts(ArrayList<AccountItem> accounts) {
        accountLayout.removeAllViews();
        if (accounts.isEmpty()) {
            contentLayout.setVisibility(View.INVISIBLE);
            return;
        }
        accountCheckBoxes = new CheckBox[accounts.size()];
        marketViews = new TextView[accounts.size()];
        accountViews = new TextView[accounts.size()];
        statusImages = new ImageView[accounts.size()];

        for (int i = 0; i < accounts.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.trade_cdr_account_item_layout, null);
            accountCheckBoxes[i] = view.findViewById(R.id.cb);
            marketViews[i] = view.findViewById(R.id.tvMarket);
            marketViews[i].setText(TradeSession.getMarketName(accounts.get(i).flagId));
            accountViews[i] = view.findViewById(R.id.tvAccount);
            accountViews[i].setText(accounts.get(i).accountNo);
            statusImages[i] = view.findViewById(R.id.ivOpen);
            // Status "0" rows start enabled, pre-checked and marked unopened. All other statuses
            // are disabled and unchecked, so they can never be selected on confirm.
            if ("0".equals(accounts.get(i).status)) {
                accountCheckBoxes[i].setEnabled(true);
                accountCheckBoxes[i].setChecked(true);
                statusImages[i].setImageResource(R.drawable.trade_cdr_unopen);
            } else {
                accountCheckBoxes[i].setEnabled(false);
                accountCheckBoxes[i].setChecked(false);
                statusImages[i].setImageResource(R.drawable.trade_cdr_open);
            }
            // The first row hides its divider so the list has no line above its top entry.
            if (i == 0) {
                view.findViewById(R.id.vLine).setVisibility(View.GONE);
            }
            accountLayout.addView(view);
        }
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Rows are rebuilt from scratch on each call. The loop variable tip is captured by each row's
     * click listeners, so every button acts on its own item.
     */
    private void showTips(ArrayList<TipItem> tips) {
        tipContentLayout.removeAllViews();
        ImageView[] imgs = new ImageView[tips.size()];
        ImageView[] img_details = new ImageView[tips.size()];
        TextView[] textViews = new TextView[tips.size()];
        Button[] testButtons = new Button[tips.size()];
        for (int i = 0; i < tips.size(); i++) {
            TipItem tip = tips.get(i);
            View tipView = LayoutInflater.from(this).inflate(R.layout.ggt_authority_tip_item, null);
            textViews[i] = tipView.findViewById(R.id.tv_tips);
            textViews[i].setText(tip.info);
            testButtons[i] = tipView.findViewById(R.id.btn_test);
            if (tip.showTest) {
                testButtons[i].setVisibility(View.VISIBLE);
                testButtons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Flag 3 opens ApproriatenessTest with category 11 and request code 0, so
                        // returning can reach onActivityResult. Flag 2 opens function 2 through
                        // TradeSession instead.
                        switch (tip.flagId) {
                            case "3": {
                                Bundle bu = new Bundle();
                                bu.putInt("category", 11);
                                Intent intent = new Intent();
                                intent.setClass(TechnologyAuthorityActivity.this, ApproriatenessTest.class);
                                intent.putExtras(bu);
                                startActivityForResult(intent,0);
                            }
                            break;
                            case "2": {
                                TradeSession.openFunction(TechnologyAuthorityActivity.this, 2);
                            }
                            break;
                            default:
                                break;
                        }
                    }
                });
            } else {
                testButtons[i].setVisibility(View.GONE);
            }
            imgs[i] = tipView.findViewById(R.id.img);
            img_details[i] = tipView.findViewById(R.id.img_detail);
            // An unmet item shows the disfit icon and its detail icon. A met item hides the detail
            // icon except for flag 3, which keeps the visibility set by the layout.
            if ("0".equals(tip.flagValue)) {
                imgs[i].setImageResource(R.drawable.disfit);
                img_details[i].setVisibility(View.VISIBLE);
            } else {
                imgs[i].setImageResource(R.drawable.fit);
                if (!tip.flagId.equals("3")) {
                    img_details[i].setVisibility(View.GONE);
                }
            }
            img_details[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TechnologyAuthorityActivity.this.showDialog("系统提示", tip.detail, getString(R.string.confirm), null, null, null, null);
                }
            });
            // entrustKind 为 0 时显示全部条目，否则只显示标志为 3 的条目
            if (RiskEvaluationNew.entrustKind == 0) {
                tipContentLayout.addView(tipView);
            } else {
                if (tip.flagId.equals("3")) {
                    tipContentLayout.addView(tipView);
                }
            }
        }
        // The sections are made visible even when entrustKind filtering added no rows.
        conditionLayout.setVisibility(View.VISIBLE);
        tipsLayout.setVisibility(View.VISIBLE);
        tipContentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppConfig.getMarketFlag() == 8628){
            requestAgreement(false);
        }else {
            requestCheck();
        }
        if (AppConfig.isNewAppropriateness()) {
            if (AppropriatenessFlow.getSecondInstance().isCallbackCurrent(this)) {
                if (AppropriatenessFlow.getSecondInstance().isNavigatedAway()) {
                    AppropriatenessFlow.getSecondInstance().advance();
                }
            }
        }
    }
    @Override
    public void onPass(String report) {
        if (report != null) {
            showMessage(report);
        }
    }
    @Override
    public void initCategory() {
        showMessage("网络或接口异常，适当性检查中断");
    }
    @Override
    public void onShowMessage(String code) {
        authCode = code;
        openCommitmentDetail(agreementInfo,false);
    }
    @Override
    public void configureHeader(Context ctx, DzhHeader.HeaderConfig config) {
        // Registering this screen as listener routes header clicks to onHeaderButtonClick.
        config.style = 40;
        config.title = "科创板权限";
        config.listener = this;
    }
    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }
    @Override
    public boolean onHeaderButtonClick(View view) {
        // Tag 0 closes the screen. The method returns false for every tag.
        int id = (Integer) view.getTag();
        if (id == 0) {
            finish();
        }
        return false;
    }
    @Override
    protected void applyTheme(ScreenState state) {
        super.applyTheme(state);
        // Runs after the base theme is applied so the header picks up the new state.
        header.refresh();
    }
    /**
     * One qualification row from the template. A flagValue of "0" means unmet for
     * checkQualification and showTips, and showTest controls the test button.
     */
    static class TipItem{
        String info,flagId,flagValue,detail;
        boolean showTest;
    }
    /**
     * One account row. status "0" makes it selectable and shown as unopened, while opened only
     * decides whether it is listed in the first or second group.
     */
    static class AccountItem{
        String flagId,accountNo,status;
        boolean opened;
    }
}
