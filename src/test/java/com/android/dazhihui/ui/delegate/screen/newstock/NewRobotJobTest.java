/*
 * Two flows on the new-stock robot screen. Both wait for the quota text to contain 10000 before
 * typing a code, then wait for the code's lookup to fill the screen. The booking flow books 1000
 * shares, switches to the second tab and withdraws the booking. bookings() sends a fresh 18006
 * query each time it is called, so its checks read the account's records rather than the screen.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * 新股机器人 (NewRobotTabActivity): a code typed on 缴款 brings its name, price and 最大可申购 (18012, the least of
 * what is left of the issue and the market's quota 12556); 0 shares are refused by the screen, 1000 booked (18004);
 * 撤单 lists the booking (18006) and its button withdraws it (18008).
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class NewRobotJobTest {

    @Test
    public void booksAndWithdraws() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        final NewRobotTabActivity screen = Robolectric.buildActivity(NewRobotTabActivity.class).setup().get();
        final TextView quota = (TextView) screen.findViewById(R.id.tv_sged);
        // Typing the code only after the quota has arrived keeps the lookup from running on a
        // half-loaded screen.
        waitFor("quota", () -> quota.getText().toString().contains("10000"));
        ((EditText) screen.findViewById(R.id.et_stockcode)).setText("732001");
        final TextView name = (TextView) screen.findViewById(R.id.tv_stockname);
        waitFor("lookup", () -> "示例新股".equals(name.getText().toString()));
        assertEquals("12.50", ((TextView) screen.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("最大可申购：10000", ((TextView) screen.findViewById(R.id.tv_ava_count)).getText().toString());

        EditText count = (EditText) screen.findViewById(R.id.et_count);
        count.setText("0");
        ScreenSteps.tap(screen.findViewById(R.id.btn));
        // The refusal text starts with two spaces; confirming it dismisses the dialog so the next
        // awaitDialog sees a new one.
        assertEquals("  非法的委托数量", ScreenSteps.dialogText(ScreenSteps.awaitDialog(screen)));
        ScreenSteps.confirm(ScreenSteps.dialog(screen));
        count.setText("1000");
        ScreenSteps.tap(screen.findViewById(R.id.btn));
        ScreenSteps.confirm(ScreenSteps.awaitDialog(screen));
        // The booking is checked through the query rather than the screen: one row once it is
        // accepted.
        waitFor("booked", () -> bookings().getRowCount() == 1);
        // The answer dialog is dismissed too, so it cannot be taken for the withdrawal's confirm
        // dialog later.
        ScreenSteps.confirm(ScreenSteps.awaitDialog(screen));

        ScreenSteps.tap(screen.findViewById(R.id.tradeTabBase_Tab2));
        // the pager scrolls to the page as the screen's frames are drawn
        Bitmap frame = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            screen.getWindow().getDecorView().draw(new Canvas(frame));
        }
        final ListView list = (ListView) screen.findViewById(R.id.listview);
        waitFor("the booking", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The cancel button of a freshly built row 0 starts the withdrawal; its confirm dialog
        // sends it.
        ScreenSteps.tap(ScreenSteps.row(list, 0).findViewById(R.id.cancel));
        ScreenSteps.confirm(ScreenSteps.awaitDialog(screen));
        // After withdrawal the row's "1043" reads 已撤单 while "1040" still reads 1000.
        waitFor("withdrawn", () -> "已撤单".equals(bookings().getString(0, "1043")));
        assertEquals("1000", bookings().getString(0, "1040"));
    }

    @Test
    public void fullCountFillsTheMostThatCanBeBooked() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        final NewRobotTabActivity screen = Robolectric.buildActivity(NewRobotTabActivity.class).setup().get();
        final TextView quota = (TextView) screen.findViewById(R.id.tv_sged);
        waitFor("quota", () -> quota.getText().toString().contains("10000"));
        ((EditText) screen.findViewById(R.id.et_stockcode)).setText("732001");
        final TextView most = (TextView) screen.findViewById(R.id.tv_ava_count);
        waitFor("lookup", () -> "最大可申购：10000".equals(most.getText().toString()));
        // bt_fullcount copies the shown most into the count field: "最大可申购：10000" leaves "10000".
        ScreenSteps.tap(screen.findViewById(R.id.bt_fullcount));
        assertEquals("10000", ((EditText) screen.findViewById(R.id.et_count)).getText().toString());
    }

    private static QueryResult bookings() throws InterruptedException {
        // A new query object is built on every call, so each check sees the current records.
        return TradeTestSupport.query(TradeSession.createQuery("18006").put("1214", "0"));
    }
}
