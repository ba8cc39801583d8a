/*
 * Lazily created, process-wide LRU cache mapping string keys to KlineBar lists. A miss, either
 * never stored or evicted, returns null.
 */
package com.drateto.core;

import android.support.v4.util.LruCache;

import java.util.concurrent.CopyOnWriteArrayList;

public class RankListCache {

	private static RankListCache instance;
	private LruCache<String, CopyOnWriteArrayList<KlineBar>> listCache;

	private RankListCache() {
		int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// sizeOf is not overridden, so this caps the entry count, e.g. 32768 for a 256 MB heap.
		int cacheSize = memClass / 8;
		listCache = new LruCache<String, CopyOnWriteArrayList<KlineBar>>(cacheSize);
	}

	public static synchronized RankListCache getInstance() {
		if (instance == null)
			instance = new RankListCache();
		return instance;
	}

	public CopyOnWriteArrayList<KlineBar> getList(String key) {
		return listCache.get(key);
	}

	public void putList(String key, CopyOnWriteArrayList<KlineBar> list) {
		listCache.put(key, list);
	}

}
