package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.model.stock.ContributeItem;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.widget.ContributeView;
import com.android.dazhihui.ui.widget.stockchart.MinChartDetailSwitchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The stock chart screen asks the quote stand-in for 2939/2940 and shows the stock's name and price. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class StockChartQuoteTest {

    @Before
    public void setUp() {
        stubs.StandIns.start();
        NetworkManager.getInstance().sendRequest(ServerConnectionManager.getInstance().buildLoginRequest());
    }

    @Test
    public void chartShowsTheServersQuote() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockChartScreen.class)
                .putExtra("stock_vo", new StockVo("", "SH600000", 1, false));
        StockChartScreen screen = Robolectric.buildActivity(StockChartScreen.class, intent).setup().get();
        StockChartFragment chart = (StockChartFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(StockChartFragment.class.getSimpleName());
        long end = System.currentTimeMillis() + 10000;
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

    /** An index has no book: the chart's right-hand panel shows its detail list. */
    @Test
    public void indexPanelShowsItsDetailList() throws Exception {
        StockChartScreen screen = Robolectric.buildActivity(StockChartScreen.class, new Intent(RuntimeEnvironment.getApplication(),
                StockChartScreen.class).putExtra("stock_vo", new StockVo("", "SH000001", 0, false))).setup().get();
        MinChartDetailSwitchView panel = ScreenSteps.find(screen.getWindow().getDecorView(), MinChartDetailSwitchView.class);
        ScreenSteps.waitFor("the detail list", () -> panel.getmSwitchType() == MinChartDetailSwitchView.SwitchType.STOCK_DETAIL_DATA_ONE);
    }
    /** The chart's 新闻 lists the stock's news from the stock news address; a row opens it. */
    @Test
    public void newsTabListsTheStocksNews() throws Exception {
        StockChartScreen screen = chart("SH600519", 1);
        ScreenSteps.press(screen.getWindow().getDecorView(), "新闻");
        ListView list = (ListView) screen.findViewById(R.id.minutelist);
        ScreenSteps.waitFor("the news, every row shown", () -> list.getChildCount() == 3);
        ScreenSteps.tap(ScreenSteps.row(list, 1));
        assertEquals("SH600519-2", ScreenSteps.next(screen, NewsDetailInfo.class).getIntent().getStringExtra("id"));
    }

    /** 上证指数's 贡献: 拉升 its members that rose, 打压 those that fell, largest contribution first. */
    @Test
    public void indexContributionListsMembersThatRoseAndFell() throws Exception {
        StockChartScreen screen = chart("SH000001", 0);
        ScreenSteps.press(screen.getWindow().getDecorView(), "贡献");
        ContributeView view = ScreenSteps.find(screen.getWindow().getDecorView(), ContributeView.class);
        ScreenSteps.waitFor("both lists", () -> !rows(view, "maxContrs").isEmpty() && !rows(view, "minContrs").isEmpty());
        assertEquals("[金山办公 0.76%, 华兴源创 0.74%, 浦发银行 0.19%, 贵州茅台 0.15%]", rows(view, "maxContrs").toString());
        assertEquals("[中芯国际 -0.42%]", rows(view, "minContrs").toString());
    }

    private static StockChartScreen chart(String code, int type) {
        return Robolectric.buildActivity(StockChartScreen.class, new Intent(RuntimeEnvironment.getApplication(),
                StockChartScreen.class).putExtra("stock_vo", new StockVo("", code, type, false))).setup().get();
    }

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
