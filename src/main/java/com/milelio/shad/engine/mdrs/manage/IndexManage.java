/*
 * Creates, inspects and drops SQLite indexes for model tables by reading sqlite_master and running
 * SQL built with jOOQ. Physical index names are the table name, an underscore and the model index
 * name. doCreateIndex skips any such name that already exists, so repeated creation calls do not
 * recreate indexes. Creation first builds statements for all missing indexes, then runs them one
 * by one, logging and reporting a failed statement without stopping the rest. getIndexInfoByName
 * recovers uniqueness and columns by parsing the stored CREATE INDEX text.
 */
package com.milelio.shad.engine.mdrs.manage;

import android.util.Log;

import com.milelio.core.apm.LogRecorder;
import com.milelio.shad.common.constant.ApmTagEnum;
import com.milelio.shad.engine.mdrs.DatabaseHelper;
import com.milelio.shad.engine.mdrs.config.JOOQConfig;
import com.milelio.shad.engine.mdrs.constant.MetaDoConstants;
import com.milelio.shad.engine.mdrs.core.meta.dm.IndexInfo;
import com.milelio.shad.engine.mdrs.core.meta.dm.ModelIndex;
import com.milelio.shad.engine.mdrs.core.meta.dm.ModelIndexField;
import com.milelio.shad.engine.mdrs.core.meta.enums.IndexTypeEnum;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.jooq.CreateIndexIncludeStep;
import org.jooq.DSLContext;
import org.jooq.DropIndexOnStep;
import org.jooq.impl.DSL;

public class IndexManage {

    private static IndexManage indexManage;

    /**
     * Parameters are the sqlite_master type, which this class always passes as "index", then the
     * table name, then for the second query the physical index name.
     */
    private static final String SQL_SHOW_INDEX = "SELECT * FROM sqlite_master where type = ? and tbl_name = ?";
    private static final String SQL_SHOW_INDEX_BY_NAME = "SELECT * FROM sqlite_master where type = ? and tbl_name = ? and name = ?";

    private static ReadManage readManage = ReadManage.getInstance();

    public static IndexManage getInstance() {
        if (indexManage == null) {
            synchronized (IndexManage.class) {
                if (indexManage == null) {
                    indexManage = new IndexManage();
                }
            }
        }
        return indexManage;
    }

    /**
     * 创建单个索引
     *
     * @param storeName
     * @param modelIndex
     */
    public void create(String storeName, ModelIndex modelIndex) {
        doCreateIndex(storeName, Collections.singletonList(modelIndex));
    }

    /**
     * 创建多个索引
     *
     * @param storeName
     * @param modelIndexes
     */
    public void create(String storeName, List<ModelIndex> modelIndexes) {
        doCreateIndex(storeName, modelIndexes);
    }

    /**
     * 创建历史表索引
     *
     * @param storeName
     * @param modelIndexes
     */
    public void createHistory(String storeName, List<ModelIndex> modelIndexes) {
        // The suffixed table name also becomes the index-name prefix. For example, store "order"
        // with index "code" creates "order_history_code" on table "order_history".
        create(storeName + "_history", modelIndexes);
    }

    /**
     * 创建迁移表索引
     *
     * @param storeName
     * @param modelIndexes
     */
    public void createMigrate(String storeName, List<ModelIndex> modelIndexes) {
        // Same as createHistory, but with the "_migracion" suffix.
        create(storeName + "_migracion", modelIndexes);
    }

    public void createModelVersion() {
        create("mds_model_sync_version", MetaDoConstants.getModelVersionDo().getIndexes());
    }

    /**
     * 索引列表
     *
     * @param storeName
     * @return
     */
    public List<Map<String, Object>> queryIndexList(String storeName) {
        // Returns one row per index on the table, as raw sqlite_master columns.
        return readManage.selectBySql(SQL_SHOW_INDEX, new String[]{"index", storeName});
    }

    /**
     * 执行创建索引
     *
     * @param storeName
     * @param modelIndexes
     */
    private void doCreateIndex(String storeName, List<ModelIndex> modelIndexes) {

        if (CollectionUtils.isEmpty(modelIndexes)) {
            return;
        }
        DSLContext dslContext = DSL.using(JOOQConfig.getConfig());

        List<CreateIndexIncludeStep> createIndexes = new ArrayList();
        for (ModelIndex modelIndex : modelIndexes) {

            // Example: table "model_one" and model index "name" give "model_one_name". That is the
            // name checked in sqlite_master and used in the CREATE statement.
            String indexName = storeName + "_" + modelIndex.getName();

            Map<String, Object> metaDataResult =
                    readManage.selectOneBySql(SQL_SHOW_INDEX_BY_NAME, new String[]{"index", storeName, indexName});
            // 如果索引已经存在，则忽略该索引
            if (metaDataResult != null && !metaDataResult.isEmpty()) {
                continue;
            }

            CreateIndexIncludeStep createIndexIncludeStep;
            // 创建索引
            List<String> indexFields = new ArrayList<>();
            for (ModelIndexField modelIndexField : modelIndex.getFields()) {
                indexFields.add(modelIndexField.getName());
            }
            String[] indexColumns = indexFields.toArray(new String[]{});
            // valueOf throws IllegalArgumentException when the type string matches no constant.
            // Because statements run only after this loop, that aborts the whole call before any
            // index is created.
            IndexTypeEnum indexTypeEnum = IndexTypeEnum.valueOf(modelIndex.getType());
            switch (indexTypeEnum) {
                case ORDINARY:
                    createIndexIncludeStep = dslContext.createIndex(indexName).on(storeName, indexColumns);
                    break;
                case UNIQUE:
                    createIndexIncludeStep = dslContext.createUniqueIndex(indexName).on(storeName, indexColumns);
                    break;
                // PRIMARY produces the same unique index as UNIQUE; any other constant falls to
                // default and is skipped.
                case PRIMARY:
                    createIndexIncludeStep = dslContext.createUniqueIndex(indexName).on(storeName, indexColumns);
                    break;
                default:
                    continue;
            }
            createIndexes.add(createIndexIncludeStep);
        }
        if (createIndexes.isEmpty()) {
            return;
        }
        for (CreateIndexIncludeStep step : createIndexes) {

            String execSql = step.getSQL();
            // Each statement runs on its own, so one failure leaves earlier indexes in place and
            // later ones still attempted. The step is closed whether or not it succeeded.
            try {
                DatabaseHelper.getInstance().execSQL(execSql);
            } catch (Exception e){
                String msg = MessageFormat.format("Shad engine doCreateIndex {0} failed. {1}", execSql , e.getLocalizedMessage());
                Log.e(this.getClass().getName(), msg);
                LogRecorder.reportError(ApmTagEnum.MAX_SHAD_ERROR.getCode(), msg, e);
            } finally {
                step.close();
            }
        }
    }

    /**
     * 删除索引
     *
     * @param storeName
     * @param indexName
     */
    public void delete(String storeName, String indexName) {
        // The lookup and the drop both use the physical name, prefixed with the table name.
        IndexInfo indexInfo = getIndexInfoByName(storeName, storeName + "_" + indexName);
        // A missing index makes delete a no-op rather than an error.
        if (Objects.isNull(indexInfo)) {
            // 该索引不存在
            return;
        }

        try (DropIndexOnStep dropIndexOnStep = DSL.using(JOOQConfig.getConfig()).dropIndex(storeName + "_" + indexName)) {
            DatabaseHelper.getInstance().execSQL(dropIndexOnStep.on(storeName).getSQL());
        }
    }

    /**
     * 查询索引信息
     *
     * @param storeName
     * @param indexName
     * @return
     */
    public IndexInfo getIndexInfoByName(String storeName, String indexName) {

        Map<String, Object> metaDataResult =
                readManage.selectOneBySql(SQL_SHOW_INDEX_BY_NAME, new String[]{"index", storeName, indexName});
        // No matching row yields null, which delete treats as the "not found" signal.
        if (metaDataResult == null || metaDataResult.isEmpty()) {
            return null;
        }

        String indexSql = metaDataResult.get("sql").toString();
        // Uniqueness is a substring test on the stored CREATE text, so an index built with
        // createUniqueIndex reports true.
        return new IndexInfo(indexName, indexSql.contains("UNIQUE"), matchIndexNames(indexSql));
    }

    /**
     * 截取索引字段 CREATE INDEX unique.model_one_unique_name ON "model_one" ("name")
     *
     * @param indexSql
     * @return
     */
    public List<String> matchIndexNames(String indexSql) {
        // Takes only the first parenthesized group, matched non-greedily, and splits it on comma
        // plus space. For CREATE UNIQUE INDEX t_ab ON "t" ("a", "b") the result is ["\"a\"",
        // "\"b\""], with the identifier quotes kept. The list is fixed-size when a match is found
        // and a new empty ArrayList otherwise.
        Pattern pattern = Pattern.compile("\\((.*?)\\)");
        Matcher matcher = pattern.matcher(indexSql);
        // 找到匹配的内容
        if (matcher.find()) {
            String matchData = matcher.group(1);
            if (matchData != null) {
                return Arrays.asList(matchData.split(", "));
            }
        }
        return new ArrayList<>();
    }

}
