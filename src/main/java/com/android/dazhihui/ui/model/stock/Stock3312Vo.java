/*
 * Overrides the two cancel-amount getters inherited from Stock3302Vo so that a zero amount shows
 * "--" and any other amount goes through TextFormat.formatAmount. The constructor also sets the
 * inherited tag to "ChuangYe".
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.util.TextFormat;

public class Stock3312Vo extends Stock3302Vo {
    Stock3312Vo(StockVo stock) {
        super(stock);
        this.tag = "ChuangYe";
    }

    @Override
    public String getBuyCancelAmount() {
        return this.buyCancelAmount == 0 ? "--" : TextFormat.formatAmount(String.valueOf(this.buyCancelAmount), true);
    }

    @Override
    public String getSellCancelAmount() {
        return this.sellCancelAmount == 0 ? "--" : TextFormat.formatAmount(String.valueOf(this.sellCancelAmount), true);
    }
}
