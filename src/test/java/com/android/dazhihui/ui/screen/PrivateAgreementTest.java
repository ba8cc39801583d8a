/*
 * Tests the first-run consent screen, PrivateAgreement, whose agreement dialog is built from a
 * file served over HTTP. setUp starts the stub servers and resets the stored YSXY value to 0, so
 * each test starts as a first run. showConsent waits for the dialog; each test then agrees,
 * refuses, or starts the screen again without the server.
 */
package com.android.dazhihui.ui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.db.DatabaseManager;
import com.android.dazhihui.ui.widget.AgreementDialog2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The first-run consent screen: agreeing stores the consent and goes on; refusing shuts down. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class PrivateAgreementTest {

    @Before
    public void setUp() {
        stubs.StandIns.start();
        DatabaseManager.getInstance().putInt("YSXY", 0);
    }

    /** Starts the screen and waits for the agreement dialog built from the stand-in's agreement file. */
    private AgreementDialog2 showConsent(PrivateAgreement[] out) throws Exception {
        PrivateAgreement activity = Robolectric.buildActivity(PrivateAgreement.class).setup().get();
        out[0] = activity;
        // Polls for up to ten seconds, idling the main looper each round, until the
        // AgreementDialog2 fragment exists and has built its dialog. One idle pass is not enough
        // because the dialog appears only later.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            android.app.Fragment f = activity.getFragmentManager().findFragmentByTag("");
            if (f instanceof AgreementDialog2 && ((AgreementDialog2) f).getDialog() != null) {
                return (AgreementDialog2) f;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no agreement dialog");
    }

    private static void tap(Dialog dialog, int id) {
        ScreenSteps.tap(dialog.findViewById(id));
        // Idles after the tap so the click handling has run before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void agreeStoresConsentAndGoesOn() throws Exception {
        PrivateAgreement[] holder = new PrivateAgreement[1];
        AgreementDialog2 consent = showConsent(holder);
        Dialog dialog = consent.getDialog();
        // The standard agreement asks for the box to be ticked after every item has been read.
        // Each item opens its text full screen.
        for (int i = 0; dialog.findViewById(i) != null; i++) {
            // Item views carry ids 0, 1, 2 and so on. The loop taps each one until an id has no
            // view, and every tap must start FullScreenDialogActivity.
            ScreenSteps.tap(dialog.findViewById(i));
            Intent page = shadowOf(holder[0]).getNextStartedActivity();
            assertEquals(FullScreenDialogActivity.class.getName(), page.getComponent().getClassName());
        }
        // The box is ticked before confirm. Confirm must then set YSXY to 1, start InitScreen and
        // finish the screen.
        tap(dialog, R.id.check_ll);
        tap(dialog, R.id.confirm);

        assertEquals(1, DatabaseManager.getInstance().getInt("YSXY"));
        Intent next = shadowOf(holder[0]).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(InitScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(holder[0].isFinishing());
    }

    @Test
    public void refuseShutsDown() throws Exception {
        PrivateAgreement[] holder = new PrivateAgreement[1];
        AgreementDialog2 consent = showConsent(holder);
        tap(consent.getDialog(), R.id.cancel);

        // Refusing must leave YSXY at a value other than 1 and close the screen.
        assertNotEquals(1, DatabaseManager.getInstance().getInt("YSXY"));
        assertTrue(holder[0].isFinishing());
    }

    @Test
    public void agreementKeptOnTheDeviceShowsWhenTheServerIsDown() throws Exception {
        // the first start keeps the agreement file; a later start without the server shows that copy
        showConsent(new PrivateAgreement[1]);
        // The HTTP server is stopped only after the first start has shown its dialog. The finally
        // block starts it again so later tests still have it.
        stubs.StandIns.http.stop();
        try {
            PrivateAgreement[] holder = new PrivateAgreement[1];
            assertNotNull(showConsent(holder).getDialog());
            assertNotEquals(1, DatabaseManager.getInstance().getInt("YSXY"));
            // Without the server the dialog still shows, no consent is stored and the screen stays
            // open.
            assertFalse(holder[0].isFinishing());
        } finally {
            stubs.StandIns.http.start();
        }
    }
}
