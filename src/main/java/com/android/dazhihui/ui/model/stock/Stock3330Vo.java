/*
 * Builds 3330 list requests and turns one row of inherited SanBanFaXing data into display strings
 * and colours. getWrap writes market type and field count as shorts, then start page, sort field
 * and sort type as bytes, then labels as a long, in an order that differs from the parameter
 * order.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.net.PacketWriter;

public class Stock3330Vo extends SanBanFaXing {
    public Stock3330Vo() {
        super(3330);
    }

    public static PacketWriter getWrap(int marketType, int fieldNum, int sortField, int sortType, long labels, int startPage) {
        PacketWriter writer = new PacketWriter(3330);
        writer.writeShort(marketType);
        writer.writeShort(fieldNum);
        writer.writeByte(startPage);
        writer.writeByte(sortField);
        writer.writeByte(sortType);
        writer.writeLong(labels);
        return writer;
    }

    /**
     * result and colorArray must be at least as long as fieldArray. Column 0 is always read under
     * "发行简称", whatever fieldArray[0] holds.
     */
    public void getData(String[] fieldArray, String[] result, int[] colorArray) {
        for (int i = 0; i < fieldArray.length; i++) {
            result[i] = getData(i == 0 ? "发行简称" : getFullName(fieldArray[i]));
            colorArray[i] = getColor(fieldArray[i]);
        }
    }

    @Override
    protected int getColor(String field) {
        return -8616044;
    }
}
