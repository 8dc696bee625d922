/*
 * A singleton facade for writes routes every insert, save, update and delete to the store key
 * tntCode + "_" + storeCode. Row methods take an object code with a data map or an id. SQL methods
 * take a statement with bind values. Batch methods hand a whole list over in one call. Methods
 * ending in OnCount return the facade's numeric result (Integer or Long), where their plain
 * counterparts return Boolean.
 */
package com.milelio.shad.engine.seadragon.integration.ability.base.mdrs;

import com.milelio.shad.engine.mdrs.facade.WriteFacadeService;
import com.milelio.shad.engine.mdrs.facade.impl.WriteFacadeServiceImpl;

import java.util.List;
import java.util.Map;

public class DBWriteService {
    private static volatile DBWriteService instance;

    /**
     * Null until getInstance first runs, so calls must go through an instance that getInstance
     * returned.
     */
    private static WriteFacadeService writeFacadeService;

    public static DBWriteService getInstance() {
        if (instance == null) {
            synchronized (DBWriteService.class) {
                if (instance == null) {
                    // Assigned before instance is published, so any thread that sees a non-null
                    // instance also sees this field set.
                    writeFacadeService = WriteFacadeServiceImpl.getInstance();
                    instance = new DBWriteService();
                }
            }
        }
        return instance;
    }

    public Boolean deleteSql(String tntCode,String storeCode,String sql, Object... values){
        return writeFacadeService.deleteSql(tntCode + "_" + storeCode, sql, values);
    }

    public Boolean updateSql(String tntCode, String storeCode, String sql, Object... values) {
        return writeFacadeService.updateSql(tntCode + "_" + storeCode, sql, values);
    }

    /**
     * Same call shape as updateSql, but returns the facade's Integer result instead of a Boolean.
     */
    public Integer updateSqlOnCount(String tntCode, String storeCode, String sql, Object... values) {
        return writeFacadeService.updateSqlOnCount(tntCode + "_" + storeCode, sql, values);
    }


    public Map<String,Object> insert(String tntCode,String storeCode,String objectCode,Map<String,Object> data){
            return writeFacadeService.insert(tntCode + "_" + storeCode, objectCode, data);
    }

    public Map<String,Object> save(String tntCode, String storeCode, String objectCode, Map<String,Object> data){
        return writeFacadeService.save(tntCode + "_" + storeCode, objectCode, data);
    }

    /**
     * indexName is forwarded unchanged alongside the data map; save is the same call without it.
     */
    public Map<String,Object> saveByIndexName(String tntCode, String storeCode, String objectCode, Map<String,Object> data,String indexName) {
        return writeFacadeService.saveByIndexName(tntCode + "_" + storeCode, objectCode, data, indexName);
    }

    public Boolean update(String tntCode, String storeCode, String objectCode, Map<String,Object> data) {

            return writeFacadeService.update(tntCode + "_" + storeCode, objectCode, data);
    }

    public Boolean delete(String tntCode, String storeCode, String objectCode, Object id) {
            return writeFacadeService.delete(tntCode + "_" + storeCode, objectCode, id);
    }

    /**
     * Returns Long where updateSqlOnCount returns Integer, matching the facade's own return types.
     */
    public Long deleteSqlOnCount(String tntCode, String storeCode, String sql, Object... values) {

            return writeFacadeService.deleteSqlOnCount(tntCode + "_" + storeCode, sql, values);
    }

    /**
     * The list goes to the facade in a single call with no splitting or per-item work here, so an
     * empty or null list reaches the facade unchanged.
     */
    public List<Map<String,Object>> insertBatch(String tntCode, String storeCode, String objectCode, List<Map<String,Object>> dataList) {
        return writeFacadeService.insertBatch(tntCode + "_" + storeCode, objectCode, dataList);
    }

    public List<Map<String,Object>> saveBatch(String tntCode, String storeCode, String objectCode,List<Map<String,Object>> dataList){
        return writeFacadeService.saveBatch(tntCode + "_" + storeCode, objectCode, dataList);
    }

    public List<Map<String,Object>> saveBatchByIndexName(String tntCode, String storeCode, String objectCode,List<Map<String,Object>> dataList,String indexName){
        return writeFacadeService.saveBatchByIndexName(tntCode + "_" + storeCode, objectCode, dataList, indexName);
    }

    public Boolean updateBatch(String tntCode, String storeCode, String objectCode, List<Map<String,Object>> dataList) {



            return writeFacadeService.updateBatch(tntCode + "_" + storeCode, objectCode, dataList);
    }

    /**
     * Batch counterpart of updateSqlOnCount: it returns the facade's Integer result for the whole
     * list rather than the Boolean of updateBatch.
     */
    public Integer updateBatchOnCount(String tntCode, String storeCode, String objectCode, List<Map<String,Object>> dataList) {
        return writeFacadeService.updateBatchOnCount(tntCode + "_" + storeCode, objectCode, dataList);
    }

    public Boolean deleteBatch(String tntCode, String storeCode, String objectCode, List<Object> idList) {
        return writeFacadeService.deleteBatch(tntCode + "_" + storeCode, objectCode, idList);
    }

    public Long deleteBatchOnCount(String tntCode, String storeCode, String objectCode,List<Object> idList) {
        return writeFacadeService.deleteBatchOnCount(tntCode + "_" + storeCode, objectCode, idList);
    }
}
