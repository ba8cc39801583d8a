/*
 * The tests build the contract screens from CashBaoMenu clicks or an explicit Intent and drive
 * them with taps and confirm calls. Each result is checked through a 12300 query. open() ties a
 * menu item to CashBaoHandler and waits until the product code 000009 fills the form, which shows
 * that the product list has been answered. The second test wraps the server's 12306 handler to
 * record what the screen sends, then puts that handler back in a finally block.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.clickItem;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.confirm;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.promptText;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.StandIns;
import stubs.TradeServerHandlers;

/**
 * 现金宝签约 and 现金宝解约 of CashBaoMenu (CashBaoHandler 12296 / 12306): the product list (12294) fills the
 * form and its table (named by 12297), an empty amount is refused, a signed amount is the retained amount the
 * signed product (12300) shows; the cancellation takes the product off again.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class CashBaoContractJobTest {

    /** Picks the menu item and opens CashBaoHandler with the product in its form. */
    private static CashBaoHandler open(CashBaoMenu menu, int label) throws Exception {
        // Clicks the item by label, checks that it started CashBaoHandler, then builds that
        // activity from the same intent.
        clickItem((ListView) menu.findViewById(R.id.FundMenu_ListView), menu.getString(label));
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(CashBaoHandler.class.getName(), next.getComponent().getClassName());
        final CashBaoHandler form = Robolectric.buildActivity(CashBaoHandler.class, next).setup().get();
        // The code field filling in marks the form as ready for input.
        waitFor("the product in the form", () -> "000009".equals(((EditText) form.findViewById(R.id.StockCodeEdit)).getText().toString()));
        return form;
    }

    @Test
    public void signedAmountIsRetainedUntilCancelled() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // An empty Intent is enough, since the menu reads no extras here.
        CashBaoMenu menu = Robolectric.buildActivity(CashBaoMenu.class, new Intent()).setup().get();
        CashBaoHandler sign = open(menu, R.string.CashBaoMenu_XJBQY);
        // the product table shows the product (12294) under the columns of its layout (12297)
        assertEquals(Arrays.asList("示例货币A", "000009", "示例基金公司", "80000222"), Arrays.asList(
                ((TableLayoutGroup) sign.findViewById(R.id.entrustable_tableLayout)).getDataModel().get(0).data));
        ScreenSteps.tap(sign.findViewById(R.id.Button01));
        // With no amount, the tap yields this refusal, which confirm accepts.
        confirm("额度不能为空");
        ((EditText) sign.findViewById(R.id.AmountEdit)).setText("2000");
        ScreenSteps.tap(sign.findViewById(R.id.Button01));
        // Accepts the signing confirmation; the next confirm handles the check that follows it.
        confirm();
        confirm(); // the appropriateness check (22012) finds the product matches
        assertEquals("现金宝签约成功，保留金额2000元", promptText());
        // The signed product's 1737 equals the amount signed.
        assertEquals("2000", TradeTestSupport.query(TradeSession.createQuery("12300")).getString(0, "1737"));
        // Closes the success prompt before the menu is used again.
        confirm();

        CashBaoHandler cancel = open(menu, R.string.CashBaoMenu_XJBJY);
        ScreenSteps.tap(cancel.findViewById(R.id.Button01));
        confirm();
        assertEquals("现金宝解约成功", promptText());
        // After cancelling, 12300 has no rows.
        assertEquals(0, TradeTestSupport.query(TradeSession.createQuery("12300")).getRowCount());
    }

    @Test
    public void reservationScreenCancelsTheRowsProduct() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        CashBaoSteps.sign();
        // The 1800 of the signed product is what the cancellation must send.
        String signed = TradeTestSupport.query(TradeSession.createQuery("12300")).getString(0, "1800");
        // 现金宝解约 on CashBaoHandlerReservation (12306): the stand-in's answer, with the 1800 it was sent kept
        final String[] sent = new String[1];
        // The lambda refers to cancel[0], which holds the handler replaced by answer(), so each
        // request is recorded and then answered as before.
        final TradeServerHandlers.Handler[] cancel = new TradeServerHandlers.Handler[1];
        cancel[0] = TradeTestSupport.answer("12306", (r, c, s) -> {
            sent[0] = r.get("1800");
            return cancel[0].handle(r, c, s);
        });
        try {
            // The screen takes its mark and title from these extras.
            Intent intent = new Intent().putExtra("id_Mark", 12306).putExtra("name_Mark", "现金宝解约");
            final CashBaoHandlerReservation form = Robolectric.buildActivity(CashBaoHandlerReservation.class, intent).setup().get();
            waitFor("the product in the form", () -> "000009".equals(((EditText) form.findViewById(R.id.StockCodeEdit)).getText().toString()));
            ScreenSteps.tap(form.findViewById(R.id.Button01));
            confirm();
            // The success is shown as a toast, so the test polls the latest toast's text.
            waitFor("the answer", () -> "现金宝解约成功".equals(ShadowToast.getTextOfLatestToast()));
            // The cancellation carried the row's product 1800.
            assertEquals(signed, sent[0]);
        } finally {
            // Restores the replaced handler even on failure.
            StandIns.trade.getHandlers().register("12306", cancel[0]);
        }
    }
}
