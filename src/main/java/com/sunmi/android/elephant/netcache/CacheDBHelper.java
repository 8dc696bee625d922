package com.sunmi.android.elephant.netcache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.blankj.utilcode.util.Utils;
import com.sunmi.android.elephant.netcache.model.NetCacheModel;
import com.sunmi.android.elephant.netcache.model.NetDataModel;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Local store of the response cache: the cached responses and their counters in SQLite, plus a
 * small in-memory copy of the entries used last. An entry is found by service id, query string,
 * env and the strategy's header and body keys.
 */
public class CacheDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "max_net_cache.db";
    private static final String CACHE = "net_cache";
    private static final String DATA = "net_data";
    private static final String KEY = "id = ? AND query_str = ? AND env = ? AND query_header = ? AND query_body = ?";
    private static final int MAX_RAM_SIZE = 50;
    private static final long MAX_DB_SIZE = 20L * 1024 * 1024;

    private static volatile CacheDBHelper INSTANCE;

    private final Context context;
    private final LinkedHashMap<String, NetCacheModel> ramCache = new LinkedHashMap<>(16, 0.75f, true);

    private CacheDBHelper(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    public static CacheDBHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (CacheDBHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CacheDBHelper(Utils.getApp().getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String key = "id TEXT, query_str TEXT, env TEXT, query_header TEXT, query_body TEXT, ";
        db.execSQL("CREATE TABLE " + CACHE + " (" + key + "url TEXT, headers TEXT, body TEXT, md5 TEXT, response_url TEXT, "
                + "response_status INTEGER, response_headers TEXT, response_body TEXT, update_time INTEGER)");
        db.execSQL("CREATE TABLE " + DATA + " (" + key + "request INTEGER, beat INTEGER, total INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String[] key(String id, String queryStr, String env, String queryHeader, String queryBody) {
        return new String[]{nz(id), nz(queryStr), nz(env), nz(queryHeader), nz(queryBody)};
    }

    private static String ramKey(String id, String queryStr, String env, String queryHeader, String queryBody) {
        return String.join("\u0001", key(id, queryStr, env, queryHeader, queryBody));
    }

    public synchronized Boolean clear() {
        ramCache.clear();
        SQLiteDatabase db = getWritableDatabase();
        db.delete(CACHE, null, null);
        db.delete(DATA, null, null);
        return true;
    }

    /**
     * Size of the database file in MB.
     */
    public Float getDbSize() {
        return context.getDatabasePath(DB_NAME).length() / 1024f / 1024f;
    }

    public boolean getSizeOver() {
        return context.getDatabasePath(DB_NAME).length() > MAX_DB_SIZE;
    }

    public synchronized NetCacheModel getByCache(String id, String queryStr, String env, String queryHeader, String queryBody) {
        return ramCache.get(ramKey(id, queryStr, env, queryHeader, queryBody));
    }

    public synchronized void setByCache(String id, String queryStr, String env, String queryHeader, String queryBody, NetCacheModel model) {
        ramCache.put(ramKey(id, queryStr, env, queryHeader, queryBody), model);
    }

    public synchronized void removeByCache(List<String> ids) {
        ramCache.values().removeIf(model -> ids.contains(model.getId()));
    }

    /**
     * Drops the least used in-memory entries beyond the limit.
     */
    public synchronized void deleteRamSize() {
        Iterator<Map.Entry<String, NetCacheModel>> it = ramCache.entrySet().iterator();
        while (ramCache.size() > MAX_RAM_SIZE && it.hasNext()) {
            it.next();
            it.remove();
        }
    }

    public synchronized NetCacheModel query(String id, String queryStr, String env, String queryHeader, String queryBody) {
        try (Cursor c = getReadableDatabase().query(CACHE, null, KEY, key(id, queryStr, env, queryHeader, queryBody), null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            NetCacheModel model = new NetCacheModel();
            model.setId(c.getString(c.getColumnIndexOrThrow("id")));
            model.setQueryStr(c.getString(c.getColumnIndexOrThrow("query_str")));
            model.setEnv(c.getString(c.getColumnIndexOrThrow("env")));
            model.setQueryHeader(c.getString(c.getColumnIndexOrThrow("query_header")));
            model.setQueryBody(c.getString(c.getColumnIndexOrThrow("query_body")));
            model.setUrl(c.getString(c.getColumnIndexOrThrow("url")));
            model.setHeaders(c.getString(c.getColumnIndexOrThrow("headers")));
            model.setBody(c.getString(c.getColumnIndexOrThrow("body")));
            model.setMD5(c.getString(c.getColumnIndexOrThrow("md5")));
            model.setResponseUrl(c.getString(c.getColumnIndexOrThrow("response_url")));
            model.setResponseStatus(c.getInt(c.getColumnIndexOrThrow("response_status")));
            model.setResponseHeaders(c.getString(c.getColumnIndexOrThrow("response_headers")));
            model.setResponseBody(c.getString(c.getColumnIndexOrThrow("response_body")));
            model.setUpdateTime(c.getLong(c.getColumnIndexOrThrow("update_time")));
            return model;
        }
    }

    private static ContentValues cacheValues(String url, String headers, String body, String md5, String responseUrl,
                                             int responseStatus, String responseHeaders, String responseBody) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("headers", headers);
        values.put("body", body);
        values.put("md5", md5);
        values.put("response_url", responseUrl);
        values.put("response_status", responseStatus);
        values.put("response_headers", responseHeaders);
        values.put("response_body", responseBody);
        values.put("update_time", System.currentTimeMillis());
        return values;
    }

    private static ContentValues keyValues(ContentValues values, String id, String queryStr, String env, String queryHeader, String queryBody) {
        String[] key = key(id, queryStr, env, queryHeader, queryBody);
        values.put("id", key[0]);
        values.put("query_str", key[1]);
        values.put("env", key[2]);
        values.put("query_header", key[3]);
        values.put("query_body", key[4]);
        return values;
    }

    public synchronized void insert(String id, String queryStr, String queryHeader, String queryBody, String url, String env, String headers, String body,
                                    String md5, String responseUrl, int responseStatus, String responseHeaders, String responseBody) {
        ContentValues values = cacheValues(url, headers, body, md5, responseUrl, responseStatus, responseHeaders, responseBody);
        getWritableDatabase().insert(CACHE, null, keyValues(values, id, queryStr, env, queryHeader, queryBody));
    }

    public synchronized void update(String id, String queryStr, String queryHeader, String queryBody, String url, String env, String headers, String body,
                                    String md5, String responseUrl, int responseStatus, String responseHeaders, String responseBody) {
        ContentValues values = cacheValues(url, headers, body, md5, responseUrl, responseStatus, responseHeaders, responseBody);
        getWritableDatabase().update(CACHE, values, KEY, key(id, queryStr, env, queryHeader, queryBody));
    }

    /**
     * Drops the older half of the cached responses.
     */
    public synchronized void delete() {
        ramCache.clear();
        getWritableDatabase().execSQL("DELETE FROM " + CACHE + " WHERE rowid IN (SELECT rowid FROM " + CACHE
                + " ORDER BY update_time LIMIT (SELECT COUNT(*) / 2 FROM " + CACHE + "))");
    }

    public synchronized void delete(List<String> ids) {
        for (String id : ids) {
            getWritableDatabase().delete(CACHE, "id = ?", new String[]{id});
        }
    }

    public synchronized NetDataModel queryData(String id, String env, String queryStr, String queryHeader, String queryBody) {
        try (Cursor c = getReadableDatabase().query(DATA, null, KEY, key(id, queryStr, env, queryHeader, queryBody), null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            NetDataModel model = new NetDataModel();
            model.setId(c.getString(c.getColumnIndexOrThrow("id")));
            model.setEnv(c.getString(c.getColumnIndexOrThrow("env")));
            model.setQueryStr(c.getString(c.getColumnIndexOrThrow("query_str")));
            model.setQueryHeader(c.getString(c.getColumnIndexOrThrow("query_header")));
            model.setQueryBody(c.getString(c.getColumnIndexOrThrow("query_body")));
            model.setRequest(c.getInt(c.getColumnIndexOrThrow("request")));
            model.setBeat(c.getInt(c.getColumnIndexOrThrow("beat")));
            model.setTotal(c.getInt(c.getColumnIndexOrThrow("total")));
            return model;
        }
    }

    public synchronized void insertData(String id, String env, String queryStr, String queryHeader, String queryBody) {
        ContentValues values = new ContentValues();
        values.put("request", 0);
        values.put("beat", 0);
        values.put("total", 0);
        getWritableDatabase().insert(DATA, null, keyValues(values, id, queryStr, env, queryHeader, queryBody));
    }

    public synchronized void updateData(String id, String env, String queryStr, String queryHeader, String queryBody, int request, int beat, int total) {
        ContentValues values = new ContentValues();
        values.put("request", request);
        values.put("beat", beat);
        values.put("total", total);
        getWritableDatabase().update(DATA, values, KEY, key(id, queryStr, env, queryHeader, queryBody));
    }
}
