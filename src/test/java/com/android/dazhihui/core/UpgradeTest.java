package com.android.dazhihui.core;

import static com.android.dazhihui.core.CoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.util.ApkUpdater;
import com.android.dazhihui.ui.widget.UpdateDialog;
import com.liulishuo.filedownloader.services.FileDownloadService;

import com.android.dazhihui.network.NetworkManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.DispatchServer;

/** The upgrade offered at the dispatch login: ApkUpdater shows UpdateDialog and downloads the package with FileDownloader. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class UpgradeTest {

    private Map<Integer, DispatchServer.FuncHandler> handlers;
    private DispatchServer.FuncHandler login;

    /**
     * This build takes the upgrade offer from the dispatch login (bool UPDATE_TIP_AND_NOTICE_FROM_JSON
     * is false), and the dispatch stand-in never offers one: for this test its login reply offers
     * version 99.0.0 at the HTTP stand-in's package.
     */
    @SuppressWarnings("unchecked")
    private void offerUpgrade() throws Exception {
        Field field = DispatchServer.class.getDeclaredField("handlers");
        field.setAccessible(true);
        handlers = (Map<Integer, DispatchServer.FuncHandler>) field.get(stubs.StandIns.dispatch);
        login = handlers.get(1000);
        DispatchServer.FuncHandler offer = (request, session, out) -> {
            String host = stubs.StandIns.HOST;
            DispatchServer.Out o = new DispatchServer.Out();
            o.strArray(new String[]{host + ":" + stubs.StandIns.DISPATCH_PORT});
            o.strArray(new String[]{host + ":" + stubs.StandIns.TRADE_PORT});
            o.str("");
            o.str("99.0.0");
            o.str(stubs.StandIns.http.getBaseUrl() + "/download/app-update.apk");
            o.u8(1);
            o.u8(0);
            o.u8(1);
            o.u8(0);
            o.u16(0);
            o.str("1. 本地测试升级包");
            o.u16(0);
            o.u8(0);
            o.strArray(new String[]{host + ":" + stubs.StandIns.DISPATCH_PORT + ":0"});
            out.add(request.funcId, o);
        };
        handlers.put(1000, offer);
        handlers.put(10001, offer);
    }

    private static void login(final ServerConnectionManager scm, Callable<Boolean> done) throws Exception {
        scm.setPendingHost(null);
        NetworkManager.getInstance().sendRequest(scm.buildLoginRequest());
        waitFor("dispatch login", done);
    }

    @After
    public void tearDown() throws Exception {
        ApkUpdater.getInstance().release();
        if (login != null) {
            handlers.put(1000, login);
            handlers.put(10001, login);
            // the stand-in's own reply takes the offer back for the tests after this one
            final ServerConnectionManager scm = ServerConnectionManager.getInstance();
            login(scm, () -> !scm.isNeedUpgrade() && scm.getPendingHost() != null);
        }
    }

    @Test
    public void upgradeDialogDownloadsThePackage() throws Exception {
        stubs.StandIns.start();
        offerUpgrade();
        Application app = RuntimeEnvironment.getApplication();
        final ServerConnectionManager scm = ServerConnectionManager.getInstance();
        scm.initialize(app);
        login(scm, () -> scm.isNeedUpgrade() && scm.getPendingHost() != null);
        assertEquals("99.0.0", scm.getNewVersion());

        // FileDownloader's download service, bound in this process
        FileDownloadService service = Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(bind));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApkUpdater.getInstance().checkAndUpdate(true, false, null);
        shadowOf(Looper.getMainLooper()).idle();
        UpdateDialog dialog = (UpdateDialog) activity.getFragmentManager().findFragmentByTag("");
        assertNotNull("no upgrade dialog", dialog);
        String version = ((TextView) dialog.getDialog().findViewById(R.id.tvVersion)).getText().toString();
        assertTrue(version, version.contains("99.0.0"));
        String content = ((TextView) dialog.getDialog().findViewById(R.id.tvUpdateContent)).getText().toString();
        assertTrue(content, content.contains("本地测试升级包"));

        shadowOf(app).clearNextStartedActivities();
        dialog.getDialog().findViewById(R.id.btnUpdate).performClick();
        final String url = scm.getUpdateUrl();
        final String path = ApkUpdater.getInstance().getLocalPath(url);
        final TextView percent = (TextView) dialog.getDialog().findViewById(R.id.tvPercent);
        // FileDownloader hands its progress to the main thread in delayed batches. ApkUpdater judges
        // the package's size only in its progress callback, which FileDownloader may skip for a
        // package this small: seen under 5 MB, the finished file (and FileDownloader's .temp) is
        // dropped as no real APK; unseen, the package is handed to the installer.
        final Intent[] install = new Intent[1];
        waitFor("download", () -> (install[0] = shadowOf(app).getNextStartedActivity()) != null
                || ("100%".equals(percent.getText().toString())
                && !new File(path).exists() && !new File(path + ".temp").exists()), 20);
        if (install[0] != null) {
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            assertTrue(new File(path).length() > 0);
        } else {
            String size = ((TextView) dialog.getDialog().findViewById(R.id.tvSize)).getText().toString();
            assertTrue(size, size.endsWith("MB"));
        }
    }
}
