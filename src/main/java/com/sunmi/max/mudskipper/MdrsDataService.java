/*
 * Contract that a host supplies for local database access, transactions, sync-version bookkeeping,
 * data cleanup, HTTP posting and signing. JobManager.init passes one implementation both to the
 * data-service helper and to DataSyncServiceImpl, so every operation listed here goes through that
 * same object.
 */
package com.sunmi.max.mudskipper;

import java.util.List;
import java.util.Map;

/**
 * 本地数据库服务
 */
public interface MdrsDataService {
    // ---- TransactionService ----
    String startTransaction(String storeName, String modelDataEnv);

    void commitTransaction(String storeName, String modelEnv,String sql);

    void rollbackTransaction(String storeName, String modelEnv,String sql);

    // ---- HistoryDataService ----
    List<Map<String, Object>> selectHistory(String storeName, String modelDataEnv, String sql, Object... args);

    int updateHistory(String storeName, String modelDataEnv, String tableName, Map<String, Object> data, String whereClause, Object... args);

    // ---- InsertService ----
    List<Map<String, Object>> insertBatch(String storeName, String modelDataEnv, String tableName, List<Map<String, Object>> dataList);

    // ---- SyncStateService ----
    Long queryLastVersion(String storeName, String modelDataEnv, String tableName, String byColumn);

    /**
     * Keyed by the same store, environment, table and column as queryLastVersion.
     */
    void updateLastVersion(String storeName, String modelDataEnv, String tableName, String byColumn, Long version);


    int deleteByIds(String storeName, String modelDataEnv, String tableName, List<Object> ids);

    List<Map<String, Object>> select(String storeName, String modelDataEnv, String sql, Object... args);

    int update(String storeName, String modelDataEnv, String tableName, Map<String, Object> data, String whereClause, Object... args);

    /**
     * 清理本地数据
     */
    int deleteLocalData(String storeName, String modelDataEnv, String tableName, long csTime);

    String post(String url, String body, String requesterId);

    String sign(String sourceStr, String secret);
}
