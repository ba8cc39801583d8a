package com.android.dazhihui.ui.delegate.screen.ggt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign;
import com.android.dazhihui.util.SettingsStore;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 沪港通权限 (TradeMenuGpNew 港股通 -> GgtTradeMenu -> GgtAuthorityActivity): the conditions listed; 开通 brings the HK-connect agreement
 * (12376, 1026 4) to sign; signed (12378), the stand-in reports the authority open (12876).
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class GgtAuthorityJobTest {

    @Test
    public void opensTheShanghaiSideFromTheMenu() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // the agreement file the start (PrivateAgreement) keeps from the HTTP stand-in
        try (InputStream in = new URL("http://127.0.0.1:18080/agreement/tip.json").openStream()) {
            // Must be stored before the menu and authority screens are built, because they read
            // TIP_JSON from settings.
            SettingsStore.getInstance(RuntimeEnvironment.getApplication()).putYyzString("TIP_JSON",
                    new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // The intent comes from the main trade menu's 港股通 item, so GgtTradeMenu starts the way a
        // user would open it.
        GgtTradeMenu menu = Robolectric.buildActivity(GgtTradeMenu.class,
                ScreenSteps.tradeMenu(R.string.TradeMenu_GgtTrade, GgtTradeMenu.class)).setup().get();
        ScreenSteps.clickItem((ListView) menu.findViewById(R.id.TradeMenu_ListView), menu.getString(R.string.SH_AND_HK_ATHORITY));
        GgtAuthorityActivity authority = ScreenSteps.next(menu, GgtAuthorityActivity.class);
        // The account view only exists once the screen has laid out its answer.
        ScreenSteps.waitFor("the account", () -> authority.findViewById(R.id.tvAccount) != null);
        // the conditions: the agreement file's ggtkf, met as 12876 reports
        LinearLayout tips = (LinearLayout) authority.findViewById(R.id.llTipContent);
        // The agreement file lists four conditions, and the screen adds one child view for each.
        ScreenSteps.waitFor("the conditions", () -> tips.getChildCount() == 4);
        ScreenSteps.tap(authority.findViewById(R.id.btn_confirm));
        CashBaoElectronSign sign = ScreenSteps.next(authority, CashBaoElectronSign.class);
        ArrayList<View> button = new ArrayList<View>();
        // The sign button is found by its label, because the test holds no id for it.
        sign.getWindow().getDecorView().findViewsWithText(button, "同意并签署", View.FIND_VIEWS_WITH_TEXT);
        ScreenSteps.tap(button.get(0));
        ScreenSteps.confirm("签署成功");
        // Field 6069 of the first row being "1" is how 12876 reports the authority as open.
        assertEquals("1", TradeTestSupport.query(TradeSession.createQuery("12876").put("6738", 0).put("2315", "3")).getString(0, "6069"));
    }
}
