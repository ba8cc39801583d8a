/*
 * Stores objects as JSON files, one per key, under "dzh_cache" in the app cache directory or a
 * sub-directory of it. Each key becomes a file name by MD5 hex, Gson writes the value, and a
 * TypeToken tells Gson what type to read back. All public methods are synchronized on the single
 * instance, so reads and writes do not interleave within the process. A null value deletes the
 * entry; failures are logged, and reading then returns null.
 */
package com.android.dazhihui.storage.cache;

import android.content.Context;

import com.android.dazhihui.util.Functions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.MessageDigest;

/**
 * Disk cache of objects (menus, news lists, ...) as JSON files in the app's cache directory
 * ("dzh_cache", optionally a sub-directory), one file per key.
 */
public class CacheManager {

    private static CacheManager instance;

    private final File root;
    private final Gson gson = new Gson();

    private CacheManager(Context context) {
        root = new File(context.getCacheDir(), "dzh_cache");
    }

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton does not hold an Activity; the
            // context passed on later calls is ignored.
            instance = new CacheManager(context.getApplicationContext() == null ? context : context.getApplicationContext());
        }
        return instance;
    }

    private File file(String dir, String key) {
        // A null or empty dir means the cache root itself.
        File folder = dir == null || dir.length() == 0 ? root : new File(root, dir);
        return new File(folder, fileName(key));
    }

    /**
     * MD5 of the key's UTF-8 bytes as 32 lowercase hex characters, so any key gives a valid
     * fixed-length name; a null key hashes as the text "null".
     */
    private static String fileName(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(String.valueOf(key).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // b & 0xff reads the byte as unsigned, so -1 prints "ff" rather than a negative
                // number.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // If hashing fails, every character other than letters, digits, "_" and "-" becomes
            // "_": "news/list 1" gives "news_list_1".
            return String.valueOf(key).replaceAll("[^A-Za-z0-9_-]", "_");
        }
    }

    /** Stores the object under the key (replacing what was there); null removes it. */
    public synchronized void put(String key, Object value) {
        write(file(null, key), value);
    }

    /** The object stored under the key, or null. */
    public synchronized <T> T get(String key, TypeToken<T> type) {
        return read(file(null, key), type);
    }

    /** Stores the object under the key in a sub-directory of the cache. */
    public synchronized void saveObject(String key, String dir, Object value) {
        write(file(dir, key), value);
    }

    public synchronized <T> T readObject(String key, String dir, TypeToken<T> type) {
        return read(file(dir, key), type);
    }

    private void write(File target, Object value) {
        // A null value removes the file instead of writing JSON "null".
        if (value == null) {
            target.delete();
            return;
        }
        File parent = target.getParentFile();
        // Creates the sub-directory (and root) on the first write into it.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Writer writer = null;
        try {
            // Opening the stream truncates the file, so the new JSON fully replaces the old.
            writer = new OutputStreamWriter(new FileOutputStream(target), "UTF-8");
            writer.write(gson.toJson(value));
        } catch (Exception e) {
            Functions.logException(e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    Functions.logException(e);
                }
            }
        }
    }

    private <T> T read(File source, TypeToken<T> type) {
        // A missing file returns null without logging; a parse or read error below is logged and
        // also returns null.
        if (!source.exists()) {
            return null;
        }
        try {
            String json = Functions.readStream(new FileInputStream(source));
            return gson.fromJson(json, type.getType());
        } catch (Exception e) {
            Functions.logException(e);
            return null;
        }
    }
}
