/*
 * Builds five fixed ModelDo definitions for the engine's own tables: models, model relations, row
 * history, migration records and sync versions. Each getter builds its ModelDo on the first call,
 * stores it in the matching public static field, and returns that same instance on every later
 * call, so all callers share one object. Every definition has a root Field named ROOT. Its
 * properties map column names to field types in insertion order, and its index list always starts
 * with a primary key on id.
 */
package com.milelio.shad.engine.mdrs.constant;

import com.milelio.shad.engine.mdrs.core.meta.dm.Field;
import com.milelio.shad.engine.mdrs.core.meta.dm.ModelDo;
import com.milelio.shad.engine.mdrs.core.meta.dm.ModelIndex;
import com.milelio.shad.engine.mdrs.core.meta.dm.ModelIndexField;
import com.milelio.shad.engine.mdrs.core.meta.enums.FieldTypeEnum;
import com.milelio.shad.engine.mdrs.core.meta.enums.IndexTypeEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 物模型常量池
 *
 */
public class MetaDoConstants {

    /**
     * Cache for getModelDo and null until the first call. The field is public, so assigning it
     * changes what later calls return, and setting it to null makes the next call rebuild.
     */
    public static ModelDo modelDo;

    /**
     * Cache for getModelRelationDo, filled lazily in the same way.
     */
    public static ModelDo modelRelationDo;
    /**
     * Cache for getModelHistoryDo.
     */
    public static ModelDo modelHistoryDo;

    /**
     * Cache for getModelMigrateDo.
     */
    public static ModelDo modelMigrateDo;

    /**
     * Cache for getModelVersionDo.
     */
    public static ModelDo modelVersionDo;

    /**
     * Defines the model table. Only the first call reaches the build steps, so changes a caller
     * makes to the returned object are seen by every later caller.
     */
    public static ModelDo getModelDo() {
        if (modelDo != null) {
            return modelDo;
        }
        modelDo = new ModelDo();
        Field rootDO = new Field();
        rootDO.setName("ROOT");
        rootDO.setDescription("ROOT");
        // LinkedHashMap keeps put order, so the properties iterate from id through to table_name
        // exactly as written below.
        Map<String, Field> propertiesMap = new LinkedHashMap<>();
        // The key "id" equals CommonConstants.ID, which the primary index below refers to.
        propertiesMap.put("id", new Field(FieldTypeEnum.DM_LONG.name()));
        //创建时间
        propertiesMap.put(CommonConstants.CREATE_TIME, new Field(FieldTypeEnum.DM_TIMESTAMP.name()));
        //最后更新时间
        propertiesMap.put(CommonConstants.UPDATE_TIME, new Field(FieldTypeEnum.DM_TIMESTAMP.name()));
        //历史版本号
        propertiesMap.put(CommonConstants.MDS_HISTORY_VERSION, new Field(FieldTypeEnum.DM_LONG.name()));
        //模型英文名
        propertiesMap.put("name", new Field(FieldTypeEnum.DM_STRING.name()));
        //模型中文名
        propertiesMap.put("name_zh", new Field(FieldTypeEnum.DM_STRING.name()));
        //模型描述
        propertiesMap.put("description", new Field(FieldTypeEnum.DM_STRING.name()));
        //所属业务域
        propertiesMap.put("env", new Field(FieldTypeEnum.DM_STRING.name()));
        //所属存贮名
        propertiesMap.put(CommonConstants.STORE_NAME, new Field(FieldTypeEnum.DM_STRING.name()));
        //schema
        propertiesMap.put("schema", new Field(FieldTypeEnum.DM_STRING.name()));
        //字段列表
        propertiesMap.put("field", new Field(FieldTypeEnum.DM_OBJECT.name()));
        //字段索引
        propertiesMap.put("indexes", new Field(FieldTypeEnum.DM_OBJECT.name()));
        //数据分片时值的字段key
        propertiesMap.put("key", new Field(FieldTypeEnum.DM_STRING.name()));
        //模型约束
        propertiesMap.put("model_constraint", new Field(FieldTypeEnum.DM_OBJECT.name()));
        //表名
        propertiesMap.put("table_name", new Field(FieldTypeEnum.DM_STRING.name()));
        // All columns sit under the single ROOT field, and that root becomes the model's field.
        rootDO.setProperties(propertiesMap);
        modelDo.setField(rootDO);
        List<ModelIndex> indexes = new ArrayList<>();
        // The two-argument ModelIndex builds the primary key without an explicit name. The unique
        // index below uses the three-argument form and names itself uni_name.
        indexes.add(new ModelIndex(IndexTypeEnum.PRIMARY.name(), Collections.singletonList(new ModelIndexField(CommonConstants.ID))));
        List<ModelIndexField> uniFields = new ArrayList<>();
        uniFields.add(new ModelIndexField("env"));
        uniFields.add(new ModelIndexField(CommonConstants.STORE_NAME));
        uniFields.add(new ModelIndexField("name"));
        // Unique over env, store_name and name, in that order. For example, (a, s1, order) and (a,
        // s2, order) can both exist, but a second (a, s1, order) breaks the index.
        indexes.add(new ModelIndex("uni_name", IndexTypeEnum.UNIQUE.name(), uniFields));
        modelDo.setIndexes(indexes);
        return modelDo;
    }

    /**
     * Defines the relation table; it is built and cached the same way as getModelDo.
     */
    public static ModelDo getModelRelationDo() {
        if (modelRelationDo != null) {
            return modelRelationDo;
        }
        modelRelationDo = new ModelDo();
        Field rootDO = new Field();
        rootDO.setName("ROOT");
        rootDO.setDescription("ROOT");
        Map<String, Field> propertiesMap = new LinkedHashMap<>();
        propertiesMap.put("id", new Field(FieldTypeEnum.DM_LONG.name()));
        //创建时间
        propertiesMap.put(CommonConstants.CREATE_TIME, new Field(FieldTypeEnum.DM_TIMESTAMP.name()));
        //最后更新时间
        propertiesMap.put(CommonConstants.UPDATE_TIME, new Field(FieldTypeEnum.DM_TIMESTAMP.name()));
        //历史版本号
        propertiesMap.put(CommonConstants.MDS_HISTORY_VERSION, new Field(FieldTypeEnum.DM_LONG.name()));
        //关系名
        propertiesMap.put("name", new Field(FieldTypeEnum.DM_STRING.name()));
        //关系中文名
        propertiesMap.put("name_zh", new Field(FieldTypeEnum.DM_STRING.name()));
        //所属业务域
        propertiesMap.put("env", new Field(FieldTypeEnum.DM_STRING.name()));
        //所属存贮名
        propertiesMap.put(CommonConstants.STORE_NAME, new Field(FieldTypeEnum.DM_STRING.name()));
        //起源存贮名
        propertiesMap.put("source_store_name", new Field(FieldTypeEnum.DM_STRING.name()));
        //起源物模型名
        propertiesMap.put("source_entity_name", new Field(FieldTypeEnum.DM_STRING.name()));
        //目标存贮名
        propertiesMap.put("target_store_name", new Field(FieldTypeEnum.DM_STRING.name()));
        //目标物模型名
        propertiesMap.put("target_entity_name", new Field(FieldTypeEnum.DM_STRING.name()));
        //关系字段code
        propertiesMap.put("field_relations_code", new Field(FieldTypeEnum.DM_STRING.name()));
        //关系字段
        propertiesMap.put("field_relations", new Field(FieldTypeEnum.DM_OBJECT.name()));
        //字段索引
        propertiesMap.put("indexes", new Field(FieldTypeEnum.DM_OBJECT.name()));
        //模型间关系
        propertiesMap.put("type", new Field(FieldTypeEnum.DM_STRING.name()));
        //删除数据处理方式
        propertiesMap.put("delete_data_mode", new Field(FieldTypeEnum.DM_INT.name()));
        //模型描述
        propertiesMap.put("description", new Field(FieldTypeEnum.DM_STRING.name()));
        // delete_data_mode is the only DM_INT property in all five definitions. field_relations
        // and indexes are DM_OBJECT.
        rootDO.setProperties(propertiesMap);
        modelRelationDo.setField(rootDO);
        List<ModelIndex> indexes = new ArrayList<>();
        indexes.add(new ModelIndex(IndexTypeEnum.PRIMARY.name(), Collections.singletonList(new ModelIndexField(CommonConstants.ID))));
        List<ModelIndexField> uniFields = new ArrayList<>();
        uniFields.add(new ModelIndexField("env"));
        uniFields.add(new ModelIndexField(CommonConstants.STORE_NAME));
        uniFields.add(new ModelIndexField("name"));
        // Uses the same uni_name key as the model table, so a relation name is unique within each
        // env and store pair.
        indexes.add(new ModelIndex("uni_name", IndexTypeEnum.UNIQUE.name(), uniFields));
        modelRelationDo.setIndexes(indexes);
        return modelRelationDo;
    }

    /**
     * Defines the history table. Unlike the model table, it has no create_time, update_time or
     * mds_history_version column, and item is a single DM_OBJECT column.
     */
    public static ModelDo getModelHistoryDo() {
        if (modelHistoryDo != null) {
            return modelHistoryDo;
        }
        modelHistoryDo = new ModelDo();
        Field rootDO = new Field();
        rootDO.setName("ROOT");
        rootDO.setDescription("ROOT");
        Map<String, Field> propertiesMap = new LinkedHashMap<>();
        //主键ID
        propertiesMap.put("id", new Field(FieldTypeEnum.DM_LONG.name()));
        //动态对象value数据
        propertiesMap.put("item", new Field(FieldTypeEnum.DM_OBJECT.name()));
        //本次操作类型(增、删、改)
        propertiesMap.put(CommonConstants.MDS_HISTORY_TYPE, new Field(FieldTypeEnum.DM_STRING.name()));
        //数据历史创建时间
        propertiesMap.put("mds_history_create_time", new Field(FieldTypeEnum.DM_TIMESTAMP.name()));
        //数据历史创建人ID
        propertiesMap.put("mds_history_creator_id", new Field(FieldTypeEnum.DM_STRING.name()));
        //数据历史创建人
        propertiesMap.put("mds_history_creator", new Field(FieldTypeEnum.DM_STRING.name()));
        rootDO.setProperties(propertiesMap);
        modelHistoryDo.setField(rootDO);
        List<ModelIndex> indexes = new ArrayList<>();
        // The only index here is the primary key; no unique or ordinary index is defined.
        indexes.add(new ModelIndex(IndexTypeEnum.PRIMARY.name(), Collections.singletonList(new ModelIndexField(CommonConstants.ID))));
        modelHistoryDo.setIndexes(indexes);
        return modelHistoryDo;
    }

    /**
     * Defines the migration record table. It carries mds_history_version, the sharding key and
     * value columns, the origin history table name and mds_sync_status.
     */
    public static ModelDo getModelMigrateDo() {
        if (modelMigrateDo != null) {
            return modelMigrateDo;
        }
        modelMigrateDo = new ModelDo();
        Field rootDO = new Field();
        rootDO.setName("ROOT");
        rootDO.setDescription("ROOT");
        Map<String, Field> propertiesMap = new LinkedHashMap<>();
        //本次操作主键ID
        propertiesMap.put("id", new Field(FieldTypeEnum.DM_LONG.name()));
        //本次操作版本号
        propertiesMap.put(CommonConstants.MDS_HISTORY_VERSION, new Field(FieldTypeEnum.DM_LONG.name()));
        //本次操作类型(增、删、改)
        propertiesMap.put(CommonConstants.MDS_HISTORY_TYPE, new Field(FieldTypeEnum.DM_STRING.name()));
        //数据历史创建时间
        propertiesMap.put("mds_history_create_time", new Field(FieldTypeEnum.DM_TIMESTAMP.name()));
        //数据历史创建人ID
        propertiesMap.put("mds_history_creator_id", new Field(FieldTypeEnum.DM_STRING.name()));
        //数据历史创建人
        propertiesMap.put("mds_history_creator", new Field(FieldTypeEnum.DM_STRING.name()));
        //数据分组key
        propertiesMap.put("mds_history_sharding_key", new Field(FieldTypeEnum.DM_STRING.name()));
        //数据分组val
        propertiesMap.put("mds_history_sharding_val", new Field(FieldTypeEnum.DM_STRING.name()));
        //历史表名
        propertiesMap.put("mds_history_origin", new Field(FieldTypeEnum.DM_STRING.name()));
        //同步状态
        propertiesMap.put(CommonConstants.MDS_SYNC_STATUS, new Field(FieldTypeEnum.DM_STRING.name()));
        rootDO.setProperties(propertiesMap);
        modelMigrateDo.setField(rootDO);
        List<ModelIndex> indexes = new ArrayList<>();
        // The indexes are built into locals and then added, so the list order is the primary key
        // first and idx_sharding_val second.
        ModelIndex idxId = new ModelIndex(IndexTypeEnum.PRIMARY.name(), Collections.singletonList(new ModelIndexField(CommonConstants.ID)));
        // An ordinary, non-unique index named idx_sharding_val on mds_history_sharding_val, so
        // many rows may share one sharding value.
        ModelIndex indexShardingVal = new ModelIndex("idx_sharding_val", IndexTypeEnum.ORDINARY.name(), Collections.singletonList(new ModelIndexField("mds_history_sharding_val")));
        indexes.add(idxId);
        indexes.add(indexShardingVal);
        modelMigrateDo.setIndexes(indexes);
        return modelMigrateDo;
    }

    /**
     * Defines the sync version table, which holds the current mds_history_version and sync status
     * for each store, model and sharding value.
     */
    public static ModelDo getModelVersionDo() {
        if (modelVersionDo != null) {
            return modelVersionDo;
        }
        modelVersionDo = new ModelDo();
        Field rootDO = new Field();
        rootDO.setName("ROOT");
        rootDO.setDescription("ROOT");
        // The keys "store_name" and "model_name" are written as literals below, but they equal
        // CommonConstants.STORE_NAME and MODEL_NAME, which the unique index uses.
        Map<String, Field> propertiesMap = new LinkedHashMap<>();
        //本次操作主键ID
        propertiesMap.put("id", new Field(FieldTypeEnum.DM_LONG.name()));
        //存储名
        propertiesMap.put("store_name", new Field(FieldTypeEnum.DM_STRING.name()));
        //模型名
        propertiesMap.put("model_name", new Field(FieldTypeEnum.DM_STRING.name()));
        //数据分组key
        propertiesMap.put("mds_history_sharding_key", new Field(FieldTypeEnum.DM_STRING.name()));
        //数据分组key值
        propertiesMap.put("mds_history_sharding_val", new Field(FieldTypeEnum.DM_STRING.name()));
        //当前同步的历史版本号
        propertiesMap.put(CommonConstants.MDS_HISTORY_VERSION, new Field(FieldTypeEnum.DM_LONG.name()));
        //同步状态
        propertiesMap.put(CommonConstants.MDS_SYNC_STATUS, new Field(FieldTypeEnum.DM_STRING.name()));
        //数据创建时间
        propertiesMap.put(CommonConstants.CREATE_TIME, new Field(FieldTypeEnum.DM_TIMESTAMP.name()));
        //数据更新时间
        propertiesMap.put(CommonConstants.UPDATE_TIME, new Field(FieldTypeEnum.DM_TIMESTAMP.name()));
        rootDO.setProperties(propertiesMap);
        modelVersionDo.setField(rootDO);
        List<ModelIndex> indexes = new ArrayList<>();
        ModelIndex idxId = new ModelIndex(IndexTypeEnum.PRIMARY.name(), Collections.singletonList(new ModelIndexField(CommonConstants.ID)));
        List<ModelIndexField> uniFields = new ArrayList<>();
        uniFields.add(new ModelIndexField(CommonConstants.STORE_NAME));
        uniFields.add(new ModelIndexField("model_name"));
        uniFields.add(new ModelIndexField("mds_history_sharding_val"));
        // Unique over store_name, model_name and mds_history_sharding_val and, unlike uni_name,
        // built without an explicit name. For example, (s1, order, shard1) can appear only once,
        // while (s1, order, shard2) is a separate row.
        ModelIndex indexVersion = new ModelIndex(IndexTypeEnum.UNIQUE.name(), uniFields);
        // The primary key is added first, then the unique index, to keep the same order as the
        // other definitions.
        indexes.add(idxId);
        indexes.add(indexVersion);
        modelVersionDo.setIndexes(indexes);
        return modelVersionDo;
    }

}
