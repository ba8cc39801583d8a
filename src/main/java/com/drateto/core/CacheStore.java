/*
 * Second singleton with the same four key-sharing LRU caches: KlineBar lists, field maps, extra
 * maps and ChartData. It has its own instance and storage, so entries put into CacheHub are not
 * visible here. removeAll clears one key from every cache, while removeCallback touches only the
 * ChartData cache.
 */
package com.drateto.core;

import android.support.v4.util.LruCache;

import com.drateto.core.response.ChartData;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CacheStore {

	private static CacheStore instance;
	private LruCache<String, CopyOnWriteArrayList<KlineBar>> quoteCache;
	private LruCache<String, ConcurrentHashMap<String, String>> fieldCache;
	private LruCache<String, ConcurrentHashMap<String, String>> mapCache;
	private LruCache<String, ChartData> callbackCache;

	private CacheStore() {
		int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Every cache gets the same entry limit, not a share of it: maxMemory in KB divided by 10,
		// e.g. 26214 entries each for a 256 MB heap.
		int cacheSize = memClass / 10;
		quoteCache = new LruCache<String, CopyOnWriteArrayList<KlineBar>>(cacheSize);
		fieldCache = new LruCache<String, ConcurrentHashMap<String, String>>(cacheSize);
		mapCache = new LruCache<String, ConcurrentHashMap<String, String>>(cacheSize);
		callbackCache = new LruCache<String, ChartData>(cacheSize);
	}

	public static synchronized CacheStore getInstance() {
		if (instance == null)
			instance = new CacheStore();
		return instance;
	}

	public CopyOnWriteArrayList<KlineBar> getQuoteList(String key) {
		return quoteCache.get(key);
	}

	public ConcurrentHashMap<String, String> getFieldMap(String key) {
		return fieldCache.get(key);
	}

	public ConcurrentHashMap<String, String> getMapCache(String key) {
		return mapCache.get(key);
	}

	public ChartData getCallback(String key) {
		return callbackCache.get(key);
	}

	public void putQuoteList(String key, CopyOnWriteArrayList<KlineBar> quoteList) {
		quoteCache.put(key, quoteList);
	}

	public void putFieldMap(String key, ConcurrentHashMap<String, String> fieldMap) {
		fieldCache.put(key, fieldMap);
	}

	/**
	 * The four removals are independent; a key missing from some caches is simply skipped there.
	 */
	public void removeAll(String key) {
		quoteCache.remove(key);
		fieldCache.remove(key);
		mapCache.remove(key);
		callbackCache.remove(key);
	}

	public void putCallback(String key, ChartData cb) {
		callbackCache.put(key, cb);
	}

	public void putMapCache(String key, ConcurrentHashMap<String, String> extraMap) {
		mapCache.put(key, extraMap);
	}

	/**
	 * Leaves the list and map entries for the key in place; use removeAll to clear everything
	 * under it.
	 */
	public void removeCallback(String key) {
		callbackCache.remove(key);
	}
}
