/*
 * Tick that adds a status field, two index-range fields and two deprecated bid and ask prices,
 * none with a setter here; toString appends them to the base text under longer labels.
 */
package com.drateto.a.quote;

public class TickItem extends BaseTickItem {
    @Deprecated
    private String buyingPrice;
    @Deprecated
    private String sellingPrice;
    private String amsStatus;
    private String minIndexRange;
    private String maxIndexRange;

    @Override
    public String toString() {
        return super.toString() + "TickItem{" +
                "buyingPrice='" + buyingPrice + '\'' +
                ", sellingPrice='" + sellingPrice + '\'' +
                ", AMSStatus='" + amsStatus + '\'' +
                ", minValueOfIndexRange='" + minIndexRange + '\'' +
                ", maxValueOfIndexRange='" + maxIndexRange + '\'' +
                '}';
    }
}
