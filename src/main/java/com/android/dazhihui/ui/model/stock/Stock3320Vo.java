/*
 * Holds one stock's 3320 records and the price and volume extremes used to scale them. parse reads
 * a response into historyData, splicing a later page over any overlap. It then drops push items
 * the history already covers, recomputes the extremes from history, may clear the push list, and
 * stores the returned position that getWrapRequest sends next. addPushData appends live items only
 * past lastHistoryIndex and widens the extremes as it goes. The phase checks compare the latest
 * known time with 91500, 92500 and 93000, and fall back to the last response's sign when no time
 * is known.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.util.NumberFormatter;
import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.net.PacketWriter;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds parsed history records plus pushed records. Each record is long[6]: [0] raw time, [1]
 * signed price, [2] sell/match volume, [3] buy/unmatched volume, [4] seconds since the start time,
 * [5] colour of the price against the previous close (NumberFormatter.getPriceColor).
 */
public class Stock3320Vo {
    private static final String TAG = "Stock3320Vo";
    private List<long[]> historyData;
    /**
     * Largest record[4] offset seen in parse among records with a nonzero price and a non-negative
     * offset. It stays -1 until such a record arrives, and push items at or below it are rejected
     * or removed.
     */
    private long lastHistoryIndex = -1;
    /**
     * Running maxima of record[2] and record[3]; they feed maxVolume and are reseeded from the
     * first history record in resetMaxAndMin.
     */
    private long maxMatchVol;
    private long maxPrice;
    private long maxUnmatchVol;
    /**
     * Sum of the two volume maxima, scaled by 1.1 and truncated; for example 1000 + 500 gives
     * 1650.
     */
    private long maxVolume;
    /**
     * Zero means unset: compare replaces a zero minimum with the first nonzero price it sees.
     */
    private long minPrice;
    /**
     * Position from the last parse that reached record handling, echoed in the next request. A
     * value of 0 together with sign 1 makes resetPushData empty the push list.
     */
    private int position;
    private List<long[]> pushData;
    /**
     * First byte of the last response, -1 before any response; the phase checks and
     * canRequestMoreData read it.
     */
    private int sign = -1;
    private StockVo stockVo;

    Stock3320Vo(StockVo stockVo) {
        this.stockVo = stockVo;
    }

    /**
     * Builds a new list on each call, with history before push items; the record arrays themselves
     * stay shared with this object.
     */
    public List<long[]> getTotalData() {
        List<long[]> totalData = new ArrayList();
        if (this.historyData != null) {
            totalData.addAll(this.historyData);
        }
        if (this.pushData != null) {
            totalData.addAll(this.pushData);
        }
        return totalData;
    }

    public int getHistorySize() {
        return this.historyData != null ? this.historyData.size() : 0;
    }

    public int getTotalSize() {
        int totalSize = 0;
        if (this.historyData != null) {
            totalSize = 0 + this.historyData.size();
        }
        if (this.pushData != null) {
            return totalSize + this.pushData.size();
        }
        return totalSize;
    }

    public long getMaxPrice() {
        return this.maxPrice;
    }

    public long getMinPrice() {
        return this.minPrice;
    }

    public long getMaxVolume() {
        return this.maxVolume;
    }

    /**
     * The request carries the stock code and the stored position, which is 0 before any response
     * has been parsed.
     */
    public PacketWriter getWrapRequest() {
        PacketWriter writer = new PacketWriter(3320);
        writer.writeString(this.stockVo.getCode());
        writer.writeShort(this.position);
        return writer;
    }

    /**
     * True for a known time in [91500, 92500): 92000 gives true and 92500 gives false. With no
     * time, true only when sign is 1.
     */
    public boolean isDuringAggregateAuction() {
        boolean during = true;
        long lastTime = getLastItemPushTime();
        if (lastTime == -1) {
            if (this.sign != 1) {
                during = false;
            }
            return during;
        } else if (lastTime < 91500 || lastTime >= 92500) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Uses the stock's push time once it exceeds 91500, otherwise the raw time of the newest push
     * record, otherwise -1. A push time of exactly 91500 falls through to the push list.
     */
    private long getLastItemPushTime() {
        int nowTime = this.stockVo.getPushTime();
        if (nowTime > 91500) {
            return (long) nowTime;
        }
        if (this.pushData == null || this.pushData.size() <= 0) {
            return -1;
        }
        return this.pushData.get(this.pushData.size() - 1)[0];
    }

    /**
     * True only for a time strictly between 92500 and 93000; with no time, true only when sign is
     * 2.
     */
    public boolean isAggregateAuctionEnd() {
        boolean ended = true;
        long lastTime = getLastItemPushTime();
        if (lastTime == -1) {
            if (this.sign != 2) {
                ended = false;
            }
            return ended;
        } else if (lastTime <= 92500 || lastTime >= 93000) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Has no upper bound, so any time above 92500 counts, e.g. 150000 gives true; with no time,
     * sign 2 or 3 gives true.
     */
    public boolean isAfterAggregateAuction() {
        boolean after = true;
        long lastTime = getLastItemPushTime();
        if (lastTime == -1) {
            if (this.sign != 2) {
                after = this.sign == 3;
            }
            return after;
        } else if (lastTime <= 92500) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The window [91500, 93000] includes both ends. With no time, a request is needed for sign -1,
     * 0, 1 or 2, so sign -1 yields true.
     */
    public boolean needRequest() {
        boolean need = false;
        long lastTime = getLastItemPushTime();
        if (lastTime == -1) {
            if (this.sign == -1 || this.sign == 0 || this.sign == 1 || this.sign == 2) {
                need = true;
            }
            return need;
        } else if (lastTime < 91500 || lastTime > 93000) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Uses the same inclusive window as needRequest, but with no time it shows only for sign 1 or
     * 2, not for -1 or 0.
     */
    public boolean needShow() {
        boolean show = true;
        long lastTime = getLastItemPushTime();
        if (lastTime == -1) {
            if (this.sign == 1 || this.sign == 2) {
                return true;
            }
            return false;
        } else if (lastTime < 91500 || lastTime > 93000) {
            show = false;
        }
        return show;
    }

    /**
     * Reads a sign byte, a position and a record count, then for each record an int time, a
     * sign-magnitude price and two volumes, read as fixed longs for history detail and as packed
     * longs otherwise. Returns false only when reading throws; a response without records still
     * updates sign and returns true.
     */
    public boolean parse(byte[] buffer, boolean isHistoryDetail) {
        PacketReader reader = new PacketReader(buffer);
        try {
            this.sign = reader.readByte();
            int newPosition = reader.readShort();
            int count = reader.readShort();
            int cp = this.stockVo.getCp();
            if (count > 0 && buffer.length > 5) {
                List<long[]> tmpList = new ArrayList(count);
                long startTime = 0;
                int i;
                for (i = 0; i < count; i++) {
                    long[] timeItem = new long[6];
                    long result_time = (long) reader.readInt();
                    long result_data_11 = reader.readSignMagnitude();
                    long result_sell;
                    long result_buy;
                    if (isHistoryDetail) {
                        result_sell = reader.readLong();
                        result_buy = reader.readLong();
                    } else {
                        result_sell = reader.readPackedLong();
                        result_buy = reader.readPackedLong();
                    }
                    // A time of -1 ends the list; the record's other fields were already consumed
                    // before this check.
                    if (result_time == -1) {
                        break;
                    }
                    // Every offset in this response is measured from 09:15:00 of the first
                    // record's day, so a record at 09:16:40 gets 100.
                    if (i == 0) {
                        startTime = getStartTime(result_time);
                    }
                    long absTime = result_time - startTime;
                    timeItem[0] = result_time;
                    timeItem[1] = result_data_11;
                    timeItem[2] = result_sell;
                    timeItem[3] = result_buy;
                    timeItem[4] = absTime;
                    // The price is signed, so its absolute value is compared with the stock's cp
                    // to pick the colour.
                    timeItem[5] = NumberFormatter.getPriceColor((int) Math.abs(result_data_11), cp);
                    tmpList.add(timeItem);
                    Functions.log(TAG, String.format(Locale.CHINESE, "time:%d,price:%d,vol:%d,%d,index:%d", new Object[]{Long.valueOf(result_time), Long.valueOf(result_data_11), Long.valueOf(result_sell), Long.valueOf(result_buy), Long.valueOf(timeItem[4])}));
                    if (!(result_data_11 == 0 || absTime < 0 || absTime <= this.lastHistoryIndex)) {
                        this.lastHistoryIndex = absTime;
                    }
                }
                // An empty later page leaves history, extremes, push data and position untouched.
                if (this.historyData != null && tmpList.isEmpty()) {
                    return true;
                }
                // Splices the new page in at the first stored record whose raw time matches the
                // page's first time: stored times a, b, c plus new b, d give a, b, d. Without a
                // match the page is appended.
                if (this.historyData != null) {
                    long firstHistory = tmpList.get(0)[0];
                    count = this.historyData.size();
                    i = 0;
                    while (i < count) {
                        if (firstHistory == this.historyData.get(i)[0]) {
                            break;
                        }
                        i++;
                    }
                    List<long[]> tmp = new ArrayList();
                    if (i == count) {
                        tmp.addAll(this.historyData);
                    } else {
                        tmp.addAll(this.historyData.subList(0, i));
                    }
                    tmp.addAll(tmpList);
                    this.historyData = tmp;
                } else {
                    this.historyData = tmpList;
                }
                // removeSameData must follow the lastHistoryIndex updates above. resetPushData
                // must run before position is overwritten, because it tests the previous position.
                removeSameData();
                resetMaxAndMin();
                resetPushData();
                this.position = newPosition;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            reader.close();
        }
        return true;
    }

    /**
     * Empties the push list, creating it if needed, when the previous position was 0 and the
     * response sign is 1.
     */
    private void resetPushData() {
        if (this.position == 0 && this.sign == 1) {
            if (this.pushData == null) {
                this.pushData = new ArrayList();
            } else {
                this.pushData.clear();
            }
        }
    }

    /**
     * Drops every push item up to the last one whose offset is at or below lastHistoryIndex;
     * offsets 10, 20, 30 with an index of 20 leave only 30. The kept items are a subList of the
     * previous list.
     */
    private void removeSameData() {
        if (this.pushData != null && this.lastHistoryIndex >= 0) {
            int count = this.pushData.size();
            int removeIndex = -1;
            for (int i = 0; i < count; i++) {
                if (this.pushData.get(i)[4] <= this.lastHistoryIndex) {
                    removeIndex = i;
                }
            }
            if (removeIndex != -1) {
                if (removeIndex == count - 1) {
                    this.pushData.clear();
                } else {
                    this.pushData = this.pushData.subList(removeIndex + 1, count);
                }
            }
        }
    }

    /**
     * Accepts an item when no history offset is known yet or its offset lies past it: with
     * lastHistoryIndex 120, offset 120 is rejected and 121 accepted. Extremes only widen here.
     */
    void addPushData(long[] item) {
        if (this.lastHistoryIndex == -1 || (this.lastHistoryIndex >= 0 && item[4] > this.lastHistoryIndex)) {
            if (this.pushData == null) {
                this.pushData = new ArrayList();
            }
            this.pushData.add(item);
            compare(Math.abs(item[1]), item[2], item[3]);
            this.maxVolume = (long) ((this.maxMatchVol + this.maxUnmatchVol) * 1.1f);
        }
    }

    /**
     * Zero prices never become the minimum, and a zero minimum is replaced by any nonzero price.
     */
    private void compare(long price, long matchVol, long unMatchVol) {
        if (this.maxPrice < price) {
            this.maxPrice = price;
        }
        if ((this.minPrice > price || this.minPrice == 0) && price != 0) {
            this.minPrice = price;
        }
        if (this.maxMatchVol < matchVol) {
            this.maxMatchVol = matchVol;
        }
        if (this.maxUnmatchVol < unMatchVol) {
            this.maxUnmatchVol = unMatchVol;
        }
    }

    /**
     * Recomputes from history only; push items count again only as later addPushData calls widen
     * the values. The first record seeds the maxima and the minimum directly, even when its price
     * is zero.
     */
    private void resetMaxAndMin() {
        this.maxPrice = 0;
        this.minPrice = 0;
        this.maxVolume = 0;
        if (this.historyData != null) {
            int size = this.historyData.size();
            for (int i = 0; i < size; i++) {
                long[] item = this.historyData.get(i);
                long price = Math.abs(item[1]);
                long matchVol = item[2];
                long unmatchVol = item[3];
                if (i == 0) {
                    this.maxPrice = price;
                    this.minPrice = price;
                    this.maxMatchVol = matchVol;
                    this.maxUnmatchVol = unmatchVol;
                } else {
                    compare(price, matchVol, unmatchVol);
                }
            }
            this.maxVolume = (long) ((this.maxMatchVol + this.maxUnmatchVol) * 1.1f);
        }
    }

    // 09:15:00 (GMT+8) of the given day, in seconds
    private long getStartTime(long timeStamp) {
        // Times below 1 give -1, so each offset then equals its time plus one.
        if (timeStamp < 1) {
            return -1;
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.setTimeInMillis(1000 * timeStamp);
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        // Fields 12 and 13 are Calendar.MINUTE and Calendar.SECOND; milliseconds are already zero
        // because the input was whole seconds.
        calendar.set(12, 15);
        calendar.set(13, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    public int getTotal() {
        return 601;
    }

    /**
     * True only before any response has set sign, and only for a type and market that
     * Functions.isStock accepts.
     */
    public boolean canRequestMoreData() {
        return Functions.isStock(this.stockVo.getType(), this.stockVo.getMarketType()) && this.sign == -1;
    }

    /**
     * Returns the stored array itself, or null when there is no push item.
     */
    public long[] getLatestPushItem() {
        if (this.pushData == null || this.pushData.size() <= 0) {
            return null;
        }
        return this.pushData.get(this.pushData.size() - 1);
    }
}
