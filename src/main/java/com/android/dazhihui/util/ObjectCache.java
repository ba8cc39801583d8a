/*
 * Saves a LinkedHashMap into the app's cache directory with Java serialization and reads it back
 * as a plain Object for the caller to cast. Both methods append the file name directly to the
 * cache directory path, so the name must begin with a separator to land inside that directory.
 */
package com.android.dazhihui.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;

public class ObjectCache {
	public static Object readObjectFromCache(Context ctx, String fileName) {
		Object object = null;
		try {
			String dstCacheFilePath = ctx.getCacheDir().getAbsolutePath() + fileName;
			FileInputStream fis = new FileInputStream(dstCacheFilePath);
			try {
				ObjectInputStream oin = new ObjectInputStream(fis);
				object = oin.readObject();
				oin.close();
			} finally {
				fis.close();
			}
		} catch (Exception e) {
			// A missing file, unreadable data or an unknown class all end here and give null.
			Functions.logException(e);
			object = null;
		}
		return object;
	}
	public static void writeObjectToCache(Context ctx, String fileName, LinkedHashMap<?,?> map) {
		try {
			String dstCacheFilePath = ctx.getCacheDir().getAbsolutePath() + fileName;
			File cacheFile = new File(dstCacheFilePath);
			if(!cacheFile.exists()){
				cacheFile.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(dstCacheFilePath);
			try {
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(map);
				oos.close();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			Functions.logException(e);
		}
	}
}
