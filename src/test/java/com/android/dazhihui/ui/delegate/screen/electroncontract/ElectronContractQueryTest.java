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
 * 电子合同状态查询 (TradeMenuGpNew item -> ElectronContractMenu -> ElectronContractQuiry, id_Mark 12436): the
 * contracts signed at the stand-in (a fund document signed with 12384) are listed, one row each.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class ElectronContractQueryTest {

    @Test
    public void signedContractsListed() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        for (String fund : new String[]{"000001", "000009"}) {
            assertTrue(TradeTestSupport.query(TradeSession.createQuery("12384").put("1090", fund).put("1115", "80000222")
                    .put("1800", "").put("1868", "1")).isSuccess());
        }
        ElectronContractMenu menu = Robolectric.buildActivity(ElectronContractMenu.class,
                ScreenSteps.tradeMenu(R.string.TradeMenu_ElectronContract, ElectronContractMenu.class)).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.FundMenu_ListView);
        int item = 0;
        while (!((String) list.getAdapter().getItem(item)).endsWith("." + menu.getString(R.string.ElectronContractMenu_DZHTZTCX))) {
            item++;
        }
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);

        ElectronContractQuiry query = ScreenSteps.next(menu, ElectronContractQuiry.class);
        final TableLayoutGroup table = (TableLayoutGroup) query.findViewById(R.id.entrustable_tableLayout_h);
        waitFor("contracts", () -> table.getDataModel().size() > 0);
        assertEquals(2, table.getDataModel().size());
    }
}
