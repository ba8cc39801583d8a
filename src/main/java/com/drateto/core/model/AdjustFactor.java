package com.drateto.core.model;

/**
 * One ex-rights event as the price adjusters use it: date, cash bonus, share ratio and allotment.
 */
public class AdjustFactor {
    public String date;
    public String cashAmount;
    public String shareRatio;
    public String rightsPrice;
    public String rightsRatio;
}
