package com.milelio.shad.engine.mdrs.facade;

import com.milelio.shad.engine.mdrs.core.request.Page;

import java.util.List;
import java.util.Map;

/**
 * @desc:读接口 提供单主键读、批量主键读、字段等值读取外，同时支持标准查询、SQL查询和分页查询
 */
public interface ReadFacadeService {

    /**
     * 根据Id从单表中获取数据
     *
     * @param storeName
     * @param entityName
     * @param id
     * @return
     */
    Map findById(String storeName, String entityName, Object id);

    /**
     * 根据Id列表从单表中批量获取数据
     *
     * @param storeName
     * @param entityName
     * @param ids
     * @param limt
     * @param offset
     * @return
     */
    List<Map> findByIds(String storeName, String entityName, List<?> ids, Integer limt, Long offset);

    /**
     * 根据字段名获取数据
     *
     * @param storeName
     * @param entityName
     * @param fieldName
     * @param field
     * @param limt
     * @param offset
     * @return
     */
    List<Map> findByField(String storeName, String entityName, String fieldName, Object field, Integer limt, Long offset);

    /**
     * 根据字段名列表批量获取数据
     *
     * @param storeName
     * @param entityName
     * @param fieldName
     * @param fields
     * @param limt
     * @param offset
     * @return
     */
    List<Map> findByFields(String storeName, String entityName, String fieldName, List<?> fields, Integer limt, Long offset);

    /**
     * 标准查询，返回单条记录
     *
     * @param storeName
     * @param sql
     * @param params
     * @return
     */
    Map selectOne(String storeName, String sql, Object... params);

    /**
     * 标准查询，返回多条记录
     *
     * @param storeName
     * @param sql
     * @param params
     * @return
     */
    List<Map> select(String storeName, String sql, Object... params);

    /**
     * 标准查询，返回多条记录，并分页
     *
     * @param storeName
     * @param sql
     * @param pageNumber
     * @param pageSize
     * @param params
     * @return
     */
    Page<Map> selectPage(String storeName, String sql, Integer pageNumber, Integer pageSize, Object... params);


}
