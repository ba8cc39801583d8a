/*
 * Handles the single-stock 3333 request and its response on top of SanBanYaoYue. getWrap and
 * isValid both depend on isSanBanYaoYue. decode parses content only after the header parses.
 * getDetailArray picks titles from yaoYueDirection, and getDetailResult and getDetailColor fill
 * reused arrays for the given fields.
 */
package com.android.dazhihui.ui.model.stock;

import android.content.res.Resources;

import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.net.PacketWriter;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

public class Stock3333Vo extends SanBanYaoYue {
    private int[] colors;
    private String[] result;
    private StockVo stock;

    Stock3333Vo(StockVo stock) {
        super(3333);
        this.stock = stock;
    }

    /**
     * Returns null for stocks that isSanBanYaoYue rejects; otherwise it writes the code followed
     * by the long 511.
     */
    public PacketWriter getWrap() {
        if (!isSanBanYaoYue(this.stock)) {
            return null;
        }
        PacketWriter writer = new PacketWriter(3333);
        writer.writeString(this.stock.getCode());
        writer.writeLong(511L);
        return writer;
    }

    public boolean decode(byte[] content) {
        Functions.log("SanBanYaoYue", "decode");
        PacketReader reader = new PacketReader(content);
        // A failed header returns false without reading any content.
        return !parseHeader(reader) ? false : parseContent(reader);
    }

    public boolean isValid() {
        return isSanBanYaoYue(this.stock);
    }

    /**
     * Needs both the config flag and isValid; direction 1 or 2 selects a title array with its
     * first entry removed, and any other direction gives null.
     */
    public String[] getDetailArray(Resources resources) {
        if (!AppConfig.isSupportThreeMarketStock20200107() || !isValid()) {
            return null;
        }
        if (this.yaoYueDirection == 1) {
            return removeFirst(resources.getStringArray(R.array.xinsanban_yaoyue_shougou));
        }
        if (this.yaoYueDirection == 2) {
            return removeFirst(resources.getStringArray(R.array.xinsanban_yaoyue_huigou));
        }
        return null;
    }

    /**
     * Drops the first element, so {a, b, c} becomes {b, c}; null or arrays of at most one element
     * come back as they are.
     */
    private String[] removeFirst(String[] title) {
        if (title == null || title.length <= 1) {
            return title;
        }
        String[] titleNew = new String[(title.length - 1)];
        System.arraycopy(title, 1, titleNew, 0, titleNew.length);
        return titleNew;
    }

    /**
     * The array is reused while the number of fields stays the same, so a later call overwrites
     * what an earlier caller still holds.
     */
    public String[] getDetailResult(String[] fields) {
        if (this.result == null || this.result.length != fields.length) {
            this.result = new String[fields.length];
        }
        for (int i = 0; i < fields.length; i++) {
            this.result[i] = getData(getFullName(fields[i]));
        }
        return this.result;
    }

    /**
     * Follows the same reuse rule as getDetailResult; every entry gets the fixed colour from
     * getColor below.
     */
    public int[] getDetailColor(String[] fields) {
        if (this.colors == null || this.colors.length != fields.length) {
            this.colors = new int[fields.length];
        }
        for (int i = 0; i < fields.length; i++) {
            this.colors[i] = getColor(fields[i]);
        }
        return this.colors;
    }

    @Override
    protected int getColor(String field) {
        return -8616044;
    }
}
