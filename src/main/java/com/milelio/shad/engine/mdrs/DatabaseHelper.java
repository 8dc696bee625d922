/*
 * Opens one app-wide SQLite database through SQLiteOpenHelper and shares its handle statically:
 * init opens it once, getInstance hands it out, and deleteDatabase closes and deletes the file,
 * then reopens it and recreates the tables from MetaDataConstants.DDL_LIST plus two model tables.
 * onCreate and onUpgrade make no schema, so tables come only from DDL run elsewhere or by
 * deleteDatabase. Until init runs, getInstance returns null.
 */
package com.milelio.shad.engine.mdrs;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.milelio.shad.engine.common.utils.LogUtil;
import com.milelio.shad.engine.mdrs.core.meta.sql.MetaDataConstants;
import com.milelio.shad.engine.mdrs.manage.SnowflakeIdWorker;

import org.apache.commons.lang3.StringUtils;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Kept so deleteDatabase can reopen the file through the same helper.
     */
    private static DatabaseHelper databaseHelper;
    /**
     * Shared handle; null means init has not run, and init uses it as its run-once guard.
     */
    private static SQLiteDatabase sqLiteDatabase;
    public static String dbName;

    private DatabaseHelper(Context context) {
        // The super constructor reads the static dbName, which is why init assigns it before
        // constructing; the version is fixed at 1, so onUpgrade is not triggered.
        super(context, dbName, null, 1);
        openDatabase();
    }

    private void openDatabase() {
        sqLiteDatabase = getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select sqlite_version() AS sqlite_version", null);
        if (cursor != null && cursor.moveToFirst()) {
            String version = cursor.getString(cursor.getColumnIndex("sqlite_version"));
            LogUtil.debug(DatabaseHelper.class.getName(),"sqlite version ======>"+version);
        }
        // These settings belong to the connection, so they are applied again whenever
        // deleteDatabase reopens; cache_size of 10000 pages at 4096 bytes each allows about 40 MB
        // of page cache, and synchronous NORMAL syncs to disk less often than FULL.
        sqLiteDatabase.execSQL("PRAGMA page_size = 4096;");
        sqLiteDatabase.execSQL("PRAGMA cache_size = 10000;");
        sqLiteDatabase.execSQL("PRAGMA synchronous = NORMAL;");
    }

    public static void init(Context context, String dbName) {
        // Locking the class keeps two threads from both building a helper; once the handle exists,
        // later calls do nothing, including ones with a different dbName.
        synchronized (DatabaseHelper.class) {
            if (sqLiteDatabase == null) {
                DatabaseHelper.dbName = dbName;
                databaseHelper = new DatabaseHelper(context);
                // start seconds of the SHAD
                SnowflakeIdWorker.getInstance().setShadStartTime(System.currentTimeMillis() / 1000L);
            }
        }
    }

    /**
     * Null before init; openDatabase reassigns this field, so after deleteDatabase it returns the
     * reopened handle.
     */
    public static SQLiteDatabase getInstance() {
        return sqLiteDatabase;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        System.out.println("===================== DatabaseHelper onCreate =====================");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Each failed check logs a warning and returns false before anything is touched.
     */
    public static boolean deleteDatabase(Context context) {
        if (context == null) {
            Log.w(DatabaseHelper.class.getName(), "SHAD::Application context is null.");
            return false;
        }
        if (sqLiteDatabase == null) {
            Log.w(DatabaseHelper.class.getName(), "SHAD::Database context is null.");
            return false;
        }
        if (StringUtils.isBlank(dbName)) {
            Log.w(DatabaseHelper.class.getName(), "SHAD::Database name is blank.");
            return false;
        }
        // The open connection is closed before the file is removed; an already closed handle goes
        // straight to deletion.
        if (sqLiteDatabase.isOpen()) {
            try {
                sqLiteDatabase.close();
            } catch (Exception e) {
                Log.w(DatabaseHelper.class.getName(), "SHAD::Failed to close the database.", e);
                return false;
            }
        }
        if (!context.deleteDatabase(dbName)) {
            Log.e(DatabaseHelper.class.getName(), "SHAD::Failed to delete the database.");
            return false;
        }

        //  re-init all table.
        databaseHelper.openDatabase();
        // DDL_LIST runs first, in list order, on the fresh file; any SQLException from execSQL
        // propagates out instead of returning false.
        for (String ddl : MetaDataConstants.DDL_LIST) {
            DatabaseHelper.getInstance().execSQL(ddl);
            Log.d(DatabaseHelper.class.getName(), "SHAD::Re-Init ddl::::::::::::::::::::::::::::::::\n" + ddl);
        }
        // The "if not exists" skips this table if DDL_LIST already made one by that name; SQLite
        // accepts the backticks and declared types such as varchar(64) and json without enforcing
        // lengths, and the UNIQUE key rejects a second row with the same env, store_name and name.
        DatabaseHelper.getInstance().execSQL("CREATE TABLE if not exists `mds_model` (\n  `id` integer primary key autoincrement,\n  `create_time` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,\n  `update_time` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,\n  `mds_history_version` bigint DEFAULT NULL,\n  `name` varchar(64) DEFAULT '',\n  `name_zh` varchar(64) DEFAULT '',\n  `description` varchar(128) DEFAULT '',\n  `env` varchar(64) DEFAULT '',\n  `store_name` varchar(128) DEFAULT '',\n  `schema` varchar(128) DEFAULT '',\n  `field` json DEFAULT NULL,\n  `indexes` json DEFAULT NULL,\n  `key` varchar(128) DEFAULT '',\n  `model_constraint` json DEFAULT NULL,\n  `table_name` varchar(64) DEFAULT '',\n  UNIQUE  (`env`, `store_name`, `name`)\n)");
        Log.d(DatabaseHelper.class.getName(), "SHAD::Re-Init ddl::::::::::::::::::::::::::::::::\nCREATE TABLE if not exists `mds_model` (\n  `id` integer primary key autoincrement,\n  `create_time` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,\n  `update_time` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,\n  `mds_history_version` bigint DEFAULT NULL,\n  `name` varchar(64) DEFAULT '',\n  `name_zh` varchar(64) DEFAULT '',\n  `description` varchar(128) DEFAULT '',\n  `env` varchar(64) DEFAULT '',\n  `store_name` varchar(128) DEFAULT '',\n  `schema` varchar(128) DEFAULT '',\n  `field` json DEFAULT NULL,\n  `indexes` json DEFAULT NULL,\n  `key` varchar(128) DEFAULT '',\n  `model_constraint` json DEFAULT NULL,\n  `table_name` varchar(64) DEFAULT '',\n  UNIQUE  (`env`, `store_name`, `name`)\n)");
        // Uniqueness here spans seven columns, so one row per env, store_name, source and target
        // store and entity, and field_relations_code.
        DatabaseHelper.getInstance().execSQL("CREATE TABLE if not exists `mds_model_relation` (\n  `id` integer primary key autoincrement,\n  `create_time` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,\n  `update_time` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,\n  `mds_history_version` bigint DEFAULT NULL,\n  `name` varchar(64) DEFAULT '',\n  `name_zh` varchar(64) DEFAULT '',\n  `env` varchar(64) DEFAULT '',\n  `store_name` varchar(128) DEFAULT '',\n  `source_store_name` varchar(128) DEFAULT '',\n  `source_entity_name` varchar(64) DEFAULT '',\n  `target_store_name` varchar(128) DEFAULT '',\n  `target_entity_name` varchar(64) DEFAULT '',\n  `field_relations_code` varchar(64) DEFAULT '',\n  `field_relations` json DEFAULT NULL,\n  `indexes` json DEFAULT NULL,\n  `type` varchar(64) DEFAULT '',\n  `delete_data_mode` int DEFAULT NULL,\n  `description` varchar(128) DEFAULT '',\n  UNIQUE  (`env`, `store_name`, `source_store_name`, `source_entity_name`, `target_store_name`, `target_entity_name`, `field_relations_code`)\n)");
        Log.d(DatabaseHelper.class.getName(), "SHAD::Re-Init ddl::::::::::::::::::::::::::::::::\nCREATE TABLE if not exists `mds_model_relation` (\n  `id` integer primary key autoincrement,\n  `create_time` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,\n  `update_time` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,\n  `mds_history_version` bigint DEFAULT NULL,\n  `name` varchar(64) DEFAULT '',\n  `name_zh` varchar(64) DEFAULT '',\n  `env` varchar(64) DEFAULT '',\n  `store_name` varchar(128) DEFAULT '',\n  `source_store_name` varchar(128) DEFAULT '',\n  `source_entity_name` varchar(64) DEFAULT '',\n  `target_store_name` varchar(128) DEFAULT '',\n  `target_entity_name` varchar(64) DEFAULT '',\n  `field_relations_code` varchar(64) DEFAULT '',\n  `field_relations` json DEFAULT NULL,\n  `indexes` json DEFAULT NULL,\n  `type` varchar(64) DEFAULT '',\n  `delete_data_mode` int DEFAULT NULL,\n  `description` varchar(128) DEFAULT '',\n  UNIQUE  (`env`, `store_name`, `source_store_name`, `source_entity_name`, `target_store_name`, `target_entity_name`, `field_relations_code`)\n)");
        // True only once the file has been deleted and every table recreated.
        return true;
    }
}
