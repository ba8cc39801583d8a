package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNumberFormat;

import java.util.Arrays;

public class Stock3305Vo {
    public static final int SIGN_BUY = 0;
    public static final int SIGN_INVALID = -1;
    public static final int SIGN_SELL = 1;
    protected int count;
    private Result result;
    private int sign;
    private char state;
    protected String tag = "KeChuang";
    protected long[] vol;

    public class Result {
        public String[] buyList;
        public String[] buydata;
        public String[] sellList;
        public String[] selldata;

        private void clear() {
            this.selldata = null;
            this.sellList = null;
            this.buydata = null;
            this.buyList = null;
        }

        void generate(Stock3305Vo keChuang) {
            clear();
            if (keChuang.getCount() > 0) {
                String[] dataStatus;
                if (keChuang.sign == 0) {
                    this.buydata = new String[0];
                    this.buyList = new String[Stock3305Vo.this.count];
                    dataStatus = this.buyList;
                    Stock3305Vo.this.fillVol(keChuang, dataStatus);
                } else if (keChuang.sign == 1) {
                    this.selldata = new String[0];
                    this.sellList = new String[Stock3305Vo.this.count];
                    dataStatus = this.sellList;
                    Stock3305Vo.this.fillVol(keChuang, dataStatus);
                }
            }
        }
    }

    public boolean decode(byte[] buffer) {
        boolean result = false;
        clear();
        PacketReader reader = new PacketReader(buffer);
        try {
            this.state = (char) reader.readByte();
            this.sign = reader.readByte();
            this.count = (int) reader.readPackedLong();
            Functions.log(this.tag, "3305 state:" + this.state + ",sign:" + this.sign + ",count:" + this.count);
            if (this.count > 0) {
                this.vol = new long[this.count];
                for (int i = 0; i < this.count; i++) {
                    this.vol[i] = reader.readPackedLong();
                }
                Functions.log(this.tag, "3305 " + Arrays.toString(this.vol));
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        reader.close();
        return result;
    }

    private void clear() {
        this.state = '\u0000';
        this.sign = -1;
        this.count = 0;
        this.vol = null;
    }

    public int getCount() {
        return isAfterHoursTradeTime() ? this.count : 0;
    }

    public int getSign() {
        return this.sign;
    }

    public boolean isAfterHoursTradeTime() {
        return this.state == 'T';
    }

    public Result getResult() {
        if (this.result == null) {
            this.result = new Result();
        }
        this.result.generate(this);
        return this.result;
    }

    protected void fillVol(Stock3305Vo keChuang, String[] volTemp) {
        for (int i = 0; i < keChuang.count; i++) {
            volTemp[i] = StockNumberFormat.formatTurnover(keChuang.vol[i]);
        }
    }
}
