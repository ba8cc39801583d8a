/*
 * Counts the account's lots, opens the one-key tab, waits for three issues and raises row 2's
 * quantity to 3000 before sending the batch. The confirm dialog starts with the first issue's
 * line. The answer must report the new stock accepted with entrust number before + 1 and the bond
 * refused. The lot count must then grow by 2: three issues minus one refused.
 */
package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.widget.CommonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * 新股申购 with the new screens (SUPPORT_NEW_NEWSTOCK; TradeMenuGpNew item -> NewStockTwoMainActivity): the
 * first tab, 一键申购 (OneKeyStock), shows the quota (12556) and today's issues (12924) all checked; 申购 and
 * its dialog send one batch (18400): the bond's 3000 above its 可申购 1000 is refused, the others are subscribed.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class OneKeyStockTest {

    @Test
    public void oneKeySubscribesEveryIssue() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // The baseline is taken before the screen opens, so the later count only reflects this
        // batch.
        int before = TradeTestSupport.query(TradeSession.createQuery("12024").put("1206", 0).put("1277", "")).getRowCount();
        Intent item = ScreenSteps.tradeMenu(R.string.NewStockMenu_XGSG, NewStockTwoMainActivity.class);
        final NewStockTwoMainActivity screen = Robolectric.buildActivity(NewStockTwoMainActivity.class, item).setup().get();
        // The first tab's label must be the one_key_stock string.
        assertEquals(screen.getString(R.string.one_key_stock), ((RadioButton) screen.findViewById(R.id.tradeTabBase_Tab1)).getText().toString());
        final ListView list = (ListView) screen.findViewById(R.id.listview);
        waitFor("issues", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("5000股", ((TextView) screen.findViewById(R.id.szStockValue)).getText().toString());

        ((android.widget.EditText) list.getAdapter().getView(2, null, list).findViewById(R.id.et_num)).setText("3000");
        screen.findViewById(R.id.sendEntrust).performClick();
        CommonDialog confirm = ScreenSteps.dialog(screen);
        // The first line is name, code and 10000 separated by four spaces, ending with a newline.
        assertTrue(ScreenSteps.dialogText(confirm), ScreenSteps.dialogText(confirm).startsWith("示例新股    732001    10000\n"));
        ScreenSteps.confirm(confirm);
        waitFor("result", () -> ScreenSteps.dialog(screen) != null && ScreenSteps.dialog(screen) != confirm);
        String result = ScreenSteps.dialogText(ScreenSteps.dialog(screen));
        assertTrue(result, result.contains("示例新股(732001) 申购成功\n委托编号：" + (before + 1)));
        assertTrue(result, result.contains("示例转债(783001) 申购失败\n原因：超过可申购数量1000"));
        // Two of the three issues are kept as lots.
        assertEquals(before + 2, TradeTestSupport.query(TradeSession.createQuery("12024").put("1206", 0).put("1277", "")).getRowCount());
    }
}
