/*
 * Drives NewUpgradeManager.checkUpgradeInfo against the socket and HTTP servers from the stubs
 * package. Each test first sets the upgrade that the socket server offers through the static
 * fields of stubs.AccountSocketServer. Each test then polls for up to 20 seconds, idling the main
 * looper and sleeping 20 ms per round, until the result shows up. For an H5 package that is
 * installed www files and a stored version; for an APK it is an installer intent. Those static
 * fields are shared, so the tests set upgradeVersionCode back to 0 after their checks.
 */
package com.jalvirex.framework.support.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.thinkive.framework.AccountSocketStandIn;
import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.util.EncryptUtil;
import com.android.thinkive.framework.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The upgrade check asks the bus server (socket stand-in) for a new version, downloads the H5
 * package it names from the HTTP stand-in (same MD5 as served) and installs its www files.
 */
@RunWith(com.android.dazhihui.AppTestRunner.class)
@Config(sdk = 35)
public class NewUpgradeManagerTest {

    @Test
    public void silentH5UpgradeIsDownloadedCheckedAndInstalled() throws Exception {
        AccountSocketStandIn.start();
        // The offer is version code 2, named 2.0.0. upgradeIsH5 set to 1 gives an H5 package,
        // while the APK test below sets it to 0.
        stubs.AccountSocketServer.upgradeVersionCode = 2;
        stubs.AccountSocketServer.upgradeVersionName = "2.0.0";
        stubs.AccountSocketServer.upgradeIsH5 = 1;
        stubs.AccountSocketServer.upgradeFlag = 2;
        Application app = RuntimeEnvironment.getApplication();
        JalvirexInitializer.getInstance().initialize(app);

        NewUpgradeManager.getInstance().checkUpgradeInfo();

        File installed = new File(app.getFilesDir(), "upgrade/index.html");
        long end = System.currentTimeMillis() + 20000;
        // The loop waits for the installed page and the stored version name together, so the
        // asserts below do not read the preferences before they are written.
        while ((!installed.exists() || !"2.0.0".equals(PreferencesUtil.getString(app, "h5_version_name", "")))
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        File zip = new File(app.getFilesDir(), "download/m.zip");
        assertTrue("package not downloaded", zip.exists());
        // The downloaded zip's MD5 is lowercased before it is compared with the digest the stubs
        // serve; a match shows the whole package arrived unchanged.
        assertEquals(stubs.AccountServer.UPGRADE_ZIP_MD5, EncryptUtil.encryptToMD5(zip).toLowerCase());
        assertTrue("package not installed", installed.exists());
        assertEquals(stubs.AccountServer.UPGRADE_PAGE, new String(Files.readAllBytes(installed.toPath()), StandardCharsets.UTF_8));
        assertEquals(2, PreferencesUtil.getInt(app, "h5_version_code", 0));
        assertEquals("2.0.0", PreferencesUtil.getString(app, "h5_version_name", ""));
        // The shared static is reset so later tests in the same JVM start with version code 0.
        stubs.AccountSocketServer.upgradeVersionCode = 0;
    }

    @Test
    public void aPackageDownloadedWholeBeforeIsFetchedAgain() throws Exception {
        AccountSocketStandIn.start();
        stubs.AccountSocketServer.upgradeVersionCode = 2;
        stubs.AccountSocketServer.upgradeVersionName = "2.0.0";
        stubs.AccountSocketServer.upgradeIsH5 = 1;
        stubs.AccountSocketServer.upgradeFlag = 2;
        Application app = RuntimeEnvironment.getApplication();
        JalvirexInitializer.getInstance().initialize(app);
        // an earlier download left the whole package; the server refuses a range past its end
        File zip = new File(app.getFilesDir(), "download/m.zip");
        zip.getParentFile().mkdirs();
        Files.write(zip.toPath(), stubs.AccountServer.UPGRADE_ZIP);
        // A plain GET receives the full package with status 200, while any request carrying a
        // Range header receives 416 with an empty body. The install therefore succeeds only if the
        // manager fetches the file again instead of giving up on the refused resume.
        stubs.StandIns.http.register("/account/upgrade/m.zip", e -> e.getRequestHeaders().getFirst("Range") == null
                ? new stubs.HttpServer.Reply(200, "application/zip", stubs.AccountServer.UPGRADE_ZIP)
                : new stubs.HttpServer.Reply(416, "text/plain", new byte[0]));
        try {
            NewUpgradeManager.getInstance().checkUpgradeInfo();

            File installed = new File(app.getFilesDir(), "upgrade/index.html");
            long end = System.currentTimeMillis() + 20000;
            while (!installed.exists() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue("package not installed", installed.exists());
            assertEquals(stubs.AccountServer.UPGRADE_ZIP_MD5, EncryptUtil.encryptToMD5(zip).toLowerCase());
        } finally {
            // The finally block restores the default routes through AccountServer.register, so the
            // 416 route cannot leak into other tests.
            stubs.AccountServer.register(stubs.StandIns.http);
            stubs.AccountSocketServer.upgradeVersionCode = 0;
        }
    }

    @Test
    public void apkUpgradeIsHandedToTheInstallerByTheScreenOpenNow() throws Exception {
        AccountSocketStandIn.start();
        stubs.AccountSocketServer.upgradeVersionCode = 2;
        stubs.AccountSocketServer.upgradeVersionName = "2.0.0";
        stubs.AccountSocketServer.upgradeIsH5 = 0;
        stubs.AccountSocketServer.upgradeFlag = 2;
        JalvirexInitializer.getInstance().initialize(RuntimeEnvironment.getApplication());
        NewUpgradeManager manager = NewUpgradeManager.getInstance();
        // a framework screen opened after the manager was made
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The screen is pushed only after getInstance has built the manager. The installer must
        // therefore be started from the screen that is current when the check runs.
        JalvirexInitializer.getInstance().pushActivity("screen", screen);

        manager.checkUpgradeInfo();

        long end = System.currentTimeMillis() + 20000;
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // still take it.
        while (shadowOf(screen).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertNotNull("installer not started", install);
        // The installer intent is identified by the APK MIME type rather than by a component.
        assertEquals("application/vnd.android.package-archive", install.getType());
        stubs.AccountSocketServer.upgradeVersionCode = 0;
    }
}
