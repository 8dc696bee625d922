/*
 * Implements MdrsDataService by passing reads, writes and deletes to the SyncFacadeServiceImpl
 * singleton, and transaction calls to the TransactionService singleton. Most data calls are
 * wrapped in a performance session: the int handle from beginSession is closed in a finally block,
 * so it ends even when the facade throws. Write paths build a fresh ModelContext that carries a
 * sync status (SYNCED unless the caller supplies one), and insert paths also turn off id
 * generation. Version bookkeeping lives in the mds_model_sync_version table, keyed by store name,
 * table name and sharding value. updateLastVersion writes that row by selecting it and then
 * inserting or updating, and queryLastVersion reads it back.
 */
package com.milelio.shad.core.service;

import com.google.common.collect.Lists;
import com.milelio.shad.common.util.SignUtil;
import com.milelio.shad.engine.mdrs.core.meta.ModelContext;
import com.milelio.shad.engine.mdrs.facade.TransactionService;
import com.milelio.shad.engine.mdrs.facade.impl.SyncFacadeServiceImpl;
import com.sunmi.max.mudskipper.MdrsDataService;
import com.sunmi.max.mudskipper.enums.SyncStatusEnum;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

import static com.milelio.shad.engine.common.performance.MaxPerformanceHelper.beginSession;
import static com.milelio.shad.engine.common.performance.MaxPerformanceHelper.endSession;

/**
 * mdrs数据服务
 */
public class MdrsDataServiceImpl implements MdrsDataService {

    /**
     * Column key looked up in updateFieldMap by update and updateHistory. A non-null value there
     * replaces the default SYNCED status on the ModelContext, and the key also stays in the map,
     * so it is written as a column too.
     */
    private static final String MDS_SYNC_STATUS = "mds_sync_status";

    @Override
    public List<Map<String, Object>> select(String db, String env, String sql, Object... params) {
        // The handle must reach endSession. The finally block ensures this on both the return and
        // the exception path.
        int monitor = beginSession("MdrsDataServiceImpl#select: storeName=%s, sql=%s", db, sql);
        try {
            return SyncFacadeServiceImpl.getInstance().select(db, sql, params);
        } finally {
            endSession(monitor);
        }
    }

    /**
     * 根据db和sql查询历史mds表
     *
     * @param db     数据库
     * @param sql    sql
     * @param params sql 占位符参数
     */
    @Override
    public List<Map<String, Object>> selectHistory(String db, String env, String sql, Object... params) {
        int monitor = beginSession("MdrsDataServiceImpl#selectHistory: storeName=%s, sql=%s", db, sql);
        try {
            return SyncFacadeServiceImpl.getInstance().selectHistory(db, sql, params);
        } finally {
            endSession(monitor);
        }
    }

    /**
     * 批量插入已同步的数据
     *
     * @param db        数据库
     * @param tableName 表名
     * @param params    待插入数据
     */
    @Override
    public List<Map<String, Object>> insertBatch(String db, String env, String tableName, List<Map<String, Object>> params) {
        int monitor = beginSession("MdrsDataServiceImpl#insertBatch: storeName=%s, entityName=%s", db, tableName);
        try {
            ModelContext modelContext = new ModelContext();
            // Rows inserted here are stamped with the SYNCED code, and the context flag tells the
            // facade not to generate ids for them.
            modelContext.setSyncStatus(SyncStatusEnum.SYNCED.getCode());
            modelContext.setNeedGenerateId(false);
            return SyncFacadeServiceImpl.getInstance().insertBatch(db, tableName, modelContext, params);
        } finally {
            endSession(monitor);
        }
    }

    /**
     * 根据where条件更新数据
     *
     * @param db             数据库
     * @param env            环境
     * @param tableName      父表名
     * @param updateFieldMap 待更新字段
     * @param whereString    where条件
     * @param params         where 占位符替换为相应的值
     */
    @Override
    public int update(String db, String env, String tableName, Map<String, Object> updateFieldMap, String whereString, Object... params) {
        int monitor = beginSession("MdrsDataServiceImpl#update: storeName=%s, tableName=%s", db, tableName);
        try {
            ModelContext modelContext = new ModelContext();
            // Examples: a map {"mds_sync_status": 2, "name": "a"} gives status "2" through
            // toString, while a null map, an empty map or a null value under that key falls back
            // to the SYNCED code.
            if (MapUtils.isNotEmpty(updateFieldMap) && updateFieldMap.get(MDS_SYNC_STATUS) != null) {
                modelContext.setSyncStatus(updateFieldMap.get(MDS_SYNC_STATUS).toString());
            } else {
                modelContext.setSyncStatus(SyncStatusEnum.SYNCED.getCode());
            }
            return SyncFacadeServiceImpl.getInstance().update(db, tableName, modelContext, updateFieldMap, whereString, params);
        } finally {
            endSession(monitor);
        }
    }


    /**
     * 根据where条件更新历史数据
     *
     * @param db             数据库
     * @param env            环境
     * @param tableName      父表名
     * @param updateFieldMap 待更新字段
     * @param whereString    where条件
     * @param params         where 占位符替换为相应的值
     */
    @Override
    public int updateHistory(String db, String env, String tableName, Map<String, Object> updateFieldMap, String whereString, Object... params) {
        int monitor = beginSession("MdrsDataServiceImpl#updateHistory: storeName=%s, tableName=%s", db, tableName);
        try {
            ModelContext modelContext = new ModelContext();
            // Same status rule as update, but the result is sent to the facade's updateHistory
            // path.
            if (MapUtils.isNotEmpty(updateFieldMap) && updateFieldMap.get(MDS_SYNC_STATUS) != null) {
                modelContext.setSyncStatus(updateFieldMap.get(MDS_SYNC_STATUS).toString());
            } else {
                modelContext.setSyncStatus(SyncStatusEnum.SYNCED.getCode());
            }
            return SyncFacadeServiceImpl.getInstance().updateHistory(db, tableName, modelContext, updateFieldMap, whereString, params);
        } finally {
            endSession(monitor);
        }
    }

    /**
     * 根据表名和主键集合删除数据
     *
     * @param db        数据库
     * @param env       环境
     * @param tableName 表名
     * @param ids       主键集合
     */
    @Override
    public int deleteByIds(String db, String env, String tableName, List<Object> ids) {
        int monitor = beginSession("MdrsDataServiceImpl#deleteByIds: storeName=%s, entityName=%s", db, tableName);
        try {
            // The ids list is handed over unchanged. The returned count is whatever the facade
            // reports.
            return SyncFacadeServiceImpl.getInstance().deleteByIds(db, tableName, ids);
        } finally {
            endSession(monitor);
        }
    }

    @Override
    public String startTransaction(String db, String env) {
        // The returned id is the handle that commitTransaction and rollbackTransaction take later.
        // db and env are not passed on to TransactionService.
        return TransactionService.getInstance().startTransaction();
    }

    @Override
    public void commitTransaction(String db, String env, String transactionId) {
        TransactionService.getInstance().commitTransaction(transactionId);
    }

    @Override
    public void rollbackTransaction(String db, String env, String transactionId) {
        TransactionService.getInstance().rollbackTransaction(transactionId);
    }

    @Override
    public void updateLastVersion(String db, String env, String tableName, String shardingVal, Long version) {
        int monitor = beginSession("MdrsDataServiceImpl#updateLastVersion: storeName=%s, tableName=%s", db, tableName);
        try {
            // One map does double duty: it is the inserted row when no version record exists, and
            // the set of fields written when one does. The sharding key column is always written
            // as an empty string.
            Map<String, Object> updateFieldMap = new HashMap<>();
            updateFieldMap.put("store_name", db);
            updateFieldMap.put("model_name", tableName);
            updateFieldMap.put("mds_history_sharding_val", shardingVal);
            updateFieldMap.put("mds_history_sharding_key", "");
            updateFieldMap.put("mds_history_version", version);

            // This existence check uses the same three-column key as the update's where clause
            // below. The list order db, tableName, shardingVal must match the order of the three
            // placeholders.
            List<Map<String, Object>> queryData = SyncFacadeServiceImpl.getInstance().selectSyncVer(db,
                    "select mds_history_version from mds_model_sync_version where store_name=? and model_name=? and mds_history_sharding_val=?", Lists.newArrayList(
                            db,
                            tableName,
                            shardingVal));
            // No matching row means a single-row insert with the SYNCED status and no id
            // generation. Otherwise every row matching the key gets the new version.
            if (CollectionUtils.isEmpty(queryData)) {
                ModelContext modelContext = new ModelContext();
                modelContext.setSyncStatus(SyncStatusEnum.SYNCED.getCode());
                modelContext.setNeedGenerateId(false);
                SyncFacadeServiceImpl.getInstance().insertSyncVerBatch(db, modelContext, Lists.newArrayList(updateFieldMap));
            } else {
                SyncFacadeServiceImpl.getInstance().updateSyncVer(db, updateFieldMap, "store_name=? and model_name=? and mds_history_sharding_val=?", Lists
                        .newArrayList(db, tableName, shardingVal));
            }
        } finally {
            endSession(monitor);
        }
    }

    @Override
    public Long queryLastVersion(String db, String env, String tableName, String shardingVal) {
        int monitor = beginSession("MdrsDataServiceImpl#queryLastVersion: storeName=%s, tableName=%s", db, tableName);
        try {
            List<Map<String, Object>> queryData = SyncFacadeServiceImpl.getInstance().selectSyncVer(db, "select mds_history_version from mds_model_sync_version where store_name=? and model_name=? and mds_history_sharding_val=?", Lists
                    .newArrayList(db, tableName, shardingVal));
            // Example: with no row the method returns 0L. A row whose mds_history_version is 42,
            // as a number or as the string "42", goes through String.valueOf and parseLong and
            // yields 42. If that value is null, the text is "null" and parseLong throws
            // NumberFormatException. Only the first row is read.
            if (CollectionUtils.isEmpty(queryData)) {
                return 0L;
            } else {
                return Long.parseLong(String.valueOf(queryData.get(0).get("mds_history_version")));
            }
        } finally {
            endSession(monitor);
        }
    }


    @Override
    public String post(String serverDomain, String serverPath, String body) {
        return null;
    }

    @Override
    public String sign(String host, String body) {
        // Signing is done entirely by SignUtil with the host and body as given.
        return SignUtil.sign(host, body);
    }

    /**
     * 删除创建时间早于endTime的本地数据
     *
     * @param db        数据库
     * @param env       环境
     * @param tableName 表名
     * @param endTime   截止时间
     */
    @Override
    public int deleteLocalData(String db, String env, String tableName, long endTime) {
        // endTime is read as epoch milliseconds, because the java.sql.Timestamp constructor takes
        // that. Unlike the other data calls, this one opens no performance session.
        return SyncFacadeServiceImpl.getInstance().deleteByCreateTime(db, tableName, new Timestamp(endTime));
    }

}
