/*
 * Process-wide LRU cache of KlineBar lists by string key, built on the first getInstance call.
 * LruCache rejects a null key with NullPointerException on get and put.
 */
package com.drateto.core;

import android.support.v4.util.LruCache;

import java.util.concurrent.CopyOnWriteArrayList;

public class IndexListCache {

	private static IndexListCache instance;
	private LruCache<String, CopyOnWriteArrayList<KlineBar>> listCache;

	private IndexListCache() {
		int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Entry count, not size: sizeOf is not overridden, so a 256 MB heap allows 32768 lists.
		int cacheSize = memClass / 8;
		listCache = new LruCache<String, CopyOnWriteArrayList<KlineBar>>(cacheSize);
	}

	public static synchronized IndexListCache getInstance() {
		if (instance == null)
			instance = new IndexListCache();
		return instance;
	}

	public CopyOnWriteArrayList<KlineBar> getList(String key) {
		return listCache.get(key);
	}

	public void putList(String key, CopyOnWriteArrayList<KlineBar> list) {
		listCache.put(key, list);
	}

}
