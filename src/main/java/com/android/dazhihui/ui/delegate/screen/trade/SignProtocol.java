/*
 * Lets the user sign a trading-board protocol for the Shanghai or Shenzhen exchange. The intent's
 * "Protocol" extra picks the title and protocol type. Tapping an exchange sends query 12332, and
 * handleResponse routes the reply to handleAccounts, which either opens the protocol dialog at
 * once or first has the user pick matching shareholder accounts. Confirming that dialog either
 * submits request 12334 directly or starts the appropriateness flow, whose callbacks to this
 * listener show messages or submit with a password. accountMap and accountSet carry the candidate
 * and chosen accounts between these steps, and protocolCode carries the sign flag to the later
 * submit.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.adapter.ChildTextAdapter;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow.FlowListener;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class SignProtocol extends DelegateBaseActivity implements FlowListener, DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    /**
     * Holds the sign flag from the latest query. showSignDialog saves it so that the later
     * onShowMessage callback can pass it to submitSign.
     */
    String protocolCode;
    private String[] exchangeNames;
    private String title;
    private String protocolType;
    /**
     * Holds the account values the user has ticked, always a subset of accountMap's keys.
     */
    private HashSet<String> accountSet;
    /**
     * Maps each matched session value at index 1 to its market code at index 0.
     */
    private HashMap<String, String> accountMap;
    /**
     * Maps a market code to the short label shown in the account picker. initData fills it.
     */
    private HashMap<String, String> exchangePrefix;
    private TradeRequest queryRequest;
    private TradeRequest signRequest;
    private DzhHeader header;

    public SignProtocol() {
        exchangePrefix = new HashMap<String, String>();
        // These names are both the list labels and the strings matched in onItemClick, so the two
        // places must use identical text.
        exchangeNames = new String[]{"上海证券交易所", "深圳证券交易所"};
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        initData();
        setContentView(R.layout.trade_signprotocol);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        ListView menuList = (ListView) findViewById(R.id.TradeMenu_ListView);
        menuList.setAdapter(new ChildTextAdapter(this, exchangeNames));
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
                String exchange = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
                String exchangeCode = null;
                if (exchange.equals("上海证券交易所")) {
                    // The tapped row's text decides the code: the Shanghai row sends 3 and the
                    // Shenzhen row sends 2. Any other text leaves the code null, and queryAccounts
                    // then sends nothing.
                    exchangeCode = String.valueOf(3);
                } else if (exchange.equals("深圳证券交易所")) {
                    exchangeCode = String.valueOf(2);
                }
                queryAccounts(exchangeCode);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only acts on a flow that this screen started and that has left it for another page.
        // advance then moves that flow to its next step.
        if (AppConfig.isNewAppropriateness() && AppropriatenessFlow.getSecondInstance().isCallbackCurrent((FlowListener) this) && AppropriatenessFlow.getSecondInstance().isNavigatedAway()) {
            AppropriatenessFlow.getSecondInstance().advance();
        }
    }

    private void initData() {
        exchangePrefix.put(String.valueOf(3), "沪A");
        exchangePrefix.put(String.valueOf(2), "深A");
        exchangePrefix.put(String.valueOf(5), "沪B");
        exchangePrefix.put(String.valueOf(4), "深B");
        accountSet = new HashSet<String>();
        accountMap = new HashMap<String, String>();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing or unknown value falls to the same title and type as case 0. With no
            // extras at all, title and protocolType stay unset.
            switch (bundle.getInt("Protocol", -1)) {
                case 0:
                    title = "退市整理板开通";
                    protocolType = String.valueOf(0);
                    break;
                case 1:
                    title = "风险警示板开通";
                    protocolType = String.valueOf(1);
                    break;
                default:
                    title = "退市整理板开通";
                    protocolType = String.valueOf(0);
                    break;
            }
        }
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        Packet packet = ((TradeResponse) response).getPacket();
        QueryResult result = null;
        if (packet != null) {
            result = QueryResult.parse(packet.getData());
            // Replies are told apart by identity with the stored request objects, so only the
            // latest query or sign request is handled.
            if (request == queryRequest) {
                if (!result.isSuccess()) {
                    showMessage(result.getMessage());
                } else {
                    String protocolText = result.getString(0, "1208");
                    String couldSign = result.getString(0, "1819");
                    String accounts = result.getString(0, "1021");
                    String[] accountArray = new String[0];
                    // A missing field 1819 counts as "0", which sends handleAccounts straight to
                    // the protocol dialog.
                    if (couldSign == null)
                        couldSign = "0";
                    if (accounts != null) {
                        // Field 1021 is a comma-separated list of market codes, so "3,2" becomes
                        // {"3","2"}. When the field is absent the array stays empty and no account
                        // can match.
                        accountArray = accounts.split(",");
                    }
                    handleAccounts(protocolText, couldSign, accountArray);
                }
            } else if (request == signRequest) {
                if (!result.isSuccess()) {
                    showMessage(result.getMessage());
                } else {
                    String resultMsg = result.getString(0, "1208");
                    showMessage(resultMsg);
                }
            }
        }
    }

    private void queryAccounts(String exchangeCode) {
        // Both collections are emptied before the new query goes out, so accounts from two
        // exchanges never mix.
        accountSet.removeAll(accountSet);
        accountMap.clear();
        if (exchangeCode != null) {
            QueryResult result = TradeSession.createQuery("12332")
                    .put("1820", protocolType).put("1021", exchangeCode);
            Packet[] packets = new Packet[]{new Packet(result.build())};
            queryRequest = new TradeRequest(packets);
            registRequestListener(queryRequest);
            sendRequest(queryRequest, true);
        }
    }

    private void submitSign(String protocolText, String password) {
        StringBuilder codes = new StringBuilder("");
        StringBuilder names = new StringBuilder("");
        // Accounts are sent only when the flag is "1"; for any other flag, fields 1021 and 1019 go
        // out empty. Codes and names come from one pass over accountSet, so their positions line
        // up, each ending in a comma, such as "3,2," and "A123,0456,".
        if (protocolText.equals("1")) {
            for (String account : accountSet) {
                codes.append(accountMap.get(account)).append(",");
                names.append(account).append(",");
            }
        }
        QueryResult result = TradeSession.createQuery("12334").put("1026", "0")
                .put("1021", codes.toString()).put("1019", names.toString())
                .put("1820", protocolType);
        // Field 6225 is added only when a password was passed in, which happens on the
        // appropriateness-flow path.
        if (password != null)
            result.put("6225", password);
        Packet[] packets = new Packet[]{new Packet(result.build())};
        signRequest = new TradeRequest(packets);
        registRequestListener(signRequest);
        sendRequest(signRequest, true);
    }

    private void showSignDialog(String protocolText, String signFlag) {
        protocolCode = signFlag;
        CommonDialog dialog = new CommonDialog();
        dialog.setMessage(title);
        dialog.setContentText(protocolText);
        dialog.setConfirmButton("签署", new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                // Clears any earlier flow state before a new flow starts or the direct submit
                // runs.
                AppropriatenessFlow.getSecondInstance().reset();
                if (AppConfig.isNewAppropriateness()) {
                    // Type "0" and any other type start the flow with the same arguments except
                    // the second-to-last one, "12" versus "13".
                    if (protocolType.equals("0")) {
                        AppropriatenessFlow.getSecondInstance().startFlow(SignProtocol.this,
                                SignProtocol.this, null, null, null, "23", "12", "0");
                    } else {
                        AppropriatenessFlow.getSecondInstance().startFlow(SignProtocol.this,
                                SignProtocol.this, null, null, null, "23", "13", "0");
                    }

                } else {
                    // Without the new appropriateness check, the signing request is sent at once
                    // with no password.
                    submitSign(protocolCode, null);
                }
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
            }
        });
        dialog.showDialog(this);
    }

    private void handleAccounts(String protocolText, final String signFlag, String[] accounts) {
        // Flag "0" skips account selection and shows the protocol at once. Any other flag needs
        // accounts to be matched and picked first.
        if (signFlag.equals("0")) {
            showSignDialog(protocolText, signFlag);
        } else {
            if (TradeSession.accounts == null) {
                showMessage("无股东账号");
                return;
            } else if (accounts == null) {
                showMessage("下发帐号类型出错");
            }
            int length1 = accounts.length;
            int length2 = TradeSession.accounts.length;
            // Keeps each session row whose market code appears in the reply. For example, reply
            // {"3"} with session rows {"3","A123"} and {"2","0456"} maps only A123 to 3. Keys are
            // the index-1 values, so a repeated value keeps the last matching code.
            for (int i = 0; i < length1; i++) {
                for (int j = 0; j < length2; j++) {
                    if (accounts[i].equals(TradeSession.accounts[j][0])) {
                        accountMap.put(TradeSession.accounts[j][1], TradeSession.accounts[j][0]);
                    }
                }
            }
            // No match ends the flow here with a message, and no dialog opens.
            if (accountMap.isEmpty()) {
                showMessage("没有匹配的股东账号");
                return;
            }
            Set<String> keys = accountMap.keySet();
            // All matched accounts start out selected: accountSet receives every key and every
            // checked entry is true, so the stored selection matches what the dialog shows ticked.
            String[] accountArr = (String[]) keys.toArray(new String[0]);
            accountSet.addAll(keys);
            boolean[] checked = new boolean[accountArr.length];
            for (int i = 0; i < checked.length; i++) {
                checked[i] = true;
            }
            showAccountDialog(protocolText, signFlag, accountArr, checked);
        }
    }

    private void showAccountDialog(final String protocolText, final String signFlag, final String[] accountKey, boolean[] checked) {
        int length = accountKey.length;
        final String[] accountArr = new String[length];
        for (int i = 0; i < length; i++) {
            String key = accountMap.get(accountKey[i]);
            // Each label is the market's prefix plus the account value, so code 3 with A123 gives
            // "沪A: A123". Indexes in accountArr match accountKey, so a click on item "which" maps
            // back to its key.
            String accountFull = exchangePrefix.get(key) + ": " + accountKey[i];
            accountArr[i] = accountFull;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
                android.R.style.Theme_Holo_Light_Dialog));
        builder.setTitle("请选择股东帐号");
        builder.setMultiChoiceItems(accountArr, checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    // Ticks and unticks edit accountSet directly, and submitSign later reads that
                    // set.
                    accountSet.add(accountKey[which]);
                } else {
                    accountSet.remove(accountKey[which]);
                }
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Confirming with nothing ticked only shows a message. Otherwise the protocol
                // dialog follows with the same text and flag.
                if (accountSet.isEmpty()) {
                    showMessage("请选择帐号");
                } else {
                    showSignDialog(protocolText, signFlag);
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    @Override
    public boolean onHeaderButtonClick(final View v) {
        int tag = (Integer) v.getTag();
        if (tag == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.style = 40;
        config.title = title;
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        // Overwrites the header field, which applyTheme refreshes.
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState state) {
        super.applyTheme(state);
        header.refresh();
    }

    @Override
    public void onPass(String message) {
        // A null message from the flow shows nothing.
        if (message != null) {
            showMessage(message);
        }
    }

    @Override
    public void initCategory() {
        // Reached when the flow calls this listener's initCategory. It only reports that the check
        // was interrupted, and nothing is submitted.
        showMessage("网络或接口异常，适当性检查中断");
    }

    @Override
    public void onShowMessage(String password) {
        // Submits with the sign flag saved in showSignDialog and the password passed in by the
        // caller.
        submitSign(protocolCode, password);
    }
}
