/*
 * Drives a tender-offer declaration end to end. It logs in and buys the offer's subject so the
 * account holds shares, then opens the menu and follows the tender-offer row into its screen.
 * There it types the offer code and waits until the screen has filled the offer's fields and the
 * free share count. It then declares 300 shares and confirms. The reply must carry a contract
 * number, and the held count must drop by exactly the declared amount.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * 新三板 要约收购 (ThreeTradeMenu -> ThreeTradeTenderOfferActivity, 要约申报): the offer code's 3333 answer gives the
 * offer's name, subject and price, 2939 the subject's name, 22032 the shares free to declare; the confirmed
 * declaration 22088 holds them.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class ThreeTradeTenderOfferJobTest {

    @Test
    public void declareHeldSharesToAnOffer() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        ScreenSteps.quoteLogin();
        // 870003 bought at its latest price deals at once: the NEEQ account holds the offer's subject
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("12526").put("1026", "81").put("1036", "870003")
                .put("1021", "9").put("1041", "21.64").put("1040", "400")).isSuccess());
        // Read after the buy, so it is the count the screen must show as declarable; the final
        // assertion compares against this value minus 300.
        long free = ScreenSteps.demo().holdings.get("870003").available;
        ThreeTradeMenu menu = Robolectric.buildActivity(ThreeTradeMenu.class).setup().get();
        ViewGroup list = (ViewGroup) menu.findViewById(R.id.ll_menu);
        // Scans every menu row and clicks the inner ll view of the one labelled as the
        // tender-offer entry; the loop does not stop at a match, so each row with that label is
        // clicked.
        for (int r = 0; r < list.getChildCount(); r++) {
            View row = list.getChildAt(r);
            if (menu.getString(R.string.ThreeTradeMenu_YYSG).equals(((TextView) row.findViewById(R.id.tv_text)).getText().toString())) {
                row.findViewById(R.id.ll).performClick();
            }
        }
        // Built from the intent the menu's click started, so the screen receives whatever extras
        // the menu put on it.
        Activity screen = Robolectric.buildActivity(ThreeTradeTenderOfferActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.et_code)).setText("874001");
        TextView subject = (TextView) screen.findViewById(R.id.tvSubject);
        TextView max = (TextView) screen.findViewById(R.id.tv_ava_count);
        // Waits for both values together, since the assertions below read fields filled from
        // separate answers and a subject name alone can show before the free count.
        ScreenSteps.waitFor("the subject's name and free shares", () -> subject.length() > 0 && String.valueOf(free).equals(max.getText().toString()));
        assertEquals("医药要约", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("示例医药", subject.getText().toString());
        assertEquals("870003", ((TextView) screen.findViewById(R.id.tvSubjectCode)).getText().toString());
        assertEquals("22.50", ((TextView) screen.findViewById(R.id.tvOfferPrice)).getText().toString());
        ((EditText) screen.findViewById(R.id.et_number)).setText("300");
        ScreenSteps.tap(screen.findViewById(R.id.btn_confirm));
        ScreenSteps.confirm();
        // The prompt containing a contract number that starts with B is the only success signal
        // the test checks before reading the holdings.
        assertTrue(ScreenSteps.waitFor(() -> String.valueOf(ScreenSteps.promptText()).contains("合同号为：B")));
        // If free was 400, available must now be 100: the 300 declared are held.
        assertEquals(free - 300, ScreenSteps.demo().holdings.get("870003").available);
    }
}
