package com.android.dazhihui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.dazhihui.run.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.android.dazhihui.AppTestRunner;

/** The app starts from its launcher: the start screen asks for permissions, then first run opens the consent screen. */
@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void startsFromTheLauncher() throws Exception {
        AppRunner app = new AppRunner();
        app.start();
        assertEquals("com.android.dazhihui.dzh.dzh", app.current().getClass().getName());
        String screen = app.screenText();
        assertTrue(screen, screen.contains("大智慧"));
        assertTrue(screen, screen.contains("[permission request] android.permission.READ_PHONE_STATE"));

        app.step("allow");
        assertTrue(app.opened.toString(), app.opened.contains("com.android.dazhihui.ui.screen.PrivateAgreement"));
    }
}
