/*
 * Builds news screens with Robolectric from hand-made intents, then checks what they list and
 * whether their text contrasts enough with what lies under it. Most list tests go through the list
 * helper, which builds the activity the intent names and polls its first fragment's list until the
 * wanted row count shows or ten seconds pass. The theme test takes pixel colours from the tab
 * strip and the highlight bitmap, then compares luminance ratios for the tab words under both
 * themes. The empty-title test places a decoded empty title list in the application cache and puts
 * null back afterwards.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.ui.model.stock.NewsTitleVo;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.StockNewItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A news list page (MoreNewsListScreen, screenType 0) lists the articles the HTTP stand-in serves; type 2
 * (自选资讯) lists the news of each watchlist stock; the 资讯 page's tab words read on its strip on both themes.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class NewsListTest {

    @Before
    public void setUp() {
        stubs.StandIns.start();
    }

    @Test
    public void newsFromTheServerAreListed() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreNewsListScreen.class)
                .putExtra("name", "要闻").putExtra("screenType", 0)
                .putExtra("url", stubs.StandIns.http.getBaseUrl() + "/news/yaowen.json");
        // The helper waits for at least five rows, so this equality also fails if more than five
        // appear.
        assertEquals(5, list(intent, 5).getAdapter().getCount());
    }

    @Test
    public void watchlistNewsListEachStocksNews() throws Exception {
        // Two watchlist stocks give the type 2 page stocks whose news it fetches; the titles
        // checked below name one article for each.
        SelfSelectedStockManager.getInstance().addSelfStock("SH600000", "浦发银行");
        SelfSelectedStockManager.getInstance().addSelfStock("SZ000001", "平安银行");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreNewsListScreen.class)
                .putExtra("name", "自选资讯").putExtra("url", "1").putExtra("type", 2);
        ListView list = list(intent, 6);
        // Titles are joined with commas so that one string can be checked for both stocks'
        // articles.
        String titles = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles += ((StockNewItem) list.getAdapter().getItem(i)).getTitle() + ",";
        }
        assertTrue(titles, titles.contains("浦发银行：本地资讯 1") && titles.contains("平安银行：本地资讯 3"));
    }

    @Test
    public void newsRowsTextReadsOnTheRowsGround() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreNewsListScreen.class)
                .putExtra("name", "要闻").putExtra("screenType", 0)
                .putExtra("url", stubs.StandIns.http.getBaseUrl() + "/news/yaowen.json");
        ListView list = list(intent, 5);
        View row = list.getAdapter().getView(0, null, list);
        // The ground is the row's own ColorDrawable when the row has a background, otherwise the
        // list's; the cast fails if that background is not a plain colour.
        int ground = ((ColorDrawable) (row.getBackground() != null ? row : list).getBackground()).getColor();
        for (int id : new int[] { R.id.news_title, R.id.news_summary, R.id.news_time }) {
            TextView text = (TextView) row.findViewById(id);
            // Contrast ratio is (lighter luminance + 0.05) / (darker + 0.05); black text on white
            // gives 1.05 / 0.05 = 21, and each row text must reach 3.
            double a = Color.luminance(text.getCurrentTextColor()) + 0.05, b = Color.luminance(ground) + 0.05;
            assertTrue(text.getText() + " on its row", Math.max(a, b) / Math.min(a, b) >= 3);
        }
    }

    @Test
    public void newsTabWordsReadOnTheStripOnBothThemes() {
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        screen.getMainContainer().showPage(MainContainer.TAB_NEWS, null, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup strip = (ViewGroup) screen.findViewById(R.id.browser_tab);
        // The highlight colour is the top-left pixel of the selected-tab bitmap; the strip's
        // ground is read the same way for each theme.
        int highlight = ((BitmapDrawable) screen.getDrawable(R.drawable.tab_indicator_top_bg)).getBitmap().getPixel(0, 0);
        for (ScreenState theme : new ScreenState[] { ScreenState.WHITE, ScreenState.BLACK }) {
            // Both the connection manager and the container get the theme, so the strip is redrawn
            // for the theme being checked.
            ServerConnectionManager.getInstance().setColorTheme(theme);
            screen.getMainContainer().setColorTheme(theme);
            int ground = ((BitmapDrawable) strip.getBackground()).getBitmap().getPixel(0, 0);
            // The channel differences between highlight and ground must sum to at least 128, so
            // the selected tab stands apart from the rest of the strip.
            assertTrue(theme + " selected tab told apart", Math.abs(Color.red(highlight) - Color.red(ground))
                    + Math.abs(Color.green(highlight) - Color.green(ground)) + Math.abs(Color.blue(highlight) - Color.blue(ground)) >= 128);
            ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
            assertEquals(3, tabs.getChildCount());
            for (int i = 0; i < tabs.getChildCount(); i++) {
                TextView tab = (TextView) tabs.getChildAt(i);
                // A selected tab's text lies on the highlight, any other tab's on the strip
                // ground.
                int under = tab.isSelected() ? highlight : ground, text = tab.getCurrentTextColor(), a = Color.alpha(text);
                // Blends the text over what lies under it by the text's alpha, channel by channel,
                // as (text*a + under*(255-a))/255; white at a=128 over black gives 128 in each
                // channel.
                int shown = Color.rgb((Color.red(text) * a + Color.red(under) * (255 - a)) / 255,
                        (Color.green(text) * a + Color.green(under) * (255 - a)) / 255, (Color.blue(text) * a + Color.blue(under) * (255 - a)) / 255);
                double x = Color.luminance(shown) + 0.05, y = Color.luminance(under) + 0.05;
                // Tab words must reach a ratio of 4.5, stricter than the 3 asked of the news rows.
                assertTrue(theme + " " + tab.getText(), Math.max(x, y) / Math.min(x, y) >= 4.5);
            }
        }
    }

    @Test
    public void defaultTabsOfAnEmptyTitleListAreSelected() throws Exception {
        NewsTitleVo none = new NewsTitleVo();
        none.decode("{\"data\":[]}", true);
        // An empty title list cached under NewsTitleJson is what the news page reads here, so it
        // falls back to its default tabs.
        DzhApplication.getInstance().getCacheManager().put("NewsTitleJson", none);
        try {
            MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
            screen.getMainContainer().showPage(MainContainer.TAB_NEWS, null, 0);
            shadowOf(Looper.getMainLooper()).idle();
            ViewPager pager = (ViewPager) screen.findViewById(R.id.browser_pager);
            // Selecting the second default tab must hold; the pager has to report index 1 after
            // the looper runs.
            pager.setCurrentItem(1);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, pager.getCurrentItem());
        } finally {
            // Null under the same key keeps the empty list from reaching later tests.
            DzhApplication.getInstance().getCacheManager().put("NewsTitleJson", null);
        }
    }

    @Test
    public void specialReportListsTheEntriesAtItsLink() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsSpecialReportScreen.class)
                .putExtra("url", stubs.StandIns.http.getBaseUrl() + "/news/yaowen.json");
        assertEquals(5, list(intent, 5).getAdapter().getCount());
    }

    /** The page's list once it shows at least rows rows. */
    private ListView list(Intent intent, int rows) throws Exception {
        // The activity class comes from the intent's component, so one helper serves
        // MoreNewsListScreen and NewsSpecialReportScreen; it must be a FragmentActivity.
        android.support.v4.app.FragmentActivity screen = Robolectric.buildActivity(Class.forName(intent.getComponent()
                .getClassName()).asSubclass(android.support.v4.app.FragmentActivity.class), intent).setup().get();
        NewsListFragment news = null;
        ListView list = null;
        // Polls for up to ten seconds of wall-clock time; on timeout it returns the list as it
        // stands and the caller's assertion fails.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The fragment and its list are fetched again on each pass, so a view built after a
            // later idle is the one checked.
            news = (NewsListFragment) screen.getSupportFragmentManager().getFragments().get(0);
            list = (ListView) ((ViewGroup) news.getView()).getChildAt(0);
            if (list.getAdapter() != null && list.getAdapter().getCount() >= rows) {
                break;
            }
            // A 50 ms pause between polls.
            Thread.sleep(50);
        }
        return list;
    }
}
