package com.android.dazhihui.ui.delegate.screen;

import static com.android.dazhihui.ui.delegate.TradeTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.db.AppSettings;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.RandomCodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.StandIns;
import stubs.TradeServerState;

/**
 * Phone registration: the trade tab without a registered phone opens MobileLoginNew; the SMS key
 * (13028) and the handshake with it register the phone, which the trade login then uses.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class PhoneRegistrationJobTest {

    @Test
    public void registersThePhoneTheTradeLoginNeeds() throws Exception {
        // With no stored phone, the trade tab must send the user to registration.
        AppSettings.mobileLoginInfo = null;
        ActivityController<MainScreen> main = TradeTestSupport.openTradeTab();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MobileLoginNew.class.getName(), started.getComponent().getClassName());

        final MobileLoginNew screen = Robolectric.buildActivity(MobileLoginNew.class, started).setup().get();
        String phone = TradeServerState.DEMO_PHONE;
        ((EditText) screen.findViewById(R.id.et_phone_num)).setText(phone);
        ((EditText) screen.findViewById(R.id.et_randomcode))
                .setText(((RandomCodeView) screen.findViewById(R.id.randomcodeview)).getRandomCode());
        // The random code is copied from its view so the request for the key is accepted, and the
        // toast confirms the key was sent.
        ScreenSteps.tap(screen.findViewById(R.id.btn_getyzm));
        assertTrue(waitFor(() -> "短信已发送,请查收密钥。".equals(ShadowToast.getTextOfLatestToast())));

        String key = StandIns.trade.getState().commPassword(phone);
        ((EditText) screen.findViewById(R.id.et_password)).setText(key);
        ScreenSteps.tap(screen.findViewById(R.id.btn));
        // The screen finishes once the handshake with the key has registered the phone. The phone
        // and key are then stored together as one pair.
        assertTrue(waitFor(screen::isFinishing));
        assertArrayEquals(new String[]{phone, key}, AppSettings.mobileLoginInfo);

        // Back on the trade tab, the login page's own handshake with the stored phone and key goes through.
        TradeTestSupport.returnTo(main, shadowOf(screen).getNextStartedActivity());
        TradeMainFragment trade = (TradeMainFragment) main.get().getMainContainer().getPageManager().getCurrentFragment();
        final EditText depart = (EditText) trade.getCurrentFragment().getView().findViewById(R.id.et_depart);
        // The branch hint appears once the login page's own handshake with the stored pair has
        // gone through.
        assertTrue(waitFor(() -> "点击选择营业部".contentEquals(String.valueOf(depart.getHint()))));
    }
}
