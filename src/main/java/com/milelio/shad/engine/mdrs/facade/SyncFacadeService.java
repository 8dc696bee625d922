/*
 * Declares the read, write and delete calls used for sync work against a store. They cover model
 * tables, sync-version records and history records; batch inserts return the inserted rows as
 * maps, and count-returning methods report affected rows.
 */
package com.milelio.shad.engine.mdrs.facade;

import com.milelio.shad.engine.mdrs.core.meta.ModelContext;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

public interface SyncFacadeService {

    List<Map<String, Object>> insertBatch(String storeName, String dbName, ModelContext modelDo, List<Map<String, Object>> list);

    /**
     * The row is chosen by idCondition, a SQL condition string whose placeholders are filled from
     * params in order.
     */
    int update(String storeName, String dbName, ModelContext modelDo, Map<String, Object> item, String idCondition, Object... params);

    /**
     * Rows are selected by comparing their creation time with ts; the comparison direction is set
     * by the implementation.
     */
    int deleteByCreateTime(String storeName, String modelName, Timestamp ts);

    List<Map<String, Object>> select(String storeName, String sql, Object... args);

    List<Map<String, Object>> insertSyncVerBatch(String storeName, ModelContext modelDo, List<Map<String, Object>> list);

    int updateSyncVer(String storeName, Map<String, Object> item, String idCondition, Object... params);

    int deleteSyncVerByIds(String storeName, List<?> ids);

    int deleteSyncVerByStoreNameAndModelName(String storeName, String modelName);

    List<Map<String, Object>> selectSyncVer(String storeName, String sql, Object... args);

    List<Map<String, Object>> selectHistory(String storeName, String sql, Object... args);

    /**
     * Same shape as update: item holds the new column values and idCondition with params picks the
     * target rows.
     */
    int updateHistory(String storeName, String dbName, ModelContext modelDo, Map<String, Object> item, String idCondition, Object... params);

    int deleteByIds(String storeName, String modelName, List<?> id);
}
