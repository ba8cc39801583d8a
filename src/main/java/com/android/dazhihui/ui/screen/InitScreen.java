package com.android.dazhihui.ui.screen;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.android.dazhihui.AdManager;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.delegate.helper.RedirectRouter;
import com.android.dazhihui.ui.delegate.helper.RedirectServiceData;
import com.android.dazhihui.ui.model.stock.MarketManager;

/**
 * 初始化界面 (RedirectRouter type 1, reached from the launcher and after consent): sets up the
 * connection manager, the screen metrics and the ad manager, sends the dispatch login (1000/10001), asks the
 * market types (the market pages' 更多 read them), opens the session and goes on to MainScreen (RedirectRouter type 2).
 */
public class InitScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServerConnectionManager manager = ServerConnectionManager.getInstance();
        manager.initialize(getApplicationContext());
        Resources res = getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        manager.setScreenWidth(metrics.widthPixels);
        manager.setFontSizeLevel(metrics.widthPixels); // its readers (banner, FM, charts, popups) take it as the width
        manager.setScreenHeight(metrics.heightPixels);
        manager.setDpi(metrics.densityDpi);
        manager.setFontScale(res.getConfiguration().fontScale);
        manager.setStatusBarHeight(androidDimen(res, "status_bar_height"));
        manager.setNavBarHeight(metrics.heightPixels); // its readers (popups, menu text size) take it as the height

        // the ads keep their cache under the app's context; the splash ad's config is fetched for the next start
        AdManager.getInstance().init(getApplicationContext());
        AdManager.getInstance().requestConfig();

        NetworkManager.getInstance().sendRequest(manager.buildLoginRequest());
        MarketManager.get().sendMarketType();
        manager.setSessionActive(true);
        manager.onAppStart();
        manager.runPostLoginTasks();

        startActivity(RedirectRouter.resolveIntent(new RedirectServiceData(this, 2)));
        finish();
    }

    private static int androidDimen(Resources res, String name) {
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
