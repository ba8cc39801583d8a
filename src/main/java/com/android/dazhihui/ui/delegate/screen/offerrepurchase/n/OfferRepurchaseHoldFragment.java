/*
 * Shows the user's offer-repurchase holdings in an expandable list, with a total amount and, on
 * some markets, an estimated profit per row and in total. onCreateView and onResume both send the
 * holdings query, and handleResponse matches the reply against the latest request held in
 * holdRequest. updateSummary then fills the totals and the per-row remarks before the rows are
 * appended to the adapter. Each expanded row opens either the early-buyback screen or the continue
 * screen, passing along the row's fields. The market flag, read once in the constructor, decides
 * whether profit is computed and which field counts as the amount.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.adapter.InfoQueryAdapter;
import com.android.dazhihui.ui.delegate.helper.QueryCodeBuilder;
import com.android.dazhihui.ui.delegate.model.HoldRecord;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.CommonUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class OfferRepurchaseHoldFragment extends DelegateBaseFragment {
    private InfoQueryAdapter holdAdapter;
    private LinearLayout yieldLayout;
    private ListView listView;
    private TextView profitLabel, countText, totalText;
    private View divider;
    private TradeRequest holdRequest;
    /**
     * Parses the start, sell and end dates in updateSummary, which arrive as yyyyMMdd strings.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    // 是否计算并显示预期收益
    private boolean showExtras;
    // 交易金额的键名
    private String amountKey;

    /**
     * The market flag is read once, when the fragment is built. On markets 8661 and 8635 the
     * profit figures are hidden and "1040" is used as the amount field. Every other market
     * computes profit and uses "1044".
     */
    public OfferRepurchaseHoldFragment() {
        if (AppConfig.getMarketFlag() == 8661 || AppConfig.getMarketFlag() == 8635) {
            showExtras = false;
            amountKey = "1040";
        } else {
            showExtras = true;
            amountKey = "1044";
        }
    }

    /****************************************
     * Override父类方法
     ****************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before requestHoldList, because the response handler uses the adapter
        // and the views that it sets up.
        View view = inflater.inflate(R.layout.offerrepurchase_hold_layout, container, false);
        initViews(view);
        requestHoldList();
        return view;
    }

    @Override
    public void handleResponse(Request2 request2, Response2 response2) {
        super.handleResponse(request2, response2);
        TradeResponse response = (TradeResponse) response2;
        Packet pack = response.getPacket();
        // A reply without a packet shows a centred retry toast and goes no further.
        if (pack == null) {
            Toast toast = Toast.makeText(getActivity(), "　　连接失败，请重试!", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        if (!Packet.showFailToastIfNull(pack, getActivity())) {
            return;
        }
        // Replies are matched by object identity. onCreateView and onResume both replace
        // holdRequest, so only the reply to the newest request is handled, and a reply to an
        // earlier one is ignored.
        if (request2 == holdRequest) {
            QueryResult result = QueryResult.parse(pack.getData());
            if (!result.isSuccess()) {
                showMessage(result.getMessage());
                return;
            }
            // The summary runs before the rows are appended, so the remarks list gets its per-row
            // entries in the same order as the rows that follow.
            updateSummary(result, request2);
            int count = result.getRowCount();
            // The "no record" background shows only when this reply has no rows and the adapter is
            // also empty. Otherwise the list gets a white background.
            if (count == 0 && holdAdapter.getCount() == 0) {
                listView.setBackgroundResource(R.drawable.norecord);
            } else {
                listView.setBackgroundColor(getResources().getColor(R.color.white));
            }
            if (count > 0) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
                // Once there are rows, the list height switches to WRAP_CONTENT. Layout params are
                // set again only when the height actually changes.
                if (layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    listView.setLayoutParams(layoutParams);
                }
                holdAdapter.appendRecords(result, 0);
            }
        }
    }

    /****************************************
     * 界面相关
     ***************************************/
    /**
     * 请求持仓列表
     */
    public void requestHoldList() {
        // Without a logged-in trade session no request is sent, and the list stays as it is.
        if (TradeSession.isLoggedIn()) {
            QueryResult queryResult = TradeSession.createQuery("12410").put("1206", "").put("1277", "");
            Packet[] packets = new Packet[]{new Packet(queryResult.build())};
            holdRequest = new TradeRequest(packets);
            registRequestListener(holdRequest);
            sendRequestWithDialog(holdRequest, true);
        }
    }

    /**
     * 初始化Views
     *
     * @param view
     */
    private void initViews(View view) {
        if (view == null) {
            return;
        }
        profitLabel = view.findViewById(R.id.cur_num_tv0);
        countText = view.findViewById(R.id.cur_num_tv);
        divider = view.findViewById(R.id.divide_line_v1);
        yieldLayout = view.findViewById(R.id.yqsy_ll);
        totalText = view.findViewById(R.id.total_num_tv);
        listView = view.findViewById(R.id.lvHold);
        holdAdapter = new InfoQueryAdapter(getActivity());
        configureAdapter(holdAdapter);
        // The column codes and their display names come from the column pair set keyed "12411".
        // Row 0 holds the codes and row 1 the names.
        String[][] columns = QueryCodeBuilder.loadColumnPair(String.valueOf(12411));
        String[] codes = columns[0];
        String[] names = columns[1];
        holdAdapter.setColumns(codes, names);
        listView.setAdapter(holdAdapter);
        // Where profit is hidden, the divider and the expected-yield block are removed from the
        // layout.
        if (!showExtras) {
            divider.setVisibility(View.GONE);
            yieldLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 配置adapter
     */
    public void configureAdapter(InfoQueryAdapter adapter) {
        // The adapter shows the expand layout below, whose two buttons are the offer and continue
        // areas. Remarks are drawn in red.
        adapter.setMode(7);
        adapter.setRemarkTextColor(Color.RED);
        InfoQueryAdapter.OnExpandListener listener = new InfoQueryAdapter.OnExpandListener() {
            @Override
            public void onExpandItemClick(HoldRecord record, int id) {
                if (id == R.id.offer_ll) {
                    openAdvanceActivity(record);
                } else if (id == R.id.continue_ll) {
                    openContinueActivity(record);
                }
            }

            @Override
            public void onExpandInflated(View expandView, HoldRecord record) {
                LinearLayout layout1 = expandView.findViewById(R.id.offer_ll);
                LinearLayout layout2 = expandView.findViewById(R.id.continue_ll);
                TextView continueText = expandView.findViewById(R.id.continue_tv);
                String strBack = Functions.nonNull(record.getData().get("1688"));
                // The continue button shows only when field "1688" is "1" or "3". For any other
                // value, the continue area and its separator are hidden, and the offer area fills
                // the whole row with dip10 padding above and below.
                if (!strBack.equals("1") && !strBack.equals("3")) {
                    LinearLayout layout3 = expandView.findViewById(R.id.bottom_ll);
                    layout3.setWeightSum(0);
                    layout1.setGravity(Gravity.CENTER);
                    layout1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    layout1.setPadding(0, (int) getActivity().getResources().getDimension(R.dimen.dip10), 0, (int) getActivity().getResources().getDimension(R.dimen.dip10));
                    expandView.findViewById(R.id.view1).setVisibility(View.GONE);
                    layout2.setVisibility(View.GONE);
                }
            }
        };
        adapter.setExpandLayout(R.layout.offerrepurchase_hold_extra_view,
                listener, R.id.offer_ll, R.id.continue_ll);
    }

    /**
     * 提前购回page
     */
    private void openAdvanceActivity(HoldRecord record) {
        Hashtable<String, String> hq = record.getData();
        Bundle mBundle = new Bundle();
        mBundle.putString("title", getResources().getString(R.string.OfferRepurchaseMenu_TQGH));
        mBundle.putString("name_Mark", hq.get("1037"));
        mBundle.putString("code_mark", hq.get("1036"));
        mBundle.putString("mark_rate", hq.get("1684"));
        mBundle.putString("mark_start_date", hq.get("1038"));
        mBundle.putString("mark_end_date", hq.get("1598"));
        // The amount field depends on the market, as set in the constructor, while "tradenum"
        // below is always read from "1040".
        mBundle.putString("repurchase_amount", hq.get(amountKey));
        mBundle.putString("num", hq.get("1221"));
        mBundle.putString("callback", hq.get("1800"));
        mBundle.putString("account", hq.get("1019"));
        mBundle.putString("tradeid", hq.get("1042"));
        mBundle.putString("cjdate", hq.get("1046"));
        mBundle.putString("cjid", hq.get("1050"));
        mBundle.putString("tradenum", hq.get("1040"));
        mBundle.putString("owtdate", hq.get("1039"));
        mBundle.putString("xiweiid", hq.get("1059"));
        startScreen(OfferRepurchaseAdvanceActivity.class, mBundle);
    }

    /**
     * 续做page
     *
     * @param record
     */
    private void openContinueActivity(HoldRecord record) {
        Hashtable<String, String> hq = record.getData();
        Bundle bundle = new Bundle();
        bundle.putString("title", "续做");
        bundle.putString("name_Mark", hq.get("1037"));
        bundle.putString("code_mark", hq.get("1036"));
        bundle.putString("account", hq.get("1019"));
        bundle.putString("account_type", hq.get("1021"));
        bundle.putString("num", hq.get("1221"));
        bundle.putString("callback", hq.get("1800"));
        bundle.putString("mark_rate", hq.get("1684"));
        bundle.putString("mark_start_date", hq.get("1038"));
        bundle.putString("mark_end_date", hq.get("1598"));
        bundle.putString("repurchase_amount", hq.get(amountKey));
        startScreen(OfferrepurchaseContinueActivity.class, bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This also runs right after onCreateView on first display, so the query is sent twice
        // then. Only the second reply is used.
        requestHoldList();
    }

    /**
     * 数据总计更新
     */
    public void updateSummary(QueryResult result, Request2 request2) {
        // The total starts at 0.00. Each row's profit is added with two decimals.
        BigDecimal total = new BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP);
        BigDecimal yield365 = new BigDecimal(365);
        // Despite its name, this adds up the truncated amounts of all rows, and the sum becomes
        // the count text.
        int dayrange = 0;
        int i = 0;
        while (i < result.getRowCount()) {
            // The amount is truncated to int, so 10000.75 counts as 10000. This line reads the
            // field named by amountKey.
            int amount = (int) CommonUtils.parseDoubleOrZero(result.getString(i, amountKey));
            dayrange += amount;
            if (showExtras) {
                String endDate = result.getString(i, "1598");
                String startDate = result.getString(i, "1038");
                String sellDate = result.getString(i, "1287");
                String yield = result.getString(i, "1683");
                String yield1 = result.getString(i, "1696");
                try {
                    Date start = dateFormat.parse(startDate);
                    int dayOfYear1;
                    String yearYield = yield1;
                    // A sell date that is present and not "0" measures the span from start to
                    // sell. Without one, the span runs from start to end and always uses the
                    // "1683" rate.
                    if (!TextUtils.isEmpty(sellDate) && !sellDate.equals("0")) {
                        dayOfYear1 = CommonUtils.daysBetween(start, dateFormat.parse(sellDate));
                        // A positive span keeps the "1696" rate; a zero or negative span falls
                        // back to the "1683" rate. Either way the daysBetween result is kept.
                        if (dayOfYear1 <= 0) {
                            yearYield = yield;
                        }
                    } else {
                        dayOfYear1 = CommonUtils.daysBetween(start, dateFormat.parse(endDate));
                        yearYield = yield;
                    }
                    // An empty or non-numeric rate throws NumberFormatException, which the
                    // handler below catches.
                    BigDecimal operation = new BigDecimal(yearYield);
                    BigDecimal x = new BigDecimal(amount);
                    BigDecimal y = new BigDecimal(dayOfYear1);
                    // Dividing by 100 always ends, so no ArithmeticException arises here. Example:
                    // rate 3.65, amount 10000 and 7 days give 0.0365 × 10000 × 7 = 2555, and 2555
                    // / 365 = 7.00.
                    BigDecimal profit = operation.divide(new BigDecimal(100));
                    profit = profit.multiply(x);
                    profit = profit.multiply(y);
                    // The division rounds half up to two places.
                    profit = profit.divide(yield365, 2, BigDecimal.ROUND_HALF_UP);
                    total = total.add(profit);
                    // Remarks are added from the first row to the last. Each one gets a "+"
                    // prefix, even when the profit is zero or negative.
                    holdAdapter.getRemarks().add("+" + profit.toString());
                } catch (ParseException | NumberFormatException e) {
                    e.printStackTrace();
                    holdAdapter.getRemarks().add("");
                }
            }
            i++;
        }
        // The summed amount is shown on every market, even where profit is hidden.
        countText.setText(String.valueOf(dayrange));
        if (showExtras) {
            double profit = CommonUtils.parseDoubleOrZero(total.toString());
            // Only a positive total is shown, in red with a "+" prefix. A zero or negative total
            // is shown as black "0.00".
            if (profit > 0.0d) {
                totalText.setTextColor(getResources().getColor(R.color.red));
                totalText.setText("+" + profit);
            } else {
                totalText.setTextColor(getResources().getColor(R.color.black));
                totalText.setText("0.00");
            }
        }
    }
}
