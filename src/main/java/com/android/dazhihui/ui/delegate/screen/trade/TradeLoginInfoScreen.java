/*
 * Shows the prompts gathered at trade login as a list taken from the static accountItems table.
 * Each row is a {text, type code} pair, and the type code decides which action buttons appear:
 * password change, risk evaluation, accepting an evaluation, or signing. Accepting and signing
 * send trade requests whose responses come back through handleResponse. The signing response
 * either opens a confirmation dialog or launches CashBaoElectronSign with the returned fields.
 * When that activity returns result code 2, signing is requested again. Other code fills
 * accountItems through addAccount, and reads it through hasAccounts and findPendingItem, before or
 * after this screen.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessMenu;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.margin.AccountPass;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.Hashtable;

public class TradeLoginInfoScreen extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    /**
     * Static rows of {prompt text, type code}. They are shared across screens and outlive this
     * activity. addAccount replaces the array instead of editing it, so an adapter already built
     * keeps the old rows.
     */
    public static String[][] accountItems;
    public static boolean agreeFlag = false;
    public static String prompt;
    public static boolean riskFlag = false;
    public static String statusText = "";
    private Button confirmButton;
    private DzhHeader header;
    /**
     * The single row from a sign response sent with user data "1". startSign uses it, and the
     * dialog uses it when its status is "8".
     */
    Hashtable<String, String> signedParams;
    /**
     * The single row from a sign response sent with user data "0"; the dialog's confirm button
     * passes it to startSign.
     */
    Hashtable<String, String> unsignedParams;
    private ListView listView;
    private AccountListAdapter adapter;
    /**
     * Both requests are kept so handleResponse can tell, by identity, which one a response belongs
     * to.
     */
    private TradeRequest riskRequest;
    private TradeRequest signRequest;

    class AccountListAdapter extends BaseAdapter {
        private Activity activity;
        private String[][] items;

        class ItemViewHolder {
            Button funcButton1;
            Button funcButton2;
            TextView tipView;

            ItemViewHolder() {
            }
        }

        public AccountListAdapter(Activity activity, String[][] items) {
            this.activity = activity;
            this.items = items;
        }

        public int getCount() {
            // A null table gives an empty list rather than an error.
            return this.items != null ? this.items.length : 0;
        }

        public Object getItem(int position) {
            return this.items != null ? this.items[position] : null;
        }

        public long getItemId(int position) {
            return (long) position;
        }

        /**
         * Row views are recycled through the holder, so every type branch sets the visibility of
         * both buttons and replaces their listeners; otherwise a reused row would keep an earlier
         * row's buttons. Type "1" opens password change, "2" and "6" open risk evaluation, and "3"
         * offers self-evaluation plus accepting an existing one. Type "5" sends a sign request
         * with user data "0", while "4" and any unknown code show no buttons.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ItemViewHolder holder;
            if (convertView == null) {
                view = View.inflate(this.activity, R.layout.tradeloginifo_item, null);
                holder = new ItemViewHolder();
                holder.tipView = (TextView) view.findViewById(R.id.tv_tip);
                holder.funcButton1 = (Button) view.findViewById(R.id.btn_func1);
                holder.funcButton2 = (Button) view.findViewById(R.id.btn_func2);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ItemViewHolder) convertView.getTag();
            }
            // Guards a position past the end of the table, for example after the static rows
            // shrink, by returning the view without binding.
            if (this.items == null || this.items.length <= position) {
                return view;
            }
            String[] item = this.items[position];
            final String content = item[0];
            String type = item[1];
            holder.tipView.setText(content);
            if (type.equals("1")) {
                holder.funcButton1.setVisibility(View.VISIBLE);
                holder.funcButton2.setVisibility(View.GONE);
                holder.funcButton1.setText("修改密码");
                holder.funcButton1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 0);
                        TradeLoginInfoScreen.this.startScreen(AccountPass.class, bundle);
                    }
                });
            } else if (type.equals("2")) {
                holder.funcButton1.setVisibility(View.VISIBLE);
                holder.funcButton2.setVisibility(View.GONE);
                holder.funcButton1.setText("风险评测");
                // The self-evaluation button is shown only when AppConfig reports risk-test
                // support; the same check applies in the type "3" branch.
                if (!AppConfig.isSupportRiskTest()) {
                    holder.funcButton1.setVisibility(View.GONE);
                }
                holder.funcButton1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        TradeSession.openFunction(TradeLoginInfoScreen.this, 2);
                    }
                });
            } else if (type.equals("3")) {
                holder.funcButton1.setVisibility(View.VISIBLE);
                holder.funcButton2.setVisibility(View.VISIBLE);
                holder.funcButton2.setText("认可测评");
                holder.funcButton2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        TradeLoginInfoScreen.this.requestRiskEvaluation();
                    }
                });
                holder.funcButton1.setText("自行评测");
                if (!AppConfig.isSupportRiskTest()) {
                    holder.funcButton1.setVisibility(View.GONE);
                }
                holder.funcButton1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        TradeSession.openFunction(TradeLoginInfoScreen.this, 2);
                    }
                });
            } else if (type.equals("4")) {
                holder.funcButton1.setVisibility(View.GONE);
                holder.funcButton2.setVisibility(View.GONE);
            } else if (type.equals("5")) {
                holder.funcButton1.setVisibility(View.VISIBLE);
                holder.funcButton2.setVisibility(View.GONE);
                holder.funcButton1.setText("签署");
                holder.funcButton1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        TradeLoginInfoScreen.this.requestSign("0", 0);
                    }
                });
            } else if (type.equals("6")) {
                holder.funcButton1.setVisibility(View.VISIBLE);
                holder.funcButton2.setVisibility(View.GONE);
                holder.funcButton1.setText("风险评测");
                holder.funcButton1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Under the new appropriateness flow, the generic function entry 2 is
                        // opened, the same one types "2" and "3" use. Otherwise RiskEvaluationNew
                        // is started with type 1.
                        if (AppConfig.isNewAppropriateness()) {
                            TradeSession.openFunction(TradeLoginInfoScreen.this, 2);
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 1);
                        TradeLoginInfoScreen.this.startScreen(RiskEvaluationNew.class, bundle);
                    }
                });
            } else {
                holder.funcButton1.setVisibility(View.GONE);
                holder.funcButton2.setVisibility(View.GONE);
            }
            return view;
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.tradeloginifo);
        initViews();
        initList();
        bindConfirm();
    }

    private void initViews() {
        this.header = (DzhHeader) findViewById(R.id.title);
        this.listView = (ListView) findViewById(R.id.lv);
        this.confirmButton = (Button) findViewById(R.id.btn_enter);
        // For this one market flag value, the confirm button reads "ignore the prompt and continue
        // trading"; either way it only closes the screen.
        if (AppConfig.getMarketFlag() == 8661) {
            this.confirmButton.setText("忽略提示，继续交易");
        }
    }

    private void initList() {
        this.header.setup(this, this);
        // The adapter takes the table as it is at this moment; rows added later appear only when
        // the screen is opened again.
        this.adapter = new AccountListAdapter(this, accountItems);
        this.listView.setAdapter(this.adapter);
    }

    private void bindConfirm() {
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TradeLoginInfoScreen.this.finish();
            }
        });
    }

    /**
     * Sends query 12362 with the stored risk level in field 1322, accepting the evaluation already
     * on record. The request is stored in riskRequest so its response can be matched.
     */
    private void requestRiskEvaluation() {
        QueryResult result = TradeSession.createQuery("12362").put("1322", Functions.nonNull(AppropriatenessMenu.riskLevel));
        Packet packet = new Packet(result.build());
        Packet[] packets = new Packet[]{packet};
        this.riskRequest = new TradeRequest(packets);
        registRequestListener(this.riskRequest);
        sendRequest(this.riskRequest, true);
    }

    /**
     * Responses are matched to riskRequest or signRequest by identity, and any other request is
     * ignored. For the risk request, a failure message and the first row's field 1208 can both be
     * shown.
     */
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        Packet resPacket = ((TradeResponse) response).getPacket();
        if (resPacket != null) {
            QueryResult result = QueryResult.parse(resPacket.getData());
            if (request == this.riskRequest) {
                if (!result.isSuccess()) {
                    showMessage(result.getMessage());
                }
                if (result.getRowCount() != 0) {
                    showMessage(result.getString(0, "1208"));
                }
            } else if (request != this.signRequest) {
            } else {
                if (!result.isSuccess()) {
                    showMessage(result.getMessage());
                } else if (result.getRowCount() != 0) {
                    // The submit type that requestSign attached: "0" for the first signing attempt
                    // and "1" for a resend.
                    String status = (String) request.getUserData();
                    int rowscount = result.getRowCount();
                    if (status.equals("1")) {
                        Hashtable[] arg;
                        // Only a reply of exactly one row replaces signedParams; with any other
                        // count, the earlier value stays.
                        if (rowscount > 0) {
                            arg = result.getRows();
                            if (arg != null && arg.length == 1) {
                                this.signedParams = arg[0];
                            }
                        }
                        int r = result.getInt(0, "1863");
                        result.getString(0, "1864");
                        result.getString(0, "1865");
                        // Field 1863 of the first row equal to 0 goes straight to startSign, with
                        // no dialog in between.
                        if (r == 0) {
                            startSign(this.signedParams);
                        }
                    } else if (status.equals("0")) {
                        Hashtable[] rows;
                        if (rowscount > 0) {
                            rows = result.getRows();
                            if (rows != null && rows.length == 1) {
                                this.unsignedParams = rows[0];
                            }
                        }
                        int r = result.getInt(0, "1863");
                        result.getString(0, "1864");
                        String promptText = result.getString(0, "1865");
                        if (r == 0) {
                            String tmp;
                            // An empty field 1865 falls back to a built-in notice that the
                            // electronic signature agreement must be signed first.
                            if (!promptText.equals("")) {
                                tmp = promptText;
                            } else {
                                tmp = "您尚未签署《电子签名约定书》，因此无法签署《客户参与首次公开发行股票网上发行相关事项约定书》，请先行签署《电子签约定书》！";
                            }
                            // The dialog is opened with status "0", so its confirm button uses
                            // unsignedParams.
                            showSignDialog(status, tmp);
                        } else if (r == 1) {
                            requestSign("1", 8);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds query 12376 with type in field 1026 and attaches submitType as user data for
     * handleResponse. The callers pass ("0", 0) from a type "5" row, and ("1", 8) from a resend or
     * signAgain. Each call replaces signRequest, so a reply to an earlier sign request no longer
     * matches and is ignored.
     */
    public void requestSign(String submitType, int type) {
        QueryResult qr = TradeSession.createQuery("12376").put("1026", type);
        Packet packet = new Packet(qr.build());
        Packet[] packpts = new Packet[]{packet};
        this.signRequest = new TradeRequest(packpts);
        registRequestListener(this.signRequest);
        this.signRequest.setUserData(submitType);
        sendRequest(this.signRequest, true);
    }

    /**
     * True only when the table exists and has at least one row.
     */
    public static boolean hasAccounts() {
        return (accountItems == null || accountItems.length == 0) ? false : true;
    }

    /**
     * Puts the new prompt first with type "4", so it shows with no buttons. For example, a table
     * of 2 rows becomes 3, with the new row at index 0 and the old rows shifted to 1 and 2.
     */
    public static void addAccount(String pass) {
        String[] item1 = new String[]{pass, "4"};
        if (accountItems == null || accountItems.length == 0) {
            accountItems = new String[][]{item1};
            return;
        }
        String[][] tmpItems = new String[(accountItems.length + 1)][];
        tmpItems[0] = item1;
        System.arraycopy(accountItems, 0, tmpItems, 1, accountItems.length);
        accountItems = tmpItems;
    }

    private void signAgain() {
        requestSign("1", 8);
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. Signing now uses signedParams for
     * status "8" and unsignedParams for "0", and any other status does nothing. Signing later
     * closes this screen.
     */
    private void showSignDialog(final String status, final String promptText) {
        CommonDialog commonDialog = new CommonDialog();
        commonDialog.setMessage(getString(R.string.warn));
        commonDialog.setContentText(promptText);
        commonDialog.setConfirmButton("马上签署", new CommonDialog.DialogListener() {
            public void onListener() {
                if (status.equals("8")) {
                    TradeLoginInfoScreen.this.startSign(TradeLoginInfoScreen.this.signedParams);
                } else if (status.equals("0")) {
                    TradeLoginInfoScreen.this.startSign(TradeLoginInfoScreen.this.unsignedParams);
                }
            }
        });
        commonDialog.setCancelButton("稍后签署", new CommonDialog.DialogListener() {
            public void onListener() {
                TradeLoginInfoScreen.this.finish();
            }
        });
        commonDialog.setCancelable(false);
        commonDialog.showDialog(this);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 from the signing activity triggers a resend; the request code is not
        // checked.
        if (resultCode == 2) {
            signAgain();
        }
    }

    /**
     * Field 1863 equal to "1" means the item is already signed, and field 1871 equal to "0" means
     * signing is refused. In every other case the returned fields are copied into the extras that
     * CashBaoElectronSign reads, and it is started for a result.
     */
    private void startSign(Hashtable<String, String> hashTable) {
        String signstatus = Functions.nonNull(hashTable.get("1863"));
        if (!signstatus.equals("1")) {
            String document = Functions.nonNull(hashTable.get("1871"));
            if (document.equals("0")) {
                showMessage("不允许签约");
                return;
            }
            String accounttype = Functions.nonNull(hashTable.get("1021"));
            String accountpwd = Functions.nonNull(hashTable.get("1862"));
            String plat = Functions.nonNull(hashTable.get("1043"));
            String signtype = Functions.nonNull(hashTable.get("1819"));
            String fundcode = Functions.nonNull(hashTable.get("1090"));
            String fundcompany = Functions.nonNull(hashTable.get("1115"));
            String protocol = Functions.nonNull(hashTable.get("1864"));
            String prompttext = Functions.nonNull(hashTable.get("1865"));
            String isallowchoice = Functions.nonNull(hashTable.get("1866"));
            // document is reused here: field 1871 was only the permission check, while id_document
            // carries field 1867.
            document = Functions.nonNull(hashTable.get("1867"));
            String callArg = Functions.nonNull(hashTable.get("1800"));
            String limitsStr = Functions.nonNull(hashTable.get("6007"));
            String captialMode = Functions.nonNull(hashTable.get("6008"));
            Bundle args = new Bundle();
            args.putInt("id_Mark", 12376);
            args.putString("id_fundcode", fundcode);
            args.putString("id_fundcompany", fundcompany);
            args.putString("id_document", document);
            args.putString("id_callARG", callArg);
            args.putString("id_protocol", protocol);
            args.putString("id_prompttext", prompttext);
            args.putString("id_signtype", signtype);
            args.putString("id_accounttype", accounttype);
            args.putString("id_limits", limitsStr);
            args.putString("id_captial", captialMode);
            Intent intent = new Intent(this, CashBaoElectronSign.class);
            intent.putExtras(args);
            startActivityForResult(intent, 0);
        } else {
            showMessage("\t\t已签署");
        }
    }

    /**
     * Returns the first row whose type code is "9", or null when the table is null, empty or has
     * no such row. Because the adapter has no case for "9", such rows are listed without buttons.
     */
    public static String[] findPendingItem() {
        if (accountItems == null || accountItems.length <= 0) {
            return null;
        }
        for (int i = 0; i < accountItems.length; i++) {
            if (accountItems[i][1].equals("9")) {
                return accountItems[i];
            }
        }
        return null;
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        // Returning false leaves header clicks unhandled by this screen.
        return false;
    }

    @Override
    public void configureHeader(Context ctx, DzhHeader.HeaderConfig headerConfig) {
        headerConfig.style = 32;
        headerConfig.title = "登录提示";
        headerConfig.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState state) {
        super.applyTheme(state);
        this.header.refresh();
    }
}
