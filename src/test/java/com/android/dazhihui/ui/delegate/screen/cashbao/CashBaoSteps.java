package com.android.dazhihui.ui.delegate.screen.cashbao;

import static org.junit.Assert.assertTrue;

import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.TradeSession;

/** The logged-in customer signs the cash product 000009 in full (one-key sign 12962), as the 现金宝 jobs need. */
final class CashBaoSteps {
    private CashBaoSteps() {
    }

    static void sign() throws Exception {
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("12962").put("1090", "000009").put("1115", "80000222")
                .put("6155", "1111").put("1737", "100")).isSuccess());
    }
}
