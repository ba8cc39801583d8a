/*
 * Holds one record pairing a CDR instrument with its base instrument and derives display values
 * from the pair. decode reads the CDR fields, then the base code, and reads the base's name and
 * numbers only when that code is non-empty. The getters format prices with each side's decimal
 * length. getyj and getyjl compare the formatted zhjgCDR price with the base's latest price, and
 * the color getters return gray for zero and otherwise pick the up or down constant by sign.
 */
package com.android.dazhihui.ui.model.stock;

import android.graphics.Color;

import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.util.NumberFormatter;

/**
 * 沪澄港股
 *  
 */
public class Stock3213Vo {
	public final static int UP_COLOR_WHITE = SelfStock.UP_WHITE;
	public final static int DOWN_COLOR_WHITE = SelfStock.DOWN_WHITE;
	
	public String codeCDR;
	public String nameCDR;
	public int denCDR;
	public int zxCDR;
	public int zdfCDR;
	public int zhjgCDR;

	public String codeBase;
	public String nameBase;
	public int denBase;
	public int zxBase;
	public int zdfBase;

	public String getCodeCDR() {
		return codeCDR;
	}

	public String getNameCDR() {
		return nameCDR;
	}
	public int getDenCDR(){
		return denCDR;
	}
	
	public String getZxCDR() {
		return NumberFormatter.formatPrice(zxCDR, denCDR);
	}

	/**
	 * zdfCDR is stored in hundredths, so 123 gives 1.23. getZdfBase scales zdfBase the same way.
	 */
	public float getZdfCDR() {
		return (float) zdfCDR / 100;
	}

	public String getZhjgCDR() {
		return NumberFormatter.formatPrice(zhjgCDR, denCDR);
	}

	public String getCodeBase() {
		return codeBase;
	}

	public String getNameBase() {
		return nameBase;
	}
	
	public int getDenBase(){
		return denBase;
	}

	public String getZxBase() {
		return NumberFormatter.formatPrice(zxBase, denBase);
	}

	public float getZdfBase() {
		return (float) zdfBase / 100;
	}

	public int getZdfBaseColor() {
		if (zdfBase == 0)
			return Color.GRAY;
		if (zdfBase > 0)
			return UP_COLOR_WHITE;
		else
			return DOWN_COLOR_WHITE;
	}
	public int getZdfCDRColor() {
		if (zdfCDR == 0)
			return Color.GRAY;
		if (zdfCDR > 0)
			return UP_COLOR_WHITE;
		else
			return DOWN_COLOR_WHITE;
	}
	
	/**
	 * Parses the two formatted strings back to floats. For example, "10.50" and "10.00" give 0.5,
	 * which is formatted with two decimals. If either string is --, the result is --.
	 */
	public String getyj(){
		String zhszh = getZhjgCDR();
		String zhksz = getZxBase();
		
		if(zhszh.equals("--") || zhksz.equals("--")){
			return "--";
		}
		float Zhszh = Float.valueOf(zhszh).floatValue();
		float Zhksz = Float.valueOf(zhksz).floatValue();

		float yj = Zhszh - Zhksz;
		String s = "";
		s += NumberFormatter.formatDecimal(yj, 2);
		return s;
	}
	
	/**
	 * Gray when the difference is missing or exactly "0.00". Otherwise a leading minus sign picks
	 * the down color and anything else picks up.
	 */
	public int getyjColor(){
		String yj = getyj();
		if(yj.equals("--") || yj.equals("0.00")){
			return Color.GRAY;
		}
		if(!yj.startsWith("-")){
			return UP_COLOR_WHITE;
		}else{
			return DOWN_COLOR_WHITE;
		}
	}
	
	/**
	 * Same inputs as getyj, but taken relative to the base price: 10.50 and 10.00 give 5, returned
	 * as a two-decimal string followed by %.
	 */
	public String getyjl(){
		String zhszh = getZhjgCDR();
		String zhksz = getZxBase();
		if(zhszh.equals("--") || zhksz.equals("--")){
			return "--";
		}
		float Zhszh = Float.valueOf(zhszh).floatValue();
		float Zhksz = Float.valueOf(zhksz).floatValue();

		float yj = (Zhszh - Zhksz) * 100;
		yj /= Zhksz;
		String s = "";
		s += NumberFormatter.formatDecimal(yj, 2);
		return s + "%";

	}
	
	public boolean decode(PacketReader in) {
		try {
			this.codeCDR = in.readString();
			this.nameCDR = in.readString();
			this.denCDR = in.readByte();
			this.zxCDR = in.readInt();
			this.zdfCDR = in.readInt();
			this.zhjgCDR = in.readInt();
			this.codeBase = in.readString();
		  // The base fields follow only when a base code was sent. With an empty code they keep
		  // their prior values, so on a fresh object nameBase stays null.
		  if(this.codeBase.length() > 0){
			this.nameBase = in.readString();
			this.denBase = in.readByte();
			this.zxBase = in.readInt();
			this.zdfBase = in.readInt();
		  }
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
