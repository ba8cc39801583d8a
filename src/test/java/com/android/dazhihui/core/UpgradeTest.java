package com.android.dazhihui.core;

import static com.android.dazhihui.core.CoreTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.db.DatabaseManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.run.AppRunner;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.util.ApkUpdater;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;

/**
 * The upgrade offered at the dispatch login (this build takes it from there: bool
 * UPDATE_TIP_AND_NOTICE_FROM_JSON is false): the main screen shows UpdateDialog, whose 立即升级 downloads the
 * package from the HTTP stand-in with FileDownloader and hands it to the installer.
 */
@RunWith(AppTestRunner.class)
public class UpgradeTest {

    @After
    public void tearDown() throws Exception {
        ApkUpdater.getInstance().release();
        stubs.HttpServer.upgradeVersion = System.getProperty("standins.upgradeVersion", "0.0.1");
        // the stand-in's usual login again, for the tests after this one
        final ServerConnectionManager scm = ServerConnectionManager.getInstance();
        scm.setPendingHost(null);
        NetworkManager.getInstance().sendRequest(scm.buildLoginRequest());
        waitFor("dispatch login", () -> !scm.isNeedUpgrade() && scm.getPendingHost() != null);
    }

    @Test
    public void startOffersTheUpgradeAndDownloadsThePackage() throws Exception {
        stubs.StandIns.start();
        stubs.HttpServer.upgradeVersion = "99.0.0";
        DatabaseManager.getInstance().putInt("YSXY", 1); // consented on an earlier run
        AppRunner app = new AppRunner();
        app.start();
        app.step("allow");
        app.step("wait 3000");
        String screen = app.screenText();
        assertTrue(screen, screen.contains("99.0.0") && screen.contains("本地测试升级包") && screen.contains("立即升级"));

        ScreenSteps.takeDisclaimer();

        app.step("tap 立即升级");
        final File apk = new File(ApkUpdater.getInstance().getLocalPath(ServerConnectionManager.getInstance().getUpdateUrl()));
        waitFor("download", () -> {
            app.step("wait 200");
            return apk.length() > 5 * 1024 * 1024;
        });
    }
}
