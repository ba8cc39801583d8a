/*
 * Lazily created singleton wrapping an LRU cache of KlineBar lists keyed by string. getInstance is
 * synchronized, so concurrent first calls share a single instance.
 */
package com.drateto.core;

import android.support.v4.util.LruCache;

import java.util.concurrent.CopyOnWriteArrayList;

public class HistoryListCache {

	private static HistoryListCache instance;
	private LruCache<String, CopyOnWriteArrayList<KlineBar>> listCache;

	private HistoryListCache() {
		int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// The limit counts entries because sizeOf is not overridden: 262144 KB / 8 = 32768 lists
		// on a 256 MB heap.
		int cacheSize = memClass / 8;
		listCache = new LruCache<String, CopyOnWriteArrayList<KlineBar>>(cacheSize);
	}

	public static synchronized HistoryListCache getInstance() {
		if (instance == null)
			instance = new HistoryListCache();
		return instance;
	}

	public CopyOnWriteArrayList<KlineBar> getList(String key) {
		return listCache.get(key);
	}

	public void putList(String key, CopyOnWriteArrayList<KlineBar> list) {
		listCache.put(key, list);
	}

}
