/*
 * Stores relations between models of source and target stores in the mds_model_relation table,
 * which getInstance creates before the first instance is published. Relations can be inserted in
 * batches, deleted for a store and environment, and listed for a source model.
 */
package com.milelio.shad.engine.mdrs.manage;

import com.milelio.shad.engine.mdrs.DatabaseHelper;
import com.milelio.shad.engine.mdrs.core.meta.dm.ModelRelationDo;

import java.util.List;

import org.jooq.Condition;
import org.jooq.impl.DSL;

public class ModelRelationManage extends BaseManage<ModelRelationDo> {

    private static ModelRelationManage modelRelationManage;

    public static ModelRelationManage getInstance() {
        if (modelRelationManage == null) {
            synchronized (ModelRelationManage.class) {
                if (modelRelationManage == null) {
                    // The UNIQUE key spans env, store, both source and target store and entity,
                    // and the field relations code, so one pair of entities can have several
                    // relations with different codes.
                    String createTable = "CREATE TABLE if not exists `mds_model_relation` (\n" +
                            "  `id` integer primary key autoincrement,\n" +
                            "  `create_time` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,\n" +
                            "  `update_time` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,\n" +
                            "  `mds_history_version` bigint DEFAULT NULL,\n" +
                            "  `name` varchar(64) DEFAULT '',\n" +
                            "  `name_zh` varchar(64) DEFAULT '',\n" +
                            "  `env` varchar(64) DEFAULT '',\n" +
                            "  `store_name` varchar(128) DEFAULT '',\n" +
                            "  `source_store_name` varchar(128) DEFAULT '',\n" +
                            "  `source_entity_name` varchar(64) DEFAULT '',\n" +
                            "  `target_store_name` varchar(128) DEFAULT '',\n" +
                            "  `target_entity_name` varchar(64) DEFAULT '',\n" +
                            "  `field_relations_code` varchar(64) DEFAULT '',\n" +
                            "  `field_relations` json DEFAULT NULL,\n" +
                            "  `indexes` json DEFAULT NULL,\n" +
                            "  `type` varchar(64) DEFAULT '',\n" +
                            "  `delete_data_mode` int DEFAULT NULL,\n" +
                            "  `description` varchar(128) DEFAULT '',\n" +
                            "  UNIQUE  (`env`, `store_name`, `source_store_name`, `source_entity_name`, `target_store_name`, `target_entity_name`, `field_relations_code`)\n" +
                            ")";
                    DatabaseHelper.getInstance().execSQL(createTable);
                    modelRelationManage = new ModelRelationManage();
                }
            }
        }
        return modelRelationManage;
    }

    /**
     * Returns true on every call that does not throw, whether or not any rows matched.
     */
    public Boolean deleteByStoreAndEnv(String storeName, String env) {
        Condition condition = DSL.field("store_name").eq(storeName).and(DSL.field("env").eq(env));
        removeObj(condition);
        return true;
    }

    /**
     * Returns true on every call that does not throw; the result says nothing about how many rows
     * were written.
     */
    public Boolean insertModelRelationBatch(List<ModelRelationDo> modelRelationDos) {
        insertBatchObj(modelRelationDos);
        return true;
    }

    /**
     * Matches on the source side only, so relations where the model is the target are not
     * returned.
     */
    public List<ModelRelationDo> getByModelName(String storeName, String modelName) {
        Condition condition = DSL.field("source_store_name").eq(storeName).and(DSL.field("source_entity_name").eq(modelName));
        return listObj(condition);
    }

    @Override
    protected String getTableName() {
        return "mds_model_relation";
    }
}
