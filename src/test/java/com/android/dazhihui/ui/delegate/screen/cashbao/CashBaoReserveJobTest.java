/*
 * Exercises the withdrawal reservation flow and the paging of its day list. The first test books a
 * day through CashBaoReserve, then changes and withdraws that reservation through a row's popup
 * menu. It checks each step both on screen and by querying 12314 directly. The second test
 * replaces the 12318 handler with a 25-day paged answer and restores it in finally, so later tests
 * see the normal server.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.confirm;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.promptText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Collections;
import java.util.HashSet;

import stubs.StandIns;
import stubs.TradeServerHandlers;

/**
 * CashBaoMenu's 预约取款查询撤销 (CashBaoQuirys on 12314): 新增预约 opens CashBaoReserve on the days free to book
 * (12318), whose 提交 books the first (12312 1026 0); a row's 修改 changes that reservation's amount (1026 1),
 * its 撤销 withdraws it (1026 2).
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class CashBaoReserveJobTest {

    @Test
    public void reservationBookedChangedAndWithdrawn() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        CashBaoSteps.sign();
        CashBaoMenu menu = Robolectric.buildActivity(CashBaoMenu.class).setup().get();
        ScreenSteps.clickRow(menu, R.id.FundMenu_ListView, menu.getString(R.string.CashBaoMenu_YYQKCX_WithTrade));
        CashBaoQuirys list = ScreenSteps.next(menu, CashBaoQuirys.class);
        // Button01 on the list is the way into a new booking, which starts CashBaoReserve.
        ScreenSteps.tap(list.findViewById(R.id.Button01));
        final CashBaoReserve form = ScreenSteps.next(list, CashBaoReserve.class);
        ScreenSteps.waitFor("the days", () -> ((TableLayoutGroup) form.findViewById(R.id.entrustable_tableLayout)).getDataModel().size() > 0);
        // The first free day is recorded to check later that the change keeps that day.
        String day = ((TableLayoutGroup) form.findViewById(R.id.entrustable_tableLayout)).getDataModel().get(0).values[0];
        ((EditText) form.findViewById(R.id.OperateEdit)).setText("3000");
        ScreenSteps.tap(form.findViewById(R.id.Button01));
        confirm();
        assertTrue(promptText(), promptText().startsWith("预约取款已受理"));

        // The list is reopened so it is loaded again with the new reservation in it.
        ScreenSteps.clickRow(menu, R.id.FundMenu_ListView, menu.getString(R.string.CashBaoMenu_YYQKCX_WithTrade));
        list = ScreenSteps.next(menu, CashBaoQuirys.class);
        final TableLayoutGroup table = (TableLayoutGroup) list.findViewById(R.id.entrustable_tableLayout_h);
        ScreenSteps.waitFor("the reservation", () -> table.getDataModel().size() > 0);
        // The newest row is taken as the last one. With 3 rows, last is 2, and after the
        // withdrawal the count must equal 2.
        int last = table.getDataModel().size() - 1;
        ScreenSteps.tapRow(table, last);
        PopupMenu rowMenu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's click listener is called directly with the 修改 item, as a tap on the item
        // would.
        shadowOf(rowMenu).getOnMenuItemClickListener().onMenuItemClick(rowMenu.getMenu().findItem(R.id.menu_modify));
        CashBaoReserve change = ScreenSteps.next(list, CashBaoReserve.class);
        ((EditText) change.findViewById(R.id.OperateEdit)).setText("1500");
        ScreenSteps.tap(change.findViewById(R.id.Button01));
        confirm();
        assertTrue(promptText(), promptText().startsWith("预约已修改"));
        QueryResult reserved = TradeTestSupport.query(TradeSession.createQuery("12314"));
        // The server now holds 1500 for that row while its day (1287) is still the one booked, so
        // only the amount changed.
        assertEquals("1500", reserved.getString(last, "1192"));
        assertEquals(day, reserved.getString(last, "1287"));

        // The change prompt and the old popup are dismissed so the next tap opens a fresh popup
        // for getLatestPopupMenu.
        confirm("预约已修改");
        rowMenu.dismiss();
        ScreenSteps.tapRow(table, last);
        rowMenu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(rowMenu).getOnMenuItemClickListener().onMenuItemClick(rowMenu.getMenu().findItem(R.id.menu_cancel));
        confirm();
        // Withdrawal shows a confirmation first, then the 预约已撤销 prompt.
        confirm("预约已撤销");
        assertEquals(last, TradeTestSupport.query(TradeSession.createQuery("12314")).getRowCount());
    }

    @Test
    public void moreDaysLoadedPastTheFirstPage() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // 25 days free to book (12318) on a server that sends 20 a page unless asked for a start and a count
        TradeServerHandlers.Handler before = TradeTestSupport.answer("12318", TradeTestSupport.pages("12318", 25,
                i -> Collections.singletonMap("1287", String.valueOf(20300101 + i))));
        // The previous handler is saved above and put back in finally, so a failure here cannot
        // leave the paged answer in place.
        try {
            // Opens the booking form directly with a new-booking mark, without going through the
            // list.
            CashBaoReserve form = Robolectric.buildActivity(CashBaoReserve.class,
                    new Intent().putExtra("id_Mark", 0).putExtra("name_Mark", "新增预约")).setup().get();
            final TableLayoutGroup table = (TableLayoutGroup) form.findViewById(R.id.entrustable_tableLayout);
            ScreenSteps.waitFor("the first page", () -> table.getDataModel().size() == 20);
            // Scrolling far past the end asks for the next page.
            table.scrollContent(0, 100000);
            ScreenSteps.waitFor("the next page", () -> table.getDataModel().size() > 20);
            HashSet<String> days = new HashSet<>();
            for (TableLayoutGroup.TableRow2 row : table.getDataModel()) {
                days.add(row.values[0]);
            }
            assertEquals(25, table.getDataModel().size());
            // Days are 20300101 plus the index, all distinct. If the second page repeated the
            // first, the set would hold 20 while the table held 25.
            assertEquals(25, days.size());
        } finally {
            StandIns.trade.getHandlers().register("12318", before);
        }
    }
}
