/*
 * Shows one stock's chart page and keeps its quote current. The stock comes from the fragment's
 * arguments. showStock registers and sends a one-off 2939 request and a repeating 2940+2942
 * request, and requestKLine adds a 2944 request while the chart container shows the K-line. Every
 * reply reaching handleResponse is decoded into the same StockVo, and refreshViews then rewrites
 * all the text views from it and passes it to the chart container. The views exist only after
 * onCreateView, so showStock and refreshViews return early until then. The first button starts the
 * order queue activity; the other two replace the fragment in the lower frame.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.net.PacketWriter;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.widget.stockchart.StockChartContainer;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNumberFormat;

/**
 * The chart page of one stock: its charts (StockChartContainer) under the name, then the quote as
 * text. 2939 (static: name, type, decimals, previous close, limits) and
 * 2940 (dynamic: latest, open, high, low, volume, amount, order book) fill the StockVo; 2940 is
 * re-sent every 5 s with 2942 (the minute line); 2944 (the K-line) is asked when the K-line page shows. Below the quote: the L2 order queue (ThousandsTradeQueueScreen), the index
 * contribution list (ContributeFragment, for indexes) and the stock's news (MinuteNewsFragment).
 */
public class StockChartFragment extends BaseFragment {

    /** K bars asked per 2944 request. */
    private static final int K_BARS = 100;
    /**
     * Labels for the first eight entries of getDetailData(), matched by index; refreshViews prints
     * two per line, so even indexes end with spaces and odd ones with a newline.
     */
    private static final String[] DETAIL_LABELS = { "今开", "最高", "成交额", "成交量", "最低", "量比", "内盘", "外盘" };

    /**
     * The stock shown, shared by every request and reply; null when the arguments name no stock,
     * and then showStock sends nothing.
     */
    private StockVo stockVo;
    private LinearLayout root;
    private TextView titleView;
    private TextView priceView;
    private TextView changeView;
    private TextView detailView;
    private TextView rangeView;
    /**
     * Id of the lower FrameLayout, set in onCreateView and used by showLower as the container of
     * the child fragment.
     */
    private int lowerId;
    /**
     * The requests now registered for this stock; showStock and requestKLine unregister the old
     * one before making a new one, so only the latest of each kind stays registered.
     */
    private PacketRequest staticRequest;
    private PacketRequest dynamicRequest;
    private PacketRequest kLineRequest;
    private StockChartContainer chartContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the stock is read here; the views and the first requests come later, from
        // onCreateView.
        stockVo = readStock(getArgs());
    }

    /**
     * Prefers a parcelled StockVo under "stock_vo"; failing that, builds one from "code" and
     * "name" with type -1 and false. Returns null for a null bundle or a bundle with neither key.
     */
    private static StockVo readStock(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        StockVo stock = bundle.getParcelable("stock_vo");
        if (stock == null && bundle.getString("code") != null) {
            stock = new StockVo(bundle.getString("name"), bundle.getString("code"), -1, false);
        }
        return stock;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getActivity());
        root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // 10 dp in pixels, e.g. 20 px at density 2.0.
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        titleView = addText(18);
        chartContainer = new StockChartContainer(getActivity());
        chartContainer.setHolder(this);
        root.addView(chartContainer);
        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.addView(button("千档", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ThousandsTradeQueueScreen.class);
                intent.putExtra("code", stockVo.getCode());
                intent.putExtra("name", stockVo.getName());
                startActivity(intent);
            }
        }));
        buttons.addView(button("贡献", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("code", stockVo.getCode());
                args.putString("name", stockVo.getName());
                ContributeFragment fragment = new ContributeFragment();
                fragment.setArgs(args);
                showLower(fragment);
            }
        }));
        buttons.addView(button("新闻", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // The news fragment gets the same bundle through both setArgs and setArguments,
                // carrying the whole StockVo as well as the code.
                args.putParcelable("stock_vo", stockVo);
                args.putString("code", stockVo.getCode());
                MinuteNewsFragment fragment = new MinuteNewsFragment();
                fragment.setArgs(args);
                fragment.setArguments(args);
                showLower(fragment);
            }
        }));
        root.addView(buttons);
        // Added after the buttons, so the page reads title, charts, buttons, price, change,
        // details, order book rows, then the lower frame.
        priceView = addText(28);
        changeView = addText(16);
        detailView = addText(14);
        rangeView = addText(14);
        FrameLayout lower = new FrameLayout(getActivity());
        // The child fragment transaction needs an id on the frame; the class name's hash gives the
        // same value on every call.
        lowerId = StockChartFragment.class.getName().hashCode();
        lower.setId(lowerId);
        // WRAP_CONTENT height lets the frame inside the ScrollView grow with the fragment it
        // holds.
        root.addView(lower, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        scroll.addView(root);
        // Colours and data are applied only now, because both write into the views created above.
        applyColors();
        showStock();
        return scroll;
    }

    private TextView addText(int size) {
        TextView view = new TextView(getActivity());
        view.setTextSize(size);
        root.addView(view);
        return view;
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(listener);
        return button;
    }

    private void showLower(BaseFragment fragment) {
        // commitAllowingStateLoss lets a click that arrives after the state was saved still swap
        // the fragment instead of throwing.
        getChildFragmentManager().beginTransaction().replace(lowerId, fragment).commitAllowingStateLoss();
    }

    /** Shows another stock (the contribution list's rows), from a bundle with "stock_vo". */
    public void changeStock(Bundle bundle) {
        // A bundle with no readable stock is ignored. Otherwise the arguments are replaced as
        // well, so later reads of them see the new stock.
        StockVo stock = readStock(bundle);
        if (stock != null) {
            setArgs(bundle);
            stockVo = stock;
            showStock();
        }
    }

    private void showStock() {
        // Before onCreateView there are no views to fill; onCreateView calls this again once they
        // exist.
        if (stockVo == null || titleView == null) {
            return;
        }
        refreshViews();
        SelfSelectedStockManager.getInstance().addBrowseStock(stockVo.getCode(), stockVo.getName());
        // The previous stock's requests are unregistered, so their late replies no longer reach this fragment
        removeRequest(staticRequest);
        removeRequest(dynamicRequest);
        removeRequest(kLineRequest);
        // The static request is sent once per stock; its reply fills fields that do not change
        // during the session view.
        PacketWriter writer = new PacketWriter(2939);
        writer.writeString(stockVo.getCode());
        staticRequest = new PacketRequest(writer);
        registRequestListener(staticRequest);
        sendRequest(staticRequest);
        PacketWriter dynamic = new PacketWriter(2940);
        dynamic.writeString(stockVo.getCode());
        dynamicRequest = new PacketRequest(dynamic);
        PacketWriter minute = new PacketWriter(2942);
        minute.writeString(stockVo.getCode());
        dynamicRequest.addPacket(minute);
        registRequestListener(dynamicRequest);
        // The combined 2940/2942 request is set as the auto request with a 5000 ms period, and it
        // is also sent at once so the first quote does not wait one period.
        setAutoRequest(dynamicRequest);
        setAutoRequestPeriod(5000L);
        sendRequest(dynamicRequest);
        // The K-line is asked for only while its page shows; otherwise the chart asks through
        // requestKLine when that page appears.
        if (chartContainer.isKLineShown()) {
            requestKLine();
        }
    }

    /** The K-line page shows: asks 2944 (str code, u8 period, u16 bars) for the chart's period. */
    public void requestKLine() {
        if (stockVo == null) {
            return;
        }
        // Packet layout: the code, the K chart's period as one byte, then K_BARS (100) as a short.
        PacketWriter writer = new PacketWriter(2944);
        writer.writeString(stockVo.getCode());
        writer.writeByte(chartContainer.getKChartContainer().getKLinePeriodValue());
        writer.writeShort(K_BARS);
        PacketRequest request = new PacketRequest(writer);
        // Unregisters the earlier K-line request so a reply for an older period no longer arrives
        // here.
        removeRequest(kLineRequest);
        kLineRequest = request;
        registRequestListener(request);
        sendRequest(request);
    }

    @Override
    public void handleResponse(Request2 request, Response2 response) {
        // Non-packet replies are ignored, and so are replies that arrive while no stock is set.
        if (!(response instanceof PacketResponse) || stockVo == null) {
            return;
        }
        PacketResponse.Packet packet = ((PacketResponse) response).getPacket();
        // Empty packets leave the StockVo untouched and skip the redraw.
        if (packet == null || packet.data == null || packet.data.length == 0) {
            return;
        }
        // Each known type decodes into the shared StockVo. Unknown types return without redrawing.
        if (packet.type == 2939) {
            stockVo.decode2939(packet.data);
        } else if (packet.type == 2940) {
            stockVo.decode2940(packet.data);
        } else if (packet.type == 2942) {
            stockVo.decode2942(packet.data);
        } else if (packet.type == 2944) {
            stockVo.decode2944(packet.data);
        } else {
            return;
        }
        refreshViews();
    }

    private void refreshViews() {
        if (titleView == null) {
            return;
        }
        // A missing name becomes an empty string, so the title is still two spaces and the code.
        titleView.setText((stockVo.getName() == null ? "" : stockVo.getName()) + "  " + stockVo.getCode());
        priceView.setText(stockVo.getCurrentValue());
        String change = stockVo.getZsValue();
        String rate = stockVo.getZfValue();
        // A missing change or rate shows "--", and the rate gets "%" only when present; e.g.
        // change "0.12" and rate "1.05" give "0.12   1.05%".
        changeView.setText((change == null ? "--" : change) + "   " + (rate == null ? "--" : rate + "%"));
        // Gray when getZxj() or getCp() is 0 or the two are equal; red when getZxj() is the
        // larger, else 0xff00a000. E.g. 1050 against 1000 gives red, and 990 against 1000 gives
        // the other colour.
        int color = stockVo.getZxj() == 0 || stockVo.getCp() == 0 || stockVo.getZxj() == stockVo.getCp()
                ? Color.GRAY : (stockVo.getZxj() > stockVo.getCp() ? Color.RED : 0xff00a000);
        priceView.setTextColor(color);
        changeView.setTextColor(color);
        String[] details = stockVo.getDetailData();
        StringBuilder text = new StringBuilder();
        if (details != null) {
            // Stops at the shorter of labels and details, so a short detail array prints fewer
            // pairs; e.g. i=0 adds "今开 x" and four spaces, i=1 adds "最高 y" and a newline.
            for (int i = 0; i < DETAIL_LABELS.length && i < details.length; i++) {
                text.append(DETAIL_LABELS[i]).append(' ').append(details[i]).append(i % 2 == 0 ? "    " : "\n");
            }
        }
        // An index has neither limits nor a book (the chart's five-level panel shows it none)
        boolean index = Functions.isIndex(stockVo.getType(), stockVo.getMarketType());
        if (!index) {
            text.append("涨停 ").append(stockVo.getRiseLimit()).append("    跌停 ").append(stockVo.getDownLimit());
        }
        // trim drops the separator left after the last pair when no limits follow.
        detailView.setText(text.toString().trim());
        // Indexes get no order book rows, so rangeView is cleared for them.
        int[][] range = index ? null : stockVo.getMinFiveRange();
        StringBuilder rows = new StringBuilder();
        if (range != null) {
            // The first half of the rows are sell levels counting down to 1 and the rest are buy
            // levels counting up from 1; e.g. with 10 rows, i=0 is 卖5, i=4 卖1, i=5 买1 and i=9 买5.
            int half = range.length / 2;
            for (int i = 0; i < range.length; i++) {
                String label = i < half ? "卖" + (half - i) : "买" + (i - half + 1);
                // Price column: the integer range[i][0] scaled by getmDecimalLen() decimals, e.g.
                // 1234 with 2 decimals prints 12.34. The volume column goes through
                // formatAmountText only when Functions.isShSzStock accepts the stock.
                rows.append(label).append("  ")
                        .append(java.math.BigDecimal.valueOf(range[i][0], stockVo.getmDecimalLen()).toPlainString())
                        .append("  ").append(Functions.isShSzStock(stockVo)
                                ? StockNumberFormat.formatAmountText(String.valueOf(range[i][1])) : String.valueOf(range[i][1]))
                        .append('\n');
            }
        }
        rangeView.setText(rows);
        // The chart gets the StockVo after the texts, on every redraw.
        chartContainer.setDataModel(stockVo);
    }

    private void applyColors() {
        // setCurrentScreen can run before onCreateView; the guard skips the work until the views
        // exist.
        if (root == null) {
            return;
        }
        // Any theme other than WHITE is drawn dark, and the chart is given only WHITE or BLACK.
        boolean white = ScreenState.getInstance() == ScreenState.WHITE;
        root.setBackgroundColor(white ? Color.WHITE : 0xff1c1e22);
        int textColor = white ? Color.BLACK : Color.WHITE;
        titleView.setTextColor(textColor);
        detailView.setTextColor(textColor);
        rangeView.setTextColor(textColor);
        chartContainer.applyTheme(white ? ScreenState.WHITE : ScreenState.BLACK);
    }

    public StockVo getStockVo() {
        return stockVo;
    }

    /** The chart's buy/sell panel asked for fresh trade data: re-sends the 2940 request. */
    public void refreshTradeData() {
        // Nothing is sent before showStock has built the request.
        if (dynamicRequest != null) {
            sendRequest(dynamicRequest);
        }
    }

    /** Opens the price alert of this stock (8002 with its alert index, else 8001). */
    public void openWarning() {
        Bundle bundle = new Bundle();
        // A non-negative alert index opens screen 8002 with that index; otherwise 8001 opens with
        // only the name and code.
        int index = com.android.dazhihui.util.Functions.getWarningIndex(stockVo.getCode());
        if (index >= 0) {
            bundle.putInt("index", index);
            bundle.putInt("screenId", 8002);
        } else {
            bundle.putInt("screenId", 8001);
        }
        bundle.putString("name", stockVo.getName());
        bundle.putString("code", stockVo.getCode());
        Intent intent = new Intent(getActivity(), AddWarningActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void setCurrentScreen(ScreenState state) {
        // Restyles this page whenever the theme switches.
        super.setCurrentScreen(state);
        applyColors();
    }
}
