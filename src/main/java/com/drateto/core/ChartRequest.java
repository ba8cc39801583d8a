/*
 * A data holder whose fields are public and written either directly by the parsers or through the
 * setters at its end. The identity fields are filled in place. normalize() reconciles code, the
 * inherited stockCode and market, so it should run before anything reads the market. finish()
 * turns the raw values into display texts through the inherited formatTexts, so it belongs after
 * parsing.
 */
package com.drateto.core;

import android.text.TextUtils;

import com.drateto.a.quote.QuoteSnapshot;

import java.util.ArrayList;

/**
 * One quote record as the quote and push parsers fill it (the snapshot's display fields plus the
 * raw values of the record), and the request fields the chart loaders read from it (symbol,
 * market, session, range).
 */
public class ChartRequest extends QuoteSnapshot {
    public String symbol;
    /**
     * Paired with the inherited stockCode: normalize copies whichever one is set into the other,
     * and derives market from it.
     */
    public String code;
    /**
     * A field of its own, separate from the inherited market that normalize fills.
     */
    public String marketCode;
    public String marketType;
    /**
     * subType and subtype are two distinct fields; setting one leaves the other unchanged.
     */
    public String subType;
    public String subtype;
    public String typeCode;
    public String suffix;
    public String session;
    public String version;
    /**
     * Together with rangeTo, the range the chart loaders read; both are plain text, with no
     * parsing or ordering check here.
     */
    public String rangeFrom;
    public String rangeTo;
    public String tradeDate;
    /**
     * dateTime and datetime are separate fields, as are prevClose, preClose and preClosePrice
     * further down.
     */
    public String dateTime;
    public String datetime;
    public String lastDateTime;
    public String timeKey;
    /**
     * Prices and volumes are all kept as text; nothing in this class converts them to numbers or
     * checks them.
     */
    public String lastPrice;
    public String prevClose;
    public String preClosePrice;
    public String closePrice;
    public String open;
    public String high;
    public String low;
    public String close;
    public String buyPrice;
    public String sellPrice;
    public String volume;
    public String amount;
    public String openInterest;
    public String settlement;
    public String settlementPrice;
    public String preSettlementPrice;
    public String preClose;
    public String preDelta;
    public String currDelta;
    public String iopv;
    public String iopvPre;
    public String totalBidVolume;
    public String totalOfferVolume;
    public String averageBidPrice;
    public String averageOfferPrice;
    public String entrustRatio;
    public String firstPrice;
    public String secondPrice;
    public String firstQuantity;
    public String secondQuantity;
    public String trailingSection;
    /**
     * secondaryValue7 is declared here and secondaryValue12 near the end, so the numbered run from
     * secondaryValue0 skips both.
     */
    public String secondaryValue7;
    public String linkedSymbol;
    public String linkedValue;
    public String mainValue;
    /**
     * Arrays and lists have no initializer, so they stay null until a parser assigns them, and
     * readers must allow for that.
     */
    public String[][] detailRows;
    /**
     * buyLevels and sellLevels hold the depth entries as pairs, one list per side.
     */
    public ArrayList<StringListPair> buyLevels;
    public ArrayList<StringListPair> sellLevels;
    public String volumeUnit;
    public String decimalDigits;
    public String preSettlement;
    public String openPosition;
    public String discountValue;
    public String intrinsicValue;
    public String optionType;
    public String cachedPrice;
    public String vcm;
    public String cas;
    public String endDate;
    public String tailData;
    public String nowVolume;
    public String sellVolume;
    public String buyVolume;
    public String positionChange;
    public String amplitudeRate;
    public String entrustDiff;
    public String detailData;
    public String bidAveragePrice;
    public String askAveragePrice;
    public String contractId;
    public String objectId;
    public String stockSymbol;
    public String stockType;
    public String stockUnit;
    public String exercisePrice;
    public String startDate;
    public String exerciseDate;
    public String deliveryDate;
    public String expiryDate;
    public String stockClose;
    public String stockLast;
    public String isLimit;
    public String marginUnit;
    public String roundLot;
    public String inValue;
    public String timeValue;
    public String preInterest;
    public String daysToExpiry;
    public String equalText;
    public String limitUpText;
    public String nameText;
    public String turnoverRateText;
    public String peRatioText;
    /**
     * A numbered run whose meaning comes from its position in the record.
     */
    public String primaryValue0;
    public String primaryValue1;
    public String primaryValue2;
    public String secondaryValue0;
    public String secondaryValue1;
    public String secondaryValue2;
    public String secondaryValue3;
    public String secondaryValue4;
    public String secondaryValue5;
    public String secondaryValue6;
    public String secondaryValue8;
    public String secondaryValue9;
    public String secondaryValue10;
    public String secondaryValue11;
    public String secondaryValue13;
    public String secondaryValue14;
    public String secondaryValue15;
    public String secondaryValue16;
    public String secondaryValue17;
    public String secondaryValue18;
    public String secondaryValue19;
    public String secondaryValue20;
    public String secondaryValue21;
    public String secondaryValue22;
    public String secondaryValue23;
    public String secondaryValue24;
    public String secondaryValue25;
    public String secondaryValue26;
    public String scaleType;
    public String scaleSubType;
    public String tradingDay;
    public String settlementGroupId;
    public String settlementId;
    public String preOpenInterest;
    public String updateMillisec;
    public String underlyingLastPrice;
    public String positionDiff;
    public String currDiff;
    public String underlyingType;
    public String underlyingPreClose;
    public String underlyingChange;
    public String underlyingSymbol;
    public String deliveryDay;
    public String supplementFirst;
    public String supplementSecond;
    public String supplementThird;
    public String dataType;
    public String tickVolume;
    public String trialPrice;
    public String priceType;
    public String limitUpPrice;
    public String formatType;
    public String zhValue;
    public String hhValue;
    public String stValue;
    public String buValue;
    public String suValue;
    public String hsValue;
    public String acValue;
    public String qfValue;
    public String qcValue;
    public String rpValue;
    public String cdValue;
    public String hgValue;
    public String sgValue;
    public String fxValue;
    public String tsValue;
    public String cdr;
    public String gdr;
    public String hltc;
    public String hltn;
    public String ahValue;
    public String isp;
    public String isd;
    public String cqcx;
    public String zrlx;
    public String zrzt;
    public String zqjb;
    public String rpd;
    public String cdd;
    public String jsfzd;
    public String kjy;
    public String zgValue;
    public String vote;
    public String upf;
    public String fxzb;
    public String udflag;
    public String preTurnInfo;
    public String postTurnInfo;
    public String warrantTradeCode;
    public String warrantTradeCount;
    public String wbn;
    public String wbm;
    public String wsn;
    public String wsm;
    public String icValue;
    public String irValue;
    public String wbValue;
    public String eps;
    public String rpt;
    public String cdrCs;
    public String cdrPcs;
    public String cdrCb;
    public String cdrDscb;
    public String cdrDic;
    public String cdrDin;
    public String cdrScrp;
    public String cdrDfsd;
    public String cdrDfed;
    public String cdrDld;
    public String ddq;
    public String duq;
    public String ava;
    public String ant;
    public String awbn;
    public String awsn;
    public String optionField23;
    public String optionField25;
    public String optionField26;
    public String hkSessionValue;
    public String positionIncrease;
    /**
     * Out of sequence with the secondaryValue run above; its setter is the first of the block
     * below.
     */
    public String secondaryValue12;
    public String turnover;
    public String trialVolume;
    public String averageVolume;
    public String preCloseVolume;
    public String limitUpVolume;
    public String limitDownVolume;
    public String date;
    public String jgdw;
    public String bldwSldw;
    public String todayOpen;
    public String boundary;
    public String volumeCompare;
    public String wba;
    public String wsa;
    public String presetPrice;
    public String wc;
    public String avo;
    public String awba;
    public String awsa;
    public String atbq;
    public String atoq;
    /**
     * tickRows and the lists after it are null by default, like detailRows above.
     */
    public String[][] tickRows;
    public ArrayList<String> askCountList;
    public ArrayList<String> bidCountList;
    public ArrayList<StringListPair> topLevels;
    public ArrayList<StringListPair> bottomLevels;

    /**
     * Writes the display texts (prices with the market's decimals, the depth lists) from the raw
     * values the parser has set.
     */
    public void finish() {
        // Only delegates to the inherited formatting.
        formatTexts();
    }

    /**
     * Fills what the record left out from its stock code: code from stockCode (or the reverse for
     * a record built from a code), market from the code's suffix ("600000.sh" gives "sh").
     */
    public void normalize() {
        // TextUtils.isEmpty treats null and "" alike. When both are empty, code gets stockCode's
        // value as it is, either null or "".
        if (TextUtils.isEmpty(code)) {
            code = stockCode;
        } else if (TextUtils.isEmpty(stockCode)) {
            stockCode = code;
        }
        // Runs after the copy above, so a code just taken from stockCode can also supply the
        // market. For example, "a.b.sz" gives "sz". A code with no dot leaves market empty, and a
        // trailing dot gives "".
        if (TextUtils.isEmpty(market) && code != null && code.contains(".")) {
            market = code.substring(code.lastIndexOf('.') + 1);
        }
    }

    /**
     * From here on, each setter only assigns its field; setters exist only for the fields from
     * secondaryValue12 to atoq, and every other field is written directly.
     */
    public void setSecondaryValue12(String secondaryValue12) {
        this.secondaryValue12 = secondaryValue12;
    }

    public void setTurnover(String turnover) {
        this.turnover = turnover;
    }

    public void setTrialVolume(String trialVolume) {
        this.trialVolume = trialVolume;
    }

    public void setAverageVolume(String averageVolume) {
        this.averageVolume = averageVolume;
    }

    public void setPreCloseVolume(String preCloseVolume) {
        this.preCloseVolume = preCloseVolume;
    }

    public void setLimitUpVolume(String limitUpVolume) {
        this.limitUpVolume = limitUpVolume;
    }

    public void setLimitDownVolume(String limitDownVolume) {
        this.limitDownVolume = limitDownVolume;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setJgdw(String jgdw) {
        this.jgdw = jgdw;
    }

    public void setBldwSldw(String bldwSldw) {
        this.bldwSldw = bldwSldw;
    }

    public void setTodayOpen(String todayOpen) {
        this.todayOpen = todayOpen;
    }

    public void setBoundary(String boundary) {
        this.boundary = boundary;
    }

    public void setVolumeCompare(String volumeCompare) {
        this.volumeCompare = volumeCompare;
    }

    public void setWba(String wba) {
        this.wba = wba;
    }

    public void setWsa(String wsa) {
        this.wsa = wsa;
    }

    public void setPresetPrice(String presetPrice) {
        this.presetPrice = presetPrice;
    }

    public void setWc(String wc) {
        this.wc = wc;
    }

    public void setAvo(String avo) {
        this.avo = avo;
    }

    public void setAwba(String awba) {
        this.awba = awba;
    }

    public void setAwsa(String awsa) {
        this.awsa = awsa;
    }

    public void setAtbq(String atbq) {
        this.atbq = atbq;
    }

    public void setAtoq(String atoq) {
        this.atoq = atoq;
    }
}
