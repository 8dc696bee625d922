/*
 * Routes sync-related reads, writes and deletes to shared ReadManage, WriteManage, TableManage and
 * SqlManage instances through one lazily built facade instance. Entity operations get their
 * physical table from tableManage using the store and entity names. Sync-version operations always
 * target the fixed table "mds_model_sync_version". Positional arguments are turned into a string
 * array by convertArgs before they reach the read or write layer, except in select, which lets
 * parseSelectSql produce named SQL and parameters. Writes that receive a ModelContext set a sync
 * flag on it first.
 */
package com.milelio.shad.engine.mdrs.facade.impl;

import com.milelio.shad.engine.mdrs.core.meta.ModelContext;
import com.milelio.shad.engine.mdrs.core.meta.sql.ParseResult;
import com.milelio.shad.engine.mdrs.facade.SyncFacadeService;
import com.sunmi.max.mudskipper.enums.SyncStatusEnum;
import com.milelio.shad.engine.mdrs.manage.ReadManage;
import com.milelio.shad.engine.mdrs.manage.SqlManage;
import com.milelio.shad.engine.mdrs.manage.TableManage;
import com.milelio.shad.engine.mdrs.manage.WriteManage;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.jooq.Condition;
import org.jooq.impl.DSL;

public class SyncFacadeServiceImpl implements SyncFacadeService {

    /**
     * Null until the first getInstance call, which builds it.
     */
    private static SyncFacadeServiceImpl instance = null;

    private static final ReadManage readManage = ReadManage.getInstance();

    private static final WriteManage writeManage = WriteManage.getInstance();

    private static final TableManage tableManage = TableManage.getInstance();

    private static final SqlManage sqlManage = SqlManage.getInstance();

    public static SyncFacadeService getInstance() {
        if (instance == null) {
            // The lock is taken on the interface's class object. The inner null check stops two
            // threads that both saw null from each building an instance.
            synchronized (SyncFacadeService.class) {
                if (instance == null) {
                    instance = new SyncFacadeServiceImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public List<Map<String, Object>> select(String storeName, String sql, Object... objArrs){
        // The third and fourth arguments are passed as null and "select". The parse result then
        // supplies both the named SQL text and its bound parameters for selectBySql.
        ParseResult parseResult = sqlManage.parseSelectSql(storeName, sql, null, "select", objArrs);
        return readManage.selectBySql(parseResult.getNamedSql(), parseResult.getParams());
    }

    @Override
    public List<Map<String, Object>> selectSyncVer(String storeName, String sql, Object... objArrs){
        // Here the SQL goes to selectBySql exactly as given; only the arguments are converted to
        // strings.
        String[] strArrs = sqlManage.convertArgs(objArrs);
        return this.readManage.selectBySql(sql, strArrs);
    }

    @Override
    public List<Map<String, Object>> selectHistory(String storeName, String sql, Object... objArrs){

        // The caller's SQL is rewritten for the entity's migrate table before it runs, so the same
        // query text can read history data.
        String migrateStdSelectSql = sqlManage.replaceMigrateStdSelectSql(storeName, sql);

        String[] strArrs = sqlManage.convertArgs(objArrs);

        return this.readManage.selectBySql(migrateStdSelectSql, strArrs);
    }

    @Override
    public List<Map<String, Object>> insertBatch(String storeName, String entityName, ModelContext context, List<Map<String, Object>> itemList){
        String tableName = tableManage.getTableName(storeName, entityName);
        // A setter is called on context, so context must not be null. The flag travels with the
        // context into writeManage.insertBatch.
        context.setSyncSetTime(true);
        return writeManage.insertBatch(tableName, itemList, context);
    }

    @Override
    public List<Map<String, Object>> insertSyncVerBatch(String storeName,ModelContext context, List<Map<String, Object>> itemList){
        return this.writeManage.insertBatch("mds_model_sync_version", itemList, context);
    }

    @Override
    public int update(String storeName, String entityName, ModelContext context, Map<String, Object> item, String where, Object... objArrs){
        String tableName = tableManage.getTableName(storeName, entityName);
        String[] strArrs = sqlManage.convertArgs(objArrs);
        // context must be non-null, since it is flagged as sync data before the update is issued.
        context.setSyncData(true);
        return writeManage.update(tableName,item, where, strArrs, context);
    }

    @Override
    public int updateSyncVer(String storeName,Map<String, Object> item, String where, Object... objArrs){
        String[] strArrs = sqlManage.convertArgs(objArrs);
        // No context is passed for sync-version updates, unlike the entity update above.
        return writeManage.update("mds_model_sync_version", item, where, strArrs, null);
    }

    @Override
    public int updateHistory(String storeName, String entityName, ModelContext context, Map<String, Object> item, String where, Object... objArrs){
        // getMigrateTableName is used instead of getTableName, so this update hits the entity's
        // history table rather than its live one.
        String tableName = tableManage.getMigrateTableName(storeName, entityName);
        String[] strArrs = sqlManage.convertArgs(objArrs);
        context.setSyncData(true);
        return writeManage.update(tableName,item, where, strArrs, context);
    }

    @Override
    public int deleteByIds(String storeName, String entityName, List<?> ids){
        String tableName = tableManage.getTableName(storeName, entityName);
        // The delete matches every row whose id appears in the list.
        Condition condition = DSL.field("id").in(ids);
        return this.writeManage.deleteByCondition(tableName, condition, null);
    }
    @Override
    public int deleteByCreateTime(String storeName, String entityName, Timestamp createTime){
        String tableName = tableManage.getTableName(storeName, entityName);
        // A row is deleted only when both conditions hold: its update_time is below createTime in
        // epoch milliseconds, and its mds_sync_status equals the SYNCED code. For example, with
        // createTime at 5000 ms, a synced row updated at 4999 is removed, but one updated at 5000
        // is kept.
        Condition condition = DSL.field("update_time").lessThan(createTime.getTime()).and(DSL.field("mds_sync_status").eq(SyncStatusEnum.SYNCED.getCode()));
        return this.writeManage.deleteByCondition(tableName, condition, null);
    }

    @Override
    public int deleteSyncVerByIds(String storeName, List<?> ids){
        Condition condition = DSL.field("id").in(ids);
        return this.writeManage.deleteByCondition("mds_model_sync_version", condition, null);
    }

    @Override
    public int deleteSyncVerByStoreNameAndModelName(String storeName, String modelName){
        // Both store_name and model_name must match, so only the version rows of one model in one
        // store are removed.
        Condition condition = DSL.field("store_name").eq(storeName).and(DSL.field("model_name").eq(modelName));
        return this.writeManage.deleteByCondition("mds_model_sync_version", condition, null);
    }
}
