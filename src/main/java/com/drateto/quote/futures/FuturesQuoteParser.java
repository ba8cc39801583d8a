/*
 * Turns a JSON futures quote response into a list of ChartRequest objects for one exchange code.
 * parseResult wraps whatever parseQuotes returns in a QuoteResponse. parseQuotes walks the
 * RespData array and builds one ChartRequest per non-empty object. For each key it reads the value
 * once and sends it through a switch that formats it with ChartMath and stores it. decimalDigits
 * and volumeUnit are read before the key loop because the price and quantity cases depend on them.
 * The change sign and percent go through applyChange, and the five depth levels go through
 * setLevel. Any exception turns the whole result into null.
 */
package com.drateto.quote.futures;

import android.text.TextUtils;

import com.drateto.core.ChartRequest;
import com.drateto.log.DebugLog;
import com.drateto.core.response.QuoteResponse;
import com.drateto.core.util.ChartMath;
import com.drateto.core.util.DateUtil2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no fields, so one instance can parse any number of responses, and each call builds new
 * ChartRequest objects.
 */
public class FuturesQuoteParser
{
    /**
     * Sets changeSign and changePercent from the raw change text. The sign comes from the parsed
     * float, and the percent comes from the original string. Text that Float.parseFloat rejects,
     * including null or "", leaves the sign "!" and the percent "0.00".
     */
    private void applyChange(String zhangFu, ChartRequest snp)
    {
        try
        {
            float zdDouble = Float.parseFloat(zhangFu);
            // Negative zero also equals 0 here, so "-0" gives "=".
            if (zdDouble == 0)
            {
                snp.changeSign = "=";
            }
            else if (zdDouble > 0)
            {
                snp.changeSign = "+";
            }
            else
            {
                snp.changeSign = "-";
            }
            // The text is passed through formatNumber and then cut to two decimals. If either call
            // throws, the catch replaces the sign already set above with "!".
            snp.changePercent = ChartMath.formatNumber(zhangFu);
            snp.changePercent = ChartMath.formatDecimal(snp.changePercent, 2);
        }
        catch (Exception e)
        {
            snp.changeSign = "!";
            snp.changePercent = "0.00";
        }
    }

    /**
     * Puts a depth level's text at its index, filling any lower level not yet read with "", so
     * the levels may come in any order.
     */
    private void setLevel(ArrayList<String> levels, int index, String value)
    {
        // Example: on an empty list with index 2, the loop adds three "" entries and then sets
        // index 2. Indices 0 and 1 stay "" until their own keys arrive, and a later call for index
        // 0 only replaces it without growing the list.
        while (levels.size() <= index)
        {
            levels.add("");
        }
        levels.set(index, value);
    }

    /**
     * 解析期貨報價。
     *
     * @return 解析後的資料。
     */
    private ArrayList<ChartRequest> parseQuotes(String response, String exchange)
    {
        // Stays null for an empty response or a missing or empty RespData. It is set back to null
        // on any exception, so callers never get a partly filled list.
        ArrayList<ChartRequest> list = null;

        // Reused for every key of every entry; content is reassigned before each use.
        String key = null;
        String content = null;
        try
        {
            // TextUtils.isEmpty covers both null and "", so neither reaches the JSONObject
            // constructor.
            if (TextUtils.isEmpty(response))
            {
                return list;
            }

            // Malformed JSON throws here, and the outer catch logs it and returns null.
            JSONObject root = new JSONObject(response);
            if (root == null)
            {
                return list;
            }
            // optJSONArray gives null instead of throwing when RespData is absent or not an array,
            // so such a response returns null without any log.
            JSONArray arr = root.optJSONArray("RespData");
            if (arr != null && arr.length() != 0)
            {
                // The list exists only when RespData has entries. If every entry is skipped below,
                // an empty list is returned rather than null.
                list = new ArrayList<ChartRequest>();
                for (int i = 0; i < arr.length(); i++)
                {
                    // Entries that are not JSON objects add nothing.
                    JSONObject obj = arr.optJSONObject(i);
                    if (obj != null)
                    {
                        // Keys are read in whatever order names() returns, so no case may rely on
                        // another key having been seen first. The only exceptions are the two
                        // values read before the loop.
                        JSONArray names = obj.names();
                        if (names != null && names.length() != 0)
                        {
                            ChartRequest snp = new ChartRequest();
                            // XiaoShuWei and ChengJiaoLiangDanWei have no case in the switch, so
                            // this is the only place they are read.
                            snp.decimalDigits = obj.optString("XiaoShuWei");
                            snp.volumeUnit = obj.optString("ChengJiaoLiangDanWei");
                            // The four depth lists start empty so setLevel can grow them. A
                            // response without depth keys leaves them empty, not null.
                            snp.buyPriceTexts = new ArrayList<>();
                            snp.sellPriceTexts = new ArrayList<>();
                            snp.buyVolumeTexts = new ArrayList<>();
                            snp.sellVolumeTexts = new ArrayList<>();
                            for (int j = 0; j < names.length(); j++)
                            {
                                key = names.optString(j);
                                if (TextUtils.isEmpty(key))
                                {
                                    continue;
                                }

                                String value = "";
                                // These keys are read with optLong, so a fractional value is
                                // truncated and a missing or non-numeric one becomes "0". The
                                // substring test also matches ChengJiaoLiangDanWei, which has no
                                // case below.
                                if (key.contains("ChengJiaoE") || key.contains("ChengJiaoLiang"))
                                {
                                    content = "" + obj.optLong(key);
                                }
                                else
                                {
                                    content = obj.optString(key);
                                }

                                // Keys without a case leave the snapshot untouched.
                                switch (key)
                                {
                                    //名稱--------------
                                    case "Obj":
                                        // Example: Obj "ABC" with exchange "dce" gives stockCode
                                        // "ABC.dce". The bare exchange code is kept in precision,
                                        // and unit is cleared.
                                        value = content + "." + exchange;
                                        snp.stockCode = value;
                                        snp.precision = exchange;
                                        snp.unit="";
                                        break;

                                    case "ZhongWenJianCheng":
                                        value = content;
                                        snp.stockName = value;
                                        break;

                                    //時間-------------------
                                    case "ShiJian":
                                        // The time is kept only when ChartMath.parseLong gives a
                                        // value above zero. Otherwise datetime is left unset, and
                                        // the text is handed to DateUtil2 with the pattern
                                        // yyyyMMddHHmmss.
                                        if (ChartMath.parseLong(content) > 0)
                                        {
                                            snp.datetime = DateUtil2.formatDate(content, "yyyyMMddHHmmss");
                                        }
                                        break;

                                    //金額/張數/倍數-----------------
                                    case "ChengJiaoE":
                                        value = content;
                                        snp.amount = value;
                                        break;

                                    case "ChengJiaoLiang":
                                        // Quantities are formatted with the volumeUnit read before
                                        // the loop.
                                        value = ChartMath.formatVolume(content, snp.volumeUnit);
                                        snp.volume = value;
                                        break;

                                    case "ZengCang":
                                        value = ChartMath.formatVolume(content, snp.volumeUnit);
                                        snp.positionIncrease = value;
                                        break;

                                    case "ChiCang":
                                        value = ChartMath.formatVolume(content, snp.volumeUnit);
                                        snp.openInterest = value;
                                        break;

                                    case "WaiPan":
                                        // Only WaiPan and NeiPan pass through formatNumber before
                                        // formatVolume.
                                        content = ChartMath.formatNumber(content);
                                        value = ChartMath.formatVolume(content, snp.volumeUnit);
                                        snp.buyVolume = value;
                                        break;

                                    case "NeiPan":
                                        content = ChartMath.formatNumber(content);
                                        value = ChartMath.formatVolume(content, snp.volumeUnit);
                                        snp.sellVolume = value;
                                        break;

                                    case "XianShou":
                                        value = ChartMath.formatVolume(content, snp.volumeUnit);
                                        snp.nowVolume = value;
                                        break;

                                    case "RiZeng":
                                        value = ChartMath.formatVolume(content, snp.volumeUnit);
                                        snp.positionChange = value;
                                        break;

                                    //價格-----------------------------------
                                    case "ZuiXinJia":
                                        // Every price is formatted to decimalDigits places.
                                        // Because that value is read before the loop, key order
                                        // cannot change the precision used.
                                        value = ChartMath.formatDecimal(content, snp.decimalDigits);
                                        snp.currentPriceText = value;
                                        break;

                                    case "ZuiGaoJia":
                                        value = ChartMath.formatDecimal(content, snp.decimalDigits);
                                        snp.highPrice = value;
                                        break;

                                    case "ZuiDiJia":
                                        value = ChartMath.formatDecimal(content, snp.decimalDigits);
                                        snp.lowPrice = value;
                                        break;

                                    case "KaiPanJia":
                                        value = ChartMath.formatDecimal(content, snp.decimalDigits);
                                        snp.openPrice = value;
                                        break;

                                    case "ZuoShou":
                                        value = ChartMath.formatDecimal(content, snp.decimalDigits);
                                        snp.referencePriceText = value;
                                        break;

                                    case "JieSuanJia":
                                        value = ChartMath.formatDecimal(content, snp.decimalDigits);
                                        snp.settlementPrice = value;
                                        break;

                                    // The previous settlement also fills preClosePrice. The
                                    // fallback after the loop replaces it only when it is still
                                    // empty.
                                    case "ZuoRiJieSuanJia":
                                        value = ChartMath.formatDecimal(content, snp.decimalDigits);
                                        snp.preSettlementPrice = value;
                                        snp.preClosePrice = value;
                                        break;

                                    case "JunJia":
                                        value = ChartMath.formatDecimal(content, snp.decimalDigits);
                                        snp.averagePrice = value;
                                        break;

                                    case "ZhangTing":
                                        value = ChartMath.formatDecimal(content, snp.decimalDigits);
                                        snp.limitUpText = value;
                                        break;

                                    case "DieTing":
                                        value = ChartMath.formatDecimal(content, snp.decimalDigits);
                                        snp.limitDownText = value;
                                        break;

                                    // These three values are stored exactly as sent, with no
                                    // ChartMath formatting.
                                    case "ZhenFu":
                                        value = content;
                                        snp.amplitudeRate = value;
                                        break;

                                    case "WeiCha":
                                        value = content;
                                        snp.entrustDiff = value;
                                        break;

                                    case "WeiBi":
                                        value = content;
                                        snp.entrustRatio = value;
                                        break;


                                    // The exchange picks which keys give the change. "fe" and "gi"
                                    // use ZhangDie and ZhangFu, while "dce" and "zce" use
                                    // JieSuanZhangDie and JieSuanZhangFu. For any other exchange,
                                    // changeText stays unset. changeSign is then set only by the
                                    // empty-price check after the loop.
                                    case "ZhangDie":
                                        if (("fe".equals(exchange) || "gi".equals(exchange)))
                                        {
                                            value = ChartMath.formatDecimal(content, snp.decimalDigits);
                                            snp.changeText = value;
                                            // Only a positive value gets a plus sign. For example,
                                            // a formatted "3.50" becomes "+3.50", while "-3.50"
                                            // and "0.00" stay as they are.
                                            if (ChartMath.toFloat(snp.changeText) > 0)
                                            {
                                                snp.changeText = "+" + snp.changeText;
                                            }
                                        }
                                        break;

                                    case "ZhangFu":
                                        if (("fe".equals(exchange) || "gi".equals(exchange)))
                                        {
                                            applyChange(content, snp);
                                        }
                                        break;

                                    case "JieSuanZhangFu":
                                        if (("dce".equals(exchange) || "zce".equals(exchange)))
                                        {
                                            applyChange(content, snp);
                                        }
                                        break;

                                    case "JieSuanZhangDie":
                                        if (("dce".equals(exchange) || "zce".equals(exchange)))
                                        {
                                            value = ChartMath.formatDecimal(content, snp.decimalDigits);
                                            snp.changeText = value;
                                            if (ChartMath.toFloat(snp.changeText) > 0)
                                            {
                                                snp.changeText = "+" + snp.changeText;
                                            }
                                        }
                                        break;

                                    // Level k goes to index k - 1 whatever the key order; a lower
                                    // level that is not sent is left as "".
                                    case "WeiTuoMaiRuLiang1":
                                        // The Liang keys fill sellPriceTexts and sellVolumeTexts,
                                        // and the Jia keys fill buyPriceTexts and buyVolumeTexts.
                                        // Readers of these lists must use this same mapping.
                                        // Quantities are formatted with volumeUnit and prices with
                                        // decimalDigits.
                                        value = ChartMath.formatVolume(content, snp.volumeUnit);
                                        setLevel(snp.sellPriceTexts, 0, value);
                                        break;

                                    case "WeiTuoMaiChuLiang1":
                                        value = ChartMath.formatVolume(content, snp.volumeUnit);
                                        setLevel(snp.sellVolumeTexts, 0, value);
                                        break;

                                    // Level 1 prices also fill the single buyPrice and sellPrice
                                    // fields besides index 0 of their lists. Levels 2 to 5 only go
                                    // into the lists.
                                    case "WeiTuoMaiRuJia1":
                                        value = ChartMath.formatDecimal(content, snp.decimalDigits);
                                        snp.buyPrice = value;
                                        setLevel(snp.buyPriceTexts, 0, value);
                                        break;
                                    case "WeiTuoMaiChuJia1":
                                        value = ChartMath.formatDecimal(content, snp.decimalDigits);
                                        snp.sellPrice = value;
                                        setLevel(snp.buyVolumeTexts, 0, value);
                                        break;

                                    case "WeiTuoMaiRuLiang2":
                                        value = ChartMath.formatVolume(content, snp.volumeUnit);
                                        setLevel(snp.sellPriceTexts, 1, value);
                                        break;

                                    case "WeiTuoMaiChuLiang2":
                                        value = ChartMath.formatVolume(content, snp.volumeUnit);
                                        setLevel(snp.sellVolumeTexts, 1, value);
                                        break;

                                    case "WeiTuoMaiRuJia2":
                                        value = ChartMath.formatDecimal(content, snp.decimalDigits);
                                        setLevel(snp.buyPriceTexts, 1, value);
                                        break;

                                    case "WeiTuoMaiChuJia2":
                                        value = ChartMath.formatDecimal(content, snp.decimalDigits);
                                        setLevel(snp.buyVolumeTexts, 1, value);
                                        break;

                                    case "WeiTuoMaiRuLiang3":
                                        value = ChartMath.formatVolume(content, snp.volumeUnit);
                                        setLevel(snp.sellPriceTexts, 2, value);
                                        break;

                                    case "WeiTuoMaiChuLiang3":
                                        value = ChartMath.formatVolume(content, snp.volumeUnit);
                                        setLevel(snp.sellVolumeTexts, 2, value);
                                        break;

                                    case "WeiTuoMaiRuJia3":
                                        value = ChartMath.formatDecimal(content, snp.decimalDigits);
                                        setLevel(snp.buyPriceTexts, 2, value);
                                        break;

                                    case "WeiTuoMaiChuJia3":
                                        value = ChartMath.formatDecimal(content, snp.decimalDigits);
                                        setLevel(snp.buyVolumeTexts, 2, value);
                                        break;

                                    case "WeiTuoMaiRuLiang4":
                                        value = ChartMath.formatVolume(content, snp.volumeUnit);
                                        setLevel(snp.sellPriceTexts, 3, value);
                                        break;

                                    case "WeiTuoMaiChuLiang4":
                                        value = ChartMath.formatVolume(content, snp.volumeUnit);
                                        setLevel(snp.sellVolumeTexts, 3, value);
                                        break;

                                    case "WeiTuoMaiRuJia4":
                                        value = ChartMath.formatDecimal(content, snp.decimalDigits);
                                        setLevel(snp.buyPriceTexts, 3, value);
                                        break;

                                    case "WeiTuoMaiChuJia4":
                                        value = ChartMath.formatDecimal(content, snp.decimalDigits);
                                        setLevel(snp.buyVolumeTexts, 3, value);
                                        break;

                                    case "WeiTuoMaiRuLiang5":
                                        value = ChartMath.formatVolume(content, snp.volumeUnit);
                                        setLevel(snp.sellPriceTexts, 4, value);
                                        break;

                                    case "WeiTuoMaiChuLiang5":
                                        value = ChartMath.formatVolume(content, snp.volumeUnit);
                                        setLevel(snp.sellVolumeTexts, 4, value);
                                        break;

                                    case "WeiTuoMaiRuJia5":
                                        value = ChartMath.formatDecimal(content, snp.decimalDigits);
                                        setLevel(snp.buyPriceTexts, 4, value);
                                        break;

                                    case "WeiTuoMaiChuJia5":
                                        value = ChartMath.formatDecimal(content, snp.decimalDigits);
                                        setLevel(snp.buyVolumeTexts, 4, value);
                                        break;

                                }
                            }
                            //處理沒有昨收值的狀況
                            if (ChartMath.isEmptyValue(snp.preClosePrice))
                            {
                                // Runs after every key has been read, so the fallback works
                                // whatever order ZuoShou and ZuoRiJieSuanJia came in.
                                snp.preClosePrice = snp.referencePriceText;
                            }

                            //現價無值時將漲跌標記設為 !
                            if (ChartMath.isEmptyValue(snp.currentPriceText))
                            {
                                // This replaces any sign applyChange set, so a quote without a
                                // current price shows "!" even when a change value was sent.
                                snp.changeSign = "!";
                            }
                            // One ChartRequest is added per object that has keys, in RespData
                            // order.
                            list.add(snp);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // An exception from any JSON or ChartMath call discards every entry parsed so far.
            DebugLog.logException(e);
            list = null;
        }

        return list;
    }

    /**
     * 解析期貨報價。
     *
     * @return 解析後的資料。
     */
    public QuoteResponse parseResult(String response, String exchange)
    {
        // A new QuoteResponse is returned even when parsing failed. Its items are then null, so
        // callers must check items rather than the response.
        QuoteResponse qr = new QuoteResponse();

        qr.items = parseQuotes(response, exchange);

        return qr;
    }
}
