package com.android.dazhihui.ui.delegate.screen.threetrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** 新三板 限价卖出 (ThreeTradeMenu -> ThreeTradeFragmentActivity -> ThreeTradeEntrustNew): the confirmed order 12526 reaches the stand-in. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class ThreeTradeEntrustJobTest {

    @Test
    public void limitSellFromTheMenu() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        ThreeTradeMenu menu = Robolectric.buildActivity(ThreeTradeMenu.class).setup().get();
        cell((ViewGroup) menu.findViewById(R.id.tl_menu), menu.getString(R.string.ThreeTradeMenu_XJMC)).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(ThreeTradeFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(22032, next.getIntExtra("id_Mark", 0));

        ThreeTradeFragmentActivity screen = Robolectric.buildActivity(ThreeTradeFragmentActivity.class, next).setup().get();
        idle();
        ((EditText) screen.findViewById(R.id.stock_code_et)).setText("830001");
        idle();
        ((EditText) screen.findViewById(R.id.stock_price_et)).setText("5.00");
        ((EditText) screen.findViewById(R.id.stock_operate_et)).setText("1000");
        assertEquals("卖出", ((TextView) screen.findViewById(R.id.operate_btn)).getText().toString());
        screen.findViewById(R.id.operate_btn).performClick();
        ScreenSteps.awaitDialog(screen).getDialog().findViewById(R.id.confirm).performClick();
        String answer = ScreenSteps.dialogText(screen, "合同号");
        assertTrue(answer, answer.contains("合同号为：B"));
        QueryResult orders = TradeTestSupport.query(TradeSession.createQuery("12600").put("1206", 0).put("1277", ""));
        assertEquals(answer.substring(answer.indexOf("：") + 1), orders.getString(0, "1042"));
        assertEquals("830001", orders.getString(0, "1036"));
        assertEquals("1000", orders.getString(0, "1040"));
        assertEquals("82", orders.getString(0, "1026"));
    }

    /** The grid cell whose label is this text. */
    private static View cell(ViewGroup table, String label) {
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                TextView text = (TextView) row.getChildAt(c).findViewById(R.id.tv_text);
                if (text != null && label.equals(text.getText().toString())) {
                    return row.getChildAt(c);
                }
            }
        }
        throw new AssertionError("no menu cell " + label);
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }
}
