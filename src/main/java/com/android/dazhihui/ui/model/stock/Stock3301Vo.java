/*
 * Keeps a time-keyed series of price and cumulative-volume items for a StockVo and derives chart
 * bounds from it. decode(byte[]) reads a position and the items into the SparseArray and points
 * index at the last item. calc then recomputes the highest and lowest price, each item's volume
 * delta and the largest delta. Lookups go by array position through getItem, or by screen index
 * through getItemByScreenIndex, which shifts by the owning StockVo's getMinTotalPoint. When the
 * static generate flag is set in a debuggable build, random items are appended.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.util.NumberFormatter;
import android.util.SparseArray;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.util.Functions;

import java.util.Random;

public class Stock3301Vo {
    protected String tag = "KeChuang";
    public static boolean generate = false;

    private StockVo stockVo;

    private int position;
    private int maxPrice;
    private int minPrice;
    private int maxVol;
    private int index;

    public int getMaxVol() {
        return maxVol;
    }

    private SparseArray<Item> items;
    public void setItems(SparseArray<Item> items) {
        this.items = items;
    }

    public int getPosition() {
        return position;
    }

    public int getIndex() {
        return index;
    }

    public  int getCount(){
        return items != null ?  items.size() : 0 ;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public int getMinPrice() {
        return minPrice;
    }

    /**
     * items is still null here, so clear only sets the sentinels; generateTestData may then create
     * items.
     */
    Stock3301Vo(StockVo stockVo) {
        this.stockVo = stockVo;
        clear();
        generateTestData();
    }

    /**
     * Adds items without clearing earlier ones and stores each under its time. A repeated time
     * replaces the older item, and the SparseArray keeps its keys ascending for valueAt.
     */
    private void decode(PacketReader reader) {
        this.position = reader.readShort();
        int count = reader.readShort();

        Functions.log(tag, "3301 position:" + position + ",count:" + count);

        if (count > 0) {
            if (items == null)
                items = new SparseArray<>();
            for (int i = 0; i < count; i++) {
                Item item = new Item();
                item.time = reader.readShort();
                item.price = NumberFormatter.decodeAmount(reader.readInt());
                item.volum = reader.readPackedLong();
                items.put(item.time,item);

                Functions.log(tag, item.toString());
            }
        }
        generateTestData();
    }

    public boolean decode(byte[] data) {
        PacketReader dis = new PacketReader(data);
        boolean flag;
        try {
            decode(dis);
            if (items != null && items.size() > 0) {
                // index keeps its previous value when there are no items.
                this.index = items.size() - 1;
            }
            flag = true;
            // Skipped when decoding threw, so the bounds still come from the last successful calc.
            calc();
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        dis.close();
        return flag;
    }

    /**
     * Sets the bounds to sentinels so the first compared price replaces them; position becomes -1.
     */
    public void clear() {
        maxPrice = Integer.MIN_VALUE;
        minPrice = Integer.MAX_VALUE;

        position = -1;
        index = 0;
        maxVol = 0;
        if (items != null)
            items.clear();
    }

    /**
     * Treats volum as cumulative. Each non-zero item's delta is its volume minus the last non-zero
     * volume seen, and a zero volume gets delta 0 and leaves lastVol unchanged, e.g. volumes 100,
     * 0, 250 give deltas 100, 0, 150. With no items, the price bounds stay at Integer.MIN_VALUE
     * and Integer.MAX_VALUE and maxVol stays 0.
     */
    public void calc() {
        maxPrice = Integer.MIN_VALUE;
        minPrice = Integer.MAX_VALUE;

        maxVol = 0;

        if (items == null) return;

        long lastVol = 0;
        Item curItem;
        for (int i = 0; i < items.size () ; i++) {
            curItem = items.valueAt(i);
            if (maxPrice < curItem.price) {
                maxPrice = (int) curItem.price;
            }
            if (minPrice > curItem.price) {
                minPrice = (int) curItem.price;
            }
            if (curItem.volum == 0) {
                curItem.delta = 0;
            } else {
                if (i == 0) {
                    curItem.delta = curItem.volum;
                } else {
                    curItem.delta = curItem.volum - lastVol;
                }
                if (maxVol < curItem.delta) {
                    maxVol = (int) curItem.delta;
                }
                lastVol = curItem.volum;
            }
        }
    }

    public Item getItem(int pos) {
        if (pos >= 0 && items != null && pos < items.size()) {
            return items.valueAt(pos);
        } else {
            return null;
        }
    }

    /**
     * Screen positions from getMinTotalPoint onward map to item 0 upward, e.g. with a minimum of
     * 240 and 5 items, 242 returns item 2 and 245 returns null.
     */
    public Item getItemByScreenIndex(int index) {
        if (index >= stockVo.getMinTotalPoint() && index < stockVo.getMinTotalPoint() + getCount()) {
            return getItem(index - stockVo.getMinTotalPoint());
        } else {
            return null;
        }
    }

    /**
     * Returns 0 when the position has no item.
     */
    public int getPrice(int index) {
        Item item = getItem(index);
        return item != null ? item.getPrice() : 0;
    }


    /**
     * Appends a random number of items, fewer than the 3302 total plus 10, each at the current
     * price with a random volume, then recalculates.
     */
    private void generateTestData() {
        if (generate && ServerConnectionManager
                .getInstance().isDebuggable()) {
            Random r = new Random();
            int i = r.nextInt(stockVo.getStock3302Vo().getTotal() + 10);
            if (items == null)
                items = new SparseArray<Item>();
            for (int k = 0; k < i; k++) {
                Item item = new Item();
                item.time = items.size() + 1500;
                item.price = stockVo.getZxj();
                item.volum = r.nextInt(10000);
                items.put(item.time,item);
            }
            calc();
        }
    }

    public class Item {
        int time;
        long price;
        long volum;
        long delta;

        @Override
        public String toString() {
            return "3301 {time:" + time + ",price:" + price + ",volum:" + volum + "}";
        }

        public void setTime(int time) {
            this.time = time;
        }

        public void setPrice(long price) {
            this.price = price;
        }

        public void setVolum(long volum) {
            this.volum = volum;
        }

        public int getPrice() {
            return (int) price;
        }

        public int getTime() {
            return time;
        }

        /**
         * Integer division drops the last two digits, e.g. 1502 gives 15.
         */
        public int getMinTime() {
            return time / 100;
        }

        public int getVolumn() {
            return (int) volum;
        }

        public int getDeltaVol() {
            return (int) delta;
        }
    }

}
