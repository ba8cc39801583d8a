/*
 * Holds one decoded record made of three optional groups of security fields (the CDR, base and ADR
 * groups) plus a trailing integer, and turns its raw integers into display strings. decode fills
 * the fields in stream order. getyj, getyjl and getyjColor are all built from the two strings
 * returned by getzsj and getZxBase. A "--" from either of those strings therefore carries through
 * to all three results.
 */
package com.android.dazhihui.ui.model.stock;

import android.text.TextUtils;

import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.util.NumberFormatter;


public class Stock3216Vo {
    public static final int UP_COLOR_WHITE = SelfStock.UP_WHITE;
    public static final int DOWN_COLOR_WHITE = SelfStock.DOWN_WHITE;

    public String codeCDR;
    public int  cdrAdd;

    public String nameCDR;
    public int zlCDR;
    public int zxCDR;
    public int denCDR;
    public int zdfCDR;
    public int zhjgCDR;
    public   int zhblCDR;

    public String codeBase;
    public String nameBase;
    public int zxBase;
    public int denBase;
    public int zdfBase;

    public String codeADR;
    public String nameADR;
    public int zlADR;
    public int denADR;
    public int zxADR;
    public int zdfADR;
    public int zhjgADR;
    public int zhblADR;




    /**
     * Scales the stored integer down by 10000, e.g. 12345 becomes 1.2345.
     */
    public float getZhblCDR() {
        return zhblCDR/10000f;
    }

    public String getZxBase(){
        return NumberFormatter.formatDecimal(zxBase,denBase);
    }

    /**
     * Parses both strings as floats and subtracts the base from the getzsj value, e.g. "10.50" and
     * "10.00" give 0.5, which is passed to formatDecimal with 2; "--" on either side yields "--".
     */
    public String getyj() {
        String strZxj = getzsj();
        String strZxBase = getZxBase();
        String zd = "";
        if (!strZxj.equals("--") && !strZxBase.equals("--")) {
            float fZxj = Float.valueOf(strZxj);
            float fZxBase = Float.valueOf(strZxBase);
            zd += NumberFormatter.formatDecimal(fZxj - fZxBase, 2);
        } else {
            zd = "--";
        }
        return zd;
    }

    /**
     * Takes the same difference as getyj, divides it by the base and scales it to a percent before
     * appending "%", e.g. 10.50 against 10.00 gives 0.5 * 100 / 10 = 5 before formatting.
     */
    public String getyjl() {
        String bl="";
        String strZxj = getzsj();
        String strZxBase = getZxBase();
        if (strZxj.equals("--") || strZxBase.equals("--")) {
            bl = "--";
        } else {
            float fZxj = Float.valueOf(strZxj);
            float fZxBase = Float.valueOf(strZxBase);
            bl = NumberFormatter.formatDecimal((fZxj - fZxBase) * 100 / fZxBase, 2) + "%";
        }
        return bl;
    }

    /**
     * Gray for "--" or the zero string "0.00"; otherwise the up color when the string has no
     * leading minus and the down color when it has one.
     */
    public int getyjColor() {
        int color;
        String str = getyj();
        if (str.equals("--") || str.equals("0.00")) {
            color = 0xff888888;
        } else {
            if (!str.startsWith("-")) color = UP_COLOR_WHITE;
            else color = DOWN_COLOR_WHITE;
        }
        return color;
    }


    /**
     * Formats zhjgCDR, not zxCDR, with the CDR denominator.
     */
    public String getzsj() {
        return NumberFormatter.formatDecimal(zhjgCDR,denCDR);
    }



    /**
     * Each group starts with a code string, and its other fields are read only when that code is
     * non-empty, so an empty code means the next group's code follows at once; the read order must
     * match the packet layout exactly. On any exception it returns false, and the fields read
     * before the failure stay assigned.
     */
    public boolean decode(PacketReader reader){
        try {
            this.codeCDR = reader.readString();
            if (!TextUtils.isEmpty(codeCDR)) {
                this.nameCDR = reader.readString();
                this.zlCDR = reader.readInt();
                this.denCDR = reader.readByte();
                this.zxCDR = reader.readInt();
                this.zdfCDR = reader.readInt();
                this.zhjgCDR = reader.readInt();
                this.zhblCDR = reader.readInt();
            }


            this.codeBase = reader.readString();
            if (!TextUtils.isEmpty(codeBase)) {
                this.nameBase = reader.readString();
                this.denBase = reader.readByte();
                this.zxBase = reader.readInt();
                this.zdfBase = reader.readInt();
            }


            this.codeADR = reader.readString();
            if (!TextUtils.isEmpty(codeADR)){
                this.nameADR = reader.readString();
                this.zlADR = reader.readInt();
                this.denADR = reader.readByte();
                this.zxADR = reader.readInt();
                this.zdfADR = reader.readInt();
                this.zhjgADR = reader.readInt();
                this.zhblADR = reader.readInt();
            }

            // Read after all three groups whether or not they were present.
            this.cdrAdd = reader.readInt();

        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public String getAdd() {
        return String.valueOf(cdrAdd);
    }
}
