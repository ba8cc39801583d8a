/*
 * Implements a trading-screen fragment for batch subscription to new stock issues: it shows the
 * account's subscription quotas, lists subscribable stocks with editable quantities, and sends one
 * batch entrust for the checked rows. A refresh sends the quota query; its response fills the
 * quota labels and maxHint and then sends the holdings query, whose response builds entrustList
 * and the list adapter and checks every row. Sending goes through one or two confirmation dialogs
 * before submitEntrust packs all checked rows into one batch request. The entrust response is
 * matched back to rows through selectedIndexes and shown in a coloured result dialog, and
 * confirming it may lead to a follow-up business-opening tip. entrustList, holdingResult and
 * selectedIndexes are shared between these steps, so the queries must finish in this order before
 * a submit works.
 */
package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.db.AppSettings;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.helper.TradeConfig;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.model.StockBatchEntrust;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.CommonUtils;
import com.android.dazhihui.util.DrawUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.SettingsStore;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each reply arrives in handleResponse and is routed by comparing the request object with the
 * three stored request fields.
 */
public class OneKeyStock extends TradeTabViewBaseFragment implements View.OnClickListener {

    private TextView shStockText;
    private TextView szStockText;
    private TextView techStockText;
    private ListView listView;

    private RelativeLayout allLayout;
    private ImageView allCheckImage;
    private ImageView questionView;

    private Button sendButton;
    /**
     * Mirrors the header "select all" image; set by selectAll and the row check listener, and
     * flipped by a header click.
     */
    private boolean allChecked;
    private TextView entrustTimeTip;
    /**
     * 提示
     */
    private TextView remindView;

    /**
     * Holds one entry per row of the latest holdings response, in response order, and is replaced
     * by a new list on each successful holdings reply; the adapter reads it directly.
     */
    private ArrayList<StockBatchEntrust> entrustList;
    private StockAdapter adapter;
    /**
     * Kept so that handleResponse can recognise the quota reply by identity.
     */
    TradeRequest stockInfoRequest;
    private TradeRequest holdingRequest;
    private TradeRequest entrustRequest;
    /**
     * Kept from the holdings reply so submitEntrust can read each row's account type through the
     * entry's stored index.
     */
    private QueryResult holdingResult;
    private TextView buyHelpView;
    private LinearLayout noDataLayout;
    private TextView checkView;
    /**
     * Maps the k-th checked entry at send time to its position in entrustList; the entrust reply's
     * row k is labelled with that entry.
     */
    private int selectedIndexes[];
    /**
     * 新股申购额度
     */
    private String maxHint;

    /**
     * Set while scanning the entrust result in handleCdrTips and read later, when the tip dialog's
     * confirm button is pressed.
     */
    private String businessCode = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound and listeners set before onInitData so that any reply handled afterwards
        // finds its target views in place.
        readArguments(getArguments());
        View root = inflater.inflate(R.layout.trade_new_stock_onekey, null);
        bindViews(root);
        setListeners();
        setupTips();
        super.onInitData();
        return root;
    }

    private void bindViews(View root) {
        shStockText = root.findViewById(R.id.shStockValue);
        szStockText = root.findViewById(R.id.szStockValue);
        techStockText = root.findViewById(R.id.techStockValue);
        listView = root.findViewById(R.id.listview);
        allLayout = root.findViewById(R.id.all_rl);
        allCheckImage = root.findViewById(R.id.all_iv);
        sendButton = root.findViewById(R.id.sendEntrust);
        buyHelpView = root.findViewById(R.id.buyHelp);
        questionView = root.findViewById(R.id.question);
        noDataLayout = root.findViewById(R.id.linear_no);
        checkView = root.findViewById(R.id.check);
        entrustTimeTip = root.findViewById(R.id.entrustTimeTip);
        remindView = root.findViewById(R.id.tv_remind);
        //科创板
        if (AppConfig.isSupportTechnology()) {
            root.findViewById(R.id.vLine).setVisibility(View.VISIBLE);
            root.findViewById(R.id.llTech).setVisibility(View.VISIBLE);
        } else {
            root.findViewById(R.id.vLine).setVisibility(View.GONE);
            root.findViewById(R.id.llTech).setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        buyHelpView.setOnClickListener(this);
        questionView.setOnClickListener(this);
        allLayout.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        checkView.setOnClickListener(this);

        // The header always starts unchecked; selectAll turns it on once the holdings reply has
        // filled the list.
        allChecked = false;
        allCheckImage.setImageResource(R.drawable.check_unselect);
    }

    private void setupTips() {
        //根据行情标识显示下方申购相关时间规则
        entrustTimeTip.setText("上海股市和深圳股市申购的时间：\n上海：上午9:30-11:30；下午13:00-15:00\n深圳：上午9:15-11:30；下午13:00-15:00 ");

        // For these market flags the subscription-time text is hidden entirely; the 8635 case
        // below only changes its text.
        if (AppConfig.getMarketFlag() == 8624 || AppConfig.getMarketFlag() == 8610) {
            entrustTimeTip.setVisibility(View.GONE);
        }
        if (AppConfig.getMarketFlag() == 8627) {
            remindView.setVisibility(View.VISIBLE);
        }
        if (AppConfig.getMarketFlag() == 8635) {
            // The extra line comes from the configured tip JSON and is empty when that setting is
            // absent or malformed.
            entrustTimeTip.setText("上海股市和深圳股市申购的时间：\n上海：上午9:30-11:30；下午13:00-15:00\n深圳：上午9:15-11:30；下午13:00-15:00\n" + getXgsgTip());
        }
    }

    @Override
    public void refresh() {
        loadStockInfo();
    }

    private void readArguments(Bundle bundle) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.buyHelp) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent();
            // The page address comes from the stored setting when present, otherwise from the
            // bundled string resource; the check button below opens the same page.
            String str = SettingsStore.getInstance(getActivity()).getYyzString("NEW_STOCK_URL");
            bundle.putString("nexturl", TextUtils.isEmpty(str) ? getResources().getString(R.string.TRADE_NEW_STOCK_ANALYSE_URL) : str);
            bundle.putString("names", getResources().getString(R.string.new_stock_analyse));
            intent.putExtras(bundle);
            intent.setClass(getActivity(), BrowserActivity.class);
            startActivity(intent);

        } else if (id == R.id.question) {
            CommonDialog commonDialog = new CommonDialog();
            commonDialog.setContentText("申购额度由您同一个身份证名下的账户在申购前第22个交易日至申购前2个交易日的平均持仓市值计算所得：一万元市值=沪市1个申购单位=深市2个申购单位=1000股（科创板1万市值=2个申购单位=1000股）");
            commonDialog.setConfirmButton("确定", null);
            commonDialog.showDialog(getActivity());

        } else if (id == R.id.all_rl) {
            // Nothing happens before a non-empty holdings reply, which also guarantees the adapter
            // used by selectAll and deselectAll exists.
            if (entrustList == null || entrustList.size() <= 0) {
                return;
            }
            allChecked = !allChecked;
            if (allChecked) {
                selectAll(entrustList);
            } else {
                deselectAll();
            }
        } else if (id == R.id.sendEntrust) {
            onSendEntrust();
        } else if (id == R.id.check) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent();
            String str = SettingsStore.getInstance(getActivity()).getYyzString("NEW_STOCK_URL");
            bundle.putString("nexturl", TextUtils.isEmpty(str) ? getResources().getString(R.string.TRADE_NEW_STOCK_ANALYSE_URL) : str);
            bundle.putString("names", getResources().getString(R.string.new_stock_analyse));
            intent.putExtras(bundle);
            intent.setClass(getActivity(), BrowserActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Confirming sends the checked entries as one batch; the cancel listener does nothing, and the
     * dialog cannot be dismissed by back press.
     */
    private void showConfirmDialog(String tipInfo, final List<StockBatchEntrust> checkedList) {
        CommonDialog commonDialog = new CommonDialog();
        commonDialog.setMessage("批量申购信息确认");
        commonDialog.setContentText(tipInfo);
        commonDialog.setConfirmButton("申购", new CommonDialog.DialogListener() {

            @Override
            public void onListener() {
                submitEntrust(checkedList);
            }
        });
        commonDialog.setCancelButton(getString(R.string.cancel), new CommonDialog.DialogListener() {

            @Override
            public void onListener() {
            }
        });
        commonDialog.setCancelable(false);
        commonDialog.showDialog(getActivity());
    }

    /**
     * Gathers the checked rows, records their list positions, builds a confirmation text with one
     * line per stock, and shows either a special notice or the confirmation dialog.
     */
    private void onSendEntrust() {
        if (entrustList == null || entrustList.size() <= 0)
            return;
        List<StockBatchEntrust> checkedList = new ArrayList<StockBatchEntrust>();
        for (int i = 0; i < entrustList.size(); i++) {
            if (entrustList.get(i).ischecked()) {
                checkedList.add(entrustList.get(i));
            }
        }
        int index = 0;
        // Filled in the same traversal order as checkedList, so selectedIndexes[k] is the list
        // position of checkedList.get(k); with rows 0, 2 and 3 checked it becomes {0, 2, 3}.
        selectedIndexes = new int[checkedList.size()];
        for (int j = 0; j < entrustList.size(); j++) {
            if (entrustList.get(j).ischecked()) {
                selectedIndexes[index] = j;
                index++;
            }
        }
        // When nothing is checked the method stops here, after selectedIndexes has already been
        // replaced by an empty array.
        if (checkedList == null || checkedList.size() == 0)
            return;
        List<String> stringList = new ArrayList<String>();
        for (int i = 0; i < checkedList.size(); i++) {
            StockBatchEntrust stock = checkedList.get(i);
            String name = stock.getName();
            String code = stock.getCode();
            String num = stock.getNum();
            // Each line shows the quantity currently stored for the row, which the quantity
            // field's watcher updates while the user types.
            stringList.add(name + "    " + code + "    " + num);
        }
        StringBuffer tipInfo = new StringBuffer();
        for (String tip : stringList) {
            tipInfo.append(tip + "\n");
        }
        // For this market flag an extra resource tip is placed between the stock lines and the
        // closing question.
        if (AppConfig.getMarketFlag() == 8659) {
            tipInfo.append("\n").append(getString(R.string.trade_newstock_special_tip)).append("\n");
        }
        tipInfo.append("\n确认是否申购?");

        // For this market flag a long settlement notice comes first, and only its "continue"
        // button leads on to the normal confirmation dialog.
        if (AppConfig.getMarketFlag() == 8621) {
            showDialog("特别提示", "1、请于T+2日（T日是指新股申购日，下同）及时查询中签结果。\n2、如果您中签，请您依据中签结果履行资金交收义务，确保您的账户在T+2日16：00有足够的新股认购资金。新股认购资金不足的，不足部分视为放弃认购，由此产生 的后果及相关法律责任，由您自行承担。根据新股申购规定，如果您连续12个月内累计出现3次中签但未足额缴纳款的情形时，6个月内不得参与网上新股申购。\n3、如果您在同一日中签多只新股，您可于T+2日16:00前自行设置缴款顺序。\n若T+2日16：00，您的资金不足够缴付新股认购款总额，我公司将按照您设置的缴款顺序进行多只中签新股扣款；若您于T+2日16:00前未自行设置缴款顺序，我公司 将按照中签新股待缴款金额从小到大的顺序依次扣款，不足部分视为放弃认购，由此产生的后果及相关法律责任，由您自行承担。", "继续申购", "取消申购", new CommonDialog.DialogListener() {
                @Override
                public void onListener() {
                    showConfirmDialog(tipInfo.toString(), checkedList);
                }
            }, null, null);
        } else {
            showConfirmDialog(tipInfo.toString(), checkedList);
        }
    }

    /**
     * Reads the "info" text of the first "xgsg" item inside the "data" object of the first element
     * of the stored JSON array; a missing setting returns an empty string, and any parse error or
     * missing key is logged and also yields an empty string.
     */
    private String getXgsgTip() {
        String time = "";
        String tipJson = SettingsStore.getInstance(getActivity()).getYyzString("TIP_JSON");
        if (TextUtils.isEmpty(tipJson)) {
            return time;
        }
        try {
            JSONArray jsonArray = new JSONArray(tipJson);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            JSONArray xgsgArray = dataObject.getJSONArray("xgsg");
            JSONObject xgsgObject = xgsgArray.getJSONObject(0);
            time = xgsgObject.getString("info");
        } catch (Exception e) {
            Functions.logException(e);
        }
        return time;
    }

    /**
     * Places the cursor in proportion to where the touch landed along the measured text width, so
     * that re-binding a row after notifyDataSetChanged keeps the cursor near the tapped spot.
     */
    public void setCursorByTouch(float x, EditText editText) {
        if (editText.getText() == null
                || editText.getText().toString().equals("")) {
            return;
        }
        int textWidth = DrawUtil.measureTextWidthFloat(editText.getText()
                .toString(), editText.getTextSize());
        // For example a touch at x = 60 with left padding 10, a text width of 100 and four
        // characters gives (50 / 100) * 4 = 2, so the cursor goes after the second character.
        int position = (int) ((x - editText.getPaddingLeft()) /
                (textWidth) * (editText.getText()
                .toString().length()));
        // A touch beyond the end of the text would exceed the length, so it is clamped to the end.
        if (position > editText.getText().toString().length()) {
            position = editText.getText().toString().length();
        }
        editText.setSelection(position);
    }

    /**
     * Sends the quota query; the query code depends on the session's account type, and the reply
     * triggers loadHoldings.
     */
    private void loadStockInfo() {
        QueryResult qr = null;
        if (TradeSession.accountType == 1) {
            qr = TradeSession.createQuery("12558");
        } else {
            qr = TradeSession.createQuery("12556");
        }
        Packet pkt = new Packet(qr.build());
        stockInfoRequest = new TradeRequest(new Packet[]{pkt});
        registRequestListener(stockInfoRequest);
        sendRequestWithDialog(stockInfoRequest, true);
    }

    /**
     * Sends the query for the subscribable stock list, skipped entirely when the session is not
     * logged in; the reply builds entrustList.
     */
    private void loadHoldings() {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        QueryResult request = null;
        if (TradeSession.accountType == 1) {
            request = TradeSession.createQuery("12938");
        } else {
            request = TradeSession.createQuery("12924");
        }
        // Blank values are sent for most request fields and only field 2315 carries a value, the
        // same "4" used on each entrust row.
        request.put("1036", "").put("1022", "")
                .put("1023", "").put("1206", "").put("1277", "")
                .put("2315", "4")
                .put("1972", "");
        Packet pkt = new Packet(request.build());
        holdingRequest = new TradeRequest(new Packet[]{pkt});
        registRequestListener(holdingRequest);
        sendRequestWithDialog(holdingRequest, true);
    }

    /**
     * Builds one batch entrust with a row per checked entry; list must be a subset of entrustList
     * so each getIndex points into holdingResult.
     */
    private void submitEntrust(List<StockBatchEntrust> list) {
        String flag = "18400";
        if (TradeSession.accountType == 1) {
            flag = "18402";
        }

        // Becomes true when a configured branch row whose first column matches the account type
        // has a second column equal to the current branch code; a null branch table leaves it
        // false.
        boolean isSZHK = false;
        if (AppSettings.branchCodes != null) {
            for (int i = 0; i < AppSettings.branchCodes.length; i++) {
                if (AppSettings.branchCodes[i][0].equals(TradeSession.accountType + "")) {
                    // Settings are reloaded before the branch comparison for each matching row.
                    AppSettings.load();
                    if (AppSettings.branchCodes[i][1].equals(TradeConfig.branchCode)) {
                        isSZHK = true;
                    }
                }
            }
        }

        QueryResult request = TradeSession.createQuery(flag);
        // The batch needs beginBatch, then a beginRow/endRow pair per entry with the same index,
        // then endBatch, all with the same list size.
        request.beginBatch(list.size());
        for (int i = 0; i < list.size(); i++) {
            // The account type is taken from the holdings row the entry was built from, so
            // holdingResult must belong to the same reply that produced entrustList.
            String dyAccountType = holdingResult.getString(list.get(i).getIndex(),
                    "1021");
            String gdAccountCode;
            // The holder code comes from the special lookup when the branch matched above,
            // otherwise from the session's ordinary account for that type.
            if (isSZHK) {
                gdAccountCode = TradeSession.getSpecialHolderCode(dyAccountType);
            } else {
                gdAccountCode = TradeSession.getAccount(dyAccountType);
            }
            request.beginRow(i);
            request.put("1021", dyAccountType).put("1019", gdAccountCode)
                    .put("1036", list.get(i).getCode())
                    .put("1041", list.get(i).getPrice())
                    .put("1040", list.get(i).getNum()).put("2315", "4");
            request.endRow(i);
        }
        request.endBatch(list.size());
        Packet pkt = new Packet(request.build());
        entrustRequest = new TradeRequest(new Packet[]{pkt});
        registRequestListener(entrustRequest);
        sendRequestWithDialog(entrustRequest, true);
    }

    /**
     * Shows the per-stock results; only the confirm button closes it, and it then checks the same
     * reply for follow-up business tips.
     */
    private void showResultDialog(SpannableStringBuilder spannableString, final QueryResult result) {
        CommonDialog commonDialog = new CommonDialog();
        commonDialog.setMessage("申购结果");
        commonDialog.setContentSpannable(spannableString);
        commonDialog.setCancelable(false);
        commonDialog.setConfirmButton("好的", new CommonDialog.DialogListener() {

            @Override
            public void onListener() {
                handleCdrTips(result);
            }
        });
        commonDialog.showDialog(OneKeyStock.this.getActivity());
    }

    /**
     * 申购成功后处理
     */
    private void handleCdrTips(QueryResult result) {
        // Scans the result rows in order and stops at the first one whose business code needs a
        // tip, so businessCode ends up holding that row's code; if no row matches, no dialog is
        // shown.
        String tips = null;
        businessCode = null;
        for (int i = 0; i < result.getRowCount(); i++) {
            businessCode = result.getString(i, "6274");
            if ("251240".equals(businessCode) && AppConfig.hasCdrTradeMenu()) {
                tips = getResources().getString(R.string.trade_cdr_sign_depository_voucher_tip);
                break;//签署托管凭证tip
            } else if ("251241".equals(businessCode) && AppConfig.hasCdrTradeMenu()) {
                tips = getResources().getString(R.string.trade_cdr_sign_innovate_stock_tip);
                break;//签署创新企业股票凭证tip
            } else if ((AppConfig.getMarketFlag() == 8627
                    || AppConfig.getMarketFlag() == 8654)
                    && "251259".equals(businessCode)
                    && AppConfig.isSupportTechnology()) {
                // In this case the tip text is the row's own message field instead of a string
                // resource.
                tips = result.getString(i, "6147");
                break;
            }
        }
        // A matched row whose tip text is empty shows nothing.
        if (!TextUtils.isEmpty(tips)) {
            CommonDialog commonDialog = new CommonDialog();
            commonDialog.setContentText(tips);
            String confirm = getResources().getString(R.string.confirm);
            // Only the tech-board case gets a cancel button and a confirm label that leads to
            // opening the business; the two CDR cases show a single confirm button.
            if ((AppConfig.getMarketFlag() == 8627
                    || AppConfig.getMarketFlag() == 8654)
                    && "251259".equals(businessCode)
                    && AppConfig.isSupportTechnology()) {
                commonDialog.setCancelButton(getActivity().getResources()
                        .getString(R.string.cancel), null);

                confirm = "去开通";
            }
            commonDialog.setConfirmButton(confirm, new CommonDialog.DialogListener() {

                @Override
                public void onListener() {
                    // Uses the businessCode field as it is when the button is pressed, which is
                    // the code from the row that matched above.
                    if (!TextUtils.isEmpty(businessCode)) {
                        TradeSession.openBusiness(businessCode, getActivity());
                    }
                }
            });
            commonDialog.showDialog(this.getActivity());
        }
    }

    /**
     * Routes each reply by request identity: holdings rebuild the list, entrust shows results, and
     * the quota reply fills the labels and then starts the holdings query.
     */
    @Override
    public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        if (response != null) {
            TradeResponse tradeResponse = (TradeResponse) response;
            // All three queries are parsed the same way from the first packet of the trade
            // response.
            QueryResult qr = QueryResult.parse(tradeResponse.getPacket().getData());
            if (request == holdingRequest) {
                if (qr.isSuccess()) {
                    int count = qr.getRowCount();
                    String errorInfo = "";
                    // The list is replaced before the row count is checked, so an empty reply
                    // leaves an empty list and the "no data" layout.
                    entrustList = new ArrayList<StockBatchEntrust>();
                    if (count == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                        // holdingResult is only updated when rows exist, keeping it aligned with
                        // the entries whose indexes point into it.
                        holdingResult = qr;
                        for (int i = 0; i < count; i++) {
                            StockBatchEntrust stockBatchEntrust = new StockBatchEntrust();
                            // The stored index is the response row, later used by submitEntrust to
                            // read that row's account type.
                            stockBatchEntrust.setIndex(i);
                            errorInfo = qr.getString(i, "1037");
                            errorInfo = errorInfo == null ? "" : errorInfo
                                    .trim();
                            stockBatchEntrust.setName(errorInfo);
                            errorInfo = qr.getString(i, "1036");
                            errorInfo = errorInfo == null ? "" : errorInfo
                                    .trim();
                            stockBatchEntrust.setCode(errorInfo);
                            errorInfo = qr.getString(i, "1116");
                            errorInfo = errorInfo == null ? "" : errorInfo
                                    .trim();
                            stockBatchEntrust.setPrice(errorInfo);
                            errorInfo = qr.getString(i, "1021");
                            errorInfo = errorInfo == null ? "" : errorInfo
                                    .trim();
                            stockBatchEntrust.setAccountType(errorInfo);
                            String num = qr.getString(i, "2323");
                            // Missing quantities count as "0" so that minValue below still gets
                            // two numbers to compare.
                            num = num == null ? "0" : num.trim();
                            String apportnum = qr.getString(i, "6138");
                            apportnum = apportnum == null ? "0" : apportnum.trim();
                            String compareNum = Functions.nonNull(qr.getString(i, "6281"));// 一手所对应的股数
                            // The available quantity is the smaller of fields 2323 and 6138;
                            // minValue returns null when either is empty or not a number, which
                            // becomes "0" below.
                            String avaiNum = minValue(num, apportnum);
                            // 可申购数量按每手股数向下取整
                            if (avaiNum == null) {
                                avaiNum = "0";
                            } else if (CommonUtils.parseDoubleOrZero(compareNum) > 0) {
                                // For example a minimum of "1500" with a lot size of "1000" gives
                                // 1500 / 1000 * 1000 = 1000 through integer division; a fractional
                                // text such as "1500.5" is truncated to 1500 first.
                                int avaiCount = (int) CommonUtils.parseDoubleOrZero(avaiNum);
                                int lotSize = (int) CommonUtils.parseDoubleOrZero(compareNum);
                                avaiNum = String.valueOf(avaiCount / lotSize * lotSize);
                            }
                            stockBatchEntrust.setAvanum(avaiNum);
                            // The editable quantity starts at the available quantity, so sending
                            // without edits subscribes for the full amount.
                            stockBatchEntrust.setNum(stockBatchEntrust.getAvanum());
                            entrustList.add(stockBatchEntrust);
                        }
                        // The adapter is created only once, on the first non-empty reply; later
                        // replies reuse it and scroll the list back to the top.
                        if (adapter == null) {
                            adapter = new StockAdapter();
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                            listView.scrollTo(0, 0);
                        }
                        // Every row starts checked, which also sets the header image.
                        selectAll(entrustList);
                    }
                } else {
                    Toast toast = Toast.makeText(getActivity(),
                            qr.getMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else if (request == entrustRequest) {
                // The quota text from the earlier quota reply heads the result dialog.
                String result = "您当前申购额度为：" + maxHint + "\n";
                if (qr.isSuccess()) {
                    int count = qr.getRowCount();
                    // A successful reply without rows shows no dialog and leaves the checks as
                    // they were.
                    if (count == 0)
                        return;
                    SpannableStringBuilder spannableString = new SpannableStringBuilder(result);
                    for (int i = 0; i < count; i++) {
                        // Result row i is labelled with the entry recorded at selectedIndexes[i],
                        // so this relies on the reply listing rows in the order they were sent.
                        String code = entrustList.get(selectedIndexes[i]).getCode();
                        String name = entrustList.get(selectedIndexes[i]).getName();
                        // Only flag values "0" and "1" add text; a row with any other value is
                        // left out of the dialog.
                        String success = Functions.nonNull(qr.getString(i, "6146"));
                        String msg = qr.getString(i, "6147");
                        if (success.equals("0")) {// 申购失败
                            String singleResult = name + "(" + code + ") 申购失败"
                                    + "\n原因：" + msg + "\n";
                            spannableString.append(singleResult);
                            // result tracks the plain text already in the builder, so its length
                            // is where the new segment starts; a header of 20 characters and a
                            // segment of 15 colour characters 20 to 35.
                            spannableString.setSpan(new ForegroundColorSpan(
                                            Color.RED), result.length(),
                                    result.length() + singleResult.length(),
                                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            result = result + singleResult;
                        } else if (success.equals("1")) {// 申购成功
                            String singleResult = name + "(" + code + ") 申购成功"
                                    + "\n委托编号：" + msg + "\n";
                            spannableString.append(singleResult);
                            spannableString.setSpan(
                                    new ForegroundColorSpan(
                                            Color.parseColor("#ff4691ee")),
                                    result.length(),
                                    result.length() + singleResult.length(),
                                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            result = result + singleResult;
                        }
                    }
                    // All rows are unchecked after a successful batch before the results are
                    // shown.
                    deselectAll();
                    showResultDialog(spannableString, qr);
                } else {
                    String error = qr.getMessage();
                    result = result + error;
                    // The error is appended last, so its span runs from where it is found in the
                    // combined text to its length further on, colouring only the message.
                    int start = result.indexOf(error);
                    SpannableStringBuilder spanString = new SpannableStringBuilder(result);
                    spanString.setSpan(
                            new ForegroundColorSpan(Color.RED),
                            start, error.length() + start,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                    CommonDialog commonDialog = new CommonDialog();
                    commonDialog.setMessage("申购结果");
                    commonDialog.setContentSpannable(spanString);
                    commonDialog.setCancelable(false);
                    commonDialog.setConfirmButton("好的", null);
                    commonDialog.showDialog(OneKeyStock.this.getActivity());
                }
            } else if (request == stockInfoRequest) {
                // The holdings query is started whether or not the quota query succeeded.
                loadHoldings();
                if (qr.isSuccess()) {
                    int count = qr.getRowCount();
                    String ownerStock = "";
                    String szStock = "";
                    String techStock = "";
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            // Field 1021 selects the market: type "3" supplies the Shanghai and
                            // tech-board quotas, type "2" the Shenzhen quota; when several rows
                            // share a type, the last one wins.
                            String accountType = qr.getString(i, "1021");
                            if (!TextUtils.isEmpty(accountType)) {
                                accountType = accountType.trim();
                            }
                            if ("3".equals(accountType)) { // 沪
                                ownerStock = qr.getString(i, "1060");
                                if (!TextUtils.isEmpty(ownerStock)) {
                                    ownerStock = ownerStock.trim();
                                }
                                //可申购科创板
                                String kcbCodeStr = Functions.nonNull(qr
                                        .getString(i, "6288")).trim();
                                techStock = kcbCodeStr;
                            } else if ("2".equals(accountType)) { // 深

                                szStock = qr.getString(i, "1060");
                                if (!TextUtils.isEmpty(szStock)) {
                                    szStock = szStock.trim();
                                }
                            }
                        }
                    }
                    // Empty quotas are displayed as zero shares.
                    shStockText.setText(TextUtils.isEmpty(ownerStock) ? "0股" : (ownerStock + "股"));
                    szStockText.setText(TextUtils.isEmpty(szStock) ? "0股" : (szStock + "股"));
                    techStockText.setText(TextUtils.isEmpty(techStock) ? "0股" : (techStock + "股"));

                    //最大可申购数量提示
                    if (AppConfig.isSupportTechnology()) {
                        // The hint uses the three-value resource when the tech board is supported
                        // and the two-value one otherwise, with empty quotas again replaced by
                        // "0".
                        maxHint = getResources().getString(R.string.new_stock_apply_max_hint_with_technology,
                                TextUtils.isEmpty(ownerStock) ? "0" : ownerStock,
                                TextUtils.isEmpty(szStock) ? "0" : szStock,
                                TextUtils.isEmpty(techStock) ? "0" : techStock);
                    } else {
                        maxHint = getResources().getString(R.string.new_stock_apply_max_hint,
                                TextUtils.isEmpty(ownerStock) ? "0" : ownerStock,
                                TextUtils.isEmpty(szStock) ? "0" : szStock);
                    }
                } else {
                    Toast toast = Toast.makeText(getActivity(),
                            qr.getMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }
    }

    /**
     * Checks every entry, turns the header on and redraws the list; it expects the adapter to
     * exist, which holds once a non-empty holdings reply has been shown.
     */
    private void selectAll(List<StockBatchEntrust> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        for (StockBatchEntrust stockBatchEntrust : data) {
            stockBatchEntrust.setIschecked(true);
        }
        allChecked = true;
        allCheckImage.setImageResource(R.drawable.check_select);
        adapter.notifyDataSetChanged();
    }

    /**
     * Unchecks every entry and redraws, which also disables each quantity field; the header flag
     * and image are left unchanged.
     */
    private void deselectAll() {
        for (int i = 0; i < entrustList.size(); i++) {
            entrustList.get(i).setIschecked(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Caches one list row's views, created once per inflated row and reused while the row is
     * recycled.
     */
    private class ViewHolder {
        CheckBox checkBox;
        TextView nameText;
        TextView codeText;
        TextView priceText;
        EditText numEdit;
        TextView avanumText;
        // 为true时忽略下一次文本变化
        boolean ignoreChange;
    }

    /**
     * Bound to one checkbox for the life of the recycled row; getView updates its position before
     * each setChecked so the callback writes to the row being shown.
     */
    class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
        int position;

        public void setPosition(int position) {
            this.position = position;

        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // After storing the row's state, the header is on only if every entry is checked, so
            // unchecking any one row turns it off.
            entrustList.get(position).setIschecked(isChecked);
            boolean ischeckedall = true;
            for (StockBatchEntrust stockBatchEntrust : entrustList) {
                if (!stockBatchEntrust.ischecked()) {
                    ischeckedall = false;
                    break;
                }
            }
            if (ischeckedall) {
                allChecked = true;
                allCheckImage.setImageResource(R.drawable.check_select);
            } else {
                allChecked = false;
                allCheckImage.setImageResource(R.drawable.check_unselect);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies the quantity field into the entry at the current position; the extra zero handling in
     * onTextChanged runs only when a holder has been set, which getView does for one market flag.
     */
    class NumTextWatcher implements TextWatcher {
        int position;
        ViewHolder holder;

        public void setPosition(int position) {
            this.position = position;
        }

        public void setHolder(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field is not stored, so the entry keeps its previous quantity until a digit
            // is typed.
            if (!s.toString().equals("")) {
                entrustList.get(position).setNum(s.toString());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int arg1, int arg2,
                                      int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Without a holder, for every other market flag, typed text is copied as-is by
            // afterTextChanged.
            if (null != holder) {
                int pos = holder.numEdit.getSelectionStart();// 获取光标所在位置
                // ignoreChange lets one programmatic setText pass unchanged: getView sets it
                // before filling the field, and the empty-field branch below sets it before
                // writing "0".
                if (!holder.ignoreChange) {
                    // With the cursor at the start, a lone "0" is cleared and an empty field is
                    // refilled with "0" and the cursor moved to its end; that setText("")
                    // re-enters this method with an empty field, which then writes the "0".
                    if (0 == pos) {
                        if (s.toString().equals("0")) {
                            holder.numEdit.setText("");
                        } else if (s.toString().equals("")) {
                            holder.ignoreChange = true;
                            holder.numEdit.setText("0");
                            holder.numEdit
                                    .setSelection(holder.numEdit.getText()
                                            .toString().length());
                        }
                    } else {
                        // With the cursor elsewhere, a leading zero is dropped, so typing 5 after
                        // "0" turns "05" into "5" with the cursor at the end.
                        if (holder.numEdit.getText().toString()
                                .startsWith("0")) {
                            holder.numEdit.setText(s.toString().substring(1,
                                    s.toString().length()));
                            holder.numEdit.setSelection(holder.numEdit
                                    .getText().toString().length());
                        }
                    }
                } else {
                    holder.ignoreChange = false;
                }
            }
        }
    }

    /**
     * Binds entrustList rows to recycled item views, keeping each row's listeners as view tags and
     * restoring focus and cursor to the last touched quantity field after a redraw.
     */
    class StockAdapter extends BaseAdapter {

        /**
         * Position and x of the last touch on a quantity field; -1 means no field has been touched
         * yet.
         */
        private int selectedPosition = -1;
        private float x = -1;

        @Override
        public int getCount() {
            return entrustList.size();
        }

        @Override
        public Object getItem(int position) {
            return entrustList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * New rows create one check listener and one text watcher; recycled rows fetch them from
         * tags keyed by the child view ids, and only their position is changed per bind.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent){
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            ViewHolder holder;
            CheckChangeListener changeListener;
            NumTextWatcher textWather;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.onekey_item, null);
                holder = new ViewHolder();
                holder.checkBox = convertView.findViewById(R.id.checkItem);
                holder.nameText = convertView.findViewById(R.id.tv_name);
                holder.codeText = convertView.findViewById(R.id.tv_code);
                holder.priceText = convertView.findViewById(R.id.tv_price);
                holder.avanumText = convertView.findViewById(R.id.tv_avanum);
                holder.numEdit = convertView.findViewById(R.id.et_num);
                changeListener = new CheckChangeListener();
                holder.checkBox.setOnCheckedChangeListener(changeListener);
                textWather = new NumTextWatcher();
                holder.numEdit.addTextChangedListener(textWather);
                convertView.setTag(holder);
                convertView.setTag(holder.checkBox.getId(), changeListener);
                convertView.setTag(holder.numEdit.getId(), textWather);
                // Set on both paths so that the setText below, which fills the field from the
                // entry, does not trigger the zero handling.
                holder.ignoreChange = true;
            } else {
                holder = (ViewHolder) convertView.getTag();
                changeListener = (CheckChangeListener) convertView.getTag(holder.checkBox.getId());
                textWather = (NumTextWatcher) convertView.getTag(holder.numEdit.getId());
                holder.ignoreChange = true;
            }

            if (entrustList != null && entrustList.size() > position) {
                holder.nameText.setText(entrustList.get(position).getName());
                holder.codeText.setText(entrustList.get(position).getCode());
                holder.priceText.setText(entrustList.get(position).getPrice());
                holder.avanumText.setText(entrustList.get(position).getAvanum());
                // The watcher's position is updated before setText so that afterTextChanged writes
                // the filled value back to this row, not to the row the view showed before.
                textWather.setPosition(position);
                if (AppConfig.getMarketFlag() == 8678) {
                    textWather.setHolder(holder);
                }
                // The touch listener only records the row and x on finger-up and returns false, so
                // the field still handles the touch itself.
                holder.numEdit.setOnTouchListener(new View.OnTouchListener() {

                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            selectedPosition = position;
                            x = event.getX();
                        }
                        return false;
                    }
                });

                // Focus is cleared first and given back only to the last touched row, because
                // recycled views would otherwise keep focus on the wrong row.
                holder.numEdit.clearFocus();
                if (selectedPosition != -1 && selectedPosition == position) {
                    holder.numEdit.requestFocus();
                }
                holder.numEdit.setText(entrustList.get(position).getNum());
                if (selectedPosition != -1 && selectedPosition == position) {
                    // The cursor is placed after setText, since setText resets the selection.
                    setCursorByTouch(x, holder.numEdit);
                }
                // The position must be set before setChecked, which fires the listener when the
                // recycled checkbox changes state.
                changeListener.setPosition(position);
                holder.checkBox.setChecked(entrustList.get(position).ischecked());
                //委托数量可编辑
                holder.numEdit.setEnabled(entrustList.get(position).ischecked());
            }
            return convertView;
        }
    }

    /**
     * 比较2个数字字符串的大小，返回较小的数字字符串
     */
    public String minValue(String num1, String num2) {
        // Returns null when either input is null, empty or not a number, and otherwise one of the
        // original strings, unchanged.
        if (num1 == null || num1.equals("") || num2 == null || num2.equals("")) {
            return null;
        }

        String ret = null;
        try {
            double dNum1 = Double.parseDouble(num1);
            double dNum2 = Double.parseDouble(num2);
            // Compared as doubles, so "1000" and "500" return "500"; equal values return num1.
            if (dNum1 > dNum2) {
                ret = num2;
            } else {
                ret = num1;
            }
        } catch (Exception e) {
            ret = null;
        }
        return ret;
    }
}
