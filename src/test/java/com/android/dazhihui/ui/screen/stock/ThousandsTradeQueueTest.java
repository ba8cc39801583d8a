/*
 * Opens the chart screen for SH600000 over a logged-in quote connection, reads its order book, and
 * records the text its detail view paints. It then presses 千档 and checks the queue screen's list
 * against that book. The list's first half is treated as sell levels and its second half as buy
 * levels, so row rows/2 - 1 is 卖1 and row rows/2 is 买1. The test then taps 买1 to open its orders
 * popup, and finally applies a volume filter and checks which rows remain. Replies arrive
 * asynchronously, so each step waits through ScreenSteps.waitFor or by idling the main looper.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.widget.stockchart.MinChartDetailSwitchView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 千档 from the chart screen: the queues (3012/1000, compressed by the quote stand-in and unpacked by
 * DzhNative) list the sell levels above the buy levels, the best ones as in the chart's 2940 order
 * book; a tapped level asks its orders (3012/1001), whose volumes add up to the level's. A filter
 * keeps the three best levels of each side and those above the typed volume.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class ThousandsTradeQueueTest {

    @Before
    public void setUp() {
        // The login request goes out before any screen is built, so the chart's quote requests can
        // be answered once it completes.
        stubs.StandIns.start();
        NetworkManager.getInstance().sendRequest(ServerConnectionManager.getInstance().buildLoginRequest());
    }

    @Test
    public void queuesAndOrdersOfALevelComeFromTheOrderBook() throws Exception {
        // setup() runs the activity through create, start and resume, so the chart fragment can be
        // found by tag straight away.
        StockChartScreen chartScreen = Robolectric.buildActivity(StockChartScreen.class,
                new Intent(RuntimeEnvironment.getApplication(), StockChartScreen.class)
                        .putExtra("stock_vo", new StockVo("", "SH600000", 1, false))).setup().get();
        final StockChartFragment chart = (StockChartFragment) chartScreen.getSupportFragmentManager()
                .findFragmentByTag(StockChartFragment.class.getSimpleName());
        ScreenSteps.waitFor("the quote", () -> chart.getStockVo().getMinFiveRange() != null);
        int[][] book = chart.getStockVo().getMinFiveRange();
        // The minute data must be present before the switch view is drawn, or its painted text
        // would lack the values compared below.
        ScreenSteps.waitFor("the minute line", () -> chart.getStockVo().getMinData() != null);
        final List<String> drawn = new ArrayList<>();
        // The anonymous Canvas records every string passed to drawText, so the test can check what
        // the view paints without reading pixels; the 300x600 bitmap only gives the canvas a size.
        ScreenSteps.find(chart.getView(), MinChartDetailSwitchView.class).draw(
                new Canvas(Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888)) {
                    @Override
                    public void drawText(String text, float x, float y, Paint paint) {
                        drawn.add(text);
                    }
                });
        ScreenSteps.press(chart.getView(), "千档");
        ThousandsTradeQueueScreen screen = ScreenSteps.next(chartScreen, ThousandsTradeQueueScreen.class);
        final ListView list = (ListView) screen.findViewById(R.id.trade_queue_listview);
        ScreenSteps.waitFor("the queues", () -> list.getAdapter().getCount() > 0);

        int rows = list.getAdapter().getCount();
        // This assumes equal numbers of sell and buy rows: with 20 rows, sells is 10, 卖1 is at
        // index 9 and 买1 at index 10.
        int sells = rows / 2;
        // Each row is an int array: index 0 is the price, 1 the volume in hands, 3 the level's
        // order count (matched to the popup's cell count below) and 4 the level's rank from the
        // best price (1 for both 卖1 and 买1).
        int[] sell1 = (int[]) list.getAdapter().getItem(sells - 1);
        int[] buy1 = (int[]) list.getAdapter().getItem(sells);
        // 2940 lists the sell levels from the highest down, then the buy levels, in shares; 3012 in hands
        assertArrayEquals(book[book.length / 2 - 1], new int[] { sell1[0], sell1[1] * 100 });
        assertArrayEquals(book[book.length / 2], new int[] { buy1[0], buy1[1] * 100 });
        assertEquals(1, sell1[4]);
        assertEquals(1, buy1[4]);
        // Prices fall from the top sell row to the bottom buy row, so the first row is priced
        // above 卖1 and the last below 买1.
        assertTrue(((int[]) list.getAdapter().getItem(0))[0] > sell1[0]);
        assertTrue(((int[]) list.getAdapter().getItem(rows - 1))[0] < buy1[0]);
        View row = list.getAdapter().getView(sells, null, list);
        assertEquals("买1", ((TextView) row.findViewById(R.id.text1)).getText().toString());
        // This is the exact text expected for 买1's price; a change to the served book or to the
        // two-decimal formatting breaks it.
        assertEquals("7.42", ((TextView) row.findViewById(R.id.text2)).getText().toString());
        // the chart's book and its text rows show the hands 千档 shows
        String hands = ((TextView) row.findViewById(R.id.text3)).getText().toString();
        // The failure message lists every recorded string, so a mismatch shows what the chart
        // actually drew.
        assertTrue(hands + " in " + drawn, drawn.contains(hands));
        List<TextView> texts = new ArrayList<>();
        ScreenSteps.collect(chart.getView(), TextView.class, texts);
        boolean listed = false;
        for (TextView t : texts) {
            // A chart text row must contain the label, price and hands separated by two spaces and
            // ended by a newline; |= keeps listed true once any TextView matches.
            listed |= t.getText().toString().contains("买1  7.42  " + hands + "\n");
        }
        assertTrue(listed);

        // the screen's hint popup (点击每一条都有明细哦!) goes first, as a user's back takes it
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        // The tap comes only after the hint is dismissed, so the popup fetched next is the orders
        // popup and not the hint.
        ScreenSteps.tap(ScreenSteps.row(list, sells));
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        final GridView orders = ScreenSteps.find(popup.getContentView(), GridView.class);
        ScreenSteps.waitFor("the level's orders", () -> orders.getAdapter().getCount() > 0);
        // One grid cell per order: the cell count must equal the level's order count, and the
        // cells' Integer volumes, in shares, must add up to the level's hands times 100.
        assertEquals(buy1[3], orders.getAdapter().getCount());
        int total = 0;
        for (int i = 0; i < orders.getAdapter().getCount(); i++) {
            total += (Integer) orders.getAdapter().getItem(i);
        }
        assertEquals(buy1[1] * 100, total);
        popup.dismiss();

        // The threshold is the volume of row sells + 5, the sixth buy level. Since the filter
        // keeps volumes strictly greater than the threshold, and that level ranks below the three
        // best, it is removed, which makes the row count shrink.
        int filter = ((int[]) list.getAdapter().getItem(sells + 5))[1];
        ScreenSteps.tap(screen.findViewById(R.id.shaixuan_bt_layout));
        ((TextView) screen.findViewById(R.id.shaixuan_edittext)).setText(String.valueOf(filter));
        ScreenSteps.tap(screen.findViewById(R.id.shaixuan_confirm));
        shadowOf(Looper.getMainLooper()).idle();
        // The filter button's label becomes the threshold written as >N手.
        assertEquals(">" + filter + "手", ((TextView) screen.findViewById(R.id.shaixuan_bt)).getText().toString());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            int[] level = (int[]) list.getAdapter().getItem(i);
            // Each remaining row has either more hands than the threshold or a rank of 1 to 3 on
            // its side.
            assertTrue(level[1] > filter || level[4] < 4);
        }
        assertTrue(list.getAdapter().getCount() < rows);
    }

    /** A share opened from 沪深's 成交额 更多 list (its rows read from 2990) shows its book, as from search. */
    @Test
    public void shareFromAFullListShowsItsBook() throws Exception {
        MarketListScreenActivity more = Robolectric.buildActivity(MarketListScreenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MarketListScreenActivity.class)
                        .putExtra("market_vo", new MarketVo("成交额", false, false, 200)).putExtra("sequenceID", 3)).setup().get();
        ListView full = ScreenSteps.find(more.getWindow().getDecorView(), ListView.class);
        ScreenSteps.waitFor("the full list", () -> full.getAdapter().getCount() > 1);
        // Scanning starts at row 1 and has no upper bound, so the test depends on 浦发银行 appearing
        // in the full list.
        int row = 1;
        while (!((TextView) ((ViewGroup) ScreenSteps.row(full, row)).getChildAt(0)).getText().toString().contains("浦发银行")) {
            row++;
        }
        ScreenSteps.tap(ScreenSteps.row(full, row));
        StockChartScreen chartScreen = ScreenSteps.next(more, StockChartScreen.class);
        StockChartFragment chart = (StockChartFragment) chartScreen.getSupportFragmentManager()
                .findFragmentByTag(StockChartFragment.class.getSimpleName());
        ScreenSteps.waitFor("the quote", () -> chart.getStockVo().getMinFiveRange() != null);
        // The chart must open with the five/ten-level book (FIVE_TEN_DATA) shown, as it does when
        // the share is opened from search.
        assertEquals(MinChartDetailSwitchView.SwitchType.FIVE_TEN_DATA,
                ScreenSteps.find(chart.getView(), MinChartDetailSwitchView.class).getmSwitchType());
    }
}
