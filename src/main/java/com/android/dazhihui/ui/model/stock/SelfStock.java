package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.util.NumberFormatter;

import java.math.BigDecimal;

/**
 * One row of the watchlist ("我的自选", self type 0) or of the recently browsed list (self type
 * 1), kept in the self_stock table (DatabaseManager) and refreshed from 2990 records.
 */
public class SelfStock {

    /** Rise and fall colours of the white theme. */
    public static final int UP_WHITE = 0xFFE5352D;
    public static final int DOWN_WHITE = 0xFF1A9D3F;
    private static final int UP_BLACK = 0xFFFF4D4D;
    private static final int DOWN_BLACK = 0xFF2DC76D;
    private static final int FLAT_WHITE = 0xFF333333;
    private static final int FLAT_BLACK = 0xFFCCCCCC;

    private String name;
    private String code;
    private int type;
    private int decLen = 2;
    private int closePrice;
    private int latestPrice;
    private int openPrice;
    private int highPrice;
    private int lowPrice;
    private boolean loan;
    private int bulletin;
    private int selfType;
    private int tradeVolumn;
    private int tradeNumbers;
    private boolean pingTop;
    public boolean isKStock;
    public boolean isCDR;
    public boolean gdr;

    public SelfStock() {
    }

    public SelfStock(String name, String code, int type) {
        this.name = name;
        this.code = code;
        this.type = type;
    }

    /** A row as stored in self_stock (columns name .. ping_top). */
    public SelfStock(String name, String code, int type, int decLen, int closePrice, int latestPrice, boolean loan,
            int bulletin, int selfType, int tradeVolumn, int tradeNumbers, boolean pingTop) {
        this(name, code, type);
        this.decLen = decLen;
        this.closePrice = closePrice;
        this.latestPrice = latestPrice;
        this.loan = loan;
        this.bulletin = bulletin;
        this.selfType = selfType;
        this.tradeVolumn = tradeVolumn;
        this.tradeNumbers = tradeNumbers;
        this.pingTop = pingTop;
    }

    /**
     * One 2990 record, the layout MarketStockVo.decode and the 107 index rows also read: str code,
     * str name, u8 decimals, u8 type, i32 previous close, i32 open, i32 latest, i32 high, i32 low,
     * i32 amount (10 000 yuan). version is the reply's field mask, whose fields (Stock2990Vo.readFields)
     * are read past.
     */
    public void decode(PacketReader reader, int version) {
        code = reader.readString();
        name = reader.readString();
        decLen = reader.readByte();
        type = reader.readByte();
        closePrice = reader.readInt();
        openPrice = reader.readInt();
        latestPrice = reader.readInt();
        highPrice = reader.readInt();
        lowPrice = reader.readInt();
        tradeVolumn = reader.readInt();
        new Stock2990Vo().readFields(reader, version);
    }

    /** Takes the quote fields of a fresher record of the same code. */
    public void update(SelfStock other) {
        if (other.name != null && other.name.length() > 0) {
            name = other.name;
        }
        type = other.type;
        decLen = other.decLen;
        closePrice = other.closePrice;
        latestPrice = other.latestPrice;
        openPrice = other.openPrice;
        highPrice = other.highPrice;
        lowPrice = other.lowPrice;
        tradeVolumn = other.tradeVolumn;
        tradeNumbers = other.tradeNumbers;
        loan = other.loan;
        bulletin = other.bulletin;
        isKStock = other.isKStock;
        isCDR = other.isCDR;
        gdr = other.gdr;
    }

    /** Takes a 2978 push: type, latest price. */
    public void updatePush(int type, int price) {
        this.type = type;
        if (price != 0) {
            this.latestPrice = price;
        }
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

    public int getDecLen() {
        return decLen;
    }

    public int getClosePrice() {
        return closePrice;
    }

    public int getLatestPrice() {
        return latestPrice;
    }

    public boolean isLoan() {
        return loan;
    }

    public int getBulletin() {
        return bulletin;
    }

    public int getSelfType() {
        return selfType;
    }

    public void setSelfType(int selfType) {
        this.selfType = selfType;
    }

    public int getTradeVolumn() {
        return tradeVolumn;
    }

    public int getTradeNumbers() {
        return tradeNumbers;
    }

    public boolean getPingTop() {
        return pingTop;
    }

    public void setPingTop(boolean pingTop) {
        this.pingTop = pingTop;
    }

    /** Latest minus previous close; 0 when either is missing. */
    public int compareCloseAndLatestPrice() {
        if (latestPrice == 0 || closePrice == 0) {
            return 0;
        }
        return latestPrice - closePrice;
    }

    public int getColor() {
        boolean white = ScreenState.getInstance() == ScreenState.WHITE;
        int diff = compareCloseAndLatestPrice();
        if (diff > 0) {
            return white ? UP_WHITE : UP_BLACK;
        } else if (diff < 0) {
            return white ? DOWN_WHITE : DOWN_BLACK;
        }
        return white ? FLAT_WHITE : FLAT_BLACK;
    }

    private String price(int value) {
        return value == 0 ? "--" : BigDecimal.valueOf(value, decLen).toPlainString();
    }

    private String upDown() {
        if (latestPrice == 0 || closePrice == 0) {
            return "--";
        }
        int diff = latestPrice - closePrice;
        return (diff > 0 ? "+" : "") + BigDecimal.valueOf(diff, decLen).toPlainString();
    }

    private String growthRate() {
        return NumberFormatter.formatSignedChangeRate(latestPrice, closePrice);
    }

    public String getIndexLatestPrice() {
        return price(latestPrice);
    }

    public String getIndexUpDown() {
        return upDown();
    }

    public String getIndexGrowthRate() {
        return growthRate();
    }

    public String getSelfLatestPrice() {
        return price(latestPrice);
    }

    public String getSelfUpDown() {
        return upDown();
    }

    public String getSelfGrowthRate() {
        return growthRate();
    }

    /** Amount in 10 000 yuan as text, "亿" above 10 000. */
    public String getFormatTradeVolumn() {
        if (tradeVolumn == 0) {
            return "--";
        }
        if (tradeVolumn >= 10000) {
            return BigDecimal.valueOf(tradeVolumn / 100L, 2).toPlainString() + "亿";
        }
        return tradeVolumn + "万";
    }
}
