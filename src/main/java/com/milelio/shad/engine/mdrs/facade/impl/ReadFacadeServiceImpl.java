/*
 * Serves the read facade. It resolves a store and entity to a table, runs the key, field or SQL
 * query through ReadManage, and then post-processes each row with resultFilter. resultFilter drops
 * history-version columns and reshapes values by the model's field types. Currency fields become
 * an amount/currency map, and boolean fields stored as Long become true or false. SQL queries go
 * through SqlManage.parseSelectSql first, which supplies the named SQL, the parameter list and the
 * field-type map that the filter uses. Paging runs a count query before fetching the page rows.
 */
package com.milelio.shad.engine.mdrs.facade.impl;

import com.milelio.shad.engine.mdrs.constant.CommonConstants;
import com.milelio.shad.engine.mdrs.core.meta.dm.Field;
import com.milelio.shad.engine.mdrs.core.meta.dm.ModelDo;
import com.milelio.shad.engine.mdrs.core.meta.enums.FieldTypeEnum;
import com.milelio.shad.engine.mdrs.core.meta.sql.ParseResult;
import com.milelio.shad.engine.mdrs.core.request.Page;
import com.milelio.shad.engine.mdrs.exception.BizException;
import com.milelio.shad.engine.mdrs.exception.MdsError;
import com.milelio.shad.engine.mdrs.facade.ReadFacadeService;
import com.milelio.shad.engine.mdrs.manage.ModelManage;
import com.milelio.shad.engine.mdrs.manage.ReadManage;
import com.milelio.shad.engine.mdrs.manage.SqlManage;
import com.milelio.shad.engine.mdrs.manage.TableManage;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.lang3.StringUtils;

public class ReadFacadeServiceImpl implements ReadFacadeService {

    private static ReadFacadeServiceImpl instance;

    static ReadManage readManage = ReadManage.getInstance();
    static SqlManage sqlManage = SqlManage.getInstance();
    static TableManage tableManage= TableManage.getInstance();

    public static ReadFacadeService getInstance() {
        if (instance == null) {
            synchronized (ReadFacadeService.class) {
                if (instance == null) {
                    instance = new ReadFacadeServiceImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public Map findById(String storeName, String entityName, Object id) {
        // Each key or field lookup follows the same order: resolve the table name, query it, then
        // convert the rows using the entity's field types.
        String tableName = tableManage.getTableName(storeName, entityName);
        Map item = readManage.findById(tableName, id, Map.class);
        resultFilter(item, getItemType(storeName, entityName));
        return item;
    }

    @Override
    public List<Map> findByIds(String storeName, String entityName, List<?> ids, Integer limt, Long offset) {
        String tableName = tableManage.getTableName(storeName, entityName);
        List list = readManage.findByIds(tableName, ids, Map.class, limt, offset);
        resultFilter(list, getItemType(storeName, entityName));
        return list;
    }

    @Override
    public List<Map> findByField(String storeName, String entityName, String fieldName, Object field, Integer limt, Long offset) {
        String tableName = tableManage.getTableName(storeName, entityName);
        List list = readManage.findByField(tableName, fieldName, field, Map.class, limt, offset);
        resultFilter(list, getItemType(storeName, entityName));
        return list;
    }

    @Override
    public List<Map> findByFields(String storeName, String entityName, String fieldName, List<?> fields, Integer limt, Long offset) {
        String tableName = tableManage.getTableName(storeName, entityName);
        List list = readManage.findByFields(tableName, fieldName, fields, Map.class, limt, offset);
        resultFilter(list, getItemType(storeName, entityName));
        return list;
    }

    /**
     * Builds a map from field name to type name out of the model's field properties. It is rebuilt
     * on every call and used only to decide which columns resultFilter converts.
     */
    private Map<String, String> getItemType(String storeName, String entityName) {
        ModelDo md = ModelManage.getInstance().get(entityName, storeName);
        Map<String, String> itemType = new HashMap<>();
        for (Map.Entry<String, Field> entry : md.getField().getProperties().entrySet()) {
            itemType.put(entry.getKey(), entry.getValue().getType());
        }
        return itemType;
    }

    @Override
    public Map selectOne(String storeName, String sql, Object... params) {
        // A null page and mode "select" ask the parser for a plain query. Its parameters are
        // converted to a String array before execution.
        ParseResult parseResult = sqlManage.parseSelectSql(storeName, sql, null, "select", params);
        String[] args = sqlManage.convertArgs(parseResult.getParams());
        Map items = readManage.selectOneBySql(parseResult.getNamedSql(), args);
        resultFilter(items, parseResult.getItemType());
        return items;
    }

    @Override
    public List<Map> select(String storeName, String sql, Object... params) {
        ParseResult parseResult = sqlManage.parseSelectSql(storeName, sql, null, "select", params);
        List items = readManage.selectBySql(parseResult.getNamedSql(), sqlManage.convertArgs(parseResult.getParams()));
        resultFilter(items, parseResult.getItemType());
        return items;
    }

    @Override
    public Page<Map> selectPage(String storeName, String sql, Integer pageNumber, Integer pageSize, Object... params) {
        // A missing pageSize, or one above MAX_COL_LIM, is replaced by MAX_COL_LIM; pageNumber is
        // passed through unchanged.
        if(pageSize == null || pageSize > CommonConstants.MAX_COL_LIM) pageSize=CommonConstants.MAX_COL_LIM;//一页最大不能超过上限
        Page<Map> page = Page.initByInput(pageNumber, pageSize);
        ParseResult parseResult = sqlManage.parseSelectSql(storeName, sql, page, "paging", params);
        String countSql = parseResult.getCountSql();
        if (StringUtils.isEmpty(countSql)) {
            // When the parser gives no count SQL, one is derived. Example: "select a from t where
            // x=? order by a" becomes "select count(*) as c from t where x=? ". The greedy match
            // runs to the last " from " and drops everything from "order by" on.
            countSql = parseResult.getNamedSql()
                    .replaceAll("(?i)select[\\s\\S]*\\sfrom\\s", "select count(*) as c from ")
                    .replaceAll("(?i)order[\\s]*by[\\s\\S]*", "");
        }
        // Both the count query and the page query use the parsed parameters.
        String[] args = sqlManage.convertArgs(parseResult.getParams());
        // The count is read from column "c", which matches the alias used in the derived count
        // SQL.
        Map countMap = readManage.selectOneBySql(countSql, args);
        //若查询总数为空，则总数为0
        if(Objects.isNull(countMap)){
            // With no count row, the page is returned with total 0 and its list is never set.
            page.setTotal(0);
            return page;
        }
        page.setTotal(Integer.valueOf(countMap.get("c").toString()));

        List items = readManage.selectBySql(parseResult.getNamedSql(), args);
        resultFilter(items, parseResult.getItemType());
        page.setList(items);
        return page;
    }

    private Map<String, Integer> checkCount(String countName) {
        if (StringUtils.isBlank(countName)) {
            return null;
        }
        return Collections.singletonMap(countName, 0);
    }

    /**
     * Changes the row in place; a null row is ignored.
     */
    private static void resultFilter(Map<String, Object> item, Map<String, String> itemType) {
        if (Objects.isNull(item)) {
            return;
        }
        item.remove("mdsHistoryVersion");
        item.remove("mds_history_version");
        // The loop runs over a snapshot of the keys so entries can be removed and re-added during
        // iteration without breaking it.
        for (String key : new CopyOnWriteArraySet<>(item.keySet())) {
            //仅转换有类型定义的字段
            if(itemType != null && itemType.containsKey(key)){
                String t = itemType.get(key);
                //货币类型处理
                if( FieldTypeEnum.DM_CURRENCY.name().equals(t)){
                    //货币标识列名称
                    String ckeyname = StringUtils.replace(StringUtils.replace(key + "__currency", "\\(", "__"), "\\)", "__");
                    Object amount = item.remove(key);

                    // Amounts are rounded to whole numbers: BigDecimal 12.5 becomes 13 (HALF_UP),
                    // and Double 12.5 becomes the long 13 through Math.round.
                    if(amount instanceof BigDecimal){
                        amount = ((BigDecimal)amount).setScale(0, RoundingMode.HALF_UP);
                    }
                    if(amount instanceof  Double){
                        amount = Math.round((Double)amount);
                    }
                    Map<String,Object> mapAmt = new LinkedHashMap<>(2);
                    mapAmt.put("amount",amount);

                    Object cyrrency = item.remove(ckeyname);
                    if(cyrrency != null ){
                        //货币标识中不能包含逗号
                        if(cyrrency.toString().indexOf(",")>0){
                            throw new BizException(MdsError.SELECT_CURRENCY_ERROR,null);
                        }
                        cyrrency = cyrrency.toString().replace(",","");
                    }

                    mapAmt.put("currency",cyrrency);

                    //反向转化为货币字段
                    if(amount == null){
                        item.put(key, null);
                    }else {
                        item.put(key, mapAmt);
                    }
                    continue;
                }
                // 布尔类型变换，1为true，其余为false
                if (FieldTypeEnum.DM_BOOLEAN.name().equals(t)) {
                    Object obj = item.get(key);
                    // Only Long values are converted: 1 becomes true and any other Long becomes
                    // false. Values of other types are left unchanged.
                    if(obj instanceof Long){
                        boolean flag = ((Long) obj) == 1;
                        item.put(key,flag);
                    }
                    continue;
                }
            }

        }

    }

    /**
     * Applies the row filter to each row; the list must not be null.
     */
    private static void resultFilter(List<Map> items, Map<String, String> itemType) {
        for (Map item : items) {
            resultFilter(item, itemType);
        }
    }

}
