package com.drateto.core;

/**
 * One tag of a quote reply's tag sections: a name with up to two values, and the index of the
 * section it came from.
 */
public class FieldTag {
    public String name;
    public String secondValue;
    public String thirdValue;
    public int section;
}
