/*
 * Holds a decoded reply that describes two instruments side by side, one in the _buy fields and
 * one in the _sell fields, and turns it into display strings. decode reads both codes and names
 * first. It then walks mask bits 0 to 31 and, for each set bit, reads that bit's group of fields
 * from the PacketReader in a fixed order. An unset bit skips its group and leaves those fields as
 * they were. getData then fills a value array for a list of row labels, pairing each integer with
 * its decimal length through NumberFormatter, so decode must run before getData or getXqj.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberFormatter;

/**
 * 套牛数据包返回的Vo
 *  
 */
public class Stock3202Vo {

	/**
	 * type is the first byte of the bit 0 group. xqj is a single value with its own decimal
	 * length, read under bit 20, and is not split into buy and sell sides like the other fields.
	 */
	public int type,xqj,xqj_decLen;

	public String code_buy;// 股票代码
	public String name_buy;// 股票名称
	public String code_sell;// 股票代码
	public String name_sell;// 股票名称
	/**
	 * Formats xqj with the decimal length sent beside it, so the result reflects packet data only
	 * after a decode with bit 20 set.
	 */
	public String getXqj(){
		return NumberFormatter.formatPrice(xqj, xqj_decLen);
	}

	/**
	 * getData uses decLen_buy and decLen_sell as the decimal lengths for each side's latest, high,
	 * low, previous settlement and bid/ask prices. The cjdw values are read as shorts under bit 0.
	 */
	public int decLen_buy, cjdw_buy;
	public int zshou_buy;// 总手
	public int decLen_sell, cjdw_sell;
	public int zshou_sell;// 总手

	public int zx_buy;// 最新
	public int zx_sell;
	public int kp_buy;// 开盘
	public int kp_sell;
	public int zg_buy;// 最高
	public int zg_sell;
	public int zd_buy;// 最低
	public int zd_sell;
	public int cje_buy;// 成交额
	public int cje_sell;
	public int cjl_buy;// 成交量
	public int cjl_sell;
	public int ccl_buy;// 持仓量
	public int ccl_sell;
	public int zjsj_buy;// 昨结算
	public int zjsj_sell;
	
	public int jsj_buy;// 今结算
	public int jsj_sell;
	/**
	 * From here on most fields come as a value and decimal-length pair, read as an int followed by
	 * a byte. Each value is formatted with its own length, not with decLen_buy or decLen_sell.
	 */
	public int msdj_buy,  msdj_decLen_buy;
	public int msdj_sell,  msdj_decLen_sell;// 买入价
	public int yhbdl_buy, yhbdl_decLen_buy;
	public int yhbdl_sell, yhbdl_decLen_sell;// 隐含波动率
	public int jgmgx_buy, jgmgx_decLen_buy;
	public int jgmgx_sell, jgmgx_decLen_sell;// delta
	public int jgecmgx_buy, jgecmgx_decLen_buy;
	public int jgecmgx_sell, jgecmgx_decLen_sell;//gamma
	public int sjmgx_buy, sjmgx_decLen_buy;
	public int sjmgx_sell, sjmgx_decLen_sell;// shita
	public int bdlmgx_buy, bdlmgx_decLen_buy;
	public int bdlmgx_sell, bdlmgx_decLen_sell;// vega
	public int wfxllmgx_buy, wfxllmgx_decLen_buy;
	public int wfxllmgx_sell, wfxllmgx_decLen_sell;// raho
	public int ggl_buy, ggl_decLen_buy;
	public int ggl_sell, ggl_decLen_sell;// 杠杆率
	public int sjggl_sell, sjggl_decLen_sell;
	public int sjggl_buy, sjggl_decLen_buy;// 实际杠杆率
	public int yjl_buy, yjl_decLen_buy;
	public int yjl_sell, yjl_decLen_sell;// 溢价率
	public int sjjz_buy, sjjz_decLen_buy;
	public int sjjz_sell, sjjz_decLen_sell;// 时间价值
	public int nzjz_buy, nzjz_decLen_buy;
	public int nzjz_sell, nzjz_decLen_sell;// 内在价值
	public int sjzhs_buy, sjzhs_decLen_buy;
	public int sjzhs_sell, sjzhs_decLen_sell;// 时间转化数
	/**
	 * The xsjtz groups carry an extra type byte, which decode reads before the value and its
	 * decimal length.
	 */
	public int xsjtz_buy, xsjtz_decLen_buy, xsjtz_type_buy;
	public int xsjtz_sell, xsjtz_decLen_sell, xsjtz_type_sell;// 需求价调整
	public int nhdqsjl_buy, nhdqsjl_decLen_buy;
	public int nhdqsjl_sell, nhdqsjl_decLen_sell;// 年化到期实际率
	public int wfxll_buy, wfxll_decLen_buy;
	public int wfxll_sell, wfxll_decLen_sell;// 无风险利率
	public int lsbdl_buy, lsbdl_decLen_buy;
	public int lsbdl_sell, lsbdl_decLen_sell;// 历史波动率
 
	/**
	 * In these quote fields the suffix picks the instrument (code_buy or code_sell) and the prefix
	 * picks the quote row, so buy_yj_sell is the price shown under 买价 for the second instrument.
	 */
	public int buy_yj_buy;//买一价
	public int sell_yj_buy;
	public int buy_yj_sell;
	public int sell_yj_sell;
	
	public int buy_yl_buy;//买一量
	public int sell_yl_buy;
	public int buy_yl_sell;
	public int sell_yl_sell;
	
	public int fxsyl_buy, fxsyl_decLen_buy;
	public int fxsyl_sell, fxsyl_decLen_sell;// 行权杠杆率
	public int bc_buy, bc_sell;

	/**
	 * The layout is positional: the reader has no field tags, so reordering two reads or two bit
	 * blocks would misalign everything after them. For example, mask 3 reads the four strings,
	 * then the bit 0 group (byte, byte, short, int, byte, short, int), then zx_buy and zx_sell,
	 * and stops. Fields are not reset first, so a reused instance keeps stale values for unset
	 * bits.
	 */
	public void decode(PacketReader in, int mask) {
		try {
			this.code_buy = in.readString();
			this.name_buy = in.readString();
			this.code_sell = in.readString();
			this.name_sell = in.readString();
			// Each test shifts the wanted bit down to position 0 and masks it, so every group
			// depends on its own bit alone.
			if (((mask >>> 0) & 0x01) != 0) {
				this.type = in.readByte();
				this.decLen_buy = in.readByte();
				this.cjdw_buy = in.readShort();
				this.zshou_buy = in.readInt();

				this.decLen_sell = in.readByte();
				this.cjdw_sell = in.readShort();
				this.zshou_sell = in.readInt();
			}
			if (((mask >>> 1) & 0x01) != 0) {
				this.zx_buy = in.readInt();
				this.zx_sell = in.readInt();
			}
			if (((mask >>> 2) & 0x01) != 0) {
				this.kp_buy = in.readInt();
				this.zg_buy = in.readInt();
				this.zd_buy = in.readInt();

				this.kp_sell = in.readInt();
				this.zg_sell = in.readInt();
				this.zd_sell = in.readInt();
			}
			if (((mask >>> 3) & 0x01) != 0) {
				this.cje_buy = in.readInt();
				this.cje_sell = in.readInt();
			}
			if (((mask >>> 4) & 0x01) != 0) {
				this.cjl_buy = in.readInt();
				this.cjl_sell = in.readInt();
			}
			if (((mask >>> 5) & 0x01) != 0) {
				this.msdj_buy = in.readInt();
				this.msdj_decLen_buy = in.readByte();
				this.msdj_sell = in.readInt();
				this.msdj_decLen_sell = in.readByte();
			}
			if (((mask >>> 6) & 0x01) != 0) {
				this.yhbdl_buy = in.readInt();
				this.yhbdl_decLen_buy = in.readByte();
				this.yhbdl_sell = in.readInt();
				this.yhbdl_decLen_sell = in.readByte();
			}
			if (((mask >>> 7) & 0x01) != 0) {
				this.jgmgx_buy = in.readInt();
				this.jgmgx_decLen_buy = in.readByte();
				this.jgmgx_sell = in.readInt();
				this.jgmgx_decLen_sell = in.readByte();
			}
			if (((mask >>> 8) & 0x01) != 0) {
				this.jgecmgx_buy = in.readInt();
				this.jgecmgx_decLen_buy = in.readByte();
				this.jgecmgx_sell = in.readInt();
				this.jgecmgx_decLen_sell = in.readByte();
			}
			if (((mask >>> 9) & 0x01) != 0) {
				this.sjmgx_buy = in.readInt();
				this.sjmgx_decLen_buy = in.readByte();
				this.sjmgx_sell = in.readInt();
				this.sjmgx_decLen_sell = in.readByte();
			}
			if (((mask >>> 10) & 0x01) != 0) {
				this.bdlmgx_buy = in.readInt();
				this.bdlmgx_decLen_buy = in.readByte();
				this.bdlmgx_sell = in.readInt();
				this.bdlmgx_decLen_sell = in.readByte();
			}
			if (((mask >>> 11) & 0x01) != 0) {
				this.wfxllmgx_buy = in.readInt();
				this.wfxllmgx_decLen_buy = in.readByte();
				this.wfxllmgx_sell = in.readInt();
				this.wfxllmgx_decLen_sell = in.readByte();
			}
			if (((mask >>> 12) & 0x01) != 0) {
				this.ggl_buy = in.readInt();
				this.ggl_decLen_buy = in.readByte();
				this.ggl_sell = in.readInt();
				this.ggl_decLen_sell = in.readByte();
			}
			if (((mask >>> 13) & 0x01) != 0) {
				this.sjggl_buy = in.readInt();
				this.sjggl_decLen_buy = in.readByte();
				this.sjggl_sell = in.readInt();
				this.sjggl_decLen_sell = in.readByte();
			}
			if (((mask >>> 14) & 0x01) != 0) {
				this.yjl_buy = in.readInt();
				this.yjl_decLen_buy = in.readByte();
				this.yjl_sell = in.readInt();
				this.yjl_decLen_sell = in.readByte();
			}
			if (((mask >>> 15) & 0x01) != 0) {
				this.sjjz_buy = in.readInt();
				this.sjjz_decLen_buy = in.readByte();
				this.sjjz_sell = in.readInt();
				this.sjjz_decLen_sell = in.readByte();
			}
			if (((mask >>> 16) & 0x01) != 0) {
				this.nzjz_buy = in.readInt();
				this.nzjz_decLen_buy = in.readByte();
				this.nzjz_sell = in.readInt();
				this.nzjz_decLen_sell = in.readByte();
			}
			if (((mask >>> 17) & 0x01) != 0) {
				this.sjzhs_buy = in.readInt();
				this.sjzhs_decLen_buy = in.readByte();
				this.sjzhs_sell = in.readInt();
				this.sjzhs_decLen_sell = in.readByte();
			}
			// Unlike the neighbouring groups, each side's type byte comes before its int and
			// decimal length.
			if (((mask >>> 18) & 0x01) != 0) {
				this.xsjtz_type_buy = in.readByte();
				this.xsjtz_buy = in.readInt();
				this.xsjtz_decLen_buy = in.readByte();
				this.xsjtz_type_sell = in.readByte();
				this.xsjtz_sell = in.readInt();
				this.xsjtz_decLen_sell = in.readByte();
			}
			if (((mask >>> 19) & 0x01) != 0) {
				this.nhdqsjl_buy = in.readInt();
				this.nhdqsjl_decLen_buy = in.readByte();
				this.nhdqsjl_sell = in.readInt();
				this.nhdqsjl_decLen_sell = in.readByte();
			}
			// This bit carries one value for the record rather than a buy/sell pair.
			if (((mask >>> 20) & 0x01) != 0) {
			  this.xqj = in.readInt();
			  this.xqj_decLen = in.readByte();
			}
			if (((mask >>> 21) & 0x01) != 0) {
				this.wfxll_buy = in.readInt();
				this.wfxll_decLen_buy = in.readByte();
				this.wfxll_sell = in.readInt();
				this.wfxll_decLen_sell = in.readByte();
			}
			if (((mask >>> 22) & 0x01) != 0) {
				this.lsbdl_buy = in.readInt();
				this.lsbdl_decLen_buy = in.readByte();
				this.lsbdl_sell = in.readInt();
				this.lsbdl_decLen_sell = in.readByte();
			}
			if (((mask >>> 23) & 0x01) != 0) {
				this.fxsyl_buy = in.readInt();
				this.fxsyl_decLen_buy = in.readByte();
				this.fxsyl_sell = in.readInt();
				this.fxsyl_decLen_sell = in.readByte();
			}
			if (((mask >>> 24) & 0x01) != 0) {
				this.bc_buy = in.readByte();
				this.bc_sell = in.readByte();
			}

			// Each quote block reads four ints: the first instrument's bid and ask, then the
			// second instrument's bid and ask.
			if (((mask >>> 27) & 0x01) != 0) {
				this.buy_yj_buy = in.readInt();
				this.sell_yj_buy = in.readInt();
				this.buy_yj_sell = in.readInt();
				this.sell_yj_sell = in.readInt();
			}
			if (((mask >>> 28) & 0x01) != 0) {
				this.buy_yl_buy = in.readInt();
				this.sell_yl_buy = in.readInt();
				this.buy_yl_sell = in.readInt();
				this.sell_yl_sell = in.readInt();
			}

			if (((mask >>> 29) & 0x01) != 0) {
				this.ccl_buy = in.readInt();
				this.ccl_sell = in.readInt();
			}
			
			if (((mask >>> 30) & 0x01) != 0) {
				this.jsj_buy = in.readInt();
				this.jsj_sell = in.readInt();
			}

			// Bit 31 is the sign bit of mask, so this block is read when mask is negative as an
			// int. getData subtracts zjsj from the latest price to show 涨跌.
			if (((mask >>> 31) & 0x01) != 0) {
				this.zjsj_buy = in.readInt();
				this.zjsj_sell = in.readInt();
			}
		} catch (Exception e) {
			// A read failure is only logged. Fields read before it keep their new values, later
			// fields keep their old ones, and the caller gets no signal.
			e.printStackTrace();
		}

	}
	/**
	 * 
	 * @param keys 左侧label
	 * @param value 右侧值, 根据左侧title值填写内容值
	 * @param colors 未使用
	 */
	public void getData(String[] keys, String[] value, int[] colors) {
		// value needs four slots per label. Slots i*4 and i*4+1 are written for every label, and
		// 买价 and 卖价 also fill i*4+2 and i*4+3. Labels are compared with equals, so a null entry in
		// keys throws a NullPointerException.
		for (int i = 0; i < keys.length; i++) {
			if (keys[i].equals("买价")) {
				// For 买价 the first two slots hold the first instrument's bid price and volume, and
				// the next two hold the second instrument's. Each price uses its own instrument's
				// decLen.
				value[i * 4] = NumberFormatter.formatPrice(buy_yj_buy, decLen_buy);
				value[i * 4 + 1] = Functions.formatVolume(buy_yl_buy);
				value[i * 4 + 2] = NumberFormatter.formatPrice(buy_yj_sell, decLen_sell);
				value[i * 4 + 3] = Functions.formatVolume(buy_yl_sell);
			} else if (keys[i].equals("卖价")) {
				value[i * 4] = NumberFormatter.formatPrice(sell_yj_buy, decLen_buy);
				value[i * 4 + 1] = Functions.formatVolume(sell_yl_buy);
				value[i * 4 + 2] = NumberFormatter.formatPrice(sell_yj_sell, decLen_sell);
				value[i * 4 + 3] = Functions.formatVolume(sell_yl_sell);
			} else if (keys[i].equals("最新价")) {
				value[i * 4] = NumberFormatter.formatPrice(zx_buy, decLen_buy);
				value[i * 4 + 1] = NumberFormatter.formatPrice(zx_sell, decLen_sell);
			} else if (keys[i].equals("成交量")) {
				value[i * 4] = Functions.formatVolume(cjl_buy);
				value[i * 4 + 1] = Functions.formatVolume(cjl_sell);
			} else if (keys[i].equals("涨跌")) {
				// A zero latest price or zero previous settlement counts as missing and shows --.
				// Otherwise the difference is formatted: zx_buy 1050 and zjsj_buy 1000 give 50,
				// formatted with decLen_buy.
				if (zx_buy == 0 || zjsj_buy == 0)
					value[i * 4] = "--";
				else
					value[i * 4] = NumberFormatter.formatPrice(zx_buy - zjsj_buy, decLen_buy);
				
				if (zx_sell == 0 || zjsj_sell == 0)
					value[i * 4 + 1] = "--";
				else
					value[i * 4 + 1] = NumberFormatter.formatPrice(zx_sell - zjsj_sell, decLen_sell);
			} else if (keys[i].equals("涨跌幅%")) {
				// The percentage comes from NumberFormatter, which gets the raw latest and
				// previous-settlement ints and no decimal length.
				value[i * 4] = NumberFormatter.formatChangeRate(zx_buy, zjsj_buy);
				value[i * 4 + 1] = NumberFormatter.formatChangeRate(zx_sell, zjsj_sell);
			} else if (keys[i].equals("买量")) {
				// This label and the later ones that write -- have no decoded source in this
				// class, so they always show --.
				value[i * 4] = "--";
				value[i * 4 + 1] = "--";
			} else if (keys[i].equals("卖量")) {
				value[i * 4] = "--";
				value[i * 4 + 1] = "--";
			} else if (keys[i].equals("持仓量")) {
				value[i * 4] = Functions.formatVolume(ccl_buy);
				value[i * 4 + 1] = Functions.formatVolume(ccl_sell);
			} else if (keys[i].equals("现量")) {
				value[i * 4] = "--";
				value[i * 4 + 1] = "--";
			} else if (keys[i].equals("隐波率")) {
				value[i * 4] = NumberFormatter.formatPrice(yhbdl_buy, yhbdl_decLen_buy);
				value[i * 4 + 1] = NumberFormatter.formatPrice(yhbdl_sell, yhbdl_decLen_sell);
			} else if (keys[i].equals("Delta")) {
				value[i * 4] = NumberFormatter.formatPrice(jgmgx_buy, jgmgx_decLen_buy);
				value[i * 4 + 1] = NumberFormatter.formatPrice(jgmgx_sell, jgmgx_decLen_sell);
			} else if (keys[i].equals("Gamma")) {
				value[i * 4] = NumberFormatter.formatPrice(jgecmgx_buy, jgecmgx_decLen_buy);
				value[i * 4 + 1] = NumberFormatter.formatPrice(jgecmgx_sell,jgecmgx_decLen_sell);
			} else if (keys[i].equals("Vega")) {
				value[i * 4] = NumberFormatter.formatPrice(bdlmgx_buy, bdlmgx_decLen_buy);
				value[i * 4 + 1] = NumberFormatter.formatPrice(bdlmgx_sell,bdlmgx_decLen_sell);
			} else if (keys[i].equals("理论价")) {
				value[i * 4] = "--";
				value[i * 4 + 1] = "--";
			} else if (keys[i].equals("时间价值")) {
				value[i * 4] = NumberFormatter.formatPrice(sjjz_buy,sjjz_decLen_buy);
				value[i * 4 + 1] = NumberFormatter.formatPrice(sjjz_sell, sjjz_decLen_sell);
			} else if (keys[i].equals("更新时间")) {
				value[i * 4] = "--";
				value[i * 4 + 1] = "--";
			} else if (keys[i].equals("昨结算")) {
				value[i * 4] = NumberFormatter.formatPrice(zjsj_buy, decLen_buy);
				value[i * 4 + 1] = NumberFormatter.formatPrice(zjsj_sell,decLen_sell);
			} else if (keys[i].equals("最高价")) {
				value[i * 4] = NumberFormatter.formatPrice(zg_buy, decLen_buy);
				value[i * 4 + 1] = NumberFormatter.formatPrice(zg_sell, decLen_sell);
			} else if (keys[i].equals("最低价")) {
				value[i * 4] = NumberFormatter.formatPrice(zd_buy, decLen_buy);
				value[i * 4 + 1] = NumberFormatter.formatPrice(zd_sell, decLen_sell);
			} else if (keys[i].equals("涨停价")) {
				value[i * 4] = "--";
				value[i * 4 + 1] = "--";
			} else if (keys[i].equals("跌停价")) {
				value[i * 4] = "--";
				value[i * 4 + 1] = "--";
			} else if (keys[i].equals("昨持仓")) {
				value[i * 4] = "--";
				value[i * 4 + 1] = "--";
			} else {
				// An unknown label gets this marker text in both slots instead of being left null.
				value[i * 4] = "没有解析的字段";
				value[i * 4 + 1] = "没有解析的字段";
			}
		}
	}
}
