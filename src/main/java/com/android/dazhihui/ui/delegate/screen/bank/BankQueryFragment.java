/*
 * Fits the shared query screen to three bank query categories: 12096 gets mode 1 with a range from
 * -6 to 0, and 12092 and 12098 get mode 2.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;

/**
 * 银证转账 >> 账户查询
 *
 */
public class BankQueryFragment extends TradeNormalQueryFragment{

    @Override
    public TradeNormalQueryFragment.QueryParams configureQuery(TradeNormalQueryFragment.QueryParams queryParams) {
        switch (category) {
            case 12096: // 历史调拨流水
                queryParams.mode = 1;
                queryParams.startOffset = -6;
                queryParams.endOffset = 0;
                break;
            case 12092: // 资金账户明细
                queryParams.mode = 2;
                break;
            case 12098: // 当日调拨流水
                queryParams.mode = 2;
                break;
            default:
                break;
        }
        return queryParams;
    }

    /**
     * Field 1028 is set only for two categories: 12096 sends the integer 9 and 12098 sends an
     * empty value. Other categories pass the request through unchanged.
     */
    @Override
    public QueryResult buildRequest(QueryResult queryResult) {
        switch (category) {
            case 12096: // 历史调拨流水
                queryResult.put("1028", 9);
                break;
            case 12098: // 当日调拨流水
                queryResult.put("1028", "");
                break;
            default:
                break;
        }
        return queryResult;
    }
}
