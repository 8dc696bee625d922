/*
 * Stores model definitions as rows of the mds_model table, builds each model's physical tables,
 * and caches definitions per store name in an LRU cache. getInstance creates the table and the
 * cache before publishing the singleton, so get and clearCache work only after it has run.
 * saveModel reads any existing model through get, compares it with the new one via diffModel
 * (fields first, then indexes), and then either applies added columns and indexes through
 * doUpdateModel or drops the old table, sync versions and row and rebuilds the business table
 * through createModel. A model not yet stored goes straight to createModel, which inserts the row
 * and then builds the business, history and migrate tables.
 */
package com.milelio.shad.engine.mdrs.manage;

import android.util.Log;
import android.util.LruCache;

import com.milelio.core.apm.LogRecorder;
import com.milelio.shad.common.constant.ApmTagEnum;
import com.milelio.shad.engine.common.utils.JsonUtil;
import com.milelio.shad.engine.mdrs.DatabaseHelper;
import com.milelio.shad.engine.mdrs.constant.MetaDoConstants;
import com.milelio.shad.engine.mdrs.core.meta.dm.Field;
import com.milelio.shad.engine.mdrs.core.meta.dm.InsertField;
import com.milelio.shad.engine.mdrs.core.meta.dm.ModelDo;
import com.milelio.shad.engine.mdrs.core.meta.dm.ModelIndex;
import com.milelio.shad.engine.mdrs.core.meta.dm.ModelIndexField;
import com.milelio.shad.engine.mdrs.core.meta.dm.UpdateModel;
import com.milelio.shad.engine.mdrs.facade.impl.SyncFacadeServiceImpl;
import com.milelio.shad.engine.mdrs.util.MetaBeanUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.collections4.CollectionUtils;
import org.jooq.Condition;
import org.jooq.impl.DSL;

public class ModelManage extends BaseManage<ModelDo> {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance
     * to another thread.
     */
    private static volatile ModelManage modelManage;
    private static TableManage tableManage = TableManage.getInstance();
    private static IndexManage indexManage = IndexManage.getInstance();

    public static ModelManage getInstance() {
        if (modelManage == null) {
            synchronized (ModelManage.class) {
                if (modelManage == null) {
                    // The UNIQUE key on env, store_name and name allows one row per model name
                    // within a store and environment.
                    String createTable = "CREATE TABLE if not exists `mds_model` (\n" +
                            "  `id` integer primary key autoincrement,\n" +
                            "  `create_time` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,\n" +
                            "  `update_time` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,\n" +
                            "  `mds_history_version` bigint DEFAULT NULL,\n" +
                            "  `name` varchar(64) DEFAULT '',\n" +
                            "  `name_zh` varchar(64) DEFAULT '',\n" +
                            "  `description` varchar(128) DEFAULT '',\n" +
                            "  `env` varchar(64) DEFAULT '',\n" +
                            "  `store_name` varchar(128) DEFAULT '',\n" +
                            "  `schema` varchar(128) DEFAULT '',\n" +
                            "  `field` json DEFAULT NULL,\n" +
                            "  `indexes` json DEFAULT NULL,\n" +
                            "  `key` varchar(128) DEFAULT '',\n" +
                            "  `model_constraint` json DEFAULT NULL,\n" +
                            "  `table_name` varchar(64) DEFAULT '',\n" +
                            "  UNIQUE  (`env`, `store_name`, `name`)\n" +
                            ")";
                    DatabaseHelper.getInstance().execSQL(createTable);
                    // The static cache is null until this line runs, which is why getInstance must
                    // come before get or clearCache; it keeps up to 128 store entries, each a map
                    // from model name to definition.
                    modelCache = new LruCache<>(128);
                    modelManage = new ModelManage();
                }
            }
        }
        return modelManage;
    }

    /**
     * 保存模型
     * 1、模型不存在时走创建流程
     * 2、模型存在时对比新旧模型，可增量更新则走更新流程
     * 3、否则删除旧物理表、模型的同步版本和旧模型记录，仅重建模型表
     *
     * @param modelDo
     * @param shortCode
     */
    public void saveModel(ModelDo modelDo, String shortCode) {
        ModelDo md = get(modelDo.getName(), modelDo.getStoreName());
        boolean onlyModel = false;
        if (md != null) {
            // Validation runs here only on the update path, before the stored and new models are
            // compared.
            MetaBeanUtil.checkModelDo(modelDo);
            // The stored id and table name are carried over so an incremental update writes to the
            // same row and physical table.
            modelDo.setId(md.getId());
            modelDo.setTableName(md.getTableName());
            Map<String, Field> map = new HashMap<>();
            MetaBeanUtil.buildField(md.getField(), map, "ROOT");
            UpdateModel updateModel = diffModel(md, modelDo);
            // Only an explicit FALSE flag takes the incremental path; a null flag is handled like
            // TRUE and falls through to the rebuild.
            if (Boolean.FALSE.equals(updateModel.getNeedRecreate())) {
                doUpdateModel(updateModel, modelDo, md);
                clearCache(modelDo.getStoreName());
                return;
            }
            // Rebuild order: drop the physical table, delete the store's sync versions for this
            // model, remove the old row, clear the store cache; onlyModel then tells createModel
            // to keep the existing history and migrate tables.
            TableManage.getInstance().delete(modelDo.getTableName());
            SyncFacadeServiceImpl.getInstance().deleteSyncVerByStoreNameAndModelName(modelDo.getStoreName(), modelDo.getName());
            removeObjById(modelDo.getId());
            clearCache(modelDo.getStoreName());
            onlyModel = true;
        }
        // Clearing the id lets insertObj assign a fresh one, both for new models and after the old
        // row was removed.
        modelDo.setId(null);
        createModel(modelDo, shortCode, onlyModel);
    }

    private static LruCache<String, ConcurrentHashMap<String, ModelDo>> modelCache;

    /**
     * 创建模型记录及对应的表，失败时删除已写入的模型记录
     *
     * @param modelDo
     * @return ModelDo
     */
    public ModelDo createModel(ModelDo modelDo, String shortCode, boolean onlyModel) {
        MetaBeanUtil.checkModelDo(modelDo);
        // The table name is rebuilt from shortCode and model name on every call, e.g. shortCode
        // "ab" and name "order" give "ab_order", replacing any name copied from the old model.
        modelDo.setTableName(shortCode + "_" + modelDo.getName());
        ModelDo md = null;
        try {
            md = insertObj(modelDo);
            doCreateModel(md, onlyModel);
            Log.i(ModelManage.class.getName(), MessageFormat.format("createModel: {0}, {1}", modelDo.getStoreName(), modelDo.getName()));
            return md;
        } catch (Exception e) {
            Log.e(ModelManage.class.getName(), MessageFormat.format("createModel failed: {0}, {1}", modelDo.getStoreName(), modelDo.getName()), e);
            // md is non-null only if the insert succeeded, so the row is removed only when table
            // or index creation failed afterwards; the exception is then rethrown to the caller.
            if (md != null) {
                removeObjById(md.getId());
            }
            throw e;
        }
    }

    private void doCreateModel(ModelDo modelDo, boolean onlyModel) {
        // 创建模型相关的业务表
        tableManage.create(modelDo.getTableName(), modelDo.getField());
        indexManage.create(modelDo.getTableName(), modelDo.getIndexes());
        // On a rebuild the history and migrate tables are skipped because the old ones were not
        // dropped.
        if (onlyModel) {
            return;
        }
        // 创建模型历史记录表
        tableManage.createHistory(modelDo.getTableName(), MetaDoConstants.getModelHistoryDo().getField());
        indexManage.createHistory(modelDo.getTableName(), MetaDoConstants.getModelHistoryDo().getIndexes());
        // 创建模型迁移历史记录表
        tableManage.createMigrate(modelDo.getTableName(), MetaDoConstants.getModelMigrateDo().getField());
        indexManage.createMigrate(modelDo.getTableName(), MetaDoConstants.getModelMigrateDo().getIndexes());
    }

    /**
     * 比较新旧表是否需要更新
     *
     * @param oldModel 旧模型
     * @param newModel 新模型
     * @return UpdateModel
     */
    public UpdateModel diffModel(ModelDo oldModel, ModelDo newModel) {
        // diffField runs first because diffIndex returns at once when a rebuild is already
        // flagged.
        UpdateModel updateModel = new UpdateModel();
        // diff fields
        diffField(updateModel, oldModel.getField(), newModel.getField());
        // diff indexes
        diffIndex(updateModel, oldModel.getIndexes(), newModel.getIndexes());
        return updateModel;
    }

    /**
     * 比较新旧模型字段，需要重建时标记重建，否则记录新增字段
     *
     * @param oldField
     * @param newField
     */
    private void diffField(UpdateModel updateModel, Field oldField, Field newField) {
        // Both field trees are flattened into maps by key under a "ROOT" start, so nested fields
        // are compared one by one; entries named "ROOT" are skipped on both sides.
        Map<String, Field> oldMap = new HashMap<>();
        Map<String, Field> newMap = new HashMap<>();
        MetaBeanUtil.buildField(oldField, oldMap, "ROOT");
        MetaBeanUtil.buildField(newField, newMap, "ROOT");
        List<InsertField> addFields = new ArrayList<>();
        // Any field that was removed or whose last name segment, type or constraint changed flags
        // a rebuild and returns early, leaving insertFields unset.
        for (String key : oldMap.keySet()) {
            if (newMap.containsKey(key)) {
                // key相同 name type constraint相同 校验通过
                Field oldF = oldMap.get(key);
                Field newF = newMap.get(key);
                if ("ROOT".equals(oldF.getName()) || "ROOT".equals(newF.getName())) {
                    continue;
                }
                // Only the part after the last dot is compared, e.g. "ROOT.user.age" gives "age".
                String oldName = oldF.getName().substring(oldF.getName().lastIndexOf(".") + 1);
                String newName = newF.getName().substring(newF.getName().lastIndexOf(".") + 1);
                if (!oldName.equals(newName) || !oldF.getType().equals(newF.getType())
                        || !Objects.equals(oldF.getConstraint(), newF.getConstraint())) {
                    updateModel.setNeedRecreate(Boolean.TRUE);
                    return;
                }
            } else {
                // 不包含key，直接校验不通过
                if ("ROOT".equals(oldMap.get(key).getName())) {
                    continue;
                }
                updateModel.setNeedRecreate(Boolean.TRUE);
                return;
            }
        }
        // Fields present only in the new model become added columns; since HashMap keys are
        // iterated, their order does not follow the model definition.
        for (String key : newMap.keySet()) {
            if (!oldMap.containsKey(key)) {
                Field newF = newMap.get(key);
                if ("ROOT".equals(newF.getName())) {
                    continue;
                }
                InsertField insertField = new InsertField();
                insertField.setFieldId(newF.getFieldId());
                // Keeps the name from the sixth character on, e.g. "ROOT.age" gives "age".
                insertField.setName(newF.getName().substring(5));
                insertField.setType(newF.getType());
                insertField.setDescription(newF.getDescription());
                insertField.setEncrypt(newF.getEncrypt());
                insertField.setConstraint(newF.getConstraint());
                addFields.add(insertField);
            }
        }
        updateModel.setInsertFields(addFields);
    }


    /**
     * 比较索引是否发生变化决定是否重建模型
     *
     * @param updateModel
     * @param oldIndex
     * @param newIndex
     */
    private void diffIndex(UpdateModel updateModel, List<ModelIndex> oldIndex, List<ModelIndex> newIndex) {
        if (Boolean.TRUE.equals(updateModel.getNeedRecreate())) {
            return;
        }
        // With no old indexes, every new index is an addition; with old indexes but no new ones,
        // the model must be rebuilt.
        if (CollectionUtils.isEmpty(oldIndex) && CollectionUtils.isEmpty(newIndex)) {
            // 不变
            return;
        } else if (CollectionUtils.isEmpty(oldIndex)) {
            // 新建索引
            updateModel.setInsertIndex(newIndex);
            return;
        } else if (CollectionUtils.isEmpty(newIndex)) {
            // 删除所有索引
            updateModel.setNeedRecreate(Boolean.TRUE);
            return;
        }

        // 都创建了索引 则比较索引内容
        Map<String, ModelIndex> oldMap = new HashMap<>();
        // Indexes are matched between models by index id, not by name.
        for (ModelIndex index : oldIndex) {
            oldMap.put(index.getIndexId(), index);
        }
        Map<String, ModelIndex> newMap = new HashMap<>();
        for (ModelIndex index : newIndex) {
            newMap.put(index.getIndexId(), index);
        }
        List<ModelIndex> insertIndex = new ArrayList<>();
        // An old index missing from the new model, or one whose content differs, flags a rebuild.
        for (ModelIndex oldI : oldIndex) {
            // 原有索引不存在于新的模型中 全量更新
            if (!newMap.containsKey(oldI.getIndexId())) {
                updateModel.setNeedRecreate(Boolean.TRUE);
                return;
            } else {
                // 原有索引存在于新的模型中 则比较索引内容
                ModelIndex newI = newMap.get(oldI.getIndexId());
                Set<String> oldFields = new HashSet<>();
                for (ModelIndexField field : oldI.getFields()) {
                    // Each field is reduced to one string of index name, index type, field name,
                    // field type and order, e.g. "idx_a" + "normal" + "age" + "int" + "asc"; so
                    // renaming the index or changing any field changes every string.
                    oldFields.add(oldI.getName() + oldI.getType() + field.getName() + field.getType() + field.getOrder());
                }
                Set<String> newFields = new HashSet<>();
                for (ModelIndexField field : newI.getFields()) {
                    newFields.add(newI.getName() + newI.getType() + field.getName() + field.getType() + field.getOrder());
                }
                // Equal size plus containsAll means the two sets are equal, so reordering an
                // index's fields is not seen as a change.
                if (newFields.size() != oldFields.size() || !oldFields.containsAll(newFields)) {
                    updateModel.setNeedRecreate(Boolean.TRUE);
                    return;
                }
            }
        }
        // Only reached when every old index is unchanged; indexes with new ids are recorded for
        // creation.
        for (ModelIndex newI : newIndex) {
            // 新增索引 增量更新
            if (!oldMap.containsKey(newI.getIndexId())) {
                insertIndex.add(newI);
            }
        }
        updateModel.setInsertIndex(insertIndex);
    }

    /**
     * 更新模型
     *
     * @param updateModel
     * @param modelDo     新模型
     * @param oldModelDo  旧模型
     */
    public void doUpdateModel(UpdateModel updateModel, ModelDo modelDo, ModelDo oldModelDo) {
        // 更新字段
        CopyOnWriteArrayList<ModelIndex> indexes = new CopyOnWriteArrayList<>(modelDo.getIndexes());
        // Copy-on-write lists let the loops below remove entries while iterating over the same
        // list.
        modelDo.setIndexes(new CopyOnWriteArrayList<>(oldModelDo.getIndexes()));
        if (CollectionUtils.isNotEmpty(updateModel.getInsertFields())) {
            // Logging errors are caught so they cannot stop the column update.
            try {
                String getInsertFieldsLog = MessageFormat.format("ModelManage doUpdateModel getInsertFields:: {0}", JsonUtil.toJsonWithoutException(updateModel.getInsertFields()));
                LogRecorder.recycleLogWithInfo(ApmTagEnum.MAX_SHAD_INFO.getCode(), getInsertFieldsLog);
                Log.i(ModelManage.class.getName(), getInsertFieldsLog);
            } catch (Exception e) {
                Log.e(TableManage.class.getName(), "ModelManage doUpdateModel recycleLogWithInfo error:" + e.getMessage(), e);
            }
            // Columns are added through the store and model name; the row is saved only when at
            // least one field was added.
            tableManage.addColumns(modelDo.getStoreName(), modelDo.getName(), updateModel.getInsertFields());
            updateObj(modelDo);
        }
        if (CollectionUtils.isNotEmpty(updateModel.getDeleteIndex())) {
            for (ModelIndex index : modelDo.getIndexes()) {
                if (updateModel.getInsertIndex().contains(index)) {
                    modelDo.getIndexes().remove(index);
                }
            }
            // For each deleted index the entry is dropped from the list, the index is dropped from
            // the physical table, and the row is saved again.
            for (ModelIndex index : updateModel.getDeleteIndex()) {
                for (ModelIndex i : modelDo.getIndexes()) {
                    if (i.getIndexId().equals(index.getIndexId())) {
                        modelDo.getIndexes().remove(i);
                    }
                }
                // 删除索引
                indexManage.delete(modelDo.getTableName(), index.getName());
                updateObj(modelDo);
            }
        }
        // 更新索引
        modelDo.setIndexes(indexes);
        if (CollectionUtils.isNotEmpty(updateModel.getInsertIndex())) {
            try {
                String getInsertIndexLog = MessageFormat.format("ModelManage doUpdateModel getInsertIndex: {0}", JsonUtil.toJsonWithoutException(updateModel.getInsertIndex()));
                LogRecorder.recycleLogWithInfo(ApmTagEnum.MAX_SHAD_INFO.getCode(), getInsertIndexLog);
                Log.i(ModelManage.class.getName(), getInsertIndexLog);
            } catch (Exception e) {
                Log.e(TableManage.class.getName(), "ModelManage doUpdateModel recycleLogWithInfo error:" + e.getMessage(), e);
            }
            // Only indexes with new ids are created; the row is saved again afterwards.
            indexManage.create(modelDo.getTableName(), updateModel.getInsertIndex());
            updateObj(modelDo);
        }
    }

    @Override
    protected String getTableName() {
        return "mds_model";
    }

    /**
     * 根据业务系统名称和模型名称查询模型数据信息
     *
     * @param modelName
     * @param storeName
     * @return ModelDo
     */
    public ModelDo get(String modelName, String storeName) {
        // Cache lookup: the store's map, then the model name; a missing store map starts a new
        // empty one.
        ConcurrentHashMap<String, ModelDo> map = modelCache.get(storeName);
        if (map != null) {
            ModelDo modelDo = map.get(modelName);
            if (modelDo != null) {
                return modelDo;
            }
        } else {
            map = new ConcurrentHashMap<>();
        }
        Condition condition = DSL.field("store_name").eq(storeName).and(DSL.field("name").eq(modelName));
        ModelDo modelDo = ReadManage.getInstance().selectOne(getTableName(), condition, ModelDo.class);
        // Only found models are cached, so a model that does not exist is queried from the
        // database on every call.
        if (modelDo != null) {
            map.put(modelName, modelDo);
        }
        // Putting the map back inserts it for a new store and marks it as recently used in the LRU
        // cache.
        modelCache.put(storeName, map);
        return modelDo;
    }

    public ModelDo getByTableName(String tableName) {
        // The fixed metadata tables and any name ending in "_history" resolve to built-in
        // definitions without a query; the suffix check is case-sensitive, unlike the
        // equalsIgnoreCase checks above.
        if (tableName.equalsIgnoreCase("mds_model")) {
            return MetaDoConstants.getModelDo();
        } else if (tableName.equalsIgnoreCase("mds_model_relation")) {
            return MetaDoConstants.getModelRelationDo();
        } else if (tableName.equalsIgnoreCase("mds_model_sync_version")) {
            return MetaDoConstants.getModelVersionDo();
        } else if (tableName.endsWith("_history")) {
            return MetaDoConstants.getModelHistoryDo();
        }
        // Other tables are looked up by their physical table name directly in the database,
        // bypassing the cache.
        Condition condition = DSL.field("table_name").eq(tableName);
        return ReadManage.getInstance().selectOne(getTableName(), condition, ModelDo.class);
    }

    public List<ModelDo> getAllModel() {
        return listObj();
    }

    public void createModelVersion() {
        tableManage.createModelVersion();
        indexManage.createModelVersion();
    }

    /**
     * Drops the whole store's map, so the next get for any model in that store reloads from the
     * database.
     */
    public void clearCache(String storeName) {
        modelCache.remove(storeName);
    }
}
