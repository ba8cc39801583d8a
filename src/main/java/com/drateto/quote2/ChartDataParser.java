/*
 * Turns chart packets into ChartData for one-day and five-day minute charts, merges them with bars
 * cached in ChartRouter, and pads the bar series so it covers each trading session up to the
 * latest data time. parseChartResponse and parseChartResponseConverted split packet.market into a
 * bar section and a reference section and decode each field through applyQuoteField or
 * applyQuoteFieldConverted. They also write per-date reference-price and iopvPre maps back to
 * ChartRouter. loadChart then merges cached and incoming bars, stores them, builds dateList,
 * computes the diff series, fills sessionMap and calls fillOneDayChart or fillFiveDayChart. The
 * fill methods rely on dateList and both maps from those earlier steps and change data.bars in
 * place.
 */
package com.drateto.quote2;

import android.text.TextUtils;

import com.drateto.core.ChartRequest;
import com.drateto.core.KlineBar;
import com.drateto.core.TradingHours;
import com.drateto.core.TradingSession;
import com.drateto.log.DebugLog;
import com.drateto.market.AppInfo;
import com.drateto.core.response.ChartData;
import com.drateto.a.storage.ChartRouter;
import com.drateto.tcp.Packet;
import com.drateto.core.util.ChartMath;
import com.drateto.util.Base93;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * All members are static and the class keeps no instance state; state shared between calls lives
 * in ChartRouter's maps, keyed by chart type and symbol or market code, and in the ChartRequest
 * and ChartData objects passed in.
 */
public class ChartDataParser {
	/**
	 * Key that applyQuoteField and applyQuoteFieldConverted store without Base93 decoding, because
	 * the parse loops hand it a value they already decoded or took from the reference-price map.
	 */
	private static final String FIELD_REFERENCE_PRICE = "reference_price";
	/**
	 * Positional names for one bar row: the field at index i of a split row is stored under
	 * FIELD_KEYS[i]. The datetime entry at index 2 must come before index 4 and index 6, because
	 * those steps key their maps by the first eight characters of klineBar.dateTime, which is set
	 * only when index 2 is applied.
	 */
	private static String[] FIELD_KEYS = new String[]{
			"closePrice","tradeVolume","datetime","averagePrice",
			FIELD_REFERENCE_PRICE,"",""
	};

	/**
	 * Looks up the trading session first by the concatenated key, then by marketCode alone, and
	 * returns Long.MIN_VALUE when neither has a timezone table. Otherwise it takes the first
	 * session's opening entry timezone[0][0], the same entry the fill methods use as openTime1,
	 * puts a colon after its second character and parses it with the class's time format into
	 * epoch milliseconds, so an entry 0930 is parsed as 09:30.
	 */
	private static long parseStartTime(String marketCode, String timeZoneID) {
		String sessionKey = marketCode + timeZoneID;
		TradingSession session = TradingHours.getSession(sessionKey);

		// A session without a timezone table is treated the same as a missing one, so the plain
		// market code gets a second chance.
		if (session == null || session.timezone == null)
		{
			session = TradingHours.getSession(marketCode);
		}

		if (session == null || session.timezone == null)
		{
			// With Long.MIN_VALUE, isBeforeNow's test openTime < now is false for any bar time, so
			// the parsers keep every bar when the session is unknown.
			return Long.MIN_VALUE;
		}

		String closeTime = session.timezone[0][0];
		// Adds the colon the time format expects between hours and minutes; the entry must have at
		// least two characters or insertAt throws.
		closeTime = insertAt(closeTime, ":", 2);
		SimpleDateFormat ft = new SimpleDateFormat("");

		Date startTime = null;
		try {
			startTime = ft.parse(closeTime);
		} catch (ParseException e) {
			DebugLog.logException(e);
		}
		return startTime.getTime();
	}

	/**
	 * Builds ChartData from one packet. dataTime is decoded from a packet field; packet.market is
	 * split by sectionSeparator into section 0 (bar rows) and section 1 (date and reference-price
	 * rows), and each row is split by rowSeparator and then subSeparator. Reference prices are
	 * merged into the map already cached in ChartRouter for this chartType and marketCode, so
	 * dates seen in earlier packets keep their values, and iopvPre works the same way. Bars that
	 * isBeforeNow reports as earlier than the session start are dropped.
	 */
	public static ChartData parseChartResponse(Packet packet, String marketCode, String chartType, String timeZoneID, String marketCode2) {
		ChartData chartData = new ChartData();
		chartData.dataTime = Base93.getDecodeNumber(packet.fields.get(""));
		String value = packet.market;
		// An empty market string returns a ChartData on which this method has set only dataTime,
		// and neither router map is touched.
		if (TextUtils.isEmpty(value)) {
			return chartData;
		}

		String[] value_array = value.split(Separators.sectionSeparator);
		if (value_array == null || value_array.length == 0) {
			return chartData;
		}

		ConcurrentHashMap<String, String> referencePriceMap = ChartRouter.getInstance().getChartInfo(chartType, marketCode);
		if (referencePriceMap == null) {
			referencePriceMap = new ConcurrentHashMap<String, String>();
		}
		// Section 1 is optional; without it the reference prices come from the cached map or from
		// each bar row's own field.
		if (value_array.length > 1 && !TextUtils.isEmpty(value_array[1])) {
			String[] referenceKlineBarArray = value_array[1].split(Separators.rowSeparator);
			if (referenceKlineBarArray.length > 0) {
				for (String referenceKlineBarString : referenceKlineBarArray) {
					String[] referenceQuoteField = referenceKlineBarString.split(Separators.subSeparator);
					if (referenceQuoteField.length > 1) {
						// A reference row whose date decodes to empty falls back to the packet's
						// dataTime date; substring(0, 8) keeps the date part only, so either
						// string needs at least eight characters or the call throws.
						String referenceDate = Base93.getDecodeNumber(referenceQuoteField[0]);

						if (!TextUtils.isEmpty(referenceDate)) {
							referenceDate = referenceDate.substring(0, 8);
						} else {
							referenceDate =  chartData.dataTime.substring(0, 8);
						}

						String referencePrice = Base93.getDecodeNumber(referenceQuoteField[1]);

						// Empty prices are skipped, so an entry already cached for that date is
						// never replaced by an empty value.
						if (!TextUtils.isEmpty(referencePrice)) {
							referencePriceMap.put(referenceDate, referencePrice);
						}
					}
				}
			}
		}

		// Per-date iopvPre values, loaded from the router so the first value recorded for a date
		// survives across packets.
		ConcurrentHashMap<String, String> iopvPreMap = ChartRouter.getInstance().getChartExtras(chartType, marketCode);
		if (iopvPreMap == null) {
			iopvPreMap = new ConcurrentHashMap<String, String>();
		}
		if (!TextUtils.isEmpty(value_array[0])) {
			String[] klineBarArray = value_array[0].split(Separators.rowSeparator);
			if (klineBarArray.length > 0) {
				// The bars list is only created when section 0 has content; otherwise
				// chartData.bars stays as ChartData builds it.
				chartData.bars = new CopyOnWriteArrayList<KlineBar>();
				for (String klineBarString : klineBarArray) {
					KlineBar klineBar = new KlineBar();
					String[] klineBarField = klineBarString.split(Separators.subSeparator);

					// Runs over every FIELD_KEYS entry even when the row is shorter: index 4 is
					// always applied, from the map if the row lacks it, while other indexes beyond
					// the row length are skipped and leave the bar field unset.
					for (int i = 0; i < FIELD_KEYS.length; ++i) {
						// Index 4 carries the reference price and is handled separately because
						// its value may come from the cached map rather than from the row.
						if (i == 4) {
							// 參考價
							if (timeZoneID.equals("") && klineBarField.length >= 5) {
								referencePriceMap.put(klineBar.dateTime.substring(0, 8), Base93.getDecodeNumber(klineBarField[i]));
							}

							// The map wins over the row: the row's own field is used only when no
							// reference price is cached for the bar's date.
							String referencePrice = referencePriceMap.get(klineBar.dateTime.substring(0, 8)) == null? "" : referencePriceMap.get(klineBar.dateTime.substring(0, 8));

							if (TextUtils.isEmpty(referencePrice) && klineBarField.length >= 5) {
								referencePrice = Base93.getDecodeNumber(klineBarField[i]);
							}

							applyQuoteField(FIELD_KEYS[i], klineBar, referencePrice, timeZoneID, marketCode2);
						} else {
							// Fields past the end of the row are skipped, so a short row leaves
							// those bar fields at their default.
							if (i < klineBarField.length) {
								// The first iopvPre seen for a date is cached and reused for every
								// later bar of that date; a second bar of date D with a different
								// field still gets the value decoded from the first bar of D.
								if (i == 6){
									String iopvPre = iopvPreMap.get(klineBar.dateTime.substring(0, 8));
									if (TextUtils.isEmpty(iopvPre)) {
										iopvPre = Base93.getDecodeNumber(klineBarField[i]);
										applyQuoteField(FIELD_KEYS[i], klineBar, iopvPre, timeZoneID, marketCode2);
										iopvPreMap.put(klineBar.dateTime.substring(0, 8), iopvPre);
									} else {
										applyQuoteField(FIELD_KEYS[i], klineBar, iopvPre, timeZoneID, marketCode2);
									}
								} else {
									applyQuoteField(FIELD_KEYS[i], klineBar, klineBarField[i], timeZoneID, marketCode2);
								}
							}
						}
					}

					// A bar is kept unless its time is earlier than the session start from
					// parseStartTime, so bars stamped before the opening are left out of the
					// chart.
					if (!isBeforeNow(parseStartTime(timeZoneID, marketCode2), klineBar.dateTime)) {
						chartData.bars.add(klineBar);
					}
				}
			}
		}

		// Both maps are written back even if nothing new was added, and the same map objects are
		// attached to the result, so later changes to chartData's maps are seen through the router
		// as well.
		ChartRouter.getInstance().putChartInfo(chartType, marketCode, referencePriceMap);
		chartData.referencePriceMap = referencePriceMap;

		ChartRouter.getInstance().putChartExtras(chartType, marketCode, iopvPreMap);
		chartData.iopvPreMap = iopvPreMap;

		return chartData;
	}

	/**
	 * Rebuilds ChartData from bars already held in memory, applying the same session-start filter
	 * as the parsers, and attaches the router's reference-price and iopvPre maps looked up by
	 * chartType and marketCode2. A null or empty list returns a ChartData on which this method
	 * sets nothing.
	 */
	public static ChartData buildChartFromList(CopyOnWriteArrayList<KlineBar> klineBars, String marketCode, String timeZoneID, String chartType, String marketCode2) {
		ChartData chartData = new ChartData();
		if (klineBars != null && klineBars.size() != 0) {
			// The session start is computed once for the whole list, since it only depends on the
			// two codes.
			long starttime = parseStartTime(marketCode, timeZoneID);
			if (klineBars.size() > 0) {
				chartData.bars = new CopyOnWriteArrayList<KlineBar>();

				for (int i = 0; i < klineBars.size(); i++) {
					if (!isBeforeNow(starttime, klineBars.get(i).dateTime)) {
						chartData.bars.add(klineBars.get(i));
					}
				}
			}
			// These lookups may return null; the maps are attached as returned, without the
			// empty-map fallback the parsers use.
			ConcurrentHashMap<String, String> referencePriceMap = ChartRouter.getInstance().getChartInfo(chartType, marketCode2);
			ConcurrentHashMap<String, String> iopvPreMap = ChartRouter.getInstance().getChartExtras(chartType, marketCode2);
			chartData.referencePriceMap = referencePriceMap;
			chartData.iopvPreMap = iopvPreMap;
		}
		return chartData;
	}

	/**
	 * Makes sure dateList holds the latest data date and then builds the per-date session map. The
	 * date is taken from data.dataTime, or from request.lastDateTime when dataTime is shorter than
	 * eight characters. If dateList lacks it, the date is written at the index equal to the count
	 * of non-empty entries: for [D1, D2, empty, empty, empty] it lands at index 2, while a list
	 * with no empty slot is left unchanged.
	 */
	public static void applyChartState(ChartRequest request, ChartData data) {
		try {
			// 得到最後更新時間
			String lastDateTime = "";
			if (data.dataTime != null && data.dataTime.length() >= 8) {
				lastDateTime = data.dataTime.substring(0, 8);
			} else if (request != null && request.lastDateTime != null && request.lastDateTime.length() >= 8) {
				lastDateTime = request.lastDateTime.substring(0, 8);
			}

			// Counting non-empty entries gives the first free slot only because buildDateList
			// fills slots from the front without gaps.
			if (!data.dateList.contains(lastDateTime)) {
				int size = data.dateList.size();
				int nowIndex = 0;
				for ( int i = 0; i < size; i++) {
					if (!TextUtils.isEmpty(data.dateList.get(i))) {
						nowIndex++;
					}
				}

				// When every slot is already filled, nowIndex equals size and the date is not
				// added.
				if (nowIndex < size) {
					data.dateList.set(nowIndex,  lastDateTime);
				}
			}

			//設定區間時間
			buildRangeMap(request.marketCode, request.suffix, data, data.dateList);
		} catch (Exception e) {
			// Any failure, including a null request reaching buildRangeMap, is only logged,
			// leaving sessionMap as it was.
			DebugLog.logException(e);
		}
	}

	/**
	 * Picks the current-price string. When the symbol check or fallback holds it formats
	 * request.currentPrice with ChartMath.formatPrice for marketCode and suffix; otherwise it
	 * returns request.cachedPrice as is, which loadStoredState fills from the reference-price map.
	 * A price that fails ChartMath.isValidPrice yields null, and the fill methods stop once their
	 * converted price is not positive.
	 */
	private static String selectPriceString(ChartRequest request, boolean fallback) {
		boolean hasSymbolSuffix = request.symbol.endsWith("");

		String selected = null;
		if ( hasSymbolSuffix || fallback ) {
			if (ChartMath.isValidPrice(request.currentPrice)) {
				selected = ChartMath.formatPrice(request.currentPrice, request.marketCode, request.suffix);
			}
		} else {
			if (ChartMath.isValidPrice(request.cachedPrice)) {
				selected = request.cachedPrice;
			}
		}
		return selected;
	}

	/**
	 * Returns origin with insert placed before index pos; pos must lie within origin's length or
	 * substring throws. For example insertAt("0930", ":", 2) gives "09:30".
	 */
	private static String insertAt(String origin, String insert, int pos) {
		return origin.substring(0, pos) + insert + origin.substring(pos, origin.length());
	}

	/**
	 * Formats with the same pattern the fill methods use, so the result can be appended to an
	 * eight-character date to build a bar dateTime.
	 */
	private static String formatDate(Date date) {
		SimpleDateFormat ft = new SimpleDateFormat("");
		return ft.format(date);
	}

	/**
	 * Collects the distinct dates of data.bars, in bar order, into a list sized by chartType: five
	 * slots for the five-day chart and one for the one-day chart; unused slots keep the
	 * placeholder added here. A date counts as new only when it differs from the previous bar's,
	 * so bars must be sorted by time. Example: bars dated D1, D1, D2, D3 with five slots give D1,
	 * D2, D3 and two placeholders. The list is also stored in data.dateList.
	 */
	public static ArrayList<String> buildDateList(String marketCode, String suffix, ChartData data, String chartType) {
		int k = 0;
		int days = 0;

		if (chartType.equals("ChartTypeFiveDay")){
			days = 5;
		}
		else if (chartType.equals("ChartTypeOneDay")){
			days = 1;
		}

		ArrayList<String> dateList = new ArrayList<String>();

		for (int i = 0; i < days; ++i) {
			dateList.add("");
		}

		// A null or empty bar list still yields the full-size list of placeholders, so callers can
		// index the expected slots.
		if ( data.bars == null  ) {
			data.dateList = dateList;
			return dateList;
		}

		// The list is copied first so the loop reads a fixed set of bars while other threads may
		// add to data.bars.
		ArrayList<KlineBar> barsCopy = new ArrayList<KlineBar>();
		if (data.bars != null) {
			barsCopy.addAll(data.bars);
		}

		int barsLength = barsCopy.size();
		if (barsLength == 0) {
			data.dateList = dateList;
			return dateList;
		}
		String lastDate = "";
		for (int i = 0; i < barsLength; ++i) {
			try {
				// A bar whose dateTime is null or shorter than eight characters throws here; the
				// exception is logged and that bar is skipped. For other chart types the first set
				// fails on the empty list and the loop then stops because k >= days.
				String dateTime = barsCopy.get(i).dateTime.substring(0, 8);
				if (lastDate.equals(dateTime))
					continue;
				dateList.set(k, dateTime);
				lastDate = dateTime;
				++k;
			} catch (Exception e) {
				DebugLog.logException(e);
			}
			// Stops once every slot is filled, so the one-day chart keeps the first date in the
			// bars.
			if (k >= days)
				break;
		}
		data.dateList = dateList;

		return dateList;

	}

	/**
	 * Returns fallback when dateString does not parse, so callers keep their previous time instead
	 * of getting null.
	 */
	private static Date parseDate(String dateString, Date fallback) {
		SimpleDateFormat ft = new SimpleDateFormat("");
		Date date = fallback;
		try {
			date = ft.parse(dateString);
		} catch (ParseException e) {
			DebugLog.logException(e);
		}
		return date;
	}

	// 只保留最近5天的資料
	private static CopyOnWriteArrayList<KlineBar> removeExtraDays(
			CopyOnWriteArrayList<KlineBar> bars) {
		// Keeps the five newest dates in place. It walks from the newest bar backward, counting a
		// day at each date change, and records the index of every bar from the sixth date on.
		// Indices are recorded in descending order, so removing them in that order never shifts an
		// index still waiting to be removed. Example: one bar each for D1 to D6; scanning back
		// from D6, D1 is the sixth day, so index 0 is removed.
		if (bars != null) {
			ArrayList<Integer> removelist = new ArrayList<Integer>();
			int day = 0;
			int i = bars.size()-1;
			String date = "";
			String tmpDate = "";
			for (;i >= 0; i--) {
				tmpDate = bars.get(i).dateTime.substring(0, 8);

				if (date.equals("") || !date.equals(tmpDate)) {
					date = bars.get(i).dateTime.substring(0, 8);
					day++;
				}

				if (day > 5) {
					removelist.add(i);
				}
			}

			for (int j = 0; j < removelist.size(); j++ ){
				bars.remove((int)removelist.get(j));
			}
		}
		return bars;
	}

	/**
	 * Splices incomingList into cachedList by the time of incoming's first bar, scanning cached
	 * bars from the end: placed after the first older bar, at the first bar with an equal time, or
	 * at the front when all cached bars are newer. The result is a new list of cachedList up to
	 * the end of the inserted block, so cached bars after that point are not kept, and cachedList
	 * itself is changed by addAll. Example: cached 9:30, 9:31, 9:32 and two incoming bars starting
	 * 9:31 give position 1 and a result of 9:30 plus the two incoming bars.
	 */
	public static CopyOnWriteArrayList<KlineBar> mergeQuoteLists(CopyOnWriteArrayList<KlineBar> cachedList, CopyOnWriteArrayList<KlineBar> incomingList) {
		// Nothing to merge: the cached list is returned as the same object.
		if (incomingList == null || incomingList.size()==0) {
			return cachedList;
		}
		long fastquote_time = ChartMath.toTimeMillis(incomingList.get(0).dateTime);
		int i = cachedList.size() - 1;
		int position = 0;
		long lastkline_time = -1;
		CopyOnWriteArrayList<KlineBar> resultList = new CopyOnWriteArrayList<KlineBar>();
        for (; i >= 0; --i) {
			lastkline_time = ChartMath.toTimeMillis(cachedList.get(i)!=null?cachedList.get(i).dateTime:"-1");

			
			// A cached bar older than the incoming start means everything from i+1 on is replaced
			// by the incoming block.
			if (fastquote_time > lastkline_time) {
				// 更新資料時間 > klineList最後一筆
				position = i + 1 ;
				cachedList.addAll( i+1, incomingList);
				break;
			}

			// Equal times insert the incoming block at the cached bar's position, so the incoming
			// bar comes first and the cached bar with that time falls outside the kept range.
			if (fastquote_time == lastkline_time) {
				// 更新資料時間 ==  klineList最後一筆
				position = i ;
				cachedList.addAll(i, incomingList);
				break;
			}
		}
		// Here position stays 0, so the result holds exactly the incoming bars.
		if (i < 0) {
			// 更新資料時間 < klineList第一筆
			cachedList.addAll(0, incomingList);
		}
		// Length covers the cached prefix plus the whole incoming block.
		int length = position + incomingList.size();
        resultList.addAll( cachedList.subList(0, length));

        cachedList = resultList;

		return cachedList;
	}

	/**
	 * Pads the one-day minute series so there is a bar for each minute of the two sessions up to
	 * the latest data time, and sets the price bounds and barCount on data. Session one counts
	 * countOne bars including both ends, session two counts countTwo, plus one when initQuote is
	 * 2, and max is how many bars should exist at the data time. Existing data is padded with
	 * zero-volume copies of the neighbouring bar; with no data, placeholder bars at the current
	 * price are created. It needs dateList and both price maps from earlier steps in loadChart.
	 */
	private static void fillOneDayChart(ChartRequest request, int initQuote, ChartData data, boolean hasAnyPriceUpdate) {

		boolean hasSymbolSuffix = request.symbol.endsWith("");
		// Request state is reloaded from the router only when neither the symbol check nor a price
		// update applies, so selectPriceString then returns the cached price for the data's date.
		if ( !hasSymbolSuffix && !hasAnyPriceUpdate ) {
			loadStoredState("ChartTypeOneDay", request, data);
		}

		String priceDateTime = data.dataTime;

		String price = selectPriceString(request, hasAnyPriceUpdate);

		float currPrice = ChartMath.toFloat(price);
		// A price that is not positive ends the call before bounds or bars are touched, so data
		// keeps whatever loadChart left.
		if (currPrice <= 0) {
			DebugLog.logError("");
			return;
		}

		// Same session lookup as parseStartTime: market code plus suffix first, then the market
		// code alone.
		TradingSession sI = TradingHours.getSession(request.marketCode + request.suffix);

		if (sI == null || sI.timezone == null)
		{
			sI = TradingHours.getSession(request.marketCode);
		}

		if (sI == null || sI.timezone == null)
		{
			return;
		}

		// The table must have at least two sessions of two entries each; the first row supplies
		// openTime1 and closeTime1, the second openTime2 and closeTime2.
		String[][] timezone = sI.timezone;
		String openTime1 = timezone[0][0];
		openTime1 = insertAt(openTime1, ":", 2);

		String closeTime1 = timezone[0][1];
		closeTime1 = insertAt(closeTime1, ":", 2);

		String openTime2 = timezone[1][0];
		openTime2 = insertAt(openTime2, ":", 2);

		String closeTime2 = timezone[1][1];
		closeTime2 = insertAt(closeTime2, ":", 2);
		SimpleDateFormat ft = new SimpleDateFormat("");

		Date openDate1 = null;
		Date closeDate1 = null;
		Date openDate2 = null;
		Date closeDate2 = null;
		try {
			openDate1 = ft.parse(openTime1);
			closeDate1 = ft.parse(closeTime1);
			openDate2 = ft.parse(openTime2);
			closeDate2 = ft.parse(closeTime2);
			// 取的盤中第一盤分K數量,會比時間少1個Kbar 故要補1
			int countOne = (int) (closeDate1.getTime() - openDate1.getTime()) / 1000 / 60 + 1;
			// Session two does not count its opening minute unless initQuote is 2; with 13:00 to
			// 15:00 it has 120 bars, or 121 with initQuote 2, giving 272 in total together with
			// the 151 above.
			int countTwo = (int) (closeDate2.getTime() - openDate2.getTime()) / 1000 / 60;

			if (initQuote == 2) {
				countTwo += 1;
			}
			int maxbarCount = countOne + countTwo;
			data.barCount = maxbarCount;

			// 目前的時間
			Date time1 = new Date();
			// The current time is round-tripped through ft so it is comparable with the session
			// times parsed by the same format.
			Date nowDate = ft.parse(ft.format(time1));

			String klinetime = priceDateTime;
			String klineMinute = request.lastDateTime;
			// 最後更新時間
			String lastDateTime = "";
			// The data time is taken in order of preference from data.dataTime,
			// request.lastDateTime and the last bar; the first two are used only when longer than
			// twelve characters, and if parsing fails parseDate keeps the current time.
			try {
				if (klinetime != null && klinetime.length() > 12) {
					klinetime = ChartMath.normalizeDateTime(klinetime);
					lastDateTime = insertAt(klinetime, ":", 2);
					nowDate = parseDate(lastDateTime, nowDate);
				} else if ((klineMinute != null && klineMinute.length() > 12)) {
					klineMinute = ChartMath.normalizeDateTime(klineMinute);
					lastDateTime = insertAt(klineMinute, ":", 2);
					nowDate = parseDate(lastDateTime, nowDate);
				} else if (  data.bars != null && data.bars.size() > 0) {
					// 當日更新資料time
					lastDateTime = data.bars.get(data.bars.size() - 1).dateTime;
					lastDateTime =  ChartMath.normalizeDateTime(lastDateTime);
					lastDateTime = insertAt(lastDateTime, ":", 2);
					nowDate = parseDate(lastDateTime, nowDate);
				}
			} catch (Exception e) {
				DebugLog.logException(e);
			}

			// max is the number of bars expected at nowDate: before the open it depends on
			// existing bars, during session one it is the minutes since the open plus one, in the
			// break countOne, in session two countOne plus the minutes since openDate2, and after
			// the close maxbarCount.
			int max = 0;

			// 計算資料結束的時間點
            if (nowDate.getTime() - openDate1.getTime() < 0) {

                // 目前盤前時間
                if ( TextUtils.equals("", request.marketCode))
                {
                    // For the market code matched here a pre-open chart stays empty, so the checks
                    // below are skipped.
                    max = 0;
                }
                else
                {
                    // 1.清除収盤時間不同的資料
                    if (data.bars != null && data.bars.size() > 0) {
                        // datetime = 前次更新時間
                        String lastBarDateTime = data.bars.get(data.bars.size() - 1).dateTime;
                        // 確認 datetime.date与klineList.lastDatetime.date 日期不同清空
                        if (!TextUtils.isEmpty(priceDateTime) && !TextUtils.isEmpty(lastBarDateTime)
                                && priceDateTime.length() >= 8 && lastBarDateTime.length() >= 8
                                && !priceDateTime.substring(0,8).equals(lastBarDateTime.substring(0, 8))) {
                            // Bars from an earlier day are dropped from the router cache and from
                            // data, so the pre-open chart starts empty instead of showing
                            // yesterday's bars.
                            ChartRouter.getInstance().clearChartBars("ChartTypeOneDay", request.symbol);
                            max = 0;
                            data.bars = null;
                        } else {
                            // Same day before the open: every existing bar counts, so no padding
                            // or trimming happens below.
                            max = data.bars.size();
                        }
                    }
                }
            } else if (nowDate.getTime() - openDate1.getTime() >= 0//第一盤開盤至收盤之間
                    && nowDate.getTime() - closeDate1.getTime() < 0 ) {
                // Example: open 09:00 and data time 09:05 give 5 minutes plus one, six bars from
                // 09:00 to 09:05.
                max = (int) (nowDate.getTime() - openDate1.getTime()) / 1000 / 60 + 1;
                // 代表在openDate1-> countOne之間 即在第一盤開盤至第一盤收盤之間
                if (max < 1) {
                    // Keeps at least the opening bar even if rounding gives less.
                    max = 1;
                }
            } else if(nowDate.getTime() - closeDate1.getTime() >= 0 //第一盤收盤至第二盤開盤之間
                    && nowDate.getTime() - openDate2.getTime() < 0 ) {
                // During the break between the sessions all of session one is expected and nothing
                // of session two.
                max = countOne;
            } else if (nowDate.getTime() - openDate2.getTime() >= 0 //第二盤開盤至收盤之間
                    && nowDate.getTime() - closeDate2.getTime() < 0) {
                // Example with the counts above: at 13:10, 151 plus 10 gives 161 bars, or 162 with
                // initQuote 2, which adds the 13:00 bar.
                max = (int) (countOne + (nowDate.getTime() - openDate2
                        .getTime()) / 1000 / 60);
                if (initQuote == 2) {
                    max += 1;
                }
            } else if ( nowDate.getTime() - closeDate2.getTime() >= 0)
            {
                // After the second close the whole day is expected.
                max = maxbarCount;
            }

			// Bounds are computed from the bars before any padding; only indexes 0, 1 and 3 of the
			// returned array are used here.
			float[] priceMaxInfo = computePriceRange(data.bars, currPrice);

			data.upperBound = priceMaxInfo[0];
			data.lowerBound = priceMaxInfo[1];
			data.currentPrice = currPrice;
			data.maxVolume = priceMaxInfo[3];

			if (data.bars != null && data.bars.size() > 0) {

				// 資料有 僅補時間
				if (data.bars.size() < max) {
					// When bars are missing, the series is first checked for a bar at the opening
					// minute of session one.
					KlineBar klineBar = data.bars.get(0);
					// If the first bar is not at the opening minute, one is prepended with zero
					// volume, priced at the reference price cached for its date, or at the current
					// price when none is cached.
					if (!klineBar.dateTime.substring(8,klineBar.dateTime.length()).equals(openTime1.replace(":", ""))) {
						KlineBar newkline = new KlineBar();
						newkline.dateTime = data.bars.get(0).dateTime
								.substring(0, 8)
								+ openTime1.replace(":", "");

						if (data.referencePriceMap != null && !TextUtils.isEmpty(data.referencePriceMap.get(newkline.dateTime.substring(0, 8)))) {
							price = data.referencePriceMap.get(newkline.dateTime.substring(0, 8));
						} else {
							price = "" + currPrice;
						}
						newkline.referencePrice = price;
						newkline.closePrice = price;
						newkline.tradeVolume = String.valueOf(0);

						if (data.iopvPreMap != null && !TextUtils.isEmpty(data.iopvPreMap.get(newkline.dateTime.substring(0, 8)))) {
							newkline.iopvPre = data.iopvPreMap.get(newkline.dateTime.substring(0, 8));
						} else {
							newkline.iopvPre =  request.iopvPre;
						}

						// The insert is skipped once the list already holds max bars, which also
						// applies to every filler below.
						if (data.bars.size() < max) {
							data.bars.add(0, newkline);
						}
					}

					// correctIndex points at the existing bar expected for the minute being
					// checked. Example: bars at 9:00 and 9:03. Minute 1 expects 9:01 but finds
					// 9:03, so a copy of the 9:00 bar goes in at index 1. Minute 2 finds 9:03
					// again and copies the new 9:01 filler to index 2. Minute 3 then matches 9:03.
					int correctIndex = 0;
					// 擷取1個datetime判斷是否第一盤
					correctIndex = 1 < data.bars.size() ? 1 : 0;
					// The date for every filler comes from the second bar when there is one, so a
					// prepended opening bar does not decide it.
					String dateValue = data.bars.get(correctIndex).dateTime.substring(0, 8);

					// Session one is filled only up to max when the data time falls inside that
					// session.
					int totalNum1 = max >= countOne ? countOne : max;
					for (int i = 1; i < totalNum1; i++) {
						Date date1 = new Date();
						date1.setTime(openDate1.getTime() + i * 1000 * 60);
						String newTime = formatDate(date1);

						newTime = dateValue + newTime;
						klineBar = data.bars.get(correctIndex);
						if(klineBar == null) {
							DebugLog.logError("");
							break;
						}

						if (!klineBar.dateTime.equals(newTime)) {
							if (i <= correctIndex
									|| correctIndex != data.bars.size() - 1) {
								// The filler copies the bar before correctIndex, so it carries the
								// last known prices forward; only when correctIndex is the last
								// bar and lies before i is the last bar itself copied.
								klineBar = data.bars.get(correctIndex - 1);
							}
							KlineBar newKlineBar = new KlineBar();
							newKlineBar.averagePrice = klineBar.averagePrice;
							newKlineBar.closePrice = klineBar.closePrice;
							newKlineBar.dateTime = newTime;
							newKlineBar.tradeVolume = "0";
							newKlineBar.referencePrice = klineBar.referencePrice;
							newKlineBar.iopv = klineBar.iopv;
							newKlineBar.iopvPre = klineBar.iopvPre;
							if (data.bars.size() < max) {
								data.bars.add(i, newKlineBar);
							}
						}

						correctIndex += 1;
						// correctIndex is clamped to the last bar so later lookups stay in range
						// when the fillers run past the existing data.
						if (correctIndex >= data.bars.size()) {
							correctIndex -= 1;
						}
					}

					int totalNum2 = 0;
					// totalNum2 is the expected count capped at the full day.
					totalNum2 = max < maxbarCount ? max : maxbarCount;

					// A bar stamped one minute after either close is folded into the last bar of
					// session one (index countOne - 1): prices, reference price and iopv values
					// are copied, volumes are added, and the extra bar is removed. For example,
					// with session one closing at 11:30, an 11:31 bar is merged into the 11:30
					// bar.
					if (countOne < totalNum2) {
						KlineBar oldKlineBar = data.bars.get(correctIndex );
						String dateTime = oldKlineBar.dateTime;
						Date date1 = new Date();
						date1.setTime(closeDate1.getTime() + 1 * 1000 * 60);
						Date date2 = new Date();
						date2.setTime(closeDate2.getTime() + 1 * 1000 * 60);

						if (dateTime.endsWith(formatDate(date1))
								|| dateTime.endsWith(formatDate(date2))) {
							data.bars.get(countOne - 1).averagePrice = oldKlineBar.averagePrice;
							data.bars.get(countOne - 1).closePrice = oldKlineBar.closePrice;
							data.bars.get(countOne - 1).tradeVolume = ChartMath.parseLong(data.bars.get(countOne - 1).tradeVolume) + ChartMath.parseLong(oldKlineBar.tradeVolume) + "";
							data.bars.get(countOne - 1).referencePrice = oldKlineBar.referencePrice;
							data.bars.get(countOne - 1).iopv = oldKlineBar.iopv;
							data.bars.get(countOne - 1).iopvPre = oldKlineBar.iopvPre;
							data.bars.remove(oldKlineBar);
							correctIndex = correctIndex >= data.bars.size() ? correctIndex - 1 : correctIndex;
						}
					}

					int totalNum2Index = 0;
					// With initQuote 1 session two's opening minute has no bar, so the loop starts
					// one later and inserts at index - 1. Index countOne + 1 then maps to
					// openDate2 plus one minute and lands at index countOne. With initQuote 2
					// index countOne maps to openDate2 itself.
					if (initQuote == 1){
						totalNum2Index = countOne + 1;
						totalNum2 += 1;
					}else{
						totalNum2Index = countOne;
					}

					for (; totalNum2Index < totalNum2; totalNum2Index++) {
						Date date1 = new Date();
						date1.setTime(openDate2.getTime() + (totalNum2Index - countOne) * 1000 * 60);
						String newTime = formatDate(date1);
						newTime = dateValue + newTime;
						// 修正資料不同,非一開始仍得完整資料
						klineBar = data.bars.get(correctIndex);
						if(klineBar == null) {
							DebugLog.logError("");
							break;
						}
						if (!klineBar.dateTime.equals(newTime)) {
							if (totalNum2Index <= (initQuote == 1 ? (correctIndex + 1)
									: correctIndex) || correctIndex != data.bars.size() - 1) {
								klineBar = data.bars.get(correctIndex - 1);
							}
							KlineBar newKlineBar = new KlineBar();
							newKlineBar.averagePrice = klineBar.averagePrice;
							newKlineBar.closePrice = klineBar.closePrice;
							newKlineBar.dateTime = newTime;
							newKlineBar.tradeVolume = "0";
							newKlineBar.referencePrice = klineBar.referencePrice;
							newKlineBar.iopv = klineBar.iopv;
							newKlineBar.iopvPre = klineBar.iopvPre;
							// Unlike session one, this check allows one insert when the list
							// already holds exactly max bars.
							if (data.bars.size() <= max) {
								// 数据没满
								if (initQuote == 2) {
									data.bars.add(totalNum2Index, newKlineBar);
								} else if (initQuote == 1) {
									data.bars.add(totalNum2Index - 1, newKlineBar);
								}
							}
						}

						correctIndex += 1;
						if (correctIndex >= data.bars.size()) {
							correctIndex -= 1;
						}

					}
					// Padding ends the call here; the trimming below only runs when there were
					// already max bars or more.
					return;
				}

				// 第二盤開盤補上一筆
				if (initQuote == 2 && data.bars.size() > countOne) {
					KlineBar lastBar = data.bars.get(countOne - 1);
					String dateValue = lastBar.dateTime.substring(0, 8);
					Date date1 = new Date();
					date1.setTime(openDate2.getTime());
					String newTime = dateValue + formatDate(date1);
					if (!newTime.substring(8, 12).equals(openTime2.replace(":", ""))) {
						KlineBar newKlineBar = new KlineBar();
						newKlineBar.averagePrice = lastBar.averagePrice;
						newKlineBar.closePrice = lastBar.closePrice;
						newKlineBar.dateTime = newTime;
						newKlineBar.tradeVolume = "0";
						newKlineBar.iopv = lastBar.iopv;
						newKlineBar.iopvPre = lastBar.iopvPre;
						newKlineBar.referencePrice = lastBar.referencePrice;
						if (data.bars.size() <= max) {
							data.bars.add(countOne, newKlineBar);
						}
					}
				}

				// Bars beyond the expected count, such as those stamped after the data time, are
				// cut from the end.
				if (data.bars.size() > max) {
					while (data.bars.size() > max) {
						data.bars.remove(data.bars.size() - 1);
					}
				}

			} else {
				// 無資料新增假資料
				data.bars = new CopyOnWriteArrayList<KlineBar>();
				String price1 = selectPriceString(request, hasAnyPriceUpdate);

				SimpleDateFormat format1 = new SimpleDateFormat("");
				// The date for the placeholders comes from priceDateTime, then
				// request.lastDateTime, and only then from today's date.
				String dateTime = format1.format(time1);
				if (priceDateTime == null) {
					if (request.lastDateTime != null) {
						dateTime = request.lastDateTime.substring(0, 8);
					}
				} else {
					dateTime = priceDateTime.substring(0, 8);
				}

				// Session one gets bars up to min(max, countOne); session two continues from
				// countOne with the same initQuote offset as the padding above.
				int max1 = max >= countOne ? countOne : max;
				for (int i = 0; i < max1; i++) {
					Date date1 = new Date();
					date1.setTime(openDate1.getTime() + i * 1000 * 60);
					String newTime = formatDate(date1);
					newTime = dateTime + newTime;

					KlineBar klineBar = new KlineBar();

					klineBar.closePrice = price1;
					klineBar.dateTime = newTime;
					klineBar.tradeVolume = "0";
					klineBar.referencePrice = price1;
					klineBar.iopv = request.iopv;
					klineBar.iopvPre = request.iopvPre;

					data.bars.add(klineBar);
				}

				int max2 = max < maxbarCount ? max : maxbarCount;
				int maxOpen = 0;
				if (initQuote == 1) {
					maxOpen = countOne + 1;
					max2 +=  1;
				} else {
					maxOpen = countOne;
				}
				for (int i = maxOpen; i < max2; i++) {
					Date date1 = new Date();
					date1.setTime(openDate2.getTime() + (i - countOne) * 1000
							* 60);
					String newTime = formatDate(date1);
					newTime = dateTime + newTime;

					KlineBar klineBar = new KlineBar();
					klineBar.closePrice = price1;
					klineBar.dateTime = newTime;
					klineBar.tradeVolume = "0";
					klineBar.referencePrice = price1;
					klineBar.iopv = request.iopv;
					klineBar.iopvPre = request.iopvPre;
					data.bars.add(klineBar);
				}

			}
		} catch (ParseException e) {
			DebugLog.logException(e);
		}
	}

	/**
	 * When marketCode matches one of the literals checked here, each bar's diff is set from two
	 * smoothed series of averagePrice, both starting at bar 0's average: tt_sp[i] = (tt_sp[i-1] +
	 * 2·avg[i]) / 3 and tb_sp[i] = (2·tb_sp[i-1] + 2·avg[i]) / 4, with diff = tt_sp[i] − tb_sp[i]
	 * and null for bar 0. Example: averages 10 then 13 give tt = 36 / 3 = 12, tb = 46 / 4 = 11.5
	 * and diff 0.5.
	 */
	private static void computeAverageSeries(String marketCode, ChartData data)
	{
		if ( marketCode.equals("")||
				marketCode.equals("")||
				marketCode.equals("")||
				marketCode.equals("")) {
			if (data.bars != null && data.bars.size() > 0) {

				CopyOnWriteArrayList<KlineBar> tempbar = data.bars;
				ArrayList<Float> tt_sp = new ArrayList<Float>();
				ArrayList<Float> tb_sp = new ArrayList<Float>();
				for (int i = 0; i < tempbar.size(); i++) {
					double calculateprice = 0d;
					float calculateb = 0f;
					if (i > 0) {
						// The previous value always exists here because index 0 seeds both series,
						// so tt_sp and tb_sp stay the same length as the bars walked.
						float tprice = tt_sp.size() >0? tt_sp.get(tt_sp.size() -1) : ChartMath.toFloat(tempbar.get(0).averagePrice);
						calculateb = (float)(1 * tprice + 2 *  (ChartMath.toFloat(tempbar.get(i).averagePrice))) / (3);
						tt_sp.add(calculateb);

						float ta = tb_sp.size()>0?tb_sp.get(tb_sp.size()-1) : ChartMath.toFloat(tempbar.get(0).averagePrice) ;
						calculateprice = (float)( 2 * ta +  2 * (ChartMath.toFloat(tempbar.get(i).averagePrice))) / (4);
						tb_sp.add((float)calculateprice);

						tempbar.get(i).setDiff(tt_sp.get(i) - tb_sp.get(i) );
					} else {
						tt_sp.add(ChartMath.toFloat( tempbar.get(0).averagePrice));
						tb_sp.add(ChartMath.toFloat(tempbar.get(0).averagePrice));
						tempbar.get(i).setDiff(null);
					}
					if(i < data.bars.size() &&  data.bars.get(i)!=null)
						data.bars.get(i).setDiff(tempbar.get(i).getDiff());
				}
			}

		}

	}

	/**
	 * Stores one decoded field on the bar. Every key except the reference-price key and the other
	 * literal checked alongside it is Base93-decoded first. Volume goes through
	 * ChartMath.scaleVolume only when timeZoneID and marketCode are both non-empty and the value
	 * is not zero. A zero or negative averagePrice is ignored, leaving the field unchanged. Keys
	 * not named in the switch store nothing.
	 */
	private static void applyQuoteField(String key, KlineBar targetBar, String rawValue, String timeZoneID, String marketCode) {
		if (!key.equals(FIELD_REFERENCE_PRICE) && !key.equals("")){
			rawValue = Base93.getDecodeNumber(rawValue);
		}

		switch( key ) {
			case "datetime":
				targetBar.dateTime = rawValue;
				break;
			case "openPrice":
				targetBar.openPrice = rawValue;
				break;
			case "highPrice":
				targetBar.highPrice = rawValue;
				break;
			case "lowPrice":
				targetBar.lowPrice = rawValue;
				break;
			case "closePrice":
				targetBar.closePrice = rawValue;
				break;
			case "tradeVolume":
				if (TextUtils.isEmpty(timeZoneID) || TextUtils.isEmpty(marketCode) || ChartMath.toFloat(rawValue) == 0) {
					targetBar.tradeVolume = rawValue;
				} else {
					targetBar.tradeVolume = ChartMath.scaleVolume(rawValue, timeZoneID, marketCode);
				}
				break;
			case "averagePrice":
				if (ChartMath.toFloat(rawValue) > 0) {
					targetBar.averagePrice = rawValue;
				}
				break;
			case FIELD_REFERENCE_PRICE:
				targetBar.referencePrice = rawValue;
				break;
			case "iopv":
				targetBar.iopv = rawValue;
			case "iopvPre":
				targetBar.iopvPre = rawValue;
				break;
		}
	}

	/**
	 * Reloads request fields from the router for the data's date, keyed by the first eight
	 * characters of data.dataTime: marketCode from AppInfo for the symbol, cachedPrice from the
	 * reference-price map, lastDateTime from dataTime, and iopvPre from the extras map. A failure,
	 * such as a short dataTime or a missing map, is logged and skips every assignment after it.
	 */
	private static void loadStoredState(String chartType, ChartRequest request, ChartData data) {
		try {
			String dateKey = data.dataTime.substring(0,8);
            request.marketCode = AppInfo.getInstance().getCodeSuffix(request.symbol);
            request.cachedPrice = ChartRouter.getInstance().getChartInfo(chartType, request.symbol).get(dateKey);
			request.lastDateTime = data.dataTime;
			request.iopvPre = ChartRouter.getInstance().getChartExtras(chartType, request.symbol).get(dateKey);

		} catch (Exception e) {
			DebugLog.logException(e);
		}

	}

	/**
	 * Entry point for both charts after parsing. It merges the bars cached for the symbol with the
	 * new ones, stores a copy in the router and builds dateList, then runs the diff series, the
	 * session map and the padding in that order. A one-day chart whose cached last bar has another
	 * date than data.dataTime is cleared first, unless updatePrice is set. The copy is stored
	 * before padding, so filler bars are not saved by this method.
	 */
	public static void loadChart(String chartType, ChartRequest request, ChartData data, int initQuote, boolean updatePrice) {
		CopyOnWriteArrayList<KlineBar> cachedList = new CopyOnWriteArrayList<KlineBar>();
		if (chartType.equals("ChartTypeOneDay") || chartType.equals("ChartTypeFiveDay")) {
			cachedList = ChartRouter.getInstance().getChartBars(chartType, request.symbol);
            if(!updatePrice && data.dataTime != null && data.dataTime.length() >= 8 )
            {
                if(   cachedList != null && !cachedList.isEmpty() &&
                        !data.dataTime.substring(0, 8).equals(cachedList.get(cachedList.size() - 1).dateTime.substring(0, 8))) {
                    if ("ChartTypeOneDay".equals(chartType)) {

						ChartRouter.getInstance().clearChartBars(chartType, request.symbol);
                        cachedList = null;
                    }
                }
            }
		}
		// A cleared or missing cache becomes an empty list so the merge check below needs no null
		// case.
		if (cachedList == null) {
			cachedList = new CopyOnWriteArrayList<KlineBar>();
		}

		CopyOnWriteArrayList<KlineBar> requestList = data.bars;

		// With an empty cache the parsed bars are used as they are; with no parsed bars the cache
		// is used directly.
		if (cachedList != null && cachedList.size() > 0) {
			if (data.bars == null) {
				data.bars = cachedList;
			} else {
				data.bars = mergeQuoteLists(cachedList, requestList);
				if (chartType.equals("ChartTypeFiveDay")){
					// The five-day chart drops merged bars older than its five newest dates.
					data.bars = removeExtraDays(data.bars);
				}
			}
		}

		// A missing or short dataTime is replaced so the fill methods can still find the data's
		// date.
		if (TextUtils.isEmpty(data.dataTime) || data.dataTime.length() < 12){
			data.dataTime = request.lastDateTime;
		}

		data.dateList = buildDateList(request.marketCode, request.suffix, data, chartType);

		if (request.symbol != null && data.bars != null) {
			CopyOnWriteArrayList<KlineBar> bars = new CopyOnWriteArrayList<KlineBar>();
			bars.addAll(data.bars);
			ChartRouter.getInstance().putChartBars(chartType, request.symbol, bars);

		}

		// For symbols containing hk with suffix 1400, every bar's volume is set to zero; this runs
		// after the router copy was taken from the same bar objects.
		if ( request.symbol != null &&  request.symbol.contains("hk") &&
				request.suffix != null && !request.suffix.equals("") && request.suffix.equals("1400") ){

			if (data != null && data.bars != null && data.bars.size() > 0){
				for(int i =0; i < data.bars.size(); i++) {
					data.bars.get(i).tradeVolume = "0";
				}
			}
		}

		// The diff series is only computed for the one-day chart.
		if ("ChartTypeOneDay".equals(chartType)) {
			computeAverageSeries(request.symbol, data);
		}

		// Must run after buildDateList, because it adds the latest date to dateList and builds
		// sessionMap from it.
		applyChartState(request, data);

		if (chartType.equals("ChartTypeOneDay")) {
			fillOneDayChart(request, initQuote, data, updatePrice);
		} else if ((chartType.equals("ChartTypeFiveDay"))) {
			fillFiveDayChart(request, initQuote, data, updatePrice);
		}

		return;
	}

	/**
	 * Rebuilds data.sessionMap: each non-empty date in dateList maps to two TradingHours entries
	 * holding the hhmm open and close of the session's first and second rows. The session is found
	 * by marketCode plus suffix, or marketCode alone; without a timezone table the method returns
	 * and sessionMap is left as it was.
	 */
	private static void buildRangeMap(String marketCode, String suffix, ChartData data, ArrayList<String> dateList)
	{
		String key = marketCode + (TextUtils.isEmpty(suffix) ? "" : suffix);
		TradingSession sI = TradingHours.getSession(key);

		if (sI == null || sI.timezone == null)
		{
			sI = TradingHours.getSession(marketCode);
		}

		if (sI == null || sI.timezone == null)
		{
			return;
		}

		String[][] timezone = sI.timezone;

		try{
			List<com.drateto.core.quote.hours.TradingHours> sessionList = null;
			data.sessionMap = new HashMap<String, List<com.drateto.core.quote.hours.TradingHours>>();

			for (String day : dateList)
			{
				if (TextUtils.isEmpty(day))
				{
					continue;
				}
				sessionList = new ArrayList<com.drateto.core.quote.hours.TradingHours>();
				com.drateto.core.quote.hours.TradingHours firstSession = new com.drateto.core.quote.hours.TradingHours();
				firstSession.setOpenHhMm(timezone[0][0]);
				firstSession.setCloseHhMm(timezone[0][1]);
				firstSession.setOpenTime("");
				firstSession.setCloseTime("");
				sessionList.add(firstSession);

				com.drateto.core.quote.hours.TradingHours secondSession = new com.drateto.core.quote.hours.TradingHours();
				secondSession.setOpenHhMm(timezone[1][0]);
				secondSession.setCloseHhMm(timezone[1][1]);
				secondSession.setOpenTime("");
				secondSession.setCloseTime("");
				sessionList.add(secondSession);

				data.sessionMap.put(day, sessionList);
			}

		}catch (Exception e) {
			DebugLog.logException(e);
		}
	}

	/**
	 * now holds the session start from parseStartTime and startTime a bar's dateTime. The bar time
	 * is normalized, given a colon after its second character and parsed with the same format, and
	 * the method returns true when it lies before now. If that parse fails, openTime keeps the
	 * current time parsed above, so the present time is compared instead.
	 */
	private static boolean isBeforeNow(long now, String startTime) {
		// 目前的時間
		SimpleDateFormat timeNowFormat = new SimpleDateFormat("");
		String timeNow = timeNowFormat.format(new Date());
		Date openTime = null;
		try {
			openTime = timeNowFormat.parse(timeNow);
		} catch (ParseException e) {
			DebugLog.logException(e);
		}

		// 開盤時間
		try {
			String openTimeString = ChartMath.normalizeDateTime(startTime);
			String openTimeS = insertAt(openTimeString, ":", 2);
			openTime = timeNowFormat.parse(openTimeS);
		} catch (ParseException e) {
			DebugLog.logException(e);
		}

		return openTime.getTime() < now;
	}

	/**
	 * Returns upperBound, lowerBound, range and maximum volume, in that order, as bounds symmetric
	 * around currPrice. High is the largest close, average or iopv; low is the smallest positive
	 * one; the range is the larger distance from currPrice. Example: currPrice 10, high 10.4 and
	 * low 9.8 give range 0.4 and bounds 10.4 and 9.6. A zero range gives ±1 %, 10.1 and 9.9. No
	 * bars means high and low equal currPrice; a null bar returns null.
	 */
	public static float[] computePriceRange(CopyOnWriteArrayList<KlineBar> bars, float currPrice) {
		float tempHigh = 0f;
		// Starting at a huge value lets the first positive price become the low.
		float tempLow = (float) Long.MAX_VALUE;
		float maxTradeVol = 0f;
		float thisTradeVol = 0f;

		if (bars == null || bars.size() == 0) {
			tempHigh = currPrice;
			tempLow = currPrice;

		} else {
			boolean hasRedlinePrice = false;

			for (int j = 0; j < bars.size(); ++j) {
				if ( bars.get(j) == null ) {
					DebugLog.logError("");
					return null;
				}

				thisTradeVol = ChartMath.toFloat(bars.get(j).tradeVolume);
				if (thisTradeVol >= maxTradeVol) {
					maxTradeVol = thisTradeVol;
				}
				float thisClosePrice = ChartMath.toFloat(bars.get(j).closePrice);
				float thisAvgPrice = ChartMath.toFloat(bars.get(j).averagePrice);
				float thisIOPV = ChartMath.toFloat(bars.get(j).iopv);

				if (thisClosePrice >= tempHigh)
					tempHigh = thisClosePrice;

				if (thisAvgPrice >= tempHigh)
					tempHigh = thisAvgPrice;
				if (thisIOPV >= tempHigh)
					tempHigh = thisIOPV;

				// Only positive prices may lower the low, so bars with zero or missing values do
				// not drag the lower bound to zero.
				if ( thisAvgPrice > 0 ) {
					if (tempLow >= thisAvgPrice) {
						tempLow = thisAvgPrice;
						hasRedlinePrice = true;
					}
				}

				if ( thisIOPV > 0 ) {
					if (tempLow >= thisIOPV) {
						tempLow = thisIOPV;
						hasRedlinePrice = true;
					}
				}

				if ( thisClosePrice > 0 ) {
					if (tempLow >= thisClosePrice) {
						tempLow = thisClosePrice;
						hasRedlinePrice = true;
					}
				}

			}
			// When no bar had a positive price, the low falls back to currPrice, giving a zero
			// distance on that side.
			if ( !hasRedlinePrice )
			{
				tempLow = currPrice;
			}
		}

		float fullrange = Math.abs(tempHigh - currPrice);
		float lowRange = Math.abs(currPrice - tempLow);
		// Written as a negated test so that a NaN distance from the high is also replaced by the
		// low distance.
		if (!(fullrange >= lowRange)) {
			fullrange = lowRange;
		}

		float upperBound = currPrice + fullrange;
		float lowerBound = currPrice - fullrange;
		// A flat chart would give equal bounds, so a band of one percent either way is used
		// instead.
		if (upperBound == lowerBound) {
			upperBound = (float) (currPrice + (0.01 * currPrice));
			lowerBound = (float) (currPrice - (0.01 * currPrice));
		}

		float[] priceMaxInfo = new float[4];
		priceMaxInfo[0] = upperBound;
		priceMaxInfo[1] = lowerBound;
		priceMaxInfo[2] = fullrange;
		priceMaxInfo[3] = maxTradeVol;
		return priceMaxInfo;
	}

	/**
	 * Same pass as parseChartResponse, except that reference prices, iopvPre values and bar prices
	 * go through ChartMath.formatPrice with timeZoneID and marketCode2 before they are stored,
	 * through applyQuoteFieldConverted. Reference prices and iopvPre values already cached in the
	 * router for this chartType and marketCode are reused as stored.
	 */
	public static ChartData parseChartResponseConverted(Packet packet, String marketCode, String chartType, String timeZoneID, String marketCode2) {
		ChartData chartData = new ChartData();
		chartData.dataTime = Base93.getDecodeNumber(packet.fields.get(""));
		String value = packet.market;
		if (TextUtils.isEmpty(value)) {
			return chartData;
		}

		String[] value_array = value.split(Separators.sectionSeparator);
		if (value_array == null || value_array.length == 0) {
			return chartData;
		}

		ConcurrentHashMap<String, String> referencePriceMap = ChartRouter.getInstance().getChartInfo(chartType, marketCode);
		if (referencePriceMap == null) {
			referencePriceMap = new ConcurrentHashMap<String, String>();
		}
		if (value_array.length > 1 && !TextUtils.isEmpty(value_array[1])) {
			String[] referenceKlineBarArray = value_array[1].split(Separators.rowSeparator);
			if (referenceKlineBarArray.length > 0) {
				for (String referenceKlineBarString : referenceKlineBarArray) {
					String[] referenceQuoteField = referenceKlineBarString.split(Separators.subSeparator);
					if (referenceQuoteField.length > 1) {
						String referenceDate =  Base93.getDecodeNumber(referenceQuoteField[0]);
						if (!TextUtils.isEmpty(referenceDate)) {
							referenceDate = referenceDate.substring(0, 8);
						} else {
							referenceDate = chartData.dataTime.substring(0, 8);
						}
						String referencePrice = Base93.getDecodeNumber(referenceQuoteField[1]);
						if (!TextUtils.isEmpty(referencePrice)) {
							// The reference price is formatted before it goes into the map, so
							// later bars of that date read a formatted value.
							referencePrice = ChartMath.formatPrice(referencePrice, timeZoneID, marketCode2);
							referencePriceMap.put(referenceDate, referencePrice);
						}
					}
				}
			}
		}

		ConcurrentHashMap<String, String> iopvPreMap = ChartRouter.getInstance().getChartExtras(chartType, marketCode);
		if (iopvPreMap == null) {
			iopvPreMap = new ConcurrentHashMap<String, String>();
		}
		if (!TextUtils.isEmpty(value_array[0])) {
			String[] klineBarArray = value_array[0].split(Separators.rowSeparator);
			if (klineBarArray.length > 0) {
				chartData.bars = new CopyOnWriteArrayList<KlineBar>();
				for (String klineBarString : klineBarArray) {
					KlineBar klineBar = new KlineBar();
					String[] klineBarField =  klineBarString.split(Separators.subSeparator);

					for (int i = 0; i < FIELD_KEYS.length; ++i) {
						if (i == 4) {
							// 參考價
							if (timeZoneID.equals("") && klineBarField.length >= 5) {
								// Same override of the map entry by the row's own field as in
								// parseChartResponse, but formatted before it is stored.
								referencePriceMap.put(klineBar.dateTime.substring(0, 8), ChartMath.formatPrice(Base93.getDecodeNumber(klineBarField[i]), timeZoneID, marketCode2));
							}

							String referencePrice = referencePriceMap.get(klineBar.dateTime.substring(0, 8)) == null? "" : referencePriceMap.get(klineBar.dateTime.substring(0, 8));
							if (TextUtils.isEmpty(referencePrice) && klineBarField.length >= 5) {
								referencePrice = ChartMath.formatPrice(Base93.getDecodeNumber(klineBarField[i]), timeZoneID, marketCode2);
							}

							applyQuoteFieldConverted(FIELD_KEYS[i], klineBar, referencePrice, timeZoneID, marketCode2);
						} else {
							if (i < klineBarField.length) {
								if (i == 6) {
									String iopvPre = iopvPreMap.get(klineBar.dateTime.substring(0, 8));
									if (TextUtils.isEmpty(iopvPre)) {
										iopvPre = Base93.getDecodeNumber(klineBarField[i]);
										// Formatted once when first seen for a date; later bars of
										// that date reuse the cached value without formatting
										// again.
										iopvPre = ChartMath.formatPrice(iopvPre, timeZoneID, marketCode2);
										applyQuoteFieldConverted(FIELD_KEYS[i], klineBar, iopvPre, timeZoneID, marketCode2);
										iopvPreMap.put(klineBar.dateTime.substring(0, 8), iopvPre);
									} else {
										applyQuoteFieldConverted(FIELD_KEYS[i], klineBar, iopvPre, timeZoneID, marketCode2);
									}
								} else {
									applyQuoteFieldConverted(FIELD_KEYS[i], klineBar, klineBarField[i], timeZoneID, marketCode2);
								}
							}
						}
					}

					if (!isBeforeNow(parseStartTime(timeZoneID, marketCode2), klineBar.dateTime)) {
						chartData.bars.add(klineBar);
					}
				}
			}
		}

		ChartRouter.getInstance().putChartInfo(chartType, marketCode, referencePriceMap);
		chartData.referencePriceMap = referencePriceMap;

		ChartRouter.getInstance().putChartExtras(chartType, marketCode, iopvPreMap);
		chartData.iopvPreMap = iopvPreMap;

		return chartData;
	}

	/**
	 * Five-day counterpart of fillOneDayChart. Each date in dateList owns a block of maxbarCount
	 * slots starting at indexDate·maxbarCount, and max counts slots up to the data time on the
	 * newest date. Every day is padded like the one-day chart: older days up to their full block,
	 * the newest up to max. Bounds are computed before padding. With no bars, placeholders for a
	 * single day are created and their date is put in dateList slot 0.
	 */
	private static void fillFiveDayChart(ChartRequest request, int initQuote, ChartData data, boolean hasAnyPriceUpdate) {

		boolean hasSymbolSuffix = request.symbol.endsWith("");
		if ( !hasSymbolSuffix && !hasAnyPriceUpdate ) {
			loadStoredState("ChartTypeFiveDay", request, data);
		}

		ArrayList<String> dateList = data.dateList;
		String priceDateTime = data.dataTime;

		String price = selectPriceString(request, hasAnyPriceUpdate);

		float currPrice = ChartMath.toFloat(price);
		if (currPrice <= 0) {
			DebugLog.logError("");
			return;
		}

		// Unlike the one-day chart, bounds are computed before the session lookup, so they are set
		// even when no session is found.
		float[] priceMaxInfo = computePriceRange(data.bars, currPrice);

		data.upperBound = priceMaxInfo[0];
		data.lowerBound = priceMaxInfo[1];
		data.currentPrice = currPrice;
		data.maxVolume = priceMaxInfo[3];

		TradingSession sI = TradingHours.getSession(request.marketCode + request.suffix);
		if (sI == null || sI.timezone == null)
		{
			sI = TradingHours.getSession(request.marketCode);
		}

		if (sI == null || sI.timezone == null)
		{
			return;
		}
		String[][] timezone = sI.timezone;
		String openTime1 = timezone[0][0];
		openTime1 = insertAt(openTime1, ":", 2);

		String closeTime1 = timezone[0][1];
		closeTime1 = insertAt(closeTime1, ":", 2);
		//接续第二盤時間
		String openTime2 = timezone[1][0];
		openTime2 = insertAt(openTime2, ":", 2);

		String closeTime2 = timezone[1][1];
		closeTime2 = insertAt(closeTime2, ":", 2);
		SimpleDateFormat ft = new SimpleDateFormat("");

		Date openDate1 = null;
		Date closeDate1 = null;
		Date openDate2 = null;
		Date closeDate2 = null;
		try {
			openDate1 = ft.parse(openTime1);
			closeDate1 = ft.parse(closeTime1);
			openDate2 = ft.parse(openTime2);
			closeDate2 = ft.parse(closeTime2);

			int countOne = (int) (closeDate1.getTime() - openDate1.getTime()) / 1000 / 60 + 1;
			int countTwo = (int) (closeDate2.getTime() - openDate2.getTime()) / 1000 / 60;

			if (initQuote == 2) {
				countTwo += 1;
			}
			int maxbarCount = countOne + countTwo;
			// barCount covers five full days of bars.
			data.barCount = maxbarCount * 5;

			int max = 0;

			// 目前的時間
			Date time1 = new Date();
			Date nowDate = ft.parse(ft.format(time1));
			String klinetime = priceDateTime;
			String klineMinute = request.lastDateTime;
			// 最後更新時間
			String lastDateTime = "";
			try {
				if (klinetime != null && klinetime.length() > 12) {
					klinetime = ChartMath.normalizeDateTime(klinetime);
					lastDateTime = insertAt(klinetime, ":", 2);
					nowDate = parseDate(lastDateTime, nowDate);
				} else if ((klineMinute != null && klineMinute.length() > 12)) {
					klineMinute = ChartMath.normalizeDateTime(klineMinute);
					lastDateTime = insertAt(klineMinute, ":", 2);
					nowDate = parseDate(lastDateTime, nowDate);
				} else if (data.bars != null && data.bars.size() > 0) {
					lastDateTime = data.bars.get(data.bars.size() - 1).dateTime;

					lastDateTime = ChartMath.normalizeDateTime(lastDateTime);
					lastDateTime = insertAt(lastDateTime, ":", 2);
					nowDate = parseDate(lastDateTime, nowDate);
				}
			} catch (Exception e) {
				DebugLog.logException(e);
			}

			// 記算資料結束的時間點
			int maxNum = 0;
			// Eight spaces keep the substring below valid when dateList has no filled slot.
			String currDate = "        ";
			if (dateList != null) {
				// maxNum counts the filled dates and currDate ends as the last filled one, which
				// is the newest because buildDateList fills slots in bar order.
				for( int j = 0; j < dateList.size(); ++j )
				{
                    if(!dateList.get(j).equals("")) {
                        maxNum += 1;
                        currDate = dateList.get(j);
                    }
				}
			}

			// The newest day's block starts after the earlier days: with three dates and 272 bars
			// per day it starts at index 544.
			int todayOpenIndex = maxNum > 0 ? (maxNum - 1) * maxbarCount : 0;
			// 新的一天剛開始
			if (request.lastDateTime != null && !request.lastDateTime.startsWith(currDate.substring(0, 8)))
			{
				// If request.lastDateTime no longer starts with the newest date, a new day has
				// begun and its block starts one day later, at 816 in the example above.
				todayOpenIndex = todayOpenIndex + (maxNum > 0 ? maxbarCount : 0);
			}

			max = todayOpenIndex;

			// There is no pre-open branch here: before the first open, max stays at the start of
			// the current day's block.
			if ( nowDate.getTime() - openDate1.getTime() >= 0
					&& nowDate.getTime() - closeDate1.getTime() < 0) {
				max = max + (int) ((nowDate.getTime() - openDate1.getTime()) / 1000 / 60) + 1;
			} else if(nowDate.getTime() - closeDate1.getTime() >= 0
					&& nowDate.getTime() - openDate2.getTime() < 0 ) {
				max = max + countOne;
			} else if (nowDate.getTime() - openDate2.getTime() >= 0
					&& nowDate.getTime() - closeDate2.getTime() < 0) {
				max = max + (int) (countOne + (nowDate.getTime() - openDate2	.getTime()) / 1000 / 60);
				if (initQuote == 2) {
					max = max + 1;// max需看是否值為true 有無包含盤後道內
				}
			}  else if ( nowDate.getTime() - closeDate2.getTime() >= 0)
			{
				max = max + maxbarCount;
			}

			int tmpMax = 0;
			if (data.bars != null && data.bars.size() > 0) {

				// Bars are missing somewhere, so every filled date is padded in turn; an empty
				// slot ends the walk because dates are filled from the front.
				if (data.bars.size() < max) {
					// 把所有天進行日線區間修正
					for (int indexDate = 0; indexDate < dateList.size(); indexDate++) {
                        if(dateList.get(indexDate).equals("")) {
                            break;
                        }
                        // tmpMax is the first slot of this day's block, and every later index in
                        // the loop is offset by it.
                        tmpMax = indexDate * maxbarCount;
                        String dateValue = dateList.get(indexDate).substring(0, 8);

                        //! 開盤第一筆補上
                        if(indexDate == 0)
                        {
                            // For the first day, slot 0 must exist because data.bars is not empty.
                            KlineBar klineBar = data.bars.get(tmpMax);
                            if (!klineBar.dateTime.substring(8,klineBar.dateTime.length()).equals(openTime1.replace(":", ""))) {
                                KlineBar newkline = new KlineBar();
                                newkline.dateTime = dateValue
                                        + openTime1.replace(":", "");

                                if (data.referencePriceMap != null && !TextUtils.isEmpty(data.referencePriceMap.get(newkline.dateTime.substring(0, 8)))) {
                                    price = data.referencePriceMap.get(newkline.dateTime.substring(0, 8));
                                } else {
                                    price = "" + currPrice;
                                }
                                newkline.referencePrice = price;
                                newkline.closePrice = price;
                                newkline.tradeVolume = String.valueOf(0);

                                if (data.iopvPreMap != null && !TextUtils.isEmpty(data.iopvPreMap.get(newkline.dateTime.substring(0, 8)))) {
                                    newkline.iopvPre = data.iopvPreMap.get(newkline.dateTime.substring(0, 8));
                                } else {
                                    newkline.iopvPre = request.iopvPre;
                                }

                                if (data.bars.size() < max) {
                                    data.bars.add(tmpMax, newkline);
                                }
                            }
                        }
                        else
                        {	//	!此處是新的一天開始要補開盤價
                            // A later day's first slot may lie past the end of the list; a missing
                            // slot is treated like a bar not at the opening minute, so an opening
                            // bar is added.
                            KlineBar klineBar = null;
                            try {
                                klineBar = data.bars.get(tmpMax);
                            } catch (ArrayIndexOutOfBoundsException e)
                            {
                                klineBar = null;
                            }

                            if ( klineBar== null || !klineBar.dateTime.substring(8,klineBar.dateTime.length()).equals(openTime1.replace(":", ""))) {
                                KlineBar newkline = new KlineBar();
                                newkline.dateTime = dateValue
                                        + openTime1.replace(":", "");

                                if (data.referencePriceMap != null && !TextUtils.isEmpty(data.referencePriceMap.get(newkline.dateTime.substring(0, 8)))) {
                                    price = data.referencePriceMap.get(newkline.dateTime.substring(0, 8));
                                } else {
                                    price = "" + currPrice;
                                }
                                newkline.referencePrice = price;
                                newkline.closePrice = price;
                                newkline.tradeVolume = String.valueOf(0);

                                if (data.iopvPreMap != null && !TextUtils.isEmpty(data.iopvPreMap.get(newkline.dateTime.substring(0, 8)))) {
                                    newkline.iopvPre = data.iopvPreMap.get(newkline.dateTime.substring(0, 8));
                                } else {
                                    newkline.iopvPre = request.iopvPre;
                                }

                                if (data.bars.size() < max) {
                                    data.bars.add(tmpMax, newkline);
                                }
                            }
                        }

                        // Matching starts at the slot after the opening bar, stepped back when
                        // that lies past the end of the list.
                        int correctIndex = tmpMax + 1;

                        if (correctIndex >= data.bars.size())
                            correctIndex -= 1;

                        // 填充第一区间
                        int totalNum1 = tmpMax + countOne;
                        // On the newest day, session one is only filled up to max.
                        if (indexDate == maxNum - 1 && max < totalNum1)
                        {
                            totalNum1 = max - tmpMax;
                            totalNum1 = totalNum1 + tmpMax;
                        }

                        int i = tmpMax + 1;
                        while(i < totalNum1)
                        {
                            Date date1 = new Date();
                            date1.setTime(openDate1.getTime()
                                    + (i - tmpMax) * 1000 * 60);
                            String newTime = formatDate(date1);

                            newTime = dateList.get(indexDate).substring(0, 8)
                                    + newTime;
                            // Same matching as in the one-day chart: a bar that does not carry the
                            // expected time gets a zero-volume copy of the bar before it inserted
                            // at slot i.
                            KlineBar klineBar = data.bars.get(correctIndex);
                            if(klineBar == null) {
                                DebugLog.logError("");
                                break;
                            }
                            if (!klineBar.dateTime.equals(newTime)) {
                                if (i <= correctIndex
                                        || correctIndex != data.bars.size() - 1) {
                                    klineBar = data.bars.get(correctIndex - 1);
                                }
                                KlineBar newKlineBar = new KlineBar();
                                newKlineBar.averagePrice = klineBar.averagePrice;
                                newKlineBar.closePrice = klineBar.closePrice;
                                newKlineBar.dateTime = newTime;
                                newKlineBar.tradeVolume = "0";

                                newKlineBar.referencePrice = klineBar.referencePrice;
                                newKlineBar.iopv = klineBar.iopv;
                                newKlineBar.iopvPre = klineBar.iopvPre;
                                if (data.bars.size() < max ) {
                                    data.bars.add(i, newKlineBar);
                                }
                            }

                            correctIndex += 1;
                            if (correctIndex >= data.bars.size())
                                correctIndex -= 1;

                            i++;
                        }

                        // Session two starts where session one's filling ended, or at the end of
                        // session one when that lies further on.
                        int totalNum2Index = tmpMax + countOne;
                        totalNum2Index = totalNum2Index < totalNum1 ? totalNum1 : totalNum2Index;

                        int totalNum2 = tmpMax + maxbarCount;
                        // On the newest day the second-session fill also stops at max.
                        if (indexDate == maxNum - 1 && max < totalNum2)
                        {
                            totalNum2 = max - tmpMax;
                            totalNum2 = totalNum2 + tmpMax;
                        }

                        // 第一盤的資料 與 第二盤得中間第一盤收盤
                        if (totalNum2Index < totalNum2) {
                            KlineBar oldKlineBar = data.bars
                                    .get(correctIndex);
                            //!這個datetime 在第一盤與第二盤中間，也就是另一盤的第一筆
                            String dateTime = oldKlineBar.dateTime;
                            Date date1 = new Date();
                            date1.setTime(closeDate1.getTime() + 1 * 1000 * 60);
                            Date date2 = new Date();
                            date2.setTime(closeDate2.getTime() + 1 * 1000 * 60);

                            if (dateTime.endsWith(formatDate(date1))
                                    || dateTime.endsWith(formatDate(date2))) {
                                data.bars.get(totalNum2Index - 1).averagePrice = oldKlineBar.averagePrice;
                                data.bars.get(totalNum2Index - 1).closePrice = oldKlineBar.closePrice;
                                data.bars.get(totalNum2Index - 1).tradeVolume = new StringBuilder().append(ChartMath.parseLong(data.bars.get(totalNum2Index - 1).tradeVolume) + ChartMath.parseLong(oldKlineBar.tradeVolume)).append("").toString();
                                data.bars.get(totalNum2Index - 1).referencePrice = oldKlineBar.referencePrice;
                                data.bars.get(totalNum2Index - 1).iopv = oldKlineBar.iopv;
                                data.bars.get(totalNum2Index - 1).iopvPre = oldKlineBar.iopvPre;
                                data.bars.remove(oldKlineBar);
                                correctIndex = correctIndex >= data.bars.size() ? correctIndex - 1
                                        : correctIndex;
                            }

                        }

                        // initQuote 1 shifts the start and end of session two by one, so its
                        // fillers begin one minute after openDate2 and are inserted one slot
                        // earlier.
                        int totalNum2Index2 = initQuote == 1 ? totalNum2Index + 1
                                : totalNum2Index;

                        int totalNum22 = initQuote == 1 ? totalNum2 + 1
                                : totalNum2;

                        int j = totalNum2Index2;
                        while(j < totalNum22) {

                            Date date1 = new Date();
                            date1.setTime(openDate2.getTime()
                                    + (j - tmpMax - countOne) * 1000 * 60);
                            String newTime = formatDate(date1);
                            newTime = dateList.get(indexDate).substring(0, 8)
                                    + newTime;

                            KlineBar klineBar = data.bars.get(correctIndex);
                            if(klineBar == null) {
                                DebugLog.logError("");
                                break;
                            }
                            if (!klineBar.dateTime.equals(newTime)) {
                                // When correctIndex is already the last bar and j lies past it,
                                // the last bar itself is copied, except that with initQuote 1 the
                                // bar before it is copied when the two are more than 60 seconds
                                // apart; in every other case the previous bar is copied.
                                if (j > correctIndex
                                        && correctIndex == data.bars.size() - 1) {
                                    if (initQuote == 1) {
                                        // 補最後面時,需檢查目前得klinebarlist 與 newKlineBar 間隔有無大於1分鐘
                                        try {
                                            SimpleDateFormat formatter = new SimpleDateFormat("");

                                            Date dt2 = formatter
                                                    .parse(data.bars.get(correctIndex - 1).dateTime);
                                            long rsTime = dt2.getTime() / 1000;

                                            Date dt = formatter
                                                    .parse(klineBar.dateTime);
                                            long nextTime = dt.getTime() / 1000;

                                            if (nextTime - rsTime > 1 * 60) {
                                                klineBar = data.bars
                                                        .get(correctIndex - 1);
                                            }
                                        } catch (Exception e) {
                                            DebugLog.logException(e);
                                        }
                                    }
                                } else {

                                    klineBar = data.bars
                                            .get(correctIndex - 1);
                                }

                                KlineBar newKlineBar = new KlineBar();
                                newKlineBar.averagePrice = klineBar.averagePrice;
                                newKlineBar.closePrice = klineBar.closePrice;
                                newKlineBar.dateTime = newTime;
                                newKlineBar.tradeVolume = "0";
                                newKlineBar.referencePrice = klineBar.referencePrice;
                                newKlineBar.iopv = klineBar.iopv;
                                newKlineBar.iopvPre = klineBar.iopvPre;

                                // As in the one-day chart, session two allows one insert when the
                                // list already holds exactly max bars.
                                if (data.bars.size() <= max) {
                                    // 數據沒滿

                                    if (initQuote == 2) {
                                        data.bars.add(j, newKlineBar);
                                    } else if (initQuote == 1){
                                        data.bars.add(j - 1, newKlineBar);
                                    }
                                }
                            }

                            correctIndex += 1;
                            if (correctIndex >= data.bars.size())
                                correctIndex -= 1;
                            j++;
                        }

                    }

				} else if (data.bars.size() > max) {

					// More bars than expected means the trailing extras are cut back to max.
					while (data.bars.size() > max) {
						data.bars.remove(data.bars.size() - 1);
					}
				}


			} else {

				// No bars at all: placeholder bars at the selected price are created for a single
				// day, dated as in the one-day chart.
				data.bars = new CopyOnWriteArrayList<KlineBar>();
				price = selectPriceString(request, hasAnyPriceUpdate);
                SimpleDateFormat format1 = new SimpleDateFormat("");
                String dateTime = "";

                dateTime = format1.format(time1);
                if (priceDateTime == null) {
					if (request.lastDateTime != null) {
						dateTime = request.lastDateTime.substring(0,8);
					}
				} else {
					dateTime = priceDateTime.substring(0, 8);
				}

				int todayMax = max >= countOne ? countOne : max;
				for (int i = 0; i < todayMax; i++) {
					Date date1 = new Date();
					date1.setTime(openDate1.getTime() + i * 1000 * 60);
					String newTime = formatDate(date1);
					newTime = dateTime + newTime;

					KlineBar klineBar = new KlineBar();

					klineBar.closePrice = price;
					klineBar.dateTime = newTime;
					klineBar.tradeVolume = "0";
					klineBar.referencePrice = price;
					klineBar.iopv = request.iopv;
					klineBar.iopvPre = request.iopvPre;

					data.bars.add(klineBar);
				}

				int totalNum = max < maxbarCount ? max : maxbarCount;
				int maxOpen = 0;
				if (initQuote == 1) {
					maxOpen = countOne + 1;
					totalNum += 1;
				} else {
					maxOpen = countOne;
				}
				for (int i = maxOpen; i < totalNum; i++) {
					Date date1 = new Date();
					date1.setTime(openDate2.getTime() + (i - countOne) * 1000 * 60);
					String newTime = formatDate(date1);
					newTime = dateTime + newTime;

					KlineBar klineBar = new KlineBar();
					klineBar.closePrice = price;
					klineBar.dateTime = newTime;
					klineBar.tradeVolume = "0";
					klineBar.referencePrice = price;
					klineBar.iopv = request.iopv;
					klineBar.iopvPre = request.iopvPre;

					data.bars.add(klineBar);
				}
                // The placeholders' date becomes the first dateList entry so the session map and
                // later calls see it.
                dateList.set(0,dateTime);
			}
		} catch (ParseException e) {
			DebugLog.logException(e);
		}
	}

	/**
	 * Same as applyQuoteField, except that open, high, low and close prices, positive averages and
	 * iopv go through ChartMath.formatPrice with timeZoneID and marketCode. Reference price and
	 * iopvPre are stored as given because parseChartResponseConverted formats them before passing
	 * them in.
	 */
	private static void applyQuoteFieldConverted(String key, KlineBar targetBar, String rawValue, String timeZoneID, String marketCode) {
		if (!key.equals(FIELD_REFERENCE_PRICE) && !key.equals("")) {
			rawValue = Base93.getDecodeNumber(rawValue);
		}

		switch (key) {
			case "datetime":
				targetBar.dateTime = rawValue;
				break;
			case "openPrice":
				targetBar.openPrice = ChartMath.formatPrice(rawValue, timeZoneID, marketCode);
				break;
			case "highPrice":
				targetBar.highPrice = ChartMath.formatPrice(rawValue, timeZoneID, marketCode);
				break;
			case "lowPrice":
				targetBar.lowPrice = ChartMath.formatPrice(rawValue, timeZoneID, marketCode);
				break;
			case "closePrice":
				targetBar.closePrice = ChartMath.formatPrice(rawValue, timeZoneID, marketCode);
				break;
			case "tradeVolume":
				if (TextUtils.isEmpty(timeZoneID) || TextUtils.isEmpty(marketCode) || ChartMath.toFloat(rawValue) == 0) {
					targetBar.tradeVolume = rawValue;
				} else {
					targetBar.tradeVolume = ChartMath.scaleVolume(rawValue, timeZoneID, marketCode);
				}
				break;
			case "averagePrice":
				if (ChartMath.toFloat(rawValue) > 0) {
					targetBar.averagePrice = ChartMath.formatPrice(rawValue, timeZoneID,marketCode);
				}
				break;
			case FIELD_REFERENCE_PRICE:
				targetBar.referencePrice = rawValue;
				break;
			case "iopv":
				targetBar.iopv = ChartMath.formatPrice(rawValue, timeZoneID, marketCode);
				break;
			case "iopvPre":
				targetBar.iopvPre = rawValue;
				break;
		}

	}
}
