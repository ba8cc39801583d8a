package com.android.dazhihui.ui.model.stock;

/**
 * One row of a 2990 list reply in the field layout of the HLT/CDR lists: the same record as the
 * parent, which reads it.
 */
public class Stock2955Vo extends Stock2990Vo {
}
