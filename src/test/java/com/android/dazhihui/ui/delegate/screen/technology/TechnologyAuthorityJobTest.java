/*
 * Opens STAR board trading for the demo customer. The agreement file is fetched over HTTP and
 * stored in the settings under TIP_JSON before the screen starts, because the screen lists its
 * conditions from it. The test then waits for the Shanghai account and the conditions, taps 开通权限,
 * confirms the dialog, and checks both the customer profile and the success message.
 */
package com.android.dazhihui.ui.delegate.screen.technology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.util.SettingsStore;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.TradeServerState;

/**
 * 科创板开通 (TechnologyAuthorityActivity): the conditions (12876) listed by the agreement file's kcbkf, the
 * Shanghai account (12376 1026 "16", kind "3"), 开通权限 through the appropriateness check and the confirm
 * opens it (12380).
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class TechnologyAuthorityJobTest {

    @Test
    public void opensTheShanghaiAccount() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        TradeServerState.Customer c = ScreenSteps.demo();
        // the agreement file the start (PrivateAgreement) keeps from the HTTP stand-in
        try (InputStream in = new URL("http://127.0.0.1:18080/agreement/tip.json").openStream()) {
            SettingsStore.getInstance(RuntimeEnvironment.getApplication()).putYyzString("TIP_JSON",
                    new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        TechnologyAuthorityActivity screen = Robolectric.buildActivity(TechnologyAuthorityActivity.class).setup().get();
        LinearLayout accounts = (LinearLayout) screen.findViewById(R.id.llAccount);
        LinearLayout conditions = (LinearLayout) screen.findViewById(R.id.llTipContent);
        // The wait is for exactly one account row and five condition rows, the counts that the
        // account answer and the stored agreement give.
        ScreenSteps.waitFor("the account and conditions", () -> accounts.getChildCount() == 1 && conditions.getChildCount() == 5);
        ScreenSteps.tap(screen.findViewById(R.id.btn_confirm));
        ScreenSteps.confirm(ScreenSteps.awaitDialog(screen));
        // The profile entry becoming "1" is the server-side sign that the permission was opened;
        // the dialog text is checked only after it.
        ScreenSteps.waitFor("the answer", () -> "1".equals(c.profile.get("star.A123456789")));
        assertEquals("科创板权限开通成功", ScreenSteps.dialogText(screen, "开通成功"));
    }
}
