/*
 * Turns the fields of a StockVo quote into display strings for the labelled rows of a stock chart
 * detail panel. getTopValues and getTopValue map each label through one switch to text only.
 * fillDetailValues runs each label through fillDetail, which also picks an int color, either from
 * the screen theme or by comparing a price with vo.getCp(). A single DetailFill carries the stock,
 * the current label, the theme and the output text and color between fillDetail and the fill*
 * helpers, and fillDetail resets text and color before every label. Missing data or unknown labels
 * leave the placeholder "--", and every such outcome is logged with the stock code. Large counts
 * are shortened through formatWithRounding, formatYiText and the shared Functions and
 * NumberFormatter formatters.
 */
package com.android.dazhihui.util;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ScreenState;

import java.util.List;

/**
 * Holds no static fields; every method is static and works only on its arguments, on the per-call
 * DetailFill and on the helpers it calls.
 */
public class StockChartDetailHelper {
    /**
     * Fills result[i] with the plain text for labels[i] through getTopValue; result must be at
     * least as long as labels, and no colors are produced on this path.
     */
    public static void getTopValues(StockVo vo, String[] labels, String[] result) {
        int len = labels.length;
        for (int i = 0; i < len; i++) {
            result[i] = getTopValue(vo, labels[i]);
        }
    }

    /**
     * Color-aware counterpart of getTopValues: result[i] and color[i] receive the text and color
     * for labels[i], so both arrays need at least labels.length slots.
     */
    public static void fillDetailValues(StockVo vo, String[] labels, String[] result, int[] color) {
        int len = labels.length;
        // One DetailFill is reused for every label, so the theme is read once for the whole pass;
        // fillDetail clears text and color on each turn, so nothing from the previous label
        // carries over.
        DetailFill detailFill = new DetailFill(vo);
        for (int i = 0; i < len; i++) {
            // The label must be set before fillDetail runs because fillDetail switches on
            // detailFill.label; text and color are copied out right after, before the next
            // iteration overwrites them.
            detailFill.label = labels[i];
            fillDetail(detailFill);
            result[i] = detailFill.text;
            color[i] = detailFill.color;
        }
    }

    /**
     * Text-only lookup for one label. Its label set differs from fillDetail's: "昨收", "市值" and "市盈"
     * are handled only here, while "成交额" and "CDR市值" are handled only by fillDetail.
     */
    public static String getTopValue(StockVo vo, String label) {
        // Stays "--" for a null or unrecognised label and whenever the chosen getter yields it.
        String result = "--";
        if (label != null) {
            // Every colon is removed, so "金额:" and "金额" reach the same case; fillDetail does no
            // such stripping, so labels with colons fall to its default there.
            if (label.contains(":")) {
                label = label.replace(":", "");
            }
            // Several labels share one branch; for example "开盘" and "今开" both format vo.getmOp()
            // with the stock's decimal length.
            switch (label) {
                case "金额":
                    result = getAmountText(vo);
                    break;
                case "开盘":
                case "今开":
                    result = NumberFormatter.formatPrice(vo.getmOp(), vo.getmDecimalLen());
                    break;
                case "昨收":
                case "昨结":
                    result = getPrevClose(vo);
                    break;
                case "最高":
                    result = NumberFormatter.formatPrice(vo.getmUp(), vo.getmDecimalLen());
                    break;
                case "最低":
                    result = NumberFormatter.formatPrice(vo.getmDp(), vo.getmDecimalLen());
                    break;
                case "总手":
                    result = getTotalVolume(vo);
                    break;
                case "量比":
                    // 量比 is formatted with two decimals, unlike the prices above, which use
                    // vo.getmDecimalLen().
                    result = NumberFormatter.formatPrice(vo.getmLb(), 2);
                    break;
                case "市盈":
                case "市盈率":
                    result = getDynamicPe(vo);
                    break;
                case "日增":
                    result = getDayIncrease(vo);
                    break;
                case "换手":
                    result = getTurnoverRate(vo);
                    break;
                case "总市值":
                case "市值":
                    result = getTotalMarketValueText(vo);
                    break;
                case "流通值":
                    result = getCirculationValueText(vo);
                    break;
                case "总股本":
                case "总份额":
                    result = getTotalShares(vo);
                    break;
                case "流通股":
                case "流通股本":
                case "流通份额":
                    result = getCirculatingShares(vo);
                    break;
                case "总量(股)":
                case "总量(份)":
                    result = getVolumeShares(vo);
                    break;
                case "市盈率(动)":
                    result = getDynamicPe(vo);
                    break;
                case "市盈率(静)":
                    // The static and TTM ratios are returned exactly as StockVo holds them, with
                    // no formatting here.
                    result = vo.getJtsyl();
                    break;
                case "市盈率(TTM)":
                    result = vo.getTtmsyl();
                    break;
                case "市净率":
                    result = getPriceToBook(vo);
                    break;
                // Unknown labels are logged here and then logged again below, because the result
                // is still "--".
                default:
                    Functions.log("StockChartDetails", "unimplement case in getTopValue label=" + label);
            }
        }

        // Logs each "--" outcome with the stock code; vo is dereferenced here even when the label
        // was null, so vo must not be null.
        if ("--".equals(result)) {
            Functions.log("StockChartDetails", "empty value: code:" + vo.getCode() + ",lable:" + label);
        }
        return result;
    }

    // Fills text and color of the current label; colors depend on the screen theme.
    private static void fillDetail(DetailFill detailFill) {
        // Defaults are written first: any branch that sets only text, or sets nothing because data
        // is missing, ends with "--" and the theme pair -14540254 for ScreenState.WHITE and
        // -2628628 for any other theme.
        detailFill.text = "--";
        detailFill.color = detailFill.theme == ScreenState.WHITE ? -14540254 : -2628628;
        if (detailFill.label != null) {
            StockVo vo = detailFill.stock;

            // Branches differ in how they pick a color: some compare a price with vo.getCp()
            // through NumberFormatter.getPriceColor, some use a fixed value, and most reapply the
            // theme pair set above.
            switch (detailFill.label) {
                // 外盘
                case "外盘":
                    fillOuterVolume(detailFill);
                    break;
                // 内盘
                case "内盘":
                    fillInnerVolume(detailFill);
                    break;
                case "最新":
                    // 最新, 涨幅 and 涨跌 all take their color from comparing vo.getZxj() with
                    // vo.getCp().
                    detailFill.text = NumberFormatter.formatPrice(vo.getZxj(), vo.getmDecimalLen());
                    detailFill.color = NumberFormatter.getPriceColor(vo.getZxj(), vo.getCp());
                    break;
                case "涨幅":
                    detailFill.text = NumberFormatter.formatChangeRate(vo.getZxj(), vo.getCp());
                    detailFill.color = NumberFormatter.getPriceColor(vo.getZxj(), vo.getCp());
                    break;
                case "涨跌":
                    // With vo.getZxj() at zero the difference is not formatted and the text stays
                    // "--", but the color is still computed from the comparison.
                    if (vo.getZxj() != 0) {
                        detailFill.text = NumberFormatter.formatPrice(vo.getZxj() - vo.getCp(), vo.getmDecimalLen());
                    }
                    detailFill.color = NumberFormatter.getPriceColor(vo.getZxj(), vo.getCp());
                    break;
                case "今开":
                case "开盘":
                    detailFill.text = NumberFormatter.formatPrice(vo.getmOp(), vo.getmDecimalLen());
                    detailFill.color = NumberFormatter.getPriceColor(vo.getmOp(), vo.getCp());
                    break;
                case "昨结":
                    // Uses the same getPrevClose as getTopValue, so for stocks on the settlement
                    // path the text comes from vo.getApi2994Data().
                    detailFill.text = getPrevClose(detailFill.stock);
                    if (detailFill.theme == ScreenState.WHITE) {
                        detailFill.color = -14540254;
                    } else {
                        detailFill.color = -2628628;
                    }
                    break;
                case "结算":
                    // 结算 formats vo.getmJs() and colors it against vo.getCp() like the other price
                    // rows.
                    detailFill.text = NumberFormatter.formatPrice(vo.getmJs(), vo.getmDecimalLen());
                    detailFill.color = NumberFormatter.getPriceColor(vo.getmJs(), vo.getCp());
                    break;
                case "持仓量":
                    // Text comes from the newest minute row; see fillHolding for the empty case.
                    fillHolding(detailFill);
                    break;
                case "最高":
                    detailFill.text = NumberFormatter.formatPrice(vo.getmUp(), vo.getmDecimalLen());
                    detailFill.color = NumberFormatter.getPriceColor(vo.getmUp(), vo.getCp());
                    break;
                case "最低":
                    detailFill.text = NumberFormatter.formatPrice(vo.getmDp(), vo.getmDecimalLen());
                    detailFill.color = NumberFormatter.getPriceColor(vo.getmDp(), vo.getCp());
                    break;
                case "总量(股)":
                case "总量(份)":
                    detailFill.text = getVolumeShares(detailFill.stock);
                    if (detailFill.theme == ScreenState.WHITE) {
                        detailFill.color = -14540254;
                    } else {
                        detailFill.color = -2628628;
                    }
                    break;
                case "总手":
                    detailFill.text = getTotalVolume(detailFill.stock);
                    if (detailFill.theme == ScreenState.WHITE) {
                        detailFill.color = -14540254;
                    } else {
                        detailFill.color = -2628628;
                    }
                    break;
                case "量比":
                    detailFill.text = NumberFormatter.formatPrice(vo.getmLb(), 2);
                    // 量比 gets the fixed value -2699741 for markets that
                    // Functions.isHighlightMarket accepts, whatever the theme; other markets use
                    // the theme pair.
                    if (Functions.isHighlightMarket(vo.getType(), vo.getMarketType())) {
                        detailFill.color = -2699741;
                    } else {
                        if (detailFill.theme == ScreenState.WHITE) {
                            detailFill.color = -14540254;
                        } else {
                            detailFill.color = -2628628;
                        }
                    }
                    break;
                case "金额":
                case "成交额":
                    // 金额 and 成交额 share getAmountText with getTopValue; fillAmount adds only the
                    // coloring.
                    fillAmount(detailFill);
                    break;
                case "换手":
                    fillTurnover(detailFill);
                    break;
                case "均价":
                    // 均价 formats vo.getmJj() with the stock's decimal length and uses the theme
                    // pair.
                    detailFill.text = NumberFormatter.formatPrice(detailFill.stock.getmJj(), detailFill.stock.getmDecimalLen());
                    if (detailFill.theme == ScreenState.WHITE) {
                        detailFill.color = -14540254;
                    } else {
                        detailFill.color = -2628628;
                    }
                    break;
                case "委比":
                    fillEntrustRatio(detailFill);
                    break;
                case "流通股":
                case "流通股本":
                case "流通份额":
                    fillCirculatingShares(detailFill);
                    break;
                case "总股本":
                case "总份额":
                    fillTotalShares(detailFill);
                    break;
                case "涨停":
                    fillLimitUp(detailFill);
                    break;
                case "跌停":
                    fillLimitDown(detailFill);
                    break;
                case "振幅":
                    // The range getmUp() - getmDp() and getCp() go to formatAmplitude; for example
                    // a high of 1050 and a low of 980 pass a range of 70.
                    detailFill.text = NumberFormatter.formatAmplitude(vo.getmUp() - vo.getmDp(), vo.getCp());
                    if (detailFill.theme == ScreenState.WHITE) {
                        detailFill.color = -14540254;
                    } else {
                        detailFill.color = -2628628;
                    }
                    break;
                case "日增":
                case "日增仓":
                    detailFill.text = getDayIncrease(vo);
                    // The price color computed here is replaced on the next lines, so 日增 ends with
                    // the theme pair.
                    detailFill.color = NumberFormatter.getPriceColor(vo.getmJs(), vo.getCp());
                    if (detailFill.theme == ScreenState.WHITE) {
                        detailFill.color = -14540254;
                    } else {
                        detailFill.color = -2628628;
                    }
                    break;
                case "市盈率":
                case "市盈率(动)":
                    // 市盈率 and 市盈率(动) both come from getDynamicPe, the syl value of the 2955_4416
                    // data.
                    detailFill.text = getDynamicPe(vo);
                    if (detailFill.theme == ScreenState.WHITE) {
                        detailFill.color = -14540254;
                    } else {
                        detailFill.color = -2628628;
                    }
                    break;
                case "市盈率(静)":
                    detailFill.text = vo.getJtsyl();
                    if (detailFill.theme == ScreenState.WHITE) {
                        detailFill.color = -14540254;
                    } else {
                        detailFill.color = -2628628;
                    }
                    break;
                case "市盈率(TTM)":
                    detailFill.text = vo.getTtmsyl();
                    if (detailFill.theme == ScreenState.WHITE) {
                        detailFill.color = -14540254;
                    } else {
                        detailFill.color = -2628628;
                    }
                    break;
                case "市净率":
                    detailFill.text = getPriceToBook(vo);
                    if (detailFill.theme == ScreenState.WHITE) {
                        detailFill.color = -14540254;
                    } else {
                        detailFill.color = -2628628;
                    }
                    break;
                case "CDR市值":
                case "总市值":
                    // Market value rows use -2699741 instead of -2628628 for the non-white theme;
                    // the CDR labels share the text of their plain forms.
                    detailFill.text = getTotalMarketValueText(vo);
                    if (detailFill.theme == ScreenState.WHITE) {
                        detailFill.color = -14540254;
                    } else {
                        detailFill.color = -2699741;
                    }
                    break;
                case "CDR流通值":
                case "流通市值":
                case "流通值":
                    detailFill.text = getCirculationValueText(vo);
                    if (detailFill.theme == ScreenState.WHITE) {
                        detailFill.color = -14540254;
                    } else {
                        detailFill.color = -2699741;
                    }
                    break;

                //.================      新股       ===================
                case "发行股本":
                    // The star-market test on the extended status is checked first; the 3314 type
                    // is checked only when it fails. Stocks matching neither keep "--".
                    if (Functions.isStarMarket(vo.getStockExtendedStatus())) {
                        detailFill.text = vo.getStock3304Vo().getFaXingZiBenStr();
                    } else if (Functions.isStock3314Type(vo)) {
                        detailFill.text = vo.getStock3314Vo().getFaXingZiBenStr();
                    }
                    if (detailFill.theme == ScreenState.WHITE) {
                        detailFill.color = -14540254;
                    } else {
                        detailFill.color = -2628628;
                    }
                    break;
                case "注册资本":
                    if (Functions.isStarMarket(vo.getStockExtendedStatus())) {
                        detailFill.text = vo.getStock3304Vo().getZhuCeZiBenStr();
                    } else if (Functions.isStock3314Type(vo)) {
                        detailFill.text = vo.getStock3314Vo().getZhuCeZiBenStr();
                    }
                    if (detailFill.theme == ScreenState.WHITE) {
                        detailFill.color = -14540254;
                    } else {
                        detailFill.color = -2628628;
                    }
                    break;
                case "有效申报范围":
                    // 有效申报范围 and the other star-only rows below have no 3314 branch, so for other
                    // stocks they keep "--" with the theme color.
                    if (Functions.isStarMarket(vo.getStockExtendedStatus())) {
                        detailFill.text = vo.getStock3304Vo().getShenBaoFanWeiStr();
                    }
                    if (detailFill.theme == ScreenState.WHITE) {
                        detailFill.color = -14540254;
                    } else {
                        detailFill.color = -2628628;
                    }
                    break;
                case "上市初期":
                    // The yes/no rows write text and color only for 3314-type stocks; other stocks
                    // keep the defaults set at the top.
                    if (Functions.isStock3314Type(vo)) {
                        if (Functions.isEarlyListing(vo)) {
                            detailFill.text = "是";
                        } else {
                            detailFill.text = "否";
                        }
                        if (detailFill.theme == ScreenState.WHITE) {
                            detailFill.color = -14540254;
                        } else {
                            detailFill.color = -2628628;
                        }
                    }
                    break;
                case "发行方式":
                    if (Functions.isStock3314Type(vo)) {
                        if (Functions.isRegistrationBased(vo)) {
                            detailFill.text = "注册制";
                        } else {
                            detailFill.text = "核准制";
                        }
                        if (detailFill.theme == ScreenState.WHITE) {
                            detailFill.color = -14540254;
                        } else {
                            detailFill.color = -2628628;
                        }
                    }
                    break;
                case "是否VIE架构":
                    if (Functions.isStock3314Type(vo)) {
                        if (Functions.isVie(vo.getStockExtendedStatus())) {
                            detailFill.text = "具有";
                        } else {
                            detailFill.text = "不具有";
                        }
                        if (detailFill.theme == ScreenState.WHITE) {
                            detailFill.color = -14540254;
                        } else {
                            detailFill.color = -2628628;
                        }
                    }
                    break;
                case "市值触及天数":
                    if (Functions.isStarMarket(vo.getStockExtendedStatus())) {
                        detailFill.text = vo.getStock3304Vo().getShiZhiTianShuStr();
                    }
                    if (detailFill.theme == ScreenState.WHITE) {
                        detailFill.color = -14540254;
                    } else {
                        detailFill.color = -2628628;
                    }
                    break;
                case "价格触及天数":
                    if (Functions.isStarMarket(vo.getStockExtendedStatus())) {
                        detailFill.text = vo.getStock3304Vo().getJiaGeTianShuStr();
                    }
                    if (detailFill.theme == ScreenState.WHITE) {
                        detailFill.color = -14540254;
                    } else {
                        detailFill.color = -2628628;
                    }
                    break;
                case "120日交易量":
                    if (Functions.isStarMarket(vo.getStockExtendedStatus())) {
                        detailFill.text = vo.getStock3304Vo().getJiaoYiLiangStr();
                    }
                    if (detailFill.theme == ScreenState.WHITE) {
                        detailFill.color = -14540254;
                    } else {
                        detailFill.color = -2628628;
                    }
                    break;
                case "股东人数":
                    if (Functions.isStarMarket(vo.getStockExtendedStatus())) {
                        detailFill.text = vo.getStock3304Vo().getGuDongRenShuStr();
                    }
                    if (detailFill.theme == ScreenState.WHITE) {
                        detailFill.color = -14540254;
                    } else {
                        detailFill.color = -2628628;
                    }
                    break;
                case "+30%临停价":
                    // The halt price rows test isStock3304Type before isStock3314Type, a different
                    // test from the isStarMarket check used by most rows above. Text uses the
                    // stock's decimal length and the color compares the price with getCp(); stocks
                    // of neither type keep "--".
                    if (Functions.isStock3304Type(vo)) {
                        int price30 = vo.getStock3304Vo().getUp30Price();
                        int mDecimalLen = vo.getmDecimalLen();
                        int cp = vo.getCp();
                        detailFill.text = NumberFormatter.formatPrice(price30, mDecimalLen);
                        detailFill.color = NumberFormatter.getPriceColor(
                                price30, cp);
                    } else if (Functions.isStock3314Type(vo)) {
                        int price30 = vo.getStock3314Vo().getUp30Price();
                        int mDecimalLen = vo.getmDecimalLen();
                        int cp = vo.getCp();
                        detailFill.text = NumberFormatter.formatPrice(price30, mDecimalLen);
                        detailFill.color = NumberFormatter.getPriceColor(
                                price30, cp);
                    }
                    break;
                case "-30%临停价":
                    // Same structure as the +30% row, reading getDown30Price from whichever
                    // per-type object applies.
                    if (Functions.isStock3304Type(vo)) {
                        int price30 = vo.getStock3304Vo().getDown30Price();
                        int mDecimalLen = vo.getmDecimalLen();
                        int cp = vo.getCp();
                        detailFill.text = NumberFormatter.formatPrice(price30, mDecimalLen);
                        detailFill.color = NumberFormatter.getPriceColor(
                                price30, cp);
                    } else if (Functions.isStock3314Type(vo)) {
                        int price30 = vo.getStock3314Vo().getDown30Price();
                        int mDecimalLen = vo.getmDecimalLen();
                        int cp = vo.getCp();
                        detailFill.text = NumberFormatter.formatPrice(price30, mDecimalLen);
                        detailFill.color = NumberFormatter.getPriceColor(
                                price30, cp);
                    }
                    break;
                case "+60%临停价":
                    // The 60% rows repeat the 30% pattern with getUp60Price and getDown60Price.
                    if (Functions.isStock3304Type(vo)) {
                        int price60 = vo.getStock3304Vo().getUp60Price();
                        int mDecimalLen = vo.getmDecimalLen();
                        int cp = vo.getCp();
                        detailFill.text = NumberFormatter.formatPrice(price60, mDecimalLen);
                        detailFill.color = NumberFormatter.getPriceColor(
                                price60, cp);
                    } else if (Functions.isStock3314Type(vo)) {
                        int price60 = vo.getStock3314Vo().getUp60Price();
                        int mDecimalLen = vo.getmDecimalLen();
                        int cp = vo.getCp();
                        detailFill.text = NumberFormatter.formatPrice(price60, mDecimalLen);
                        detailFill.color = NumberFormatter.getPriceColor(
                                price60, cp);
                    }
                    break;
                case "-60%临停价":
                    if (Functions.isStock3304Type(vo)) {
                        int price60 = vo.getStock3304Vo().getDown60Price();
                        int mDecimalLen = vo.getmDecimalLen();
                        int cp = vo.getCp();
                        detailFill.text = NumberFormatter.formatPrice(price60, mDecimalLen);
                        detailFill.color = NumberFormatter.getPriceColor(
                                price60, cp);
                    } else if (Functions.isStock3314Type(vo)) {
                        int price60 = vo.getStock3314Vo().getDown60Price();
                        int mDecimalLen = vo.getmDecimalLen();
                        int cp = vo.getCp();
                        detailFill.text = NumberFormatter.formatPrice(price60, mDecimalLen);
                        detailFill.color = NumberFormatter.getPriceColor(
                                price60, cp);
                    }
                    break;
                case "交易状态":
                case "盘后状态":
                    // Status rows read the 3302 object for star-market stocks but the 3312 object
                    // for 3314-type stocks.
                    if (Functions.isStarMarket(vo.getStockExtendedStatus())) {
                        detailFill.text = vo.getStock3302Vo().getState();
                    } else if (Functions.isStock3314Type(vo)) {
                        detailFill.text = vo.getStock3312Vo().getState();
                    }
                    if (detailFill.theme == ScreenState.WHITE) {
                        detailFill.color = -14540254;
                    } else {
                        detailFill.color = -2628628;
                    }
                    break;
                case "盘后量":
                    if (Functions.isStarMarket(vo.getStockExtendedStatus())) {
                        // A zero volume shows "--"; otherwise star-market stocks go through
                        // StockNumberFormat.formatWithUnit and 3314-type stocks through
                        // TextFormat.formatAmount, both with true.
                        long mInnerStockVol = vo.getStock3302Vo().getVolume();
                        detailFill.text = mInnerStockVol == 0 ? "--" : StockNumberFormat.formatWithUnit(String.valueOf(mInnerStockVol), true);
                    } else if (Functions.isStock3314Type(vo)) {
                        long mInnerStockVol = vo.getStock3312Vo().getVolume();
                        detailFill.text = mInnerStockVol == 0 ? "--" : TextFormat.formatAmount(String.valueOf(mInnerStockVol), true);
                    }
                    if (detailFill.theme == ScreenState.WHITE) {
                        detailFill.color = -14540254;
                    } else {
                        detailFill.color = -2628628;
                    }
                    break;
                case "盘后额":
                    if (Functions.isStarMarket(vo.getStockExtendedStatus())) {
                        // Both branches format the amount with Functions.formatVolume, and a zero
                        // amount gives "--".
                        long mInnerStockAmount = vo.getStock3302Vo().getAmount();
                        detailFill.text = mInnerStockAmount == 0 ? "--" : Functions.formatVolume(String.valueOf(mInnerStockAmount));
                    } else if (Functions.isStock3314Type(vo)) {
                        long mInnerStockAmount = vo.getStock3312Vo().getAmount();
                        detailFill.text = mInnerStockAmount == 0 ? "--" : Functions.formatVolume(String.valueOf(mInnerStockAmount));
                    }
                    if (detailFill.theme == ScreenState.WHITE) {
                        detailFill.color = -14540254;
                    } else {
                        detailFill.color = -2628628;
                    }
                    break;
                case "成交笔数":
                    if (Functions.isStarMarket(vo.getStockExtendedStatus())) {
                        // 成交笔数 is copied as text from the 3302 or 3312 object with no formatting.
                        detailFill.text = vo.getStock3302Vo().getChengJiao();
                    } else if (Functions.isStock3314Type(vo)) {
                        detailFill.text = vo.getStock3312Vo().getChengJiao();
                    }
                    if (detailFill.theme == ScreenState.WHITE) {
                        detailFill.color = -14540254;
                    } else {
                        detailFill.color = -2628628;
                    }
                    break;
                case "买撤单总量":
                    if (Functions.isStarMarket(vo.getStockExtendedStatus())) {
                        // The four cancel-order rows are filled only for star-market stocks and
                        // copy the 3302 strings as they are.
                        detailFill.text = vo.getStock3302Vo().getBuyCancelAmount();
                    }
                    if (detailFill.theme == ScreenState.WHITE) {
                        detailFill.color = -14540254;
                    } else {
                        detailFill.color = -2628628;
                    }
                    break;
                case "买撤单笔数":
                    if (Functions.isStarMarket(vo.getStockExtendedStatus())) {
                        detailFill.text = vo.getStock3302Vo().getBuyCancelVolume();
                    }
                    if (detailFill.theme == ScreenState.WHITE) {
                        detailFill.color = -14540254;
                    } else {
                        detailFill.color = -2628628;
                    }
                    break;
                case "卖撤单笔数":
                    if (Functions.isStarMarket(vo.getStockExtendedStatus())) {
                        detailFill.text = vo.getStock3302Vo().getSellCancelVolume();
                    }
                    if (detailFill.theme == ScreenState.WHITE) {
                        detailFill.color = -14540254;
                    } else {
                        detailFill.color = -2628628;
                    }
                    break;
                case "卖撤单总量":
                    if (Functions.isStarMarket(vo.getStockExtendedStatus())) {
                        detailFill.text = vo.getStock3302Vo().getSellCancelAmount();
                    }
                    if (detailFill.theme == ScreenState.WHITE) {
                        detailFill.color = -14540254;
                    } else {
                        detailFill.color = -2628628;
                    }
                    break;
                case "投票权差异":
                case "投票权":
                    // With market flag 8646 and the flags present, the value comes from
                    // vo.isVoteDifference(); otherwise from the status bit, e.g. status 12 gives
                    // (12 >>> 3) & 1 = 1 and so "有差异".
                    if (AppConfig.getMarketFlag() == 8646
                            && Functions.hasProfitVoteFlags(vo)) {
                        detailFill.text = vo.isVoteDifference() ? "有差异"
                                : "无差异";
                    } else {
                        // bit 3 of the extended status marks a voting right difference
                        detailFill.text = (vo.getStockExtendedStatus() >>> 3
                                & 1) == 1 ? "有差异"
                                : "无差异";
                    }
                    if (detailFill.theme == ScreenState.WHITE) {
                        detailFill.color = -14540254;
                    } else {
                        detailFill.color = -2628628;
                    }
                    break;
                case "是否盈利":
                    // Same choice as the vote row, with vo.getMarketType() == 0 added; the
                    // fallback maps a set bit to 上市未盈利, e.g. status 4 gives (4 >>> 2) & 1 = 1.
                    if (AppConfig.getMarketFlag() == 8646
                            && Functions.hasProfitVoteFlags(vo)
                            && vo.getMarketType() == 0) {
                        detailFill.text = vo.isProfit() ? "上市已盈利"
                                : "上市未盈利";
                    } else {
                        // bit 2 of the extended status marks a listing without profit
                        detailFill.text = (vo.getStockExtendedStatus() >>> 2
                                & 1) == 1 ? "上市未盈利"
                                : "上市已盈利";
                    }
                    if (detailFill.theme == ScreenState.WHITE) {
                        detailFill.color = -14540254;
                    } else {
                        detailFill.color = -2628628;
                    }
                    break;
                case "证券类别":
                    // Only star-market stocks get text here; others keep "--".
                    if (Functions.isStarMarket(vo.getStockExtendedStatus())) {
                        detailFill.text = "科创板";
                    }
                    if (detailFill.theme == ScreenState.WHITE) {
                        detailFill.color = -14540254;
                    } else {
                        detailFill.color = -2628628;
                    }
                    break;

                default:
                    // Unknown labels are logged here and again below, since their text is still
                    // "--".
                    Functions.log("StockChartDetails", "unimplement case in fill label=" + detailFill.label);
            }
        }

        // detailFill.stock is dereferenced here, so a DetailFill must hold a non-null stock.
        if ("--".equals(detailFill.text)) {
            Functions.log("StockChartDetails", "empty value: code:" + detailFill.stock.getCode() + ",lable:" + detailFill.label);
        }
    }

    /**
     * Returns "--" when vo.getApi2955_4416Data() is null, otherwise syl with two decimals.
     */
    private static String getDynamicPe(StockVo vo) {
        final StockVo.Api2955_4416 api2955_4416Data = vo.getApi2955_4416Data();
        return api2955_4416Data != null ? NumberFormatter.formatPrice(api2955_4416Data.syl, 2) : "--";
    }

    /**
     * Returns "--" when the 2955_4416 data is missing. Otherwise sjl is shown with two decimals.
     */
    private static String getPriceToBook(StockVo vo) {
        final StockVo.Api2955_4416 api2955_4416Data = vo.getApi2955_4416Data();
        return api2955_4416Data != null ? NumberFormatter.formatPrice(api2955_4416Data.sjl, 2) : "--";
    }

    /**
     * Index 6 of getmData2939 is read, so at least seven entries are required; a shorter or null
     * array gives "--".
     */
    private static String getDayIncrease(StockVo vo) {
        int[] data = vo.getmData2939();
        // Starts from vo.getmCc(); for types where Functions.hasHoldingData is true and minute
        // rows exist, index 7 of the newest row replaces it.
        int z = vo.getmCc();
        String result;
        if (data != null && data.length > 6) {
            if (Functions.hasHoldingData(vo.getType())) {
                List<int[]> minDealData = vo.getMinDealData();
                if (minDealData != null && minDealData.size() > 0) {
                    int[] tmpTD = minDealData.get(minDealData.size() - 1);
                    z = tmpTD[7];
                }
            }
            // Example: z of 15000 and data[6] of 12000 pass 3000 to formatVolume; a negative
            // difference is passed on as it is.
            result = Functions.formatVolume((long) (z - data[6]));
        } else {
            result = "--";
        }
        return result;
    }

    /**
     * 3304 and 3314 types reuse getVolumeShares; other stocks format getmVol() and shorten it only
     * when the formatted text has five or more characters.
     */
    private static String getTotalVolume(StockVo vo) {
        String result;
        if (Functions.isStock3304Type(vo) || Functions.isStock3314Type(vo)) {
            result = getVolumeShares(vo);
        } else {
            result = NumberFormatter.formatNumber(vo.getmVol());
            if (result.length() >= 5) {
                result = Functions.formatVolume(result);
            }
        }
        return result;
    }

    /**
     * 3314 is tested first, so a stock matching both types takes the TextFormat path; 3304 stocks
     * multiply the volume by StockVo.getUnit(vo) before formatting; any other type returns "--".
     */
    private static String getVolumeShares(StockVo vo) {
        String result = "--";
        if (Functions.isStock3314Type(vo)) {
            String zongliang = NumberFormatter.formatNumber(vo.getmVol());
            result = TextFormat.formatAmount(zongliang, false);
        } else if (Functions.isStock3304Type(vo)) {
            long vol = vo.getmVol() * StockVo.getUnit(vo);
            String tmpVol = NumberFormatter.formatNumber(vol);
            result = StockNumberFormat.formatWithUnit(tmpVol, false);
        }
        return result;
    }

    /**
     * Example: "98765" becomes "9.87亿", or "9.88亿" for star-market stocks, where 50 is added
     * first; "4321" is too short for the conversion and becomes "4321万".
     */
    private static String getAmountText(StockVo vo) {
        String result = NumberFormatter.formatNumber(vo.getmTotalAmount());
        if (result.length() >= 5) {
            result = formatWithRounding(result, Functions.isStarMarket(vo.getStockExtendedStatus())) + "亿";
        } else {
            result += "万";
        }
        return result;
    }

    private static String getPrevClose(StockVo vo) {
        String result;
        // Stocks on the settlement path, except type 10, show the hideProfit string of
        // vo.getApi2994Data(), or "--" when that is null; every other stock formats vo.getCp().
        if (Functions.usesPrevSettlement(vo.getType()) && vo.getType() != 10) {
            if (vo.getApi2994Data() != null) {
                result = vo.getApi2994Data().hideProfit;
            } else {
                result = "--";
            }
        } else {
            result = NumberFormatter.formatPrice(vo.getCp(), vo.getmDecimalLen());
        }
        return result;
    }

    private static String getTotalMarketValueText(StockVo vo) {
        String result;
        // getApi2206Data() is read before the branch is chosen, so it must be non-null even for
        // stocks that end up using getTotalMarketValue().
        String tempStr = NumberFormatter.formatNumber(vo.getApi2206Data().sumValue);
        String totalMarketValue = vo.getTotalMarketValue();
        // Length picks the unit: nine or more characters go through formatYiText with 万亿; five to
        // eight go through Functions.shortenNumber with 亿 for types other than 0 and 万亿 for type
        // 0; "0" gives "--"; anything shorter gets 万.
        if (Functions.isValueFromApi2206(vo.getType(), vo.getMarketType())) {
            if (tempStr.length() >= 9) {
                result = formatYiText(tempStr) + "万亿";
            } else if (tempStr.length() >= 5) {
                if (vo.getType() != 0) {
                    result = Functions.shortenNumber(tempStr) + "亿";
                } else {
                    result = Functions.shortenNumber(tempStr) + "万亿";
                }
            } else if (tempStr.equals("0")) {
                result = "--";
            } else {
                result = tempStr + "万";
            }
        } else {
            result = totalMarketValue;
        }

        return result;
    }

    private static String getCirculationValueText(StockVo vo) {
        String result;
        // Same rules as getTotalMarketValueText applied to sumCirculationValue, with
        // vo.getCirculationValue() as the fallback; getApi2206Data() must again be non-null.
        String tempStr = NumberFormatter.formatNumber(vo.getApi2206Data().sumCirculationValue);
        String totalCirculationValue = vo.getCirculationValue();
        if (Functions.isValueFromApi2206(vo.getType(), vo.getMarketType())) {
            if (tempStr.length() >= 9) {
                result = formatYiText(tempStr) + "万亿";
            } else if (tempStr.length() >= 5) {
                if (vo.getType() != 0) {
                    result = Functions.shortenNumber(tempStr) + "亿";
                } else {
                    result = Functions.shortenNumber(tempStr) + "万亿";
                }
            } else if (tempStr.equals("0")) {
                result = "--";
            } else {
                result = tempStr + "万";
            }
        } else {
            result = totalCirculationValue;
        }

        return result;
    }

    /**
     * 格式化带有万亿的文字, 适配文字长度,舍入逻辑!!!!
     *
     * @param strRes 需要格式化的文字.
     * @return 格式化完成的
     */
    private static String formatYiText(String strRes) {
        // One unit of the result spans eight input digits, so adding 500000 rounds half up at the
        // second decimal. Example: "129600000" plus 500000 is 130100000; dropping eight digits
        // leaves "1", and the next two digits give "1.30".
        long temp = 500000L + Long.valueOf(strRes);  // 舍入+500000
        String result = String.valueOf(temp);
        StringBuilder ss = new StringBuilder(result);
        // The cut uses the length of the sum, taken after the constant was added. The two decimals
        // come from the digits of the sum right after the kept part.
        ss.delete(result.length() - 8, result.length());
        int defaultValue2 = ss.length();
        ss.append(".").append(result.substring(defaultValue2, defaultValue2 + 2));
        return ss.toString();
    }

    /**
     * 格式化带有亿的文字, 适配文字长度,舍入逻辑!!!!
     *
     * @param strRes 需要格式化的文字.
     * @return String
     */
    private static String formatWithRounding(String strRes, boolean is4321) {
        // Turns a count of 万 into 亿 with two decimals by dropping the last four digits. With
        // is4321 true, 50 is added first, so the second decimal rounds half up: "123456" becomes
        // "123506" and then "12.35". With false it is cut to "12.34". The cut position uses the
        // length measured after the addition.
        int length1 = strRes.length();
        // If parsing fails, the exception is printed and the unrounded string is cut instead.
        try {
            if (is4321) {
                long temp = Long.parseLong(strRes);
                temp += 50;  // 舍入
                strRes = String.valueOf(temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder ss = new StringBuilder(strRes);
        String value;
        // The check uses the length before the addition; getAmountText only passes strings of five
        // or more characters.
        if (length1 - 4 < 0) {
            value = "--";
        } else {
            // Example without rounding: "12345" keeps "1" and appends ".23", giving "1.23".
            ss.delete(strRes.length() - 4, strRes.length());
            int defaultValue2 = ss.length();
            ss.append(".").append(strRes.substring(defaultValue2, defaultValue2 + 2));
            value = ss.toString();
        }
        return value;
    }

    /**
     * Reads indexes 7 and 2 of getmData2939, so the array needs at least eight entries; when it is
     * null the text keeps "--" while the color is still set.
     */
    private static void fillTotalShares(DetailFill detailFill) {
        int[] data = detailFill.stock.getmData2939();
        if (data != null) {
            String zonggubenStr;
            // The decoded value at index 7 is multiplied by index 2 in long arithmetic, e.g. 5000
            // and 100 give 500000 before formatting.
            long zongguben = NumberFormatter.decodeAmount(data[7]);
            zongguben *= data[2];
            zonggubenStr = NumberFormatter.formatNumber(zongguben);
            if (zonggubenStr.length() >= 5) {
                zonggubenStr = Functions.formatVolume(zonggubenStr);
            }
            detailFill.text = zonggubenStr;
        }

        // Share rows use -2699741 for the non-white theme, unlike the general theme pair.
        if (detailFill.theme == ScreenState.WHITE) {
            detailFill.color = -14540254;
        } else {
            detailFill.color = -2699741;
        }
    }

    /**
     * Text-only version of fillTotalShares with the same index rules; a null array gives "--".
     */
    private static String getTotalShares(StockVo vo) {
        int[] data = vo.getmData2939();
        String result;
        if (data != null) {
            long zongguben = NumberFormatter.decodeAmount(data[7]);
            zongguben *= data[2];
            result = NumberFormatter.formatNumber(zongguben);
            if (result.length() >= 5) {
                result = Functions.formatVolume(result);
            }
        } else {
            result = "--";
        }
        return result;
    }

    /**
     * Index 6 is decoded and multiplied by index 2; formatVolume runs on the long first, and again
     * on its string result when that has five or more characters.
     */
    private static void fillCirculatingShares(DetailFill detailFill) {
        int[] data = detailFill.stock.getmData2939();
        if (data != null) {
            String ltgbStr;
            long ltgb = NumberFormatter.decodeAmount(data[6]);
            ltgb *= data[2];
            ltgbStr = Functions.formatVolume(ltgb);
            if (ltgbStr.length() >= 5) {
                ltgbStr = Functions.formatVolume(ltgbStr);
            }
            detailFill.text = ltgbStr;
        }
        if (detailFill.theme == ScreenState.WHITE) {
            detailFill.color = -14540254;
        } else {
            detailFill.color = -2699741;
        }
    }

    /**
     * Text-only counterpart of fillCirculatingShares, used by getTopValue.
     */
    private static String getCirculatingShares(StockVo vo) {
        String result = "--";
        int[] data = vo.getmData2939();
        if (data != null) {
            long ltgb = NumberFormatter.decodeAmount(data[6]);
            ltgb *= data[2];
            result = Functions.formatVolume(ltgb);
            if (result.length() >= 5) {
                result = Functions.formatVolume(result);
            }
        }
        return result;
    }

    /**
     * Passes vo.getmVol() plus the decoded index 6, together with the decoded index 6 alone, to
     * NumberFormatter.formatChangeRate, the same helper 涨幅 uses with a price and getCp(); a null
     * array gives "--".
     */
    private static String getTurnoverRate(StockVo vo) {
        String result;
        int[] data = vo.getmData2939();
        if (data != null) {
            long ltgb = NumberFormatter.decodeAmount(data[6]);
            result = NumberFormatter.formatChangeRate(vo.getmVol() + ltgb, ltgb);
        } else {
            result = "--";
        }
        return result;
    }

    /**
     * The white theme gives -2699741 only for markets that Functions.isHighlightMarket accepts and
     * -14540254 otherwise; every other theme gets -2699741.
     */
    private static void fillTurnover(DetailFill detailFill) {
        StockVo stock = detailFill.stock;
        detailFill.text = getTurnoverRate(stock);
        if (detailFill.theme == ScreenState.WHITE) {
            if (Functions.isHighlightMarket(stock.getType(), stock.getMarketType())) {
                detailFill.color = -2699741;
            } else {
                detailFill.color = -14540254;
            }
        } else {
            detailFill.color = -2699741;
        }
    }

    /**
     * Text is index 7 of the newest minute row; with no rows, text and color keep fillDetail's
     * defaults.
     */
    private static void fillHolding(DetailFill detailFill) {
        StockVo stock = detailFill.stock;
        List<int[]> minDealData = stock.getMinDealData();
        if (minDealData != null && minDealData.size() > 0) {
            int[] tmp = minDealData.get(minDealData.size() - 1);
            detailFill.text = Functions.formatVolume((long) tmp[7]);
            if (detailFill.theme == ScreenState.WHITE) {
                detailFill.color = -14540254;
            } else {
                detailFill.color = -2628628;
            }
        }
    }

    /**
     * wb is shown with two decimals and colored by its sign through getSignColor; with no
     * 2955_4416 data the defaults stay.
     */
    private static void fillEntrustRatio(DetailFill detailFill) {
        StockVo stock = detailFill.stock;
        final StockVo.Api2955_4416 api2955_4416Data = stock.getApi2955_4416Data();
        if (api2955_4416Data != null) {
            detailFill.text = NumberFormatter.formatPrice(api2955_4416Data.wb, 2);
            detailFill.color = NumberFormatter.getSignColor(api2955_4416Data.wb);
        }
    }

    /**
     * Formatting follows the first matching test: 3314, then 3304, then holding-data types or
     * market type 8; other stocks show the plain formatted number. The color is the fixed
     * -11753174 for every theme.
     */
    private static void fillInnerVolume(DetailFill detailFill) {
        StockVo stock = detailFill.stock;
        String mNPvol = NumberFormatter.formatNumber(stock.getmNpVol());
        if (Functions.isStock3314Type(stock)) {
            mNPvol = TextFormat.formatAmount(mNPvol, true);
        } else if (Functions.isStock3304Type(stock)) {
            mNPvol = StockNumberFormat.formatWithUnit(mNPvol, true);
        } else if (Functions.hasHoldingData(stock.getType()) || stock.getMarketType() == 8) {
            mNPvol = Functions.formatVolume(mNPvol);
        }
        detailFill.text = mNPvol;
        detailFill.color = -11753174;
    }

    private static void fillOuterVolume(DetailFill detailFill) {
        StockVo stock = detailFill.stock;
        // Outer volume is total volume minus inner volume, e.g. 10000 minus 4000 gives 6000.
        String mOuterStockVol = NumberFormatter.formatNumber(stock.getmVol() - stock.getmNpVol());
        if (Functions.isStock3314Type(stock)) {
            mOuterStockVol = TextFormat.formatAmount(mOuterStockVol, true);
        } else if (Functions.isStock3304Type(stock)) {
            mOuterStockVol = StockNumberFormat.formatWithUnit(mOuterStockVol, true);
        } else if (Functions.hasHoldingData(stock.getType()) || stock.getMarketType() == 8
                || Functions.isStarMarket(stock.getStockExtendedStatus())) {
            // In this last branch, which also takes star-market stocks, shortening happens only
            // from five characters up, unlike the holding-data branch of fillInnerVolume.
            if (mOuterStockVol.length() >= 5) {
                mOuterStockVol = Functions.formatVolume(mOuterStockVol);
            }
        }
        detailFill.text = mOuterStockVol;
        // Fixed -65536 for every theme.
        detailFill.color = -65536;
    }

    private static void fillLimitDown(DetailFill detailFill) {
        StockVo stock = detailFill.stock;
        int[] data = stock.getmData2939();
        if (data != null) {
            // Uses index 5 of getmData2939 with the stock's decimal length; a null array leaves
            // the defaults.
            detailFill.text = NumberFormatter.formatPrice(data[5], stock.getmDecimalLen());
            detailFill.color = NumberFormatter.getPriceColor(data[5], stock.getCp());
            // For market type 0 the formatted values "0.01" and "0.001" are shown as "--"; the
            // color computed above is kept.
            if (("0.01".equals(detailFill.text) || "0.001".equals(detailFill.text)) && stock.getMarketType() == 0) {
                detailFill.text = "--";
            }
        }
    }

    private static void fillLimitUp(DetailFill detailFill) {
        StockVo stock = detailFill.stock;
        int[] data = stock.getmData2939();
        if (data != null) {
            // Uses index 4 of getmData2939 with the stock's decimal length; a null array leaves
            // the defaults.
            detailFill.text = NumberFormatter.formatPrice(data[4], stock.getmDecimalLen());
            detailFill.color = NumberFormatter.getPriceColor(data[4], stock.getCp());
            // For market type 0 the formatted values "99999.99" and "9999.999" are shown as "--",
            // keeping the color.
            if (("99999.99".equals(detailFill.text) || "9999.999".equals(detailFill.text)) && stock.getMarketType() == 0) {
                detailFill.text = "--";
            }
        }
    }

    /**
     * The white theme gives -14540254; otherwise holding-data or settlement types get -2628628 and
     * every other stock -2699741.
     */
    private static void fillAmount(DetailFill detailFill) {
        StockVo stock = detailFill.stock;
        detailFill.text = getAmountText(stock);
        if (detailFill.theme == ScreenState.WHITE) {
            detailFill.color = -14540254;
        } else if (Functions.hasHoldingData(stock.getType()) || Functions.usesPrevSettlement(stock.getType())) {
            detailFill.color = -2628628;
        } else {
            detailFill.color = -2699741;
        }
    }

    // Working state for one label: input stock and label, output text and color.
    private static class DetailFill {
        /**
         * Input stock, set once in the constructor and read by fillDetail and every fill* helper
         * during one fillDetailValues call.
         */
        StockVo stock;
        int color;
        /**
         * Read from the ServerConnectionManager singleton when the object is built, so a theme
         * change during a pass is seen only on the next fillDetailValues call.
         */
        ScreenState theme = ServerConnectionManager.getInstance().getColorTheme();
        String label;
        /**
         * Output slots for text and color: fillDetail writes both before dispatching, and
         * fillDetailValues copies them out after each label.
         */
        String text;

        public DetailFill(StockVo stock) {
            this.stock = stock;
        }
    }
}
