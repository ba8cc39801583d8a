/*
 * Opens the credit-account home fragment inside a bare BaseActivity and waits for its capital
 * table to load. It then starts each sale screen from the intent that tapping its menu row fires,
 * fills the form's edit fields by position and reads the prompt the screen shows. Order matters:
 * the short sale must be accepted before the debt query is opened, because that query must come
 * back with exactly one row holding 200.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.clickItem;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.confirm;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.edits;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.press;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.promptText;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * 融券卖出 and 担保品卖出 of the credit-account page (its capital table names 币种): a collateral sale of shares the credit account does not hold
 * is refused (12134); a short sale with an empty quantity is refused by the form, then 200 borrowed shares are
 * sold (12026 "1026" 2) and the debt query (未了结融券负债, 12028) lists them.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class MarginShortSaleJobTest {

    @Test
    public void shortSaleShowsAsOpenDebt() throws Exception {
        // The demo login must succeed, or every later screen would act without a session.
        assertTrue(TradeTestSupport.loginDemo("200001", 1));
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        MarginMenuMainFragmentNew main = new MarginMenuMainFragmentNew();
        // commitNow attaches the fragment at once, so getView() is non-null below; idling the main
        // looper then runs the work the fragment posted.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, main).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        TextView currency = (TextView) main.getView().findViewById(R.id.tv_55);
        // Tapping a menu row before the currency cell reads 人民币 could act on a page whose data has
        // not arrived.
        waitFor("the capital table's 币种", () -> "人民币".equals(currency.getText().toString()));

        ScreenSteps.tap(main.getView().findViewById(R.id.ll_dbpmc));
        // getNextStartedActivity consumes the intent the tap started, so each tap must be paired
        // with exactly one such read.
        MarginCommonScreen sale = Robolectric.buildActivity(MarginCommonScreen.class, shadowOf(host).getNextStartedActivity()).setup().get();
        View form = sale.findViewById(R.id.trade_content);
        // Fields are addressed by index in this form: 0 takes the code, 1 the price, 2 the
        // quantity.
        edits(form).get(0).setText("600000");
        edits(form).get(1).setText("7.42");
        edits(form).get(2).setText("100");
        press(form, "确定");
        assertEquals("可卖数量不足", promptText());
        // Dismissing the prompt keeps it from being mistaken for the next screen's prompt.
        confirm();

        ScreenSteps.tap(main.getView().findViewById(R.id.ll_rqmc));
        Intent next = shadowOf(host).getNextStartedActivity();
        MarginCommonScreen2 screen = Robolectric.buildActivity(MarginCommonScreen2.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Unlike the collateral form, this screen's fields are searched under the whole window
        // content.
        form = screen.findViewById(android.R.id.content);
        edits(form).get(0).setText("600000");
        edits(form).get(1).setText("7.42");
        press(form, "确定");
        // The quantity at index 2 is still empty, so the form's own check stops the order; the
        // expected text starts with two full-width spaces.
        assertEquals("　　请输入委托数量。", promptText());
        confirm();
        // The same form is reused once the prompt is dismissed; only the missing quantity is
        // added.
        edits(form).get(2).setText("200");
        press(form, "确定");
        // The prompt is also passed as the failure message, so a refusal shows its actual wording.
        assertTrue(promptText(), promptText().startsWith("委托成功"));

        MarginDebtQueryMenu debts = Robolectric.buildActivity(MarginDebtQueryMenu.class).setup().get();
        clickItem((ListView) debts.findViewById(R.id.lv), debts.getString(R.string.MarginDebtQueryMenu_WLJRQFZ));
        next = shadowOf(debts).getNextStartedActivity();
        // Checking id_Mark on the started intent shows the right menu row was clicked before the
        // query screen is built from it.
        assertEquals(12028, next.getIntExtra("id_Mark", 0));
        MarginQueryActivity query = Robolectric.buildActivity(MarginQueryActivity.class, next).setup().get();
        final TableLayoutGroup table = (TableLayoutGroup) query.findViewById(R.id.tableLayout);
        // Exactly one row is expected, so any other open debt in the account would fail this wait.
        waitFor("the short debt", () -> table.getDataModel().size() == 1);
        assertTrue(Arrays.asList(table.getDataModel().get(0).values).contains("200"));
    }
}
