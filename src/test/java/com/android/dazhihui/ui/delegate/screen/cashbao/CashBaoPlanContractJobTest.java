/*
 * The test clicks the contract item by label, waits for the single unsigned row, then taps it and
 * accepts the dialog that awaitDialog returns. It presses the signing button by its text on the
 * screen that follows, and checks both the prompt and the 12302 query.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.promptText;
import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import java.util.Arrays;

/**
 * 计划资产管理计划电子合同 of CashBaoMenu (CashBaoQuirys 12382): the cash product's contract, unsigned; its row
 * confirmed opens CashBaoElectronSign, which signs it (12384); 已签电子合同查询 (12302) then holds it.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class CashBaoPlanContractJobTest {

    @Test
    public void rowOpensTheContractForSigning() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // Built without an Intent; the list is filled when the activity is built.
        CashBaoMenu menu = Robolectric.buildActivity(CashBaoMenu.class).setup().get();
        ScreenSteps.clickRow(menu, R.id.FundMenu_ListView, menu.getString(R.string.CashBaoMenu_JHZCGLJHDZHT));
        CashBaoQuirys list = ScreenSteps.next(menu, CashBaoQuirys.class);
        final TableLayoutGroup table = (TableLayoutGroup) list.findViewById(R.id.entrustable_tableLayout_h);
        // Exactly one contract row is expected, the unsigned one.
        waitFor("the contract", () -> table.getDataModel().size() == 1);
        // Only the first two columns are compared: the name and the unsigned state.
        assertEquals(Arrays.asList("示例货币A电子合同", "未签署"), Arrays.asList(table.getDataModel().get(0).data).subList(0, 2));
        ScreenSteps.tapRow(table, 0);
        // awaitDialog waits for the confirmation the row tap raises, and accepting it starts
        // CashBaoElectronSign.
        ScreenSteps.confirm(ScreenSteps.awaitDialog(list));
        CashBaoElectronSign sign = ScreenSteps.next(list, CashBaoElectronSign.class);
        // The button is found by its text in the window's views.
        ScreenSteps.press(sign.getWindow().getDecorView(), "同意并签署");
        assertEquals("签署成功", promptText());
        // 12302's first row holds the signed product's name.
        assertEquals("示例货币A", TradeTestSupport.query(TradeSession.createQuery("12302")).getString(0, "1091"));
    }
}
