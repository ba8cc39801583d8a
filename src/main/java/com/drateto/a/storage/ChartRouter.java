/*
 * Routes chart data to singleton caches by an exact, case-sensitive chart type string.
 * ChartTypeOneDay goes to CacheStore and ChartTypeFiveDay to CacheHub; each holds per-symbol bar
 * lists, ChartData callbacks, field maps and extra maps. The period keys dayk, weekk, monthk and
 * m5 through m120 each map only a bar list to their own list cache, and QuoteListCache holds one
 * more per-symbol list outside any chart type. Put and clear methods ignore unknown types, the
 * collection getters return a new empty collection, and getChartData returns null.
 */
package com.drateto.a.storage;

import com.drateto.core.BoardListCache;
import com.drateto.core.CacheHub;
import com.drateto.core.CacheStore;
import com.drateto.core.CodeListCache;
import com.drateto.core.DepthListCache;
import com.drateto.core.HistoryListCache;
import com.drateto.core.IndexListCache;
import com.drateto.core.KlineBar;
import com.drateto.core.QuoteCache;
import com.drateto.core.QuoteListCache;
import com.drateto.core.RankListCache;
import com.drateto.core.TradeListCache;
import com.drateto.core.response.ChartData;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChartRouter {
	/**
	 * Package-private and volatile; getInstance creates it once under the class lock.
	 */
	static volatile ChartRouter instance = null;

	public static ChartRouter getInstance() {
		if (instance == null) {
			synchronized (ChartRouter.class) {
				if (instance == null) {
					instance = new ChartRouter();
				}
			}
		}
		return instance;
	}

	/**
	 * Reads the per-symbol list in QuoteListCache regardless of chart type; putCachedChartBars
	 * writes that list and clearCachedChartBars removes it.
	 */
	public CopyOnWriteArrayList<KlineBar> getCachedChartBars(String symbolCode) {
		return QuoteListCache.getInstance().getList(symbolCode);
	}

	/**
	 * Only the two intraday types are served here. A period key such as m5 falls to default and
	 * gets a new empty list, whereas getAllPeriodChartBars knows every period key.
	 */
	public CopyOnWriteArrayList<KlineBar> getChartBars(String period, String symbolCode) {
		CopyOnWriteArrayList<KlineBar> list;
		// A null period or chart type throws NullPointerException from the string switch, here and
		// in every other method of this class.
		switch (period) {

			case "ChartTypeOneDay":
				list = CacheStore.getInstance().getQuoteList(symbolCode);
				break;
			case "ChartTypeFiveDay":
				list = CacheHub.getInstance().getQuoteList(symbolCode);
				break;

			default:
				list = new CopyOnWriteArrayList<>();
				break;
		}
		return list;
	}

	/**
	 * Stores the ChartData in the chosen cache; getChartData reads it back and clearChartData
	 * removes it for the same chart type.
	 */
	public void putChartData(String symbolCode, ChartData data, String chartType) {
		switch (chartType) {

			case "ChartTypeOneDay":
				CacheStore.getInstance().putCallback(symbolCode, data);
				break;
			case "ChartTypeFiveDay":
				CacheHub.getInstance().putCallback(symbolCode, data);
				break;
		}
	}

	/**
	 * Writes through putFieldMap, which getChartInfo reads back; putChartExtras uses putMapCache
	 * instead.
	 */
	public void putChartInfo(String chartType, String symbolCode, ConcurrentHashMap<String, String> hashMap) {
		switch (chartType) {

			case "ChartTypeOneDay":
				CacheStore.getInstance().putFieldMap(symbolCode, hashMap);
				break;
			case "ChartTypeFiveDay":
				CacheHub.getInstance().putFieldMap(symbolCode, hashMap);
				break;
		}
	}

	/**
	 * Each period key has its own cache. For example, putChartBars("m15", code, list) followed by
	 * getAllPeriodChartBars("m15", code) reads from TradeListCache.
	 */
	public void putChartBars(String chartType, String code, CopyOnWriteArrayList<KlineBar> list) {
		switch (chartType) {

			case "ChartTypeOneDay":
				CacheStore.getInstance().putQuoteList(code, list);
				break;
			case "ChartTypeFiveDay":
				CacheHub.getInstance().putQuoteList(code, list);
				break;

			// This label includes a trailing space, so callers must pass dayk followed by a space,
			// both here and in getAllPeriodChartBars.
			case "dayk ":
				QuoteCache.getInstance().putList(code, list);
				break;

			case "weekk":
				HistoryListCache.getInstance().putList(code, list);
				break;

			case "monthk":
				CodeListCache.getInstance().putList(code, list);
				break;

			case "m5":
				DepthListCache.getInstance().putList(code, list);
				break;

			case "m15":
				TradeListCache.getInstance().putList(code, list);
				break;

			case "m30":
				RankListCache.getInstance().putList(code, list);
				break;

			case "m60":
				BoardListCache.getInstance().putList(code, list);
				break;

			case "m120":
				IndexListCache.getInstance().putList(code, list);
				break;
		}
	}

	public void putCachedChartBars(String symbolCode, CopyOnWriteArrayList<KlineBar> list) {
		QuoteListCache.getInstance().putList(symbolCode, list);
	}

	/**
	 * Uses the same key set as putChartBars, plus a default that returns a new empty list for any
	 * other type.
	 */
	public CopyOnWriteArrayList<KlineBar> getAllPeriodChartBars(String chartType, String symbolCode) {
		CopyOnWriteArrayList<KlineBar> list;
		switch (chartType) {

			case "ChartTypeOneDay":
				list = CacheStore.getInstance().getQuoteList(symbolCode);
				break;
			case "ChartTypeFiveDay":
				list = CacheHub.getInstance().getQuoteList(symbolCode);
				break;

			case "dayk ":
				list = QuoteCache.getInstance().getList(symbolCode);
				break;

			case "weekk":
				list = HistoryListCache.getInstance().getList(symbolCode);
				break;

			case "monthk":
				list = CodeListCache.getInstance().getList(symbolCode);
				break;

			case "m5":
				list = DepthListCache.getInstance().getList(symbolCode);
				break;

			case "m15":
				list = TradeListCache.getInstance().getList(symbolCode);
				break;

			case "m30":
				list = RankListCache.getInstance().getList(symbolCode);
				break;

			case "m60":
				list = BoardListCache.getInstance().getList(symbolCode);
				break;

			case "m120":
				list = IndexListCache.getInstance().getList(symbolCode);
				break;
			default:
				list = new CopyOnWriteArrayList<>();
				break;
		}
		return list;
	}

	public void putChartExtras(String chartType, String symbolCode, ConcurrentHashMap<String, String> hashMap) {
		switch (chartType) {

			case "ChartTypeOneDay":
				CacheStore.getInstance().putMapCache(symbolCode, hashMap);
				break;
			case "ChartTypeFiveDay":
				CacheHub.getInstance().putMapCache(symbolCode, hashMap);
				break;
		}
	}

	public void clearCachedChartBars(String symbolCode) {
		QuoteListCache.getInstance().removeList(symbolCode);
	}

	/**
	 * Removes the callback stored under the given string, in whichever cache the chart type
	 * selects.
	 */
	public void clearChartData(String token, String chartType) {
		switch (chartType) {

			case "ChartTypeOneDay":
				CacheStore.getInstance().removeCallback(token);
				break;
			case "ChartTypeFiveDay":
				CacheHub.getInstance().removeCallback(token);
				break;
		}
	}

	/**
	 * Returns whatever the cache holds for the two intraday types, and null for any other type.
	 */
	public ChartData getChartData(String symbolCode, String chartType) {
		ChartData data = null;
		switch (chartType) {

			case "ChartTypeOneDay":
				data = CacheStore.getInstance().getCallback(symbolCode);
				break;
			case "ChartTypeFiveDay":
				data = CacheHub.getInstance().getCallback(symbolCode);
				break;
		}
		return data;
	}

	public ConcurrentHashMap<String, String> getChartInfo(String chartType, String symbolCode) {
		ConcurrentHashMap<String, String> hashMap;
		switch (chartType) {

			case "ChartTypeOneDay":
				hashMap = CacheStore.getInstance().getFieldMap(symbolCode);
				break;
			case "ChartTypeFiveDay":
				hashMap = CacheHub.getInstance().getFieldMap(symbolCode);
				break;
			default:
				hashMap = new ConcurrentHashMap<>();
				break;
		}

		return hashMap;
	}

	public ConcurrentHashMap<String, String> getChartExtras(String chartType, String symbolCode) {
		ConcurrentHashMap<String, String> hashMap;
		switch (chartType) {

			case "ChartTypeOneDay":
				hashMap = CacheStore.getInstance().getMapCache(symbolCode);
				break;
			case "ChartTypeFiveDay":
				hashMap = CacheHub.getInstance().getMapCache(symbolCode);
				break;

			default:
				hashMap = new ConcurrentHashMap<>();
				break;
		}
		return hashMap;
	}

	/**
	 * Calls removeAll on CacheStore or CacheHub only; the period list caches and QuoteListCache
	 * are left untouched.
	 */
	public void clearChartBars(String chartType, String symbolCode) {
		switch (chartType) {

			case "ChartTypeOneDay":
				CacheStore.getInstance().removeAll(symbolCode);
				break;
			case "ChartTypeFiveDay":
				CacheHub.getInstance().removeAll(symbolCode);
				break;

		}
	}

}
