/*
 * Shows a numbered list of cash-management menu entries and sends each tap to a follow-up screen.
 * The Bundle it passes holds integer codes and flags chosen from the tapped entry and the market
 * flag in AppConfig. Two entries first send an account lookup; its reply becomes a
 * CashBaoSignState, and handleSignInfo uses selectedMenu to pick a message, a dialog or a signing
 * screen. A second request fetches electronic-signing data, and pendingQuickCash with
 * pendingSignInfo carry state across it, so its reply opens either quick cash or electronic
 * signing. Replies are matched by comparing the request object with the two stored request fields.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.ui.delegate.adapter.ChildTextAdapter;
import com.android.dazhihui.ui.delegate.domain.ElecSignInfo;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.TipActivity;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;

/**
 * The activity is its own header listener and header callback, so header clicks and header
 * configuration come back to this class.
 */
public class CashBaoMenu extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    /**
     * Menu labels loaded once; init writes a numbered prefix such as "1." into each element of
     * this same array.
     */
    private String[] menuItems;
    /**
     * Account lookup request; handleResponse compares the incoming request with this reference to
     * route its reply.
     */
    private TradeRequest lookupRequest = null;
    /**
     * Entry that started the last account lookup; only the two lookup-driven entries set it, and
     * handleSignInfo branches on it, doing nothing for any other value.
     */
    private String selectedMenu = "";
    private DzhHeader header;
    /**
     * Sign-info request, matched by reference in handleResponse in the same way as lookupRequest.
     */
    private TradeRequest signInfoRequest;
    /**
     * Account state kept from the lookup so the later sign-info reply can hand it to
     * startQuickCash.
     */
    private CashBaoSignState pendingSignInfo;
    /**
     * Set when a sign-info request is sent from the quick-cash path; the reply clears it and opens
     * quick cash instead of the signing screen.
     */
    private boolean pendingQuickCash = false;

    /**
     * Reads the string array on the first call and returns the same array instance afterwards, so
     * changes made by callers stay in it.
     */
    private String[] getMenuItems() {
        if (menuItems == null) {
            menuItems = this.getResources().getStringArray(R.array.CashBaoMenu);
        }
        return menuItems;
    }

    /**
     * Builds the list: sets the layout, wires the header, prefixes each label with its 1-based
     * position and attaches a listener that strips the prefix off again. For the labels A, B, C
     * the list shows "1.A", "2.B", "3.C".
     */
    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        this.setContentView(R.layout.trade_fundmenu);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        ListView listView = (ListView) this.findViewById(R.id.FundMenu_ListView);
        String[] texts = this.getMenuItems();
        int i = 0;
        for (i = 0; i < texts.length; i++) {
            texts[i] = (i + 1) + "." + texts[i]; //show 1-n
        }
        // The adapter shows the prefixed labels; the click listener reads them back from the
        // R.id.child_tv view of the tapped row.
        ChildTextAdapter adapter = new ChildTextAdapter(this, texts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new MenuItemClickListener());
    }

    /**
     * Recovers the plain label from the tapped row, because onMenuItemSelected compares it with
     * unprefixed resource strings.
     */
    class MenuItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String itemName = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
            // Drops everything up to and including the first dot, so "12.Foo" becomes "Foo". A
            // label without a dot stays whole, because indexOf gives -1 and substring starts at 0.
            itemName = itemName.substring(itemName.indexOf(".") + 1);
            CashBaoMenu.this.onMenuItemSelected(itemName);
        }
    }

    /**
     * Maps a label to its action by comparing it with resource strings in order. The first match
     * wins, and a label that matches nothing does nothing. Most branches put "id_Mark" and
     * "name_Mark" into config and start a screen. Some also set "protocoltype", "mark_type",
     * "query_Mark", "trade_trade" or "History_Mark", and several pick the screen or codes from
     * AppConfig.getMarketFlag().
     */
    public void onMenuItemSelected(String itemName) {
        // A new bundle for each tap, so keys set for one entry never carry over to another.
        Bundle config = new Bundle();
        Resources r = this.getResources();

        // This entry needs account state first, so it records itself in selectedMenu and sends the
        // lookup; handleSignInfo takes over when the reply arrives.
        if (itemName.equals(r.getString(R.string.CashBaoMenu_YJQY))) {
            this.selectedMenu = itemName;
            requestAccountInfo();
        } else if (itemName.equals(r.getString(R.string.CashBaoMenu_DZQMHDS))) {
            config.putInt("id_Mark", 12376);
            config.putString("name_Mark", itemName);
            config.putInt("protocoltype", 0);
            this.startScreen(CashBaoQuirys.class, config);
        } else if (itemName.equals(r.getString(R.string.CashBaoMenu_XYQS))) {
            config.putInt("id_Mark", 12376);
            config.putInt("protocoltype", 1);
            config.putString("name_Mark", itemName);
            this.startScreen(CashBaoQuirys.class, config);
        } else if (itemName.equals(r.getString(R.string.CashBaoMenu_JJKH))) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 6);
            bundle.putBoolean("xjb", true);
            this.startScreen(TipActivity.class, bundle);
        } else if (itemName.equals(r.getString(R.string.CashBaoMenu_JHZCGLJHDZHT))) {
            config.putInt("id_Mark", 12382);
            config.putString("name_Mark", itemName);
            this.startScreen(CashBaoQuirys.class, config);
        } else if (itemName.equals(r.getString(R.string.CashBaoMenu_XJBJY))) {
            // The listed market flags open the query screen with mark_type 1; every other flag
            // opens CashBaoHandler with a different id_Mark.
            if (AppConfig.getMarketFlag() == 8647 || AppConfig.getMarketFlag() == 8654 || AppConfig.getMarketFlag() == 8624 || AppConfig.getMarketFlag() == 8675 || AppConfig.getMarketFlag() == 8626) {
                config.putInt("id_Mark", 12300);
                config.putString("name_Mark", itemName);
                config.putInt("mark_type", 1);
                this.startScreen(CashBaoQuirys.class, config);
            } else {
                config.putInt("id_Mark", 12306);
                config.putString("name_Mark", itemName);
                this.startScreen(CashBaoHandler.class, config);
            }
        } else if (itemName.equals(r.getString(R.string.CashBaoMenu_ZJBLGDSZ))) {
            config.putInt("id_Mark", 12308);
            config.putString("name_Mark", itemName);
            this.startScreen(CashBaoEntrust.class, config);
        } else if (itemName.equals(r.getString(R.string.CashBaoMenu_XJBZTWH))) {
            // Both paths use the same id_Mark; only the target screen depends on the market flag.
            if (AppConfig.getMarketFlag() == 8601 || AppConfig.getMarketFlag() == 8659 || AppConfig.getMarketFlag() == 8660 || AppConfig.getMarketFlag() == 8657 || AppConfig.getMarketFlag() == 8675 || AppConfig.getMarketFlag() == 8626) {
                config.putInt("id_Mark", 12304);
                config.putString("name_Mark", itemName);
                this.startScreen(CashBaoHandler.class, config);
            } else {
                config.putInt("id_Mark", 12304);
                config.putString("name_Mark", itemName);
                this.startScreen(CashBaoEntrust.class, config);
            }
        } else if (itemName.equals(r.getString(R.string.CashBaoMenu_YYQKCX))) {
            config.putInt("id_Mark", 12314);
            config.putString("name_Mark", itemName);
            config.putInt("mark_type", 0);
            this.startScreen(CashBaoQuirys.class, config);
        } else if (itemName.equals(r.getString(R.string.CashBaoMenu_YYQKCX_WithTrade))) {
            config.putInt("id_Mark", 12314);
            config.putString("name_Mark", itemName);
            config.putInt("mark_type", 1);
            this.startScreen(CashBaoQuirys.class, config);
        } else if (itemName.equals(r.getString(R.string.CashBaoMenu_YYQK))) {
            // Three groups of market flags open a handler screen with different screens or
            // query_Mark values; any other flag opens CashBaoAppointment with no bundle.
            if ((AppConfig.getMarketFlag() == 8601) || (AppConfig.getMarketFlag() == 8662)) {
                config.putInt("id_Mark", 12312);
                config.putInt("query_Mark", 12318);
                config.putString("name_Mark", itemName);
                this.startScreen(CashBaoHandler.class, config);
            } else if (AppConfig.getMarketFlag() == 8624) {
                config.putInt("id_Mark", 12312);
                config.putInt("query_Mark", 12318);
                config.putString("name_Mark", itemName);
                this.startScreen(CashBaoHandlerReservation.class, config);
            } else if (AppConfig.getMarketFlag() == 8659 || AppConfig.getMarketFlag() == 8660 || AppConfig.getMarketFlag() == 8665 || AppConfig.getMarketFlag() == 8675 || AppConfig.getMarketFlag() == 8626) {
                config.putInt("id_Mark", 12312);
                config.putInt("query_Mark", 12300);
                config.putString("name_Mark", itemName);
                this.startScreen(CashBaoHandler.class, config);
            } else {
                this.startScreen(CashBaoAppointment.class);
            }
        } else if (itemName.equals(r.getString(R.string.CashBaoMenu_ZZJHCX))) {
            config.putInt("id_Mark", 12300);
            config.putString("name_Mark", itemName);
            this.startScreen(CashBaoQuirys.class, config);
        } else if (itemName.equals(r.getString(R.string.CashBaoMenu_XJBQY))) {
            config.putInt("id_Mark", 12296);
            config.putString("name_Mark", itemName);
            this.startScreen(CashBaoHandler.class, config);
        } else if (itemName.equals(r.getString(R.string.CashBaoMenu_YYQKCD))) {
            config.putInt("id_Mark", 12314);
            config.putInt("trade_trade", 12316);
            config.putString("name_Mark", itemName);
            this.startScreen(CashBaoQuirys.class, config);
        } else if (itemName.equals(r.getString(R.string.CashBaoMenu_XJBWTCX))) {
            config.putInt("id_Mark", 12454);
            config.putString("name_Mark", itemName);
            this.startScreen(CashBaoQuirys.class, config);
        } else if (itemName.equals(r.getString(R.string.CashBaoMenu_XJBLSWTCX))) {
            config.putInt("id_Mark", 12454);
            config.putString("name_Mark", itemName);
            config.putBoolean("History_Mark", true);
            this.startScreen(CashBaoQuirys.class, config);
        } else if (itemName.equals(r.getString(R.string.CashBaoMenu_KSQKCX))) {
            config.putInt("id_Mark", 12976);
            config.putString("name_Mark", itemName);
            config.putBoolean("History_Mark", true);
            this.startScreen(CashBaoQuirys.class, config);
        } else if (itemName.equals(r.getString(R.string.CashBaoMenu_KSQX))) {

            // Recorded before the flag check so that, on the lookup path, handleSignInfo can
            // recognise the quick-cash entry.
            this.selectedMenu = itemName;
            // These flags open the quick-cash screen at once; all others go through the account
            // lookup and handleSignInfo.
            if (AppConfig.getMarketFlag() == 8665 || AppConfig.getMarketFlag() == 8662 || AppConfig.getMarketFlag() == 8626) {
                config.putString("name_Mark", itemName);
                this.startScreen(CashBaoQuickCash1.class, config);
            } else {
                requestAccountInfo();
            }
        } else if (itemName.equals(r.getString(R.string.CashBaoMenu_LSCJCX))) {
            config.putInt("id_Mark", 12456);
            config.putString("name_Mark", itemName);
            config.putBoolean("History_Mark", true);
            this.startScreen(CashBaoQuirys.class, config);
        } else if (itemName.equals(r.getString(R.string.CashBaoMenu_CPXXCX))) {
            config.putInt("id_Mark", 12294);
            config.putString("name_Mark", itemName);
            config.putBoolean("History_Mark", false);
            this.startScreen(CashBaoQuirys.class, config);
        } else if (itemName.equals(r.getString(R.string.TradeStockMoreMenu_Transfer))) {
            // Opens the transfer menu without a bundle.
            this.startScreen(TransferMenuNew.class);
        } else if (itemName.equals(r.getString(R.string.CashBaoMenu_YQDZHTCX))) {
            config.putInt("id_Mark", 12302);
            config.putString("name_Mark", itemName);
            this.startScreen(CashBaoQuirys.class, config);
        } else if (itemName.equals(r.getString(R.string.CashBaoMenu_XJBSG))) {
            config.putInt("id_Mark", 22030);
            config.putInt("query_Mark", 12294);
            config.putString("name_Mark", itemName);
            this.startScreen(CashBaoHandler.class, config);
        } else if (itemName.equals(r.getString(R.string.CashBaoMenu_XJBSH))) {
            config.putInt("id_Mark", 12492);
            config.putString("name_Mark", itemName);
            this.startScreen(CashBaoHandler.class, config);
        } else if (itemName.equals(r.getString(R.string.CashBaoMenu_XJBSHCD))) {
            config.putInt("id_Mark", 12520);
            config.putString("name_Mark", itemName);
            this.startScreen(CashBaoQuirys.class, config);
        } else if (itemName.equals(r.getString(R.string.CashBaoMenu_XJBFECX))) {
            config.putInt("id_Mark", 12310);
            config.putString("name_Mark", itemName);
            this.startScreen(CashBaoQuirys.class, config);
        } else if (itemName.equals(r.getString(R.string.CashBaoMenu_XJBDJCX))) {
            config.putInt("id_Mark", 12298);
            config.putString("name_Mark", itemName);
            this.startScreen(CashBaoQuirys.class, config);
        }
    }

    /**
     * Sends the account lookup only while a trade session is logged in; otherwise the tap has no
     * visible effect. The request is stored so handleResponse can recognise its reply.
     */
    private void requestAccountInfo() {
        if (TradeSession.isLoggedIn()) {
            QueryResult query = TradeSession.createQuery("12796");
            Packet[] packets = new Packet[]{new Packet(query.build())};
            this.lookupRequest = new TradeRequest(packets);
            this.registRequestListener(lookupRequest);
            this.sendRequest(lookupRequest, true);
        }
    }

    /**
     * Sends the electronic-signing query. Its reply goes to startQuickCash when pendingQuickCash
     * is set and to startElectronSign otherwise; callers that want the quick-cash outcome set that
     * flag themselves.
     */
    public void requestSignInfo() {
        QueryResult queryData = TradeSession.createQuery("12376").put("1026", "7").put("6002", "");
        Packet[] packets = new Packet[]{new Packet(queryData.build())};
        signInfoRequest = new TradeRequest(packets);
        this.registRequestListener(signInfoRequest); // 响应注册
        this.sendRequest(signInfoRequest, true);
    }

    /**
     * Runs the base handling, then routes by request identity. The lookup reply becomes a
     * CashBaoSignState built from row 0 for handleSignInfo. The sign-info reply either resumes
     * quick cash or opens electronic signing. A failed query shows its message, and a successful
     * query with no rows does nothing.
     */
    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        TradeResponse resp = (TradeResponse) response;
        Packet packet = resp.getPacket();

        if (Packet.showFailToastIfNull(packet, this)) {
            if (request == lookupRequest) {
                QueryResult query = QueryResult.parse(packet.getData());
                if (!query.isSuccess()) {
                    showMessage(query.getMessage());
                } else {
                    if (query.getRowCount() > 0) {
                        // String columns pass through Functions.nonNull; each boolean is true only
                        // when its column equals "1", so a missing column counts as false.
                        handleSignInfo(new CashBaoSignState(
                                Functions.nonNull(query.getString(0, "1090")),
                                Functions.nonNull(query.getString(0, "1115")),
                                Functions.nonNull(query.getString(0, "1800")),
                                "1".equals(query.getString(0, "1863")),
                                "1".equals(query.getString(0, "6040")),
                                "1".equals(query.getString(0, "6041")),
                                "1".equals(query.getString(0, "6154")),
                                "1".equals(query.getString(0, "6156")),
                                "1".equals(query.getString(0, "1946"))
                                ));
                    }
                }
            } else if (request == signInfoRequest) {
                QueryResult query = QueryResult.parse(packet.getData());
                if (!query.isSuccess()) {
                    this.showMessage(query.getMessage());
                } else {
                    // Quick-cash path: the reply's rows are not read, and the state saved from the
                    // account lookup decides the next step.
                    if (this.pendingQuickCash) {
                        // Cleared before going on, so a later sign-info reply, such as one sent
                        // from startQuickCash's dialog, opens the signing screen.
                        pendingQuickCash = false;
                        startQuickCash(pendingSignInfo);
                    } else {
                        if (query.getRowCount() > 0) {
                            final String signlist = Functions.nonNull(query.getString(0, "1867"));
                            final String id_fundcode = Functions.nonNull(query.getString(0, "1090"));
                            final String id_fundcompany = Functions.nonNull(query.getString(0, "1115"));
                            final String id_callarg = Functions.nonNull(query.getString(0, "1864"));
                            final String id_prompttext = Functions.nonNull(query.getString(0, "1865"));
                            final String id_protocoltext = Functions.nonNull(query.getString(0, "1800"));
                            final String id_protocol = Functions.nonNull(query.getString(0, "1819"));
                            final String id_signtype = Functions.nonNull(query.getString(0, "1021"));
                            // The sign-list column is split into items by parseCashItems and is
                            // also passed whole as the raw sign list.
                            ArrayList<CashBaoParcelInfo> items = this.parseCashItems(signlist);
                            startElectronSign(new ElecSignInfo(id_fundcode, id_fundcompany,
                                    id_protocoltext, id_callarg, id_protocol, id_signtype,
                                    id_prompttext, signlist, items));
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the signing fields into the bundle under fixed keys and picks the signing screen by
     * market flag, with flag 8659 getting its own screen.
     */
    private void startElectronSign(ElecSignInfo info) {
        Bundle config = new Bundle();
        config.putInt("id_Mark", 12376);
        config.putString("id_fundcode", info.fundCode);
        config.putString("id_fundcompany", info.fundCompanyCode);
        config.putString("id_document", info.signListString);
        config.putString("id_callARG", info.callArg);
        config.putString("id_protocol", info.protocolId);
        config.putString("id_prompttext", info.promptString);
        config.putString("id_signtype", info.signType);
        config.putString("id_accounttype", info.accountTypeString);
        if (AppConfig.getMarketFlag() == 8659)
            this.startScreen(CashBaoElectronSignForGuohai.class, config);
        else
            this.startScreen(CashBaoElectronSign.class, config);
    }

    /**
     * Decides the next step after the account lookup, using selectedMenu to tell which entry
     * started it.
     */
    private void handleSignInfo(CashBaoSignState info) {
        if (selectedMenu.equals(getString(R.string.CashBaoMenu_YJQY))) {
            if (AppConfig.getMarketFlag() == 8659) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("SignInfo", info);
                this.startScreen(CashBaoOneKeySignActivity.class, bundle);
            } else {
                // All four flags must be set for the account to count as signed; if any is
                // missing, the one-key signing screen opens with the whole state.
                if (info.hasBankBinding && info.hasRiskCheck && info.hasIdVerified
                        && info.hasTradePassword) {
                    // 已全部签署
                    showMessage("您已完成签约");
                } else {
                    // 未全部签署
                    Bundle config = new Bundle();
                    config.putSerializable("SignInfo", info);
                    this.startScreen(CashBaoOneKeySignActivity.class, config);
                }
            }
        } else if (selectedMenu.equals(getString(R.string.CashBaoMenu_KSQX))) {
            // For this market flag, quick cash needs the same four flags; if any is missing, a
            // dialog offers the one-key signing screen.
            if (AppConfig.getMarketFlag() == 8659) {
                if (info.hasRiskCheck && info.hasBankBinding && info.hasIdVerified
                        && info.hasTradePassword)
                {
                    // Sign info is requested first; the quick cash screen opens on its response
                    requestSignInfo();
                    // Both fields are read when the sign-info reply arrives; pendingSignInfo is
                    // the state that startQuickCash will check.
                    pendingQuickCash = true;
                    pendingSignInfo = info;
                } else {
                    // The confirm listener opens the one-key signing screen with the lookup state
                    // captured by the anonymous class.
                    this.showDialog("信息提示",
                            "您尚未开通稳德利保证金理财功能，请点先开通。", "去开通", "取消",
                            new CommonDialog.DialogListener() {

                                @Override
                                public void onListener() {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("SignInfo", info);
                                    CashBaoMenu.this.startScreen(CashBaoOneKeySignActivity.class, bundle);
                                }
                            }, null, null);
                }

            } else {
                // Other markets check only the agreement flag. With it, the quick-cash screen
                // opens with the entry name; without it, a dialog offers to start signing.
                if (info.hasAgreement) {
                    Bundle config = new Bundle();
                    config.putString("name_Mark", selectedMenu);
                    this.startScreen(CashBaoQuickCash1.class, config);
                } else {
                    this.showDialog("提示信息",
                            "您未签约月月红快取业务，请先进行协议签约，谢谢！", "签约",
                            "取消", new CommonDialog.DialogListener() {

                                @Override
                                public void onListener() {
                                    // Sends the sign-info request while pendingQuickCash is false,
                                    // so its reply opens the electronic signing screen.
                                    requestSignInfo();
                                }
                            }, null, null);
                }
            }

        }
    }

    // 快速取款；
    private void startQuickCash(CashBaoSignState signInfo) {
        // Checks only the agreement flag, not the four flags checked before the request.
        // Confirming the dialog requests sign info again, and handleResponse has already cleared
        // pendingQuickCash, so that reply leads to electronic signing.
        if (signInfo.hasAgreement) {
            this.startScreen(CashBaoQuickCash.class);
        } else {
            this.showDialog("信息提示",
                    "您未签约稳德利快取业务，请先进行协议签约，谢谢！", "签约",
                    "取消", new CommonDialog.DialogListener() {

                        @Override
                        public void onListener() {
                            requestSignInfo();
                        }
                    }, null, null);
        }
    }

    // Fields are separated by char 2, four fields per item
    private ArrayList<CashBaoParcelInfo> parseCashItems(final String cashSet) {
        // Groups the split fields four at a time into CashBaoParcelInfo objects. Limit -1 keeps
        // trailing empty fields, so "a", "b", "c" and an empty fourth field make one item. An
        // empty input splits into one empty field and gives an empty list.
        ArrayList<CashBaoParcelInfo> arrayList = new ArrayList<CashBaoParcelInfo>();
        // The separator is character code 2, escaped with a backslash so the regex reads it as a
        // literal character.
        String[] arr = cashSet.split("\\" + (char) 2, -1);
        // Integer division drops an incomplete last group: 9 fields give 2 items, and the ninth
        // field is ignored.
        int total = arr.length / 4;
        for (int i = 0; i < total; i++) {
            CashBaoParcelInfo parcelInfo = new CashBaoParcelInfo(arr[i * 4 + 0], arr[i * 4 + 1],
                    arr[i * 4 + 2], arr[i * 4 + 3]);
            arrayList.add(parcelInfo);
        }
        return arrayList;
    }

    /**
     * Tag 0 closes the screen and other tags do nothing; the method returns false in every case.
     */
    @Override
    public boolean onHeaderButtonClick(View clickedView) {
        int tag = (Integer) clickedView.getTag();
        if (tag == 0) {
            finish();
        }
        return false;
    }

    /**
     * Supplies the title, style 40 and this activity as click listener when init calls
     * header.setup.
     */
    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.title = this.getResources()
                .getString(R.string.TradeMenu_CashBao);
        config.style = 40;
        config.listener = this;
    }

    /**
     * Lets the header hand back its instance; applyTheme refreshes whichever instance is stored
     * here.
     */
    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        // Refreshes the header after the base class has applied the theme, so the header shows the
        // new theme.
        header.refresh();
    }
}
