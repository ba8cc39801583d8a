package com.android.dazhihui.ui.delegate.screen.stockoptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.db.AppSettings;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.screen.stock.TemplateActivity;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import stubs.StandIns;
import stubs.TradeB;
import stubs.TradeServerState;

/**
 * The options tab StockOptionsMenu (hosted as the app hosts a fragment page):
 * 证券锁定 (-> StockOptionsSecondVerify 12234 -> StockOptionsLockActivity): the code's name 11102 and
 * lockable count 12570 fill in, the confirmed lock 12582 moves held shares into the stand-in's locked amount;
 * 买入开仓 (-> StockOptionsPosActivity -> StockOptionsEntrustFragment): contract 12566, largest count 12570,
 * the confirmed order 12560 holds the premium at the stand-in.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class StockOptionsJobTest {

    @Test
    public void lockFromTheOptionsMenu() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // the phone registration screen keeps the registered phone here; 12234 sends it as 1203
        AppSettings.mobileLoginInfo = new String[]{TradeServerState.DEMO_PHONE, TradeServerState.DEMO_PHONE_PASSWORD};
        // the option settings are filled by nothing in the tree (their loader is absent): the plain account mode
        StockOptionsState.accountMode = "0";
        TradeServerState.Customer c = StandIns.trade.getState().login(TradeServerState.DEMO_ACCOUNT, TradeServerState.DEMO_PASSWORD);
        Intent host = new Intent().putExtra("name", StockOptionsMenu.class.getName());
        Activity tab = Robolectric.buildActivity(TemplateActivity.class, host).setup().get();
        idle();
        ListView list = (ListView) ((LinearLayout) tab.findViewById(R.id.ll_listview)).getChildAt(0);
        int item = 4;
        assertEquals(tab.getString(R.string.StockOptionsMenu_ZQSD), list.getAdapter().getItem(item));
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        Intent verify = shadowOf(tab).getNextStartedActivity();
        assertEquals(StockOptionsSecondVerify.class.getName(), verify.getComponent().getClassName());

        Activity second = Robolectric.buildActivity(StockOptionsSecondVerify.class, verify).setup().get();
        ((EditText) second.findViewById(R.id.editText2)).setText(TradeServerState.DEMO_PASSWORD);
        second.findViewById(R.id.button1).performClick();
        ScreenSteps.waitFor(() -> shadowOf(second).peekNextStartedActivity() != null);
        Intent lock = shadowOf(second).getNextStartedActivity();
        assertEquals(StockOptionsLockActivity.class.getName(), lock.getComponent().getClassName());

        StockOptionsLockActivity screen = Robolectric.buildActivity(StockOptionsLockActivity.class, lock).setup().get();
        idle();
        View page = ((StockOptionsLockFragment) screen.getCurrentFragment()).getView();
        ((EditText) page.findViewById(R.id.et_code)).setText("600000");
        EditText available = (EditText) page.findViewById(R.id.et_ava_count);
        ScreenSteps.waitFor(() -> available.getText().length() > 0);
        assertEquals("浦发银行", ((EditText) page.findViewById(R.id.et_name)).getText().toString());
        assertEquals("1000", available.getText().toString());
        ((EditText) page.findViewById(R.id.et_count)).setText("300");
        page.findViewById(R.id.btn_confirm).performClick();
        ScreenSteps.awaitDialog(screen).getDialog().findViewById(R.id.confirm).performClick();
        idle();
        String answer = ScreenSteps.dialogText(screen, "委托号");
        assertTrue(answer, answer.contains("委托号为：B"));
        assertEquals(300, TradeB.locked(c, "600000"));
        assertEquals(700, c.holdings.get("600000").available);
    }

    @Test
    public void buyOpenFromTheOptionsMenu() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        TradeServerState.Customer c = StandIns.trade.getState().login(TradeServerState.DEMO_ACCOUNT, TradeServerState.DEMO_PASSWORD);
        Intent host = new Intent().putExtra("name", StockOptionsMenu.class.getName());
        Activity tab = Robolectric.buildActivity(TemplateActivity.class, host).setup().get();
        idle();
        tab.findViewById(R.id.ll_buy).performClick();
        Intent pos = shadowOf(tab).getNextStartedActivity();
        assertEquals(StockOptionsPosActivity.class.getName(), pos.getComponent().getClassName());

        StockOptionsPosActivity screen = Robolectric.buildActivity(StockOptionsPosActivity.class, pos).setup().get();
        idle();
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.trade_content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("10000001");
        ((EditText) form.getChildAt(2)).setText("0.1500");
        TextView max = (TextView) form.getChildAt(3);
        ScreenSteps.waitFor(() -> max.getText().length() > 0);
        assertEquals("50ETF购3月2500", ((TextView) form.getChildAt(1)).getText().toString());
        assertEquals("最大可委托：66", max.getText().toString());
        ((EditText) form.getChildAt(4)).setText("2");
        form.getChildAt(5).performClick();
        ScreenSteps.awaitDialog(screen).getDialog().findViewById(R.id.confirm).performClick();
        String answer = ScreenSteps.dialogText(screen, "委托号");
        assertTrue(answer, answer.contains("委托号为：B"));
        assertEquals(0, new BigDecimal("3000").compareTo(c.frozen));
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }
}
