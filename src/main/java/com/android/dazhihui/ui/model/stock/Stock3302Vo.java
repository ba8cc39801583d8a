/*
 * Holds the after-hours snapshot for a StockVo: a state byte, a total, the last price, volume and
 * amount, one buy quote, one sell quote and the cancel counters. decode(byte[]) parses the packet
 * and then calls setKeChuangPoint on the StockVo. While state is 'T', it also writes the single
 * quote into the StockVo's ten-row quote table. Getters show zero counters as "--" and scale
 * cancel amounts by the StockVo unit. A debuggable build can force the state through testState or
 * fill random values through generate.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.util.NumberFormatter;
import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNumberFormat;

import java.util.Random;

public class Stock3302Vo {
    protected String tag = "KeChuang";
    public static boolean generate = false;
    public static char testState = 0;

    protected StockVo stockVo;

    private short total;
    private char state;
    private long price;
    private long volume;
    private long amount;
    private long buyPrice;
    private long buyVolume;
    private long sellPrice;
    private long sellVolume;

    private long chengJiao;
    private long buyCancelVolume;
    protected long buyCancelAmount;
    private long sellCancelVolume;
    protected long sellCancelAmount;


    public void setPrice(long price) {
        this.price = price;
    }

    public long getVolume() {
        return volume;
    }

    public long getAmount() {
        return amount;
    }

    Stock3302Vo(StockVo stockVo) {
        this.stockVo = stockVo;
        generateTestData();
    }

    /**
     * setKeChuangPoint and setAfterHoursTrading run only after a successful decode; an exception
     * skips both and returns false.
     */
    public boolean decode(byte[] data) {
        PacketReader dis = new PacketReader(data);
        boolean flag;
        try {
            decode(dis);
            flag = true;
            stockVo.setKeChuangPoint();
            setAfterHoursTrading();
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        dis.close();
        return flag;
    }

    /**
     * clear runs first, so a packet whose state is neither 'T' nor 'E' leaves the price, volume
     * and quote fields at zero. chengJiao and the cancel fields are not reset there and keep their
     * earlier values in that case.
     */
    public void decode(PacketReader dis) {
        clear();
        this.total = (short) dis.readShort();
        this.state = (char) dis.readByte();

        Functions.log(tag, "3302 total:" + total + ",state:" + state);

        // 'T': after-hours trading in progress, 'E': after-hours trading ended
        if (state == 'T' || state == 'E') {
            this.price = NumberFormatter.decodeAmount(dis.readInt());
            this.volume = dis.readPackedLong();
            this.amount = dis.readPackedLong();
            this.buyPrice = NumberFormatter.decodeAmount(dis.readInt());
            this.buyVolume = NumberFormatter.decodeAmount(dis.readInt());
            this.sellPrice = NumberFormatter.decodeAmount(dis.readInt());
            this.sellVolume = NumberFormatter.decodeAmount(dis.readInt());

            this.chengJiao = dis.readPackedLong();
            this.buyCancelVolume = NumberFormatter.decodeAmount(dis.readInt());
            this.buyCancelAmount = dis.readPackedLong();
            this.sellCancelVolume = NumberFormatter.decodeAmount(dis.readInt());
            this.sellCancelAmount = dis.readPackedLong();
        }

        // The override replaces state after parsing. It changes what the getters and
        // setAfterHoursTrading see, but not which fields were read.
        if (testState != 0 && ServerConnectionManager.getInstance().isDebuggable()) {
            state = testState;
        }
        generateTestData();
    }

    void clear() {
        price = 0;
        volume = 0;
        amount = 0;
        buyPrice = 0;
        buyVolume = 0;
        sellPrice = 0;
        sellVolume = 0;
    }

    /**
     * A negative short read from the packet counts as 0.
     */
    int getTotal() {
        return total < 0 ? 0 : total;
    }

    public void setTotal(short total) {
        this.total = total;
    }

    /**
     * Only 'T' counts as trading here; needAfterHoursTradingData also accepts 'E'.
     */
    public boolean isAfterHoursTrading() {
        return state == 'T';
    }

    public boolean needAfterHoursTradingData() {
        return state == 'T' || state == 'E';
    }

    /**
     * Reuses the StockVo's table when one exists, which then must hold at least 10 rows of 3, and
     * zeroes the price and volume of all ten rows. It then places the sell quote in row 4, or the
     * buy quote in row 5 when sell volume is zero, so at most one row carries data. Column 2 of
     * every row, zeroed rows included, gets the color of that row's price against getCp.
     */
    private void setAfterHoursTrading() {
        if (isAfterHoursTrading()) {
            int[][] data = stockVo.keChuangPanHouFiveRange;
            if (data == null) {
                data = new int[10][3];
            }
            int cp = stockVo.getCp();

            // Each pass clears one row of the upper half and its mirror in the lower half, e.g. i
            // = 0 clears rows 0 and 9.
            for (int i = 0; i < 5; i++) {
                data[i][0] = 0;
                data[i][1] = 0;
                data[9 - i][0] = 0;
                data[9 - i][1] = 0;
            }
            if (sellVolume != 0) {
                data[4][0] = (int) sellPrice;
                data[4][1] = (int) sellVolume;
            } else if (buyVolume != 0) {
                data[5][0] = (int) buyPrice;
                data[5][1] = (int) buyVolume;
            }

            for (int i = 0; i < 10; i++) {
                data[i][2] = NumberFormatter.getPriceColor(data[i][0], cp);
            }
            stockVo.keChuangPanHouFiveRange = data;
        }
    }

    /**
     * Runs only while total is 0, so a decoded packet with a non-zero total is kept. It sets total
     * to 25, state to 'T' and the price fields to random fractions of the current price.
     */
    private void generateTestData() {
        if (generate && ServerConnectionManager.getInstance().isDebuggable()) {
            if (total != 0) return;
            Random r = new Random(System.currentTimeMillis());

            total = 25;
            state = 'T';
            price = (long) (r.nextFloat() * stockVo.getZxj());
            volume = r.nextInt(1000000);
            amount = r.nextInt(1000000);

            buyPrice = (long) (r.nextFloat() * stockVo.getZxj());
            buyVolume = r.nextInt(1000000);
            sellPrice = (long) (r.nextFloat() * stockVo.getZxj());
            sellVolume = r.nextInt(1000000);
        }
    }

    /**
     * Any state other than 'T' or 'E', including 0 before any decode, gets the third label.
     */
    public String getState() {
        String s = null;
        switch (state) {
            case 'T':
                s = "盘后交易";
                break;
            case 'E':
                s = "盘后结束";
                break;
            default:
                s = "盘后未开始";
                break;
        }
        return s;
    }

    /**
     * Zero displays as "--"; the cancel getters below follow the same rule.
     */
    public String getChengJiao() {
        return chengJiao == 0 ? "--" : String.valueOf(chengJiao);
    }

    public String getBuyCancelVolume() {
        return buyCancelVolume == 0 ? "--" : String.valueOf(buyCancelVolume);
    }

    /**
     * Multiplies the raw amount by StockVo.getUnit before formatting it with a unit; 0 shows "--".
     */
    public String getBuyCancelAmount() {
        return buyCancelAmount == 0 ? "--" : StockNumberFormat.formatWithUnit(
                String.valueOf(buyCancelAmount * StockVo.getUnit(stockVo)), true);
    }

    public String getSellCancelVolume() {
        return sellCancelVolume == 0 ? "--" : String.valueOf(sellCancelVolume);
    }

    public String getSellCancelAmount() {
        return sellCancelAmount == 0 ? "--" : StockNumberFormat.formatWithUnit(
                String.valueOf(sellCancelAmount * StockVo.getUnit(stockVo)), true);
    }

    public long getBuyVolume() {
        return buyVolume;
    }
    public long getSellVolume() {
        return sellVolume;
    }

    public void setVolume(long volume) {
        this.volume = volume;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }
    public void setBuyPrice(long buyPrice) {
        this.buyPrice = buyPrice;
    }
    public void setBuyVolume(long buyVolume) {
        this.buyVolume = buyVolume;
    }
    public void setSellPrice(long sellPrice) {
        this.sellPrice = sellPrice;
    }
    public void setSellVolume(long sellVolume) {
        this.sellVolume = sellVolume;
    }
    public void setChengJiao(long chengJiao) {
        this.chengJiao = chengJiao;
    }
    public void setBuyCancelVolume(long buyCancelVolume) {
        this.buyCancelVolume = buyCancelVolume;
    }
    public void setBuyCancelAmount(long buyCancelAmount) {
        this.buyCancelAmount = buyCancelAmount;
    }
    public void setSellCancelVolume(long sellCancelVolume) {
        this.sellCancelVolume = sellCancelVolume;
    }
    public void setSellCancelAmount(long sellCancelAmount) {
        this.sellCancelAmount = sellCancelAmount;
    }
}
