/*
 * Singleton with four independent LRU caches that share one key space: KlineBar lists, a field
 * map, an extra map and ChartData objects. Callers put and get each kind separately under the same
 * key. removeAll drops that key from all four. An eviction in one cache leaves the others alone,
 * so a key can be gone from one cache and still present in another.
 */
package com.drateto.core;

import android.support.v4.util.LruCache;

import com.drateto.core.response.ChartData;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CacheHub {

	private static CacheHub instance;
	private LruCache<String, CopyOnWriteArrayList<KlineBar>> quoteCache;
	private LruCache<String, ConcurrentHashMap<String, String>> fieldCache;
	private LruCache<String, ConcurrentHashMap<String, String>> mapCache;
	private LruCache<String, ChartData> callbackCache;

	private CacheHub() {
		int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Each of the four caches gets this full limit, counted in entries since sizeOf is not
		// overridden: 262144 KB / 10 = 26214 entries per cache on a 256 MB heap.
		int cacheSize = memClass / 10;
		quoteCache = new LruCache<String, CopyOnWriteArrayList<KlineBar>>(cacheSize);
		fieldCache = new LruCache<String, ConcurrentHashMap<String, String>>(cacheSize);
		mapCache = new LruCache<String, ConcurrentHashMap<String, String>>(cacheSize);
		callbackCache = new LruCache<String, ChartData>(cacheSize);
	}

	public static synchronized CacheHub getInstance() {
		if (instance == null)
			instance = new CacheHub();
		return instance;
	}

	public CopyOnWriteArrayList<KlineBar> getQuoteList(String key) {
		return quoteCache.get(key);
	}

	public void putCallback(String key, ChartData cb) {
		callbackCache.put(key, cb);
	}

	public void putFieldMap(String key, ConcurrentHashMap<String, String> fieldMap) {
		fieldCache.put(key, fieldMap);
	}

	public void putQuoteList(String key, CopyOnWriteArrayList<KlineBar> quoteList) {
		quoteCache.put(key, quoteList);
	}

	public ConcurrentHashMap<String, String> getFieldMap(String key) {
		return fieldCache.get(key);
	}

	public void putMapCache(String key, ConcurrentHashMap<String, String> extraMap) {
		mapCache.put(key, extraMap);
	}

	public ConcurrentHashMap<String, String> getMapCache(String key) {
		return mapCache.get(key);
	}

	public void removeAll(String key) {
		quoteCache.remove(key);
		fieldCache.remove(key);
		mapCache.remove(key);
		callbackCache.remove(key);
	}

	/**
	 * Drops only the ChartData entry; the list and both maps under the key stay cached.
	 */
	public void removeCallback(String key) {
		callbackCache.remove(key);
	}

	/**
	 * Looks up the same cache that putCallback fills, so the argument must match the key used
	 * there.
	 */
	public ChartData getCallback(String socketKey) {
		return callbackCache.get(socketKey);
	}

}
