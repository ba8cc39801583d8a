/*
 * Shows a numbered list of trade menu entries, chosen by the "type" extra (0, 1 or 2), and turns
 * each tap into a screen change, a dialog or a trade request. initViews reads the type, loads the
 * matching string array, prefixes each entry with its position and binds the result through
 * TradeMenuAdapter. MenuItemClickListener strips that prefix and compares the label with string
 * resources to pick an action, after handleCustomMenu gets the first chance to handle it. Two
 * actions send requests: queryRiskLevel and requestBoardOpenPage keep their TradeRequest in a
 * field, and handleResponse, handleTimeout and netException match callbacks to those fields by
 * reference. initViews sets menuType before calling header.setup, and configureHeader builds the
 * title from it.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.db.AppSettings;
import com.android.dazhihui.ui.delegate.TradeAccountManager;
import com.android.dazhihui.ui.delegate.helper.TradeConfig;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessMenu;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskAbilityQuery;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.ProtectorForm;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.electronSign.ElectronSginMenu;
import com.android.dazhihui.ui.delegate.screen.electroncontract.ElectronContractMenu;
import com.android.dazhihui.ui.delegate.screen.electroncontract.ElectronContractQuiry;
import com.android.dazhihui.ui.delegate.screen.margin.AccountPass;
import com.android.dazhihui.ui.delegate.screen.technology.TechnologyAuthorityActivity;
import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeMenu;
import com.android.dazhihui.ui.delegate.screen.tianfufund.TianfuFundMenu;
import com.android.dazhihui.ui.delegate.screen.trade.vote.VoteListMenu;
import com.android.dazhihui.ui.delegate.screen.vote.VoteShareholderMeetingChioceScreen;
import com.android.dazhihui.ui.delegate.screen.vote.VoteMenu;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.CommonUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

public class TradeChecklistMenu extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
    /**
     * Static, so it is shared by all instances. When it is non-null, confirming the exit dialog
     * finishes that activity too, after logging out.
     */
    private static BaseActivity tradeActivity;
    private TradeMenuAdapter adapter;
    private DzhHeader header;
    /**
     * Stays -1 when the intent has no extras or no "type" key. getMenuItems then returns an empty
     * array and getMenuTitle an empty title, so the list has no rows.
     */
    private int menuType = -1;
    /**
     * Filled on the first call of getMenuItems. From then on the same array is returned whatever
     * type is passed.
     */
    private String[] menuItems;
    /**
     * Kept so handleResponse can recognise the risk-level reply by identity. Each queryRiskLevel
     * call replaces it, so a reply to an earlier request no longer matches this branch.
     */
    private TradeRequest riskQueryRequest = null;
    /**
     * Kept so handleResponse, handleTimeout and netException can pick out the board-page request
     * by identity. It is only assigned while the user is logged in.
     */
    private TradeRequest riskUrlRequest = null;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // The views are built only after the base init has run.
        initViews();
    }

    public void initViews() {
        // getExtras can be null when the activity starts without extras; menuType then keeps its
        // default of -1.
        Bundle bd = this.getIntent().getExtras();
        if (bd != null) {
            menuType = bd.getInt("type", -1);
        }
        // The layout must be set before the findViewById lookups below, which search the inflated
        // content.
        setContentView(R.layout.trademenu_layout);
        ListView lv = (ListView) findViewById(R.id.TradeMenu_ListView);
        this.header = (DzhHeader) findViewById(R.id.addTitle);
        this.header.setup(this, this);

        // The array returned here is the cached menuItems, so the prefix loop writes into that
        // array in place. For example, index 0 holding "A" becomes "1.A", and the click listener
        // later cuts everything up to the first dot to get "A" back.
        String[] item = getMenuItems(menuType);
        for (int i = 0; i < item.length; i++) {
            item[i] = (i + 1) + "." + item[i];
        }
        // The adapter keeps the numbered array and shows one row per element.
        adapter = new TradeMenuAdapter(this, item);
        lv.setAdapter(adapter);
        // Taps go to MenuItemClickListener, which reads the label from the tapped row's text view
        // rather than from the adapter.
        lv.setOnItemClickListener(new MenuItemClickListener());
    }

    /**
     * Picks the string array for the type on the first call and caches it. Any type other than 0,
     * 1 or 2 gives an empty array, so the numbering loop and the adapter both work with zero rows.
     */
    private String[] getMenuItems(int type) {
        Resources res = getResources();
        if (menuItems == null) {
            switch (type) {
                case 0:
                    menuItems = res.getStringArray(R.array.TradeStockMoreMenu);
                    break;
                case 1:
                    menuItems = res.getStringArray(R.array.TradeOtherMenu);
                    break;
                case 2:
                    menuItems = res.getStringArray(R.array.MarginSettingsMenu);
                    break;
                default:
                    menuItems = new String[0];
                    break;
            }
        }
        return menuItems;
    }

    /**
     * Returns the header title for types 0 to 2 and an empty string for any other type, including
     * the default -1.
     */
    private String getMenuTitle(int type) {
        String s = "";
        Resources res = getResources();
        switch (type) {
            case 0:
                s = res.getString(R.string.TradeMenu_More);
                break;
            case 1:
                s = res.getString(R.string.TradeMenu_Other);
                break;
            case 2:
                s = res.getString(R.string.MarginMenuMain_SETTINGS);
                break;
            default:
                break;
        }
        return s;
    }

    /**
     * 更多界面以及其它界面和融资融券公用的菜单，返回true表示已处理
     */
    protected boolean handleCustomMenu(String menuName, int menuType) {
        // This version always declines, so every tap falls through to the built-in switch. A
        // subclass that returns true stops that dispatch for the label.
        return false;
    }

    /**
     * Asks for confirmation before ending the trade session. The wording depends on the market
     * flag, and both the exit entry and the account-switch entry open this same dialog.
     */
    public void showExitDialog() {
        CommonDialog dialog = new CommonDialog();
        dialog.setMessage("提示");
        if (AppConfig.getMarketFlag() == 8686) {
            dialog.setContentText("您确定要退出账户吗？");
        } else {
            dialog.setContentText("你确定退出？");
        }
        dialog.setConfirmButton(getString(R.string.confirm), new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                // Logout and account clearing come before finishing, so the session is already
                // gone when these screens close. The cancel listener below does nothing further.
                TradeSession.logout();
                TradeAccountManager.getInstance().clear();
                TradeChecklistMenu.this.finish();
                if (tradeActivity != null) {
                    tradeActivity.finish();
                }
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                //取消不处理任何事件
            }
        });
        dialog.showDialog(this);
    }

    /**
     * Builds a one-packet query with function code 12282 and field 1671 set to 2, stores it in
     * riskQueryRequest and sends it. Registration happens before sending so that this activity's
     * callbacks receive the reply.
     */
    public void queryRiskLevel() {
        QueryResult request = TradeSession.createQuery("12282");
        request.put("1671", "2");
        Packet[] packets = new Packet[1];
        packets[0] = new Packet(request.build());
        riskQueryRequest = new TradeRequest(packets);
        registRequestListener(riskQueryRequest);
        sendRequest(riskQueryRequest, true);
    }

    /**
     * 已登录时请求打开网页业务办理所需的参数
     */
    private void requestBoardOpenPage() {
        // When not logged in, nothing is sent and no message is shown, so the tap has no visible
        // effect.
        if (TradeSession.isLoggedIn()) {
            QueryResult request = TradeSession.createQuery("22036");
            Packet[] packets = new Packet[1];
            packets[0] = new Packet(request.build());
            riskUrlRequest = new TradeRequest(packets);
            registRequestListener(riskUrlRequest);
            sendRequest(riskUrlRequest, true);
        }
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        if (response != null) {
            if (request == riskQueryRequest) {
                Packet pkf = ((TradeResponse) response).getPacket();
                // Parsing continues only when this returns true for the packet.
                if (Packet.showFailToastIfNull(pkf, this)) {
                    QueryResult result = QueryResult.parse(pkf.getData());
                    // A failed result shows the server message as a centred short toast, and the
                    // AppropriatenessMenu fields keep their previous values.
                    if (!result.isSuccess()) {
                        Toast toast = Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        // Every value is read from row 0 into static fields of
                        // AppropriatenessMenu, so other screens that read those fields see the
                        // latest answer.
                        AppropriatenessMenu.assessDate = result.getString(0, "1393");
                        AppropriatenessMenu.riskLevelName = result.getString(0, "1336");
                        AppropriatenessMenu.riskLevel = result.getString(0, "1322");
                        AppropriatenessMenu.assessResult = result.getString(0, "1351");
                        AppropriatenessMenu.expiryDate = result.getString(0, "1337");
                        // Both the level code and the level name are required. If either one is
                        // empty, only the not-found message is shown.
                        if (TextUtils.isEmpty(AppropriatenessMenu.riskLevelName) || TextUtils.isEmpty(AppropriatenessMenu.riskLevel)) {
                            showMessage("未查询到您的风险等级");
                        } else {
                            StringBuilder ands = new StringBuilder();
                            ands.append("当前用户风险等级：" + AppropriatenessMenu.riskLevel + "," + AppropriatenessMenu.riskLevelName + "。");
                            // When expiryDate is null, neither the expiry line nor either of the
                            // follow-up sentences is added, and the message is just the level
                            // sentence.
                            if (AppropriatenessMenu.expiryDate != null) {
                                ands.append("\n风险测评到期日为：" + AppropriatenessMenu.expiryDate + ",");
                            }
                            // The two dates are compared as numbers. An expiry number below the
                            // current-date number adds the expired sentence; an equal or greater
                            // one adds the retake-before sentence.
                            if (AppropriatenessMenu.expiryDate != null && Functions.toNumber(AppropriatenessMenu.expiryDate) < Functions.toNumber(TradeSession.getCurrentDate())) {
                                ands.append("您的风险测评已过期，请再次参加测评。");
                            } else if (AppropriatenessMenu.expiryDate != null) {
                                ands.append("请于此日期前再次参加测评。");
                            }
                            showMessage(ands.toString());
                        }
                    }
                }
            } else if (request == riskUrlRequest) {
                Packet pkf = ((TradeResponse) response).getPacket();
                if (Packet.showFailToastIfNull(pkf, this)) {
                    QueryResult result = QueryResult.parse(pkf.getData());
                    if (!result.isSuccess()) {
                        Toast toast = Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        String nexturl;
                        StringBuilder builder = new StringBuilder();
                        // The query string starts from the test or live page address. mobile_phone
                        // is added only when the saved login info has at least two entries and the
                        // first one is 11 characters long; otherwise the string reads
                        // "?&fund_account=…".
                        builder.append(getWindUrl()).append("?");
                        if (AppSettings.mobileLoginInfo != null && AppSettings.mobileLoginInfo.length >= 2 && AppSettings.mobileLoginInfo[0].length() == 11) {
                            builder.append("mobile_phone").append("=").append(AppSettings.mobileLoginInfo[0]);
                        }
                        // fund_account and user_id are appended as they are, while encrypt_data
                        // and target_url below go through urlEncode.
                        builder.append("&fund_account").append("=").append(Functions.nonNull(TradeConfig.accountNumber));
                        builder.append("&user_id").append("=").append(Functions.nonNull(result.getString(0, "1083")));
                        builder.append("&channel_from").append("=").append("client");
                        // If encoding throws, the stack trace is printed and the page still opens
                        // with whatever was appended before the exception, which may include
                        // "&encrypt_data=" with no value.
                        try {
                            builder.append("&encrypt_data").append("=").append(CommonUtils.urlEncode(Functions.nonNull(result.getString(0, "6227"))));
                            builder.append("&target_url").append("=").append(CommonUtils.urlEncode("/ywbl/"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        nexturl = builder.toString();
                        // BrowserActivity receives the complete address under the key "nexturl".
                        Bundle bd = new Bundle();
                        bd.putString("nexturl", nexturl);//网址
                        startScreen(BrowserActivity.class, bd);
                    }
                }
            }
        }
    }


    /**
     * 网页地址，测试环境使用测试地址
     */
    private String getWindUrl() {
        return AppConfig.isTestMode() ? "http://test.portal.example/wind.html" : "https://portal.example/wind.html";
    }

    @Override
    public void handleTimeout(Request2 request) {
        super.handleTimeout(request);
        if (request == riskUrlRequest) {
            Toast toast = Toast.makeText(this, "网络连接超时，请检查网络！", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public void netException(Request2 request, Exception e) {
        // Shows the same timeout wording as handleTimeout for any network exception on the
        // board-page request; other requests get only the base handling.
        super.netException(request, e);
        if (request == riskUrlRequest) {
            Toast toast = Toast.makeText(this, "网络连接超时，请检查网络！", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            startScreen(SearchStockScreen.class);
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();

        }
        return false;
    }


    @Override
    public boolean onHeaderButtonClick(View v2) {
        // The clicked header view's tag must be an Integer for this cast to work. Tag 0 closes the
        // screen and every other tag is ignored.
        int id = (Integer) v2.getTag();
        switch (id) {
            case 0:
                finish();
                break;

            default:
                break;
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        String title = getMenuTitle(menuType);
        config.style = 40;
        config.title = title;
        config.listener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void applyTheme(ScreenState state) {
        super.applyTheme(state);
        header.refresh();
    }

    /**
     * Renders one text row per label using the ui_expandable_child3 layout. Rows are recycled
     * through a ViewHolder stored in each row view's tag.
     */
    class TradeMenuAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private String[] items;

        public TradeMenuAdapter(Context context, String[] item) {
            this.inflater = LayoutInflater.from(context);
            items = item;
        }

        @Override
        public int getCount() {
            // The row count is the array length, which is zero for an unknown menu type.
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated only when there is no view to reuse. A recycled view already
            // carries its holder in the tag, which saves the findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ui_expandable_child3, null);
                viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.child_tv);
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Only the title is set for each row; the label text includes the "n." prefix added in
            // initViews.
            viewHolder.titleView.setText(items[position]);
            return convertView;
        }

        /**
         * Caches the row's child views so that recycled rows skip the view lookups.
         */
        class ViewHolder {
            TextView titleView;
            ImageView iconView;

        }
    }

    /**
     * Maps a tapped label to an action by comparing it with string resources, so a label that
     * matches no resource in the current branch does nothing.
     */
    class MenuItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TextView name = (TextView) view.findViewById(R.id.child_tv);
            String menuName = name.getText().toString();
            // indexOf finds the first dot, so "3.A.B" becomes "A.B". Text without a dot gives -1 +
            // 1 = 0, and the whole text is kept.
            menuName = menuName.substring(menuName.indexOf(".") + 1);
            // A subclass hook gets the label first; returning true skips all of the built-in
            // handling.
            if (handleCustomMenu(menuName,
                    menuType)) {
                return;
            }

            Resources res = getResources();
            Bundle bundle = new Bundle();
            // Types 0 and 2 share one branch and type 1 has its own, so the same label can lead to
            // different screens. For example, board-opening entries check the market flag only
            // under 0 and 2.
            switch (menuType) {
                // 更多界面
                case 0:
                case 2: {// 设置
                    // 更多界面按钮进行切换
                    if (menuName.equals(res
                            .getString(R.string.TradeStockMoreMenu_ChangeTradePassword))) {
                        // 修改交易密码
                        bundle.putInt("type",
                                0);
                        // AccountPass receives the password kind under "type": 0 for trade, 1 for
                        // fund, 2 for authentication and 3 for communication, matching the labels
                        // checked here.
                        startScreen(AccountPass.class, bundle);
                    } else if (menuName.equals(res
                            .getString(R.string.TradeStockMoreMenu_ChangeFundPassword))) {
                        // 修改资金密码
                        bundle.putInt("type",
                                1);
                        startScreen(AccountPass.class, bundle);
                    } else if (menuName.equals(res
                            .getString(R.string.TradeStockMoreMenu_ChangeAuthenticationPassword))) {
                        // 修改认证密码
                        bundle.putInt("type",
                                2);
                        startScreen(AccountPass.class, bundle);
                    } else if (menuName.equals(res
                            .getString(R.string.TradeStockMoreMenu_ChangeCommunicationPassword))) {
                        // 修改通讯密码
                        bundle.putInt("type",
                                3);
                        startScreen(AccountPass.class, bundle);
                    } else if (menuName.equals(res
                            .getString(R.string.TradeStockMoreMenu_Transfer))) {
                        // 银证转账
                        if (TradeSession.accountType == 1) {
                            // Account types 1 and 0 open the same transfer screen; any other
                            // account type does nothing.
                            startScreen(TransferMenuNew.class);
                        } else if (TradeSession.accountType == 0) {
                            startScreen(TransferMenuNew.class);
                        }
                    } else if (menuName.equals(res
                            .getString(R.string.TradeStockMoreMenu_ExitTrade))) {
                        // 退出交易
                        showExitDialog();
                    } else if (menuName.equals(res
                            .getString(R.string.TradeStockMoreMenu_ProtectorForm))) {
                        // 保护证券
                        startScreen(ProtectorForm.class);
                    } else if (menuName.equals(res
                            .getString(R.string.TradeStockMoreMenu_ChangeAccount))) {
                        // 切换账户
                        showExitDialog();
                    } else if (menuName.equals(res
                            .getString(R.string.TradeMenu_Warrant))) {
                        // 权证
                        startScreen(Warrant.class);
                    } else if (menuName.equals(res
                            .getString(R.string.TradeMenu_Independent))) {
                        // 独立委托
                        bundle.putInt(
                                "TYPE", 2);
                        // The independent entry reuses Warrant with the upper-case key "TYPE" set
                        // to 2, while the plain warrant entry passes no bundle.
                        startScreen(Warrant.class, bundle);
                    } else if (menuName.equals(res
                            .getString(R.string.TradeMenu_VoteShareholderMeeting))) {
                        // 网上投票

                        if (AppConfig.isSupportVoteNewScreen()) {
                            // Opens the new vote screen when it is supported. Otherwise a fixed
                            // set of market flags goes to VoteListMenu and every other flag goes
                            // to the choice screen.
                            startScreen(VoteMenu.class);
                        } else {
                            if (AppConfig.getMarketFlag() == 8661
                                    || AppConfig.getMarketFlag() == 8606
                                    || AppConfig.getMarketFlag() == 8659
                                    || AppConfig.getMarketFlag() == 8660
                                    || AppConfig.getMarketFlag() == 8624) {
                                startScreen(VoteListMenu.class);
                            } else {
                                startScreen(VoteShareholderMeetingChioceScreen.class);
                            }
                        }

                    } else if (menuName.equals(res
                            .getString(R.string.TradeMenu_RiskAlertBoardOpen))) {
                        // 风险警示版开通协议签署
                        if (AppConfig.getMarketFlag() == 8627) {
                            // Under this market flag, both board entries call
                            // requestBoardOpenPage, and the page opens from its reply rather than
                            // from a local screen.
                            requestBoardOpenPage();
                        } else if (AppConfig.getMarketFlag() == 8646) {
                            bundle.putString("type",
                                    "riskopen");
                            // DelistOrRiskOpen tells the two boards apart by the string under
                            // "type": "riskopen" here and "delistopen" for delisting.
                            startScreen(DelistOrRiskOpen.class, bundle);
                        } else {
                            bundle.putInt("Protocol",
                                    1);
                            // SignProtocol receives int 1 under "Protocol" for the risk-alert
                            // board and 0 for delisting.
                            startScreen(SignProtocol.class, bundle);
                        }
                    } else if (menuName.equals(res
                            .getString(R.string.TradeMenu_DelistingBoardOpen))) {
                        // 退市版开通协议签署
                        if (AppConfig.getMarketFlag() == 8627) {
                            requestBoardOpenPage();
                        } else if (AppConfig.getMarketFlag() == 8646) {
                            bundle.putString("type",
                                    "delistopen");
                            startScreen(DelistOrRiskOpen.class, bundle);
                        } else {
                            bundle.putInt("Protocol",
                                    0);
                            startScreen(SignProtocol.class, bundle);
                        }

                    } else if (menuName.equals(res
                            .getString(R.string.TradeMenu_TechnologyOpen))) {
                        // 科创板协议签署
                        startScreen(TechnologyAuthorityActivity.class, bundle);
                    } else if (menuName.equals(TradeChecklistMenu.this
                            .getString(R.string.ElectronContractMenu_DZHTZTCX))) {
                        //电子合同查询
                        bundle.putInt("id_Mark",
                                12436);
                        bundle.putString("name_Mark", menuName);
                        // The contract query gets 12436 under id_Mark and the label as name_Mark.
                        // Under type 1, the contract label reaches this same query, whereas here
                        // that label opens ElectronContractMenu.
                        startScreen(ElectronContractQuiry.class, bundle);
                    } else if (menuName.equals(TradeChecklistMenu.this
                            .getString(R.string.TradeMenu_ElectronContract))) {
                        //电子合同
                        startScreen(ElectronContractMenu.class);
                    } else if (menuName.equals(TradeChecklistMenu.this
                            .getString(R.string.TradeStockMoreMenu_SecuritySetting))) {
                        // 证券设置
                        if (AppConfig.getMarketFlag() == 8654 || AppConfig.getMarketFlag() == 8628) {
                            // Two market flags get the Security screen; every other flag gets
                            // EarmarkedEitor.
                            startScreen(Security.class);
                        } else {
                            startScreen(EarmarkedEitor.class);
                        }
                        // 手机权限设置
                    } else if (menuName.equals(TradeChecklistMenu.this
                            .getString(R.string.TradeRightSet))) {
                        // Passes an empty bundle.
                        startScreen(TradeSignProtocolScreen.class, bundle);
                    } else if (menuName.equals(TradeChecklistMenu.this
                            .getString(R.string.TradeAuthenticationPass))) {
                        startScreen(AuthenticationPass.class);
                    } else if (menuName.equals(TradeChecklistMenu.this
                            .getString(R.string.TradeMenu_Appropriateness))) {
                        // 客户适当性管理
                        startScreen(AppropriatenessMenu.class);
                    } else if (menuName.equals(TradeChecklistMenu.this
                            .getString(R.string.TradeAppropriatenessMenu_FXXXCX))) {
                        //风险测评查询
                        if (AppConfig.isNewAppropriateness()) {
                            // The new appropriateness flow opens RiskAbilityQuery. Otherwise the
                            // older query runs, and handleResponse shows its answer as a message.
                            startScreen(RiskAbilityQuery.class);
                        } else {
                            queryRiskLevel();
                        }

                    } else if (menuName.equals(TradeChecklistMenu.this
                            .getString(R.string.CashBaoMenu_DZQMHDS))) {
                        // CashBaoQuirys gets 12376 under id_Mark and this label's resource text as
                        // name_Mark.
                        bundle.putInt("id_Mark", 12376);
                        bundle.putString("name_Mark", TradeChecklistMenu.this.getString(R.string.CashBaoMenu_DZQMHDS));
                        startScreen(CashBaoQuirys.class, bundle);
                    } else if (menuName.equals(res
                            .getString(R.string.TradeMenu_ElectronSign))) {
                        // 电子签名(通用)
                        bundle.putInt("mark_id", 12376);
                        // ElectronSginMenu reads mark_id and mark_name, not the id_Mark and
                        // name_Mark keys used by the query screens.
                        bundle.putString("mark_name", menuName);
                        startScreen(ElectronSginMenu.class, bundle);

                    } else if (menuName.equals(res
                            .getString(R.string.TradeMenu_FinancialAgreement))) {
                        //查询理财产品协议
                        bundle.putInt("id_Mark", 12382);
                        // The financial agreement query passes "0" under str1026, while
                        // FundsCommitment below gets "6" under the same key.
                        bundle.putString("str1026", "0");
                        bundle.putString("name_Mark", menuName);
                        startScreen(CashBaoQuirys.class, bundle);
                    } else if (menuName.equals(res
                            .getString(R.string.TradeMenu_MoneyFund))) {
                        // The same label opens TianfuFundMenu in the type 1 branch as well.
                        startScreen(TianfuFundMenu.class);
                    } else if (menuName.equals(TradeChecklistMenu.this
                            .getString(R.string.HZ_JJFXCF))) {
                        //基金风险测评
                        TradeSession.openFunction(TradeChecklistMenu.this, 2);
                    } else if (menuName.equals(TradeChecklistMenu.this
                            .getString(R.string.HZ_JJJBCX))) {
                        // This label takes the same path as the risk assessment query entry:
                        // RiskAbilityQuery or the older queryRiskLevel.
                        if (AppConfig.isNewAppropriateness()) {
                            startScreen(RiskAbilityQuery.class);
                        } else {
                            queryRiskLevel();
                        }
                    } else if (menuName.equals(TradeChecklistMenu.this
                            .getString(R.string.TradeStockMoreMenu_BookOfFunds))) {//资金情况承诺书

                        bundle.putString("str1026", "6");
                        bundle.putString("title", getString(R.string.TradeStockMoreMenu_BookOfFunds));
                        // FundsCommitment gets its title from the same string resource that was
                        // matched.
                        startScreen(FundsCommitment.class, bundle);
                    }


                    // A label that matched none of the resources above ends here without doing
                    // anything.
                    break;
                }

                // 其它界面
                case 1: {
                    // Type 1 has fixed targets with no market-flag checks: voting always goes to
                    // the choice screen, and both board entries always go to SignProtocol.
                    if (menuName.equals(res
                            .getString(R.string.TradeMenu_ThreeTrade))) {
                        // 三方交易界面
                        startScreen(ThreeTradeMenu.class);
                    } else if (menuName.equals(res
                            .getString(R.string.TradeMenu_ElectronSign))) {
                        // 电子签名(通用)
                        bundle.putInt("mark_id", 12376);
                        bundle.putString("mark_name", menuName);
                        startScreen(ElectronSginMenu.class, bundle);
                    } else if (menuName.equals(res
                            .getString(R.string.TradeMenu_MoneyFund))) {
                        startScreen(TianfuFundMenu.class);
                    } else if (menuName.equals(
                            res.getString(R.string.TradeMenu_Appropriateness))) {
                        // 客户适当性管理
                        startScreen(AppropriatenessMenu.class);
                    } else if (menuName.equals(TradeChecklistMenu.this
                            .getString(R.string.TradeAppropriatenessMenu_FXXXCX))) {
                        //风险测评查询
                        if (AppConfig.isNewAppropriateness()) {
                            startScreen(RiskAbilityQuery.class);
                        } else {
                            queryRiskLevel();
                        }

                    } else if (menuName.equals(res
                            .getString(R.string.TradeMenu_VoteShareholderMeeting))) {
                        // 网上投票
                        startScreen(VoteShareholderMeetingChioceScreen.class);
                    } else if (menuName.equals(res
                            .getString(R.string.TradeMenu_Warrant))) {
                        // 权证
                        startScreen(Warrant.class);
                    } else if (menuName.equals(res
                            .getString(R.string.TradeMenu_RiskAlertBoardOpen))) {
                        // 风险警示版开通协议签署
                        bundle.putInt("Protocol",
                                1);
                        // Protocol 1 selects the risk-alert board, the same value used in the
                        // other branch.
                        startScreen(SignProtocol.class, bundle);
                    } else if (menuName.equals(res
                            .getString(R.string.TradeMenu_DelistingBoardOpen))) {
                        // 退市版开通协议签署
                        bundle.putInt("Protocol",
                                0);
                        // Protocol 0 selects the delisting board.
                        startScreen(SignProtocol.class, bundle);
                    } else if (menuName.equals(res
                            .getString(R.string.TradeMenu_TechnologyOpen))) {
                        // 科创板协议签署
                        startScreen(TechnologyAuthorityActivity.class, bundle);
                    } else if (menuName.equals(res
                            .getString(R.string.TradeMenu_ElectronContract))) {
                        //电子合同
                        bundle.putInt("id_Mark",
                                12436);
                        bundle.putString("name_Mark", menuName);
                        // Uses the same id_Mark 12436 and name_Mark keys as the contract query
                        // entry in the types 0 and 2 branch.
                        startScreen(ElectronContractQuiry.class, bundle);
                    }

                    break;
                }

                // Other types have an empty item list, so taps never reach this case.
                default:
                    break;
            }
        }
    }

}
