/*
 * Turns server quote text into QuoteResult tables and QuoteResponse records. parseRows and
 * parseRowsAlt split the text into rows of JSON objects and fill a fixed-width string table,
 * decoding numbers with Base93.getDecodeNumber and formatting them with ChartMath for the given
 * market and subType. parseResult and parseResultAlt either hand "v3" text to QuoteFields or split
 * legacy text into numbered sections. In the legacy layout the first section yields ChartRequest
 * records, and the later sections add detail rows, extra fields, and pair or tag lists to the
 * first record or to the response. Both result paths end in filterHkResult, which may empty the
 * response's extra lists for HK data.
 */
package com.drateto.quote2;

import android.text.TextUtils;

import com.drateto.core.ChartRequest;
import com.drateto.core.FieldTag;
import com.drateto.core.StringListPair;
import com.drateto.a.storage.FieldUtils;
import com.drateto.core.response.QuoteResult;
import com.drateto.core.response.QuoteResponse;
import com.drateto.core.util.ChartMath;
import com.drateto.core.util.NameDecoder;
import com.drateto.market.AppInfo;
import com.drateto.log.DebugLog;
import com.drateto.util.Base93;

import java.lang.reflect.Array;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QuoteParser2 {

    /**
     * Six key names: the same three suffixes, first under the sh prefix and then under the sz
     * prefix.
     */
    public static final String[] QUOTA_KEYS = {
            "shInitialQuota",
            "shRemainQuota",
            "shStatus",
            "szInitialQuota",
            "szRemainQuota",
            "szStatus",
    };

    /**
     * parseRecords applies the value at position i of a legacy row under FIELD_NAMES[i], so this
     * order is the order of values in the text, and values past the 62nd are dropped. Most
     * positions use their own index as the name, but position 29 is "PE" and positions 39 onward
     * use named keys.
     */
    public static final String[] FIELD_NAMES = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "PE", "30", "31", "32", "33", "34", "35", "36", "37", "38", "contractID", "objectID", "stockSymble", "stockType", "stockUnit", "exePrice", "startDate", "endDate", "exeDate", "delDate", "expDate", "version", "presetPrice", "setPrice", "stockClose", "stockLast", "isLimit", "marginUnit", "roundLot", "inVal", "timeVal", "preInterest", "openInterest"};

    /**
     * Null or empty data yields a QuoteResult whose rows were never assigned; otherwise
     * fillDecodedRows builds a six-column table with one row per entry.
     */
    public static QuoteResult parseRows(String data, String market, String subType) {
        QuoteResult resultTable = new QuoteResult();
        if (data != null && data.length() > 0) {
            fillDecodedRows(resultTable, data, market, subType);
        }
        return resultTable;
    }

    /**
     * For an "hk" market (any case) with a typeCode, the five extra lists are emptied in place but
     * stay attached and non-null. A null response, empty items, or a first item without a market
     * or typeCode passes through untouched. Any exception is logged, and the response is returned
     * as it stands.
     */
    public static QuoteResponse filterHkResult(QuoteResponse quoteResponse) {
        try {
            if (!(quoteResponse == null || quoteResponse.items == null || quoteResponse.items.isEmpty())) {
                // Only the first item is inspected, so the whole response is judged by its first
                // record's market and typeCode.
                ChartRequest chartRequest = quoteResponse.items.get(0);
                if (!(chartRequest == null || TextUtils.isEmpty(chartRequest.market) || TextUtils.isEmpty(chartRequest.typeCode))) {
                    if (chartRequest.market.equalsIgnoreCase("hk")) {
                        try {
                            // HK records keep their extra lists only when the market code ends with "10"
                            if (!AppInfo.getInstance().toMarketCode(chartRequest.typeCode).endsWith("10")) {
                                if (quoteResponse.leadingPairs != null) {
                                    // By the removeAll contract, passing the list itself removes
                                    // every element, so the same list object stays on the response
                                    // but is empty.
                                    quoteResponse.leadingPairs.removeAll(quoteResponse.leadingPairs);
                                }
                                if (quoteResponse.allPairs != null) {
                                    quoteResponse.allPairs.removeAll(quoteResponse.allPairs);
                                }
                                if (quoteResponse.overflowPairs != null) {
                                    quoteResponse.overflowPairs.removeAll(quoteResponse.overflowPairs);
                                }
                                if (quoteResponse.sectionFourTags != null) {
                                    quoteResponse.sectionFourTags.removeAll(quoteResponse.sectionFourTags);
                                }
                                if (quoteResponse.sectionFiveTags != null) {
                                    quoteResponse.sectionFiveTags.removeAll(quoteResponse.sectionFiveTags);
                                }
                            }
                        } catch (Exception e) {
                            DebugLog.logException(e);
                        }
                    }
                }
            }
        } catch (Exception e2) {
            DebugLog.logException(e2);
        }
        return quoteResponse;
    }

    /**
     * When data is non-empty, version must be non-null, or equals throws a NullPointerException.
     * fields is merged with extraFields by FieldUtils.resolveFields, and the merged array is
     * passed only to the v3 parser; the legacy branch reads data alone.
     */
    public static QuoteResponse parseResult(int[] fields, int[] extraFields, String data, String version) {
        QuoteResponse quoteResponse = new QuoteResponse();
        if (data != null && data.length() > 0) {
            fields = FieldUtils.resolveFields(fields, extraFields);
            if (version.equals("v3")) {
                // The v3 result replaces the freshly built response. itemData is filled only when
                // that result has at least one item, and a null result goes on to filterHkResult,
                // which returns it unchanged.
                quoteResponse = QuoteFields.parseSimpleGroup(fields, data);
                if (!(quoteResponse == null || quoteResponse.items == null || quoteResponse.items.size() <= 0)) {
                    quoteResponse.itemData = QuoteFields.parseRecordList(extraFields, quoteResponse.items);
                }
            } else {
                // Legacy text fills items only; the pair and tag lists are not created here, and
                // filterHkResult skips any of them that are null.
                quoteResponse.items = new ArrayList<>();
                parseLegacyRecords(quoteResponse.items, data);
            }
        }
        return filterHkResult(quoteResponse);
    }

    /**
     * Null-tolerant; after finish() it returns the same instance it was given.
     */
    public static ChartRequest finishRecord(ChartRequest chartRequest) {
        if (chartRequest != null) {
            chartRequest.finish();
        }
        return chartRequest;
    }

    /**
     * Only positions 0 to 2 of section 2 are stored; any further values are ignored.
     */
    private static void setPrimaryField(int i, ChartRequest chartRequest, String value) {
        if (i == 0) {
            chartRequest.primaryValue0 = value;
        } else if (i == 1) {
            chartRequest.primaryValue1 = value;
        } else if (i == 2) {
            chartRequest.primaryValue2 = value;
        }
    }

    private static void fillDecodedRows(QuoteResult resultTable, String data, String market, String subType) {
        String[] entries = data.split(Separators.rowSeparator);
        if (entries != null) {
            int length = entries.length;
            if (length > 0) {
                // The table is sized to the entry count before any parsing, so an entry whose JSON
                // fails keeps six null cells instead of being dropped.
                resultTable.rows = (String[][]) Array.newInstance(String.class, new int[]{length, 6});
                for (int i = 0; i < length; i++) {
                    try {
                        JSONObject json = new JSONObject(entries[i]);
                        String[] decoded = new String[6];
                        // The number of columns filled follows the object's key count, capped at
                        // six, not which keys are present. An object with keys f, t, q, p and i
                        // has five keys, so columns 0 to 4 are filled and column 5 stays null.
                        int count = json.length() > 6 ? 6 : json.length();
                        int col = 0;
                        while (col < count) {
                            // The "i" value is re-read and re-split on every column pass, though
                            // only columns 4 and 5 use the parts. For "12|007", leftPart becomes
                            // "12" and rightPart becomes "7", because the round trip through Long
                            // drops leading zeros. A missing part, as with "12|", or a non-numeric
                            // part is logged and left as "0".
                            String indexValue = json.optString("i");
                            String leftPart = "0";
                            String rightPart = "0";
                            if (!TextUtils.isEmpty(indexValue) && indexValue.contains("|")) {
                                String[] parts = indexValue.split("\\|");
                                try {
                                    leftPart = "" + Long.parseLong(parts[0]);
                                } catch (Exception e) {
                                    DebugLog.logException(e);
                                }
                                try {
                                    rightPart = "" + Long.parseLong(parts[1]);
                                } catch (Exception e2) {
                                    DebugLog.logException(e2);
                                }
                            }
                            if (col == 3) {
                                decoded[col] = Base93.getDecodeNumber(json.optString("p"));
                                resultTable.rows[i][col] = ChartMath.formatPrice(decoded[col], market, subType);
                            } else if (col == 1) {
                                decoded[col] = Base93.getDecodeNumber(json.optString("t"));
                                // A decoded 93000 becomes "00093000". Text that is not a whole
                                // number throws NumberFormatException, which the outer catch
                                // handles by abandoning the rest of this row and leaving its later
                                // columns null.
                                decoded[col] = String.format("%08d", Long.valueOf(Long.parseLong(decoded[col])));
                                resultTable.rows[i][col] = decoded[col];
                            } else if (col == 0) {
                                resultTable.rows[i][col] = json.optString("f");
                            } else if (col == 5) {
                                resultTable.rows[i][col] = rightPart;
                            } else if (col == 2) {
                                decoded[col] = Base93.getDecodeNumber(json.optString("q"));
                                resultTable.rows[i][col] = ChartMath.formatVolume(decoded[col], market, subType);
                            } else if (col == 4) {
                                resultTable.rows[i][col] = leftPart;
                            }
                            col++;
                        }
                    } catch (JSONException | NumberFormatException e3) {
                        DebugLog.logException(e3);
                    }
                }
            }
        }
    }

    /**
     * Delegates to QuoteFields.applyNamedField, which decides how each named value lands on the
     * record.
     */
    private static void applyField(String name, ChartRequest chartRequest, String value) {
        QuoteFields.applyNamedField(name, chartRequest, value);
    }

    private static void parseRecords(ArrayList<ChartRequest> records, String data) {
        // Each row becomes one ChartRequest, appended in order. An empty section still yields one
        // record, because splitting empty text gives one empty element.
        String[] rows = data.split(Separators.rowSeparator);
        if (rows.length > 0) {
            for (String row : rows) {
                ChartRequest chartRequest = new ChartRequest();
                // String.split drops trailing empty strings, so a row ending in empty fields
                // yields fewer values, and those trailing names are never applied.
                String[] values = row.split(Separators.subSeparator);
                for (int i = 0; i < values.length; i++) {
                    if (i < FIELD_NAMES.length) {
                        applyField(FIELD_NAMES[i], chartRequest, values[i]);
                    }
                }
                if (!TextUtils.isEmpty(chartRequest.secondaryValue7)) {
                    QuoteFields.computeDaysToExpiry(chartRequest);
                }
                // Before it is appended, each record passes through finish(),
                // QuoteFields.finalizeRecord, QuoteFields.normalizeRecord and finish() again, in
                // that order.
                finishRecord(chartRequest);
                processRecord(chartRequest);
                postProcess(chartRequest);
                completeRecord(chartRequest);
                records.add(chartRequest);
            }
        }
    }

    /**
     * Each row of key=value entries becomes one StringListPair, with keys in items and values in
     * secondaryItems at matching positions.
     */
    private static void splitFieldLists(ArrayList<StringListPair> allPairs, ArrayList<StringListPair> overflowPairs, ArrayList<StringListPair> leadingPairs, String data) {
        String[] rows = data.split(Separators.rowSeparator);
        if (rows.length > 0) {
            for (String row : rows) {
                String[] values = row.split(Separators.subSeparator);
                StringListPair stringListPair = new StringListPair();
                stringListPair.items = new ArrayList<>(values.length);
                stringListPair.secondaryItems = new ArrayList<>(values.length);
                for (int i = 0; i < values.length; i++) {
                    if (!values[i].equals("")) {
                        // Empty entries and entries without a value are skipped: "a=".split("=")
                        // gives one element and is dropped, and "a=b=c" keeps a and b but loses c.
                        String[] keyValue = values[i].split("=");
                        if (keyValue.length > 1 && keyValue[1] != null) {
                            stringListPair.items.add(keyValue[0]);
                            stringListPair.secondaryItems.add(keyValue[1]);
                        }
                    }
                }
                // Every row adds a pair even if none of its entries survived, so allPairs gets one
                // pair per row.
                allPairs.add(stringListPair);
            }
            // the first ten pairs are leading, the rest overflow
            if (allPairs.size() > 0) {
                // The split walks all of allPairs, including any pairs present before this call.
                // With 13 rows on fresh lists, pairs 0 to 9 go to leadingPairs and 10 to 12 to
                // overflowPairs, and all three lists share the same pair objects.
                for (int i = 0; i < allPairs.size(); i++) {
                    if (i < 10) {
                        leadingPairs.add(allPairs.get(i));
                    } else {
                        overflowPairs.add(allPairs.get(i));
                    }
                }
            }
        }
    }

    /**
     * Splits legacy text on the section separator and handles sections by position. Section 0
     * gives the records; 1 gives the first record's detail rows; 2 and 3 give its primary and
     * secondary fields. From section 4 on, the first record's market chooses the branch: for "hk",
     * sections 4 and 5 become tag lists and 6 gives quantities and prices. For other markets, 4
     * becomes pair lists, 5 gives quantities and prices, and 6 becomes trailingSection. Section 7
     * sets trailingSection whatever the market, and later sections are ignored.
     */
    @Deprecated
    private static void parseLegacySections(ArrayList<ChartRequest> records, ArrayList<StringListPair> allPairs, ArrayList<FieldTag> sectionFourTags, ArrayList<FieldTag> sectionFiveTags, ArrayList<StringListPair> overflowPairs, ArrayList<StringListPair> leadingPairs, String data) {
        String[] sections = data.split(Separators.sectionSeparator);
        int i = 0;
        while (i < sections.length) {
            if (i == 0) {
                parseRecords(records, sections[0]);
            } else if (i == 1) {
                String[] rows = sections[1].split(Separators.rowSeparator);
                int length = rows.length;
                if (length > 0) {
                    ChartRequest record = records.get(0);
                    // Five columns per detail row; a row with fewer values leaves the remaining
                    // cells null, and values past the fifth are ignored.
                    record.detailRows = (String[][]) Array.newInstance(String.class, new int[]{length, 5});
                    for (int row = 0; row < length; row++) {
                        String[] values = rows[row].split(Separators.subSeparator);
                        int count = values.length > 5 ? 5 : values.length;
                        int col = 0;
                        while (col < count) {
                            // Column 0 stays raw, and columns 1 to 4 are decoded with
                            // Base93.getDecodeNumber first. Column 2 is then formatted as a volume
                            // and column 3 as a price, both for the first record's market and
                            // subType, and column 4 is passed through NameDecoder.decode.
                            if (col == 3) {
                                values[col] = Base93.getDecodeNumber(values[col]);
                                record.detailRows[row][col] = ChartMath.formatPrice(values[col], record.market, record.subType);
                            } else if (col == 1) {
                                values[col] = Base93.getDecodeNumber(values[col]);
                                // The number goes through ChartMath.parseLong before it is padded to
                                // eight digits.
                                values[col] = String.format("%08d", Long.valueOf(ChartMath.parseLong(values[col])));
                                record.detailRows[row][col] = values[col];
                            } else if (col == 4) {
                                values[col] = Base93.getDecodeNumber(values[col]);
                                record.detailRows[row][col] = NameDecoder.decode(values[col]);
                            } else if (col == 0) {
                                record.detailRows[row][col] = values[col];
                            } else if (col == 2) {
                                values[col] = Base93.getDecodeNumber(values[col]);
                                record.detailRows[row][col] = ChartMath.formatVolume(values[col], record.market, record.subType);
                            } else {
                                values[col] = Base93.getDecodeNumber(values[col]);
                                record.detailRows[row][col] = values[col];
                            }
                            col++;
                        }
                    }
                }
            } else if (i == 2) {
                // Whitespace-only text is skipped and leaves the primary fields as they were.
                if (sections[2].trim().length() > 0) {
                    String[] values = sections[2].split(Separators.subSeparator);
                    ChartRequest record = records.get(0);
                    for (int index = 0; index < values.length; index++) {
                        setPrimaryField(index, record, values[index]);
                    }
                }
            } else if (i == 3) {
                if (sections[3].trim().length() > 0) {
                    // Values map to secondary fields by position through setSecondaryField, so a
                    // missing middle value shifts every later one.
                    String[] values = sections[3].split(Separators.subSeparator);
                    ChartRequest record = records.get(0);
                    int index = 0;
                    while (index < values.length) {
                        setSecondaryField(index, record, values[index]);
                        index++;
                    }
                }
            } else if (i == 4) {
                if (!(sections[4] == null && sections[4].length() <= 0)) {
                    // The market comes from the first record as filled from section 0; if it is
                    // empty, this section changes nothing.
                    String market = records.get(0).market;
                    if (!TextUtils.isEmpty(market)) {
                        if (market.equalsIgnoreCase("hk")) {
                            parseGroups(sectionFourTags, sections[4]);
                        } else {
                            splitFieldLists(allPairs, overflowPairs, leadingPairs, sections[4]);
                        }
                    }
                } else {
                    return;
                }
            } else if (i == 5) {
                if (!(sections[5] == null && sections[5].length() <= 0)) {
                    ChartRequest record = records.get(0);
                    String market = record.market;
                    if (!TextUtils.isEmpty(market)) {
                        if (market.equalsIgnoreCase("hk")) {
                            parseGroups(sectionFiveTags, sections[5]);
                        } else {
                            // Values map by position: 0 and 1 are quantities formatted as volumes,
                            // 2 and 3 are prices, and values past the fourth are ignored.
                            String[] values = sections[5].split(Separators.subSeparator);
                            int index = 0;
                            while (index < values.length) {
                                if (index == 0) {
                                    record.firstQuantity = Base93.getDecodeNumber(values[index]);
                                    record.firstQuantity = ChartMath.formatVolume(record.firstQuantity, record.market, record.subType);
                                } else if (index == 1) {
                                    record.secondQuantity = Base93.getDecodeNumber(values[index]);
                                    record.secondQuantity = ChartMath.formatVolume(record.secondQuantity, record.market, record.subType);
                                } else if (index == 2) {
                                    record.firstPrice = Base93.getDecodeNumber(values[index]);
                                    record.firstPrice = ChartMath.formatPrice(record.firstPrice, record.market, record.subType);
                                } else if (index == 3) {
                                    record.secondPrice = Base93.getDecodeNumber(values[index]);
                                    record.secondPrice = ChartMath.formatPrice(record.secondPrice, record.market, record.subType);
                                }
                                index++;
                            }
                        }
                    }
                } else {
                    return;
                }
            } else if (i == 6) {
                ChartRequest record = records.get(0);
                String market = record.market;
                if (!TextUtils.isEmpty(market)) {
                    if (market.equalsIgnoreCase("hk")) {
                        // HK section 6 uses the same four-value layout as non-HK section 5,
                        // writing the same four fields of the first record.
                        String[] values = sections[6].split(Separators.subSeparator);
                        for (int index = 0; index < values.length; index++) {
                            if (index == 0) {
                                record.firstQuantity = Base93.getDecodeNumber(values[index]);
                                record.firstQuantity = ChartMath.formatVolume(record.firstQuantity, record.market, record.subType);
                            } else if (index == 1) {
                                record.secondQuantity = Base93.getDecodeNumber(values[index]);
                                record.secondQuantity = ChartMath.formatVolume(record.secondQuantity, record.market, record.subType);
                            } else if (index == 2) {
                                record.firstPrice = Base93.getDecodeNumber(values[index]);
                                record.firstPrice = ChartMath.formatPrice(record.firstPrice, record.market, record.subType);
                            } else if (index == 3) {
                                record.secondPrice = Base93.getDecodeNumber(values[index]);
                                record.secondPrice = ChartMath.formatPrice(record.secondPrice, record.market, record.subType);
                            }
                        }
                    } else {
                        // For non-HK data, section 6 is stored raw; a section 7, if present,
                        // overwrites it.
                        record.trailingSection = sections[6];
                    }
                }
            } else if (i == 7) {
                records.get(0).trailingSection = sections[7];
            }
            i++;
        }
    }

    /**
     * Same contract as parseRows, but fillDecodedRowsFive builds a five-column table.
     */
    public static QuoteResult parseRowsAlt(String data, String market, String subType) {
        QuoteResult resultTable = new QuoteResult();
        if (data != null && data.length() > 0) {
            fillDecodedRowsFive(resultTable, data, market, subType);
        }
        return resultTable;
    }

    /**
     * Mirrors parseResult, with v3 text going to QuoteFields.parseGroupBlock instead. For legacy
     * text, parseLegacySections adds to the five lists without creating them, so all of them are
     * created here first. version must be non-null when data is non-empty.
     */
    public static QuoteResponse parseResultAlt(int[] fields, int[] extraFields, String data, String version) {
        QuoteResponse quoteResponse = new QuoteResponse();
        if (data != null && data.length() > 0) {
            fields = FieldUtils.resolveFields(fields, extraFields);
            if (version.equals("v3")) {
                quoteResponse = QuoteFields.parseGroupBlock(fields, data);
                if (!(quoteResponse == null || quoteResponse.items == null || quoteResponse.items.size() <= 0)) {
                    quoteResponse.itemData = QuoteFields.parseRecordList(extraFields, quoteResponse.items);
                }
            } else {
                quoteResponse.items = new ArrayList<>();
                quoteResponse.allPairs = new ArrayList<>();
                quoteResponse.overflowPairs = new ArrayList<>();
                quoteResponse.leadingPairs = new ArrayList<>();
                quoteResponse.sectionFiveTags = new ArrayList<>();
                quoteResponse.sectionFourTags = new ArrayList<>();
                parseLegacySections(quoteResponse.items, quoteResponse.allPairs, quoteResponse.sectionFourTags, quoteResponse.sectionFiveTags, quoteResponse.overflowPairs, quoteResponse.leadingPairs, data);
            }
        }
        return filterHkResult(quoteResponse);
    }

    /**
     * Positions 0 to 3 and 16 to 26 are stored as given, and positions 4 to 15 are decoded with
     * Base93.getDecodeNumber first. Position 12 goes through setSecondaryValue12 rather than
     * direct assignment, and positions past 26 are ignored.
     */
    private static void setSecondaryField(int i, ChartRequest chartRequest, String value) {
        if (i == 0) {
            chartRequest.secondaryValue0 = value;
        } else if (i == 1) {
            chartRequest.secondaryValue1 = value;
        } else if (i == 2) {
            chartRequest.secondaryValue2 = value;
        } else if (i == 3) {
            chartRequest.secondaryValue3 = value;
        } else if (i == 4) {
            chartRequest.secondaryValue4 = Base93.getDecodeNumber(value);
        } else if (i == 5) {
            chartRequest.secondaryValue5 = Base93.getDecodeNumber(value);
        } else if (i == 6) {
            chartRequest.secondaryValue6 = Base93.getDecodeNumber(value);
        } else if (i == 7) {
            chartRequest.secondaryValue7 = Base93.getDecodeNumber(value);
        } else if (i == 8) {
            chartRequest.secondaryValue8 = Base93.getDecodeNumber(value);
        } else if (i == 9) {
            chartRequest.secondaryValue9 = Base93.getDecodeNumber(value);
        } else if (i == 10) {
            chartRequest.secondaryValue10 = Base93.getDecodeNumber(value);
        } else if (i == 11) {
            chartRequest.secondaryValue11 = Base93.getDecodeNumber(value);
        } else if (i == 12) {
            chartRequest.setSecondaryValue12(Base93.getDecodeNumber(value));
        } else if (i == 13) {
            chartRequest.secondaryValue13 = Base93.getDecodeNumber(value);
        } else if (i == 14) {
            chartRequest.secondaryValue14 = Base93.getDecodeNumber(value);
        } else if (i == 15) {
            chartRequest.secondaryValue15 = Base93.getDecodeNumber(value);
        } else if (i == 16) {
            chartRequest.secondaryValue16 = value;
        } else if (i == 17) {
            chartRequest.secondaryValue17 = value;
        } else if (i == 18) {
            chartRequest.secondaryValue18 = value;
        } else if (i == 19) {
            chartRequest.secondaryValue19 = value;
        } else if (i == 20) {
            chartRequest.secondaryValue20 = value;
        } else if (i == 21) {
            chartRequest.secondaryValue21 = value;
        } else if (i == 22) {
            chartRequest.secondaryValue22 = value;
        } else if (i == 23) {
            chartRequest.secondaryValue23 = value;
        } else if (i == 24) {
            chartRequest.secondaryValue24 = value;
        } else if (i == 25) {
            chartRequest.secondaryValue25 = value;
        } else if (i == 26) {
            chartRequest.secondaryValue26 = value;
        }
    }

    /**
     * Works like fillDecodedRows, except that column 4 holds the decoded "i" value instead of its
     * split parts and column 1 is converted with ChartMath.parseLong.
     */
    private static void fillDecodedRowsFive(QuoteResult resultTable, String data, String market, String subType) {
        String[] entries = data.split(Separators.rowSeparator);
        if (entries != null) {
            int length = entries.length;
            if (length > 0) {
                resultTable.rows = (String[][]) Array.newInstance(String.class, new int[]{length, 5});
                for (int i = 0; i < length; i++) {
                    try {
                        JSONObject json = new JSONObject(entries[i]);
                        String[] decoded = new String[5];
                        // With three keys, only columns 0 to 2 are filled; with five or more, all
                        // five are filled.
                        int count = json.length() > 5 ? 5 : json.length();
                        for (int col = 0; col < count; col++) {
                            if (col == 3) {
                                decoded[col] = Base93.getDecodeNumber(json.optString("p"));
                                resultTable.rows[i][col] = ChartMath.formatPrice(decoded[col], market, subType);
                            } else if (col == 1) {
                                decoded[col] = Base93.getDecodeNumber(json.optString("t"));
                                decoded[col] = String.format("%08d", Long.valueOf(ChartMath.parseLong(decoded[col])));
                                resultTable.rows[i][col] = decoded[col];
                            } else if (col == 0) {
                                resultTable.rows[i][col] = json.optString("f");
                            } else if (col == 2) {
                                decoded[col] = Base93.getDecodeNumber(json.optString("q"));
                                resultTable.rows[i][col] = ChartMath.formatVolume(decoded[col], market, subType);
                            } else if (col == 4) {
                                decoded[col] = Base93.getDecodeNumber(json.optString("i"));
                                resultTable.rows[i][col] = decoded[col];
                            }
                        }
                    } catch (JSONException e) {
                        DebugLog.logException(e);
                    }
                }
            }
        }
    }

    /**
     * Runs QuoteFields.finalizeRecord; parseRecords calls it right after finishRecord.
     */
    public static void processRecord(ChartRequest chartRequest) {
        QuoteFields.finalizeRecord(chartRequest);
    }

    /**
     * Reduced section layout used by parseResult. Sections 0 to 3 are handled as in
     * parseLegacySections, section 4 is stored raw as the first record's trailingSection, and
     * later sections are ignored.
     */
    private static void parseLegacyRecords(ArrayList<ChartRequest> records, String data) {
        String[] sections = data.split(Separators.sectionSeparator);
        for (int i = 0; i < sections.length; i++) {
            if (i == 0) {
                parseRecords(records, sections[0]);
            } else if (i == 1) {
                String[] rows = sections[1].split(Separators.rowSeparator);
                int length = rows.length;
                if (length > 0) {
                    // Sections 1 to 4 all write into the first record, so section 0 must have
                    // produced at least one.
                    ChartRequest record = records.get(0);
                    record.detailRows = (String[][]) Array.newInstance(String.class, new int[]{length, 5});
                    for (int row = 0; row < length; row++) {
                        String[] values = rows[row].split(Separators.subSeparator);
                        int count = values.length > 5 ? 5 : values.length;
                        int col = 0;
                        while (col < count) {
                            if (col == 3) {
                                values[col] = Base93.getDecodeNumber(values[col]);
                                record.detailRows[row][col] = ChartMath.formatPrice(values[col], record.market, record.subType);
                            } else if (col == 1) {
                                values[col] = Base93.getDecodeNumber(values[col]);
                                values[col] = String.format("%08d", Long.valueOf(ChartMath.parseLong(values[col])));
                                record.detailRows[row][col] = values[col];
                            } else if (col == 4) {
                                values[col] = Base93.getDecodeNumber(values[col]);
                                record.detailRows[row][col] = NameDecoder.decode(values[col]);
                            } else if (col == 0) {
                                record.detailRows[row][col] = values[col];
                            } else if (col == 2) {
                                values[col] = Base93.getDecodeNumber(values[col]);
                                record.detailRows[row][col] = ChartMath.formatVolume(values[col], record.market, record.subType);
                            } else {
                                values[col] = Base93.getDecodeNumber(values[col]);
                                record.detailRows[row][col] = values[col];
                            }
                            col++;
                        }
                    }
                }
            } else if (i == 2) {
                if (sections[2].trim().length() > 0) {
                    String[] values = sections[2].split(Separators.subSeparator);
                    ChartRequest record = records.get(0);
                    for (int index = 0; index < values.length; index++) {
                        setPrimaryField(index, record, values[index]);
                    }
                }
            } else if (i == 3) {
                if (sections[3].trim().length() > 0) {
                    String[] values = sections[3].split(Separators.subSeparator);
                    ChartRequest record = records.get(0);
                    int index = 0;
                    while (index < values.length) {
                        setSecondaryField(index, record, values[index]);
                        index++;
                    }
                }
            } else if (i == 4) {
                records.get(0).trailingSection = sections[4];
            }
        }
    }

    /**
     * Runs QuoteFields.normalizeRecord; parseRecords calls it between processRecord and
     * completeRecord.
     */
    public static void postProcess(ChartRequest chartRequest) {
        QuoteFields.normalizeRecord(chartRequest);
    }

    /**
     * section is the position of the section within data, so tags from the same section share
     * an index.
     */
    private static void parseGroups(ArrayList<FieldTag> tags, String data) {
        // Each row of each section becomes one FieldTag, so the list keeps row order across
        // sections, with the section index telling the groups apart.
        String[] sections = data.split(Separators.sectionSeparator);
        for (int i = 0; i < sections.length; i++) {
            String[] rows = sections[i].split(Separators.rowSeparator);
            for (String row : rows) {
                String[] values = row.split(Separators.subSeparator);
                FieldTag fieldTag = new FieldTag();
                // Exactly three values fill name, secondValue and thirdValue. Any other non-zero
                // count keeps only the first value as name, so a four-value row loses the rest. A
                // row that splits into no values still adds a tag with nothing set.
                if (values.length == 3) {
                    fieldTag.name = values[0];
                    fieldTag.secondValue = values[1];
                    fieldTag.thirdValue = values[2];
                    fieldTag.section = i;
                } else if (values.length > 0) {
                    fieldTag.name = values[0];
                    fieldTag.section = i;
                }
                tags.add(fieldTag);
            }
        }
    }

    /**
     * Same as finishRecord without the return value; parseRecords calls it last, after
     * finishRecord, so finish() runs twice on each record.
     */
    public static void completeRecord(ChartRequest chartRequest) {
        if (chartRequest != null) {
            chartRequest.finish();
        }
    }
}
