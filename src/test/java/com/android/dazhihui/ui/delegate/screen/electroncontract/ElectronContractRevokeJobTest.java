/*
 * Signs the cash contract for fund 000009 and then opens the revocable-contract query from the
 * e-contract menu. The test checks that the only listed row shows the contract's name, confirms
 * revoking it and reads the result dialog. A direct 12382 request then checks that the first row's
 * 1863 field is "0". The menu entry is found by the same numbered-label suffix match used by the
 * other e-contract tests.
 */
package com.android.dazhihui.ui.delegate.screen.electroncontract;

import static com.android.dazhihui.ui.delegate.screen.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/**
 * 电子合同可撤单查询 (ElectronContractMenu -> ElectronContractQuiry, id_Mark 12440): the signed cash contract is
 * listed by its name; its row confirmed revokes it (12348 with 1042/1800), and the cash product's contract list
 * (12382) shows it unsigned again.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class ElectronContractRevokeJobTest {

    @Test
    public void rowRevokesTheContract() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        // This signing must succeed, or the revocable list would have no row to check.
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("12384").put("1090", "000009").put("1115", "80000222")
                .put("1800", "C000009").put("1868", "C000009")).isSuccess());
        ElectronContractMenu menu = Robolectric.buildActivity(ElectronContractMenu.class,
                ScreenSteps.tradeMenu(R.string.TradeMenu_ElectronContract, ElectronContractMenu.class)).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.FundMenu_ListView);
        int item = 0;
        // Entries read "n.label", so the loop walks the adapter until an entry ends with "." plus
        // the revocable-query label.
        while (!((String) list.getAdapter().getItem(item)).endsWith("." + menu.getString(R.string.ElectronContractMenu_DZHTKCDCX))) {
            item++;
        }
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);

        ElectronContractQuiry query = ScreenSteps.next(menu, ElectronContractQuiry.class);
        final TableLayoutGroup table = (TableLayoutGroup) query.findViewById(R.id.entrustable_tableLayout_h);
        // The list arrives asynchronously; the test waits until exactly one row is in the model.
        waitFor("the contract", () -> table.getDataModel().size() == 1);
        // Column index 2 of the row's values holds the contract name.
        assertEquals("示例货币A电子合同", table.getDataModel().get(0).values[2]);
        ScreenSteps.tapRow(table, 0);
        // Tapping the row raises a confirmation, and confirming it sends the revoke request.
        ScreenSteps.confirm(ScreenSteps.awaitDialog(query));
        // The result dialog, looked up with "撤销", must read exactly "电子合同已撤销".
        assertEquals("电子合同已撤销", ScreenSteps.dialogText(query, "撤销"));
        // After the revoke, the first row of a fresh 12382 answer must carry "0" in field 1863.
        assertEquals("0", TradeTestSupport.query(TradeSession.createQuery("12382")).getString(0, "1863"));
    }
}
