/*
 * One lazily built, process-wide LRU cache of KlineBar lists by string key. get returns null when
 * the key is absent or was evicted.
 */
package com.drateto.core;

import android.support.v4.util.LruCache;

import java.util.concurrent.CopyOnWriteArrayList;

public class CodeListCache {

	private static CodeListCache instance;
	private LruCache<String, CopyOnWriteArrayList<KlineBar>> listCache;

	private CodeListCache() {
		int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Entry-count limit (sizeOf is not overridden): maxMemory in KB divided by 8, e.g. 32768
		// for 256 MB.
		int cacheSize = memClass / 8;
		listCache = new LruCache<String, CopyOnWriteArrayList<KlineBar>>(cacheSize);
	}

	public static synchronized CodeListCache getInstance() {
		if (instance == null)
			instance = new CodeListCache();
		return instance;
	}

	public CopyOnWriteArrayList<KlineBar> getList(String key) {
		return listCache.get(key);
	}

	public void putList(String key, CopyOnWriteArrayList<KlineBar> list) {
		listCache.put(key, list);
	}

}
