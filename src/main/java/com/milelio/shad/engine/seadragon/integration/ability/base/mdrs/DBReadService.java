/*
 * A singleton over the shared read facade scopes every query to a tenant store. Each method joins
 * tntCode and storeCode with an underscore, so tenant "T1" and store "S2" address "T1_S2". The
 * SQL, paging and lookup arguments pass through unchanged, and the facade's result is returned as
 * is.
 */
package com.milelio.shad.engine.seadragon.integration.ability.base.mdrs;

import com.milelio.shad.engine.mdrs.core.request.Page;
import com.milelio.shad.engine.mdrs.facade.ReadFacadeService;
import com.milelio.shad.engine.mdrs.facade.impl.ReadFacadeServiceImpl;

import java.util.List;
import java.util.Map;

public class DBReadService {
    private static DBReadService instance;

    /**
     * Initialized with the class, so the facade exists before getInstance first returns.
     */
    private static ReadFacadeService readFacadeService = ReadFacadeServiceImpl.getInstance();

    public static DBReadService getInstance() {
        if (instance == null) {
            synchronized (DBReadService.class) {
                if (instance == null) {
                    instance = new DBReadService();
                }
            }
        }
        return instance;
    }


    public List<Map> select(String tntCode,String storeCode , String sql, Object... values) {

        return readFacadeService.select(tntCode + "_" +storeCode, sql, values);
    }


    public Map<String,Object> selectOne(String tntCode, String storeCode, String sql, Object... values) {

        return readFacadeService.selectOne(tntCode + "_" +storeCode, sql, values);
    }

    /**
     * current and pageSize go straight to the facade, which decides how pages are numbered and
     * bounded.
     */
    public Page<Map> selectPage(String tntCode, String storeCode, String sql,Integer current,Integer pageSize, Object... values) {

        return readFacadeService.selectPage(tntCode + "_" +storeCode, sql, current, pageSize, values);
    }

    public Map<String,Object> findById(String tntCode, String storeCode, String objectCode, Object id) {
         return readFacadeService.findById(tntCode + "_" +storeCode, objectCode, id);
    }

    public List<Map> findByIds(String tntCode, String storeCode, String objectCode, List<Object> idList,Integer limit,Long freshTimestamp) {
        return readFacadeService.findByIds(tntCode + "_" + storeCode,objectCode,idList,limit,freshTimestamp);
    }

    /**
     * In this convenience form the limit is the id count, so three ids give limit 3, and
     * freshTimestamp is 0L. A null idList throws NullPointerException from size() before the
     * facade is reached.
     */
    public List<Map> findByIds(String tntCode, String storeCode, String objectCode, List<Object> idList) {
        return readFacadeService.findByIds(tntCode + "_" + storeCode,objectCode,idList,idList.size(),0L);
    }

    public List<Map> findByField(String tntCode, String storeCode, String objectCode, String field,Object value,Integer limit,Long freshTimestamp) {
        return readFacadeService.findByField(tntCode + "_" + storeCode,objectCode,field,value,limit,freshTimestamp);
    }
    /**
     * Unlike findByField, this takes a list of values for the one field and forwards it unchanged,
     * along with limit and freshTimestamp.
     */
    public List<Map> findByFields(String tntCode, String storeCode, String objectCode, String field,List<Object> values,Integer limit,Long freshTimestamp) {
        return readFacadeService.findByFields(tntCode + "_" + storeCode,objectCode,field,values,limit,freshTimestamp);
    }

}
