/*
 * Exercises StockChartScreen against the stub quote server. Setup sends the login request, and
 * each test then opens the screen with a StockVo under "stock_vo" that holds only a code and a
 * type, and waits until the 2939/2940 replies fill in its name and values. What the screen shows
 * is read in three ways: from the StockVo the StockChartFragment holds, from the strings its
 * custom views pass to Canvas.drawText, and from the text of every TextView in the window. The
 * helpers chart, drawn and shown open a screen and capture its text, and rows reads
 * ContributeView's private lists by reflection.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.net.PacketRequest;
import com.android.dazhihui.net.PacketResponse;
import com.android.dazhihui.net.PacketWriter;
import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.RequestListener;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.model.stock.ContributeItem;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.widget.ContributeView;
import com.android.dazhihui.ui.widget.stockchart.MinChartContainerTop;
import com.android.dazhihui.ui.widget.stockchart.MinChartDetailSwitchView;
import com.android.dazhihui.ui.widget.stockchart.StockChartDetaisView;
import com.android.dazhihui.ui.widget.stockchart.StockChartPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;

/** The stock chart screen asks the quote stand-in for 2939/2940 and shows the stock's name and price. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class StockChartQuoteTest {

    @Before
    public void setUp() {
        stubs.StandIns.start();
        // The login has to go out before any chart is built, because the quote requests are sent
        // to the server it names.
        NetworkManager.getInstance().sendRequest(ServerConnectionManager.getInstance().buildLoginRequest());
    }

    @Test
    public void chartShowsTheServersQuote() throws Exception {
        // The name is left empty, so a 浦发银行 seen later can only have come from the server's reply.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockChartScreen.class)
                .putExtra("stock_vo", new StockVo("", "SH600000", 1, false));
        StockChartScreen screen = Robolectric.buildActivity(StockChartScreen.class, intent).setup().get();
        // The fragment is found under its simple class name, which is the tag this lookup relies
        // on the screen using.
        StockChartFragment chart = (StockChartFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(StockChartFragment.class.getSimpleName());
        long end = System.currentTimeMillis() + 10000;
        // The loop waits for both the name and the price and gives up after ten seconds; the
        // asserts below then report which one is missing.
        while (!("浦发银行".equals(chart.getStockVo().getName()) && "7.42".equals(chart.getStockVo().getCurrentValue()))
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("浦发银行", chart.getStockVo().getName());
        assertEquals("7.42", chart.getStockVo().getCurrentValue());
    }

    /** A chart opened without a list row's texts (as from search): the header's rate comes from the quote, rounded. */
    @Test
    public void headerRateComesFromTheQuote() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockChartScreen.class)
                .putExtra("stock_vo", new StockVo("", "SZ000002", 1, false));
        StockChartScreen screen = Robolectric.buildActivity(StockChartScreen.class, intent).setup().get();
        StockChartFragment chart = (StockChartFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(StockChartFragment.class.getSimpleName());
        ScreenSteps.waitFor("the quote", () -> "8.74".equals(chart.getStockVo().getCurrentValue()));
        // (8.74 - 8.91) / 8.91 = -1.908%: the market list's -1.91%, not the cut -1.90%
        assertEquals("-1.91%", chart.getStockVo().getZf());
    }

    /** A future's chart header names each value it shows: its high under 最高, … the quote's average under 均价. */
    @Test
    public void futureHeaderLabelsItsValues() throws Exception {
        StockChartScreen screen = Robolectric.buildActivity(StockChartScreen.class, new Intent(RuntimeEnvironment.getApplication(),
                StockChartScreen.class).putExtra("stock_vo", new StockVo("", "SFIF0001", 7, false))).setup().get();
        StockChartFragment chart = (StockChartFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(StockChartFragment.class.getSimpleName());
        ScreenSteps.waitFor("the quote", () -> "3671.8".equals(chart.getStockVo().getCurrentValue()));
        View root = screen.getWindow().getDecorView();
        // Sizes the window at 720 by 1280 and lays it out, so that the header view has a width
        // when it is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        StringBuilder drawn = new StringBuilder();
        // A Canvas subclass that records each drawText string followed by a space turns the
        // header's drawing into one comparable string, in the order the strings were drawn.
        ScreenSteps.find(root, StockChartDetaisView.class).draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.append(text).append(' ');
            }
        });
        // The amplitude agrees with (3688.4 − 3640.6) / 3650.2 = 47.8 / 3650.2 ≈ 1.31%.
        assertEquals("最高 3688.4 最低 3640.6 今开 3652.0 昨收 3650.2 均价 3663.6 振幅 1.31% ", drawn.toString());
    }

    /** An index has no book: the chart's right-hand panel shows its detail list, filled whichever answer comes first. */
    @Test
    public void indexPanelShowsItsDetailList() throws Exception {
        StockChartScreen screen = Robolectric.buildActivity(StockChartScreen.class, new Intent(RuntimeEnvironment.getApplication(),
                StockChartScreen.class).putExtra("stock_vo", new StockVo("", "SH000001", 0, false))).setup().get();
        MinChartDetailSwitchView panel = ScreenSteps.find(screen.getWindow().getDecorView(), MinChartDetailSwitchView.class);
        // Waits until the panel has switched to the detail-list mode, which an index shows in
        // place of a book.
        ScreenSteps.waitFor("the detail list", () -> panel.getmSwitchType() == MinChartDetailSwitchView.SwitchType.STOCK_DETAIL_DATA_ONE);
        // 深证成指's 2939 and 2940 answers, handed to the chart 2940 first
        List<Response2> replies = new ArrayList<Response2>();
        // Collects the raw replies for 深证成指, so that the test can hand them to the chart in an
        // order it chooses instead of the order the network delivers them.
        RequestListener listener = new RequestListener() {
            public void handleResponse(Request2 r, Response2 response) {
                if (((PacketResponse) response).getPacket().type >= 2939) { // not the session's 2925
                    replies.add(response);
                }
            }

            public void handleTimeout(Request2 r) {
            }

            public void netException(Request2 r, Exception e) {
            }
        };
        // A single PacketRequest carries both packets, the 2939 one with the 2940 one added to it,
        // and each names SZ399001.
        PacketWriter writer = new PacketWriter(2939);
        writer.writeString("SZ399001");
        PacketRequest request = new PacketRequest(writer);
        PacketWriter dynamic = new PacketWriter(2940);
        dynamic.writeString("SZ399001");
        request.addPacket(dynamic);
        request.setListener(listener);
        NetworkManager.getInstance().sendRequest(request);
        ScreenSteps.waitFor("深证成指's answers", () -> replies.size() == 2);
        // Keeps the listener strongly reachable until both replies are in, so it cannot be
        // garbage-collected while the request is pending.
        Reference.reachabilityFence(listener);
        StockChartFragment chart = (StockChartFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(StockChartFragment.class.getSimpleName());
        Bundle bundle = new Bundle();
        bundle.putParcelable("stock_vo", new StockVo("", "SZ399001", 0, false));
        // Switches the chart to SZ399001 first, so that the replies match the stock it holds;
        // StockVoQuoteTest shows that a 2939 reply naming another code is refused.
        chart.changeStock(bundle);
        // Sorts by packet type in descending order, so the 2940 reply is handled before the 2939
        // one.
        replies.sort((a, b) -> ((PacketResponse) b).getPacket().type - ((PacketResponse) a).getPacket().type);
        for (Response2 reply : replies) {
            chart.handleResponse(request, reply);
        }
        String[] rows = chart.getStockVo().getMoneyDetailData();
        // Row 1 of the detail list must equal the rise percentage even though the 2940 answer was
        // handled first, and row 10 must carry the value 9810.55.
        assertEquals(chart.getStockVo().getZfValue() + "%", rows[1]);
        assertEquals("9810.55", rows[10]);
    }

    /** A plate is an index of its members: no 涨停/跌停, no book but its detail list; a London share has no 涨停/跌停. */
    @Test
    public void plateAndLondonShareShowNoLimits() throws Exception {
        StockChartScreen plate = chart("SH880303", 6);
        MinChartDetailSwitchView panel = ScreenSteps.find(plate.getWindow().getDecorView(), MinChartDetailSwitchView.class);
        // Waits on a value that only the quote supplies, so the absence checks below run after the
        // quote has been shown rather than before it.
        ScreenSteps.waitFor("白酒's quote", () -> shown(plate).contains("最低 3640.10"));
        assertEquals(MinChartDetailSwitchView.SwitchType.STOCK_DETAIL_DATA_ONE, panel.getmSwitchType());
        assertFalse(shown(plate).contains("涨停"));
        assertFalse(shown(plate).contains("买1"));
        StockChartScreen london = chart("LSYLY", 13);
        ScreenSteps.waitFor("英伦医药's quote", () -> shown(london).contains("最低 12.02"));
        // With no limits to show, the header prints "--" for both 涨停 and 跌停.
        assertTrue(shown(london).contains("涨停 --    跌停 --"));
    }

    /**
     * Joins the text of every TextView under the window's decor view, one per line, so that tests
     * can search the screen's visible labels with contains.
     */
    private static String shown(StockChartScreen screen) {
        List<TextView> views = new ArrayList<TextView>();
        ScreenSteps.collect(screen.getWindow().getDecorView(), TextView.class, views);
        StringBuilder text = new StringBuilder();
        for (TextView view : views) {
            text.append(view.getText()).append('\n');
        }
        return text.toString();
    }

    /** The chart's 新闻 lists the stock's news from the stock news address; a row opens it. */
    @Test
    public void newsTabListsTheStocksNews() throws Exception {
        StockChartScreen screen = chart("SH600519", 1);
        ScreenSteps.press(screen.getWindow().getDecorView(), "新闻");
        ListView list = (ListView) screen.findViewById(R.id.minutelist);
        // Waiting until the list has three children means every row is laid out before one is
        // tapped.
        ScreenSteps.waitFor("the news, every row shown", () -> list.getChildCount() == 3);
        ScreenSteps.tap(ScreenSteps.row(list, 1));
        // Tapping the second row must open NewsDetailInfo with the id SH600519-2.
        assertEquals("SH600519-2", ScreenSteps.next(screen, NewsDetailInfo.class).getIntent().getStringExtra("id"));
    }

    /** 上证指数's 贡献: 拉升 its members that rose, 打压 those that fell, largest contribution first. */
    @Test
    public void indexContributionListsMembersThatRoseAndFell() throws Exception {
        StockChartScreen screen = chart("SH000001", 0);
        ScreenSteps.press(screen.getWindow().getDecorView(), "贡献");
        ContributeView view = ScreenSteps.find(screen.getWindow().getDecorView(), ContributeView.class);
        // The two lists are checked together, so the test waits until both have rows.
        ScreenSteps.waitFor("both lists", () -> !rows(view, "maxContrs").isEmpty() && !rows(view, "minContrs").isEmpty());
        // The rows come largest contribution first, as the falling 0.76, 0.74, 0.19, 0.15 shows.
        assertEquals("[金山办公 0.76%, 华兴源创 0.74%, 浦发银行 0.19%, 贵州茅台 0.15%]", rows(view, "maxContrs").toString());
        assertEquals("[中芯国际 -0.42%]", rows(view, "minContrs").toString());
    }

    /** A ChiNext share's header: 量比 and 换手 as 创业板's lists show them, 流通值 its float shares at the latest price. */
    @Test
    public void headerShowsTheListsVolumeRatioAndTurnover() throws Exception {
        StockChartScreen screen = chart("SZ300274", 1);
        StockChartFragment chart = (StockChartFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(StockChartFragment.class.getSimpleName());
        // Waits for both the 2939 data and a non-zero 量比, since the header draws both of them.
        ScreenSteps.waitFor("the quote", () -> chart.getStockVo().getmData2939() != null && chart.getStockVo().getmLb() != 0);
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        // 402318 hands over the five days before; of 14.8 亿 float shares 2.718 %; at 85.73 yuan 1268.8 亿
        assertTrue(drawn(ScreenSteps.find(root, StockChartDetaisView.class)).contains("量比 1.08 "));
        assertEquals("总市值 总手 -- 40.23万 流通值 换手 1269亿 2.72% ", drawn(ScreenSteps.find(root, MinChartContainerTop.class)));
        // 量比 is the day's volume over the mean of the five day bars before it in the K-line, rounded half up
        ScreenSteps.find(root, StockChartPager.class).setCurrentItem(1);
        ScreenSteps.waitFor("the day K-line", () -> chart.getStockVo().getKVolData() != null);
        long[] k = chart.getStockVo().getKVolData();
        int last = k.length - 1;
        // 量比 is stored times 100. The day's volume over the five-bar mean is k[last] / (sum / 5),
        // and multiplying by 100 gives k[last] × 500 / sum, so a shown 1.08 is a stored 108.
        assertEquals(Math.round(k[last] * 500.0d / (k[last - 1] + k[last - 2] + k[last - 3] + k[last - 4] + k[last - 5])),
                chart.getStockVo().getmLb());
    }

    /**
     * Uses the same text-recording canvas as futureHeaderLabelsItsValues and returns what the view
     * drew as one space-separated string.
     */
    private static String drawn(View view) {
        StringBuilder drawn = new StringBuilder();
        view.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.append(text).append(' ');
            }
        });
        return drawn.toString();
    }

    /**
     * Opens a chart for the given code and type with an empty name, so every name and value it
     * shows comes from the server's replies.
     */
    private static StockChartScreen chart(String code, int type) {
        return Robolectric.buildActivity(StockChartScreen.class, new Intent(RuntimeEnvironment.getApplication(),
                StockChartScreen.class).putExtra("stock_vo", new StockVo("", code, type, false))).setup().get();
    }

    /**
     * ContributeView keeps its lists in private fields, so the field named by list (maxContrs or
     * minContrs) is read by reflection and each item is rendered as "name value".
     */
    private static java.util.List<String> rows(ContributeView view, String list) throws Exception {
        java.lang.reflect.Field f = ContributeView.class.getDeclaredField(list);
        f.setAccessible(true);
        java.util.List<String> rows = new java.util.ArrayList<String>();
        for (ContributeItem item : (java.util.List<ContributeItem>) f.get(view)) {
            rows.add(item.getName() + " " + item.getContant());
        }
        return rows;
    }
}
