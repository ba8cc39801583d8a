/*
 * Drives ServerConnectionManager's common-config request against the HTTP stub. The test first
 * sets the stub's upgradeVersion and noticePopup fields, then calls requestConfig and polls until
 * the reply has arrived. It then reads TipConfig and the notice URL. The stub and the manager are
 * shared by every test class, so tearDown restores the stub's fields, requests the config again
 * and clears the notice URL.
 */
package com.android.dazhihui.core;

import static com.android.dazhihui.core.CoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.ServerConnectionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The common config from HTTP: the upgrade tip and the notice page. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class HttpConfigTest {

    @After
    public void tearDown() throws Exception {
        // The usual values come from system properties, falling back to 0.0.1 and 0, which are
        // what currentVersionGetsNoTip expects.
        stubs.HttpServer.upgradeVersion = System.getProperty("standins.upgradeVersion", "0.0.1");
        stubs.HttpServer.noticePopup = Integer.getInteger("standins.noticePopup", 0);
        // the stand-in's usual config again, for the tests after this one
        final ServerConnectionManager scm = ServerConnectionManager.getInstance();
        scm.requestConfig();
        waitFor("config reply", () -> "0.0.1".equals(scm.getTipConfig().tipVersion));
        // Cleared after the reply arrives, so a URL set by an earlier request cannot leak into a
        // later test that expects null.
        scm.clearNoticeUrl();
    }

    @Test
    public void configGivesUpgradeTipAndNotice() throws Exception {
        stubs.StandIns.start();
        // Both fields must be set before requestConfig, because the stub reads them when it builds
        // the reply.
        stubs.HttpServer.upgradeVersion = "99.0.0";
        stubs.HttpServer.noticePopup = 1;
        final ServerConnectionManager scm = ServerConnectionManager.getInstance();
        scm.initialize(RuntimeEnvironment.getApplication());

        scm.requestConfig();
        // The notice URL serves as the sign that the reply has arrived, because popup 1 makes the
        // reply set it.
        waitFor("config reply", () -> scm.getNoticeUrl() != null);
        ServerConnectionManager.TipConfig tip = scm.getTipConfig();
        assertEquals("99.0.0", tip.tipVersion);
        assertTrue(tip.tipActive);
        // An offered upgrade whose force flag is off is an optional one.
        assertFalse(tip.forceUpdate);
        assertEquals("http://127.0.0.1:18080/download/app-update.apk", tip.url);
        assertTrue(tip.tipContent, tip.tipContent.contains("本地测试升级包"));
        assertEquals("http://127.0.0.1:18080/notice.html", scm.getNoticeUrl());
    }

    @Test
    public void currentVersionGetsNoTip() throws Exception {
        stubs.StandIns.start();
        final ServerConnectionManager scm = ServerConnectionManager.getInstance();
        scm.initialize(RuntimeEnvironment.getApplication());

        scm.requestConfig();
        // With popup 0 the notice URL stays null, so the tip version is polled instead as the sign
        // of the reply.
        waitFor("config reply", () -> "0.0.1".equals(scm.getTipConfig().tipVersion));
        assertFalse(scm.getTipConfig().tipActive);
        // popup 0: the notice is not shown
        assertEquals(null, scm.getNoticeUrl());
    }
}
