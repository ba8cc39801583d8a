package com.android.dazhihui.ui.widget.stockchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.IndicatorSettings;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.stock.StockChartFragment;
import com.android.dazhihui.ui.screen.stock.StockChartScreen;
import com.android.dazhihui.ui.screen.stock.klineindicator.SettingMa;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The K-line page of a chart, touched as a user does: a swipe left shows it with the VOL pane, a touch
 * on the pane turns it to MACD (the next of the settings' order, computed from the K-line's closes), a
 * long press shows the cursor, a swipe right goes back to the minute line; after SettingMa's first
 * period is set to 7 the next chart's K-line draws MA7.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
public class KLineJobTest {

    @Before
    public void setUp() throws Exception {
        stubs.StandIns.start();
        ScreenSteps.quoteLogin();
        IndicatorSettings.getInstance().resetMaParams();
        IndicatorSettings.getInstance().setIndicatorOrder(null);
        StockChartPager.reset();
    }

    @Test
    public void swipeBackPaneSwitchAndMaFromSettings() throws Exception {
        StockChartScreen screen = open("SH600000");
        StockChartContainer container = ScreenSteps.find(screen.getWindow().getDecorView(), StockChartContainer.class);
        KChartContainer kChart = container.getKChartContainer();
        assertEquals("VOL", kChart.getParamsView().getIndicatorName());

        ScreenSteps.tap(screen.findViewById(R.id.kline_params_view));
        assertEquals("MACD", kChart.getParamsView().getIndicatorName());
        int[][] k = container.getDataModel().getKData();
        double shortEma = k[0][4];
        double longEma = k[0][4];
        for (int[] bar : k) {
            shortEma += (bar[4] - shortEma) * 2 / 13;
            longEma += (bar[4] - longEma) * 2 / 27;
        }
        double[] dif = kChart.getParamsView().getIndicator().lines[0];
        assertEquals((shortEma - longEma) / Math.pow(10, container.getDataModel().getmDecimalLen()), dif[k.length - 1], 1e-9);

        ScreenSteps.longTap(kChart);
        assertTrue("the cursor shows", kChart.getScreenIndex() >= 0);
        ScreenSteps.swipe(screen, "right");
        assertFalse("back on the minute line", container.isKLineShown());

        SettingMa ma = Robolectric.buildActivity(SettingMa.class).setup().get();
        ((EditText) ma.findViewById(R.id.value1)).setText("7");
        ma.finish();
        StockChartScreen again = open("SH600000");
        KChartContainer kAgain = ScreenSteps.find(again.getWindow().getDecorView(), KChartContainer.class);
        int[][] k2 = kAgain.getDataModel().getKData();
        long sum = 0;
        for (int i = k2.length - 7; i < k2.length; i++) {
            sum += k2[i][4];
        }
        assertEquals(7, kAgain.getAvgPeriods()[0]);
        assertEquals(sum / 7, kAgain.getAvgPrice()[k2.length - 1][0]);
    }

    /** The stock's chart screen, swiped left to its K-line once the minute line is in. */
    private static StockChartScreen open(String code) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockChartScreen.class)
                .putExtra("stock_vo", new StockVo("", code, 1, false));
        StockChartScreen screen = Robolectric.buildActivity(StockChartScreen.class, intent).setup().get();
        final StockChartFragment chart = (StockChartFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(StockChartFragment.class.getSimpleName());
        ScreenSteps.waitFor("the minute line", () -> chart.getStockVo().getMinData() != null);
        ScreenSteps.swipe(screen, "left");
        ScreenSteps.waitFor("the day K-line", () -> chart.getStockVo().getKData() != null);
        return screen;
    }
}
