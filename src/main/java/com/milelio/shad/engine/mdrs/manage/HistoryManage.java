/*
 * Builds and stores history records for changed rows. The record creator is the current user from
 * DbContext, or fixed defaults when there is none. buildHistoryMata reshapes raw rows into records
 * holding id, creation time, creator fields and type, and nests the rest of each row under "item".
 * insertBatchWithData writes deletion records into the table's "_migracion" companion table. It
 * does this with one multi-row INSERT run inside a DatabaseHelper transaction. Both are reached
 * through the singleton that getInstance() creates on first call.
 */
package com.milelio.shad.engine.mdrs.manage;

import com.milelio.shad.engine.mdrs.DatabaseHelper;
import com.milelio.shad.engine.mdrs.config.JOOQConfig;
import com.milelio.shad.engine.mdrs.core.meta.DbContext;
import com.milelio.shad.engine.mdrs.core.meta.ModelContext;
import com.milelio.shad.engine.mdrs.core.meta.dm.HistoryCreator;
import com.sunmi.max.mudskipper.enums.SyncStatusEnum;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jooq.DSLContext;
import org.jooq.Field;
import org.jooq.InsertValuesStepN;
import org.jooq.conf.ParamType;
import org.jooq.impl.DSL;

public class HistoryManage {

    /**
     * Creator name used when DbContext has no user; it is paired with DEFAULT_HISTORY_CREATOR_ID.
     */
    private static final String DEFAULT_HISTORY_CREATOR = "mds";
    /**
     * 未登陆时，写死user_id=000
     */
    private static final String DEFAULT_HISTORY_CREATOR_ID = "000";
    private static HistoryManage historyManage;

    /**
     * Created on the first call; later calls return the same instance.
     */
    public static HistoryManage getInstance() {
        if (historyManage == null) {
            synchronized (HistoryManage.class) {
                if (historyManage == null) {
                    historyManage = new HistoryManage();
                }
            }
        }
        return historyManage;
    }

    /**
     * 历史数据元数据装配
     *
     * item 原始数据
     */
    public List<Map<String, Object>> buildHistoryMata(List<Map<String, Object>> items) {
        // A null or empty list is returned unchanged, so a caller can get null back.
        if (CollectionUtils.isEmpty(items)) {
            return items;
        }

        String historyCreator;
        String historyCreatorId;
        // The creator is read once per call, so every record built in one batch shares the same
        // creator name and id.
        HistoryCreator user = DbContext.getUser();
        if (user != null) {
            historyCreator = user.getMdsHistoryCreator();
            historyCreatorId = user.getMdsHistoryCreatorId();
        } else {
            historyCreatorId = DEFAULT_HISTORY_CREATOR_ID;
            historyCreator = DEFAULT_HISTORY_CREATOR;
        }

        List<Map<String, Object>> result = new ArrayList<>();
        // Each input map is modified: _id and mds_history_type are removed, and what is left
        // becomes the nested "item" value. Example: {_id:5, name:"a", mds_history_type:"Update"}
        // yields {id:5, mds_history_type:"Update", item:{name:"a"}} plus a time and creator
        // fields. The time is taken separately for each record.
        for (Map<String, Object> item : items) {

            Map<String, Object> newItem = new HashMap<>();
            newItem.put("id", item.remove("_id"));
            newItem.put("mds_history_create_time", new Timestamp(System.currentTimeMillis()));
            newItem.put("mds_history_creator_id", historyCreatorId);
            newItem.put("mds_history_creator", historyCreator);
            newItem.put("mds_history_type", item.remove("mds_history_type"));
            newItem.put("item", item);
            result.add(newItem);
        }

        return result;
    }

    /**
     * 历史数据存库
     * @param tableName 原始表名
     */
    public void insertBatchWithData(String tableName, List<Map<String, Object>> items, ModelContext modelContext) {
        if (CollectionUtils.isEmpty(items)) {
            return;
        }

        String history_creator;
        String history_creator_id;
        // 未登陆时，写死user_id=000
        HistoryCreator user = DbContext.getUser();
        if (user != null) {
            history_creator = user.getMdsHistoryCreator();
            history_creator_id = user.getMdsHistoryCreatorId();
        } else {
            history_creator_id = "000";
            history_creator = "mds";
        }

        // 生成插入sql
        DSLContext dslContext = DSL.using(JOOQConfig.getConfig());
        // Only a non-null context whose op type equals "Delete" exactly, case-sensitive, writes
        // anything. For any other op type the method returns without touching the database.
        if (modelContext != null
                && StringUtils.equals(modelContext.getOpType(), "Delete")) {
            String shardingKey = modelContext.getShardingKey();
            // The column order here must match the order of the values array built for each item
            // below.
            Field<?>[] fields = new Field[]{DSL.field("mds_history_version"),
                    DSL.field("mds_history_type"),
                    DSL.field("mds_history_create_time"),
                    DSL.field("mds_history_creator_id"),
                    DSL.field("mds_history_creator"),
                    DSL.field("mds_history_sharding_key"),
                    DSL.field("mds_history_sharding_val"),
                    DSL.field("mds_history_origin"),
                    DSL.field("mds_sync_status")};
            // setTransactionSuccessful is reached only if execSQL returns normally, and the
            // finally block calls endTransaction on every path, including when an exception is
            // thrown.
            DatabaseHelper.getInstance().beginTransaction();
            try {
                try (InsertValuesStepN insertValuesStepN = dslContext.insertInto(DSL.table(tableName + "_migracion"), fields)) {
                    for (Map<String, Object> item : items) {
                        // With a blank sharding key, both sharding columns get an empty string.
                        // Otherwise they get the key name and the item's value under that key,
                        // which is null if the item lacks it. The original row id goes into
                        // mds_history_origin, and the sync status starts as PENDING.
                        Object[] values = new Object[]{
                                item.get("mds_history_version"),
                                "Delete",
                                new Timestamp(System.currentTimeMillis()),
                                history_creator_id,
                                history_creator,
                                StringUtils.isNotBlank(shardingKey) ? shardingKey : "",
                                StringUtils.isNotBlank(shardingKey) ? item.get(shardingKey) : "",
                                item.get("id"),
                                SyncStatusEnum.PENDING.getCode()
                        };
                        insertValuesStepN.values(values);
                    }
                    // Values are inlined into the SQL text rather than bound, producing one INSERT
                    // with one VALUES row per item.
                    String execSql = insertValuesStepN.getSQL(ParamType.INLINED);
                    DatabaseHelper.getInstance().execSQL(execSql);
                }

                DatabaseHelper.getInstance().setTransactionSuccessful();
            } finally {
                DatabaseHelper.getInstance().endTransaction();
            }
        }
    }
}
