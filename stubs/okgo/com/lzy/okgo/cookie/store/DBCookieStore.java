/* Part of the OkGo replacement (see OkGo.java): cookies kept in SQLite, so that they survive a restart. */
package com.lzy.okgo.cookie.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lzy.okgo.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class DBCookieStore {
    private final DBHelper db;

    public DBCookieStore(Context context) {
        db = DBHelper.get(context);
    }

    public void saveCookie(HttpUrl url, List<Cookie> cookies) {
        SQLiteDatabase w = db.getWritableDatabase();
        for (Cookie cookie : cookies) {
            String[] key = {url.host(), cookie.name(), cookie.domain(), cookie.path()};
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                w.delete("cookie", "host = ? AND name = ? AND domain = ? AND path = ?", key);
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("host", key[0]);
            values.put("name", key[1]);
            values.put("domain", key[2]);
            values.put("path", key[3]);
            values.put("url", url.toString());
            values.put("cookie", cookie.toString());
            w.insertWithOnConflict("cookie", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Each call queries SQLite, unlike OkGo's store, which serves cookies from an in-memory map
     * filled from its database when the store is built.
     */
    public List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT url, cookie FROM cookie WHERE host = ?",
                new String[]{url.host()})) {
            while (c.moveToNext()) {
                Cookie cookie = Cookie.parse(HttpUrl.get(c.getString(0)), c.getString(1));
                if (cookie != null && cookie.expiresAt() >= System.currentTimeMillis() && cookie.matches(url)) {
                    cookies.add(cookie);
                }
            }
        }
        return cookies;
    }
}
