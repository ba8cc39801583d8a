package com.android.dazhihui.ui.model.stock;

/**
 * A watchlist sync the user asked for, carried as the user data of the X300001 request
 * (ServerConnectionManager.sendSelfStockSync): opType 0 adds the stock code/name once the sync
 * is allowed; 1 and 2 run the 3003 sync in that direction.
 */
public class XCUpDownItem {
    private final String code;
    private final String name;
    private final int opType;

    public XCUpDownItem(String code, String name, int opType) {
        this.code = code;
        this.name = name;
        this.opType = opType;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getOpType() {
        return opType;
    }
}
