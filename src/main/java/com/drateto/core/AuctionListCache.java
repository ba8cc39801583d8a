/*
 * Keeps AdjustRecord lists in one process-wide LRU cache, built on the first getInstance call.
 * Callers fetch a whole list by key and get null on a miss.
 */
package com.drateto.core;

import android.support.v4.util.LruCache;

import com.drateto.quote2.AdjustRecord;

import java.util.concurrent.CopyOnWriteArrayList;

public class AuctionListCache {

	private static AuctionListCache instance;
	private LruCache<String, CopyOnWriteArrayList<AdjustRecord>> listCache;

	private AuctionListCache() {
		int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// No sizeOf override, so the limit counts entries, not kilobytes: a 256 MB heap gives
		// 262144 / 8 = 32768 lists.
		int cacheSize = memClass / 8;
		listCache = new LruCache<String, CopyOnWriteArrayList<AdjustRecord>>(cacheSize);
	}

	public static synchronized AuctionListCache getInstance() {
		if (instance == null)
			instance = new AuctionListCache();
		return instance;
	}

	public CopyOnWriteArrayList<AdjustRecord> getList(String key) {
		return listCache.get(key);
	}

	public void putList(String key, CopyOnWriteArrayList<AdjustRecord> list) {
		listCache.put(key, list);
	}

}
