/*
 * Keeps analytics events in a local SQLite table and uploads them in batches. track and fastTrack
 * go through save, which merges the super properties, the call's properties, action, time and a
 * data finger into one JSON event. save also writes a crash's text to a log file, inserts the row
 * and trims the table to the cache limit. flush does the uploads: it refreshes the remote config,
 * reads the oldest events in size-limited batches, reports them, then deletes the sent rows and
 * their files. A background loop repeats flush every config interval, and track and fastTrack
 * start it early.
 */
package com.sunmi.analytics.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.sunmi.analytics.EventLevel;
import com.sunmi.analytics.sdk.core.business.instantevent.InstantEventUtils;
import com.sunmi.analytics.sdk.log.SMLog;
import com.sunmi.analytics.sdk.network.api.ApiTool;
import com.sunmi.analytics.sdk.network.model.Constant;
import com.sunmi.analytics.sdk.network.model.rsp.RemoteConfigRsp;
import com.sunmi.analytics.sdk.util.CommonUtil;
import com.sunmi.analytics.sdk.util.ThreadManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The collection engine: events are kept in a local database and sent in batches to the APM
 * server, as often as its remote config says; crashes (fastTrack) are sent at once. The remote
 * config can switch the SDK off, blacklist events and limit batches; the server's flow control
 * pauses sending until its reset time has passed.
 */
public class DataAPI {

    public static final String VERSION = "1.0.0";

    /**
     * Written only inside the class lock and read without it in sharedInstance; volatile makes the
     * fully built engine visible to those readers.
     */
    private static volatile DataAPI instance;
    /**
     * Has no context and no store, so save always returns false and nothing is kept or sent.
     */
    private static final DataAPI DISABLED = new DataAPI(null, null);

    private final Context context;
    /**
     * Replaced when startWithConfigOptions is called again; save and flush read it on each use.
     */
    private volatile SAConfigOptions options;
    private final EventStore store;
    /**
     * Guarded by its own monitor and merged into every saved event before the call's own
     * properties.
     */
    private final JSONObject superProperties = new JSONObject();
    /**
     * Replaced only by flush after a successful fetch, so the values of RemoteConfigRsp(null)
     * apply until the first fetch.
     */
    private volatile RemoteConfigRsp remoteConfig = new RemoteConfigRsp(null);

    private DataAPI(Context context, SAConfigOptions options) {
        this.context = context;
        this.options = options;
        this.store = context == null ? null : new EventStore(context);
    }

    /**
     * Starts the engine once; a later call gives the running one the new options.
     */
    public static DataAPI startWithConfigOptions(Context context, SAConfigOptions options) {
        // The lock makes concurrent first calls create one engine and start one flush loop.
        synchronized (DataAPI.class) {
            SMLog.enableLog(options.logEnabled);
            if (instance == null) {
                instance = new DataAPI(context.getApplicationContext(), options);
                ThreadManager.get().start(instance::flushLoop);
            } else {
                // A running engine keeps its store and remote config; the new context is ignored
                // and only the options change.
                instance.options = options;
            }
        }
        return instance;
    }

    /**
     * Before start, an engine that drops everything.
     */
    public static DataAPI sharedInstance() {
        DataAPI api = instance;
        return api == null ? DISABLED : api;
    }

    public void registerSuperProperties(JSONObject properties) {
        if (properties == null) {
            return;
        }
        // Uses the same lock as the copy in save, so an event sees either all or none of one
        // registration. A key already present is overwritten.
        synchronized (superProperties) {
            for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                try {
                    superProperties.put(key, properties.opt(key));
                } catch (Exception e) {
                    SMLog.printStackTrace(e);
                }
            }
        }
    }

    public void track(String action, JSONObject properties) {
        // Counts every stored row. With a bulk threshold of 50, the save that brings the table to
        // 50 or more rows starts a flush on another thread.
        if (save(action, properties) && store.count() >= remoteConfig.getBulkThreshold()) {
            ThreadManager.get().start(this::flush);
        }
    }

    /**
     * Saves the event and sends it at once.
     */
    public void fastTrack(String action, JSONObject properties) {
        if (save(action, properties)) {
            ThreadManager.get().start(this::flush);
        }
    }

    private boolean save(String action, JSONObject properties) {
        if (store == null || TextUtils.isEmpty(action) || remoteConfig.isDisableSDK() || isBlacklisted(action)) {
            return false;
        }
        try {
            JSONObject event;
            synchronized (superProperties) {
                // Copied through its text so the event never shares objects with the super
                // properties. The call's properties then override them, and action and time
                // override both.
                event = new JSONObject(superProperties.toString());
            }
            if (properties != null) {
                for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    event.put(key, properties.opt(key));
                }
            }
            long time = System.currentTimeMillis();
            event.put("action", action);
            event.put("time", time);
            // A data_finger supplied by the caller is kept; otherwise it is computed from the
            // event, which by now includes action and time.
            if (TextUtils.isEmpty(event.optString("data_finger"))) {
                event.put("data_finger", InstantEventUtils.getDataFinger(event));
            }
            // The level comes from the call's raw properties, not from the merged event.
            int level = InstantEventUtils.getDataLevel(properties);
            JSONArray attachments = new JSONArray();
            String value = event.optString("action_value");
            // A crash keeps its full text as a file too; it goes with the report as the gzip attachment.
            if (level == EventLevel.LEVEL_0.level && !TextUtils.isEmpty(value)) {
                // Named from the action, the save time and a unique id, so two crashes of one
                // action in the same millisecond do not collide.
                File file = new File(CommonUtil.getLogPath(context), action + "_" + time + "_" + CommonUtil.getUniqueId() + ".txt");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(value.getBytes(StandardCharsets.UTF_8));
                }
                // The path is stored with the row; read puts it in the upload, and flush deletes
                // the file after a successful report.
                attachments.put(file.getAbsolutePath());
            }
            store.insert(action, event.toString(), level, attachments.toString());
            // Trims after every insert to the smaller of the two limits. Example: a local
            // maxCacheSize of 10000000 and a remote cacheThreshold of 5000000 keep at most 5000000
            // of stored event text. This can drop the event just inserted when no other row has as
            // high a level.
            store.trim(Math.min(options.maxCacheSize, remoteConfig.getCacheThreshold()));
            return true;
        } catch (Exception e) {
            SMLog.printStackTrace(e);
            return false;
        }
    }

    private boolean isBlacklisted(String action) {
        String[] blacklist = remoteConfig.getEventBlacklist();
        // Exact, case-sensitive match on the action name.
        return blacklist != null && Arrays.asList(blacklist).contains(action);
    }

    private void flushLoop() {
        flush();
        // Reschedules itself after each pass and waits at least 100 ms. The interval is read after
        // flush, so a freshly fetched config sets the next wait.
        ThreadManager.get().startDelay(this::flushLoop, Math.max(100L, remoteConfig.getInterval()));
    }

    /**
     * Refreshes the remote config, then sends the stored events batch after batch until none is
     * left, a batch fails `retry` times, or flow control stops it.
     */
    synchronized void flush() {
        // Asked for again once per send interval, or at once when a report reply says so.
        RemoteConfigRsp rsp = ApiTool.i().getRemoteConfig(options.serverUrl, options.tokenHost, VERSION,
                remoteConfig.getInterval(), false);
        // A failed fetch keeps the previous config. flush is synchronized, so the loop and
        // triggered flushes run one after another and never upload the same rows at the same time.
        if (rsp != null) {
            remoteConfig = rsp;
            // Logs stay on only if they are enabled locally and not switched off by the remote
            // debug flag.
            SMLog.enableLog(options.logEnabled && !rsp.isDisableDebugMode());
        }
        RemoteConfigRsp config = remoteConfig;
        if (config.isDisableSDK() || (config.isOnlyWifi() && !isWifi())) {
            // Events stay stored while the SDK is disabled, or while Wi-Fi is required and absent.
            return;
        }
        if (config.getEventBlacklist() != null) {
            // Also purges rows that were saved before their action was blacklisted.
            store.deleteActions(config.getEventBlacklist());
        }
        // Example: flowThreshold 200000 and textThreshold 500000 give 200000 per batch; a
        // flowThreshold of 0 or less leaves 500000.
        long maxBytes = config.getFlowThreshold() > 0 ? Math.min(config.getFlowThreshold(), config.getTextThreshold())
                : config.getTextThreshold();
        int failures = 0;
        // Checked before each batch, so flow control that starts mid-pass stops the next upload.
        while (!isFlowControlled()) {
            Batch batch = store.read(maxBytes, config.getAttachmentsThreshold());
            if (batch == null) {
                return;
            }
            String sent = ApiTool.i().reportLogData(context, options.serverUrl, options.tokenHost,
                    batch.eventsData, batch.levels, VERSION);
            if (TextUtils.isEmpty(sent)) {
                // The batch stays stored and is read again on the next turn of the loop. A retry
                // of 3 stops after three failures in a row, and a retry of 0 or less still stops
                // after one.
                if (++failures >= Math.max(1, config.getRetry())) {
                    return;
                }
                continue;
            }
            // Reset so that only consecutive failures count.
            failures = 0;
            store.delete(batch.ids);
            // Deletes every attachment file of the sent rows, including any that read left out of
            // the upload because of the attachment limit.
            for (String path : batch.files) {
                new File(path).delete();
            }
        }
    }

    /**
     * True while the server's flow limit is spent: from the refusal until flowResetTime ms later.
     */
    private static boolean isFlowControlled() {
        // Zero or less means no refusal is recorded.
        if (Constant.startRecordTime <= 0) {
            return false;
        }
        if (System.currentTimeMillis() - Constant.startRecordTime < Constant.flowResetTime) {
            return true;
        }
        // Example: flowResetTime 60000 and a refusal at T block uploads until T+60000. After that
        // the mark is cleared, so later checks return at once.
        Constant.startRecordTime = 0;
        return false;
    }

    private boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No connectivity service or no active network counts as not Wi-Fi, so an only-Wi-Fi
        // config holds events back.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * One upload: ids and files are what flush deletes on success, and eventsData and levels are
     * what it sends, all in row order.
     */
    private static class Batch {
        final List<Long> ids = new ArrayList<>();
        final List<String> files = new ArrayList<>();
        String[] eventsData;
        int[] levels;
    }

    /**
     * The events not yet sent, one row each.
     */
    private static class EventStore extends SQLiteOpenHelper {

        EventStore(Context context) {
            // Every method below is synchronized on this store, so insert, trim, read and delete
            // never interleave between threads.
            super(context, "sm_analytics.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, action TEXT, data TEXT,"
                    + " level INTEGER, attachments TEXT, created_at INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        synchronized void insert(String action, String data, int level, String attachments) {
            ContentValues values = new ContentValues();
            values.put("action", action);
            values.put("data", data);
            values.put("level", level);
            values.put("attachments", attachments);
            values.put("created_at", System.currentTimeMillis());
            getWritableDatabase().insert("events", null, values);
        }

        synchronized long count() {
            try (Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM events", null)) {
                return c.moveToFirst() ? c.getLong(0) : 0;
            }
        }

        /**
         * Drops the least severe, oldest events while the stored data is over maxBytes.
         */
        synchronized void trim(long maxBytes) {
            SQLiteDatabase db = getWritableDatabase();
            while (true) {
                // TOTAL gives 0 on an empty table, and LENGTH counts characters of the text, not
                // UTF-8 bytes.
                try (Cursor c = db.rawQuery("SELECT TOTAL(LENGTH(data)) FROM events", null)) {
                    if (!c.moveToFirst() || c.getLong(0) <= maxBytes) {
                        return;
                    }
                }
                // Deletes one row per pass: the highest level first, and the oldest row within
                // that level. Example: with maxBytes 1000 and 1200 stored, rows go one by one
                // until at most 1000 remain.
                db.execSQL("DELETE FROM events WHERE _id IN (SELECT _id FROM events ORDER BY level DESC, _id ASC LIMIT 1)");
            }
        }

        synchronized void deleteActions(String[] actions) {
            for (String action : actions) {
                getWritableDatabase().delete("events", "action = ?", new String[]{action});
            }
        }

        synchronized void delete(List<Long> ids) {
            SQLiteDatabase db = getWritableDatabase();
            for (Long id : ids) {
                db.delete("events", "_id = ?", new String[]{String.valueOf(id)});
            }
        }

        /**
         * The oldest events up to maxBytes of JSON (at least one), with their attachments up to
         * maxAttachmentBytes; null when none is stored.
         */
        synchronized Batch read(long maxBytes, long maxAttachmentBytes) {
            Batch batch = new Batch();
            StringBuilder json = new StringBuilder("[");
            List<Integer> levels = new ArrayList<>();
            JSONArray attachments = new JSONArray();
            long bytes = 0;
            long attachmentBytes = 0;
            // Oldest first, in insert order.
            try (Cursor c = getReadableDatabase().rawQuery("SELECT _id, data, level, attachments FROM events ORDER BY _id", null)) {
                while (c.moveToNext()) {
                    String data = c.getString(1);
                    long size = data.getBytes(StandardCharsets.UTF_8).length;
                    // The first row is always taken, so one event bigger than maxBytes still goes
                    // alone. Example: maxBytes 1000 and rows of 600, 300 and 200 bytes give a
                    // batch of the first two.
                    if (!batch.ids.isEmpty() && bytes + size > maxBytes) {
                        break;
                    }
                    bytes += size;
                    batch.ids.add(c.getLong(0));
                    levels.add(c.getInt(2));
                    json.append(json.length() > 1 ? "," : "").append(data);
                    JSONArray files = new JSONArray(c.getString(3));
                    for (int i = 0; i < files.length(); i++) {
                        String path = files.getString(i);
                        // Every path is kept for deletion, even when its file is not uploaded.
                        batch.files.add(path);
                        long length = new File(path).length();
                        // A file that does not fit is skipped, but a later smaller one may still
                        // fit; a missing file has length 0.
                        if (attachmentBytes + length <= maxAttachmentBytes) {
                            attachmentBytes += length;
                            attachments.put(path);
                        }
                    }
                }
            } catch (Exception e) {
                // An error stops reading; the rows gathered before it are still returned.
                SMLog.printStackTrace(e);
            }
            if (batch.ids.isEmpty()) {
                return null;
            }
            StringBuilder ids = new StringBuilder();
            for (Long id : batch.ids) {
                ids.append(ids.length() > 0 ? "," : "").append(id);
            }
            batch.levels = new int[levels.size()];
            for (int i = 0; i < levels.size(); i++) {
                batch.levels[i] = levels.get(i);
            }
            // Example: rows 3, 4 and 5 give "3,4,5", their events as one JSON array, "0", and the
            // uploaded attachment paths as a JSON array.
            batch.eventsData = new String[]{ids.toString(), json.append("]").toString(), "0", attachments.toString()};
            return batch;
        }
    }
}
