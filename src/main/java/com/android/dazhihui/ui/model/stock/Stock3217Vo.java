/*
 * Decodes a fixed sequence of strings, floats and ints from a PacketReader into public fields, and
 * renders the two conversion floats as a ratio string.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.net.PacketReader;

import java.math.BigDecimal;

public class Stock3217Vo {

    public String code;
    public String name;
    public float cdr2base;
    public float base2cdr;
    public String nameISIN;
    public String baseCode;
    public String  depositoryCode;
    public String depositoryName;
    public int startDate;
    public int endDate;
    public int listDate;

    public float trusteeshipRate;
    public float dr2baseRate;
    public float base2drRate;

    /**
     * Every field is read unconditionally in this order; an exception returns false and leaves the
     * earlier fields assigned.
     */
    public boolean decode(PacketReader reader) {
        try {
            this.code = reader.readString();
            this.name = reader.readString();
            this.cdr2base = reader.readFloat();
            this.base2cdr = reader.readFloat();
            this.nameISIN = reader.readString();
            this.baseCode = reader.readString();
            this.depositoryCode = reader.readString();
            this.depositoryName = reader.readString();
            this.startDate = reader.readInt();
            this.endDate = reader.readInt();
            this.listDate = reader.readInt();
            this.trusteeshipRate = reader.readFloat();
            this.dr2baseRate = reader.readFloat();
            this.base2drRate = reader.readFloat();
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Joins the two floats as "cdr2base/base2cdr", e.g. 10.0 and 1.0 give "10/1"; if either one is
     * zero the result is "--".
     */
    public String getZh() {
        String zh ="--";
        if (base2cdr != 0 && cdr2base != 0) {
            zh = getFloatString(cdr2base) + "/" + getFloatString(base2cdr);
        }
        return zh;
    }

    /**
     * Goes through Float.toString so the BigDecimal holds the float's short decimal form. It then
     * strips trailing zeros and avoids exponent notation, e.g. 1.0E-4f becomes "0.0001" and 2.50f
     * becomes "2.5".
     */
    private String getFloatString(float f){
        return new BigDecimal(Float.toString(f)).stripTrailingZeros().toPlainString();
    }
}
