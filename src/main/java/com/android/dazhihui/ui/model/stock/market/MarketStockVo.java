/*
 * Holds one row of market quote data for a stock or sector, and turns its raw integer fields into
 * display strings, colors and drawable ids. Raw values arrive in three ways: through decode, which
 * reads them from a PacketReader in a fixed order; through update from a SelfStock; or through the
 * setters. Most formatting getters key off zxData and zs, and when both are zero the row is
 * treated as having no quote and shows "--" or a neutral color. The market flags set by
 * setStockExtendedStatus or update change how volume is formatted, so they need to be in place
 * before getCjl is read.
 */
package com.android.dazhihui.ui.model.stock.market;

import android.graphics.Color;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.net.PacketReader;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.model.stock.Stock3214Vo;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberFormatter;
import com.android.dazhihui.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 市场行情 每支股票的属性.
 * 
 */
public class MarketStockVo implements Serializable {
    /**
     * Fixed explicitly so that serialized instances stay readable as long as the field layout
     * remains compatible.
     */
    private static final long serialVersionUID = -716219271151508055L;

    public MarketStockVo() {
    }

    /**
     * The qc argument is stored as the previous close zs; every other field keeps its default
     * until a setter, decode or update fills it.
     */
    public MarketStockVo(String stockCode, String stockName, int qc, int decl, int zxData) {
        super();
        this.stockCode = stockCode;
        this.stockName = stockName;
        this.zs = qc;
        this.decl = decl;
        this.zxData = zxData;

    }

    /**
     * Used by getColor for the latest price and exposed through the static getUpColor and
     * getDownColor.
     */
    public static final int INIT_COLOR = 0xFF7C8794; // 灰色字符
    public static final int UP_COLOR = 0xFFEF3939; // 红色字符
    public static final int DOWN_COLOR = 0xFF4CA92A; // 绿色字符

    /**
     * These per-column colors are only stored and returned through their setters and getters;
     * nothing in this class computes them.
     */
    public int hsColor;// 换手率颜色
    public int jeColor;// 金额颜色
    public int fiveColor;// 5分涨幅颜色
    public int hslColor;// 量比颜色

    public int type;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String cfgName;// 个人中心

    public String getCfgName() {
        return cfgName;
    }

    public void setCfgName(String cfgName) {
        this.cfgName = cfgName;
    }

    public String cfgZf;// 个人中心

    public String getCfgZf() {
        return cfgZf;
    }

    public void setCfgZf(String cfgZf) {
        this.cfgZf = cfgZf;
    }

    public String cfgZx;// 个人中心
    public int zxData; // 最新
    public int zs; // 昨收
    public int decl; // 小数点位数
    public int cje; // 成交额
    public int cjl; // 成交量
    public int cjl_dw; // 成交量单位，1 手/ 100股
    public String stockCode; // 股票代码
    public String stockName; // 股票名称
    public int openPrice;   // 开盘价

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public String getZx() {// 最新
        // Both zero means no quote has arrived yet; a zero latest price with a nonzero previous
        // close is still formatted normally.
        if (zxData == 0 && zs == 0) {
            return "--";
        }
        return NumberFormatter.formatDecimal(zxData, decl);
    }

    public String getZd() {// 最新的涨跌
        if (zxData == 0 && zs == 0) {
            return "--";
        }
        return NumberFormatter.formatChange(zxData, zs, decl);
    }

    public String getZf() {// 最新的涨幅
        if (zxData == 0 && zs == 0) {
            return "--";
        }
        // The plus sign is added only when the formatted rate has no minus sign and is not exactly
        // "0.00%", so "1.23%" becomes "+1.23%" while "-0.50%" and "0.00%" pass through unchanged.
        String result = NumberFormatter.formatChangeRate(zxData, zs);
        if (!result.contains("-") && !result.equals("0.00%")) {// 加上+号
            result = new StringBuilder().append("+").append(result).toString();
        }
        return result;
    }

    public int lb;// 量比

    public String getLb() {
        return NumberFormatter.formatDecimal(lb, 2);
    }

    public void setLb(int lb) {
        this.lb = lb;
    }

    public int zhangCount;

    public void setZhangCount(int zhangCount) {
        this.zhangCount = zhangCount;
    }

    public int dieCount;

    public void setDieCount(int dieCount) {
        this.dieCount = dieCount;
    }

    public int getZhangCount() {
        return zhangCount;
    }

    public int getDieCount() {
        return dieCount;
    }

    public int getAllCount() {
        // pingCount is filled separately through setPingCount, so the total is only complete once
        // all three counters have been set.
        return zhangCount + dieCount + pingCount;
    }

    public String getCje() {
        if (cje == 0) {
            return "--";
        }
        // The decoded amount is multiplied by 10000 in long arithmetic before formatting, so the
        // stored cje is a scaled value; a zero cje shows "--" rather than a formatted zero.
        return Functions.formatVolume(NumberFormatter.decodeAmount(cje) * 10000L);
    }

    public int getColor() {// 最新的颜色
        // No-data rows use the platform Color.GRAY, which is a different value from INIT_COLOR,
        // the color used when the latest price equals the previous close.
        if (zxData == 0 && zs == 0) {
            return Color.GRAY;
        }
        if (zxData > zs) {
            return UP_COLOR;
        }
        if (zxData < zs) {
            return DOWN_COLOR;
        }
        return INIT_COLOR;
    }

    public int pingCount; // 平盘家数

    public void setPingCount(int pingCount) {
        this.pingCount = pingCount;
    }

    public static int getUpColor() {
        return UP_COLOR;
    }

    public static int getDownColor() {
        return DOWN_COLOR;
    }

    public void setZs(int zs) {
        this.zs = zs;
    }

    public void setDecl(int decs) {
        this.decl = decs;
    }

    public void setZxData(int zxData) {
        this.zxData = zxData;
    }

    public String getStockCode() {
        // Null becomes an empty string and surrounding spaces are trimmed on every read, while the
        // stored field keeps exactly what was set.
        return stockCode == null ? "" : stockCode.trim();
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public void setCje(int cje) {
        this.cje = cje;
    }

    public String getBkZf() {
        return bkZf;
    }

    public void setBkZf(String bkZf) {
        this.bkZf = bkZf;
    }

    public int getBkColor() {
        return bkColor;
    }

    public void setBkColor(int bkColor) {
        this.bkColor = bkColor;
    }

    public String bkZf; // 板块涨幅
    public int bkColor; // 板块涨幅颜色

    public String getCfgZx() {
        return cfgZx;
    }

    public void setCfgZx(String cfgZx) {
        this.cfgZx = cfgZx;
    }

    public boolean isLoanable;// 是否可融资融券

    public boolean isLoanable() {
        return isLoanable;
    }

    public void setLoanable(boolean isLoanable) {
        this.isLoanable = isLoanable;
    }

    /**
     * These flags default to false until setStockExtendedStatus recomputes them or update copies
     * them from a SelfStock.
     */
    public boolean isKStock = false;
    public boolean isCDR = false;// 是否是CDR
    public boolean gdr = false;// 是否是GDR

    public long getStockExtendedStatus() {
        return stockExtendedStatus;
    }

    /**
     * Derives five market flags from the same status bits on each call; update(SelfStock) later
     * overwrites isKStock, isCDR and gdr but not the two ChuangYe flags, so for those three the
     * most recent call wins.
     */
    public void setStockExtendedStatus(long stockExtendedStatus) {
        this.stockExtendedStatus = stockExtendedStatus;
        isKStock = Functions.isStarMarket(stockExtendedStatus);
        isCDR = Functions.isCDR(stockExtendedStatus);
        gdr = Functions.isGDR(stockExtendedStatus);

        // 创业板标识
        isChuangYe = Functions.isChuangYe(stockExtendedStatus);
        // 创业板注册制标识
        isChuangYeZhuCe = Functions.isChuangYeZhuCe(stockExtendedStatus);

    }

    public long stockExtendedStatus;

    public String je;// 金额

    public String getJe() {
        return je;
    }

    public void setJe(String je) {
        this.je = je;
    }

    public int getJeColor() {
        return jeColor;
    }

    public void setJeColor(int jeColor) {
        this.jeColor = jeColor;
    }

    public String fundFlow;// 资金流入

    public String getFundFlow() {
        return fundFlow;
    }

    public void setFundFlow(String fundFlow) {
        this.fundFlow = fundFlow;
    }

    public int fundFlowColor;

    public int getFundFlowColor() {
        return fundFlowColor;
    }

    public void setFundFlowColor(int fundFlowColor) {
        this.fundFlowColor = fundFlowColor;
    }

    public String hs;// 换手率

    public String getHs() {
        return hs;
    }

    public void setHs(String hs) {
        this.hs = hs;
    }

    public int getHsColor() {
        return hsColor;
    }

    public void setHsColor(int hsColor) {
        this.hsColor = hsColor;
    }

    public String hsl;// 量比

    public String getHsl() {
        return hsl;
    }

    public void setHsl(String hsl) {
        this.hsl = hsl;
    }

    public int getHslColor() {
        return hslColor;
    }

    public void setHslColor(int hslColor) {
        this.hslColor = hslColor;
    }

    public String fiveZf;// 5分涨幅

    public String getFiveZf() {
        return fiveZf;
    }

    public void setFiveZf(String fiveZf) {
        this.fiveZf = fiveZf;
    }

    public int getFiveColor() {
        return fiveColor;
    }

    public void setFiveColor(int fiveColor) {
        this.fiveColor = fiveColor;
    }

    /**
     * Starts as an empty list; set3214List replaces the reference rather than adding to the
     * existing list.
     */
    private List<Stock3214Vo> list3214 = new ArrayList<Stock3214Vo>();// 3214数据

    public List<Stock3214Vo> get3214List() {
        return list3214;
    }

    public void set3214List(List<Stock3214Vo> list) {
        list3214 = list;
    }

    public int liuru;// 流入
    public int liuch;// 流出

    public void setLiuInfo(int liuru, int liuch) {
        this.liuru = liuru;
        this.liuch = liuch;
    }

    public int module_id;// 模块id

    public int getModule_id() {
        return module_id;
    }

    public void setModule_id(int module_id) {
        this.module_id = module_id;
    }

    public String moduleCode;// 板块代码

    public String getModuleCode() {
        return moduleCode;
    }

    public void setModuleCode(String moduleCode) {
        this.moduleCode = moduleCode;
    }

    public void setCjl(int cjl) {
        this.cjl = cjl;
    }

    public void setCjl_dw(int cjl_dw) {
        this.cjl_dw = cjl_dw;
    }

    public String getCjl() {
        if (cjl == 0) {
            return "--";
        }
        String str = Functions.formatVolume(NumberFormatter.decodeAmount(cjl));
        // isKStock switches to a different volume formatter for the same decoded value, so the
        // flag must be set before this getter runs; a zero cjl shows "--".
        if (isKStock) {
            str = Functions.formatKStockVolume(NumberFormatter.decodeAmount(cjl));
        }
        return str;
    }

    /**
     * Only the WHITE theme gets the black text color; every other ScreenState value gets white.
     */
    public int getCjlColor(ScreenState cache) {
        if (cache == ScreenState.WHITE) {
            return 0xFF000000;
        }
        return 0xFFFFFFFF;
    }

    /**
     * Same theme split as getCjlColor, using grey shades for the amount column.
     */
    public int getCjeColor(ScreenState cache) {
        if (cache == ScreenState.WHITE) {
            return 0xFF666666;
        }
        return 0xFFA9B4C0;
    }

    /**
     * Reads must follow the packet layout exactly. The two unused ints are read only to move
     * past them. The order is code, name, decl, type (market type), previous
     * close, open, latest, two skipped ints, amount. Apart from openPrice, the fields are assigned
     * only after all reads are done.
     */
    public void decode(PacketReader pr) {
        String stockCode = pr.readString();
        String stockName = pr.readString();
        int decl = pr.readByte();
        int type = pr.readByte();
        int zs = pr.readInt();
        openPrice = pr.readInt();
        int zx = pr.readInt();
        pr.readInt();
        pr.readInt();
        int cje = pr.readInt();

        // The code goes through setStockCode while the other fields are assigned directly; the
        // code is stored untrimmed and only getStockCode trims it.
        setStockCode(stockCode);
        this.stockName = stockName;
        this.decl = decl;
        this.type = type;
        this.zs = zs;
        this.zxData = zx;
        this.cje = cje;
    }

    public void checkIsSelfStock() {
        // Passes the raw stockCode field, not the trimmed value from getStockCode; the answer is
        // cached in isSelfStock until this method is called again.
        isSelfStock = SelfSelectedStockManager.getInstance().isSelfStock(stockCode);
    }

    public boolean isSelfStock() {
        return isSelfStock;
    }

    // 是否是自选股
    private boolean isSelfStock;

    /**
     * Copies the type, loan flag, bulletin, amount, volume and three market flags from the
     * self-selected stock; prices, decimals, the extended status and the ChuangYe flags are left
     * as they were.
     */
    public void update(SelfStock s) {
        type = s.getType();
        isLoanable = s.isLoan();
        ggss = s.getBulletin();
        cje = s.getTradeVolumn();
        cjl = s.getTradeNumbers();
        isKStock = s.isKStock;
        isCDR = s.isCDR;
        gdr = s.gdr;

    }

    /**
     * Filled from SelfStock.getBulletin in update and otherwise left at zero.
     */
    public int ggss = 0;

    // 是否是创业板

    public boolean isChuangYe = false;

    // 是否是创业板注册制

    public boolean isChuangYeZhuCe = false;


    /**
     * 根据现价和昨收选择指数指示器的背景资源.
     * @return 背景资源标识
     */ 
    public int getResForMarketIndexIndicator() {
       int resId = 0;

       // The first and last branches pick the same init drawable, so a row with no data looks the
       // same as a flat row; in each branch only the theme decides between the white and black
       // variant.
       if (zxData == 0 && zs == 0)
       {
          if (ServerConnectionManager.getInstance().getColorTheme() == ScreenState.WHITE)
          {
             resId = R.drawable.theme_white_bg_index_top_layout_left_init;
          }
          else
          {
             resId = R.drawable.theme_black_bg_index_top_layout_left_init;
          }
       }
       else if (zxData > zs)
       {
          // A rise selects the drawables named red and a fall selects those named blue, following
          // the same zxData-versus-zs comparison that getColor uses.
          if (ServerConnectionManager.getInstance().getColorTheme() == ScreenState.WHITE)
          {
             resId = R.drawable.market_white_bg_market_index_layout_left_red;
          }
          else
          {
             resId = R.drawable.market_black_bg_market_index_layout_left_red;
          }
       }
       else if (zxData < zs)
       {
          if (ServerConnectionManager.getInstance().getColorTheme() == ScreenState.WHITE)
          {
             resId = R.drawable.market_white_bg_market_index_layout_left_blue;
          }
          else
          {
             resId = R.drawable.market_black_bg_market_index_layout_left_blue;
          }
       }
       else
       {
          if (ServerConnectionManager.getInstance().getColorTheme() == ScreenState.WHITE)
          {
             resId = R.drawable.theme_white_bg_index_top_layout_left_init;
          }
          else
          {
             resId = R.drawable.theme_black_bg_index_top_layout_left_init;
          }
       }
       return resId;
    }

}
