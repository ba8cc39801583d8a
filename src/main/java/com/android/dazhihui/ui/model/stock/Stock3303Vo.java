/*
 * Stores per-time volume and amount items decoded from a packet and lines them up with the
 * StockVo's K-line rows. decode(byte[]) fills the SparseArray keyed by time. update then builds a
 * parallel array, so getItem(pos) returns the item for K-line row pos, or a shared empty item when
 * there is no match. clear drops both the items and the aligned array. With the static generate
 * flag set in a debuggable build, random items are created from the K-line data.
 */
package com.android.dazhihui.ui.model.stock;

import android.util.SparseArray;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.util.Functions;

import java.util.Random;

public class Stock3303Vo {
    protected String tag = "KeChuang";
    public static boolean generate = false;

    private int time;
    private int count;
    private SparseArray<Item> items;
    private Item[] array;

    private Item EMPTY = new Item();

    private StockVo stockVo;


    public int getTime() {
        return time;
    }
    public int getCount() {
        return count;
    }
    public SparseArray<Item> getItems() {
        return items;
    }
    public void setItems(SparseArray<Item> items) {
        this.items = items;
    }


    Stock3303Vo(StockVo stockVo) {
        this.stockVo = stockVo;
        generateTestData();
    }


    /**
     * Existing items are cleared only when the new count is positive, so a packet with count 0
     * leaves the previous items in place. Items with the same time replace one another.
     */
    private void decode(PacketReader dis) {
        this.count = dis.readShort();

        Functions.log(tag, "3303 count:" + count);

        if (count > 0) {
            if (items == null)
                items = new SparseArray<Item>();
            else
                items.clear();
            for (int i = 0; i < count; i++) {
                Item item = new Item();
                item.time = dis.readInt();
                item.volume = dis.readPackedLong();
                item.amount = dis.readPackedLong();
                items.put(item.time,item);
                Functions.log(tag, item.toString());
            }
        }
        generateTestData();
    }

    /**
     * update runs even when decoding failed, so the alignment is rebuilt from whatever items
     * exist.
     */
    public boolean decode(byte[] data) {
        PacketReader dis = new PacketReader(data);
        boolean flag;
        try {
            decode(dis);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        dis.close();
        update();
        return flag;
    }

    void clear() {
        this.time = 0;
        this.count = 0;
        if (items != null)
            items.clear();
        array = null;
    }

    // Maps each K-line row to the item with the same time key
    void update() {
        int[][] kData = stockVo.getKData();

        if (kData != null && items != null) {
            // The array is reallocated only when the K-line row count changes and is otherwise
            // overwritten in place. A row with no item of that time becomes null.
            if(array == null || array.length != kData.length)
                array = new Item[kData.length];
            for (int i = 0; i < kData.length; i++){
                array[i] = items.get(kData[i][0]);
            }
        }
    }

    public class Item {
        int time;
        long volume;
        long amount;

        public long getVolume() {
            return volume;
        }
        public long getAmount() {
            return amount;
        }
        public void setTime(int time) {
            this.time = time;
        }
        public void setVolume(long volume) {
            this.volume = volume;
        }
        public void setAmount(long amount) {
            this.amount = amount;
        }
        @Override
        public String toString() {
            return "3303 {time:" + time + ",volume:" + volume + ",amount:" + amount + "}";
        }
    }

    /**
     * Returns the shared EMPTY item, with zero volume and amount, before any update, past the last
     * row, or for a row without a match. EMPTY is a single instance, so a setter called on it
     * affects every such lookup.
     */
    public Item getItem(int pos) {
        if (array == null || pos >= array.length || array[pos] == null) {
            return EMPTY;
        } else {
            return array[pos];
        }
    }

    /**
     * Runs only when count is 0 and all three K-line arrays exist. It adds items for rows starting
     * at a random index, each with the row's time and random fractions of that row's amount and
     * volume.
     */
    private void generateTestData() {
        if (generate && ServerConnectionManager
                .getInstance().isDebuggable()) {
            if (count != 0)
                return;
            int[][] kData = stockVo.getKData();
            long[] kMoneyData = stockVo.getKAmountData();
            long kVolData[] = stockVo.getKVolData();
            if (kData == null || kMoneyData == null || kVolData == null)
                return;
            int size = kData.length;
            Random r = new Random(System.currentTimeMillis());
            if (items == null)
                items = new SparseArray<Item>();
            int s = r.nextInt(size);
            for (int i = s; i < r.nextInt(size); i++) {
                Item item = new Item();
                item.time = kData[i][0];
                item.amount = (long) (kMoneyData[i] * r.nextFloat());
                item.volume = (long) (kVolData[i] * r.nextFloat());

                items.put(item.time,item);
            }
        }
    }

}
