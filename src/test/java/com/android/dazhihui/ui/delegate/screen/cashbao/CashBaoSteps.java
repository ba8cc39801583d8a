package com.android.dazhihui.ui.delegate.screen.cashbao;

import static org.junit.Assert.assertTrue;

import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.TradeSession;

import java.util.Map;
import java.util.function.IntFunction;

import stubs.StandIns;
import stubs.TradeServerHandlers;
import stubs.TradeServerRecord;

/** The logged-in customer signs the cash product 000009 in full (one-key sign 12962), as the 现金宝 jobs need. */
final class CashBaoSteps {
    private CashBaoSteps() {
    }

    static void sign() throws Exception {
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("12962").put("1090", "000009").put("1115", "80000222")
                .put("6155", "1111").put("1737", "100")).isSuccess());
    }

    /** Puts a handler in place of the trade stand-in's for a function; returns the one it replaced (to put back). */
    static TradeServerHandlers.Handler answer(String functionId, TradeServerHandlers.Handler handler) throws Exception {
        TradeServerHandlers.Handler before = TradeTestSupport.currentHandler(functionId);
        StandIns.trade.getHandlers().register(functionId, handler);
        return before;
    }

    /** A list of count rows served as a server that sends 20 rows a page unless 1206 (start) and 1277 (count) ask otherwise. */
    static TradeServerHandlers.Handler pages(String functionId, int count, IntFunction<Map<String, String>> row) {
        return (r, c, s) -> {
            TradeServerRecord.Answer answer = new TradeServerRecord.Answer(functionId).put("1289", count);
            int start = r.getInt("1206", 0);
            for (int i = start; i < count && i < start + r.getInt("1277", 20); i++) {
                answer.row(row.apply(i));
            }
            return answer.build();
        };
    }
}
