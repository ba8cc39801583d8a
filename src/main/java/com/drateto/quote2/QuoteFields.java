/*
 * Turns delimited push-data strings into quote objects. parseGroupBlock and parseSimpleGroup split
 * a payload into unit-separated sections. Section 0 goes to parseRecordSection, which builds one
 * ChartRequest per row: each cell is mapped through fieldKeys to applyNamedField, and names it
 * does not handle fall through to applyDetailByName. The later sections (tick rows, option fields,
 * level lists, settlement values, tail text) are all written onto the first request. The detail
 * text kept on each request is later expanded into StockQuoteData by parseRecordList through
 * applyDetailField. Many values pass through Base93.getDecodeNumber and then ChartMath.formatPrice
 * with the request's precision and unit, so those two values must already be set when a price is
 * formatted.
 */
package com.drateto.quote2;

import android.text.TextUtils;

import com.drateto.core.ChartRequest;
import com.drateto.core.FieldTag;
import com.drateto.core.StockQuoteData;
import com.drateto.core.StringListPair;
import com.drateto.core.TradingHours;
import com.drateto.core.TradingSession;
import com.drateto.a.storage.FieldUtils;
import com.drateto.log.DebugLog;
import com.drateto.a.quote.QuoteSnapshot;
import com.drateto.core.response.QuoteResponse;
import com.drateto.core.util.ChartMath;
import com.drateto.core.util.NameDecoder;
import com.drateto.util.Base93;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuoteFields {
	/**
	 * Maps a field position to the wire name that applyNamedField switches on; it holds 81 names.
	 * parseRecordSection indexes it either by cell position, when all fields are requested, or by
	 * the expanded field code. A name with no case in either switch, such as "exerciseWay", is
	 * consumed with no effect.
	 */
	public static final String[] fieldKeys = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13",
	    "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31",
	    "32", "33", "34", "35", "36", "37", "38", "100", "101", "102", "103", "104", "wbn", "wba", "wbm", "wsn", "wsa",
	    "wsm", "111", "ic", "ir", "wb", "wc", "eps", "rpt", "cdr_cs", "cdr_pcs", "cdr_cb", "cdr_dscb", "cdr_dic",
	    "cdr_din", "cdr_scrp", "cdr_dfsd", "cdr_dfed", "cdr_dld", "cdr_ddrp", "presetPrice", "exerciseWay", "ddq",
	    "duq", "avo", "ava", "ant", "awbn", "awba", "awsn", "awsa", "atbq", "atoq" };

	/**
	 * In this file only its length (64) is read: it is the default number of detail cells per row
	 * in parseRecordList, matching the cases 0–63 of applyDetailField.
	 */
	public static final int[] fieldIndexes = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
	    21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48,
	    49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63 };

	/**
	 * 依照類別取得小數點倍數 (10 的次方)，類別加 power 的設定優先
	 */
	public static int getDecimalScale(String deviceDataType, String power) {
		// 取得商品結構物件
		TradingSession session = TradingHours.getSession(deviceDataType);
		// Starts from the power of the session for the plain type, or 0 when there is no such
		// session.
		int decimalScale = session != null ? session.power : 0;

		// A session keyed by the type with the power text appended overrides the base, but only if
		// its power is non-zero. For example, a base power of 2 and a combined power of 0 keep 2,
		// while a combined power of 4 gives 4.
		session = TradingHours.getSession(deviceDataType + power);
		decimalScale = session != null && session.power != 0 ? session.power : decimalScale;

		// The exponent becomes a multiplier, so 2 yields 100 and 4 yields 10000. The int cast
		// truncates, so a negative power yields 0.
		return (int) Math.pow(10, decimalScale);
	}

	/**
	 * Builds a full response: record rows, tick rows, option fields, and the level or tag
	 * sections, all through parseFullSection.
	 */
	public static QuoteResponse parseGroupBlock(int[] fields, String sPushData) {
		QuoteResponse response = new QuoteResponse();

		// With null or empty data, no lists are created and the response keeps whatever
		// QuoteResponse sets by default.
		if (sPushData != null && sPushData.length() > 0) {
			// Every list is created here before parsing. parseFullSection receives allPairs,
			// sectionFourTags, sectionFiveTags, overflowPairs and leadingPairs as its bottomList,
			// tag10List, tag20List, tag20Bottom and tag20Top parameters, in that order.
			response.items = new ArrayList<ChartRequest>();
			response.allPairs = new ArrayList<StringListPair>();
			response.overflowPairs = new ArrayList<StringListPair>();
			response.leadingPairs = new ArrayList<StringListPair>();
			response.sectionFiveTags = new ArrayList<FieldTag>();
			response.sectionFourTags = new ArrayList<FieldTag>();

			// 明細與表格資料
			parseFullSection(fields, response.items, response.allPairs, response.sectionFourTags, response.sectionFiveTags,
			    response.overflowPairs, response.leadingPairs, sPushData);
		}
		return response;
	}

	/**
	 * 解析條列資料
	 */
	public static ArrayList<StockQuoteData> parseRecordList(int[] fields, final ArrayList<ChartRequest> preRequestList) {
		// The list is built before the null check but is dropped when the method returns null for
		// a null or empty request list.
		ArrayList<StockQuoteData> list = new ArrayList<StockQuoteData>();
		if (preRequestList == null || preRequestList.isEmpty()) return null;
		// A null inFields means cell position equals field index. Otherwise cell n is routed to
		// field inFields[n].
		int[] inFields = FieldUtils.isAllFields(fields) ? null : FieldUtils.distinctFields(fields);
		for (int index = 0; index < preRequestList.size(); index++) {
			ChartRequest request = preRequestList.get(index);
			String pushData = request.detailData;
			// A request with no detail text still contributes one empty StockQuoteData. A request
			// whose detail has several rows contributes one entry per row, so output positions do
			// not line up one to one with requests.
			if (pushData == null || pushData.length() < 1) {
				list.add(new StockQuoteData());
				continue;
			}
			String[] tmpSArray = pushData.split(Separators.rowSeparator);
			for (int j = 0; j < tmpSArray.length; j++) {
				// The -1 limit keeps trailing empty cells, so a blank last field still occupies
				// its position.
				String[] preFieldArray = tmpSArray[j].split(Separators.subSeparator, -1);
				// This is how many cells to read per row: 64 when all fields are wanted, otherwise
				// the length of the distinct field list.
				int size = inFields == null ? fieldIndexes.length : inFields.length;
				StockQuoteData stockQuoteData = new StockQuoteData();
				for (int number = 0; number < size; number++) {
					String value;
					// A row shorter than the expected count raises an index error here, and the
					// row is cut off at that point. For example, a 3-cell row with all fields sets
					// only fields 0, 1 and 2, then stops.
					try {
						value = preFieldArray[number];
					} catch (Exception e) {
						break;
					}
					// With a field list such as {3, 7}, cell 0 is applied as field 3 and cell 1 as
					// field 7.
					applyDetailField(inFields == null ? number : inFields[number], stockQuoteData, value,
					    request.precision, request.unit);
				}
				list.add(stockQuoteData);
			}
		}
		// Returns null rather than an empty list when no rows were produced.
		return list.size() == 0 ? null : list;
	}

	/**
	 * Writes one detail cell onto the StockQuoteData setter chosen by field index; any index
	 * outside 0–63 is ignored.
	 */
	private static void applyDetailField(int fieldIndex, StockQuoteData stockQuoteData, String value, String precision,
	    String unit) {
		switch (fieldIndex) {
		case 0:
			stockQuoteData.setFieldC(value);
			break;
		case 1:
			stockQuoteData.setFieldD(value);
			break;
		case 2:
			stockQuoteData.setFieldE(value);
			break;
		case 3:
			// Price-like indexes (3, 4, 7, 8, 11, 12, 15 and 16) are formatted only when both
			// precision and unit are non-empty. If either is missing, the raw text is stored.
			if (!TextUtils.isEmpty(precision) && !TextUtils.isEmpty(unit)) {
				stockQuoteData.setFieldF(ChartMath.formatPrice(value, precision, unit));
			} else {
				stockQuoteData.setFieldF(value);
			}
			break;
		case 4:
			if (!TextUtils.isEmpty(precision) && !TextUtils.isEmpty(unit)) {
				stockQuoteData.setFieldG(ChartMath.formatPrice(value, precision, unit));
			} else {
				stockQuoteData.setFieldG(value);
			}
			break;
		case 5:
			stockQuoteData.setFieldH(value);
			break;
		case 6:
			stockQuoteData.setFieldI(value);
			break;
		case 7:
			if (!TextUtils.isEmpty(precision) && !TextUtils.isEmpty(unit)) {
				stockQuoteData.setFieldJ(ChartMath.formatPrice(value, precision, unit));
			} else {
				stockQuoteData.setFieldJ(value);
			}
			break;
		case 8:
			if (!TextUtils.isEmpty(precision) && !TextUtils.isEmpty(unit)) {
				stockQuoteData.setFieldK(ChartMath.formatPrice(value, precision, unit));
			} else {
				stockQuoteData.setFieldK(value);
			}
			break;
		case 9:
			stockQuoteData.setFieldL(value);
			break;
		case 10:
			stockQuoteData.setFieldM(value);
			break;
		case 11:
			if (!TextUtils.isEmpty(precision) && !TextUtils.isEmpty(unit)) {
				stockQuoteData.setExtraL(ChartMath.formatPrice(value, precision, unit));
			} else {
				stockQuoteData.setExtraL(value);
			}
			break;
		case 12:
			if (!TextUtils.isEmpty(precision) && !TextUtils.isEmpty(unit)) {
				stockQuoteData.setExtraM(ChartMath.formatPrice(value, precision, unit));
			} else {
				stockQuoteData.setExtraM(value);
			}
			break;
		case 13:
			stockQuoteData.setExtraN(value);
			break;
		case 14:
			stockQuoteData.setExtraO(value);
			break;
		case 15:
			if (!TextUtils.isEmpty(precision) && !TextUtils.isEmpty(unit)) {
				stockQuoteData.setExtraP(ChartMath.formatPrice(value, precision, unit));
			} else {
				stockQuoteData.setExtraP(value);
			}
			break;
		case 16:
			if (!TextUtils.isEmpty(precision) && !TextUtils.isEmpty(unit)) {
				stockQuoteData.setExtraQ(ChartMath.formatPrice(value, precision, unit));
			} else {
				stockQuoteData.setExtraQ(value);
			}
			break;
		case 17:
			stockQuoteData.setExtraR(value);
			break;
		case 18:
			stockQuoteData.setExtraS(value);
			break;
		case 19:
			stockQuoteData.setExtraT(value);
			break;
		case 20:
			stockQuoteData.setExtraU(value);
			break;
		case 21:
			stockQuoteData.setExtraW(value);
			break;
		case 22:
			stockQuoteData.setExtraX(value);
			break;
		case 23:
			// parseJsonArray returns null for text that is not a JSON array, so these list setters
			// can receive null.
			stockQuoteData.setExtrasY(parseJsonArray(value));
			break;
		case 24:
			stockQuoteData.setExtrasZ(parseJsonArray(value));
			break;
		case 25:
			stockQuoteData.setFieldA(value);
			break;
		case 26:
			stockQuoteData.setFieldB(value);
			break;
		case 27:
			// Indexes 27–35 reuse the setters of indexes 0–8 and store the raw text without
			// formatting. When both indexes are present in a row, the later cell replaces the
			// earlier value.
			stockQuoteData.setFieldC(value);
			break;
		case 28:
			stockQuoteData.setFieldD(value);
			break;
		case 29:
			stockQuoteData.setFieldE(value);
			break;
		case 30:
			stockQuoteData.setFieldF(value);
			break;
		case 31:
			stockQuoteData.setFieldG(value);
			break;
		case 32:
			stockQuoteData.setFieldH(value);
			break;
		case 33:
			stockQuoteData.setFieldI(value);
			break;
		case 34:
			stockQuoteData.setFieldJ(value);
			break;
		case 35:
			stockQuoteData.setFieldK(value);
			break;
		case 36:
			stockQuoteData.setFieldL(value);
			break;
		case 37:
			stockQuoteData.setFieldM(value);
			break;
		case 38:
			stockQuoteData.setFieldN(value);
			break;
		case 39:
			stockQuoteData.setFieldO(value);
			break;
		case 40:
			stockQuoteData.setFieldP(value);
			break;
		case 41:
			stockQuoteData.setFieldQ(value);
			break;
		case 42:
			stockQuoteData.setFieldR(value);
			break;
		case 43:
			stockQuoteData.setFieldS(value);
			break;
		case 44:
			stockQuoteData.setFieldT(value);
			break;
		case 45:
			stockQuoteData.setFieldsU(parseJsonArray(value));
			break;
		case 46:
			stockQuoteData.setFieldsV(parseJsonArray(value));
			break;
		case 47:
			stockQuoteData.setExtraV(value);
			break;
		case 48:
			// Indexes 48 and 61–63 go through ChartMath.formatNumber instead of formatPrice, so
			// they do not depend on precision or unit.
			stockQuoteData.setFieldW(ChartMath.formatNumber(value));
			break;
		case 49:
			stockQuoteData.setFieldsX(parseJsonArray(value));
			break;
		case 50:
			stockQuoteData.setFieldY(value);
			break;
		case 51:
			stockQuoteData.setFieldZ(value);
			break;
		case 52:
			stockQuoteData.setExtraAa(value);
			break;
		case 53:
			stockQuoteData.setExtraAb(value);
			break;
		case 54:
			stockQuoteData.setExtraAc(value);
			break;
		case 55:
			stockQuoteData.setExtraAd(value);
			break;
		case 56:
			stockQuoteData.setExtraAe(value);
			break;
		case 57:
			stockQuoteData.setExtraAf(value);
			break;
		case 58:
			stockQuoteData.setExtraAg(value);
			break;
		case 59:
			stockQuoteData.setExtraAh(value);
			break;
		case 60:
			stockQuoteData.setExtraAi(value);
			break;
		case 61:
			stockQuoteData.setExtraAj(ChartMath.formatNumber(value));
			break;
		case 62:
			stockQuoteData.setExtraAk(ChartMath.formatNumber(value));
			break;
		case 63:
			stockQuoteData.setExtraAl(ChartMath.formatNumber(value));
			break;
		}
	}

	/**
	 * Stores the first three cells of the option supplement section by position; any further cells
	 * are ignored.
	 */
	private static void applyIndexedOptionField(int index, ChartRequest request, String value) {
		if (index == 0) {
			request.supplementFirst = value;
		} else if (index == 1) {
			request.supplementSecond = value;
		} else if (index == 2) {
			request.supplementThird = value;
		}
	}

	/**
	 * Null-safe wrapper that lets the request complete its own setup after its fields are applied.
	 */
	public static void finalizeRecord(ChartRequest request) {
		if (request != null) {
			request.finish();
		}
	}

	/**
	 * Fills the snapshot-level fields (code, name, precision, unit, prices and order book).
	 * applyNamedField reaches this method for every name it does not handle itself. An unknown
	 * name matches no case and changes nothing.
	 */
	public static void applyDetailByName(String fieldName, QuoteSnapshot target, String value) {
		switch (fieldName) {
		case "1":
			target.stockCode = value;
			break;
		case "2":
			target.stockName = value;
			break;
		case "5":
			target.precision = value;
			break;
		case "6":
			target.unit = value;
			break;
		case "7":
			target.setCurrentPrice(Base93.getDecodeNumber(value));
			break;
		case "11":
			target.setReferencePrice(Base93.getDecodeNumber(value));
			break;
		case "16":
			// An empty string is stored as-is rather than passed to the decoder, so a missing open
			// or limit-down price stays empty.
			target.setOpenPrice("".equals(value) ? value : Base93.getDecodeNumber(value));
			break;
		case "17":
			target.setLimitDownPrice("".equals(value) ? value : Base93.getDecodeNumber(value));
			break;
		case "19":
			target.setChange(value);
			break;
		case "33":
			if (TextUtils.isEmpty(value)) {
				target.setBuyPrices(new String[0]);
				break;
			}
			// The value is a comma list: each entry is trimmed and then decoded, so "a, b" becomes
			// two decoded entries. An empty value gives a zero-length array.
			String[] bids_33 = value.split(",");
			for (int i_33 = 0; i_33 < bids_33.length; i_33++) {
				bids_33[i_33] = bids_33[i_33].trim();
				bids_33[i_33] = Base93.getDecodeNumber(bids_33[i_33]);
			}
			target.setBuyPrices(bids_33);
			break;
		case "35":
			if (TextUtils.isEmpty(value)) {
				target.setBuyVolumes(new String[0]);
				break;
			}
			String[] bid_vol_35 = value.split(",");
			for (int i_35 = 0; i_35 < bid_vol_35.length; i_35++) {
				bid_vol_35[i_35] = bid_vol_35[i_35].trim();
				bid_vol_35[i_35] = Base93.getDecodeNumber(bid_vol_35[i_35]);
			}
			target.setBuyVolumes(bid_vol_35);
			break;
		case "34": {
			String[] sellPrice_34;
			if (TextUtils.isEmpty(value)) {
				sellPrice_34 = new String[0];
			} else {
				sellPrice_34 = value.split(",");
			}
			// Each entry may carry an extra part after '|'. The split limit of 2 keeps only the
			// text before the first '|', which is decoded and stored.
			String[] sell_4_34 = new String[sellPrice_34.length];
			for (int i_34 = 0; i_34 < sellPrice_34.length; i_34++) {
				try {
					sellPrice_34[i_34] = sellPrice_34[i_34].trim();
					String[] allInOrder_34 = sellPrice_34[i_34].split("[|]", 2);
					allInOrder_34[0] = Base93.getDecodeNumber(allInOrder_34[0]);
					sell_4_34[i_34] = allInOrder_34[0];
				} catch (Exception e_34) {
					DebugLog.logException(e_34);
				}
			}
			target.setSellPrices(sell_4_34);
			break;
		}
		case "36": {
			String[] sellVolume_36;
			if (TextUtils.isEmpty(value)) {
				sellVolume_36 = new String[0];
			} else {
				sellVolume_36 = value.split(",");
			}
			String[] sell_4_36 = new String[sellVolume_36.length];
			for (int i_36 = 0; i_36 < sellVolume_36.length; i_36++) {
				try {
					sellVolume_36[i_36] = sellVolume_36[i_36].trim();
					String[] allInOrder_36 = sellVolume_36[i_36].split("[|]", 2);
					allInOrder_36[0] = Base93.getDecodeNumber(allInOrder_36[0]);
					sell_4_36[i_36] = allInOrder_36[0];
				} catch (Exception e_36) {
					DebugLog.logException(e_36);
				}
			}
			target.setSellVolumes(sell_4_36);
			break;
		}
		}
	}

	/**
	 * Applies one named field from a record row to the request. Most numeric values are passed
	 * through Base93.getDecodeNumber first. Any name not listed here falls through to
	 * applyDetailByName.
	 */
	public static void applyNamedField(String fieldName, ChartRequest target, String value) {
		switch (fieldName) {
		case "0":
			target.dataType = value;
			break;
		case "3":
			target.tickVolume = Base93.getDecodeNumber(value);
			break;
		case "4":
			target.volumeUnit = value;
			break;
		case "8":
			target.setTurnover(Base93.getDecodeNumber(value));
			break;
		case "9":
			target.setOuterVolume(Base93.getDecodeNumber(value));
			break;
		case "10":
			target.setInnerVolume(Base93.getDecodeNumber(value));
			break;
		case "11":
			// Field 11 sets both the reference price and the previous close from the same decoded
			// value.
			String decodeNumber_59 = Base93.getDecodeNumber(value);
			target.setReferencePrice(decodeNumber_59);
			target.preClosePrice = decodeNumber_59;
			break;
		case "12":
			target.trialPrice = Base93.getDecodeNumber(value);
			break;
		case "13":
			target.setTrialVolume(Base93.getDecodeNumber(value));
			break;
		case "14":
			target.setAveragePrice(Base93.getDecodeNumber(value));
			break;
		case "15":
			target.priceType = value;
			break;
		case "18":
			target.setAverageVolume(Base93.getDecodeNumber(value));
			break;
		case "20":
			target.limitUpPrice = Base93.getDecodeNumber(value);
			break;
		case "21":
			target.formatType = value;
			break;
		case "22":
			target.setPreCloseVolume(Base93.getDecodeNumber(value));
			break;
		case "23":
			target.setLimitUpVolume(Base93.getDecodeNumber(value));
			break;
		case "24":
			target.setLimitDownVolume(Base93.getDecodeNumber(value));
			break;
		case "25":
			target.setLowPrice(Base93.getDecodeNumber(value));
			break;
		case "26":
			target.highPrice = Base93.getDecodeNumber(value);
			break;
		case "27":
			target.volume = Base93.getDecodeNumber(value);
			break;
		case "28":
			target.setDate(value);
			break;
		case "29": // JSON 欄位
			JSONObject json;
			try {
				// The value is a JSON object. If it cannot be parsed, the constructor throws
				// before any assignment, so none of these fields change and the error is only
				// logged.
				json = new JSONObject(value);
				// optString returns "" for an absent key, so missing keys clear these fields
				// rather than leaving older values.
				target.zhValue = json.optString("zh");
				target.hhValue = json.optString("hh");
				target.stValue = json.optString("st");
				target.buValue = json.optString("bu");
				target.suValue = json.optString("su");

				target.hsValue = json.optString("hs");
				target.acValue = json.optString("ac");
				target.qfValue = json.optString("qf");
				target.qcValue = json.optString("qc");
				target.rpValue = json.optString("rp");
				target.cdValue = json.optString("cd");
				target.hgValue = json.optString("hg");
				target.sgValue = json.optString("sg");
				target.fxValue = json.optString("fx");
				target.tsValue = json.optString("ts");
				target.cdr = json.optString("cdr");
				target.gdr = json.optString("gdr");
				target.hltc = json.optString("hltc");
				target.hltn = json.optString("hltn");

				target.setJgdw(json.optString("JGDW"));
				// The two keys are joined with '|'. When both are missing, the result is just "|".
				target.setBldwSldw(json.optString("BLDW") + "|" + json.optString("SLDW"));
				target.ahValue = json.optString("ah");
				String vcm = json.optString("vcm");
				// "1" becomes "Y" and "0" becomes "N". Any other text, including "", is stored
				// unchanged. The cas key below follows the same rule.
				if ("1".equals(vcm)) {
					target.vcm = "Y";
				} else if ("0".equals(vcm)) {
					target.vcm = "N";
				} else {
					target.vcm = vcm;
				}
				String cas = json.optString("cas");
				if ("1".equals(cas)) {
					target.cas = "Y";
				} else if ("0".equals(cas)) {
					target.cas = "N";
				} else {
					target.cas = cas;
				}

				target.isp = json.optString("isp");
				target.isd = json.optString("isd");
				target.cqcx = json.optString("CQCX");
				target.zrlx = json.optString("ZRLX");
				target.zrzt = json.optString("ZRZT");
				target.zqjb = json.optString("ZQJB");
				target.rpd = json.optString("rpd");
				target.cdd = json.optString("cdd");
				target.jsfzd = json.optString("JSFZD");

				target.kjy = json.optString("kjy");
				target.zgValue = json.optString("zg");

				// These four keys use a null default, so an absent key stores null instead of "".
				target.vote = json.optString("vote", null);
				target.upf = json.optString("upf", null);

				target.fxzb = json.optString("fxzb", null);
				target.udflag = json.optString("udflag", null);

			} catch (Exception e1) {
				DebugLog.logException(e1);
			}
			break;
		case "30":
			target.totalAmount = Base93.getDecodeNumber(value);
			break;
		case "31":
			String bidAverage = Base93.getDecodeNumber(value);
			// The decoded text is kept only if it parses as a long. For example, "1250" is stored,
			// while "12.5" or "" store null.
			try {
				Long.parseLong(bidAverage);
				target.bidAveragePrice = bidAverage;
			} catch (Exception e) {
				target.bidAveragePrice = null;
			}
			break;
		case "32":
			String askAverage = Base93.getDecodeNumber(value);
			try {
				Long.parseLong(askAverage);
				target.askAveragePrice = askAverage;
			} catch (Exception e) {
				target.askAveragePrice = null;
			}
			break;
		case "34":
			// The count list is reused and cleared, so it always reflects only the latest value.
			if (target.askCountList == null) {
				target.askCountList = new ArrayList<String>();
			} else {
				target.askCountList.clear();
			}
			String[] sellPrice = TextUtils.isEmpty(value) ? new String[0] : value.split(",");
			String[] askPrice = new String[sellPrice.length];
			String[] askCount = new String[sellPrice.length];

			for (int i = 0; i < sellPrice.length; i++) {
				try {
					sellPrice[i] = sellPrice[i].trim();
					// Entries look like price|count, and both parts are decoded. An entry without
					// '|' throws at index 1 after its price is stored, so that slot gets a price
					// but a null count.
					String[] allInOrder = sellPrice[i].split("[|]", 2);
					allInOrder[0] = Base93.getDecodeNumber(allInOrder[0]);
					askPrice[i] = allInOrder[0];
					allInOrder[1] = Base93.getDecodeNumber(allInOrder[1]);
					askCount[i] = allInOrder[1];
				} catch (Exception e_stockData) {
					DebugLog.logException(e_stockData);
				}
			}
			target.setSellPrices(askPrice);
			Collections.addAll(target.askCountList, askCount);
			break;
		case "36":
			// Same price|count handling as field 34, but the counts go into bidCountList.
			if (target.bidCountList == null) {
				target.bidCountList = new ArrayList<String>();
			} else {
				target.bidCountList.clear();
			}

			String[] buyPrice = TextUtils.isEmpty(value) ? new String[0] : value.split(",");
			String[] bidPrice = new String[buyPrice.length];
			String[] bidCount = new String[buyPrice.length];
			for (int i = 0; i < buyPrice.length; i++) {
				try {
					buyPrice[i] = buyPrice[i].trim();
					String[] allInOrder = buyPrice[i].split("[|]", 2);
					allInOrder[0] = Base93.getDecodeNumber(allInOrder[0]);
					bidPrice[i] = allInOrder[0];
					allInOrder[1] = Base93.getDecodeNumber(allInOrder[1]);
					bidCount[i] = allInOrder[1];
				} catch (Exception e_stockData) {
					DebugLog.logException(e_stockData);
				}
			}
			target.setSellVolumes(bidPrice);
			Collections.addAll(target.bidCountList, bidCount);
			break;

		case "37":
			target.preTurnInfo = value;
			break;
		case "38":
			target.postTurnInfo = value;
			break;

		case "100":
			target.setTodayOpen(Base93.getDecodeNumber(value));
			break;
		case "101":
			target.setBoundary(value);
			break;
		case "102":
			target.setVolumeCompare(Base93.getDecodeNumber(value));
			break;
		case "103":
			target.warrantTradeCode = value;
			break;
		case "104":
			target.warrantTradeCount = Base93.getDecodeNumber(value);
			break;
		case "wbn":
			target.wbn = Base93.getDecodeNumber(value);
			break;
		case "wba":
			target.setWba(Base93.getDecodeNumber(value));
			break;
		case "wbm":
			target.wbm = Base93.getDecodeNumber(value);
			break;
		case "wsn":
			target.wsn = Base93.getDecodeNumber(value);
			break;
		case "wsa":
			target.setWsa(Base93.getDecodeNumber(value));
			break;
		case "wsm":
			target.wsm = Base93.getDecodeNumber(value);
			break;
		case "contractID":
			target.contractId = value;
			// The option type is derived from the contract id, so a later change to contractId
			// does not update it.
			target.optionType = getOptionType(value);// 取得 option type P or C
			DebugLog.logErrorTag("optionType", "optionType: " + target.optionType);
			break;
		case "objectID":
			target.objectId = value;
			break;
		case "stockSymble":
			target.stockSymbol = value;
			break;
		case "stockType":
			target.stockType = value;
			break;
		case "stockUnit":
			target.stockUnit = Base93.getDecodeNumber(value);
			break;
		case "exePrice":
			// These formatted fields use the precision and unit already on the target, so fields
			// "5" and "6" must be applied before them.
			target.exercisePrice = ChartMath.formatPrice(Base93.getDecodeNumber(value), target.precision, target.unit);
			break;
		case "startDate":
			target.startDate = Base93.getDecodeNumber(value);
			break;
		case "endDate":
			target.endDate = Base93.getDecodeNumber(value);
			break;
		case "exeDate":
			target.exerciseDate = Base93.getDecodeNumber(value);
			break;
		case "delDate":
			target.deliveryDate = Base93.getDecodeNumber(value);
			break;
		case "expDate":
			target.expiryDate = Base93.getDecodeNumber(value);
			break;
		case "version":
			target.version = Base93.getDecodeNumber(value);
			break;
		case "presetPrice":
			target.setPresetPrice(Base93.getDecodeNumber(value));
			break;
		case "setPrice":
			// The settlement price is formatted from the raw text, without decoding first.
			target.settlementPrice = ChartMath.formatPrice(value, target.precision, target.unit);
			break;
		case "stockClose":
			target.stockClose = ChartMath.formatPrice(Base93.getDecodeNumber(value), target.precision, target.unit);
			break;
		case "stockLast":
			target.stockLast = ChartMath.formatPrice(Base93.getDecodeNumber(value), target.precision, target.unit);
			break;
		case "isLimit":
			target.isLimit = value;
			break;
		case "marginUnit":
			target.marginUnit = value;
			break;
		case "roundLot":
			target.roundLot = value;
			break;
		case "inVal":
			target.inValue = value;
			break;
		case "timeVal":
			target.timeValue = value;
			break;
		case "preInterest":
			target.preInterest = value;
			break;
		case "openInterest":
			target.openInterest = value;
			break;
		// "111" and "cdr_ddrp" appear in fieldKeys. These empty cases consume them so they never
		// reach applyDetailByName.
		case "111":
			break;
		case "ic":
			target.icValue = Base93.getDecodeNumber(value);
			break;
		case "ir":
			target.irValue = Base93.getDecodeNumber(value);
			break;
		case "wb":
			target.wbValue = value;
			break;
		case "wc":
			target.setWc(value);
			break;
		case "eps":
			target.eps = value;
			break;
		case "rpt":
			target.rpt = Base93.getDecodeNumber(value);
			break;
		case "cdr_cs":
			target.cdrCs = Base93.getDecodeNumber(value);
			break;
		case "cdr_pcs":
			target.cdrPcs = Base93.getDecodeNumber(value);
			break;
		case "cdr_cb":
			target.cdrCb = Base93.getDecodeNumber(value);
			break;
		case "cdr_dscb":
			target.cdrDscb = Base93.getDecodeNumber(value);
			break;
		case "cdr_dic":
			target.cdrDic = value;
			break;
		case "cdr_din":
			target.cdrDin = value;
			break;
		case "cdr_scrp":
			target.cdrScrp = value;
			break;
		case "cdr_dfsd":
			target.cdrDfsd = Base93.getDecodeNumber(value);
			break;
		case "cdr_dfed":
			target.cdrDfed = Base93.getDecodeNumber(value);
			break;
		case "cdr_dld":
			target.cdrDld = Base93.getDecodeNumber(value);
			break;
		case "cdr_ddrp":
			break;
		case "ddq":
			target.ddq = Base93.getDecodeNumber(value);
			break;
		case "duq":
			target.duq = Base93.getDecodeNumber(value);
			break;
		case "avo":
			target.setAvo(Base93.getDecodeNumber(value));
			break;
		case "ava":
			target.ava = Base93.getDecodeNumber(value);
			break;
		case "ant":
			target.ant = Base93.getDecodeNumber(value);
			break;
		case "awbn":
			target.awbn = Base93.getDecodeNumber(value);
			break;
		case "awba":
			target.setAwba(Base93.getDecodeNumber(value));
			break;
		case "awsn":
			target.awsn = Base93.getDecodeNumber(value);
			break;
		case "awsa":
			target.setAwsa(Base93.getDecodeNumber(value));
			break;
		case "atbq":
			target.setAtbq(Base93.getDecodeNumber(value));
			break;
		case "atoq":
			target.setAtoq(Base93.getDecodeNumber(value));
			break;
		default:
			// Hands the name to applyDetailByName with the request viewed as a QuoteSnapshot.
			applyDetailByName(fieldName, (QuoteSnapshot) target, value);
		}
	}

	/**
	 * Splits the data into unit sections and then rows. Each row becomes one FieldTag whose
	 * section is the index of the unit it came from.
	 */
	private static void parseTagList(ArrayList<FieldTag> targetList, String pushData) {

		String[] tmpSArray = pushData.split(Separators.unitSeparator);
		for (int i = 0; i < tmpSArray.length; i++) {
			String[] rows = tmpSArray[i].split(Separators.rowSeparator);
			for (String slot : rows) {
				String[] cells = slot.split(Separators.subSeparator);
				FieldTag tag = new FieldTag();
				// Exactly three cells fill the name and both extra values. Any other non-zero
				// count keeps only the first cell as the name.
				if (cells.length == 3) {
					tag.name = cells[0];
					tag.secondValue = cells[1];
					tag.thirdValue = cells[2];
					tag.section = i;
				} else if (cells.length > 0) {
					tag.name = cells[0];
					tag.section = i;
				}
				// A tag is added for every row, even when the split produced no cells and the tag
				// has no name.
				targetList.add(tag);
			}
		}
	}

	/**
	 * Turns each row of name=value cells into a pair: names go to items, and values are formatted
	 * with the given power and type. The first ten pairs are then copied to TopList and the rest
	 * to bottomList.
	 */
	private static void parseLevelLists(ArrayList<StringListPair> targetList, ArrayList<StringListPair> bottomList,
	    ArrayList<StringListPair> TopList, String pushData, String newPower, String newType) {

		String[] rows = pushData.split(Separators.rowSeparator);
		if (rows.length <= 0) return;

		for (String pushRow : rows) {
			String[] cells = pushRow.split(Separators.subSeparator);
			StringListPair pair = new StringListPair();
			pair.items = new ArrayList<String>(cells.length);
			pair.secondaryItems = new ArrayList<String>(cells.length);
			for (int number = 0; number < cells.length; number++) {
				// Empty cells are skipped. A cell with no '=' or with nothing after it (for
				// example "a=") splits into one part and is dropped too.
				if (cells[number].equals("")) continue;
				String[] singleOpt = cells[number].split("=");
				if (singleOpt.length > 1 && singleOpt[1] != null) {
					pair.items.add(singleOpt[0]);
					pair.secondaryItems.add(ChartMath.formatPrice(singleOpt[1], newPower, newType));
				}
			}
			targetList.add(pair);
		}

		// The split runs over the whole target list, so entries it held before the call also count
		// toward the first ten. For example, 12 rows give 10 top pairs and 2 bottom pairs.
		if (targetList.size() > 0) {
			for (int index = 0; index < targetList.size(); index++) {
				if (index < 10) {
					TopList.add(targetList.get(index));
				} else {
					bottomList.add(targetList.get(index));
				}
			}
		}
	}

	/**
	 * Parses the reduced layout used by parseSimpleGroup. Section 0 holds the records, 1 the tick
	 * rows, 2 the supplements, 3 the option fields and 4 the tail text. Sections 1–4 all write to
	 * the first request.
	 */
	private static void parseSectionRecords(int[] fields, ArrayList<ChartRequest> targetList, String pushData) {

		String[] subsegment = pushData.split(Separators.unitSeparator);
		for (int i = 0; i < subsegment.length; i++) {
			if (i == 0)
			{
				parseRecordSection(fields, targetList, subsegment[0]);
			} else if (i == 1) {
				String[] rows = subsegment[1].split(Separators.rowSeparator);
				int size = rows.length;
				if (size > 0) {
					// Sections 1–4 need at least one record from section 0. With an empty list,
					// get(0) throws.
					ChartRequest requestData = targetList.get(0);
					requestData.tickRows = new String[size][5];

					for (int j = 0; j < size; j++) {
						String[] array = rows[j].split(Separators.subSeparator);
						// At most five cells per tick row are used. A shorter row leaves its
						// remaining slots null.
						int dataPartSize = array.length > 5 ? 5 : array.length;
						for (int k = 0; k < dataPartSize; k++) {

							if (k == 3) {
								array[k] = Base93.getDecodeNumber(array[k]);
								requestData.tickRows[j][k] = ChartMath.formatPrice(array[k], requestData.precision, requestData.unit);
							}
							// pad to 8 digits
							else if (k == 1) {
								array[k] = Base93.getDecodeNumber(array[k]);
								// The decoded value is zero-padded to eight digits, so 93000
								// becomes "00093000".
								array[k] = String.format("%08d", ChartMath.parseLong(array[k]));
								requestData.tickRows[j][k] = array[k];
							} else if (k == 4) {
								array[k] = Base93.getDecodeNumber(array[k]);
								requestData.tickRows[j][k] = NameDecoder.decode(array[k]);
							}

							else if (k == 0) {
								requestData.tickRows[j][k] = array[k];
							} else if (k == 2) {
								array[k] = Base93.getDecodeNumber(array[k]);
								requestData.tickRows[j][k] = ChartMath.formatPrice(array[k], requestData.precision, requestData.unit);
							} else {
								array[k] = Base93.getDecodeNumber(array[k]);
								requestData.tickRows[j][k] = array[k];
							}
						}
					}
				}
			} else if (i == 2) {
				// A blank option section is skipped, and the fields from earlier steps are kept.
				if (subsegment[2].trim().length() > 0) {
					String[] array = subsegment[2].split(Separators.subSeparator);
					ChartRequest requestData = targetList.get(0);
					for (int j = 0; j < array.length; j++) {
						applyIndexedOptionField(j, requestData, array[j]);
					}
				}
			} else if (i == 3) {
				if (subsegment[3].trim().length() > 0) {
					String[] array = subsegment[3].split(Separators.subSeparator);
					ChartRequest requestData = targetList.get(0);
					for (int j = 0; j < array.length; j++) {
						applyIndexedField(j, requestData, array[j]);
					}
					// Runs after all option cells are applied. If endDate parses, the computed
					// value replaces any daysToExpiry set at position 24.
					computeDaysToExpiry(requestData);
				}
			} else if (i == 4) {
				ChartRequest requestData = targetList.get(0);
				// The fifth section is stored unparsed.
				requestData.tailData = subsegment[4];
			}
		}
	}

	/**
	 * 解析完整資料區段，hk 與其他市場的處理方式不同
	 */
	private static void parseFullSection(int[] fields, ArrayList<ChartRequest> targetList,
	    ArrayList<StringListPair> bottomList, ArrayList<FieldTag> tag10List, ArrayList<FieldTag> tag20List,
	    ArrayList<StringListPair> tag20Bottom, ArrayList<StringListPair> tag20Top, String pushData) {
		// Sections 0–3 are handled as in parseSectionRecords. Sections 4–6 depend on the first
		// request's precision. For "hk" (any case), 4 and 5 are tag and name-value sections and 6
		// holds the four settlement values. For other values, 4 is the level list, 5 holds the
		// settlement values and 6 is tail text. Section 7 is always tail text.
		String[] subsegment = pushData.split(Separators.unitSeparator);

		for (int i = 0; i < subsegment.length; i++) {
			if (i == 0)
			{
				parseRecordSection(fields, targetList, subsegment[0]);
			} else if (i == 1) {
				String[] rows = subsegment[1].split(Separators.rowSeparator);
				int size = rows.length;
				if (size > 0) {
					ChartRequest requestData = targetList.get(0);
					requestData.tickRows = new String[size][5];

					for (int j = 0; j < size; j++) {
						String[] array = rows[j].split(Separators.subSeparator);
						int dataPartSize = array.length > 5 ? 5 : array.length;

						for (int k = 0; k < dataPartSize; k++) {

							if (k == 3) {
								array[k] = Base93.getDecodeNumber(array[k]);
								requestData.tickRows[j][k] = ChartMath.formatPrice(array[k], requestData.precision, requestData.unit);
							}
							// pad to 8 digits
							else if (k == 1) {
								array[k] = Base93.getDecodeNumber(array[k]);
								array[k] = String.format("%08d", ChartMath.parseLong(array[k]));
								requestData.tickRows[j][k] = array[k];

							} else if (k == 4) {
								array[k] = Base93.getDecodeNumber(array[k]);
								requestData.tickRows[j][k] = NameDecoder.decode(array[k]);
							} else if (k == 0) {
								requestData.tickRows[j][k] = array[k];
							} else if (k == 2) {
								array[k] = Base93.getDecodeNumber(array[k]);
								requestData.tickRows[j][k] = ChartMath.formatPrice(array[k], requestData.precision, requestData.unit);
							}

							else {
								array[k] = Base93.getDecodeNumber(array[k]);
								requestData.tickRows[j][k] = ChartMath.formatPrice(array[k], requestData.precision, requestData.unit);
							}
						}
					}
				}
			} else if (i == 2) {
				if (subsegment[2].trim().length() > 0) {
					String[] array = subsegment[2].split(Separators.subSeparator);
					ChartRequest requestData = targetList.get(0);
					for (int j = 0; j < array.length; j++) {
						applyIndexedOptionField(j, requestData, array[j]);
					}
				}
			} else if (i == 3) {
				if (subsegment[3].trim().length() > 0) {
					String[] array = subsegment[3].split(Separators.subSeparator);
					ChartRequest requestData = targetList.get(0);
					for (int j = 0; j < array.length; j++) {
						applyIndexedField(j, requestData, array[j]);
					}
					computeDaysToExpiry(requestData);
				}
			} else if (i == 4) {
				if (subsegment[4] == null && subsegment[4].length() <= 0) return;
				ChartRequest requestData = targetList.get(0);
				String newPower = requestData.precision;
				String newType = requestData.unit;
				// An empty precision skips section 4 entirely, so no tags or levels are set.
				if (!TextUtils.isEmpty(newPower)) {
					if (newPower.equalsIgnoreCase("hk")) {
						// For hk, the same text fills both the tag list and a fresh name-value
						// list on the request's topLevels.
						parseTagList(tag10List, subsegment[4]);
						targetList.get(0).topLevels = new ArrayList<StringListPair>();
						parseNameValueList(targetList.get(0).topLevels, subsegment[4]);
					} else {
						// For other markets, bottomList collects every level pair, and the request
						// shares the same top (first ten) and bottom list objects held by the
						// response.
						parseLevelLists(bottomList, tag20Bottom, tag20Top, subsegment[4], newPower, newType);
						targetList.get(0).topLevels = tag20Top;
						targetList.get(0).bottomLevels = tag20Bottom;
					}
				}
			} else if (i == 5) {
				if (subsegment[5] == null && subsegment[5].length() <= 0) return;
				ChartRequest requestData = targetList.get(0);
				String newPower = requestData.precision;
				if (!TextUtils.isEmpty(newPower)) {
					if (newPower.equalsIgnoreCase("hk")) {
						parseTagList(tag20List, subsegment[5]);
						targetList.get(0).bottomLevels = new ArrayList<StringListPair>();
						parseNameValueList(targetList.get(0).bottomLevels, subsegment[5]);
					} else {
						// The first four cells are decoded and price-formatted, in order, into
						// preSettlement, openPosition, discountValue and intrinsicValue. Extra
						// cells are ignored.
						String[] temp = subsegment[5].split(Separators.subSeparator);
						for (int k = 0; k < temp.length; k++) {
							if (k == 0) {
								requestData.preSettlement = Base93.getDecodeNumber(temp[k]);
								requestData.preSettlement = ChartMath.formatPrice(requestData.preSettlement, requestData.precision, requestData.unit);
							} else if (k == 1) {
								requestData.openPosition = Base93.getDecodeNumber(temp[k]);
								requestData.openPosition = ChartMath.formatPrice(requestData.openPosition, requestData.precision, requestData.unit);
							} else if (k == 2) {
								requestData.discountValue = Base93.getDecodeNumber(temp[k]);
								requestData.discountValue = ChartMath.formatPrice(requestData.discountValue, requestData.precision, requestData.unit);
							} else if (k == 3) {
								requestData.intrinsicValue = Base93.getDecodeNumber(temp[k]);
								requestData.intrinsicValue = ChartMath.formatPrice(requestData.intrinsicValue, requestData.precision, requestData.unit);
							}

						}
					}
				}
			} else if (i == 6) {
				ChartRequest requestData = targetList.get(0);
				String newPower = requestData.precision;
				if (!TextUtils.isEmpty(newPower)) {
					// For hk, the settlement values arrive one section later than for other
					// markets.
					if (newPower.equalsIgnoreCase("hk")) {
						String[] temp = subsegment[6].split(Separators.subSeparator);
						for (int k = 0; k < temp.length; k++) {
							if (k == 0) {
								requestData.preSettlement = Base93.getDecodeNumber(temp[k]);
								requestData.preSettlement = ChartMath.formatPrice(requestData.preSettlement, requestData.precision, requestData.unit);
							} else if (k == 1) {
								requestData.openPosition = Base93.getDecodeNumber(temp[k]);
								requestData.openPosition = ChartMath.formatPrice(requestData.openPosition, requestData.precision, requestData.unit);
							} else if (k == 2) {
								requestData.discountValue = Base93.getDecodeNumber(temp[k]);
								requestData.discountValue = ChartMath.formatPrice(requestData.discountValue, requestData.precision, requestData.unit);
							} else if (k == 3) {
								requestData.intrinsicValue = Base93.getDecodeNumber(temp[k]);
								requestData.intrinsicValue = ChartMath.formatPrice(requestData.intrinsicValue, requestData.precision, requestData.unit);
							}

						}
					} else {
						// For non-hk data, section 6 is tail text, and a section 7 will overwrite
						// it.
						requestData.tailData = subsegment[6];
					}

				}
			} else if (i == 7) {
				ChartRequest requestData = targetList.get(0);
				requestData.tailData = subsegment[7];
			}
		}
	}

	/**
	 * 判斷字串 value 是否為 0
	 */
	public static boolean isZeroValue(String value) {
		// Whatever ChartMath.toFloat returns for text decides the result; "-0" counts as zero.
		float f = ChartMath.toFloat(value);
		return f == 0;
	}

	/**
	 * Light variant of parseGroupBlock: only items is created, and parsing goes through
	 * parseSectionRecords, so no level or tag lists are filled.
	 */
	public static QuoteResponse parseSimpleGroup(int[] fields, String pushRawData) {
		QuoteResponse response = new QuoteResponse();

		if (pushRawData != null && pushRawData.length() > 0) {
			response.items = new ArrayList<ChartRequest>();
			parseSectionRecords(fields, response.items, pushRawData);
		}
		return response;
	}

	/**
	 * 辨認 Option P or C
	 */
	private static String getOptionType(String contractId) {
		String optionType = null;
		if (!TextUtils.isEmpty(contractId)) {
			// "P" is checked first, so an id containing both letters is treated as "P". An id with
			// neither, or an empty id, gives null.
			if (contractId.contains("P")) {
				optionType = "P";
			} else if (contractId.contains("C")) {
				optionType = "C";
			}
		}
		return optionType;
	}

	/**
	 * Maps option-section cells by position onto the request. Values that are formatted (positions
	 * 5, 13, 14 and 15) rely on precision and unit set by the record section.
	 */
	private static void applyIndexedField(int index, ChartRequest request, String value) {
		if (index == 0) {
			request.contractId = value;
			request.optionType = getOptionType(value);// 取得 option type P or C
			DebugLog.logErrorTag("optionType", "optionType: " + request.optionType);
		} else if (index == 1) {
			request.objectId = value;
		} else if (index == 2) {
			request.stockSymbol = value;
		} else if (index == 3) {
			request.stockType = value;
		} else if (index == 4) {
			request.stockUnit = Base93.getDecodeNumber(value);
		} else if (index == 5) {
			// Decoded first, then formatted with the request's precision and unit.
			request.exercisePrice = ChartMath.formatPrice(Base93.getDecodeNumber(value), request.precision, request.unit);
		} else if (index == 6) {
			request.startDate = Base93.getDecodeNumber(value);
		} else if (index == 7) {
			request.endDate = Base93.getDecodeNumber(value);
		} else if (index == 8) {
			request.exerciseDate = Base93.getDecodeNumber(value);
		} else if (index == 9) {
			request.deliveryDate = Base93.getDecodeNumber(value);
		} else if (index == 10) {
			request.expiryDate = Base93.getDecodeNumber(value);
		} else if (index == 11) {
			request.version = Base93.getDecodeNumber(value);
		} else if (index == 12) {
			// 第 12 欄不處理
		} else if (index == 13) {
			request.settlementPrice = ChartMath.formatPrice(Base93.getDecodeNumber(value), request.precision, request.unit);
		} else if (index == 14) {
			request.stockClose = ChartMath.formatPrice(Base93.getDecodeNumber(value), request.precision, request.unit);
		} else if (index == 15) {
			request.stockLast = ChartMath.formatPrice(Base93.getDecodeNumber(value), request.precision, request.unit);
		} else if (index == 16) {
			request.isLimit = value;
		} else if (index == 17) {
			request.marginUnit = value;
		} else if (index == 18) {
			request.roundLot = value;
		} else if (index == 19) {
			request.inValue = value;
		} else if (index == 20) {
			request.timeValue = value;
		} else if (index == 21) {
			request.preInterest = value;
		} else if (index == 22) {
			request.openInterest = value;
		} else if (index == 23) {
			request.optionField23 = value;
		} else if (index == 24) {
			// Position 24 sets the day count directly, but computeDaysToExpiry runs after this
			// loop and overwrites it whenever endDate parses.
			request.daysToExpiry = value;
		} else if (index == 25) {
			request.optionField25 = value;
		} else if (index == 26) {
			request.optionField26 = value;
		}
	}

	/**
	 * Null-safe wrapper that lets the request normalise itself after finalizeRecord.
	 */
	public static void normalizeRecord(ChartRequest targetList) {
		if (targetList != null) {
			targetList.normalize();
		}
	}

	/**
	 * 解析名稱-內容欄位
	 */
	private static void parseNameValueList(ArrayList<StringListPair> targetList, String pushData) {
		// Builds one pair per unit section. Each row adds a name to items and a value to
		// secondaryItems, keeping the two lists the same length.
		String[] subsegment = pushData.split(Separators.unitSeparator);
		for (int i = 0; i < subsegment.length; i++) {
			String[] row_Segment = subsegment[i].split(Separators.rowSeparator);
			StringListPair pair = new StringListPair();
			pair.secondaryItems = new ArrayList<String>();
			pair.items = new ArrayList<String>();
			for (int j = 0; j < row_Segment.length; j++) {
				String[] cellS = row_Segment[j].split(Separators.subSeparator);
				// A three-cell row stores the first cell as name and the third as value, and the
				// middle cell is dropped. Rows with one or two cells store only the name with an
				// empty value, and rows whose first cell is empty are skipped.
				if (cellS.length == 3) {
					pair.items.add(cellS[0]);
					pair.secondaryItems.add(cellS[2]);
				} else if (cellS.length > 0) {
					if (!TextUtils.isEmpty(cellS[0])) {
						pair.items.add(cellS[0]);
						pair.secondaryItems.add("");
					}
				}
			}
			targetList.add(pair);
		}

	}

	/**
	 * 解析主要資料，每列建立一筆 ChartRequest。
	 */
	private static void parseRecordSection(int[] fields, ArrayList<ChartRequest> targetList, String pushData) {

		// Empty data adds nothing, which leaves the target list empty for the later sections that
		// read get(0).
		if (TextUtils.isEmpty(pushData)) return;
		if (FieldUtils.isAllFields(fields)) {
			fields = null;
		}
		int[] inFields = fields;

		if (fields != null) {
			// The requested codes are expanded and joined into a comma list, then parsed back to
			// ints. Each int is an index into fieldKeys and must lie within its 81 entries.
			String data = FieldUtils.joinFields(FieldUtils.expandFieldCodes(fields));
			String[] strings = data.split(",");
			inFields = new int[strings.length];
			for (int i = 0; i < inFields.length; i++) {
				inFields[i] = ChartMath.toInt(strings[i]);
			}
		}
		String[] tmpSArray = pushData.split(Separators.rowSeparator);
		int size = tmpSArray.length;
		if (size <= 0) return;
		for (String pushRow : tmpSArray) {
			// Part 0 of a row holds the fields. Part 1, when present, is the detail text that
			// parseRecordList later expands.
			String[] sArray = pushRow.split(Separators.detailSeparator);
			ChartRequest chartRequest = new ChartRequest();
			if (sArray.length > 0) {
				String[] tmpSArray1 = sArray[0].split(Separators.subSeparator);
				int count;
				if (inFields == null) {
					// The count is the smaller of the cell count and the key count. Because split
					// drops trailing empty cells, trailing blank fields are never applied.
					count = fieldKeys.length > tmpSArray1.length ? tmpSArray1.length : fieldKeys.length;
				} else {
					count = tmpSArray1.length <= inFields.length ? tmpSArray1.length : inFields.length;
				}
				for (int index = 0; index < count; index++) {
					// Cell n goes to fieldKeys[n] when all fields are wanted, otherwise to
					// fieldKeys[inFields[n]].
					applyNamedField(fieldKeys[inFields == null ? index : inFields[index]], chartRequest,
					    tmpSArray1[index]);
				}
				// These steps run in a fixed order after all fields are set: the external finish,
				// finish, normalise, then the hk clear. A row whose split gives no parts skips all
				// of them.
				QuoteParser2.finishRecord(chartRequest);
				finalizeRecord(chartRequest);
				normalizeRecord(chartRequest);
				clearHkValue(chartRequest);
			}
			if (sArray.length > 1) {
				// A row without a second part leaves detailData unset, and parseRecordList then
				// adds an empty StockQuoteData for it.
				chartRequest.detailData = sArray[1];
			}
			targetList.add(chartRequest);
		}
	}

	/**
	 * hk 商品且 unit 為 1400 時清空該值
	 */
	public static void clearHkValue(ChartRequest chartRequest) {
		// The match is case-sensitive: stockCode must contain lowercase "hk" and unit must equal
		// "1400" exactly.
		if ((chartRequest != null) && (chartRequest.stockCode != null)) {
			if ((chartRequest.stockCode.contains("hk"))) {
				if ((chartRequest.unit != null)) {
					if (((chartRequest.unit.equals("1400")))) {
						chartRequest.hkSessionValue = "";
					}
				}
			}
		}
	}

	/**
	 * 將 JSON 陣列字串轉換成字串陣列，解析失敗回傳 null
	 */
	private static String[] parseJsonArray(String pushData) {
		try {
			JSONArray subsegmentJson = new JSONArray(pushData);
			// Each element is turned into text with toString, so nested objects or arrays become
			// JSON text and a JSON null becomes "null".
			String[] array = new String[subsegmentJson.length()];
			for (int k = 0; k < subsegmentJson.length(); k++) {
				String data = subsegmentJson.get(k).toString();
				array[k] = data;
			}
			return array;
		} catch (JSONException e1) {
			return null;
		}
	}

	/**
	 * 設定距離到期日天數
	 */
	public static void computeDaysToExpiry(ChartRequest targetList) {
		long today = System.currentTimeMillis();
		long futureDate = 0;

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			// endDate is read as yyyyMMdd at local midnight. A null or unparsable date returns
			// early and leaves daysToExpiry unchanged.
			futureDate = sdf.parse(targetList.endDate).getTime();
		} catch (Exception e) {
			return;
		}
		// The gap in milliseconds is divided by one day and rounded up. At noon, a date one day
		// ahead gives 0.5, which becomes 1, and the previous day gives -1.5, which becomes -1.
		targetList.daysToExpiry = String.valueOf((int) Math.ceil((futureDate - today) / (1000 * 60 * 60 * 24f)));
	}

}
