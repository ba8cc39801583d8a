/*
 * Holds one ranking row decoded from a PacketReader in a fixed order: code, name, decimal length,
 * latest, change and ldxs. Prices are formatted with den, change and ldxs are divided by 100 (150
 * gives 1.5), and the color follows the sign of the change. checkIsSelfStock caches the
 * self-selected flag by looking up code, so it belongs after decode.
 */
package com.android.dazhihui.ui.model.stock;

import android.graphics.Color;

import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.util.NumberFormatter;

/**
 * 排行板F10数据Vo
 * 
 */
public class Stock3214Vo {
	public final static int UP_COLOR_WHITE = SelfStock.UP_WHITE;
	public final static int DOWN_COLOR_WHITE = SelfStock.DOWN_WHITE;
	private boolean isSelfStock;

	public String code;
	public String name;
	public int den;
	public int zx;
	public int zdf;
	public int ldxs;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getZx() {
		return NumberFormatter.formatPrice(zx, den);
	}

	public float getZdf() {
		return (float) zdf / 100;
	}

	public float getLdxs(){
		return (float) ldxs/ 100;
	}
	
	public int getColor() {
		if (zdf == 0)
			return Color.GRAY;
		if (zdf > 0)
			return UP_COLOR_WHITE;
		else
			return DOWN_COLOR_WHITE;
	}

	public boolean decode(PacketReader in) {
		try {
			this.code = in.readString();
			this.name = in.readString();
			this.den = in.readByte();
			this.zx = in.readInt();
			this.zdf = in.readInt();
			this.ldxs = in.readInt();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public void checkIsSelfStock(){
		isSelfStock = SelfSelectedStockManager.getInstance().isSelfStock(code);
	}

	public boolean isSelfStock(){
		return isSelfStock;
	}
}
