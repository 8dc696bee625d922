/*
 * Generic table-access base class. A subclass names its table and fixes the entity type. The
 * protected methods turn entities into column maps, pass them to the shared WriteManage and
 * ReadManage singletons, and map the results back to the entity class. Before any insert or
 * update, convertItem normalizes the id key and turns every value whose class is not in
 * CommonConstants.COMMON_PROPERTY_TYPE into a JSON string. Inserts then merge the original objects
 * back into the returned map, so the bean gets objects rather than JSON text. Every call reads the
 * table name from getTableName().
 */
package com.milelio.shad.engine.mdrs.manage;

import com.milelio.shad.engine.mdrs.constant.CommonConstants;
import com.milelio.shad.engine.mdrs.util.JacksonUtil;
import com.milelio.shad.engine.mdrs.util.JsonUtil;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jooq.Condition;
import org.jooq.impl.DSL;

public abstract class BaseManage<T> {

    private static final WriteManage writeManage = WriteManage.getInstance();
    private static final ReadManage readManage = ReadManage.getInstance();
    /**
     * Resolved from the direct superclass's type argument, so a subclass must extend
     * BaseManage<SomeType> directly with a concrete type. Otherwise getGenericSuperclass() is not
     * a ParameterizedType and the cast fails when the instance is constructed.
     */
    private Class<T> CLAZZ = (Class) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

    /*
        保存一个实例对象
     */
    protected T insertObj(T t) {
        Map<String, Object> item = JacksonUtil.beanToMap(t);
        // convertItem changes item in place: the id is normalized and complex values become JSON
        // strings. It returns the original complex values keyed by column, which is why item
        // itself, not a copy, is what gets inserted.
        Map<String, Object> converMap = convertItem(item);
        Map<String, Object> resultMap = WriteManage.getInstance().insert(getTableName(), item, null);
        // Puts the original objects back over the stored JSON strings, so fields saved as JSON
        // text reach the bean as the objects they started as.
        if (Objects.nonNull(converMap)) {
            resultMap.putAll(converMap);
        }
        return JsonUtil.snackMapToBean(resultMap, CLAZZ);
    }

    /**
     * Same flow as insertObj but for a map the caller builds; that map is modified in place by
     * convertItem.
     */
    protected T insertObjOnMap(Map<String, Object> item) {
        Map<String, Object> converMap = convertItem(item);
        Map<String, Object> resultMap = WriteManage.getInstance().insert(getTableName(), item, null);
        if (Objects.nonNull(converMap)) {
            resultMap.putAll(converMap);
        }
        return JsonUtil.snackMapToBean(resultMap, CLAZZ);
    }

    protected List<T> insertBatchObj(List<T> items) {
        List<Map<String, Object>> jsonMaps = new ArrayList<>();
        List<Map<String, Object>> mapContext = new ArrayList<>();
        for (T t : items) {
            Map<String, Object> item = JacksonUtil.beanToMap(t);
            Map<String, Object> converMap = convertItem(item);
            if (Objects.nonNull(converMap)) {
                jsonMaps.add(converMap);
            }
            mapContext.add(item);
        }
        // The base convertItem always returns a map, possibly empty, so jsonMaps has one entry per
        // item. Index i below therefore pairs with the i-th row returned by insertBatch, which
        // assumes insertBatch returns rows in input order.
        List<Map<String, Object>> result = writeManage.insertBatch(getTableName(), mapContext, null);
        for (int i = 0; i < jsonMaps.size(); i++) {
            result.get(i).putAll(jsonMaps.get(i));
        }
        List<T> resultObjs = new ArrayList<>();
        for (Map<String, Object> m : result) {
            resultObjs.add(JsonUtil.snackMapToBean(m, CLAZZ));
        }
        return resultObjs;
    }

    /*
        删除一个对象，根据 ID 值
     */
    protected Long removeObjById(Object id) {
        // Deletes every row whose id column equals id and returns the affected-row count widened
        // to Long.
        return writeManage.deleteByCondition(getTableName(), DSL.field("id").eq(id), null).longValue();
    }

    /**
     * 更新一个实例对象
     */
    protected Long  updateObj(T t) {
        Map<String, Object> item = JacksonUtil.beanToMap(t);
        // The returned map of original objects is not needed here; only the in-place JSON
        // conversion of item matters before the update.
        convertItem(item);
        return writeManage.update(getTableName(), item, null);
    }

    protected Long updateObjOnMap(Map<String, Object> item) {
        convertItem(item);
        return writeManage.update(getTableName(), item, null);
    }

    protected Integer updateBatchObjOnMaps(List<Map<String, Object>> item) {
        // Maps go straight to updateBatch with no id or JSON conversion, unlike updateObjOnMap.
        return writeManage.updateBatch(getTableName(), item, null);
    }

    /*
        获取一个实例对象，根据 ID 值
     */
    protected T getObjById(Object id) {
        return readManage.findById(getTableName(), id, CLAZZ);
    }

    protected List<T> getObjByIds(List<? extends Object> ids) {
        return readManage.findByIds(getTableName(), ids, CLAZZ, null, null);
    }

    /*
        获取所有满足条件的实例列表
     */
    protected List<T> listObj() {
        return readManage.findAll(getTableName(), CLAZZ);
    }

    /*
        获取所有满足条件的实例列表
     */
    protected List<T> listObj(Condition condition) {
        // No limit is passed and the skip offset is 0.
        return readManage.select(getTableName(), condition, null, 0L, CLAZZ);
    }

    /**
     * 有些构建 SDK 代码生成器，传过来的数据以 _id 作为 id 字段，这里在存储读取前进行转换
     * @param item
     */
    protected void convertItemId(Map<String, Object> item) {
        // Both keys are removed first and _id is written last, so when a map has both, _id wins:
        // {"_id":"7","id":"3"} becomes {"id":7L}. A value that is not a decimal integer makes
        // Long.parseLong throw NumberFormatException.
        Object otherId = item.remove("_id");
        Object id = item.remove("id");
        if (Objects.nonNull(id)) {
            item.put("id", Long.parseLong(id.toString()));
        }
        if (Objects.nonNull(otherId)) {
            item.put("id", Long.parseLong(otherId.toString()));
        }
    }

    /*
        将传入的参数 condition 条件查询的数据删除
     */

    protected void removeObj(Condition condition) {
        writeManage.deleteByCondition(getTableName(), condition, null);
    }

    protected abstract String getTableName();

    protected Map<String, Object> convertItem(Map<String, Object> item) {
        convertItemId(item);
        return convertItemJsonField(item);
    }

    /**
     * 非基础数据类型的字段，转成json
     *
     * @param item
     * @return
     */
    private Map<String, Object> convertItemJsonField(final Map<String, Object> item) {
        final Map<String, Object> jsonFieldList = new HashMap<>();
        for (String key : item.keySet()) {
            Object value = item.get(key);
            // Null values are left as null; only non-null values of classes outside the basic-type
            // set are converted to JSON.
            if (Objects.nonNull(value) && !CommonConstants.COMMON_PROPERTY_TYPE.contains(value.getClass())) {
                jsonFieldList.put(key, value);
                item.put(key, JsonUtil.toJson(value));
            }
        }
        return jsonFieldList;
    }

}
