package com.android.dazhihui.ui.screen.stock;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.next;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.Stock3202Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.InitScreen;
import com.android.dazhihui.ui.widget.MarketIndexAutoScaleView;
import com.android.dazhihui.ui.widget.OptionListView;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The market tab as a user works it: the rankings come sorted from the quote stand-in, each page ranks its
 * own list and refreshes, and a row opens its chart; its "更多" page lists the market types, whose futures
 * and option entries open their lists, 沪伦通 and CDR their screens.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class MarketTabJobTest {

    private MainScreen screen;

    @Before
    public void setUp() throws Exception {
        stubs.StandIns.start();
        ScreenSteps.quoteLogin();
        screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        ScreenSteps.takeDisclaimer();
        tapText(screen.getWindow().getDecorView(), "行情");
    }

    /** Touches the shown clickable view on the window whose text is this. */
    private static void tapText(View root, String text) {
        View v = shown(root, text, true);
        assertTrue("no " + text + " on the screen", v != null);
        ScreenSteps.tap(v);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static View shown(View v, String text) {
        return shown(v, text, false);
    }

    private static View shown(View v, String text, boolean clickable) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        if (!v.isShown()) {
            return null;
        }
        // a bottom tab's word lies in its clickable button
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())
                && (!clickable || v.isClickable() || ((View) v.getParent()).isClickable())
                && at[0] >= 0 && at[0] < v.getRootView().getWidth()) {
            return clickable && !v.isClickable() ? (View) v.getParent() : v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), text, clickable);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The rows (name/code text, change rate text, list, position) under a section title of the list on the window. */
    private List<Object[]> section(String title) {
        ListView list = null;
        // the list shows the page's first section title (涨幅榜, 板块's 行业板块)
        View anchor = shown(screen.getWindow().getDecorView(), "涨幅榜    更多 >");
        for (View v = anchor != null ? anchor : shown(screen.getWindow().getDecorView(), "行业板块    更多 >"); v != null;
                v = (View) v.getParent()) {
            if (v instanceof ListView) {
                list = (ListView) v;
                break;
            }
        }
        List<Object[]> rows = new ArrayList<Object[]>();
        boolean in = false;
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (item.findViewById(R.id.indexName) != null) {
                in = ((TextView) item.findViewById(R.id.indexName)).getText().toString().startsWith(title);
            } else if (in) {
                ViewGroup row = (ViewGroup) item;
                rows.add(new Object[] { ((TextView) row.getChildAt(0)).getText().toString(),
                        ((TextView) row.getChildAt(2)).getText().toString(), list, i });
            }
        }
        return rows;
    }

    private static double rate(Object[] row) {
        return Double.parseDouble(((String) row[1]).replace("%", "").replace("+", ""));
    }

    @Test
    public void rankingsAreSortedAndARowOpensItsChart() throws Exception {
        // the 沪深 page, touched in the tab strip, shows its 涨幅榜, 跌幅榜 and 成交额
        tapText(screen.getWindow().getDecorView(), "沪深");
        waitFor("the rankings", () -> section("涨幅榜").size() > 1 && section("跌幅榜").size() > 1 && section("成交额").size() > 1);
        List<Object[]> rise = section("涨幅榜");
        List<Object[]> fall = section("跌幅榜");
        for (int i = 1; i < rise.size(); i++) {
            assertTrue("涨幅榜 not sorted", rate(rise.get(i - 1)) >= rate(rise.get(i)));
        }
        for (int i = 1; i < fall.size(); i++) {
            assertTrue("跌幅榜 not sorted", rate(fall.get(i - 1)) <= rate(fall.get(i)));
        }
        assertNotEquals(rise.get(0)[0], fall.get(0)[0]);
        assertTrue("成交额 not by amount", ((String) section("成交额").get(0)[0]).contains("600519"));
        assertTrue(((String) rise.get(0)[1]).matches("\\+?-?\\d+\\.\\d\\d%"));
        // 成交额's 更多: the full list under its own title shows the amounts it is ranked by
        List<Object[]> amount = section("成交额");
        ScreenSteps.tap(ScreenSteps.row((ListView) amount.get(0)[2], (Integer) amount.get(0)[3] - 1).findViewById(R.id.indexName));
        ListView full = ScreenSteps.find(next(screen, MarketListScreenActivity.class).getWindow().getDecorView(), ListView.class);
        waitFor("the full list", () -> full.getAdapter().getCount() > 1);
        assertEquals("成交额", ((TextView) full.getAdapter().getView(0, null, full).findViewById(R.id.indexName)).getText().toString());
        assertEquals(amount.get(0)[1], ((TextView) ((ViewGroup) ScreenSteps.row(full, 1)).getChildAt(2)).getText().toString());

        ScreenSteps.tap(ScreenSteps.row((ListView) rise.get(0)[2], (Integer) rise.get(0)[3]));
        Intent chart = shadowOf(screen).getNextStartedActivity();
        assertEquals(StockChartScreen.class.getName(), chart.getComponent().getClassName());
        StockVo stock = chart.getParcelableExtra("stock_vo");
        assertTrue(((String) rise.get(0)[0]).endsWith(stock.getCode()));
    }

    /** The texts the views under v show. */
    private static String text(View v) {
        StringBuilder b = new StringBuilder(v instanceof TextView && v.isShown() ? ((TextView) v).getText() + "\n" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** Every row of the section is of the list: its code starts so. */
    private void assertRows(String title, int count, String codePrefix) throws Exception {
        waitFor(title + " rows", () -> section(title).size() == count);
        for (Object[] row : section(title)) {
            assertTrue(row[0] + " in " + title, ((String) row[0]).contains(codePrefix));
        }
    }

    @Test
    public void hkStarAndPlatePagesRankTheirOwnLists() throws Exception {
        View decor = screen.getWindow().getDecorView();
        tapText(decor, "板块");
        assertRows("行业板块", 3, "SH8803");
        assertRows("概念板块", 3, "SH8805");
        assertTrue(((String) section("概念板块").get(0)[0]).contains("人工智能"));
        tapText(decor, "港股");
        assertRows("涨幅榜", 4, "HK");
        assertRows("成交额", 4, "HK");
        assertTrue(((String) section("涨幅榜").get(0)[0]).contains("HK03690"));
        assertTrue(((String) section("跌幅榜").get(0)[0]).contains("HK09988"));
        tapText(decor, "板块");
        assertRows("行业板块", 3, "SH8803");
        assertRows("概念板块", 3, "SH8805");
        assertTrue(((String) section("概念板块").get(0)[0]).contains("人工智能"));
        tapLastTab("科创板");
        assertRows("涨幅榜", 3, "SH688");
        // the STAR index the board config names comes first, once the config is in (a refresh later)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        waitFor("科创50", () -> {
            ListView list = (ListView) section("涨幅榜").get(0)[2];
            View first = list.getAdapter().getView(0, null, list);
            return first.findViewById(R.id.indexName) == null
                    && ((TextView) ((ViewGroup) first).getChildAt(0)).getText().toString().contains("SH000688");
        });
    }

    @Test
    public void rankingsRefreshEveryFiveSeconds() throws Exception {
        // 综合's index rows refresh with its rankings: 上证指数 moves 3066.47 -> 3100.00
        stubs.DispatchServer.Stock sh = stubs.StandIns.dispatch.getMarket().get("SH000001");
        int index = sh.latest;
        waitFor("the index rows", () -> shown(screen.getWindow().getDecorView(), "3066.47") != null);
        try {
            sh.latest = 310000;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
            waitFor("the refreshed index", () -> shown(screen.getWindow().getDecorView(), "3100.00") != null);
        } finally {
            sh.latest = index;
        }
        tapText(screen.getWindow().getDecorView(), "港股");
        assertRows("涨幅榜", 4, "HK");
        stubs.DispatchServer.Stock meituan = stubs.StandIns.dispatch.getMarket().get("HK03690");
        int latest = meituan.latest;
        try {
            // the market moves: 124.900 -> 115.900, so 美团 falls to the last of 涨幅榜
            meituan.latest = latest - 9000;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
            waitFor("the refreshed ranking", () -> ((String) section("涨幅榜").get(3)[0]).contains("HK03690"));
            assertEquals("-3.82%", section("涨幅榜").get(3)[1]);
        } finally {
            meituan.latest = latest;
        }
    }

    /** Swipes the tab strip (wider than the window) to its end and touches the tab. */
    private void tapLastTab(String tab) throws Exception {
        HorizontalScrollView strip = (HorizontalScrollView) screen.findViewById(R.id.market_tab);
        // the strip is laid out again as the page's tabs arrive; scrolled to its end until the tab shows there
        waitFor("the " + tab + " tab", () -> {
            strip.scrollTo(strip.getChildAt(0).getWidth(), 0);
            shadowOf(Looper.getMainLooper()).idle();
            return shown(screen.getWindow().getDecorView(), tab, true) != null;
        });
        tapText(screen.getWindow().getDecorView(), tab);
    }

    @Test
    public void chuangYePageRanksChiNextShares() throws Exception {
        tapLastTab("创业板");
        // each list holds ChiNext shares alone (2990 list 25), 涨幅榜 and 跌幅榜 ranked by the change rate
        for (String title : new String[] { "涨幅榜", "跌幅榜", "资金流", "换手率", "量比" }) {
            assertRows(title, 10, "SZ300");
        }
        List<Object[]> rise = section("涨幅榜");
        for (int i = 1; i < rise.size(); i++) {
            assertTrue("涨幅榜 not sorted", rate(rise.get(i - 1)) >= rate(rise.get(i)));
        }
        assertTrue(((String) section("跌幅榜").get(0)[0]).contains("凯迪微电"));
        // the stand-in's figures: the minute line's net inflow, volume over float shares (睿联新材 98765 hands
        // of 2100 万 shares), each list ranked by its own
        assertEquals("+1.84亿", section("资金流").get(0)[1]);
        assertEquals("47.03%", section("换手率").get(0)[1]);
        // 涨幅榜's 更多 (once the market types are in): the full list of 创业板, ChiNext shares alone
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        waitFor("the market types", () -> MarketManager.get().getMarketVo("沪深市场") != null);
        ScreenSteps.tap(ScreenSteps.row((ListView) rise.get(0)[2], (Integer) rise.get(0)[3] - 1).findViewById(R.id.indexName));
        ListView full = ScreenSteps.find(next(screen, MarketListScreenActivity.class).getWindow().getDecorView(), ListView.class);
        waitFor("the full list", () -> full.getAdapter().getCount() == 17);
        assertEquals("创业板", ((TextView) full.getAdapter().getView(0, null, full).findViewById(R.id.indexName)).getText().toString());
        for (int i = 1; i < 17; i++) {
            assertTrue(((TextView) ((ViewGroup) ScreenSteps.row(full, i)).getChildAt(0)).getText().toString().contains("SZ300"));
        }
    }

    @Test
    public void theWebEntryLoadsAgainWhenShownAgain() throws Exception {
        // the menu's web entry (专题) shows the stand-in's page; another tab and back reloads it
        tapLastTab("专题");
        List<WebView> webs = new ArrayList<WebView>();
        ScreenSteps.collect(screen.getWindow().getDecorView(), WebView.class, webs);
        WebView web = webs.stream().filter(View::isShown).findFirst().get();
        assertTrue(web.getUrl(), web.getUrl().contains("/market/topic.html"));
        int loads = shadowOf(web).getReloadInvocations();
        tapText(screen.getWindow().getDecorView(), "创业板");
        tapText(screen.getWindow().getDecorView(), "专题");
        assertEquals(loads + 1, shadowOf(web).getReloadInvocations());
    }

    /** Swipes the tab strip to its end and opens 更多: its list. */
    private ListView openMorePage() throws Exception {
        tapLastTab("更多");
        waitFor("the 更多 page", () -> shown(screen.getWindow().getDecorView(), "综合") instanceof TextView
                && shown(screen.getWindow().getDecorView(), "综合").getParent() instanceof ListView);
        return (ListView) shown(screen.getWindow().getDecorView(), "综合").getParent();
    }

    @Test
    public void moreOpensTheHltAndCdrScreens() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        waitFor("the market types", () -> MarketManager.get().getMarketVo("沪伦通") != null);
        ListView more = openMorePage();
        ScreenSteps.clickItem(more, "沪伦通");
        final MarketHLTScreen hlt = next(screen, MarketHLTScreen.class);
        waitFor("the CDR series", () -> shown(hlt.getWindow().getDecorView(), "伦敦能源CDR") != null);
        // 行情联动: a CDR row's arrow opens its linked security, the London base share with its quote (3214)
        tapText(hlt.getWindow().getDecorView(), "行情联动");
        waitFor("the linked CDRs", () -> shown(hlt.getWindow().getDecorView(), "伦敦能源CDR") != null);
        ScreenSteps.tap(((View) shown(hlt.getWindow().getDecorView(), "伦敦能源CDR").getParent()).findViewById(R.id.open_layout));
        waitFor("the linked London share", () -> shown(hlt.getWindow().getDecorView(), "伦敦能源") != null);
        String shown = text(hlt.getWindow().getDecorView());
        assertTrue(shown, shown.contains("伦敦能源\n4.17\n1.71\n1.17\n"));
        ScreenSteps.clickItem(more, "CDR");
        final MarketCDRScreen cdr = next(screen, MarketCDRScreen.class);
        waitFor("the CDR tab's rows", () -> shown(cdr.getWindow().getDecorView(), "伦敦能源CDR") != null);
        // a native entry opens its own page: 港股 its HK rankings
        ScreenSteps.clickItem(more, "港股");
        final TemplateActivity hk = next(screen, TemplateActivity.class);
        waitFor("the HK page", () -> text(hk.getWindow().getDecorView()).contains("HK00700"));
    }

    @Test
    public void futuresAndOptionsListsShowRows() throws Exception {
        // The market types are asked 5.5 s after the market tab opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        waitFor("the market types", () -> !MarketManager.get().getChildList("期货").isEmpty());
        ListView more = openMorePage();
        ScreenSteps.clickItem(more, "期货");
        final FuturesActivity futures = next(screen, FuturesActivity.class);
        final TableLayoutGroup table = (TableLayoutGroup) futures.findViewById(R.id.table_tableLayout);
        waitFor("futures rows", () -> table.getDataModel().size() > 0);
        assertEquals("SQAU2612", table.getDataModel().get(0).code);
        assertEquals("沪金2612", table.getDataModel().get(0).values[0]);
        assertEquals("564.60", table.getDataModel().get(0).values[1]);

        ScreenSteps.clickItem(more, "50ETF期权");
        Activity options = next(screen, OptionListNewActivity.class);
        final OptionListView chain = (OptionListView) options.findViewById(R.id.option_list_table);
        waitFor("option rows", () -> chain.getChList().size() == 2 && chain.getChList().get(0).size() == 2);
        Stock3202Vo first = chain.getChList().get(0).get(0);
        assertEquals("50ETF购12月2800", first.name_buy);
        assertEquals("50ETF沽12月2800", first.name_sell);
    }

    @Test
    public void chuangYeMoreTappedAtOnceAfterTheStartOpensItsList() throws Exception {
        // the start (InitScreen) asks the market types, long before the market tab's own ask (5.5 s after it
        // is made): 创业板's 更多 tapped at once finds 沪深市场 and opens its full list
        Robolectric.buildActivity(InitScreen.class).setup();
        waitFor("the market types", () -> MarketManager.get().getMarketVo("沪深市场") != null);
        tapLastTab("创业板");
        tapText(screen.getWindow().getDecorView(), "涨幅榜    更多 >");
        ListView full = ScreenSteps.find(next(screen, MarketListScreenActivity.class).getWindow().getDecorView(), ListView.class);
        waitFor("the full list", () -> full.getAdapter().getCount() > 1);
    }

    @Test
    public void chuangYeFiveMinuteListShowsTheLastFiveMinutesChange() throws Exception {
        tapLastTab("创业板");
        waitFor("the 5-minute list", () -> section("5分钟涨跌幅").size() > 1);
        List<Object[]> five = section("5分钟涨跌幅");
        for (int i = 1; i < five.size(); i++) {
            assertTrue("5分钟涨跌幅 not sorted", rate(five.get(i - 1)) >= rate(five.get(i)));
        }
        // 宁德时代's minute line: 184.96 at 14:55, 185.10 at 15:00 (its day's rate is +2.66%)
        assertTrue(five.stream().anyMatch(r -> ((String) r[0]).contains("SZ300750") && "+0.08%".equals(r[1])));
        // the figures are red when rising, green when falling: the page's 5分钟 list and the 更多 full lists
        // of 5分钟涨跌幅 and 资金流 (ranked largest first, so the first row rises and the last falls)
        ListView page = (ListView) five.get(0)[2];
        waitFor("the 资金流 list", () -> section("资金流").size() > 1);
        int[] heads = { (Integer) five.get(0)[3] - 1, (Integer) section("资金流").get(0)[3] - 1 };
        assertSignColours(page, (Integer) five.get(0)[3], (Integer) five.get(five.size() - 1)[3]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        waitFor("the market types", () -> MarketManager.get().getMarketVo("沪深市场") != null);
        for (int head : heads) {
            ScreenSteps.tap(ScreenSteps.row(page, head).findViewById(R.id.indexName));
            ListView full = ScreenSteps.find(next(screen, MarketListScreenActivity.class).getWindow().getDecorView(), ListView.class);
            waitFor("the full list", () -> full.getAdapter().getCount() > 11);
            assertSignColours(full, 1, full.getAdapter().getCount() - 1);
        }
    }

    @Test
    public void neeqPageShowsTheNeeqIndicesWholeAndATapOpensOne() throws Exception {
        // 新三板's index strip: 三板做市 and 三板成指 (2955), each cell as tall as the figures it draws
        tapLastTab("新三板");
        List<MarketIndexAutoScaleView> cells = new ArrayList<MarketIndexAutoScaleView>();
        waitFor("the NEEQ indices", () -> {
            cells.clear();
            ScreenSteps.collect(screen.getWindow().getDecorView(), MarketIndexAutoScaleView.class, cells);
            return cells.size() == 2 && ((View) cells.get(0).getParent()).getParent() instanceof AdapterView
                    && ((AdapterView<?>) ((View) cells.get(0).getParent()).getParent()).getItemAtPosition(1) instanceof MarketStockVo;
        });
        AdapterView<?> grid = (AdapterView<?>) ((View) cells.get(0).getParent()).getParent();
        MarketStockVo maker = (MarketStockVo) grid.getItemAtPosition(0);
        MarketStockVo component = (MarketStockVo) grid.getItemAtPosition(1);
        assertEquals("三板做市 1018.45", maker.getStockName() + " " + maker.getZx());
        assertEquals("三板成指 981.66", component.getStockName() + " " + component.getZx());
        for (MarketIndexAutoScaleView cell : cells) {
            assertTrue("cell cut", cell.getTop() >= 0 && cell.getBottom() <= ((View) cell.getParent()).getHeight());
        }
        ScreenSteps.tap((View) cells.get(1).getParent());
        Intent chart = shadowOf(screen).getNextStartedActivity();
        assertEquals(StockChartScreen.class.getName(), chart.getComponent().getClassName());
        assertEquals("SO899001", ((StockVo) chart.getParcelableExtra("stock_vo")).getCode());
    }

    /** The rising row's figure is in the rise colour, the falling row's in the fall colour. */
    private static void assertSignColours(ListView list, int rising, int falling) {
        TextView up = (TextView) ((ViewGroup) ScreenSteps.row(list, rising)).getChildAt(2);
        TextView down = (TextView) ((ViewGroup) ScreenSteps.row(list, falling)).getChildAt(2);
        assertTrue(up.getText() + " " + down.getText(), up.getText().toString().startsWith("+") && down.getText().toString().startsWith("-"));
        assertEquals(0xFFFF3B30, up.getCurrentTextColor());
        assertEquals(0xFF18B24A, down.getCurrentTextColor());
    }
}
