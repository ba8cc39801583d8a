package com.drateto.quote2;

/**
 * One ex-rights record of a code (one date) as AdjustFactorParser reads it from the "fq" rows.
 */
public class AdjustRecord {
    public String date;
    public String cashAmount;
    public String shareRatio;
    public String extraShareRatio;
    public String rightsPrice;
    public String rightsRatio;
    public String otherAmount;
    public String otherRatio;
}
