package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.util.NumberFormatter;

/**
 * One row of a 2990 field-set list reply (rankings, board lists, codes lists): the record MarketStockVo.decode also reads (str code, str name, u8 decimals, u8 type, i32 previous close, i32 open, i32 latest, i32 high, i32 low, i32 amount), then the fields of the mask (readFields). The listing flags stay false while the record carries none of them.
 */
public class Stock2990Vo {
    public String code;
    public String name;
    public int decLen;
    public int type;
    /** Previous close. */
    public int zshou;
    public int open;
    /** Latest price. */
    public int zx;
    public int high;
    public int low;
    /** Amount. */
    public int cje;
    /** Five-minute change (0.01 %), the mask's 0x20 field. */
    public int zsu;
    /** Volume ratio (0.01). */
    public int lb;
    /** Turnover rate (0.01 %). */
    public int hs;
    /** Fund inflow and outflow of the day. */
    public long drzjlr;
    public long drzjlc;
    /** Count of new share issues, for the board's note. */
    public int ggsm;
    public boolean isLoanable;
    public boolean gdr;
    public boolean isCDR;
    public boolean isKStock;
    public boolean isChuangYe;
    public boolean isChuangYeZhuCe;
    /** Days a repo actually occupies the money (national-debt repo lists). */
    public int actual_occupy_day;

    /** Reads one row; list is the reply's list (action/board) id and mask its field mask (readFields). */
    public void decode(PacketReader reader, int list, int mask) {
        code = reader.readString();
        name = reader.readString();
        decLen = reader.readByte();
        type = reader.readByte();
        zshou = reader.readInt();
        open = reader.readInt();
        zx = reader.readInt();
        high = reader.readInt();
        low = reader.readInt();
        cje = reader.readInt();
        readFields(reader, mask);
    }

    /**
     * The fields the mask's bits add after the record, in bit order: 0x8 i32 volume ratio, 0x10 u16
     * turnover, 0x20 i16 five-minute change (signed), 0x1000 i32 inflow and i32 outflow (packed,
     * NumberFormatter.unpackSignedLong), 0x400000 (national-debt repo lists) i32 actual_occupy_day.
     */
    public void readFields(PacketReader reader, int mask) {
        lb = (mask & 0x8) != 0 ? reader.readInt() : 0;
        hs = (mask & 0x10) != 0 ? reader.readShort() : 0;
        zsu = (mask & 0x20) != 0 ? reader.readSignedShort() : 0;
        drzjlr = (mask & 0x1000) != 0 ? NumberFormatter.unpackSignedLong(reader.readInt()) : 0;
        drzjlc = (mask & 0x1000) != 0 ? NumberFormatter.unpackSignedLong(reader.readInt()) : 0;
        if ((mask & 0x400000) != 0) {
            actual_occupy_day = reader.readInt();
        }
    }
}
