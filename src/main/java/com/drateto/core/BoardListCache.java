/*
 * Shared LRU cache of KlineBar lists keyed by string, created once by the synchronized
 * getInstance. A put under an existing key replaces the list held there.
 */
package com.drateto.core;

import android.support.v4.util.LruCache;

import java.util.concurrent.CopyOnWriteArrayList;

public class BoardListCache {

	private static BoardListCache instance;
	private LruCache<String, CopyOnWriteArrayList<KlineBar>> listCache;

	private BoardListCache() {
		int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// The limit is an entry count because sizeOf is not overridden, e.g. 32768 lists for a 256
		// MB heap.
		int cacheSize = memClass / 8;
		listCache = new LruCache<String, CopyOnWriteArrayList<KlineBar>>(cacheSize);
	}

	public static synchronized BoardListCache getInstance() {
		if (instance == null)
			instance = new BoardListCache();
		return instance;
	}

	public CopyOnWriteArrayList<KlineBar> getList(String key) {
		return listCache.get(key);
	}

	public void putList(String key, CopyOnWriteArrayList<KlineBar> list) {
		listCache.put(key, list);
	}

}
