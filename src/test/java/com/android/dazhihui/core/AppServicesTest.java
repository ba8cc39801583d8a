/*
 * Covers four duties of DzhApplication under SDK 35. It starts DzhService, binds it and unbinds it
 * on shutdown, which also clears the login flag. It has a default uncaught-exception handler that
 * writes the crash into the BugFile preferences. Its upload cipher pads content of any length, and
 * its activity count returns to its earlier value after a full lifecycle.
 */
package com.android.dazhihui.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.service.DzhService;
import com.android.dazhihui.ui.delegate.screen.fund.CryptoUtil;
import com.android.dazhihui.ui.model.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** DzhApplication's services: DzhService started and bound through its AIDL, shut down; crashes kept for upload, whose signed request encrypts content of any length. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class AppServicesTest {

    @Test
    public void dzhServiceIsStartedBoundAndShutDown() throws Exception {
        DzhApplication app = (DzhApplication) RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        DzhService service = Robolectric.setupService(DzhService.class);
        // Makes a bindService to DzhService's component hand back this instance's binder, since
        // Robolectric does not bind real services by itself.
        shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, DzhService.class),
                service.onBind(new Intent(DzhService.ACTION_START)));
        // the quote server is known: the service's update restarts the session heartbeat
        ServerConnectionManager.getInstance().initialize(app);

        // Drops start intents queued by earlier work, so the next started service read below is
        // the one startServices issued.
        shadowApp.clearStartedServices();
        // Puts the application in the unbound state, so the bind it makes in startServices is the
        // one counted below.
        app.setServiceBound(false);
        app.startServices();
        // The start and bind may be posted to the main looper; idling runs them before the
        // shadow's records are read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowApp.getNextStartedService();
        assertEquals(DzhService.class.getName(), started.getComponent().getClassName());
        assertEquals(DzhService.ACTION_START, started.getAction());
        assertEquals(1, shadowApp.getBoundServiceConnections().size());

        // The flag is set first so that the false read after shutdown proves shutdown cleared it.
        ServerConnectionManager.getInstance().setLoggedIn(true);
        app.shutdown();
        // Shutdown must release the one connection made by startServices, leaving no bound
        // connections.
        assertEquals(1, shadowApp.getUnboundServiceConnections().size());
        assertTrue(shadowApp.getBoundServiceConnections().isEmpty());
        assertFalse(ServerConnectionManager.getInstance().isLoggedIn());
    }

    @Test
    public void crashIsStoredForUpload() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The app installs its CrashHandler as the process-wide default; the failure message shows
        // which handler is there instead.
        assertTrue(String.valueOf(handler), handler instanceof CrashHandler);
        try {
            // The handler is called directly on the test thread; what it stores is read back from
            // the BugFile preferences below.
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("test crash"));
        } catch (Throwable passedOn) {
            // the handler installed before the app's one may rethrow
        }
        SharedPreferences bugFile = RuntimeEnvironment.getApplication().getSharedPreferences("BugFile", 0);
        String info = bugFile.getString("bugInfo", "");
        assertTrue(info, info.contains("IllegalStateException: test crash"));
        // The test method's own frame in the stored text shows that the whole stack trace is kept,
        // not just the message.
        assertTrue(info, info.contains("AppServicesTest.crashIsStoredForUpload"));
        assertFalse(bugFile.getString("bugTime", "").isEmpty());
    }

    @Test
    public void uploadCipherTakesContentOfAnyLength() throws Exception {
        // A 16-byte key gives AES-128.
        String key = "0123456789abcdef";
        // The content is 11 bytes long, yet the Base64 result decodes to one 16-byte AES block, so
        // encrypt pads it up to the block size.
        byte[] sent = android.util.Base64.decode(CryptoUtil.encrypt(key, "{\"tel\":\"1\"}"), android.util.Base64.NO_WRAP);
        assertEquals(16, sent.length);
        // NoPadding returns the padding bytes instead of removing them, which shows what the
        // padding is: 11 bytes plus 5 spaces make 16.
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        assertEquals("{\"tel\":\"1\"}     ", new String(cipher.doFinal(sent), "UTF-8"));
    }

    @Test
    public void activityCountIsBackAfterResumesAndDestroy() {
        DzhApplication app = (DzhApplication) RuntimeEnvironment.getApplication();
        // The count is compared with the value read before, not with zero, so activities left by
        // other work do not affect the check.
        int before = app.getActivityCount();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // The extra pause and resume pair must not move the count; only the net result of the
        // whole lifecycle is checked.
        activity.pause().resume().pause().stop().destroy();
        assertEquals(before, app.getActivityCount());
    }
}
