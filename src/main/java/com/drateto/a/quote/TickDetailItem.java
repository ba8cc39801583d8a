/*
 * Tick with an extra index field that has no setter here; toString appends it after the base
 * tick's fields.
 */
package com.drateto.a.quote;

public class TickDetailItem extends BaseTickItem {
    private String index;

    @Override
    public String toString() {
        return super.toString() + "TickDetailItem{" +
                "index='" + index + '\'' +
                '}';
    }
}
