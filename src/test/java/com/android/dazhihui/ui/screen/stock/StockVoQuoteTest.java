/*
 * Decodes hand-built 2939 and 2940 packets directly into a StockVo, with no network or screen
 * involved, and checks the values derived from them. The 2939 packet is decoded first and must
 * name the stock's own code to be accepted; its base value 735 is then what the 2940 change and
 * rise are measured against. The second test checks that a packet naming another code is refused,
 * and that a StockVo survives a Bundle written to a Parcel and read back.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import com.android.dazhihui.net.PacketWriter;
import com.android.dazhihui.ui.model.stock.StockVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The stock chart screen's quote data: the 2939/2940 replies fill the StockVo it shows. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StockVoQuoteTest {

    @Test
    public void staticAndDynamicRepliesFillTheStock() {
        StockVo stock = new StockVo("浦发银行", "SH600000", 1, false);
        PacketWriter s = new PacketWriter(2939);
        s.writeString("SH600000");
        s.writeString("浦发银行");
        s.writeByte(1);
        s.writeByte(2);
        s.writeShort(100);
        s.writeInt(735);
        s.writeInt(809);
        s.writeInt(662);
        s.writeInt(0);
        s.writeInt(0);
        // decode2939 returns true because the packet's code, SH600000, matches the stock's own
        // code.
        assertTrue(stock.decode2939(s.toByteArray()));
        assertEquals(735, stock.getCp());
        // The int 809 comes back as "8.09", shown with two decimals.
        assertEquals("8.09", stock.getRiseLimit());
        assertEquals(100, StockVo.getUnit(stock));

        PacketWriter d = new PacketWriter(2940);
        d.writeByte(0);
        int[] ints = { 742, 736, 748, 731, 512345, 37981, 230555, 281790, 0 };
        for (int v : ints) {
            d.writeInt(v);
        }
        d.writeShort(0);
        d.writeShort(2);
        d.writeInt(743);
        d.writeInt(100);
        d.writeInt(742);
        d.writeInt(200);
        stock.decode2940(d.toByteArray());
        // The int 742 reads back as "7.42". Against the base of 735, the change 0.07 is 742 − 735
        // = 7 hundredths, and 0.95 is 7 / 735 ≈ 0.952% to two decimals.
        assertEquals("7.42", stock.getCurrentValue());
        assertEquals("0.07", stock.getZsValue());
        assertEquals("0.95", stock.getZfValue());
        // The count of 2, written before two pairs of ints, gives two entries.
        assertEquals(2, stock.getMinFiveRange().length);
        assertEquals("7.36", stock.getDetailData()[0]);
    }

    @Test
    public void anotherStocksReplyIsIgnoredAndTheStockTravelsInABundle() {
        StockVo stock = new StockVo("平安银行", "SZ000001", 1, true);
        PacketWriter s = new PacketWriter(2939);
        s.writeString("SH600000");
        s.writeString("浦发银行");
        s.writeByte(1);
        s.writeByte(2);
        s.writeShort(100);
        for (int i = 0; i < 5; i++) {
            s.writeInt(1);
        }
        // The decode returns false because the packet names SH600000 rather than this stock's
        // SZ000001.
        assertFalse(stock.decode2939(s.toByteArray()));

        Bundle bundle = new Bundle();
        bundle.putParcelable("stock_vo", stock);
        Parcel parcel = Parcel.obtain();
        // Writing the Bundle into a Parcel and reading it back forces real serialization, so the
        // checks exercise StockVo's Parcelable code rather than the same object.
        bundle.writeToParcel(parcel, 0);
        // Rewinds the parcel so that reading starts at the bundle just written.
        parcel.setDataPosition(0);
        // The class loader lets the read bundle find StockVo's CREATOR.
        Bundle copy = parcel.readBundle(StockVo.class.getClassLoader());
        StockVo read = copy.getParcelable("stock_vo");
        assertEquals("SZ000001", read.getCode());
        assertEquals("平安银行", read.getName());
        // The true passed as the fourth constructor argument is what isLoanable reports after the
        // round trip.
        assertTrue(read.isLoanable());
        parcel.recycle();
    }
}
