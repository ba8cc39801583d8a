package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.db.AppSettings;
import com.android.dazhihui.db.DatabaseManager;
import com.android.dazhihui.run.AppRunner;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.screen.MobileLoginNew;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.delegate.screen.TradeMainFragment;
import com.android.dazhihui.ui.delegate.screen.trade.TradeMenuGpNew;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

/**
 * The home header's menu button (bit 4, tag 0) opens the side menu; its 开户 opens the account-opening page,
 * whose ID photo message (60032) opens the ID photo screen once the camera is allowed, and whose 50119 and
 * 60006 buttons reach their handlers' results.
 */
@RunWith(AppTestRunner.class)
public class SideMenuTest {

    @Test
    public void menuOpensAccountOpeningAndItsIdPhoto() throws Exception {
        stubs.StandIns.start();
        DatabaseManager.getInstance().putInt("YSXY", 1); // consented on an earlier run
        AppRunner app = new AppRunner();
        app.start();
        app.step("allow");
        app.step("wait 2000");
        MainScreen main = (MainScreen) app.current();
        java.lang.reflect.Field ff = AppRunner.class.getDeclaredField("failures"); ff.setAccessible(true);
        System.out.println("H7 failures " + ff.get(app));
        assertEquals(1, main.slideableFrame.getCurrentItem());

        ScreenSteps.takeDisclaimer();

        app.step("tap 菜单");
        assertEquals(0, main.slideableFrame.getCurrentItem());
        ListView menu = (ListView) main.findViewById(R.id.listview_func);
        String openAccount = main.getString(R.string.DrawerSettingMenu_OpenAccount);
        menu.setSelection(Arrays.asList(main.getResources().getStringArray(R.array.DrawerSettingMenu)).indexOf(openAccount));
        app.step("wait 100");
        app.step("tap " + openAccount);
        assertEquals("com.jalvirex.account.v4.android.ui.OpenMainActivity", app.current().getClass().getName());

        app.step("page 身份证拍照");
        assertEquals("com.jalvirex.account.v4.android.ui.OpenMainActivity", app.current().getClass().getName());
        app.step("allow");
        assertEquals("com.jalvirex.account.v4.mobile.account.activitys.IdentityPhotoActivity",
                app.current().getClass().getName());

        // back on the page, 50119 colours the status bar and 60006 opens the one-way video screen
        app.step("back");
        app.step("page 状态栏颜色");
        app.step("wait 100");
        assertEquals(0xFF188ACF, app.current().getWindow().getStatusBarColor());
        app.step("page 单向视频");
        app.step("allow"); // the microphone (the camera is allowed above)
        assertEquals("com.jalvirex.account.v4.mobile.account.activitys.OneWayVideoActivity",
                app.current().getClass().getName());
    }

    /**
     * 网上营业厅 asks for the trade login, so the phone registration opens; back is on the main screen, a second time
     * (after 首页) too. A pressed row reads after 换肤 (white) and again (black); back closes the menu, the home
     * header's 菜单 still opens it; its rows read;
     * logged in, its 网上营业厅 shows the trade tab's 委托 menu.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void onlineHallsRegistrationGoesBackToTheMainScreen() throws Exception {
        stubs.StandIns.start();
        DatabaseManager.getInstance().putInt("YSXY", 1);
        AppSettings.mobileLoginInfo = null;
        AppRunner app = new AppRunner();
        app.start();
        app.step("allow");
        app.step("wait 2000");
        ScreenSteps.takeDisclaimer();
        MainScreen main = (MainScreen) app.current();
        for (int i = 0; i < 2; i++) {
            app.step("tap 首页");
            app.step("tap 菜单");
            assertRowsRead(main);
            app.step("tap " + main.getString(R.string.DrawerSettingMenu_OnlineBusinessHall));
            assertEquals(MobileLoginNew.class, app.current().getClass());
            app.step("back");
            app.step("wait 500");
            assertEquals(MainScreen.class, app.current().getClass());
        }
        app.step("tap 首页");
        app.step("tap 菜单");
        app.step("tap 换肤");
        app.step("wait 500");
        assertPressedRowReads(main); // white
        app.step("tap 换肤");
        app.step("wait 500");
        assertPressedRowReads(main); // black
        app.step("back");
        assertEquals(1, main.slideableFrame.getCurrentItem());
        app.step("tap 菜单");
        assertEquals(0, main.slideableFrame.getCurrentItem());
        assertRowsRead(main);
        // logged in, 网上营业厅 (进入委托) shows the trade tab's 委托 menu
        assertTrue(TradeTestSupport.loginDemo());
        app.step("tap " + main.getString(R.string.DrawerSettingMenu_OnlineBusinessHall));
        assertEquals(MainContainer.TAB_TRADE, main.getMainContainer().getCurrentTabId());
        assertEquals(TradeMenuGpNew.class, ((TradeMainFragment) main.getMainContainer().getPageManager().getCurrentFragment())
                .getCurrentFragment().getClass());
        TradeTestSupport.logOut(null);
    }

    /** The black theme's menu rows read on its background. */
    private static void assertRowsRead(MainScreen main) {
        ListView menu = (ListView) main.findViewById(R.id.listview_func);
        int text = ((android.widget.TextView) menu.getChildAt(0).findViewById(R.id.tv)).getCurrentTextColor();
        android.graphics.Bitmap bg = ((android.graphics.drawable.BitmapDrawable) ((android.view.View) menu.getParent())
                .getBackground()).getBitmap();
        assertTrue(Math.abs(luma(text) - luma(bg.getPixel(bg.getWidth() / 2, bg.getHeight() / 2))) > 100);
    }

    /** A pressed menu row's text reads on the list's selector under it. */
    private static void assertPressedRowReads(MainScreen main) {
        ListView menu = (ListView) main.findViewById(R.id.listview_func);
        android.view.View row = menu.getChildAt(1);
        float x = row.getWidth() * 3 / 4f, y = (row.getTop() + row.getBottom()) / 2f;
        menu.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        android.view.View root = (android.view.View) menu.getParent();
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(shot));
        menu.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_CANCEL, x, y, 0));
        int ground = shot.getPixel(menu.getLeft() + (int) x, menu.getTop() + (int) y);
        int text = ((android.widget.TextView) row.findViewById(R.id.tv)).getCurrentTextColor();
        assertTrue(Math.abs(luma(text) - luma(ground)) > 100);
    }

    private static int luma(int c) {
        return (299 * android.graphics.Color.red(c) + 587 * android.graphics.Color.green(c) + 114 * android.graphics.Color.blue(c)) / 1000;
    }
}
