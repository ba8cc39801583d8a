package com.android.dazhihui.ui.widget.stockchart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.ui.model.stock.StockVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

/**
 * The stock chart draws the StockVo it is given: the minute line's prices and cursor row, and the
 * K-line candles with their MA lines and price range.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StockChartContainerTest {

    @Test
    public void drawsMinuteAndKLineOfTheStock() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StockVo stock = new StockVo("平安银行", "SZ000001", 1, false);
        stock.setmDecimalLen(2);
        stock.setCp(1000);
        // Nothing in the tree fills the minute and K arrays yet (no 2942/2944 decoder), so the
        // test puts them into the StockVo's fields.
        // minute rows {time, price, average, volume}; cumulative volumes 100, 250, 300, 420
        set(stock, "minData", new int[][] { { 930, 1000, 1000, 100 }, { 931, 1010, 1005, 150 },
                { 932, 1030, 1013, 50 }, { 933, 990, 1008, 120 } });
        set(stock, "minLength", 4);
        set(stock, "minTotalPoint", 241);
        set(stock, "minTradeVolum", new long[] { 100, 250, 300, 420 });
        set(stock, "zxj", 990);
        set(stock, "mUp", 1030);
        set(stock, "mDp", 990);
        // K rows {date, open, high, low, close}
        int[][] k = new int[6][];
        long[] vol = new long[6];
        for (int i = 0; i < 6; i++) {
            k[i] = new int[] { 20240101 + i, 1000 + i * 10, 1020 + i * 10, 990 + i * 10, 1010 + i * 10 };
            vol[i] = 1000 + i * 100;
        }
        set(stock, "kData", k);
        set(stock, "kVolData", vol);
        set(stock, "kAmountData", vol);

        StockChartContainer container = new StockChartContainer(activity);
        activity.setContentView(container);
        container.setDataModel(stock);
        container.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 1080, 1600);

        MinChartContainer min = container.getMinChartContainer();
        assertArrayEquals(new int[] { 1000, 1010, 1030, 990 }, min.getTreadPriceView().getCurrentPrices());
        assertTrue(min.getMinChartTreadPriceMaxValue() >= 1030);
        assertTrue(min.getMinChartTreadPriceMinValue() <= 990);
        min.setScreenIndex(2);
        int[][] cursor = min.getTreadPriceView().updateIndexFromTouch(min.getScreenIndex());
        assertEquals(932, cursor[0][0]);
        assertEquals(1030, cursor[1][0]);
        assertEquals(50, cursor[4][0]);

        KChartContainer kChart = container.getKChartContainer();
        assertEquals((1010 + 1020 + 1030 + 1040 + 1050) / 5, kChart.getAvgPrice()[4][0]);
        assertEquals((1020 + 1030 + 1040 + 1050 + 1060) / 5, kChart.getAvgPrice()[5][0]);
        Bitmap bitmap = Bitmap.createBitmap(kChart.getWidth(), kChart.getHeight(), Bitmap.Config.ARGB_8888);
        kChart.draw(new Canvas(bitmap));
        assertEquals(1070, kChart.getKLineViewMaxValue());
        assertEquals(990, kChart.getKLineViewMinValue());
        int red = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int p = bitmap.getPixel(x, y);
                if (Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) < 60) {
                    red++;
                }
            }
        }
        assertTrue("rising candles are drawn red", red > 20);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
