/*
 * Holds one quote row decoded from a PacketReader in the order code, name, decimal length, latest
 * price and change, and formats it for display. decode logs and returns false if any read fails.
 * getZdf divides the raw change by 100, so -250 gives -2.5, and getColor maps zero to gray and
 * otherwise picks the up or down constant by sign. isSelfStock returns the flag cached by the last
 * checkIsSelfStock call, which looks up code and so belongs after decode.
 */
package com.android.dazhihui.ui.model.stock;

import android.graphics.Color;

import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.util.NumberFormatter;

/**
 * 沪港通等
 */
public class Stock3215Vo {
	public final static int UP_COLOR_WHITE = SelfStock.UP_WHITE;
	public final static int DOWN_COLOR_WHITE = SelfStock.DOWN_WHITE;
	private boolean isSelfStock;
	


	public String code;
	public String name;
	public int den;
	public int zx;
	public int zdf;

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
