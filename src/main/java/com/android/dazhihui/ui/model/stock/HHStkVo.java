package com.android.dazhihui.ui.model.stock;

/**
 * Daily quota of the 沪港通 / 深港通 southbound channel, as GgtDailyLimitView shows it: the day's
 * initial quota and the balance left, as values (initV, curV, in the quota's unit) and as display
 * texts, with the used amount's text.
 */
public class HHStkVo {
    /** 当日初始额度 */
    public long initV;
    /** 当日剩余额度 */
    public long curV;
    public String initVol;
    public String curVol;
    /** 已用额度 (text) */
    public String usedVol;
}
