/*
 * Part of the OkGo replacement (see OkGo.java): the SQLite database that keeps cookies and cached answers
 * across restarts, one per application.
 */
package com.lzy.okgo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    private static DBHelper instance;
    private final Context context;

    private DBHelper(Context context) {
        super(context, "okgo.db", null, 1);
        this.context = context;
    }

    public static synchronized DBHelper get(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            if (instance != null) instance.close();
            instance = new DBHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cookie (host TEXT, name TEXT, domain TEXT, path TEXT, url TEXT, cookie TEXT,"
                + " PRIMARY KEY (host, name, domain, path))");
        db.execSQL("CREATE TABLE cache (key TEXT PRIMARY KEY, body TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public String getCache(String key) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT body FROM cache WHERE key = ?", new String[]{key})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public void putCache(String key, String body) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("body", body);
        getWritableDatabase().insertWithOnConflict("cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
