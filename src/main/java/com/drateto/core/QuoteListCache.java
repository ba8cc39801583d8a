/*
 * LRU cache of KlineBar lists by string key, with a shared instance built at class load rather
 * than lazily. It also supports removal of a single key.
 */
package com.drateto.core;

import android.support.v4.util.LruCache;

import java.util.concurrent.CopyOnWriteArrayList;

public class QuoteListCache {

	private static QuoteListCache instance = new QuoteListCache();
	private LruCache<String, CopyOnWriteArrayList<KlineBar>> listCache;

	/**
	 * Public, so new QuoteListCache() gets a cache separate from getInstance's. The limit is
	 * maxMemory in KB / 10 entries, e.g. 26214 for 256 MB.
	 */
	public QuoteListCache() {
		int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
		int cacheSize = memClass / 10;
		listCache = new LruCache<String, CopyOnWriteArrayList<KlineBar>>(cacheSize);
	}

	public static QuoteListCache getInstance() {
		return instance;
	}

	public CopyOnWriteArrayList<KlineBar> getList(String key) {
		return listCache.get(key);
	}

	public void putList(String key, CopyOnWriteArrayList<KlineBar> list) {
		listCache.put(key, list);
	}

	/**
	 * Removing an absent key does nothing.
	 */
	public void removeList(String key) {
		listCache.remove(key);
	}

}
