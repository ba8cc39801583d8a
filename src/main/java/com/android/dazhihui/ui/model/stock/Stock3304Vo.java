/*
 * Decodes one fixed-layout packet of capital, range, day-count, volume, holder-count and four
 * signed price values. It exposes them as display strings or raw ints; decode clears the fields,
 * reads them in order and reports success.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.util.Functions;

public class Stock3304Vo {

    private float zhuCeZiBen;
    private float faXingZiBen;
    private float tongGuTongQuan;
    private int shenBaoFanWei;
    private int jiaGeTianShu;
    private int shiZhiTianShu;
    private long jiaoYiLiang;
    private long guDongRenShu;
    private int up30Price;
    private int up60Price;
    private int down30Price;
    private int down60Price;

    /**
     * Reads three floats, three shorts, two packed longs and four sign-magnitude ints, in an order
     * that must match the packet. On an exception it returns false: fields read before the failure
     * keep their new values, and the rest keep either their cleared values or, for the four price
     * fields, their earlier ones.
     */
    public boolean decode(byte[] data) {
        clear();

        PacketReader dis = new PacketReader(data);
        boolean flag = false;
        try {
            this.zhuCeZiBen = dis.readFloat();
            this.faXingZiBen = dis.readFloat();
            this.tongGuTongQuan = dis.readFloat();
            this.shenBaoFanWei = dis.readShort();
            this.jiaGeTianShu = dis.readShort();
            this.shiZhiTianShu = dis.readShort();
            this.jiaoYiLiang = dis.readPackedLong();
            this.guDongRenShu = dis.readPackedLong();
            this.up30Price = dis.readSignMagnitude();
            this.up60Price = dis.readSignMagnitude();
            this.down30Price = dis.readSignMagnitude();
            this.down60Price = dis.readSignMagnitude();


            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        dis.close();
        return flag;
    }

    /**
     * Resets every field except the four price values, which decode overwrites only if it gets
     * that far.
     */
    private void clear() {
        zhuCeZiBen = 0;
        faXingZiBen = 0;
        tongGuTongQuan = 0;
        shenBaoFanWei = 0;
        jiaGeTianShu = 0;
        shiZhiTianShu = 0;
        jiaoYiLiang = 0;
        guDongRenShu = 0;
    }

    /**
     * The float is truncated to a long before formatting, e.g. 1234.9 is passed as "1234"; 0 shows
     * "--".
     */
    public String getZhuCeZiBenStr() {
        return zhuCeZiBen == 0 ? "--" : Functions.formatVolume(String.valueOf((long)zhuCeZiBen));
    }

    public String getFaXingZiBenStr() {
        return faXingZiBen == 0 ? "--" : Functions.formatVolume(String.valueOf((long)faXingZiBen));
    }

    /**
     * Printed with String.valueOf rather than formatVolume, e.g. 2.5 gives "2.5".
     */
    public String getTongGuTongQuanStr() {
        return tongGuTongQuan == 0 ? "--" : String.valueOf(tongGuTongQuan);
    }

    /**
     * Zero shows "--" in this getter and in the count getters after it.
     */
    public String getShenBaoFanWeiStr() {
        return shenBaoFanWei == 0 ? "--" : String.valueOf(shenBaoFanWei);
    }

    public String getJiaGeTianShuStr() {
        return jiaGeTianShu == 0 ? "--" : String.valueOf(jiaGeTianShu);
    }

    public String getShiZhiTianShuStr() {
        return shiZhiTianShu == 0 ? "--" : String.valueOf(shiZhiTianShu);
    }

    public String getJiaoYiLiangStr() {
        return jiaoYiLiang == 0 ? "--" : String.valueOf(jiaoYiLiang);
    }

    public String getGuDongRenShuStr() {
        return guDongRenShu == 0 ? "--" : String.valueOf(guDongRenShu);
    }

    public void setFaXingZiBen(float faXingZiBen) {
        this.faXingZiBen = faXingZiBen;
    }

    public int getUp30Price() {
        return up30Price;
    }

    public int getUp60Price() {
        return up60Price;
    }

    public int getDown30Price() {
        return down30Price;
    }

    public int getDown60Price() {
        return down60Price;
    }
}
