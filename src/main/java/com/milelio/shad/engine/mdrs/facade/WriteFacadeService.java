package com.milelio.shad.engine.mdrs.facade;

import com.milelio.shad.engine.mdrs.core.request.ActionReq;

import java.util.List;
import java.util.Map;

/**
 * @desc: 写操作接口 创建 保存、更新和删除
 */
public interface WriteFacadeService {

    /**
     * 插入单条数据
     *
     * @param storeName
     * @param entityName
     * @param item
     * @return
     */
    Map<String, Object> insert(String storeName, String entityName, Map<String, Object> item);

    /**
     * 批量插入数据
     *
     * @param storeName
     * @param entityName
     * @param list
     * @return
     */
    List<Map<String, Object>> insertBatch(String storeName, String entityName, List<Map<String, Object>> list);

    /**
     * 保存单条数据
     *
     * @param storeName
     * @param entityName
     * @param item
     * @return
     */
    Map<String, Object> save(String storeName, String entityName, Map<String, Object> item);

    /***
     * 批量保存数据
     * @param storeName
     * @param entityName
     * @param list
     * @return
     */
    List<Map<String, Object>> saveBatch(String storeName, String entityName, List<Map<String, Object>> list);

    /***
     * 根据字段名保存单条数据
     * @param storeName
     * @param entityName
     * @param item
     * @return
     */
    Map<String, Object> saveByIndexName(String storeName, String entityName, Map<String, Object> item,
                                        String fieldName);

    /***
     * 根据索引名批量保存数据
     * @param storeName
     * @param entityName
     * @param list
     * @param indexName
     * @return
     */
    List<Map<String, Object>> saveBatchByIndexName(String storeName, String entityName,
                                                  List<Map<String, Object>> list, String indexName);

    /**
     * 更新单条数据
     *
     * @param storeName
     * @param entityName
     * @param item
     * @return
     */
    Boolean update(String storeName, String entityName, Map<String, Object> item);

    /**
     * 批量更新数据
     *
     * @param storeName
     * @param entityName
     * @param list
     * @return
     */
    Boolean updateBatch(String storeName, String entityName, List<Map<String, Object>> list);

    /**
     * 批量更新数据(返回数量)
     *
     * @param storeName
     * @param entityName
     * @param list
     * @return
     */
    Integer updateBatchOnCount(String storeName, String entityName, List<Map<String, Object>> list);

    /**
     * 更新单条数据(返回数量)
     *
     * @param storeName
     * @param entityName
     * @param item
     * @return
     */
    Long updateOnCount(String storeName, String entityName, Map<String, Object> item);

        /**
         * 删除单条数据
         *
         * @param storeName
         * @param entityName
         * @param id
         * @return
         */
    Boolean delete(String storeName, String entityName, Object id);

        /**
         * 批量删除数据
         *
         * @param storeName
         * @param entityName
         * @param ids
         * @return
         */
    Boolean deleteBatch(String storeName, String entityName, List<?> ids);

        /**
         * 删除单条数据(返回数量)
         *
         * @param storeName
         * @param entityName
         * @param id
         * @return
         */
    Long deleteOnCount(String storeName, String entityName, Object id);

    /**
     * 批量删除数据(返回数量)
     *
     * @param storeName
     * @param entityName
     * @param ids
     * @return
     */
    Long deleteBatchOnCount(String storeName, String entityName, List<?> ids);

    /**
     * Runs a caller-written update statement with positional parameters. The boolean form reports
     * success, and the count form returns the number of affected rows.
     */
    Boolean updateSql(String storeName, String sql, Object[] params);

    Integer updateSqlOnCount(String storeName, String sql, Object[] params);

    /**
     * Runs a caller-written delete statement with positional parameters. The boolean form reports
     * success, and the Long form returns the number of deleted rows.
     */
    Boolean deleteSql(String storeName, String sql, Object[] params);

    Long deleteSqlOnCount(String storeName, String sql, Object[] params);

    /**
     * 保存数据（开启事务）
     *
     * @param actions
     * @return
     */
    Boolean transactional(List<ActionReq> actions);
}
