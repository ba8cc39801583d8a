/*
 * Abstract model of one record of a second packet type, decoded by mask bits and looked up by
 * display label, following the same flow as SanBanFaXing. parseHeader reads the two decimal counts
 * and the 64-bit mask, plus total and count only for protocol 3332. parseContent then reads the
 * fields for set bits 0 to 8 in ascending order. getData turns labels into strings and uses the
 * direction byte (1 or 2) to choose between the two stored offer prices. It also computes a
 * premium percentage from the chosen price and the latest price.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class SanBanYaoYue {
    protected static final String TAG = "SanBanYaoYue";
    private String biaoDiCode;
    private int count;
    private long dateEnd;
    private long dateStart;
    private long huiGouPrice;
    private long price;
    /**
     * Number of implied decimals for all three stored prices; they share one scale, which the
     * premium ratio relies on.
     */
    private int priceDecimal;
    private int protocol;
    private int rateDecimal;
    private long shouGouPrice;
    /**
     * Presence mask from the header; only bits 0 to MAX_VALID_BIT are tested.
     */
    private long sign;
    private int total;
    protected String yaoYueCode;
    /**
     * Direction byte from bit 5; getData recognises only 1 and 2 and treats anything else,
     * including the cleared 0, as unknown.
     */
    protected int yaoYueDirection;
    private String yaoYueName;
    private int yaoYueState;
    private long yaoYueVolume;
    /**
     * Highest mask bit parseContent tests; it has to match the last case in parseData.
     */
    private static final int MAX_VALID_BIT = 8;
    /**
     * Value that the first getmData2939 entry must have for isSanBanYaoYue to accept a stock.
     */
    protected static final int YAOYUE = 41;

    SanBanYaoYue(int protocol) {
        this.protocol = protocol;
    }

    public int getCount() {
        return this.count;
    }

    public int getTotal() {
        return this.total;
    }

    /**
     * False for a null or empty getmData2939 array, or for a market that Functions.isSanBanMarket
     * rejects.
     */
    public static boolean isSanBanYaoYue(StockVo stockVo) {
        int[] data2939 = stockVo.getmData2939();
        return Functions.isSanBanMarket(stockVo.getMarketType()) && data2939 != null && data2939.length > 0 && data2939[0] == YAOYUE;
    }

    /**
     * Resets the code, names, state, volume, direction and date range; the prices from bits 7 and
     * 8 are not reset, so they carry into the next record unless its mask sets those bits.
     */
    protected void clear() {
        this.yaoYueCode = null;
        this.yaoYueName = null;
        this.biaoDiCode = null;
        this.yaoYueState = 0;
        this.yaoYueVolume = 0L;
        this.yaoYueDirection = 0;
        this.dateStart = 0L;
        this.dateEnd = 0L;
    }

    /**
     * Reads two single bytes and then the long mask; only protocol 3332 adds two shorts, total
     * then count. Any read exception is printed and reported as false.
     */
    public boolean parseHeader(PacketReader packet) {
        try {
            this.priceDecimal = packet.readByte();
            this.rateDecimal = packet.readByte();
            this.sign = packet.readLong();
            if (this.protocol == 3332) {
                this.total = packet.readShort();
                this.count = packet.readShort();
                return true;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Must follow parseHeader on the same reader, since it tests the mask read there. For a mask
     * of 0x1A0 (bits 5, 7, 8) it reads the direction byte, then both offer prices, then the latest
     * price. A failed read returns false and keeps the fields read so far.
     */
    public boolean parseContent(PacketReader packet) {
        try {
            // Each set bit of the sign mask marks a field present in the packet
            for (int i = 0; i <= MAX_VALID_BIT; i++) {
                if ((this.sign & (1 << i)) != 0) {
                    parseData(packet, i);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the field for one mask bit. Bit 7's pair is stored first as shouGouPrice and then as
     * huiGouPrice, matching getData's use for directions 1 and 2. The default branch only logs and
     * is not reached from parseContent's loop.
     */
    private void parseData(PacketReader packet, int flag) {
        switch (flag) {
            case 0:
                this.yaoYueCode = packet.readString();
                return;
            case 1:
                this.yaoYueName = packet.readString();
                return;
            case 2:
                this.biaoDiCode = packet.readString();
                return;
            case 3:
                this.yaoYueState = packet.readByte();
                return;
            case 4:
                this.yaoYueVolume = packet.readLong();
                return;
            case 5:
                this.yaoYueDirection = packet.readByte();
                return;
            case 6:
                this.dateStart = packet.readPackedLong();
                this.dateEnd = packet.readPackedLong();
                return;
            case 7:
                this.shouGouPrice = packet.readPackedLong();
                this.huiGouPrice = packet.readPackedLong();
                return;
            case 8:
                this.price = packet.readPackedLong();
                return;
            default:
                Functions.logError(TAG, "data for bit " + flag + " did not parse");
                return;
        }
    }

    /**
     * Several labels map to the same value. Volumes print only when positive, and state or
     * direction text only for their known codes (84 or 70; 1 or 2); anything else, a null label or
     * an unmatched label gives "--".
     */
    public String getData(String name) {
        String value = "--";
        if (name != null) {
            switch (name) {
                case "\u8981\u7ea6\u4ee3\u7801":
                    value = this.yaoYueCode;
                    break;
                case "\u8981\u7ea6\u7b80\u79f0":
                    value = this.yaoYueName;
                    break;
                case "\u6807\u7684\u4ee3\u7801":
                case "\u6807\u7684\u5238\u4ee3\u7801":
                    value = this.biaoDiCode;
                    break;
                case "\u8981\u7ea6\u72b6\u6001":
                    if (this.yaoYueState == 84) {
                        value = "\u8981\u7ea6\u5df2\ud83d\udd50\u622a\u6b62";
                        break;
                    }
                    if (this.yaoYueState == 70) {
                        value = "\u8981\u7ea6\u6709\u6548\u671f";
                    }
                    break;
                case "\u62df\u6536\u8d2d/\u56de\u8d2d\u6570\u91cf":
                case "\u62df\u56de\u8d2d/\u6536\u8d2d\u6570\u91cf":
                case "\u62df\u6536\u8d2d\u6570\u91cf":
                case "\u62df\u56de\u8d2d\u6570\u91cf":
                case "\u8981\u7ea6\u6570\u91cf":
                    if (this.yaoYueVolume > 0) {
                        value = Functions.formatVolume(String.valueOf(this.yaoYueVolume));
                    }
                    break;
                case "\u8981\u7ea6\u65b9\u5411":
                case "\u8981\u7ea6\u7c7b\u578b":
                    if (this.yaoYueDirection == 1) {
                        value = "\u6536\u8d2d";
                        break;
                    } else if (this.yaoYueDirection == 2) {
                        value = "\u56de\u8d2d";
                        break;
                    }
                    break;
                case "\u8981\u7ea6\u5f00\u59cb\u65e5\u671f":
                    value = getDate(this.dateStart);
                    break;
                case "\u8981\u7ea6\u7ed3\u675f\u65e5\u671f":
                    value = getDate(this.dateEnd);
                    break;
                case "\u56de\u8d2d/\u6536\u8d2d\u4ef7\u683c":
                    // Direction 1 shows shouGouPrice and 2 shows huiGouPrice; any other direction
                    // leaves "--".
                    if (this.yaoYueDirection == 1) {
                        value = NumberFormatter.formatDecimal(this.shouGouPrice, this.priceDecimal);
                        break;
                    } else if (this.yaoYueDirection == 2) {
                        value = NumberFormatter.formatDecimal(this.huiGouPrice, this.priceDecimal);
                        break;
                    }
                    break;
                case "\u56de\u8d2d\u4ef7\u683c":
                    value = NumberFormatter.formatDecimal(this.huiGouPrice, this.priceDecimal);
                    break;
                case "\u6536\u8d2d\u4ef7\u683c":
                    value = NumberFormatter.formatDecimal(this.shouGouPrice, this.priceDecimal);
                    break;
                case "\u6807\u7684\u5238\u6700\u65b0\u4ef7":
                    value = NumberFormatter.formatDecimal(this.price, this.priceDecimal);
                    break;
                // Uses the offer price chosen by direction, then computes 100 * (offer - latest) /
                // latest with two decimals and a trailing "%". For example, offer 1100 and latest
                // 1000 give 100 * 100 / 1000 = 10. Both must be positive, which also rules out
                // dividing by zero.
                case "\u6ea2\u4ef7\u7387": {
                    long offerPrice = 0;
                    if (this.yaoYueDirection == 1) {
                        offerPrice = this.shouGouPrice;
                    } else if (this.yaoYueDirection == 2) {
                        offerPrice = this.huiGouPrice;
                    }
                    if (offerPrice > 0 && this.price > 0) {
                        // The difference is cast to float before scaling, so the division below is
                        // done in floating point rather than as a truncating long division.
                        float p = 100.0f * ((float) (offerPrice - this.price));
                        value = NumberFormatter.formatDecimal(p / ((float) this.price), 2) + "%";
                        break;
                    }
                    break;
                }
                default:
                    Functions.logError("PRW", "getData error, name = " + name);
                    break;
            }
        }
        if (value == null) {
            return "--";
        }
        return value;
    }

    /**
     * Gives "--" for zero and otherwise the raw digits, with no date formatting.
     */
    public String getTime(long value) {
        return value == 0 ? "--" : String.valueOf(value);
    }

    /**
     * Gives -1 for every label unless a subclass overrides it.
     */
    protected int getColor(String name) {
        return -1;
    }

    /**
     * Returns the string read from mask bit 0, or "--" when it was absent.
     */
    public String getCode() {
        return getData("\u8981\u7ea6\u4ee3\u7801");
    }

    protected String getFullName(String name) {
        return name;
    }

    /**
     * Zero gives "--". Otherwise the number is parsed as yyyyMMdd and rewritten as yyyy/MM/dd, and
     * digits that fail to parse are returned unchanged.
     */
    public String getDate(long date) {
        String result;
        if (date == 0) {
            result = "--";
        } else {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
                Date parsed = format.parse(String.valueOf(date));
                format.applyLocalizedPattern("yyyy/MM/dd");
                result = format.format(parsed);
            } catch (ParseException e) {
                e.printStackTrace();
                result = String.valueOf(date);
            }
        }
        return result;
    }
}
