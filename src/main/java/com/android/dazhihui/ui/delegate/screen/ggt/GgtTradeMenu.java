/*
 * Shows the HK-connect trade menu for one market side, with shSzType 0 or 1 read from the
 * launching intent, and sends each tapped entry to an entrust, query, declaration, authority or
 * account-opening screen. init loads a string array for that side, numbers it and hands it to
 * TradeMenuAdapter. ItemClickListener strips the number off again so openMenuItem can match the
 * label against string resources. The two open entries send a 12876 query. handleResponse then
 * either runs the notice-dialog chain in handleOpenStatus (market flag 8621) or checks field 6069
 * and passes on to sendOpenRequest. Public static fields keep the split shareholder rows, the risk
 * tip text and the open-flow flags across instances.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.domain.GGTOpenDialogTip;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.SettingsStore;
import com.android.dazhihui.R;

public class GgtTradeMenu extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    public static String[][] ggtRowsC;
    public static String[][] ggtRowsD;
    private TradeMenuAdapter adapter;
    /**
     * Open-step counter passed to TradeSession.getOpenSteps; openMenuItem resets it to 0 before
     * each open query unless the market flag is 8621.
     */
    public static int queryMode = 0;
    /**
     * The last open query sent; handleResponse compares responses to it by identity, so replies to
     * other requests are ignored here.
     */
    private TradeRequest request;
    /**
     * Market side taken from the "sh_sz_type" extra; it selects the menu array and is forwarded to
     * every screen this menu opens.
     */
    private int shSzType;
    private String title;

    /**
     * Cleared by openMenuItem when an open query starts: riskCheckDoneAlt for market flag 8621,
     * riskCheckDone for any other flag.
     */
    public static boolean riskCheckDone;
    public static boolean riskCheckDoneAlt;
    /**
     * Field 6202 of the last successful 12876 reply on the non-8621 path; it is the account
     * argument to getOpenSteps.
     */
    public static String ggtAccountCode;
    private DzhHeader header;
    /**
     * Set only by splitRecordsByType, which makes the rows shared references into
     * TradeSession.accounts.
     */
    public static String[][] type17Rows;
    public static String[][] type21Rows;
    /**
     * Reloaded from the "RISK_TIP" setting on every successful open reply, before any
     * GGTOpenDialogTip lookup reads it.
     */
    public static String riskTip;

    // Splits the account records into the type 17 and type 21 groups.
    /**
     * The next step of opening HK-connect trading ([account, step] of TradeSession.getOpenSteps,
     * the step counted in queryMode): the authority screen of the side, which lists and signs the
     * remaining agreements (GhGgtAuthorityActivity for market flag 8659).
     */
    public static void sendOpenRequest(Context context, String[] steps, int shSzType) {
        // A null or empty step list means there is nothing to open, so no screen is started.
        if (steps == null || steps.length == 0) {
            return;
        }
        // Only the market flag picks the authority screen; the contents of steps are not read past
        // the emptiness check.
        if (AppConfig.getMarketFlag() == 8659) {
            GhGgtAuthorityActivity.start(context, shSzType);
        } else {
            GgtAuthorityActivity.start(context, shSzType);
        }
    }

    /** The HK-connect shareholder rows of a market side (0 沪港通 type 17, 1 深港通 type 21), as splitRecordsByType keeps them. */
    public static String[][] getShareholderAccounts(int shSzType) {
        // Any side other than 1 gets the type 17 rows. Either array can be null when
        // splitRecordsByType found neither type, or when it has not run yet.
        return shSzType == 1 ? type21Rows : type17Rows;
    }

    /** Adds the market side of an HK-connect request ("6738", as the 12876 open query sends it). */
    public static QueryResult applyAccountType(int shSzType, QueryResult query) {
        // Returns whatever QueryResult.put returns, so callers can keep chaining fields onto the
        // query.
        return query.put("6738", shSzType);
    }

    /**
     * Makes two passes over TradeSession.accounts: the first counts rows to size the arrays
     * exactly, the second fills them. Column 0 must parse as an integer, otherwise
     * Integer.parseInt throws NumberFormatException.
     */
    public static void splitRecordsByType() {
        // Example: types 17, 21, 17, 5 give count17 = 2 and count21 = 1, and the type 5 row is
        // dropped.
        int count17 = 0;
        int count21 = 0;
        for (int i = 0; i < TradeSession.accounts.length; i++) {
            if (Integer.parseInt(TradeSession.accounts[i][0]) == 17) {
                count17++;
            } else if (Integer.parseInt(TradeSession.accounts[i][0]) == 21) {
                count21++;
            }
        }
        // When no row is type 17 or 21, both arrays are set to null.
        if (count17 == 0 && count21 == 0) {
            type17Rows = null;
            type21Rows = null;
        } else {
            // When only one type is present, the other array is an empty array rather than null.
            // With types 17 and 17, type21Rows has length 0.
            type17Rows = new String[count17][];
            type21Rows = new String[count21][];
            int index17 = 0;
            int index21 = 0;
            for (int i = 0; i < TradeSession.accounts.length; i++) {
                if (Integer.parseInt(TradeSession.accounts[i][0]) == 17) {
                    // Stores a reference to the session's row, so both arrays share their row
                    // objects with TradeSession.accounts.
                    type17Rows[index17] = TradeSession.accounts[i];
                    index17++;
                } else if (Integer.parseInt(TradeSession.accounts[i][0]) == 21) {
                    type21Rows[index21] = TradeSession.accounts[i];
                    index21++;
                }
            }
        }
    }

    /**
     * Cached label array. init overwrites its entries with numbered labels, and the adapter
     * receives this same array.
     */
    private String[] menuItems;

    /**
     * Lazy: it loads the array only on the first call. For a shSzType other than 0 or 1 no array
     * is chosen, and null is returned.
     */
    private String[] getMenuItems() {
        if (this.menuItems == null) {
            Resources r = getResources();
            if (this.shSzType == 0) {
                this.menuItems = r.getStringArray(R.array.TradeHk);
            } else if (this.shSzType == 1) {
                this.menuItems = r.getStringArray(R.array.TradeSgt);
            }
        }
        return this.menuItems;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.trademenu_layout);
        // With no extras, shSzType keeps its default 0 and title stays null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.shSzType = extras.getInt("sh_sz_type");
            // The two-argument getString falls back to the generic HK-connect title when the
            // "title" key is absent.
            this.title = extras.getString("title", getString(R.string.TradeMenu_GgtTrade));
        }
        this.header = (DzhHeader) findViewById(R.id.addTitle);
        this.header.setup(this, this);
        ListView listView = (ListView) findViewById(R.id.TradeMenu_ListView);
        this.menuItems = getMenuItems();
        // Prefix each entry with its 1-based position, e.g. "1.xxx".
        for (int i = 0; i < this.menuItems.length; i++) {
            this.menuItems[i] = (i + 1) + "." + this.menuItems[i];
        }
        // The adapter keeps a reference to this numbered array, so it shows exactly the labels
        // that ItemClickListener later strips.
        this.adapter = new TradeMenuAdapter(this, this.menuItems);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(new ItemClickListener());
    }

    /**
     * Matches the un-numbered label against each resource string in order and starts the first
     * screen that matches; a label matching none does nothing. Most query entries send
     * GgtQuiryActivity a numeric id_Mark, a mark_type, the side and a display name.
     */
    private void openMenuItem(String itemMenu) {
        Bundle bundle;
        Resources resources = getResources();
        // Buy and sell open the same GgtEntrust screen; only the "type" extra (0 buy, 1 sell)
        // tells them apart.
        if (itemMenu.equals(resources.getString(R.string.SH_AND_HK_ENTRUST_BUY))) {
            bundle = new Bundle();
            bundle.putInt("type", 0);
            bundle.putInt("sh_sz_type", this.shSzType);
            startScreen(GgtEntrust.class, bundle);
        } else if (itemMenu.equals(resources.getString(R.string.SH_AND_HK_ENTRUST_SELL))) {
            bundle = new Bundle();
            bundle.putInt("type", 1);
            bundle.putInt("sh_sz_type", this.shSzType);
            startScreen(GgtEntrust.class, bundle);
        } else if (itemMenu.equals(resources.getString(R.string.SH_AND_HK_ENTRUST_CANCEL))) {
            bundle = new Bundle();
            // The capital entry is the only query here sent with mark_type 2; every other query
            // uses 1.
            bundle.putInt("id_Mark", 12656);
            bundle.putInt("mark_type", 1);
            bundle.putInt("sh_sz_type", this.shSzType);
            bundle.putString("name_Mark", resources.getString(R.string.SH_AND_HK_ENTRUST_CANCEL));
            startScreen(GgtQuiryActivity.class, bundle);
        } else if (itemMenu.equals(resources.getString(R.string.SH_AND_HK_CAPTIAL))) {
            bundle = new Bundle();
            bundle.putInt("id_Mark", 12654);
            bundle.putInt("mark_type", 2);
            bundle.putInt("sh_sz_type", this.shSzType);
            bundle.putString("name_Mark", resources.getString(R.string.SH_AND_HK_CAPTIAL));
            startScreen(GgtQuiryActivity.class, bundle);
        } else if (itemMenu.equals(resources.getString(R.string.SH_AND_HK_DEAL_TODAY))) {
            bundle = new Bundle();
            bundle.putInt("id_Mark", 12660);
            bundle.putInt("mark_type", 1);
            bundle.putInt("sh_sz_type", this.shSzType);
            bundle.putString("name_Mark", resources.getString(R.string.SH_AND_HK_DEAL_TODAY));
            startScreen(GgtQuiryActivity.class, bundle);
        } else if (itemMenu.equals(resources.getString(R.string.SH_AND_HK_ENTRUST_TODAY))) {
            bundle = new Bundle();
            bundle.putInt("id_Mark", 12658);
            bundle.putInt("mark_type", 1);
            bundle.putInt("sh_sz_type", this.shSzType);
            bundle.putString("name_Mark", resources.getString(R.string.SH_AND_HK_ENTRUST_TODAY));
            startScreen(GgtQuiryActivity.class, bundle);
        } else if (itemMenu.equals(resources.getString(R.string.SH_AND_HK_DEAL_HISTORY))) {
            bundle = new Bundle();
            bundle.putInt("id_Mark", 12664);
            bundle.putInt("mark_type", 1);
            bundle.putString("name_Mark", resources.getString(R.string.SH_AND_HK_DEAL_HISTORY));
            bundle.putInt("sh_sz_type", this.shSzType);
            startScreen(GgtQuiryActivity.class, bundle);
        } else if (itemMenu.equals(resources.getString(R.string.SH_AND_HK_ENTRUST_HISTORY))) {
            bundle = new Bundle();
            bundle.putInt("id_Mark", 12662);
            bundle.putInt("mark_type", 1);
            bundle.putString("name_Mark", resources.getString(R.string.SH_AND_HK_ENTRUST_HISTORY));
            bundle.putInt("sh_sz_type", this.shSzType);
            startScreen(GgtQuiryActivity.class, bundle);
        } else if (itemMenu.equals(resources.getString(R.string.SH_AND_HK_DELIVERY_ORDER))) {
            bundle = new Bundle();
            bundle.putInt("id_Mark", 12676);
            bundle.putInt("mark_type", 1);
            bundle.putString("name_Mark", resources.getString(R.string.SH_AND_HK_DELIVERY_ORDER));
            bundle.putInt("sh_sz_type", this.shSzType);
            startScreen(GgtQuiryActivity.class, bundle);
        } else if (itemMenu.equals(resources.getString(R.string.SH_AND_HK_BEHAVIOR_DECLARE))) {
            bundle = new Bundle();
            bundle.putInt("sh_sz_type", this.shSzType);
            startScreen(BehaviorDeclare.class, bundle);
        } else if (itemMenu.equals(resources.getString(R.string.SH_AND_HK_VOTE_DECLARE))) {
            bundle = new Bundle();
            bundle.putInt("sh_sz_type", this.shSzType);
            startScreen(VoteDeclare.class, bundle);
        } else if (itemMenu.equals(resources.getString(R.string.SH_AND_HK_SUBJECT_MATTER))
                || itemMenu.equals(resources.getString(R.string.SZ_AND_HK_SUBJECT_MATTER))) {
            bundle = new Bundle();
            bundle.putInt("id_Mark", 12778);
            bundle.putInt("mark_type", 1);
            bundle.putString("name_Mark", itemMenu);
            bundle.putInt("sh_sz_type", this.shSzType);
            startScreen(GgtQuiryActivity.class, bundle);
        } else if (itemMenu.equals(resources.getString(R.string.SH_AND_HK_BEHAVIOR_RESULT))) {
            bundle = new Bundle();
            bundle.putInt("id_Mark", 12776);
            bundle.putInt("mark_type", 1);
            bundle.putInt("sh_sz_type", this.shSzType);
            bundle.putString("name_Mark", itemMenu);
            startScreen(GgtQuiryActivity.class, bundle);
        } else if (itemMenu.equals(resources.getString(R.string.SH_AND_HK_BEHAVIOR_RESULT_HISTORY))) {
            bundle = new Bundle();
            bundle.putInt("id_Mark", 7);
            bundle.putInt("mark_type", 1);
            bundle.putInt("sh_sz_type", this.shSzType);
            bundle.putString("name_Mark", itemMenu);
            startScreen(GgtQuiryActivity.class, bundle);
        } else if (itemMenu.equals(resources.getString(R.string.SH_AND_HK_BEHAVIOR_CANCEL))) {
            bundle = new Bundle();
            bundle.putInt("id_Mark", 6);
            bundle.putInt("mark_type", 1);
            bundle.putInt("sh_sz_type", this.shSzType);
            bundle.putString("name_Mark", itemMenu);
            startScreen(GgtQuiryActivity.class, bundle);
        } else if (itemMenu.equals(resources.getString(R.string.SH_AND_HK_VOTE_RESULT))) {
            bundle = new Bundle();
            // The id depends on market and side. Market flag 8646 on side 1 gives id_Mark 3; any
            // other flag, or side 0, gives 12774.
            if (AppConfig.getMarketFlag() != 8646 || this.shSzType != 1) {
                bundle.putInt("id_Mark", 12774);
            } else {
                bundle.putInt("id_Mark", 3);
            }
            bundle.putInt("mark_type", 1);
            bundle.putInt("sh_sz_type", this.shSzType);
            bundle.putString("name_Mark", resources.getString(R.string.SH_AND_HK_VOTE_RESULT));
            startScreen(GgtQuiryActivity.class, bundle);
        } else if (itemMenu.equals(resources.getString(R.string.SH_AND_HK_VOTE_RESULT_TODAY))) {
            bundle = new Bundle();
            bundle.putInt("id_Mark", 3);
            bundle.putInt("mark_type", 1);
            bundle.putString("name_Mark", itemMenu);
            bundle.putInt("sh_sz_type", this.shSzType);
            startScreen(GgtQuiryActivity.class, bundle);
        } else if (itemMenu.equals(resources.getString(R.string.SH_AND_HK_VOTE_RESULT_TODAY_HISTORY))) {
            bundle = new Bundle();
            bundle.putInt("id_Mark", 4);
            bundle.putInt("mark_type", 1);
            bundle.putString("name_Mark", itemMenu);
            bundle.putInt("sh_sz_type", this.shSzType);
            startScreen(GgtQuiryActivity.class, bundle);
        } else if (itemMenu.equals(resources.getString(R.string.SH_AND_HK_VOTE_RESULT_DEADLINE))) {
            bundle = new Bundle();
            bundle.putInt("id_Mark", 12986);
            bundle.putInt("mark_type", 1);
            bundle.putString("name_Mark", itemMenu);
            bundle.putInt("sh_sz_type", this.shSzType);
            startScreen(GgtQuiryActivity.class, bundle);
        } else if (itemMenu.equals(resources.getString(R.string.SH_AND_HK_VOTE_RESULT_DEADLINE_HISTORY))) {
            bundle = new Bundle();
            bundle.putInt("id_Mark", 5);
            bundle.putInt("mark_type", 1);
            bundle.putString("name_Mark", itemMenu);
            bundle.putInt("sh_sz_type", this.shSzType);
            startScreen(GgtQuiryActivity.class, bundle);
        } else if (itemMenu.equals(resources.getString(R.string.SH_AND_HK_OPEN)) || itemMenu.equals(resources.getString(R.string.SZ_AND_HK_OPEN))) {
            // The flags and queryMode are cleared before the query is sent, so the reply handling
            // starts from a fresh state.
            if (AppConfig.getMarketFlag() == 8621) {
                riskCheckDoneAlt = false;
            } else {
                riskCheckDone = false;
                queryMode = 0;
            }
            sendOpenQuery();
        } else if (itemMenu.equals(resources.getString(R.string.SH_AND_HK_ATHORITY)) || itemMenu.equals(resources.getString(R.string.SZ_AND_HK_ATHORITY))) {
            if (AppConfig.getMarketFlag() == 8659) {
                GhGgtAuthorityActivity.start(this, this.shSzType);
            } else {
                GgtAuthorityActivity.start(this, this.shSzType);
            }
        }
    }

    private void sendOpenQuery() {
        // Field 6738 carries the market side and 2315 is fixed at "3".
        QueryResult result = TradeSession.createQuery("12876").put("6738", this.shSzType).put("2315", "3");
        Packet[] packets = new Packet[]{new Packet(result.build())};
        this.request = new TradeRequest(packets);
        // The listener is registered before sending, so the reply reaches handleResponse.
        registRequestListener(this.request);
        sendRequest(this.request);
    }

    @Override
    public void handleResponse(Request2 request2, Response2 response2) {
        // The base class sees every response first. The rest runs only when
        // Packet.showFailToastIfNull returns true and the response belongs to this.request.
        super.handleResponse(request2, response2);
        Packet packet = ((TradeResponse) response2).getPacket();
        // The cast assumes every response delivered here is a TradeResponse.
        if (Packet.showFailToastIfNull(packet, this) && request2 == this.request) {
            QueryResult result = QueryResult.parse(packet.getData());
            if (result.isSuccess()) {
                // riskTip is stored before branching because both handleOpenStatus and the lookups
                // below read the static value.
                riskTip = SettingsStore.getInstance(this).getYyzString("RISK_TIP");
                if (AppConfig.getMarketFlag() == 8621) {
                    handleOpenStatus(result);
                } else {
                    String openStatus = Functions.nonNull(result.getString(0, "6069"));
                    ggtAccountCode = Functions.nonNull(result.getString(0, "6202"));
                    // Open status "1" only shows a one-button notice. Any other value, including
                    // an absent field, continues to the open steps.
                    if (openStatus.equals("1")) {
                        GGTOpenDialogTip.DialogInfo dialogInfo;
                        // Side 1 looks up tips under key "12876" and side 0 under "12876HGT". No
                        // dialog appears when the lookup returns null.
                        if (this.shSzType == 1) {
                            dialogInfo = GGTOpenDialogTip.Util.getDialogInfo(riskTip, "12876", "6069", openStatus);
                        } else {
                            dialogInfo = GGTOpenDialogTip.Util.getDialogInfo(riskTip, "12876HGT", "6069", openStatus);
                        }
                        if (dialogInfo != null) {
                            showDialog("信息提示", dialogInfo.msg, dialogInfo.lbtn, null, null, null, null);
                        }
                    } else {
                        // The steps are computed from the account code just read and the current
                        // queryMode; sendOpenRequest stops if they are null or empty.
                        sendOpenRequest(this, TradeSession.getOpenSteps(ggtAccountCode, queryMode), this.shSzType);
                    }
                }
            } else {
                showMessage(result.getMessage());
            }
        }
    }

    private void handleOpenStatus(final QueryResult result) {
        // The seven fields are final so the anonymous dialog listener below can read them after
        // this method has returned.
        final String statusA = Functions.nonNull(result.getString(0, "6069"));
        final String statusB = Functions.nonNull(result.getString(0, "6072"));
        final String statusC = Functions.nonNull(result.getString(0, "6192"));
        final String statusD = Functions.nonNull(result.getString(0, "6117"));
        final String statusE = Functions.nonNull(result.getString(0, "6118"));
        final String statusF = Functions.nonNull(result.getString(0, "6193"));
        final String statusG = Functions.nonNull(result.getString(0, "6189"));
        GGTOpenDialogTip.DialogInfo dialogInfo;
        // Status 6069 equal to "1" gets only the single-button tip case "1", and the remaining
        // fields are never inspected.
        if (statusA.equals("1")) {
            dialogInfo = GGTOpenDialogTip.Util.getDialogInfo(riskTip, "12876", "1");
            if (dialogInfo != null) {
                showDialog("信息提示", dialogInfo.msg, dialogInfo.lbtn, null, null, null, null);
            }
        } else {
            // Otherwise the case "2" dialog carries a right button and a listener. All further
            // decisions happen inside that listener, not at once.
            dialogInfo = GGTOpenDialogTip.Util.getDialogInfo(riskTip, "12876", "2");
            if (dialogInfo != null) {
                showDialog("信息提示", dialogInfo.msg, dialogInfo.lbtn, dialogInfo.rbtn, new CommonDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        GGTOpenDialogTip.DialogInfo dialogInfo1;
                        // The listener checks branches top-down and the first match wins, so their
                        // order matters. Field 6072 equal to "0" gives case "3" whatever the other
                        // fields hold.
                        if (statusB.equals("0")) {
                            dialogInfo1 = GGTOpenDialogTip.Util.getDialogInfo(GgtTradeMenu.riskTip, "12876", "3");
                            if (dialogInfo1 != null) {
                                GgtTradeMenu.this.showDialog("信息提示", dialogInfo1.msg, dialogInfo1.lbtn, null, null, null, null);
                            }
                        } else if (statusC.equals("0") && statusD.equals("0") && statusE.equals("1")) {
                            if (statusG.equals("1")) {
                                if (statusD.equals("0")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("type", 3);
                                    bundle.putBoolean("isggtopen", true);
                                    GgtTradeMenu.this.startScreen(RiskEvaluationNew.class, bundle);
                                }
                            } else {
                                // Fill the message's two "[XX]" placeholders in order:
                                // replaceFirst swaps the first one for field 3210 and the next one
                                // for field 3211.
                                dialogInfo1 = GGTOpenDialogTip.Util.getDialogInfo(GgtTradeMenu.riskTip, "12876", "12");
                                if (dialogInfo1 != null) {
                                    GgtTradeMenu.this.showDialog("信息提示", dialogInfo1.msg.replaceFirst("\\[XX\\]", Functions.nonNull(result.getString(0, "3210"))).replaceFirst("\\[XX\\]", Functions.nonNull(result.getString(0, "3211"))), dialogInfo1.lbtn, null, null, null, null);
                                }
                            }
                        } else if (statusC.equals("0") && statusD.equals("0") && statusE.equals("2")) {
                            // Same 6192/6117 as above but 6118 "2" gives case "4". If 6118 is
                            // neither "1" nor "2", no later branch matches either and nothing is
                            // shown.
                            dialogInfo1 = GGTOpenDialogTip.Util.getDialogInfo(GgtTradeMenu.riskTip, "12876", "4");
                            if (dialogInfo1 != null) {
                                GgtTradeMenu.this.showDialog("信息提示", dialogInfo1.msg, dialogInfo1.lbtn, null, null, null, null);
                            }
                        } else if (statusC.equals("9")) {
                            dialogInfo1 = GGTOpenDialogTip.Util.getDialogInfo(GgtTradeMenu.riskTip, "12876", "5");
                            if (dialogInfo1 != null) {
                                GgtTradeMenu.this.showDialog("信息提示", dialogInfo1.msg, dialogInfo1.lbtn, null, null, null, null);
                            }
                        } else if (statusC.equals("0") && statusD.equals("5")) {
                            dialogInfo1 = GGTOpenDialogTip.Util.getDialogInfo(GgtTradeMenu.riskTip, "12876", "6");
                            if (dialogInfo1 != null) {
                                GgtTradeMenu.this.showDialog("信息提示", dialogInfo1.msg, dialogInfo1.lbtn, null, null, null, null);
                            }
                        } else if (statusC.equals("0") && statusD.equals("9")) {
                            dialogInfo1 = GGTOpenDialogTip.Util.getDialogInfo(GgtTradeMenu.riskTip, "12876", "7");
                            if (dialogInfo1 != null) {
                                GgtTradeMenu.this.showDialog("信息提示", dialogInfo1.msg, dialogInfo1.lbtn, null, null, null, null);
                            }
                        } else if (!statusC.equals("0")) {
                            dialogInfo1 = GGTOpenDialogTip.Util.getDialogInfo(GgtTradeMenu.riskTip, "12876", "8");
                            if (dialogInfo1 != null) {
                                GgtTradeMenu.this.showDialog("信息提示", dialogInfo1.msg, dialogInfo1.lbtn, null, null, null, null);
                            }
                        } else if (statusC.equals("0") && statusD.equals("2") && !statusF.equals("a")) {
                            dialogInfo1 = GGTOpenDialogTip.Util.getDialogInfo(GgtTradeMenu.riskTip, "12876", "9");
                            if (dialogInfo1 != null) {
                                GgtTradeMenu.this.showDialog("信息提示", dialogInfo1.msg, dialogInfo1.lbtn, null, null, null, null);
                            }
                        } else if (statusC.equals("0") && !statusD.equals("0") && !statusD.equals("2") && !statusD.equals("5") && !statusD.equals("9")) {
                            dialogInfo1 = GGTOpenDialogTip.Util.getDialogInfo(GgtTradeMenu.riskTip, "12876", "10");
                            if (dialogInfo1 != null) {
                                GgtTradeMenu.this.showDialog("信息提示", dialogInfo1.msg, dialogInfo1.lbtn, null, null, null, null);
                            }
                        } else if (statusC.equals("0") && statusD.equals("2") && statusF.equals("a")) {
                            dialogInfo1 = GGTOpenDialogTip.Util.getDialogInfo(GgtTradeMenu.riskTip, "12876", "11");
                            if (dialogInfo1 != null) {
                                GgtTradeMenu.this.showDialog("信息提示", dialogInfo1.msg, dialogInfo1.lbtn, null, null, null, null);
                            }
                        }
                    }
                }, null, null);
            }
        }
    }

    @Override
    public boolean onHeaderButtonClick(View v) {
        // Header buttons identify themselves by an Integer tag. Only tag 0 is handled, and it
        // closes the menu.
        switch (((Integer) v.getTag()).intValue()) {
            case 0:
                finish();
                break;
        }
        // Returns false whether or not a tag was handled.
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        // Style 40 with the title read in init. The listener routes header clicks to
        // onHeaderButtonClick.
        config.style = 40;
        config.title = this.title;
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        // Replaces the header found in init, so refresh and setup calls act on this instance
        // afterwards.
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState state) {
        super.applyTheme(state);
        // The header is refreshed after the base class applies the theme, so it picks up the new
        // state.
        this.header.refresh();
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
            // The label is read from the row's own TextView rather than from the adapter position.
            String itemMenu = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
            // Drops everything up to and including the first '.', which removes the prefix added
            // in init: "3.label" becomes "label".
            itemMenu = itemMenu.substring(itemMenu.indexOf(".") + 1);
            GgtTradeMenu.this.openMenuItem(itemMenu);
        }
    }

    /**
     * Serves the numbered labels, one per row, using the ui_expandable_child2 layout. The item id
     * is the row position.
     */
    class TradeMenuAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private String[] items;

        class ViewHolder {
            ImageView icon;
            TextView text;
        }

        public TradeMenuAdapter(Context context, String[] items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return this.items.length;
        }

        @Override
        public Object getItem(int position) {
            return this.items[position];
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view is inflated only when none is recycled. Its views are cached in a
            // ViewHolder tag so reused rows skip the findViewById calls.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.ui_expandable_child2, null);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.child_tv);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only the text is bound on each call; the icon view is looked up but never set here.
            holder.text.setText(this.items[position]);
            return convertView;
        }
    }
}
