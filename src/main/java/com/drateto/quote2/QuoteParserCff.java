/*
 * Parses option quote JSON whose values arrive as positional arrays. Each array index is mapped to
 * a field name from FieldNames, OptionFieldNames or the caller, and fills ChartRequest or
 * ServerConfig objects. parseQuote handles a list of rows, parseSnapshot one snap row, and
 * parseUnits one snap row of summary fields. parseQuote and parseSnapshot stamp every quote with a
 * date-time built from the root's date and time. parseQuoteField and parseBaseField store most
 * values as they come. Afterwards, formatQuote and fillDerived set the change sign and decode
 * prices through decodeRange and decodeWithKeys, using the object's precision and unit. A bad
 * field is logged and skipped, while a bad root is logged and leaves items as the new result had
 * them.
 */
package com.drateto.quote2;

import android.text.TextUtils;

import com.drateto.core.ChartRequest;
import com.drateto.core.ServerConfig;
import com.drateto.quote.FieldNames;
import com.drateto.quote.OptionFieldNames;
import com.drateto.log.DebugLog;
import com.drateto.a.quote.QuoteSnapshot;
import com.drateto.core.response.QuoteResponse;
import com.drateto.core.response.UnitResult;
import com.drateto.core.util.ChartMath;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuoteParserCff extends FieldDecoder
{
    /**
     * Log tag used when parseQuote dumps its input.
     */
    private final String tag = QuoteParserCff.class.getSimpleName();

    /**
     * Picks changeSign in order. With no current price it sets "!" and clears the current and
     * change texts. Otherwise, with no reference price, it sets "=" and clears the reference and
     * change texts. Otherwise the sign of changeText decides, and zero is rewritten to "0". It
     * then decodes the reference, current, change, openPriceText and limitDownText fields, and
     * prefixes a positive decoded change with "+". formatQuote calls it, and parseUnits calls it
     * directly.
     */
    private void fillDerived(QuoteSnapshot targetSnapshot)
    {
        if (true == ChartMath.isEmptyValue(targetSnapshot.currentPriceText))
        {
            targetSnapshot.currentPriceText = null;
            targetSnapshot.changeSign = "!";
            targetSnapshot.changeText = null;
        }
        else if (true == ChartMath.isEmptyValue(targetSnapshot.referencePriceText))
        {
            targetSnapshot.referencePriceText = null;
            targetSnapshot.changeSign = "=";
            targetSnapshot.changeText = null;
        }
        else
        {
            // Example: a changeText of "-0.5" gives "-", and any text toFloat turns into 0 becomes
            // "0" with "=".
            Float _changeRate = ChartMath.toFloat(targetSnapshot.changeText);
            if (_changeRate == 0)
            {
                targetSnapshot.changeSign = "=";
                targetSnapshot.changeText = "0";
            }
            else if (_changeRate > 0)
            {
                targetSnapshot.changeSign = "+";
            }
            else
            {
                targetSnapshot.changeSign = "-";
            }
        }
        // Decoding comes after the sign test, so the test sees the raw change text while the plus
        // check below sees the decoded one.
        targetSnapshot.referencePriceText = formatPrice(targetSnapshot.referencePriceText, targetSnapshot);
        targetSnapshot.currentPriceText = formatPrice(targetSnapshot.currentPriceText, targetSnapshot);
        targetSnapshot.changeText = formatPrice(targetSnapshot.changeText, targetSnapshot);
        targetSnapshot.changePercent = ChartMath.formatNumber(targetSnapshot.changePercent);
        if (!TextUtils.isEmpty(targetSnapshot.changeText))
        {
            if (isPositive(targetSnapshot.changeText))
            {
                // The contains check keeps a decoded text that already holds "+" from getting a
                // second one.
                if (!targetSnapshot.changeText.contains("+"))
                {
                    targetSnapshot.changeText = "+" + targetSnapshot.changeText;
                }
            }
        }
        targetSnapshot.openPriceText = formatPrice(targetSnapshot.openPriceText, targetSnapshot);
        targetSnapshot.limitDownText = formatPrice(targetSnapshot.limitDownText, targetSnapshot);
    }

    /**
     * The decoding depends on precision and unit as they stand at the call. Unit comes from the
     * type or qtyUnit field, so a price decoded before that field is read uses the earlier unit.
     */
    private String formatPrice(String priceText, QuoteSnapshot target)
    {
        return decodeRange(priceText, target.precision, target.unit);
    }

    /**
     * Reads root.list as an array of rows, where index j of each row holds the field
     * FieldNames.fieldNames[j]. Every row gets the same datetime and precision "cff" and then goes
     * through formatQuote. A missing list, or a row that is not an array, throws out of this
     * method to parseQuote's catch.
     */
    private ArrayList<ChartRequest> parseList(JSONObject root)
    {
        JSONArray arr = root.optJSONArray("list");
        int count = arr.length();
        String timeText = buildTimestamp(root);
        ArrayList<ChartRequest> quotes = new ArrayList<>();

        for (int i = 0; i < count; i++)
        {
            JSONArray obj = arr.optJSONArray(i);
            int length = obj.length();
            // A new object per row keeps the depth lists, which parseQuoteField creates on demand,
            // from carrying over between rows.
            ChartRequest saddsnapshot = new ChartRequest();
            saddsnapshot.datetime = timeText;
            saddsnapshot.precision = "cff";
            for (int j = 0; j < length; j++)
            {
                try
                {
                    // The field-name lookup sits inside the try, so a row longer than fieldNames
                    // only logs an index error for each extra value.
                    parseQuoteField(obj, saddsnapshot, j, FieldNames.fieldNames[j]);
                }
                catch (Exception e)
                {
                    DebugLog.logException(e);
                }
            }
            formatQuote(saddsnapshot);
            quotes.add(saddsnapshot);
        }
        return quotes;
    }

    /**
     * Stores one positional value by field name. Option keys are handled here, and every other key
     * goes to parseBaseField. Prices are kept raw for formatQuote to decode later. Volumes,
     * interest figures and level-1 depth values are converted at once, so they use the unit
     * already read. chg_rate is caught here, so the chg_rate case in parseBaseField is reached
     * only from parseUnits.
     */
    private void parseQuoteField(JSONArray value, ChartRequest target, int i, String key) throws JSONException
    {
        switch (key)
        {
            case "open":
                target.openPrice = value.optString(i);
                break;
            case "high":
                target.highPrice = value.optString(i);
                break;
            case "low":
                target.lowPrice = value.optString(i);
                break;
            case "avg":
                target.averagePrice = value.optString(i);
                break;
            case "chg_rate":
                target.changePercent = ChartMath.formatNumber(value.optString(i));
                break;
            case "volume":
                target.volume = formatVolume(value.optString(i), target);
                break;
            case "amount":
                target.amount = value.optString(i);
                break;
            case "now_vol":
                target.nowVolume = formatVolume(value.optString(i), target);
                break;
            case "sell_vol":
                target.sellVolume = formatVolume(value.optString(i), target);
                break;
            case "buy_vol":
                target.buyVolume = formatVolume(value.optString(i), target);
                break;
            case "tradingDay":
                target.tradingDay = value.optString(i);
                break;
            case "settlementGroupID":
                target.settlementGroupId = value.optString(i);
                break;
            case "settlementID":
                target.settlementId = value.optString(i);
                break;
            // Both fields are decoded later, in formatQuote.
            case "preSettlement":
                target.preSettlementPrice = value.optString(i);
                target.preClosePrice = value.optString(i);
                break;
            case "preOpenInterest":
                target.preOpenInterest = roundTo0Decimals(value.optString(i));
                break;
            case "opt":
                target.openInterest = roundTo0Decimals(value.optString(i));
                break;
            case "position_chg":
                target.positionChange = roundTo0Decimals(value.optString(i));
                break;
            case "close":
                target.closePrice = value.optString(i);
                break;
            case "settlement":
                target.settlementPrice = value.optString(i);
                break;
            case "preDelta":
                target.preDelta = value.optString(i);
                break;
            case "currDelta":
                target.currDelta = value.optString(i);
                break;
            case "updateMillisec":
                target.updateMillisec = value.optString(i);
                break;
            // The level-1 keys append to their list and create it on first use. The bid volume
            // goes to sellPriceTexts and the ask price to buyVolumeTexts, matching the lists the
            // bid and offer arrays fill. A later offer field replaces buyVolumeTexts and
            // sellVolumeTexts, dropping any askpx1 or askvol1 values read before it.
            case "bidpx1":
                if (target.buyPriceTexts == null)
                    target.buyPriceTexts = new ArrayList<>();
                target.buyPriceTexts.add(formatPrice(value.optString(i), target));
                break;
            case "bidvol1":
                if (target.sellPriceTexts == null)
                    target.sellPriceTexts = new ArrayList<>();
                target.sellPriceTexts.add(formatVolume(value.optString(i), target));
                break;
            case "askpx1":
                if (target.buyVolumeTexts == null)
                    target.buyVolumeTexts = new ArrayList<>();
                target.buyVolumeTexts.add(formatPrice(value.optString(i), target));
                break;
            case "askvol1":
                if (target.sellVolumeTexts == null)
                    target.sellVolumeTexts = new ArrayList<>();
                target.sellVolumeTexts.add(formatVolume(value.optString(i), target));
                break;
            case "underlyingLastPx":
                target.underlyingLastPrice = roundTo2Decimals(value.optString(i));
                break;
            case "amp_rate":
                target.amplitudeRate = value.optString(i);
                break;
            case "entrustRatio":
                // A missing value gives null and an empty one gives "", and both are stored
                // unrounded. Zero is written straight as "0.00", while a value such as "1.237"
                // goes through roundTo2Decimals.
                String wb = value.optString(i, null);
                if (!TextUtils.isEmpty(wb))
                {
                    float wbFloat = ChartMath.toFloat(wb);
                    if (wbFloat == 0f)
                    {
                        target.entrustRatio = "0.00";
                    }
                    else
                    {
                        target.entrustRatio = roundTo2Decimals(value.optString(i));
                    }
                }
                else
                {
                    target.entrustRatio = wb;
                }

                break;
            case "entrustDiff":
                target.entrustDiff = roundTo0Decimals(value.optString(i));
                break;
            case "posDiff":
                target.positionDiff = roundTo0Decimals(value.optString(i));
                break;
            case "currDiff":
                target.currDiff = roundTo1Decimal(value.optString(i));
                break;
            case "underlyingType":
                target.underlyingType = value.optString(i);
                break;
            case "underlyingPreClose":
                target.underlyingPreClose = roundTo2Decimals(value.optString(i));
                break;
            case "underlyingchg":
                target.underlyingChange = roundTo2Decimals(value.optString(i));
                break;
            case "underlyingSymbol":
                target.underlyingSymbol = value.optString(i);
                break;
            case "deliveryDay":
                target.deliveryDay = value.optString(i);
                break;

            default:
                // remaining keys are base quote fields
                parseBaseField(value, target, i, key);
                break;
        }
    }

    /**
     * Handles the fields shared by quote rows and unit rows and ignores any other key. Both
     * ChartRequest and ServerConfig are passed as the QuoteSnapshot parameter, so both are
     * QuoteSnapshot subtypes.
     */
    private void parseBaseField(JSONArray value, QuoteSnapshot target, int i, String key) throws JSONException
    {
        switch (key)
        {
            case "code":
                // Example: code "X" becomes "X.cff".
                target.stockCode = value.optString(i) + ".cff";
                break;
            case "name":
                target.stockName = value.optString(i);
                break;
            case "prev_close":
                target.referencePriceText = value.optString(i);
                break;
            case "last":
                target.currentPriceText = value.optString(i);
                break;
            case "change":
                target.changeText = value.optString(i);
                break;
            case "chg_rate":
                target.changePercent = ChartMath.formatNumber(value.optString(i));
                break;
            // The unit set here is used by every later decode on this object.
            case "type":
                target.unit = value.optString(i);
                break;
            // upperLimit is kept in openPriceText, which fillDerived decodes as a price together
            // with limitDownText.
            case "upperLimit":
                target.openPriceText = value.optString(i);
                break;
            case "downLimit":
                target.limitDownText = value.optString(i);
                break;
            // The bid value is one flat array that alternates price and volume. For example, [p1,
            // v1, p2, v2] splits into prices [p1, p2] and volumes [v1, v2], which are appended
            // reversed as [p2, p1] and [v2, v1]. An odd length leaves one more price than volume.
            // getJSONArray throws when the value is not an array, and the caller's per-field catch
            // logs it.
            case "bid":
            {
                JSONArray cobj = value.getJSONArray(i);
                if (cobj != null && cobj.length() > 0)
                {
                    ArrayList<String> priceList = new ArrayList<>();
                    ArrayList<String> volList = new ArrayList<>();
                    int countx = cobj.length();
                    for (int j = 0; j < countx; j++)
                    {
                        String price = cobj.optString(j);
                        if (j % 2 == 0)
                        {
                            priceList.add(price);
                        }
                        else
                        {
                            volList.add(price);
                        }
                    }
                    if (target.buyPriceTexts == null)
                        target.buyPriceTexts = new ArrayList<>();
                    if (target.sellPriceTexts == null)
                        target.sellPriceTexts = new ArrayList<>();
                    for (int k = priceList.size() - 1; k >= 0; k--)
                    {
                        target.buyPriceTexts.add(decodeRange(priceList.get(k), target.precision, target.unit));
                    }
                    for (int k = volList.size() - 1; k >= 0; k--)
                    {
                        target.sellPriceTexts.add(decodeWithKeys(volList.get(k), target.precision, target.unit));
                    }
                }
            }
            break;
            // The offer array splits the same way but keeps the order it was sent in. It replaces
            // both lists instead of appending to them.
            case "offer":
            {
                JSONArray cobj = value.getJSONArray(i);
                if (cobj != null && cobj.length() > 0)
                {
                    ArrayList<String> priceList = new ArrayList<>();
                    ArrayList<String> volList = new ArrayList<>();
                    int countx = cobj.length();
                    for (int j = 0; j < countx; j++)
                    {
                        String price = cobj.optString(j);
                        if (j % 2 == 0)
                        {
                            priceList.add(formatPrice(price, target));
                        }
                        else
                        {
                            volList.add(formatVolume(price, target));
                        }
                    }
                    target.buyVolumeTexts = priceList;
                    target.sellVolumeTexts = volList;
                }
            }
            break;
        }
    }

    /**
     * Quantities are decoded with the precision and unit the object has at the time of the call.
     */
    private String formatVolume(String volume, QuoteSnapshot target)
    {
        return decodeWithKeys(volume, target.precision, target.unit);
    }

    /**
     * Pads time on the left with zeros to six characters and puts the date in front. For example,
     * time "93000" becomes "093000", and a missing time becomes "000000". A time longer than six
     * characters is kept whole, and a missing date adds "".
     */
    private String buildTimestamp(JSONObject root)
    {
        String timeText = root.optString("time");
        if (TextUtils.isEmpty(timeText))
        {
            timeText = "000000";
        }
        else
        {
            int lastLength = 6 - timeText.length();
            for (int i = 0; i < lastLength; i++)
            {
                timeText = "0" + timeText;
            }
        }
        String dateText = root.optString("date");
        return dateText + timeText;
    }

    /**
     * Zero, negative values and text toFloat maps to zero or below all count as not positive.
     */
    private boolean isPositive(String incalue)
    {
        if (ChartMath.toFloat(incalue) > 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Parses one snap row into a single ChartRequest, mapping index i to fields[i]. It uses
     * OptionFieldNames.optionFieldNames when no field list is given. Each index past the end of
     * the field list only logs an error. Invalid JSON or a missing snap array is logged and leaves
     * items unset.
     */
    public QuoteResponse parseSnapshot(String in, String[] fields)
    {
        QuoteResponse resultSnapshot = new QuoteResponse();
        if (fields == null || fields.length == 0)
        {
            fields = OptionFieldNames.optionFieldNames;
        }
        try
        {
            JSONObject root = new JSONObject(in);
            JSONArray arr = root.optJSONArray("snap");
            int count = arr.length();
            ArrayList<ChartRequest> snapshots = new ArrayList<>();
            ChartRequest snapshot = new ChartRequest();

            snapshot.datetime = buildTimestamp(root);
            snapshot.precision = "cff";
            for (int i = 0; i < count; i++)
            {
                try
                {
                    parseQuoteField(arr, snapshot, i, fields[i]);
                }
                catch (Exception e)
                {
                    DebugLog.logException(e);
                }
            }
            // formatQuote runs once, after all fields are read, so raw prices are decoded with the
            // final unit.
            formatQuote(snapshot);
            snapshots.add(snapshot);
            resultSnapshot.items = snapshots;
        }
        catch (Exception e)
        {
            DebugLog.logException(e);
        }
        return resultSnapshot;
    }

    /**
     * Completes a parsed quote. fillDerived first sets the sign and decodes the reference,
     * current, change and limit texts, and then the remaining price fields are decoded. In this
     * class it runs once per object, after parsing, on raw values.
     */
    public void formatQuote(ChartRequest quote)
    {
        fillDerived(quote);

        quote.openPrice = formatPrice(quote.openPrice, quote);
        quote.highPrice = formatPrice(quote.highPrice, quote);
        quote.lowPrice = formatPrice(quote.lowPrice, quote);
        quote.averagePrice = formatPrice(quote.averagePrice, quote);
        quote.preSettlementPrice = formatPrice(quote.preSettlementPrice, quote);
        quote.closePrice = formatPrice(quote.closePrice, quote);
        quote.settlementPrice = formatPrice(quote.settlementPrice, quote);
        quote.preDelta = formatPrice(quote.preDelta, quote);
        quote.currDelta = formatPrice(quote.currDelta, quote);

        quote.buyPrice = formatPrice(quote.buyPrice,quote);
        quote.sellPrice = formatPrice(quote.sellPrice,quote);

        quote.preClosePrice = formatPrice(quote.preClosePrice,quote);
    }

    /**
     * Reads one snap row of summary fields into a ServerConfig, with the field list defaulting to
     * OptionFieldNames.summaryFieldNames. Only fillDerived runs afterwards, so only the fields it
     * handles are decoded. Bid and offer depth values are decoded as they are read.
     */
    public UnitResult parseUnits(String in, String[] fields)
    {
        UnitResult result = new UnitResult();

        if (fields == null || fields.length == 0)
        {
            fields = OptionFieldNames.summaryFieldNames;
        }

        try
        {
            JSONObject root = new JSONObject(in);
            JSONArray arr = root.optJSONArray("snap");
            int count = arr.length();
            ArrayList<ServerConfig> snapshots = new ArrayList<>();
            ServerConfig snapshot = new ServerConfig();

            snapshot.precision = "cff";
            for (int i = 0; i < count; i++)
            {
                try
                {
                    switch (fields[i])
                    {
                        case "qtyUnit":
                            // qtyUnit and a type field both set unit, so whichever comes at the
                            // later index wins. Only values decoded after it use it.
                            snapshot.unit = arr.optString(i);
                            break;
                        case "priceUnit":
                            snapshot.title = arr.optString(i);
                            break;
                        default:
                            //basic
                            parseBaseField(arr, snapshot, i, fields[i]);
                            break;
                    }
                }
                catch (Exception e)
                {
                    DebugLog.logException(e);
                }
            }
            // Unlike the quote parsers, this skips formatQuote, so fields outside fillDerived keep
            // their text as sent.
            fillDerived(snapshot);
            snapshots.add(snapshot);
            result.items = snapshots;
        }
        catch (Exception e)
        {
            DebugLog.logException(e);
        }

        return result;
    }

    /**
     * Logs the raw input, then parses every row. Invalid JSON or a missing list is logged and
     * leaves items unset.
     */
    public QuoteResponse parseQuote(String in)
    {
        DebugLog.logInfo(tag, "QuoteParserCff:parserQuote: [data]=" + in);
        QuoteResponse response = new QuoteResponse();
        try
        {
            JSONObject root = new JSONObject(in);
            response.items = parseList(root);
        }
        catch (Exception e)
        {
            DebugLog.logException(e);
        }
        return response;
    }
}
