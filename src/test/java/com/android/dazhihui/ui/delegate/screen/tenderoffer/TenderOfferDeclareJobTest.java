/*
 * Declares shares into a tender offer for a Shanghai target, starting from the menu. The first
 * test follows the menu's intent, enters the code, and waits for the lookup answers that fill the
 * name, the offer price and the available shares. It then declares 400 shares and checks the
 * server-side holding. The second test checks only that the offer-price field takes a number
 * keyboard. Both tests idle the main looper after the screen starts so its setup posts have run
 * before typing.
 */
package com.android.dazhihui.ui.delegate.screen.tenderoffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import stubs.StandIns;
import stubs.TradeServerState;

/**
 * 预受要约 (TenderOfferMenu -> TenderOfferFragmentActivity -> TenderOfferEntrust): a Shanghai target's
 * offer 12338 fills name and offer price, the available shares come from 11146, and the confirmed
 * declaration 12336 takes the shares out of the stand-in's available holding.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class TenderOfferDeclareJobTest {

    @Test
    public void declareFromTheMenu() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // The customer object is kept so the available holding can be read after the declaration.
        TradeServerState.Customer c = StandIns.trade.getState().login(TradeServerState.DEMO_ACCOUNT, TradeServerState.DEMO_PASSWORD);
        TenderOfferMenu menu = Robolectric.buildActivity(TenderOfferMenu.class).setup().get();
        menu.findViewById(R.id.iv_offer_declare).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(TenderOfferFragmentActivity.class.getName(), next.getComponent().getClassName());

        // The screen is built from the menu's own intent, so it gets the same extras.
        TenderOfferFragmentActivity screen = Robolectric.buildActivity(TenderOfferFragmentActivity.class, next).setup().get();
        idle();
        ((EditText) screen.findViewById(R.id.et_code)).setText("600000");
        TextView available = (TextView) screen.findViewById(R.id.tv_ava_count);
        // Waiting for digits only, rather than any text, skips a non-numeric placeholder the field
        // might show first.
        ScreenSteps.waitFor(() -> available.getText().toString().matches("\\d+"));
        assertEquals("浦发银行", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        // For a Shanghai target, this field is filled with the offer price, 10.80.
        assertEquals("10.80", ((EditText) screen.findViewById(R.id.et_user_code)).getText().toString());
        assertEquals("1000", available.getText().toString());
        ((EditText) screen.findViewById(R.id.et_purchase_code)).setText("706001");
        ((EditText) screen.findViewById(R.id.et_number)).setText("400");
        screen.findViewById(R.id.btn_confirm).performClick();
        ScreenSteps.awaitDialog(screen).getDialog().findViewById(R.id.confirm).performClick();
        String answer = ScreenSteps.dialogText(screen, "合同号");
        assertTrue(answer, answer.contains("合同号为：B"));
        // Declaring 400 of the 1000 available leaves 1000 − 400 = 600 available.
        assertEquals(600, c.holdings.get("600000").available);
    }

    /** A Shanghai target makes the holder field its offer price, typed on a number keyboard. */
    @Test
    public void shanghaiOfferPriceTakesNumbers() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        TenderOfferMenu menu = Robolectric.buildActivity(TenderOfferMenu.class).setup().get();
        menu.findViewById(R.id.iv_offer_declare).performClick();
        TenderOfferFragmentActivity screen = ScreenSteps.next(menu, TenderOfferFragmentActivity.class);
        idle();
        ((EditText) screen.findViewById(R.id.et_code)).setText("600000");
        EditText price = (EditText) screen.findViewById(R.id.et_user_code);
        // The price appearing shows that the offer answer has arrived and set the field's input
        // type.
        ScreenSteps.waitFor("the offer price", () -> price.getText().length() > 0);
        // Masking with TYPE_MASK_CLASS compares only the class, so flags such as decimal input on
        // the field do not affect the check.
        assertEquals(InputType.TYPE_CLASS_NUMBER, price.getInputType() & InputType.TYPE_MASK_CLASS);
    }

    /**
     * Runs the main looper's pending tasks, then pauses briefly to give other threads time to post
     * their results.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }
}
