/*
 * Abstract model of one record decoded from a binary packet and shown as display strings looked up
 * by label. A caller runs parseHeader first, which reads the price and rate decimal counts and a
 * 64-bit presence mask, plus total and count only for protocol 3330. parseContent then reads, in
 * bit order 0 to 9, only the fields whose mask bit is set. getData maps a label string to a stored
 * value, formatting prices with priceDecimal and dates through getDate. It returns "--" for
 * anything absent, unmatched or null, and clear zeroes most per-record fields between records.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class SanBanFaXing {
    protected static final String TAG = "SanBanFaXing";
    private String biaoDiCode;
    private int count;
    private long dateEnd;
    private long dateStart;
    private String faXingCode;
    private long faXingDate;
    private long faXingJia;
    protected int faXingState;
    private long faXingVolume;
    private String faxingName;
    /**
     * Prices are held as scaled integers, and this header count of implied decimals is passed to
     * formatDecimal or used as the power of 10 to divide by.
     */
    private int priceDecimal;
    private long priceMax;
    private long priceMin;
    private int protocol;
    private int rateDecimal;
    /**
     * Presence mask from the header; only bits 0 to MAX_VALID_BIT are tested, so any higher bits
     * are ignored.
     */
    private long sign;
    private int total;
    private long volumeMax;
    private long volumeMin;
    /**
     * Highest mask bit parseContent tests; it has to match the last case parseData handles, or
     * fields would be skipped.
     */
    private static final int MAX_VALID_BIT = 9;

    SanBanFaXing(int protocol) {
        this.protocol = protocol;
    }

    /**
     * True only for a stock on a market accepted by Functions.isSanBanMarket whose first
     * getmData2939 entry is 40; a null or empty array gives false instead of an exception.
     */
    public static boolean isSanBanFaXing(StockVo stockVo) {
        int[] data2939 = stockVo.getmData2939();
        return Functions.isSanBanMarket(stockVo.getMarketType()) && data2939 != null && data2939.length > 0 && data2939[0] == 40;
    }

    public int getCount() {
        return this.count;
    }

    public int getTotal() {
        return this.total;
    }

    /**
     * Zeroes the per-record fields so a reused object does not show values from an earlier record
     * whose mask lacked those bits; faXingJia and the header values are not reset here.
     */
    protected void clear() {
        this.faXingCode = null;
        this.faxingName = null;
        this.biaoDiCode = null;
        this.faXingState = 0;
        this.faXingVolume = 0L;
        this.priceMin = 0L;
        this.priceMax = 0L;
        this.dateStart = 0L;
        this.dateEnd = 0L;
        this.volumeMin = 0L;
        this.volumeMax = 0L;
        this.faXingDate = 0L;
    }

    /**
     * Reads two single bytes and then the long mask; only protocol 3330 carries two further
     * shorts, total then count, and otherwise those keep their earlier values. Any read exception
     * is printed and reported as false.
     */
    public boolean parseHeader(PacketReader packet) {
        try {
            this.priceDecimal = packet.readByte();
            this.rateDecimal = packet.readByte();
            this.sign = packet.readLong();
            if (this.protocol == 3330) {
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
     * Must follow parseHeader on the same reader, since it tests the mask read there and the
     * fields come right after the header bytes. Fields are read in ascending bit order, so a mask
     * of 0b101001 (bits 0, 3, 5) reads the code string, then the state byte, then the minimum and
     * maximum prices. On a failed read it returns false and keeps the fields read so far.
     */
    public boolean parseContent(PacketReader packet) {
        try {
            // Each set bit of the sign mask marks a field present in the packet
            for (int i = 0; i <= MAX_VALID_BIT; i++) {
                // An int shift is enough because i stays at or below 9.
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
     * Reads the field for one mask bit. Bits 5, 6 and 7 each carry a pair of packed values with
     * the lower or starting one first, so the order of each pair's reads must stay as it is. The
     * default branch only logs and is not reached from parseContent's loop.
     */
    private void parseData(PacketReader packet, int flag) {
        switch (flag) {
            case 0:
                this.faXingCode = packet.readString();
                return;
            case 1:
                this.faxingName = packet.readString();
                return;
            case 2:
                this.biaoDiCode = packet.readString();
                return;
            case 3:
                this.faXingState = packet.readByte();
                return;
            case 4:
                // Volume is a plain long while ranges, dates and the price use the packed
                // encoding; reading one in place of the other would misalign every later field.
                this.faXingVolume = packet.readLong();
                return;
            case 5:
                this.priceMin = packet.readPackedLong();
                this.priceMax = packet.readPackedLong();
                return;
            case 6:
                this.dateStart = packet.readPackedLong();
                this.dateEnd = packet.readPackedLong();
                return;
            case 7:
                this.volumeMin = packet.readPackedLong();
                this.volumeMax = packet.readPackedLong();
                return;
            case 8:
                this.faXingDate = packet.readPackedLong();
                return;
            case 9:
                this.faXingJia = packet.readPackedLong();
                return;
            default:
                Functions.logError(TAG, "data for bit " + flag + " did not parse");
                return;
        }
    }

    /**
     * Looks up a value by its display label. An unmatched label is logged and, like a null label
     * or a field never read, gives "--". Volumes print only when positive, and the state only for
     * codes 73 and 70, so zero or any other code also shows "--".
     */
    public String getData(String name) {
        String value = "--";
        if (name != null) {
            switch (name) {
                case "\u53d1\u884c\u4ee3\u7801":
                    value = this.faXingCode;
                    break;
                case "\u53d1\u884c\u7b80\u79f0":
                    value = this.faxingName;
                    break;
                case "\u6807\u7684\u4ee3\u7801":
                case "\u6807\u7684\u5238\u4ee3\u7801":
                    value = this.biaoDiCode;
                    break;
                case "\u53d1\u884c\u72b6\u6001":
                    // Only two state codes have a label; every other state falls through with the
                    // default "--".
                    if (this.faXingState == 73) {
                        value = "\u8be2\u4ef7";
                        break;
                    }
                    if (this.faXingState == 70) {
                        value = "\u7533\u8d2d";
                    }
                    break;
                case "\u53d1\u884c\u6570\u91cf":
                    if (this.faXingVolume > 0) {
                        value = Functions.formatVolume(String.valueOf(this.faXingVolume));
                    }
                    break;
                case "\u8be2\u4ef7\u4ef7\u683c\u533a\u95f4":
                    value = NumberFormatter.formatDecimal(this.priceMin, this.priceDecimal) + " / " + NumberFormatter.formatDecimal(this.priceMax, this.priceDecimal);
                    break;
                case "\u8be2\u4ef7\u6700\u5c0f\u4ef7\u683c":
                case "\u8be2\u4ef7\u4ef7\u683c\u4e0b\u9650":
                case "\u7533\u8d2d\u4ef7\u683c\u4e0b\u9650":
                    value = NumberFormatter.formatDecimal(this.priceMin, this.priceDecimal);
                    break;
                case "\u53d1\u884c\u4ef7\u683c":
                    value = NumberFormatter.formatDecimal(this.faXingJia, this.priceDecimal);
                    break;
                case "\u8be2\u4ef7\u6700\u5927\u4ef7\u683c":
                case "\u8be2\u4ef7\u4ef7\u683c\u4e0a\u9650":
                case "\u7533\u8d2d\u4ef7\u683c\u4e0a\u9650":
                    value = NumberFormatter.formatDecimal(this.priceMax, this.priceDecimal);
                    break;
                case "\u8be2\u4ef7\u5f00\u59cb\u65e5\u671f":
                    value = getDate(this.dateStart);
                    break;
                case "\u8be2\u4ef7\u7ed3\u675f\u65e5\u671f":
                    value = getDate(this.dateEnd);
                    break;
                case "\u8be2\u4ef7\u6570\u91cf\u4e0b\u9650":
                case "\u7533\u8d2d\u6570\u91cf\u4e0b\u9650":
                    if (this.volumeMin > 0) {
                        value = Functions.formatVolume(String.valueOf(this.volumeMin));
                    }
                    break;
                case "\u8be2\u4ef7\u6570\u91cf\u4e0a\u9650":
                case "\u7533\u8d2d\u6570\u91cf\u4e0a\u9650":
                    if (this.volumeMax > 0) {
                        value = Functions.formatVolume(String.valueOf(this.volumeMax));
                    }
                    break;
                case "\u52df\u8d44\u603b\u989d":
                    // Multiplies the raw volume by the raw price and formats the product with
                    // priceDecimal, so the result keeps the price's scale.
                    if (this.faXingVolume > 0 && this.faXingJia > 0) {
                        value = NumberFormatter.formatDecimal(this.faXingVolume * this.faXingJia, this.priceDecimal);
                    }
                    break;
                case "\u52df\u8d44\u603b\u989d\u4e0a\u9650":
                    if (this.faXingVolume > 0 && this.priceMax > 0) {
                        // Divides the raw long product by 10 to the power priceDecimal and shows
                        // two decimals; e.g. volume 1000 at raw price 1250 with priceDecimal 2
                        // gives 1250000 / 100 = 12500.
                        value = NumberFormatter.formatDecimal((float) (this.faXingVolume * this.priceMax / Math.pow(10.0, this.priceDecimal)), 2);
                    }
                    break;
                case "\u52df\u8d44\u603b\u989d\u4e0b\u9650":
                    if (this.faXingVolume > 0 && this.priceMin > 0) {
                        value = NumberFormatter.formatDecimal((float) (this.faXingVolume * this.priceMin / Math.pow(10.0, this.priceDecimal)), 2);
                    }
                    break;
                case "\u53d1\u884c\u65e5\u671f":
                    value = getDate(this.faXingDate);
                    break;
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
     * Zero gives "--"; otherwise the number is read as yyyyMMdd digits and rewritten as
     * yyyy/MM/dd. A value that fails to parse is returned as its plain digits.
     */
    public String getDate(long date) {
        String result;
        if (date == 0) {
            result = "--";
        } else {
            try {
                // A formatter is created on each call, so no formatter instance is shared between
                // calls.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
                Date parsed = format.parse(String.valueOf(date));
                // Switches the same formatter to the output pattern after parsing, so the input
                // and output patterns differ.
                format.applyLocalizedPattern("yyyy/MM/dd");
                result = format.format(parsed);
            } catch (ParseException e) {
                e.printStackTrace();
                result = String.valueOf(date);
            }
        }
        return result;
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
        return getData("\u53d1\u884c\u4ee3\u7801");
    }

    /**
     * Returns the label unchanged unless a subclass overrides it.
     */
    protected String getFullName(String name) {
        return name;
    }
}
