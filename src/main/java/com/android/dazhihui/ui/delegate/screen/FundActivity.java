/*
 * Drives the fund trading home screen, which shows account figures, a list of fund rows and menu
 * tiles that open other fund screens. init builds the views, then sends either an asset query or
 * an account query, depending on AppConfig.isSupportFundNewInterface. handleResponse tells each
 * reply apart by comparing the request object with the fields that hold the last sent requests.
 * The account reply triggers a holdings query and the asset reply triggers a deals query, and both
 * of those request further pages until every row has arrived. Parsed rows build up in
 * my_trade_list, which FundListAdapter renders and FundItemClickListener reads back through each
 * row view's tag.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.ui.delegate.helper.QueryCodeBuilder;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.fund.FundEntrust;
import com.android.dazhihui.ui.delegate.screen.fund.FundFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundMenu;
import com.android.dazhihui.ui.delegate.screen.fund.FundWebHelper;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;

// 交易 <<基金首页>>
public class FundActivity extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {

    /**
     * Set in initViews and again whenever the header calls setHeader; applyTheme refreshes it, so
     * it must be non-null before a theme change.
     */
    private DzhHeader mHeader;

    private LinearLayout menu_subscribe = null;// 认购
    private LinearLayout menu_buy = null;// 申赎
    private LinearLayout menu_sell = null;// 基金赎回
    private LinearLayout menu_holdings = null;// 持仓
    private LinearLayout menu_revoke = null;// 基金撤单
    private LinearLayout menu_more = null;// 更多

    private LayoutInflater inflater;
    /**
     * Paired arrays from QueryCodeBuilder.loadColumnPair, refilled at the start of every parse;
     * each row array is sized by display_names but indexed by field_codes, so field_codes must not
     * be longer.
     */
    private String[] display_names = null;
    private String[] field_codes = null;
    /**
     * Holds the last fund-list request so handleResponse can recognise its reply by identity; it
     * is replaced on every call to queryFundList.
     */
    private TradeRequest fundListRequest = null;// 基金列表
    private TextView canUseMoney, canGetMoney, totalBalance, totalFund;

    /**
     * Rows from every holdings or deals page are appended here and none are removed in this class;
     * the adapter reads it directly, so each change must be followed by notifyDataSetChanged.
     */
    private ArrayList<FundItem> my_trade_list = new ArrayList<FundItem>();
    private FundListAdapter myTradeListAdapter;
    /**
     * Assigned by the FundListAdapter constructor, not by the activity itself; onClick and the
     * item click listener read it, so initViews must have built the adapter first.
     */
    private Context appContext;

    protected int item_count = 0;
    /**
     * Starts at -1 and is overwritten from field 1289 by each parsed page; the paging decision in
     * parseHoldings and parseDeals treats -1 as an unknown total.
     */
    protected int total_records = -1;
    /**
     * Running count of rows already received; it is sent as field 1206 of each paged query, so the
     * next page starts after the rows already shown. For example, after a 20-row page the next
     * query asks from 20.
     */
    private int loadedItems = 0;
    /**
     * Read when choosing the second argument of sendRequest; while it is true, every query passes
     * false there.
     */
    private boolean requestPending = false;
    /**
     * Each request field keeps the object last sent for its query, because handleResponse tells
     * replies apart only by reference equality with these fields.
     */
    private TradeRequest assetRequest;// 基金获取总资产
    private TradeRequest accountRequest;// 基金账号(总资产，可用资金)
    private TradeRequest holdingsRequest;// 基金查询持仓
    private TradeRequest dealsRequest;// 基金查询成交
    private ListView fund_list;// 基金列表
    /**
     * The first page length comes from AppConfig; the parsers set this to 10 before asking for any
     * follow-up page, so later pages carry 10 rows each.
     */
    private int pageSize = AppConfig.getInstance().getPageSize();
    /**
     * Display density converts the blank header's dp padding and minimum height to pixels; for
     * example, at density 2.0 the 10 dp padding becomes 20 px and the 25 dp minimum height becomes
     * 50 px.
     */
    private float density = 1.0f;

    /**
     * Shown in place of fund_list when the first page reports no rows and no positive total.
     */
    private ImageView img_nothing;// 暂无数据

    @Override
    public void init(Bundle savedInstanceState) {
        // Order matters: initViews must run before a query is sent, because handleResponse writes
        // into the TextViews and the list it looks up.
        super.init(savedInstanceState);
        setContentView(R.layout.fund_tab_fragment);
        // 初始化基金Activity
        initViews();
        // Only one of the two summary queries is sent. With the new interface the chain is assets
        // then deals; otherwise it is account then holdings, and each next step is started from
        // handleResponse.
        if (AppConfig.isSupportFundNewInterface()) {// 是否使用新基金接口
            // 总资产
            queryAssets();
        } else {
            // 基金账户
            queryFundAccount();
        }

    }

    /**
     * 初始化/获取资源id
     */
    public void initViews() {
        // Every view that handleResponse and the parsers write to is looked up here, which is why
        // init calls this before sending any query.
        mHeader = (DzhHeader) findViewById(R.id.mainmenu_upbarfund);
        mHeader.setVisibility(View.VISIBLE);

        fund_list = (ListView) findViewById(R.id.my_fund_list);
        img_nothing = (ImageView) findViewById(R.id.img_nothing);

        density = getResources().getDisplayMetrics().density;
        canUseMoney = (TextView) findViewById(R.id.can_used_money);// 可用资金
        canGetMoney = (TextView) findViewById(R.id.can_get_money);// 可取资金
        totalBalance = (TextView) findViewById(R.id.total_balance);// 总盈亏
        totalFund = (TextView) findViewById(R.id.total_fund);// 总资产

        // Hands the activity to the header, which implements the header callback interfaces whose
        // methods configureHeader and setHeader appear below.
        mHeader.setup(this, this);

        // A non-selectable empty header row gives spacing above the fund rows. Because it occupies
        // list position 0, click positions are offset by one, so the item click listener reads the
        // row from the view tag rather than by position.
        TextView blankView = new TextView(this);
        blankView.setGravity(Gravity.CENTER);
        blankView.setTextColor(0xff333333);
        blankView.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        blankView.setPadding((int) (10 * density), 0, 0, 0);
        blankView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        blankView.setMinHeight((int) (25 * density));
        blankView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        blankView.setText("");
        // The false argument makes the header row unselectable, so tapping it does not reach the
        // item click listener.
        fund_list.addHeaderView(blankView, null, false);

        // The adapter constructor also assigns appContext and inflater on the activity, so this
        // line must run before any onClick.
        myTradeListAdapter = new FundListAdapter(this);
        fund_list.setAdapter(myTradeListAdapter);

        fund_list.setOnItemClickListener(new FundItemClickListener());

        menu_subscribe = (LinearLayout) findViewById(R.id.fund_menu_rengou);// 认购
        menu_buy = (LinearLayout) findViewById(R.id.fund_menu_mairu);// 申赎
        menu_sell = (LinearLayout) findViewById(R.id.fund_menu_maichu);// 基金赎回
        menu_holdings = (LinearLayout) findViewById(R.id.fund_menu_chicang);// 持仓
        menu_revoke = (LinearLayout) findViewById(R.id.fund_menu_chedan);// 基金撤单
        menu_more = (LinearLayout) findViewById(R.id.fund_menu_more);// 更多

        menu_subscribe.setOnClickListener(this);
        menu_buy.setOnClickListener(this);
        menu_sell.setOnClickListener(this);
        menu_holdings.setOnClickListener(this);
        menu_revoke.setOnClickListener(this);
        menu_more.setOnClickListener(this);

        // Under market flag 8636 the subscribe and buy tiles are gone from the layout, so
        // onClick's branches for those two ids cannot be tapped on this screen.
        if (AppConfig.getMarketFlag() == 8636) {
            // 隐藏
            menu_buy.setVisibility(View.GONE);
            menu_subscribe.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // 单击事件
    @Override
    public void onClick(View v) {
        // Each tile id maps to one target. The subscribe and buy branches split further by market
        // flag, while the redemption, holdings and revoke branches choose id_Mark by interface
        // version.
        int viewId = v.getId();
        Resources res = getResources();

        if (viewId == R.id.fund_menu_rengou)// 认购
        {
            // Flag 8631 opens the fund homepage URL in BrowserActivity. Flag 8654 first asks the
            // server through queryFundList, and the screen is opened only from its reply. Any
            // other flag opens FundEntrust directly with screenId 0.
            if (AppConfig.getMarketFlag() == 8631)
            {
                Bundle bundle = new Bundle();
                // 基金首页
                bundle.putString("nexturl", FundWebHelper.buildHomepageUrl());
                bundle.putString("names", "");
                startScreen(BrowserActivity.class, bundle);
            } else if (AppConfig.getMarketFlag() == 8654) {
                queryFundList();
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("screenId", 0);
                startScreen(FundEntrust.class, bundle);

                // 添加统计
                Functions.statisticsUserAction("", 20050);

            }

        } else if (viewId == R.id.fund_menu_mairu) {
            if (AppConfig.getMarketFlag() == 8631)
            {
                Bundle bundle = new Bundle();
                // 基金首页
                bundle.putString("nexturl", FundWebHelper.buildHomepageUrl());
                bundle.putString("names", "");
                startScreen(BrowserActivity.class, bundle);
            } else if (AppConfig.getMarketFlag() == 8654) {
                // For flag 8654 both tiles share the same query, and a passing reply opens
                // FundEntrust with screenId 1 whichever tile was tapped.
                queryFundList();

            } else {
                Bundle bundle = new Bundle();
                // screenId 1 here, against 0 for subscribe, is the only difference between the two
                // direct FundEntrust launches.
                bundle.putInt("screenId", 1);
                startScreen(FundEntrust.class, bundle);
                // 添加统计
                Functions.statisticsUserAction("", 20050);
            }

        } else if (viewId == R.id.fund_menu_maichu) {
            Bundle bundle = new Bundle();

            // 是否使用新基金接口
            if (AppConfig.isSupportFundNewInterface()) {
                // Redemption and holdings send the same id_Mark pair (12696 for the new interface,
                // 11906 otherwise) and differ by mark_type: 3 here, 1 for holdings. Revoke uses
                // 12698 or 11908.
                bundle.putInt("id_Mark", 12696);
            } else {
                bundle.putInt("id_Mark", 11906);
            }
            // 基金赎回
            bundle.putString("name_Mark", appContext.getString(R.string.HZ_JJSH));
            bundle.putInt("mark_type", 3);
            startScreen(FundFragmentActivity.class, bundle);
            // 添加统计
            Functions.statisticsUserAction("", 20051);

        } else if (viewId == R.id.fund_menu_chicang) {
            Bundle bundle = new Bundle();
            // 是否使用新基金接口
            if (AppConfig.isSupportFundNewInterface()) {
                bundle.putInt("id_Mark", 12696);
            } else {
                bundle.putInt("id_Mark", 11906);
            }
            bundle.putString("name_Mark", res.getString(R.string.HZ_FGMX));
            bundle.putInt("mark_type", 1);
            startScreen(FundFragmentActivity.class, bundle);

        } else if (viewId == R.id.fund_menu_chedan) {
            Bundle bundle = new Bundle();
            // 是否使用新基金接口
            if (AppConfig.isSupportFundNewInterface()) {
                bundle.putInt("id_Mark", 12698);
            } else {
                bundle.putInt("id_Mark", 11908);
            }
            // 基金撤单
            bundle.putString("name_Mark", res.getString(R.string.HZ_JJCD));
            bundle.putInt("mark_type", 1);
            startScreen(FundFragmentActivity.class, bundle);

        } else if (viewId == R.id.fund_menu_more) {
            // 更多
            startScreen(FundMenu.class);
        }

    }

    /**
     * 查询基金列表
     */
    public void queryFundList()
    {
        // Builds a single-packet query 12796 with fields 1026 and 2315 set; its reply is handled
        // in handleResponse's fundListRequest branch, which either shows a warning or opens
        // FundEntrust.
        QueryResult qResult = TradeSession.createQuery("12796");
        qResult.put("1026", "3").put("2315", "0");
        Packet packet = new Packet(qResult.build());
        Packet[] packets = {packet};
        fundListRequest = new TradeRequest(packets);
        registRequestListener(fundListRequest);
        // Unlike the paged queries, this always passes true, whatever requestPending holds.
        sendRequest(fundListRequest, true);
    }

    /**
     * 查询基金帐号
     */
    private void queryFundAccount() {
        // Nothing is sent unless a normal or a margin trade session is logged in; with neither,
        // the summary fields keep their layout text and no list is loaded.
        if (TradeSession.isTradeLoggedIn() || TradeSession.isMarginLoggedIn()) {

            QueryResult qResult = TradeSession.createQuery("11104").put("1028", "0").put("1234", "1").put("6098","1");
            Packet packet = new Packet(qResult.build());
            Packet[] packets = {packet};
            accountRequest = new TradeRequest(packets);
            registRequestListener(accountRequest);
            sendRequest(accountRequest, !requestPending);
        }
    }

    /**
     * 获取总资产(使用新基金接口)
     */
    private void queryAssets() {
        if (TradeSession.isTradeLoggedIn() || TradeSession.isMarginLoggedIn()) {
            // Same extra fields as queryFundAccount but query 12710; its reply is read from
            // different column codes for total assets, profit and withdrawable money.
            QueryResult qResult = TradeSession.createQuery("12710").put("1028", "0").put("1234", "1").put("6098","1");
            Packet packet = new Packet(qResult.build());
            Packet[] packets = {packet};
            assetRequest = new TradeRequest(packets);
            registRequestListener(assetRequest);
            sendRequest(assetRequest, !requestPending);
        }
    }

    // 获取基金持仓
    public void queryHoldings(boolean cleanData) {
        // Offset 1206 is loadedItems and length 1277 is pageSize, so each call asks for the page
        // after the rows already in my_trade_list. cleanData only feeds the second argument of
        // sendRequest: true for the first page from handleResponse, false for follow-up pages from
        // parseHoldings.
        if (TradeSession.isTradeLoggedIn() || TradeSession.isMarginLoggedIn()) {
            QueryResult qResult = TradeSession.createQuery("11906").put("1206", loadedItems).put("1277", pageSize);
            Packet packet = new Packet(qResult.build());
            Packet[] packets = {packet};
            holdingsRequest = new TradeRequest(packets);
            registRequestListener(holdingsRequest);
            sendRequest(holdingsRequest, !requestPending && cleanData);
        }
    }

    // 获取基金成交
    public void queryDeals(boolean cleanData) {
        if (TradeSession.isTradeLoggedIn() || TradeSession.isMarginLoggedIn()) {
            // Same paging scheme as queryHoldings, under query 12696 with the extra field 2315 set
            // to 2.
            QueryResult qResult = TradeSession.createQuery("12696").put("1206", loadedItems).put("1277", pageSize).put("2315", "2");
            Packet packet = new Packet(qResult.build());
            Packet[] packets = {packet};
            dealsRequest = new TradeRequest(packets);
            registRequestListener(dealsRequest);
            sendRequest(dealsRequest, !requestPending && cleanData);
        }
    }

    // 返回总资产及可用资金
    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);

        // index stays 0 unless some row flags field 1415 as "1", so the first row is used when no
        // row matches.
        int index = 0;
        String info = "";

        // The cast assumes every reply registered here is a TradeResponse; a null packet leaves
        // the screen unchanged.
        Packet data = ((TradeResponse) response).getPacket();
        if (data != null) {
            // Replies are matched by identity with the stored request fields, so a reply to an
            // older request whose field has since been replaced matches no branch.
            if (request == accountRequest) {
                QueryResult qResult = QueryResult.parse(data.getData());
                // Only a successful reply with at least one row updates the summary and then
                // requests holdings; a failed or empty reply leaves the list unloaded.
                if (qResult.isSuccess() && qResult.getRowCount() > 0) {
                    int length = qResult.getRowCount();
                    if (length > 0) {
                        for (int i = 0; i < length; i++) {
                            // Picks the first row whose 1415 column is "1". For example, with 1415
                            // values "0", "1", "1" the index becomes 1 and the loop stops.
                            String moneytype = qResult.getString(i, "1415");
                            if (moneytype != null && moneytype.equals("1")) {
                                index = i;
                                break;
                            }
                        }
                    }
                    // 可用资金
                    String avalialbe = qResult.getString(index, "1078");
                    // Each summary field shows the server text unchanged, or "--" when the text is
                    // empty or null.
                    if (!TextUtils.isEmpty(avalialbe)) {
                        canUseMoney.setText(avalialbe);
                    } else {
                        canUseMoney.setText("--");
                    }

                    // 总资产
                    String all_money = qResult.getString(index, "1266");
                    if (!TextUtils.isEmpty(all_money)) {
                        totalFund.setText(all_money);

                    } else {
                        totalFund.setText("--");
                    }

                    // 浮动盈亏
                    info = qResult.getString(index, "6099");
                    if (!TextUtils.isEmpty(info)) {
                        totalBalance.setText(info);
                        // The profit text is converted to a number only to choose a colour:
                        // "12.50" gives red, "-3.2" gives bule_color and "0.00" gives black.
                        double balance = Functions.toNumber(info);
                        if (balance > 0)
                            totalBalance.setTextColor(Color.RED);
                        else if (balance < 0)
                            totalBalance.setTextColor(getResources().getColor(R.color.bule_color));
                        else
                            totalBalance.setTextColor(Color.BLACK);

                    } else {
                        totalBalance.setText("--");
                    }

                    // 可取资金
                    info = qResult.getString(index, "1079");
                    if (!TextUtils.isEmpty(info)) {
                        canGetMoney.setText(info);

                    } else {
                        canGetMoney.setText("--");
                    }

                    // 获取基金持仓
                    queryHoldings(true);

                }
            } else if (request == assetRequest) {
                QueryResult qResult = QueryResult.parse(data.getData());
                // A successful non-empty reply fills the summary from columns 1078, 1065, 1064 and
                // 1077 and then starts the deals query; otherwise nothing further is requested.
                if (qResult.isSuccess() && qResult.getRowCount() > 0) {
                    int length = qResult.getRowCount();
                    if (length > 0) {
                        for (int i = 0; i < length; i++) {
                            String moneytype = qResult.getString(i, "1415");
                            if (moneytype != null && moneytype.equals("1")) {
                                index = i;
                                break;
                            }
                        }
                    }

                    // 可用资金
                    String avalialbe = qResult.getString(index, "1078");
                    if (!TextUtils.isEmpty(avalialbe)) {

                        canUseMoney.setText(avalialbe);

                    } else {
                        canUseMoney.setText("--");
                    }

                    // 总资产
                    String all_money = qResult.getString(index, "1065");
                    if (!TextUtils.isEmpty(all_money)) {
                        totalFund.setText(all_money);

                    } else {
                        totalFund.setText("--");
                    }

                    // 浮动盈亏
                    info = qResult.getString(index, "1064");
                    if (!TextUtils.isEmpty(info)) {
                        totalBalance.setText(info);
                        double balance = Functions.toNumber(info);
                        if (balance > 0)
                            totalBalance.setTextColor(Color.RED);
                        else if (balance < 0)
                            totalBalance.setTextColor(getResources().getColor(R.color.bule_color));
                        else
                            totalBalance.setTextColor(Color.BLACK);

                    } else {
                        totalBalance.setText("--");
                    }

                    // 可取资金
                    info = qResult.getString(index, "1077");
                    if (!TextUtils.isEmpty(info)) {

                        canGetMoney.setText(info);
                    } else {
                        canGetMoney.setText("--");
                    }

                    // On the new-interface path the list is filled from deals rather than
                    // holdings.
                    queryDeals(true);
                }
            } else if (request == holdingsRequest) {// 持仓
                parseHoldings(data);
            } else if (request == dealsRequest) {// 成交
                parseDeals(data);

            } else if (request == fundListRequest) {
                QueryResult result_punish = QueryResult.parse(data.getData());
                // A failed reply shows the server message in a centred toast and opens nothing.
                if (!result_punish.isSuccess()) {
                    Toast t = Toast.makeText(this, result_punish.getMessage(), Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();

                } else {
                    // Only column 6040 of the first row is checked. Exactly "0" shows a confirm
                    // dialog with the text of column 1208; empty, null or any other value opens
                    // FundEntrust with screenId 1.
                    String str = result_punish.getString(0, "6040");
                    if ((!TextUtils.isEmpty(str)) && str.equals("0")) {
                        // 弹出提示信息
                        showConfirmDialog(result_punish.getString(0, "1208"));
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("screenId", 1);
                        startScreen(FundEntrust.class, bundle);

                    }
                }
            }

        }
    }

    /**
     * 提示框
     *
     * @param message
     */
    public void showConfirmDialog(String message) {

        // The dialog cannot be cancelled by back or outside taps. Confirm calls
        // TradeSession.exitTrade with this activity and 2, and cancel passes no listener.
        CommonDialog dialog = new CommonDialog();
        dialog.setMessage(getString(R.string.warn));
        dialog.setContentText(message);
        dialog.setConfirmButton(getResources().getString(R.string.confirm), new CommonDialog.DialogListener() {
            @Override
            public void onListener() {
                TradeSession.exitTrade(FundActivity.this, 2);
            }
        });
        dialog.setCancelButton(getResources().getString(R.string.cancel), null);
        dialog.setCancelable(false);
        dialog.showDialog(this);
    }

    // 处理基金持仓
    private void parseHoldings(Packet data) {

        // Column names and codes are reloaded for every page, so display_names and field_codes
        // match the page being parsed.
        String[][] list = QueryCodeBuilder.loadColumnPair("");
        display_names = list[0];// 显示名
        field_codes = list[1];// 钩子值

        QueryResult qResult = QueryResult.parse(data.getData());
        // A failed reply shows its message and returns before item_count, total_records or the
        // list are touched.
        if (!qResult.isSuccess()) {
            showMessage(qResult.getMessage());
            return;
        }

        item_count = qResult.getRowCount();
        // Field 1289 is taken as the total row count and drives the paging decision below.
        total_records = qResult.getInt("1289");
        // An empty page swaps the list for the empty image only when nothing has been loaded yet
        // and the total is not positive; an empty follow-up page leaves earlier rows visible.
        if (item_count == 0) {
            // 暂无基金持仓
            if (loadedItems == 0 && item_count <= 0 && total_records <= 0) {
                fund_list.setVisibility(View.GONE);
                img_nothing.setVisibility(View.VISIBLE);
            }
        } else {
            fund_list.setVisibility(View.VISIBLE);
            img_nothing.setVisibility(View.GONE);

            if (item_count > 0) {
                for (int i = 0; i < item_count; i++) {
                    // Row width follows display_names while the inner loop runs over field_codes,
                    // so the two arrays from loadColumnPair must have matching lengths.
                    String row[] = new String[display_names.length];
                    // 基金名称，基金总份额，浮动盈亏
                    String value = "--", name = "--", code = "--", benefit = "--";
                    // 填充基金持仓列表
                    for (int j = 0; j < field_codes.length; j++) {
                        // A column that makes getString or trim throw, such as a null value,
                        // becomes "-" before formatting, so one absent field does not drop the
                        // row.
                        try {
                            String str = qResult.getString(i, field_codes[j]);
                            row[j] = str.trim();
                        } catch (Exception e) {
                            row[j] = "-";
                        }
                        // formatValue runs on every cell, including the "-" fallback, and the
                        // formatted text is what the name, code, value and profit pick up.
                        row[j] = TradeSession.formatValue(field_codes[j], row[j]);

                        // 取对应基金代码
                        if ("1090".equals(field_codes[j])) {
                            code = row[j];
                        }
                        // 取对应基金名称
                        if ("1091".equals(field_codes[j])) {
                            name = row[j];
                        }
                        if ("1266".equals(field_codes[j])) {
                            value = row[j];
                        }
                        if ("1064".equals(field_codes[j])) {
                            benefit = row[j];
                        }

                    }

                    // canTransfer is passed as false, so the adapter shows wt_button and a tap on
                    // the row opens redemption for this fund code.
                    my_trade_list.add(new FundItem(row, name, code, benefit, value, false));

                }
                // With a known total, more pages are requested until loadedItems reaches it. For
                // example, total 25 and a first page of 20 give loadedItems 20, then one 10-row
                // request from offset 20 returns 5 rows, giving 25 and no further query. With
                // total -1, another page is requested only when the page was full.
                loadedItems += item_count;
                if (total_records == -1) {
                    if (item_count == pageSize) {
                        pageSize = 10; // 修改分页大小为10
                        queryHoldings(false);
                    }
                } else {
                    pageSize = 10; // 修改分页大小为10
                    if (loadedItems < total_records) {
                        queryHoldings(false);
                    }
                }
                fund_list.setVisibility(View.VISIBLE);
            }

            // Called once per page, after all of its rows are appended, so the list redraws with
            // the whole page.
            myTradeListAdapter.notifyDataSetChanged();

        }
    }

    // 处理基金成交
    private void parseDeals(Packet data) {

        // Follows parseHoldings step for step, differing only in which columns fill the item and
        // in chaining to queryDeals.
        String[][] list = QueryCodeBuilder.loadColumnPair("");
        display_names = list[0];// 显示名
        field_codes = list[1];// 钩子值

        QueryResult qResult = QueryResult.parse(data.getData());
        if (!qResult.isSuccess()) {
            showMessage(qResult.getMessage());
            return;
        }

        item_count = qResult.getRowCount();
        total_records = qResult.getInt("1289");
        if (item_count == 0) {
            // 暂无基金成交
            if (loadedItems == 0 && item_count <= 0 && total_records <= 0) {
                fund_list.setVisibility(View.GONE);
                img_nothing.setVisibility(View.VISIBLE);
            }
        } else {
            fund_list.setVisibility(View.VISIBLE);
            img_nothing.setVisibility(View.GONE);

            if (item_count > 0) {
                for (int i = 0; i < item_count; i++) {
                    String row[] = new String[display_names.length];
                    // 基金名称，基金总份额，浮动盈亏
                    String value = "--", name = "--", code = "--", benefit = "--";
                    // 填充基金成交列表
                    for (int j = 0; j < field_codes.length; j++) {
                        try {
                            String str = qResult.getString(i, field_codes[j]);
                            row[j] = str.trim();
                        } catch (Exception e) {
                            row[j] = "-";
                        }
                        row[j] = TradeSession.formatValue(field_codes[j], row[j]);

                        // 取对应基金代码
                        if ("6002".equals(field_codes[j])) {
                            code = row[j];
                        }
                        // 取对应基金名称
                        if ("2363".equals(field_codes[j])) {
                            name = row[j];
                        }
                        if ("1065".equals(field_codes[j])) {
                            value = row[j];
                        }
                        if ("1064".equals(field_codes[j])) {
                            benefit = row[j];
                        }

                    }
                    my_trade_list.add(new FundItem(row, name, code, benefit, value, false));

                }
                loadedItems += item_count;
                // Same paging rule as holdings, so a deals history longer than one page arrives as
                // a chain of 10-row follow-up requests.
                if (total_records == -1) {
                    if (item_count == pageSize) {
                        pageSize = 10; // 修改分页大小为10
                        queryDeals(false);
                    }
                } else {
                    pageSize = 10; // 修改分页大小为10
                    if (loadedItems < total_records) {
                        queryDeals(false);
                    }
                }
                fund_list.setVisibility(View.VISIBLE);
            }

            myTradeListAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void netException(Request2 request, Exception ex) {
        super.netException(request, ex);

        // Dismisses the loading dialog so the screen is not left blocked; the paging chain stops
        // here because follow-up queries are sent only from a parsed reply.
        getLoadingDialog().dismiss();
    }

    @Override
    public void handleTimeout(Request2 request) {
        super.handleTimeout(request);

        // Same dismissal on timeout, for the same reason as a network error.
        getLoadingDialog().dismiss();
    }

    /**
     * 基金列表显示的item实体
     */
    class FundItem {
        /**
         * Holder for one list row: the full formatted row plus the four cells the adapter shows or
         * the click listener uses.
         */
        public String fundName = "";// 基金名称
        public String fundCode = "";// 基金代码
        public String benefit = "";// 浮动盈亏
        public boolean canTransfer = true;// 是否可以转入
        /**
         * All formatted cells in field_codes order; the adapter does not read this array.
         */
        public String[] row;
        public String value = "";

        public FundItem(String[] row, String n, String c, String b, String v, boolean transferIn) {
            this.row = row;
            this.fundName = n;
            this.fundCode = c;
            this.benefit = b;
            this.value = v;
            this.canTransfer = transferIn;
        }
    }

    // 我的基金列表适配器
    class FundListAdapter extends BaseAdapter {

        public FundListAdapter(Context context) {
            // Besides building the inflater, this sets the activity's appContext; every later use
            // of appContext depends on this constructor having run.
            appContext = context;
            inflater = LayoutInflater.from(appContext);
        }

        @Override
        public int getCount() {
            return my_trade_list != null ? my_trade_list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // A position past the end returns null instead of throwing.
            return my_trade_list != null && my_trade_list.size() > position ? my_trade_list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Position here excludes the list header, because ListView offsets header rows before
            // asking the adapter.
            FundItem item = my_trade_list.get(position);
            // Recycled rows are reused as they are; every shown text and the tag are reset below,
            // so no earlier item's data remains in a reused view.
            if (convertView == null) {
                convertView = (ViewGroup) (inflater.inflate(R.layout.jiaoyi_fund_my_list_item, null));
            }
            TextView fundValue = (TextView) convertView.findViewById(R.id.fund_name); // 基金名称
            TextView fundBalance = (TextView) convertView.findViewById(R.id.fund_value); // 基金总价值
            TextView fundBalance_bottom = (TextView) convertView.findViewById(R.id.fund_value_below);// 价值说明
            TextView fundBenefit = (TextView) convertView.findViewById(R.id.fund_benefit); // 浮动盈亏
            TextView fundBenefit_bottom = (TextView) convertView.findViewById(R.id.fund_benefit_below);// 盈亏说明
            TextView buy = (TextView) convertView.findViewById(R.id.fund_item_menu); // 转入按钮

            // Both branches clear the same two texts and differ only in the button background.
            if (item.canTransfer) {
                fundBalance_bottom.setText("");
                buy.setText("");
                buy.setBackgroundResource(R.drawable.fund_button_zhuanru);
            } else {
                fundBalance_bottom.setText("");
                buy.setText("");
                buy.setBackgroundResource(R.drawable.wt_button);
            }

            fundBalance.setText(item.value);
            // 名称
            fundValue.setText(item.fundName);
            // 浮动盈亏
            fundBenefit.setText(item.benefit);
            buy.setPadding(0, 0, 0, 0);

            // The tag is how FundItemClickListener finds the item, which avoids the header-row
            // offset in click positions.
            convertView.setTag(item);

            return convertView;
        }
    }

    /**
     * 基金列表item点击
     */
    class FundItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only rows whose tag is a FundItem react; a row marked as able to take transfers does
            // nothing here.
            if (view.getTag() != null && view.getTag() instanceof FundItem) {
                FundItem info = (FundItem) view.getTag();

                // 不可以转入
                if (!info.canTransfer) {
                    Bundle bundle = new Bundle();
                    // 是否使用新基金接口
                    if (AppConfig.isSupportFundNewInterface()) {
                        bundle.putInt("id_Mark", 12696);
                    } else {
                        bundle.putInt("id_Mark", 11906);
                    }
                    bundle.putInt("mark_type", 3);
                    bundle.putString("name_Mark", appContext.getString(R.string.HZ_JJSH));
                    // The tapped row's fund code is passed as codes so the redemption screen opens
                    // for that fund; the other keys match the redemption tile in onClick.
                    bundle.putString("codes", info.fundCode);
                    startScreen(FundFragmentActivity.class, bundle);
                }
            }
        }
    }

    @Override
    public boolean onHeaderButtonClick(View btn) {
        // Header buttons must carry Integer tags; tag 0 finishes the activity, and false is
        // returned for every button.
        if (((Integer) btn.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        // Style 40 and an empty title are passed to DzhHeader as given, and the activity becomes
        // the listener whose onHeaderButtonClick is called.
        config.style = 40;
        config.listener = this;
        config.title = "";
    }

    @Override
    public void setHeader(DzhHeader header) {
        // The header can hand itself back here, replacing the view found in initViews.
        mHeader = header;
    }

    @Override
    protected void applyTheme(ScreenState screenState) {
        super.applyTheme(screenState);
        // Refreshes the header after the base theme is applied so it picks up the new screen
        // state.
        mHeader.refresh();
    }
}
