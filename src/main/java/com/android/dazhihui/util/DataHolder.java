/*
 * Mutable public fields type, name, code and size, defaulting to zero or empty.
 */
package com.android.dazhihui.util;

public class DataHolder {
    public int type = 0;
    public String name = "";
    public int code = 0;
    public int size = 0;
}
