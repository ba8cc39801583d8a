/*
 * The tests walk the bond business menu's forms under Robolectric and check each booking against
 * the server through direct queries. bonds() reads counts before and after an order. Through the
 * helpers, each form is used in one fixed order: max types a code and waits for the maximum to
 * replace "--", then submit enters a quantity, confirms and returns the answer dialog's text.
 * submit closes that dialog, so the same form can take the next order.
 */
package com.android.dazhihui.ui.delegate.screen.bondbusiness;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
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
 * 债券质押入库 (TradeMenuGpNew item -> BondBusinessMenu -> 质押入库 -> BondBusinessFragmentActivity, BondEntrust
 * type 1): the code fills name and price (11102) and the maximum (12124); the confirmed deposit (12462,
 * 1026=0) moves the bonds into the pledge library of the stand-in (12458); 质押出库 offers those pledged.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class BondPledgeTest {

    /** 12458's 1060 (free) or 1061 (pledged) bonds. */
    private static long bonds(String field) throws Exception {
        // Reads the field from the first row of 12458 as a long. An empty or non-numeric field
        // makes parseLong throw, which fails the test.
        return Long.parseLong(TradeTestSupport.query(TradeSession.createQuery("12458").put("1206", 0).put("1277", 20)).getString(0, field));
    }

    @Test
    public void depositFromTheMenu() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // The pledged count is read before the menu opens, so the later check can expect exactly
        // 100 more.
        long before = bonds("1061");
        BondBusinessMenu menu = Robolectric.buildActivity(BondBusinessMenu.class,
                ScreenSteps.tradeMenu(R.string.TradeMenu_BondBusiness, BondBusinessMenu.class)).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.FundMenu_ListView);
        // Position 1 must carry "2." and the deposit label, which ties the click below to the
        // deposit screen.
        assertEquals("2." + menu.getString(R.string.BondBusinessMenu_ZYRK), list.getAdapter().getItem(1));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        final BondBusinessFragmentActivity screen = ScreenSteps.next(menu, BondBusinessFragmentActivity.class);
        ((EditText) screen.findViewById(R.id.et_code)).setText("019547");
        // Typing the code starts the lookups, and the maximum field shows "--" until the answer
        // fills it.
        waitFor("maximum", () -> !((TextView) screen.findViewById(R.id.tv_count)).getText().toString().equals("--"));
        assertEquals("16国债19", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        // The deposit's maximum equals the free bonds the server reports, so the expected value
        // follows the server's state.
        assertEquals(String.valueOf(bonds("1060")), ((TextView) screen.findViewById(R.id.tv_count)).getText().toString());
        ((EditText) screen.findViewById(R.id.et_num)).setText("100");
        screen.findViewById(R.id.btn_confirm).performClick();
        CommonDialog confirm = ScreenSteps.dialog(screen);
        // The dialog text doubles as the failure message, so a mismatch shows what the
        // confirmation said.
        assertTrue(ScreenSteps.dialogText(confirm), ScreenSteps.dialogText(confirm).contains("入库数量:100"));
        ScreenSteps.confirm(confirm);
        // Waits for a dialog other than the confirmation, which is the server's answer to the
        // deposit.
        waitFor("answer", () -> ScreenSteps.dialog(screen) != null && ScreenSteps.dialog(screen) != confirm);
        assertTrue(ScreenSteps.dialogText(ScreenSteps.dialog(screen)).startsWith("委托请求提交成功。合同号为：P"));
        // 100 deposited raises the pledged count by exactly 100.
        assertEquals(before + 100, bonds("1061"));

        // 质押出库 (type 2) offers the bonds pledged (12124 "39")
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        final BondBusinessFragmentActivity out = ScreenSteps.next(menu, BondBusinessFragmentActivity.class);
        ((EditText) out.findViewById(R.id.et_code)).setText("019547");
        // The withdrawal screen's maximum must become the new pledged total, before + 100.
        waitFor("pledged", () -> String.valueOf(before + 100).equals(((TextView) out.findViewById(R.id.tv_count)).getText().toString()));
    }

    /**
     * 债券回购 (type 0) offers the standard bonds in pledge (12124 "80"): a financing above them is refused, one within
     * booked (11116 1026 2) lowers them and keeps the bonds it needs from 质押出库; 质押式逆回购 (type 3) shows GC001's day (6208) and books a lend (1026 3) that 12410 lists beside the financing.
     */
    @Test
    public void repoFinancingAndLendFromTheMenu() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // Pledges 100 bonds by a direct request, so the repo screen has standard bonds to finance
        // against.
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("12462").put("1026", 0).put("1036", "019547").put("1040", "100")).isSuccess());
        // The standard bonds available (1462) set the limit the repo form should show and enforce.
        long standard = bonds("1462");
        BondBusinessMenu menu = Robolectric.buildActivity(BondBusinessMenu.class,
                ScreenSteps.tradeMenu(R.string.TradeMenu_BondBusiness, BondBusinessMenu.class)).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.FundMenu_ListView);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        BondBusinessFragmentActivity screen = ScreenSteps.next(menu, BondBusinessFragmentActivity.class);
        // max types GC001's code; its maximum must equal the standard bonds read above.
        assertEquals(String.valueOf(standard), max(screen));
        // One unit above the limit is refused with the message for too few standard bonds.
        assertTrue(submit(screen, String.valueOf(standard + 1)).contains("质押标准券不足"));
        java.math.BigDecimal cash = ScreenSteps.demo().available();
        // Retypes the code and waits for the maximum again, so the form is filled afresh after the
        // refused order.
        max(screen);
        String financed = submit(screen, "50");
        assertTrue(financed.startsWith("委托请求提交成功。合同号为：F"));
        // Financing 50 raises available cash by 5000, which works out to 100 per unit here.
        assertEquals(0, cash.add(new java.math.BigDecimal("5000")).compareTo(ScreenSteps.demo().available()));
        // The limit shrinks by what the financing took: standard − 50.
        assertEquals(String.valueOf(standard - 50), max(screen));

        // 质押出库 (type 2) offers only the bonds the financing does not need: more is refused, the offer taken
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        final BondBusinessFragmentActivity out = ScreenSteps.next(menu, BondBusinessFragmentActivity.class);
        // The withdrawal offer for the pledged bond is what the financing leaves free.
        long free = Long.parseLong(max(out, "019547"));
        // It must be below the whole pledged count, since the financing holds part of it.
        assertTrue(free < bonds("1061"));
        // One above the offer is refused for too small a quantity available to withdraw.
        assertTrue(submit(out, String.valueOf(free + 1)).contains("可出库数量不足"));
        // Refills the form after the refusal, before the full offer is submitted.
        max(out, "019547");
        assertTrue(submit(out, String.valueOf(free)).startsWith("委托请求提交成功"));
        // After the whole offer is taken, the maximum shows "0".
        assertEquals("0", max(out, "019547"));

        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        BondBusinessFragmentActivity lend = ScreenSteps.next(menu, BondBusinessFragmentActivity.class);
        max(lend);
        // The lend screen shows GC001's term as "1" once the code's lookups are answered.
        assertEquals("1", ((TextView) lend.findViewById(R.id.tv_day)).getText().toString());
        String answer = submit(lend, "10");
        assertTrue(answer, answer.startsWith("委托请求提交成功。合同号为：R"));
        // 未到期回购查询 (12410) lists the lend and the financing beside it
        com.android.dazhihui.ui.delegate.model.QueryResult due = TradeTestSupport.query(TradeSession.createQuery("12410").put("1206", 0).put("1277", 20));
        // The contract number is the answer's text after the full-width colon; row 0 of 12410 must
        // be the lend and row 1 the financing.
        assertEquals(answer.substring(answer.indexOf("：") + 1), due.getString(0, "1042"));
        assertEquals(financed.substring(financed.indexOf("：") + 1), due.getString(1, "1042"));
    }

    /** Types GC001's code and returns the maximum the form shows. */
    private static String max(final BondBusinessFragmentActivity screen) throws Exception {
        // Uses GC001's code for the repo and lend forms.
        return max(screen, "204001");
    }

    /**
     * Sets the code and returns tv_count as soon as it no longer reads "--".
     */
    private static String max(final BondBusinessFragmentActivity screen, String code) throws Exception {
        ((EditText) screen.findViewById(R.id.et_code)).setText(code);
        final TextView max = (TextView) screen.findViewById(R.id.tv_count);
        waitFor("maximum", () -> !max.getText().toString().equals("--"));
        return max.getText().toString();
    }

    /** Confirms an order of this quantity and returns the answer shown (closed). */
    private static String submit(final BondBusinessFragmentActivity screen, String qty) throws Exception {
        ((EditText) screen.findViewById(R.id.et_num)).setText(qty);
        // The click only raises the confirmation; the order goes out when it is accepted.
        screen.findViewById(R.id.btn_confirm).performClick();
        final CommonDialog confirm = ScreenSteps.dialog(screen);
        ScreenSteps.confirm(confirm);
        // Polls for a dialog other than the confirmation, which is the answer to the order.
        waitFor("answer", () -> ScreenSteps.dialog(screen) != null && ScreenSteps.dialog(screen) != confirm);
        String text = ScreenSteps.dialogText(ScreenSteps.dialog(screen));
        // Closes the answer dialog so the next submit sees only its own dialogs.
        ScreenSteps.confirm(ScreenSteps.dialog(screen));
        return text;
    }
}
