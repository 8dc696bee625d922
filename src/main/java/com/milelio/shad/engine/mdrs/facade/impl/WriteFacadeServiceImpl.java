/*
 * Turns store- and entity-level write requests into WriteManage calls after resolving the model
 * through ModelManage and the table through TableManage. Single and batch insert and update pass
 * items through checkItem or checkItems, which convert and encrypt values against the model's
 * fields. Save variants upsert, keyed either on "id" or on the fields of a named index looked up
 * through IndexManage. Inserts, saves and updates build a fresh ModelContext carrying the PENDING
 * sync status, while deletes mark it as "Delete" with "store_id" as sharding key. transactional
 * replays a list of these actions in order, and the Boolean variants report whether the count is
 * at least one.
 */
package com.milelio.shad.engine.mdrs.facade.impl;

import com.milelio.shad.engine.mdrs.core.meta.ModelContext;
import com.milelio.shad.engine.mdrs.core.meta.dm.IndexInfo;
import com.milelio.shad.engine.mdrs.core.meta.dm.ModelConstraint;
import com.milelio.shad.engine.mdrs.core.meta.dm.ModelDo;
import com.milelio.shad.engine.mdrs.core.meta.sql.ParseResult;
import com.milelio.shad.engine.mdrs.core.meta.util.MetaDataTools;
import com.milelio.shad.engine.mdrs.core.request.ActionReq;
import com.milelio.shad.engine.mdrs.core.request.DelIdReq;
import com.milelio.shad.engine.mdrs.core.request.DelIdsReq;
import com.milelio.shad.engine.mdrs.core.request.ItemReq;
import com.milelio.shad.engine.mdrs.core.request.ItemsReq;
import com.milelio.shad.engine.mdrs.core.request.SqlReq;
import com.milelio.shad.engine.mdrs.exception.BizException;
import com.milelio.shad.engine.mdrs.exception.MdsError;
import com.sunmi.max.mudskipper.enums.SyncStatusEnum;
import com.milelio.shad.engine.mdrs.facade.WriteFacadeService;
import com.milelio.shad.engine.mdrs.manage.IndexManage;
import com.milelio.shad.engine.mdrs.manage.ModelManage;
import com.milelio.shad.engine.mdrs.manage.SqlManage;
import com.milelio.shad.engine.mdrs.manage.TableManage;
import com.milelio.shad.engine.mdrs.manage.WriteManage;
import com.milelio.shad.engine.mdrs.util.JsonUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.jooq.Condition;
import org.jooq.impl.DSL;

public class WriteFacadeServiceImpl implements WriteFacadeService {

    /**
     * Null until the first getInstance call creates it.
     */
    private static WriteFacadeService instance = null;

    private static final WriteManage writeManage = WriteManage.getInstance();

    private static final SqlManage sqlManage = SqlManage.getInstance();

    private static final ModelManage modelManage = ModelManage.getInstance();

    private static final IndexManage indexManage = IndexManage.getInstance();

    private static final TableManage tableManage = TableManage.getInstance();

    public static WriteFacadeService getInstance() {
        if (instance == null) {
            // The lock is taken on the interface's class object. The second null check stops
            // threads that both saw null from each building an instance.
            synchronized (WriteFacadeService.class) {
                if (instance == null) {
                    instance = new WriteFacadeServiceImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public Boolean deleteSql(String storeName, String sql, Object[] params) {
        // Returns true only when at least one row was deleted; a null count gives false.
        return retBool(this.deleteSqlOnCount(storeName, sql, params));
    }

    @Override
    public Long deleteSqlOnCount(String storeName, String sql, Object[] params) {
        // Parsing yields the entity name, the named SQL and its parameters, all of which are
        // passed to deleteBySql.
        ParseResult deleteSqlResult = this.sqlManage.parseDeleteSql(storeName, sql, params);

        ModelContext context = new ModelContext();
        context.setOpType("Delete");
        // The context marks this as a delete operation with "store_id" as its sharding key,
        // matching deleteOnCount and deleteBatchOnCount.
        context.setShardingKey("store_id");

        return this.writeManage.deleteBySql(storeName, deleteSqlResult.getEntityName(), deleteSqlResult.getNamedSql(),
            deleteSqlResult.getParams(), context);
    }

    @Override
    public Boolean updateSql(String storeName, String sql, Object[] params) {
        Integer updateCount = updateSqlOnCount(storeName, sql, params);
        // Both a null count and a count of zero give false; a count of 3 gives true.
        return updateCount != null && updateCount >= 1;
    }

    @Override
    public Integer updateSqlOnCount(String storeName, String sql, Object[] params) {
        ParseResult updateSqlResult = this.sqlManage.parseUpdateSql(storeName, sql, params);

        ModelContext context = new ModelContext();
        // The parsed entity name is passed straight to update as its first argument, with no
        // tableManage lookup. The parsed item supplies the values to set.
        context.setSyncStatus(SyncStatusEnum.PENDING.getCode());
        return writeManage.update(updateSqlResult.getEntityName(), updateSqlResult.getItem(),
            updateSqlResult.getNamedSql(), updateSqlResult.getParams(), context);
    }

    @Override
    public Map<String, Object> insert(String storeName, String entityName, Map<String, Object> item) {
        //检测并过滤掉非法字段
        ModelDo md = this.checkItem(storeName, entityName, item, true);
        // checkItem returns null for an empty item or when field conversion reports failure. In
        // that case nothing is written and the caller gets null.
        if (md == null) {
            return null;
        }
        ModelContext context = new ModelContext();
        context.setSyncStatus(SyncStatusEnum.PENDING.getCode());
        // Asks the write layer to generate an id for the new row.
        context.setNeedGenerateId(true);
        String tableName = tableManage.getTableName(storeName, entityName);
        // item is replaced by the map returned from the insert, so generated values such as the id
        // come back to the caller.
        item = writeManage.insert(tableName, item, context);

        //返回值中过滤模型中不存在的字段值
        MetaDataTools.filterField(md.getField(), item);
        return item;
    }

    @Override
    public Map<String, Object> save(String storeName, String entityName, Map<String, Object> item) {
        // save skips checkItem, so values are not converted or encrypted here. An empty item or an
        // unknown model both return null without writing.
        if (MapUtils.isEmpty(item)) {
            return null;
        }
        ModelDo md = modelManage.get(entityName, storeName);
        if (md == null) {
            return null;
        }
        ModelContext context = new ModelContext();
        context.setSyncStatus(SyncStatusEnum.PENDING.getCode());
        context.setNeedGenerateId(true);

        // The upsert is keyed on the "id" column, and the table name comes from the model itself
        // rather than from tableManage.
        item = writeManage.saveByIndexName(md.getTableName(), item, Collections.singletonList("id"), md.getField(), context);

        MetaDataTools.filterField(md.getField(), item);
        return item;
    }

    @Override
    public Map<String, Object> saveByIndexName(String storeName, String entityName, Map<String, Object> item, String indexName) {
        // Fails with BizException INDEX_NOT_EXISTS before any write if the index is unknown.
        List<String> fieldNames = getFieldNamesByIndexName(storeName, entityName, indexName);
        return this.saveByIndexName(storeName, entityName, item, fieldNames);
    }

    /**
     * Takes an already resolved index field list. This lets transactional reuse field lists it
     * looked up once in its pre-pass.
     */
    private Map<String, Object> saveByIndexName(String storeName, String entityName, Map<String, Object> item, List<String> fieldNames) {
        if (MapUtils.isEmpty(item)) {
            return null;
        }
        ModelDo md = modelManage.get(entityName, storeName);
        if (md == null) {
            return null;
        }
        ModelContext context = new ModelContext();
        context.setSyncStatus(SyncStatusEnum.PENDING.getCode());
        context.setNeedGenerateId(true);

        item = writeManage.saveByIndexName(md.getTableName(), item, fieldNames, md.getField(), context);
        MetaDataTools.filterField(md.getField(), item);


        return item;
    }

    @Override
    public Boolean update(String storeName, String entityName, Map<String, Object> item) {
        return retBool(this.updateOnCount(storeName, entityName, item));
    }

    @Override
    public Long updateOnCount(String storeName, String entityName, Map<String, Object> item) {
        // Converts the item in update mode (isInsert false). A null result means nothing was
        // updated, so the count is 0.
        ModelDo md = this.checkItem(storeName, entityName, item, false);
        if (md == null) {
            return 0L;
        }

        String tableName = tableManage.getTableName(storeName, entityName);

        ModelContext context = new ModelContext();
        context.setSyncStatus(SyncStatusEnum.PENDING.getCode());
        return writeManage.update(tableName, item, context);
    }

    @Override
    public Boolean delete(String storeName, String entityName, Object id) {
        return retBool(this.deleteOnCount(storeName, entityName, id));
    }

    @Override
    public Long deleteOnCount(String storeName, String entityName, Object id) {
        // Matches a single row by id.
        Condition condition = DSL.field("id").eq(id);

        ModelContext context = new ModelContext();
        context.setOpType("Delete");
        context.setShardingKey("store_id");

        // This deleteByCondition overload receives the store and entity names, not a resolved
        // table name. Its int result is widened to Long.
        return (long) writeManage.deleteByCondition(storeName, entityName, condition, context);
    }

    @Override
    public List<Map<String, Object>> insertBatch(String storeName, String entityName, List<Map<String, Object>> itemList) {
        //检测并过滤掉非法字段
        ModelDo md = this.checkItems(storeName, entityName, itemList, true);
        if (md == null) {
            // checkItems returns null only for a null or empty list, which gives an empty result
            // here.
            return Collections.emptyList();
        }

        ModelContext context = new ModelContext();
        context.setSyncStatus(SyncStatusEnum.PENDING.getCode());
        context.setNeedGenerateId(true);

        String tableName = tableManage.getTableName(storeName, entityName);
        List<Map<String, Object>> resultList = writeManage.insertBatch(tableName, itemList, context);

        //返回值中过滤模型中不存在的字段值
        resultList.forEach(obj -> MetaDataTools.filterField(md.getField(), obj));
        return resultList;
    }

    @Override
    public List<Map<String, Object>> saveBatch(String storeName, String entityName, List<Map<String, Object>> itemList) {
        // An empty list or an unknown model returns an empty list without writing; no conversion
        // or encryption is applied.
        if (CollectionUtils.isEmpty(itemList)) {
            return Collections.emptyList();
        }
        ModelDo md = modelManage.get(entityName, storeName);
        if (md == null) {
            return Collections.emptyList();
        }

        ModelContext context = new ModelContext();
        context.setSyncStatus(SyncStatusEnum.PENDING.getCode());
        context.setNeedGenerateId(true);

        // Each item is matched on "id" to decide between insert and update.
        List<Map<String, Object>> resultList = writeManage.saveBatchByIndexName(md.getTableName(), itemList, Collections.singletonList("id"), md.getField(), context);

        //返回值中过滤模型中不存在的字段值
        resultList.forEach(obj -> MetaDataTools.filterField(md.getField(), obj));

        return resultList;
    }

    @Override
    public List<Map<String, Object>> saveBatchByIndexName(String storeName, String entityName, List<Map<String, Object>> itemList, String indexName) {
        // Throws BizException INDEX_NOT_EXISTS before any write if the index is unknown.
        List<String> fieldNames = getFieldNamesByIndexName(storeName, entityName, indexName);
        return this.saveBatchByIndexName(storeName, entityName, itemList, fieldNames);
    }

    private List<Map<String, Object>> saveBatchByIndexName(String storeName, String entityName, List<Map<String, Object>> itemList, List<String> fieldNames) {
        if (CollectionUtils.isEmpty(itemList)) {
            return Collections.emptyList();
        }
        ModelDo md = modelManage.get(entityName, storeName);
        if (md == null) {
            return Collections.emptyList();
        }

        ModelContext context = new ModelContext();
        context.setSyncStatus(SyncStatusEnum.PENDING.getCode());
        context.setNeedGenerateId(true);

        List<Map<String, Object>> resultList = writeManage.saveBatchByIndexName(md.getTableName(),
            itemList, fieldNames, md.getField(), context);

        //返回值中过滤模型中不存在的字段值
        resultList.forEach(obj -> MetaDataTools.filterField(md.getField(), obj));

        return resultList;
    }

    @Override
    public Boolean updateBatch(String storeName, String entityName, List<Map<String, Object>> itemList) {
        Integer updateCount = this.updateBatchOnCount(storeName, entityName, itemList);
        // Both null and 0 give false.
        return updateCount != null && updateCount >= 1;
    }

    @Override
    public Integer updateBatchOnCount(String storeName, String entityName, List<Map<String, Object>> itemList) {
        // The per-item conversion results are not checked here. Unlike checkItem, md is therefore
        // null only for an empty list.
        ModelDo md = this.checkItems(storeName, entityName, itemList, false);
        if (md == null) {
            return 0;
        }

        String tableName = tableManage.getTableName(storeName, entityName);
        ModelContext context = new ModelContext();
        context.setSyncStatus(SyncStatusEnum.PENDING.getCode());
        return writeManage.updateBatch(tableName, itemList, context);
    }

    @Override
    public Boolean deleteBatch(String storeName, String entityName, List<?> idList) {
        return retBool(this.deleteBatchOnCount(storeName, entityName, idList));
    }

    @Override
    public Long deleteBatchOnCount(String storeName, String entityName, List<?> idList) {
        // Deletes every row whose id is in idList, scoped by the "store_id" sharding key in the
        // context.
        Condition condition = DSL.field("id").in(idList);

        ModelContext context = new ModelContext();
        context.setOpType("Delete");
        context.setShardingKey("store_id");

        return (long) writeManage.deleteByCondition(storeName, entityName, condition, context);
    }

    @Override
    public Boolean transactional(List<ActionReq> actionReqList) {
        //预处理，使用saveByIndexName 或 saveBatchByIndexName时需要获取唯一索引的字段集合
        Map<String, List<String>> indexFieldNamesMap = new HashMap<>();
        // The pre-pass resolves index field lists before any action runs. An unknown index throws
        // INDEX_NOT_EXISTS here, outside the try, so nothing executes and that error is not
        // replaced by the transaction error.
        for (ActionReq actionReq : actionReqList) {
            Map<String, Object> args = actionReq.getArgs();
            // The args values are cast to String, so a non-string value throws ClassCastException
            // during the pre-pass.
            String indexName = (String) args.get("index_name");
            String storeName = (String) args.get("store_name");
            String entityName = (String) args.get("entity_name");
            if (StringUtils.isNotBlank(indexName) && StringUtils.isNotBlank(storeName) && StringUtils.isNotBlank(entityName)) {
                // The key is a plain concatenation without a separator; for example "s1", "orders"
                // and "idx_a" give "s1ordersidx_a". Each key is looked up only once.
                if (CollectionUtils.isEmpty(indexFieldNamesMap.get(storeName + entityName + indexName))) {
                    List<String> fieldNames = getFieldNamesByIndexName(storeName, entityName, indexName);
                    indexFieldNamesMap.put(storeName + entityName + indexName, fieldNames);
                }
            }
        }

        // Any exception thrown while running an action is replaced by a BizException with
        // SINGLE_INTERFACE_TRANSACTION_ERROR; the caught exception is not passed along.
        try {
            for (ActionReq actionReq : actionReqList) {
                // A null function name makes the String switch throw NullPointerException, which
                // the catch turns into the transaction error.
                switch (actionReq.getFunction()) {
                    case "insert": {
                        // The generic args map is serialized to JSON and read back as the typed
                        // request.
                        ItemReq param = JsonUtil.fromSnackJsonWithoutException(JsonUtil.toJson(actionReq.getArgs()), ItemReq.class);
                        // Return values are ignored, so an insert that writes nothing and returns
                        // null does not stop the loop.
                        this.insert(param.getStoreName(), param.getEntityName(), param.getItem());
                    }
                    break;
                    case "update": {
                        ItemReq param = JsonUtil.fromSnackJsonWithoutException(JsonUtil.toJson(actionReq.getArgs()), ItemReq.class);
                        this.update(param.getStoreName(), param.getEntityName(), param.getItem());
                    }
                    break;
                    case "save": {
                        ItemReq param = JsonUtil.fromSnackJsonWithoutException(JsonUtil.toJson(actionReq.getArgs()), ItemReq.class);
                        if (StringUtils.isBlank(param.getIndexName())) {
                            this.save(param.getStoreName(), param.getEntityName(), param.getItem());
                        } else {
                            // Uses the field list cached in the pre-pass under the same
                            // concatenated key.
                            this.saveByIndexName(param.getStoreName(), param.getEntityName(), param.getItem(),
                                indexFieldNamesMap.get(param.getStoreName() + param.getEntityName() + param.getIndexName()));
                        }
                    }
                    break;
                    case "delete": {
                        DelIdReq param = JsonUtil.fromSnackJsonWithoutException(JsonUtil.toJson(actionReq.getArgs()), DelIdReq.class);
                        this.delete(param.getStoreName(), param.getEntityName(), param.getId());
                    }
                    break;
                    case "insertBatch": {
                        ItemsReq param = JsonUtil.fromSnackJsonWithoutException(JsonUtil.toJson(actionReq.getArgs()), ItemsReq.class);
                        this.insertBatch(param.getStoreName(), param.getEntityName(), param.getItems());
                    }
                    break;
                    case "updateBatch": {
                        ItemsReq param = JsonUtil.fromSnackJsonWithoutException(JsonUtil.toJson(actionReq.getArgs()), ItemsReq.class);
                        this.updateBatch(param.getStoreName(), param.getEntityName(), param.getItems());
                    }
                    break;
                    case "saveBatch": {
                        ItemsReq param = JsonUtil.fromSnackJsonWithoutException(JsonUtil.toJson(actionReq.getArgs()), ItemsReq.class);
                        if (StringUtils.isBlank(param.getIndexName())) {
                            this.saveBatch(param.getStoreName(), param.getEntityName(), param.getItems());
                        } else {
                            this.saveBatchByIndexName(param.getStoreName(), param.getEntityName(), param.getItems(),
                                indexFieldNamesMap.get(param.getStoreName() + param.getEntityName() + param.getIndexName()));
                        }
                    }
                    break;
                    case "deleteBatch": {
                        DelIdsReq param = JsonUtil.fromSnackJsonWithoutException(JsonUtil.toJson(actionReq.getArgs()), DelIdsReq.class);
                        this.deleteBatch(param.getStoreName(), param.getEntityName(), param.getIds());
                    }
                    break;
                    case "updateSql": {
                        SqlReq param = JsonUtil.fromSnackJsonWithoutException(JsonUtil.toJson(actionReq.getArgs()), SqlReq.class);
                        this.updateSql(param.getStoreName(), param.getSql(), param.getParams());
                    }
                    break;
                    case "deleteSql": {
                        SqlReq param = JsonUtil.fromSnackJsonWithoutException(JsonUtil.toJson(actionReq.getArgs()), SqlReq.class);
                        this.deleteSql(param.getStoreName(), param.getSql(), param.getParams());
                    }
                    break;
                    // Unrecognised function names are skipped without error.
                    default:

                }
            }
        } catch (Exception e) {
            throw new BizException(MdsError.SINGLE_INTERFACE_TRANSACTION_ERROR, null);
        }
        // Returns true whenever no exception was raised, whatever the individual counts were.
        return true;
    }


    /**
     * Returns null for an empty item or when convertAndEncryptItemByField reports false. Otherwise
     * it returns the model with the item converted in place.
     */
    private ModelDo checkItem(String storeNamespace, String entityName, Map<String, Object> item, boolean isInsert) {
        if (MapUtils.isEmpty(item)) {
            return null;
        }

        ModelDo md = modelManage.get(entityName, storeNamespace);
        boolean flag = MetaDataTools.convertAndEncryptItemByField(md.getField(), item, isInsert);
        if (!flag) {
            return null;
        }
        // Sets an empty ModelConstraint on the model object when it has none, so later readers of
        // the constraint get a non-null value.
        if (Objects.isNull(md.getModelConstraint())) {
            md.setModelConstraint(new ModelConstraint());
        }
        return md;
    }

    private ModelDo checkItems(String storeNamespace, String entityName, List<Map<String, Object>> items, boolean isInsert) {
        if (CollectionUtils.isEmpty(items)) {
            return null;
        }

        ModelDo md = modelManage.get(entityName, storeNamespace);
        // Each item is converted and encrypted in place against the model's fields.
        items.forEach(item -> MetaDataTools.convertAndEncryptItemByField(md.getField(), item, isInsert));
        if (Objects.isNull(md.getModelConstraint())) {
            md.setModelConstraint(new ModelConstraint());
        }
        return md;
    }

    private List<String> getFieldNamesByIndexName(String storeName, String entityName, String indexName) throws BizException {
        String tableName = tableManage.getTableName(storeName, entityName);
        // The index is looked up by the resolved table name, not by the entity name.
        IndexInfo indexInfo = indexManage.getIndexInfoByName(tableName, indexName);
        if (Objects.isNull(indexInfo)) {
            throw new BizException(MdsError.INDEX_NOT_EXISTS, null, indexName);
        }
        return indexInfo.getIndexFields();
    }

    private boolean retBool(Long count) {
        // A null count and a count of 0 both give false.
        return count != null && count >= 1;
    }
}
