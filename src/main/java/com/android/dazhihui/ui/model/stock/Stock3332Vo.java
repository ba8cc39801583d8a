/*
 * Builds 3332 list requests and converts one row of inherited SanBanYaoYue data for display. The
 * fields are written as market type, field count, start page, sort field, sort type and labels.
 * getData reads column 0 under "要约简称" and takes every colour from getColor.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.net.PacketWriter;

public class Stock3332Vo extends SanBanYaoYue {
    public Stock3332Vo() {
        super(3332);
    }

    public static PacketWriter getWrap(int marketType, int fieldNum, int sortField, int sortType, long labels, int startPage) {
        PacketWriter writer = new PacketWriter(3332);
        writer.writeShort(marketType);
        writer.writeShort(fieldNum);
        writer.writeByte(startPage);
        writer.writeByte(sortField);
        writer.writeByte(sortType);
        writer.writeLong(labels);
        return writer;
    }

    public void getData(String[] fieldArray, String[] result, int[] colorArray) {
        for (int i = 0; i < fieldArray.length; i++) {
            result[i] = getData(i == 0 ? "要约简称" : getFullName(fieldArray[i]));
            colorArray[i] = getColor(fieldArray[i]);
        }
    }
}
