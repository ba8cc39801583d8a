/*
 * Mutable data holder with public string fields, a color, a Rect2 bound, and an id, code and name.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.ui.widget.Rect2;

public class PlateItem {
    public String zjlr;
    public String zd;
    public String zf;
    public int color;
    public String zxj;
    public Rect2 rect;
    public int bid = 0;
    public String code = null;
    public String name = null;
}
