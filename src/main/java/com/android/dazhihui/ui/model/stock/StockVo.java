package com.android.dazhihui.ui.model.stock;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.dazhihui.net.PacketReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The stock the chart screen shows, passed between screens as the "stock_vo" extra: name, code,
 * type and loan flag (with list texts for latest/rate/change), plus the quote data the chart
 * screen fills from the 2939 (static) and 2940 (dynamic) replies and the 33xx records it decodes.
 * Prices are the protocol's integers; getmDecimalLen() digits are decimals.
 */
public class StockVo implements Parcelable {

    private String name;
    private String code;
    private int type;
    private boolean loanable;
    private String zx;
    private String zf;
    private String zd;

    private int marketType;
    private int mDecimalLen = 2;
    private int unit = 1;
    private int cp;
    private int ztTradeValue;
    private int dtTradeValue;
    private int[] mData2939;
    private int[] data2940Deals;
    private int zxj;
    private int mOp;
    private int mUp;
    private int mDp;
    private int mVol;
    private int mTotalAmount;
    private int mNpVol;
    private int mWpVol;
    private int mXsVol;
    private int mLb;
    private int mJj;
    private int mJs;
    private int mCc;
    private int mZc;
    private int transferWay;
    private int stockExtendedStatus;
    private int pushTime;
    private int[][] minFiveRange;
    private int[][] minLevel2Range;
    private String[] detailData;
    private int[] detailDataColor;
    private String[] hkDetailData;
    private String[] moneyDetailData;
    private String[] xinSanBanDetailData;
    private static final String[] MONEY_LABELS = { "最新", "涨幅", "涨跌", "成交量", "成交额", "换手", "量比", "最高", "最低",
            "今开", "昨收", "振幅", "均价", "内盘", "外盘", "市盈率" };
    // Market values: the circulating one from 2939's circulating shares and the latest price (fillDetailData);
    // no reply of the tree gives the total shares, so the total one shows "--".
    private String circulationValue = "--";
    private String totalMarketValue = "--";
    private String jtsyl;
    private String ttmsyl;
    private boolean profit;
    private boolean voteDifference;
    private int[] hsZdNum;

    // Minute chart data.
    private int[][] minData;
    private int minLength;
    private int minTotalPoint;
    private int keChuangPoint;
    private long[] minTradeVolum;
    private int[] tradeVolum;
    private int[] minDDX;
    private int[][] minBSVol;
    private int[] minDealChaLiang;
    private List<int[]> minDealData = new ArrayList<>();
    private List<int[]> optionMinDealData = new ArrayList<>();
    private boolean storeMinDealData;
    private int minLatestColse;
    private int lastVol;
    private int keChuangXsVol;
    private Map<Integer, Integer> sanBanReferencesPriceMap;

    // K-line data.
    private int[][] kData;
    private long[] kVolData;
    private long[] kAmountData;
    private int kLineOffset;
    private int ccTag;

    public int[][] keChuangPanHouFiveRange;
    public boolean isCyb;
    public boolean isKStock;

    private Api2206 api2206Data = new Api2206();
    private Api2994 api2994Data;
    private Api2955_4416 api2955_4416Data;

    private Stock3301Vo stock3301Vo;
    private Stock3311Vo stock3311Vo;
    private Stock3302Vo stock3302Vo;
    private Stock3303Vo stock3303Vo;
    private Stock3303Vo stock3313Vo;
    private Stock3304Vo stock3304Vo;
    private Stock3304Vo stock3314Vo;
    private Stock3312Vo stock3312Vo;
    private Stock3320Vo stock3320Vo;
    private Stock3331Vo stock3331Vo;
    private Stock3333Vo stock3333Vo;

    public StockVo(String name, String code, int type, boolean loanable) {
        this.name = name;
        this.code = code;
        this.type = type;
        this.loanable = loanable;
    }

    public StockVo(String name, String code, int type, boolean loanable, String zx, String zf, String zd) {
        this(name, code, type, loanable);
        this.zx = zx;
        this.zf = zf;
        this.zd = zd;
    }

    /** 2206: sums of the plate's values. */
    public static class Api2206 {
        public int sumValue;
        public long sumCirculationValue;
    }

    /** 2994: warrant/option figures, already formatted. */
    public static class Api2994 {
        public String hideProfit;
        public String premiumPrice;
        public String priceLeverage;
    }

    /** 2955 field 4416: valuation ratios (two decimals). */
    public static class Api2955_4416 {
        public int sjl;
        public int syl;
        public int wb;
    }

    /**
     * 2939 static record: str code, str name, u8 type, u8 decimals, u16 volume unit, i32 previous
     * close, i32 rise limit, i32 fall limit, i32 circulating shares, i32 previous settlement
     * (types 5, 7, 8 and 17 use it as the reference price when non-zero). Returns false for
     * another stock's record.
     */
    public boolean decode2939(byte[] data) {
        PacketReader reader = new PacketReader(data);
        try {
            String replyCode = reader.readString();
            String replyName = reader.readString();
            if (code != null && !code.equals(replyCode)) {
                return false;
            }
            code = replyCode;
            name = replyName;
            int[] fields = new int[] { reader.readByte(), reader.readByte(), reader.readShort(), reader.readInt(),
                    reader.readInt(), reader.readInt(), reader.readInt(), reader.readInt() };
            mData2939 = fields;
            type = fields[0];
            mDecimalLen = fields[1];
            unit = fields[2] > 0 ? fields[2] : 1;
            cp = fields[3];
            if ((type == 5 || type == 7 || type == 8 || type == 17) && fields[7] != 0) {
                cp = fields[7];
            }
            ztTradeValue = fields[4];
            dtTradeValue = fields[5];
            fillDetailData();
            return true;
        } finally {
            reader.close();
        }
    }

    /**
     * 2940 dynamic record: u8 flag, i32 latest, open, high, low, volume, amount (10 000s), inner
     * volume, outer volume, volume ratio (2 decimals); when flag is 1 three more ints (average,
     * settlement, open interest); u16, u16 n, then n (price, volume) pairs: the sell levels from
     * the highest down, then the buy levels. A SH/SZ share's level volumes come in shares, as the
     * chart's book reads them (shown in hands); an index has no levels.
     */
    public void decode2940(byte[] data) {
        PacketReader reader = new PacketReader(data);
        try {
            int flag = reader.readByte();
            zxj = reader.readInt();
            mOp = reader.readInt();
            mUp = reader.readInt();
            mDp = reader.readInt();
            mVol = reader.readInt();
            mTotalAmount = reader.readInt();
            mNpVol = reader.readInt();
            mWpVol = reader.readInt();
            mLb = reader.readInt();
            if (flag == 1) {
                mJj = reader.readInt();
                mJs = reader.readInt();
                mCc = reader.readInt();
            }
            reader.readShort();
            int n = Math.max(reader.readShort(), 0);
            int[][] range = new int[n][2];
            int[] deals = new int[n * 2];
            for (int i = 0; i < n; i++) {
                range[i][0] = reader.readInt();
                range[i][1] = reader.readInt();
                deals[i * 2] = range[i][0];
                deals[i * 2 + 1] = range[i][1];
            }
            minFiveRange = range;
            // No levels (an index): null, as the chart's deal slots read "no deals".
            data2940Deals = n == 0 ? null : deals;
            fillDetailData();
        } finally {
            reader.close();
        }
    }

    /** The chart's detail rows, once both 2939 (decimals, previous close) and 2940 (the quote) are in. */
    private void fillDetailData() {
        if (mData2939 == null || minFiveRange == null) {
            return;
        }
        long floatShares = com.android.dazhihui.util.NumberFormatter.decodeAmount(mData2939[6]) * unit;
        circulationValue = floatShares == 0 || zxj == 0 ? "--"
                : com.android.dazhihui.util.Functions.formatVolume(floatShares * zxj / (long) Math.pow(10, mDecimalLen));
        // The chart's detail rows show entry 2 beside the volume: the amount.
        detailData = new String[] { format(mOp), format(mUp), mTotalAmount + "万", String.valueOf(mVol),
                format(mDp), formatScaled(mLb, 2), String.valueOf(mNpVol), String.valueOf(mWpVol) };
        // The money/index rows (minute_money_array's labels) from the same quote; one colour a row.
        moneyDetailData = new String[MONEY_LABELS.length];
        com.android.dazhihui.util.StockDetailValues.getTopValues(this, MONEY_LABELS, moneyDetailData);
        for (int i = 3; i <= 4; i++) { // 成交量, 成交额 shortened to 万/亿 for the narrow panel
            moneyDetailData[i] = com.android.dazhihui.util.Functions.formatVolume(moneyDetailData[i]);
        }
        detailDataColor = java.util.Arrays.copyOf(new int[] { color(mOp), color(mUp), 0, 0, color(mDp), 0, 0, 0 },
                MONEY_LABELS.length);
    }

    /**
     * 2942 minute line: str code, u16 points of the whole session, u16 n, then n rows (i32 time
     * HHMM, i32 price, i32 average price, i32 volume of that minute). minData keeps the rows,
     * minTradeVolum the cumulative volumes. Returns false for another stock's reply.
     */
    public boolean decode2942(byte[] data) {
        PacketReader reader = new PacketReader(data);
        try {
            String replyCode = reader.readString();
            if (code != null && !code.equals(replyCode)) {
                return false;
            }
            int total = reader.readShort();
            int n = reader.readShort();
            int[][] rows = new int[n][4];
            long[] cumulative = new long[n];
            for (int i = 0; i < n; i++) {
                for (int j = 0; j < 4; j++) {
                    rows[i][j] = reader.readInt();
                }
                cumulative[i] = (i == 0 ? 0 : cumulative[i - 1]) + rows[i][3];
            }
            minData = rows;
            minTradeVolum = cumulative;
            minLength = n;
            minTotalPoint = total;
            return true;
        } finally {
            reader.close();
        }
    }

    /**
     * 2944 K-line: str code, u8 period, u16 n, then n bars (i32 date yyyymmdd, or the time for
     * minute periods, i32 open, high, low, close, i32 volume, i32 amount in 10 000s), oldest first.
     * Returns false for another stock's reply.
     */
    public boolean decode2944(byte[] data) {
        PacketReader reader = new PacketReader(data);
        try {
            String replyCode = reader.readString();
            if (code != null && !code.equals(replyCode)) {
                return false;
            }
            reader.readByte();
            int n = reader.readShort();
            int[][] bars = new int[n][5];
            long[] volumes = new long[n];
            long[] amounts = new long[n];
            for (int i = 0; i < n; i++) {
                for (int j = 0; j < 5; j++) {
                    bars[i][j] = reader.readInt();
                }
                volumes[i] = reader.readInt() & 0xffffffffL;
                amounts[i] = reader.readInt() & 0xffffffffL;
            }
            kData = bars;
            kVolData = volumes;
            kAmountData = amounts;
            kLineOffset = Math.max(0, Math.min(kLineOffset, n - 1));
            return true;
        } finally {
            reader.close();
        }
    }

    private int color(int price) {
        if (price == 0 || cp == 0 || price == cp) {
            return 0;
        }
        return price > cp ? 1 : -1;
    }

    private String format(int price) {
        return formatScaled(price, mDecimalLen);
    }

    private static String formatScaled(int value, int decimals) {
        if (value == 0) {
            return "--";
        }
        return java.math.BigDecimal.valueOf(value, decimals).toPlainString();
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public int getType() {
        return type;
    }

    public boolean isLoanable() {
        return loanable;
    }

    public String getZx() {
        return zx;
    }

    /** Change rate as a list row shows it ("+1.25%"): from the stock's own quote once 2940 came, else the list's text. */
    public String getZf() {
        return zxj == 0 || cp == 0 ? zf : com.android.dazhihui.util.NumberFormatter.formatSignedChangeRate(zxj, cp);
    }

    public String getZd() {
        return zd;
    }

    public int getMarketType() {
        return marketType;
    }

    public int getmDecimalLen() {
        return mDecimalLen;
    }

    public void setmDecimalLen(int decimalLen) {
        this.mDecimalLen = decimalLen;
    }

    /** Shares per volume unit of the stock's volumes; 1 when no stock is given. */
    public static int getUnit(StockVo stock) {
        return stock == null ? 1 : stock.unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getCp() {
        return cp;
    }

    public void setCp(int cp) {
        this.cp = cp;
    }

    public void setZtTradeValue(int value) {
        this.ztTradeValue = value;
    }

    public void setDtTradeValue(int value) {
        this.dtTradeValue = value;
    }

    public String getRiseLimit() {
        return ztTradeValue == 0 ? "--" : format(ztTradeValue);
    }

    public String getDownLimit() {
        return dtTradeValue == 0 ? "--" : format(dtTradeValue);
    }

    public int[] getmData2939() {
        return mData2939;
    }

    public int[] get2940DealsData() {
        return data2940Deals;
    }

    public void set2940DealsData(int[] data) {
        this.data2940Deals = data;
    }

    public int getZxj() {
        return zxj;
    }

    /** Latest price as text, "--" before the first 2940 reply. */
    public String getCurrentValue() {
        return zxj == 0 ? "--" : format(zxj);
    }

    /** Change against the previous close as text. */
    public String getZsValue() {
        if (zxj == 0 || cp == 0) {
            return zd;
        }
        return java.math.BigDecimal.valueOf(zxj - cp, mDecimalLen).toPlainString();
    }

    /** Change rate in percent against the previous close, rounded as the market lists round it, e.g. "1.25"
     *  (the detail rows and lists show it); null before the quote. */
    public String getZfValue() {
        if (zxj == 0 || cp == 0) {
            return null;
        }
        return com.android.dazhihui.util.NumberFormatter.formatChangeRatio(zxj, cp);
    }

    public int getmOp() {
        return mOp;
    }

    public int getmUp() {
        return mUp;
    }

    public int getmDp() {
        return mDp;
    }

    public int getmVol() {
        return mVol;
    }

    public int getmTotalAmount() {
        return mTotalAmount;
    }

    public int getmNpVol() {
        return mNpVol;
    }

    public int getmXsVol() {
        return mXsVol;
    }

    public int getmLb() {
        return mLb;
    }

    public int getmJj() {
        return mJj;
    }

    public int getmJs() {
        return mJs;
    }

    public int getmCc() {
        return mCc;
    }

    public int getmZc() {
        return mZc;
    }

    public int getTransferWay() {
        return transferWay;
    }

    public int getStockExtendedStatus() {
        return stockExtendedStatus;
    }

    public int getPushTime() {
        return pushTime;
    }

    public int[][] getMinFiveRange() {
        return minFiveRange;
    }

    public int[][] getMinLevel2Range() {
        return minLevel2Range;
    }

    public String[] getDetailData() {
        return detailData;
    }

    public int[] getDetailDataColor() {
        return detailDataColor;
    }

    public String[] getHkDetailData() {
        return hkDetailData;
    }

    public String[] getMoneyDetailData() {
        return moneyDetailData;
    }

    public String[] getXinSanBanDetailData() {
        return xinSanBanDetailData;
    }

    public String getCirculationValue() {
        return circulationValue;
    }

    public String getTotalMarketValue() {
        return totalMarketValue;
    }

    public String getJtsyl() {
        return jtsyl;
    }

    public String getTtmsyl() {
        return ttmsyl;
    }

    public boolean isProfit() {
        return profit;
    }

    public boolean isVoteDifference() {
        return voteDifference;
    }

    public int[] getHsZdNum() {
        return hsZdNum;
    }

    public int[][] getMinData() {
        return minData;
    }

    public int getMinLength() {
        return minLength;
    }

    public int getMinTotalPoint() {
        return minTotalPoint;
    }

    public int getKeChuangPoint() {
        return keChuangPoint;
    }

    /** The after-hours (STAR market) points are those past the regular session's minutes. */
    public void setKeChuangPoint() {
        keChuangPoint = Math.max(0, minLength - minTotalPoint);
    }

    public long[] getMinTradeVolum() {
        return minTradeVolum;
    }

    /** Per-minute volumes the minute chart derived from minTradeVolum (cumulative). */
    public void setTradeVolum(int[] volumes) {
        this.tradeVolum = volumes;
    }

    public int[] getMinDDX() {
        return minDDX;
    }

    public int[][] getMinBSVol() {
        return minBSVol;
    }

    public int[] getMinDealChaLiang() {
        return minDealChaLiang;
    }

    public List<int[]> getMinDealData() {
        return minDealData;
    }

    public List<int[]> getOptionMinDealData() {
        return optionMinDealData;
    }

    public void setStoreMinDealData(boolean store) {
        this.storeMinDealData = store;
    }

    public int getMinLatestColse() {
        return minLatestColse;
    }

    public int getLastVol() {
        return lastVol;
    }

    public int getKeChuangXsVol() {
        return keChuangXsVol;
    }

    public Map<Integer, Integer> getSanBanReferencesPriceMap() {
        return sanBanReferencesPriceMap;
    }

    public int[][] getKData() {
        return kData;
    }

    public long[] getKVolData() {
        return kVolData;
    }

    public long[] getKAmountData() {
        return kAmountData;
    }

    public int getKLineOffset() {
        return kLineOffset;
    }

    /** The first K bar the chart shows (set by the K-line chart from its width). */
    public void setKLineOffset(int offset) {
        kLineOffset = offset;
    }

    public int getCCTag() {
        return ccTag;
    }

    public Api2206 getApi2206Data() {
        return api2206Data;
    }

    public Api2994 getApi2994Data() {
        return api2994Data;
    }

    public Api2955_4416 getApi2955_4416Data() {
        return api2955_4416Data;
    }

    public Stock3301Vo getStock3301Vo() {
        if (stock3301Vo == null) {
            stock3301Vo = new Stock3301Vo(this);
        }
        return stock3301Vo;
    }

    public Stock3311Vo getStock3311Vo() {
        if (stock3311Vo == null) {
            stock3311Vo = new Stock3311Vo(this);
        }
        return stock3311Vo;
    }

    public Stock3302Vo getStock3302Vo() {
        if (stock3302Vo == null) {
            stock3302Vo = new Stock3302Vo(this);
        }
        return stock3302Vo;
    }

    public Stock3303Vo getStock3303Vo() {
        if (stock3303Vo == null) {
            stock3303Vo = new Stock3303Vo(this);
        }
        return stock3303Vo;
    }

    /** 3313 records have the 3303 layout. */
    public Stock3303Vo getStock3313Vo() {
        if (stock3313Vo == null) {
            stock3313Vo = new Stock3303Vo(this);
        }
        return stock3313Vo;
    }

    public Stock3304Vo getStock3304Vo() {
        if (stock3304Vo == null) {
            stock3304Vo = new Stock3304Vo();
        }
        return stock3304Vo;
    }

    /** 3314 records (STAR market) have the 3304 layout. */
    public Stock3304Vo getStock3314Vo() {
        if (stock3314Vo == null) {
            stock3314Vo = new Stock3304Vo();
        }
        return stock3314Vo;
    }

    public Stock3312Vo getStock3312Vo() {
        if (stock3312Vo == null) {
            stock3312Vo = new Stock3312Vo(this);
        }
        return stock3312Vo;
    }

    public Stock3320Vo getStock3320Vo() {
        if (stock3320Vo == null) {
            stock3320Vo = new Stock3320Vo(this);
        }
        return stock3320Vo;
    }

    public Stock3331Vo getStock3331Vo() {
        if (stock3331Vo == null) {
            stock3331Vo = new Stock3331Vo(this);
        }
        return stock3331Vo;
    }

    public Stock3333Vo getStock3333Vo() {
        if (stock3333Vo == null) {
            stock3333Vo = new Stock3333Vo(this);
        }
        return stock3333Vo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeInt(type);
        dest.writeInt(loanable ? 1 : 0);
        dest.writeString(zx);
        dest.writeString(zf);
        dest.writeString(zd);
    }

    public static final Creator<StockVo> CREATOR = new Creator<StockVo>() {
        @Override
        public StockVo createFromParcel(Parcel in) {
            return new StockVo(in.readString(), in.readString(), in.readInt(), in.readInt() == 1, in.readString(),
                    in.readString(), in.readString());
        }

        @Override
        public StockVo[] newArray(int size) {
            return new StockVo[size];
        }
    };
}
