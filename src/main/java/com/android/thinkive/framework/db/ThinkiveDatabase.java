/*
 * Keeps string values by string key in one SQLite table behind a process-wide single instance.
 * Each data method is synchronized on that instance, and each write replaces or deletes whole rows
 * by key.
 */
package com.android.thinkive.framework.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The framework's SQLite key-value table (H5 messages 50042/50043, DatabaseStorage). */
public class ThinkiveDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "thinkive_framework.db";
    private static final String TABLE = "map_data";

    private static ThinkiveDatabase sInstance;

    public static synchronized ThinkiveDatabase getInstance(Context context) {
        if (sInstance == null) {
            // Keeps the application context when there is one, so the single instance does not
            // hold on to the first caller's context.
            sInstance = new ThinkiveDatabase(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    private ThinkiveDatabase(Context context) {
        // The version is 1 and onUpgrade is empty, so raising this number would leave the existing
        // table as it is.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (map_key TEXT PRIMARY KEY, map_value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void insertMapData(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("map_key", key);
        values.put("map_value", value);
        // CONFLICT_REPLACE turns a second insert for the same key into an overwrite, so this works
        // as a put.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized String getMapData(String key) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"map_value"}, "map_key = ?",
                new String[]{key}, null, null, null);
        try {
            // Returns null when the key has no row; the cursor is closed in finally even if
            // reading throws.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public synchronized void deleteMapData(String key) {
        getWritableDatabase().delete(TABLE, "map_key = ?", new String[]{key});
    }

    public synchronized void deleteAllMapData() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}
