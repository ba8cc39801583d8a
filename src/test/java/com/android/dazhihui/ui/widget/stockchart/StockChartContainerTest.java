package com.android.dazhihui.ui.widget.stockchart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.stock.StockChartFragment;
import com.android.dazhihui.ui.screen.stock.StockChartScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The chart screen of a searched stock asks the quote stand-in for its minute line (2942, with the
 * 2940 quote) and, once the K-line page shows, its day K-line (2944), and draws both: the minute
 * line ends on the latest price within the day's high and low, the last candle is today's quote,
 * the MA lines average the closes. Another stock shown on the same screen brings its own lines.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StockChartContainerTest {

    @Before
    public void setUp() {
        stubs.StandIns.start();
        NetworkManager.getInstance().sendRequest(ServerConnectionManager.getInstance().buildLoginRequest());
    }

    @Test
    public void chartDrawsTheMinuteLineAndTheDayKLineOfTheStock() throws Exception {
        // Resetting StockChartPager before the screen is built keeps the page it opens on
        // independent of what earlier tests left.
        StockChartPager.reset();
        ActivityController<StockChartScreen> controller = Robolectric.buildActivity(StockChartScreen.class,
                chartOf("SH600000")).setup();
        StockChartScreen screen = controller.get();
        final StockChartFragment chart = (StockChartFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(StockChartFragment.class.getSimpleName());
        final StockChartContainer container = ScreenSteps.find(chart.getView(), StockChartContainer.class);
        // Nothing is read from the views before this wait ends, and minuteLoaded needs the minute
        // rows, a nonzero latest price and getmData2939 all present.
        ScreenSteps.waitFor("the minute line", () -> minuteLoaded(chart.getStockVo()));
        StockVo stock = chart.getStockVo();
        // Measuring and laying out at a fixed size gives the views real widths and heights, which
        // the chart scaling and the bitmap helpers need; a view left at 0 by 0 would make
        // createBitmap throw.
        layout(screen.getWindow().getDecorView());

        MinChartContainer min = container.getMinChartContainer();
        int[] prices = min.getTreadPriceView().getCurrentPrices();
        // Only the first getMinLength entries of the price array hold minutes, so the last loaded
        // minute sits at getMinLength() - 1 and must equal the latest price.
        assertEquals(stock.getZxj(), prices[stock.getMinLength() - 1]);
        int high = Integer.MIN_VALUE;
        int low = Integer.MAX_VALUE;
        for (int i = 0; i < stock.getMinLength(); i++) {
            high = Math.max(high, prices[i]);
            low = Math.min(low, prices[i]);
        }
        // The day's high and low must be exactly the extremes of the drawn minute prices, not
        // merely inside them.
        assertEquals(stock.getmUp(), high);
        assertEquals(stock.getmDp(), low);
        // the price axis is symmetric around the previous close and covers the day's range
        assertEquals(stock.getCp() * 2, min.getMinChartTreadPriceMaxValue() + min.getMinChartTreadPriceMinValue());
        // With a previous close of 1000 and an axis max of 1050 the min must be 950, and that min
        // must also reach at or below the day's low.
        assertTrue(min.getMinChartTreadPriceMinValue() <= low);
        // The minute volumes are cumulative, so the last one equals the day's total volume.
        assertEquals(stock.getmVol(), stock.getMinTradeVolum()[stock.getMinLength() - 1]);
        min.setScreenIndex(2);
        int[][] cursor = min.getTreadPriceView().updateIndexFromTouch(min.getScreenIndex());
        assertEquals(932, cursor[0][0]);
        assertEquals(stock.getMinTradeVolum()[2] - stock.getMinTradeVolum()[1], cursor[4][0]);
        // The cursor overlay is hidden so it neither adds to nor covers the pixels counted on the
        // minute line.
        min.setMoveViewVisibility(View.GONE);
        assertTrue("the minute line is drawn", colored(draw(min.getTreadPriceView())) > 50);

        // Page 1 of the pager is the K-line page, and turning to it is what leads the screen to
        // ask for the day K-line.
        ScreenSteps.find(container, StockChartPager.class).setCurrentItem(1);
        ScreenSteps.waitFor("the day K-line", () -> chart.getStockVo().getKData() != null);
        // The newly shown page has to be laid out again before it is measured or drawn.
        layout(screen.getWindow().getDecorView());
        int[][] k = stock.getKData();
        int last = k.length - 1;
        // Each K row holds open, high, low and close at indexes 1 to 4; the last row must be
        // today's quote and the row before it must close at the previous close.
        assertArrayEquals(new int[] { stock.getmOp(), stock.getmUp(), stock.getmDp(), stock.getZxj() },
                new int[] { k[last][1], k[last][2], k[last][3], k[last][4] });
        assertEquals(stock.getmVol(), stock.getKVolData()[last]);
        assertEquals(stock.getCp(), k[last - 1][4]);
        KChartContainer kChart = container.getKChartContainer();
        // The first MA line averages the last five closes rounded to the nearest unit: closes
        // summing to 5003 give (5003 + 2) / 5 = 1001, where plain division would give 1000.
        long sum = 0;
        for (int i = last - 4; i <= last; i++) {
            sum += k[i][4];
        }
        assertEquals((sum + 2) / 5, kChart.getAvgPrice()[last][0]);
        Bitmap candles = draw(kChart);
        // The K-line axis must span at least the day's high and low, and getKLineOffset must leave
        // the last bar in view.
        assertTrue(kChart.getKLineViewMaxValue() >= stock.getmUp() && kChart.getKLineViewMinValue() <= stock.getmDp());
        assertTrue("the last bar is shown", last >= stock.getKLineOffset());
        // Each colour must pass the count's thresholds on more than 20 pixels, so the drawn bars
        // must include at least one rising and one falling candle.
        assertTrue("candles are drawn red and green", count(candles, true) > 20 && count(candles, false) > 20);
        // Drawing the whole window asserts nothing; it only has to finish without throwing.
        draw(screen.getWindow().getDecorView());

        // newIntent hands a second stock to the same activity; the wait needs the new code and
        // both of its lines, so data left from the first stock cannot satisfy it.
        controller.newIntent(chartOf("SZ000001"));
        ScreenSteps.waitFor("the second stock's lines", () -> "SZ000001".equals(chart.getStockVo().getCode())
                && minuteLoaded(chart.getStockVo()) && chart.getStockVo().getKData() != null);
        StockVo second = chart.getStockVo();
        // The second stock's last minute (price in field 1) and last candle must both end on its
        // own latest price, which must differ from the first stock's.
        assertEquals(second.getZxj(), second.getMinData()[second.getMinLength() - 1][1]);
        assertEquals(second.getZxj(), second.getKData()[second.getKData().length - 1][4]);
        assertTrue(second.getZxj() != stock.getZxj());
    }

    /**
     * Feeds a session only three minutes in and checks that a cursor index past the last minute is
     * held on that minute.
     */
    @Test
    public void cursorRightOfTheLastMinuteShowsTheLastMinuteDuringTheSession() throws Exception {
        StockChartPager.reset();
        ActivityController<StockChartScreen> controller = Robolectric.buildActivity(StockChartScreen.class,
                chartOf("SH600000")).setup();
        StockChartScreen screen = controller.get();
        final StockChartFragment chart = (StockChartFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(StockChartFragment.class.getSimpleName());
        final StockChartContainer container = ScreenSteps.find(chart.getView(), StockChartContainer.class);
        ScreenSteps.waitFor("the minute line", () -> minuteLoaded(chart.getStockVo()));
        StockVo stock = chart.getStockVo();
        // mid-session: 3 of the session's 241 minutes are in
        int[][] rows = stock.getMinData();
        stubs.DispatchServer.Out o = new stubs.DispatchServer.Out().str(stock.getCode()).u16(241).u16(3);
        for (int i = 0; i < 3; i++) {
            o.i32(rows[i][0]).i32(rows[i][1]).i32(rows[i][2]).i32(rows[i][3]);
        }
        assertTrue(stock.decode2942(o.toByteArray()));
        MinChartContainer min = container.getMinChartContainer();
        // refresh makes the minute view pick up the shortened data before it is laid out again.
        min.refresh();
        layout(screen.getWindow().getDecorView());

        // An index of 100 lies past the data and is clamped to 2, the last of the three minutes,
        // so the cursor shows that row's first two fields.
        min.setScreenIndex(100);
        assertEquals(2, min.getScreenIndex());
        int[][] cursor = min.getTreadPriceView().updateIndexFromTouch(min.getScreenIndex());
        assertEquals(rows[2][0], cursor[0][0]);
        assertEquals(rows[2][1], cursor[1][0]);
    }

    private static Intent chartOf(String code) {
        return new Intent(RuntimeEnvironment.getApplication(), StockChartScreen.class)
                .putExtra("stock_vo", new StockVo("", code, 1, false));
    }

    /**
     * A nonzero latest price is required as well as both data arrays, so a StockVo holding only
     * part of its data does not count as loaded.
     */
    private static boolean minuteLoaded(StockVo stock) {
        return stock.getMinData() != null && stock.getZxj() != 0 && stock.getmData2939() != null;
    }

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /**
     * Draws the view into an ARGB bitmap of its laid-out size, so the view must have been laid out
     * first.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Sums pixels of either candle colour and pixels of any strongly tinted line; one pixel can be
     * counted in both terms.
     */
    private static int colored(Bitmap bitmap) {
        return count(bitmap, true) + count(bitmap, false) + lines(bitmap);
    }

    /**
     * Counts visible pixels whose red and blue channels differ by more than 80, e.g. red 200 and
     * blue 100; grey and white pixels never count.
     */
    private static int lines(Bitmap bitmap) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int p = bitmap.getPixel(x, y);
                if (Color.alpha(p) > 0 && Math.abs(Color.red(p) - Color.blue(p)) > 80) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Pixels of the rising (red) or falling (green) colour. */
    private static int count(Bitmap bitmap, boolean red) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int p = bitmap.getPixel(x, y);
                int main = red ? Color.red(p) : Color.green(p);
                int other = red ? Color.green(p) : Color.red(p);
                // A pixel counts when its own channel is above 150 and the other two are below 60,
                // e.g. (200, 40, 30) counts as red; pale tints and soft edges fall outside.
                if (main > 150 && other < 60 && Color.blue(p) < 60) {
                    n++;
                }
            }
        }
        return n;
    }
}
