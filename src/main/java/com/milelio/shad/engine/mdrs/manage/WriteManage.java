/*
 * Performs the write side of a model data store on a local SQLite database: inserts, updates,
 * upserts keyed by index fields, relation-aware deletes and per-app configuration records, all
 * through the shared DatabaseHelper singleton. Row maps become ContentValues through one converter
 * that stores Timestamps as epoch milliseconds. The optional ModelContext decides the sync status
 * written, whether ids are generated and whether timestamps are overwritten. Upserts first read
 * the matching rows through ReadManage and then split the input between the batch update and batch
 * insert paths. Deletes preview the rows with a SELECT built from the DELETE text, remove rows in
 * related models, copy rows to history when a context is given and then delete, inside one
 * transaction.
 */
package com.milelio.shad.engine.mdrs.manage;

import android.content.ContentValues;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.milelio.shad.engine.mdrs.DatabaseHelper;
import com.milelio.shad.engine.mdrs.config.JOOQConfig;
import com.milelio.shad.engine.mdrs.core.meta.ModelContext;
import com.milelio.shad.engine.mdrs.core.meta.dm.Field;
import com.milelio.shad.engine.mdrs.core.meta.dm.FieldRelation;
import com.milelio.shad.engine.mdrs.core.meta.dm.ModelRelationDo;
import com.milelio.shad.engine.mdrs.core.meta.enums.DeleteDataModeEnum;
import com.milelio.shad.engine.mdrs.core.meta.util.MetaDataTools;
import com.milelio.shad.engine.mdrs.exception.BizException;
import com.milelio.shad.engine.mdrs.exception.MdsError;
import com.milelio.shad.engine.mdrs.facade.ReadFacadeService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.jooq.Condition;
import org.jooq.conf.ParamType;
import org.jooq.impl.DSL;

/**
 * Holds no mutable state apart from the lazily created singleton, so every caller shares one
 * instance and the transaction state of the single DatabaseHelper.
 */
public class WriteManage {
    public static final String CONFIG = "config";

    private static final String MDS_APP_CONFIG = "mds_app_config";

    private static final String APP_CODE = "app_code";

    private static final String CONFIG_TYPE = "config_type";

    /**
     * Expands to "app_code = ? AND config_type = ?", so every use needs exactly two string
     * arguments in that order.
     */
    private static final String SQL_WHERE_CONFIG= APP_CODE + " = ? AND " + CONFIG_TYPE + " = ?";

    private static WriteManage writeManage = null;
    /**
     * These collaborators are resolved once, when the class loads, and shared by all methods
     * below.
     */
    private static final ReadManage readManage = ReadManage.getInstance();
    private static final TableManage tableManage = TableManage.getInstance();
    private static final ModelRelationManage modelRelationManage = ModelRelationManage.getInstance();

    /**
     * Double-checked lazy creation: the outer check skips locking once the instance exists, and
     * the inner check stops two racing threads from each building one.
     */
    public static WriteManage getInstance() {
        if (writeManage == null){
            synchronized (ReadFacadeService.class){
                if (writeManage == null)
                    writeManage = new WriteManage();
            }
        }
        return writeManage;
    }

    /**
     * item必须从metadata中转换！！！！！！
     */
    public Map<String, Object> insert(String tableName, Map<String, Object> item, ModelContext ctx){
        // An empty or null item returns null without touching the database, which saveByIndexName
        // reads as a failed insert.
        if(MapUtils.isEmpty(item)){
            return null;
        }
        if(ctx != null) {
            // The caller's map is changed in place, so the sync status, timestamps and id added
            // here stay visible to the caller after the call.
            item.put("mds_sync_status",ctx.getSyncStatus());
        }
        //系统字段
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // Both times share one value, so a new row starts with create_time equal to update_time,
        // stored by itemToValues as epoch milliseconds.
        item.put("create_time", now);
        item.put("update_time", now);
        //如果是同步,需要生成id
        if (ctx != null && ctx.getNeedGenerateId()) {
            // A generated id is written into the row, so the database receives it explicitly
            // instead of assigning one.
            long id = IdManage.getInstance().nextSlowLakeId("migration", tableName);
            item.put("id", id);
        }
        ContentValues contentValues = itemToValues(item);
        try {
           long rowId = DatabaseHelper.getInstance().insertOrThrow(tableName, null, contentValues);
           // The id is replaced by the rowid returned from the insert, as a String, even when a
           // numeric id was generated just above.
           item.put("id",String.valueOf(rowId));
        } catch (SQLiteConstraintException e) {
            // SQLiteConstraintException covers every constraint violation, not only unique keys,
            // and each one is reported here as DUPLICATE_KEY_EXCEPTION.
            throw new BizException(MdsError.DUPLICATE_KEY_EXCEPTION, e, e.toString());
        }
        return item;
    }

    /**
     * Map keys become column names unchanged, so the item must already use physical column names.
     */
    private static ContentValues itemToValues(Map<String, Object> item) {
        ContentValues contentValues = new ContentValues();
        for (Map.Entry<String, Object> entry: item.entrySet()) {
            Object value = entry.getValue();
            if(value == null) {
                contentValues.putNull(entry.getKey());
                continue;
            }
            // Types the ContentValues API stores directly keep their type; anything else, such as
            // a Float, BigDecimal or Date, falls through to its String.valueOf text, so 1.5f is
            // stored as "1.5".
            if(value instanceof Byte) {
                contentValues.put(entry.getKey(), (Byte) value);
            } else if(value instanceof Long) {
                contentValues.put(entry.getKey(), (Long) value);
            } else if(value instanceof String) {
                contentValues.put(entry.getKey(), (String) value);
            } else if(value instanceof Double) {
                contentValues.put(entry.getKey(), (Double) value);
            } else if(value instanceof Boolean) {
                contentValues.put(entry.getKey(), (Boolean) value);
            } else if(value instanceof Integer) {
                contentValues.put(entry.getKey(), (Integer) value);
            } else if(value instanceof Timestamp) {
                // A Timestamp is stored as epoch milliseconds, so a value one second after the
                // epoch becomes the long 1000.
                contentValues.put(entry.getKey(), ((Timestamp) value).getTime());
            } else {
                contentValues.put(entry.getKey(), String.valueOf(value));
            }
        }
        return contentValues;
    }

    /**
     * All rows go in one transaction: any failure rolls back the whole batch and is rethrown as
     * INSERT_ERROR with no cause, which also replaces a DUPLICATE_KEY_EXCEPTION raised inside the
     * loop.
     */
    public List<Map<String, Object>> insertBatch(String tableName, List<Map<String, Object>> items, ModelContext ctx){
        // One time is read for the whole batch, so every row gets the same create_time and
        // update_time.
        Timestamp now = new Timestamp(System.currentTimeMillis());
        DatabaseHelper.getInstance().beginTransaction();
        try {
            for (Map<String, Object> item : items) {
                if (item.get("mds_history_version") == null) {
                    // Rows with no history version start at 0; a version already present is kept.
                    item.put("mds_history_version", 0);
                }
                //同步的话，使用数据的值
                if(ctx == null || !ctx.isSyncSetTime()){
                    // When the context asks to keep the source times, the item's own create_time
                    // and update_time are written as given.
                    item.put("create_time", now);
                    item.put("update_time", now);
                }
                if(ctx != null) {
                    item.put("mds_sync_status",ctx.getSyncStatus());
                }
                if (ctx != null && ctx.getNeedGenerateId()) {
                    long aLong = IdManage.getInstance().nextSlowLakeId("migration", tableName);
                    item.put("id",aLong);
                }
                ContentValues contentValues = itemToValues(item);
                try {
                    long id = DatabaseHelper.getInstance().insertOrThrow(tableName, null, contentValues);
                    // As in insert, the id in each caller map ends up as the rowid text.
                    item.put("id",String.valueOf(id));
                } catch (SQLiteConstraintException e) {
                    throw new BizException(MdsError.DUPLICATE_KEY_EXCEPTION, e, e.toString());
                }
            }
            // Reached only when every row inserted; an empty list commits nothing and returns the
            // same empty list.
            DatabaseHelper.getInstance().setTransactionSuccessful();
            return items;
        } catch(Exception ex) {
            throw new BizException(MdsError.INSERT_ERROR, null);
        } finally {
            DatabaseHelper.getInstance().endTransaction();
        }
    }

    /**
     * item只能用物理名转换
     * @param tableName 表名
     * @param item 物理名的数据
     * @param indexFieldNames 唯一索引物理名
     * @param ctx 上下文
     * @return 存储的数据
     */
    public List<Map<String, Object>> saveBatchByIndexName(String tableName, List<Map<String, Object>> item, List<String> indexFieldNames, Field field, ModelContext ctx) {
        if (CollectionUtils.isEmpty(item)) {
            return Collections.emptyList();
        }
        // With a null field the raw map values are used for both the query and the key match; with
        // a field set, every index name must be a key of field.getProperties(), or the type lookup
        // fails.
        if (indexFieldNames.size() ==1){
            "id".equals(indexFieldNames.get(0));
        }
        Condition condition = null;
        int sequenceNum = 0;
        // One IN clause per index field, ANDed together. For fields a and b with rows (1,x) and
        // (2,y), the query also matches a stored (1,y), so the exact tuple is matched again below
        // through the string keys.
        for (String filedName : indexFieldNames) {
            List<Object> valueList = new ArrayList<>();
            for (Map<String, Object> dataMap : item) {
                Object o =dataMap.get(filedName);
                //根据类型转换后再查
                if (Objects.nonNull(field)){
                    o = MetaDataTools.convertFieldValueByFieldType(field.getProperties().get(filedName).getType(), dataMap.get(filedName));
                }
                valueList.add(o);
            }
            if (sequenceNum == 0) {
                condition = DSL.field(filedName).in(valueList);
            } else {
                condition = condition.and(DSL.field(filedName).in(valueList));
            }
            sequenceNum++;
        }
        // The preview read is capped at MAX_LIMIT rows from offset 0.
        List<Map> filterValues = readManage.select(tableName, condition,  MAX_LIMIT, 0L, Map.class);
        //查询出来的数据根据indexFieldName的值转换为map
        Map<String, Map> indexFiledValuesMap = new HashMap<>();
        for (Map map : filterValues) {
            // The key joins the index values, each prefixed with its text length, so different
            // value tuples give different keys.
            StringBuilder sb = new StringBuilder();
            for (String filedName : indexFieldNames) {
                // The length prefix keeps tuples apart: values ("a:b","c") give "3:a:b1:c" while
                // ("a","b:c") give "1:a3:b:c". Since both sides use String.valueOf, a stored Long
                // 5 and an input "5" both give "1:5".
                sb.append(String.valueOf(map.get(filedName)).length()).append(':').append(map.get(filedName));
            }
            indexFiledValuesMap.put(sb.toString(), map);
        }
        //筛选出需要更新和插入的数据
        List<Map<String, Object>> updateList = new ArrayList<>();
        List<Map<String, Object>> insertList = new ArrayList<>();
        for (Map<String, Object> map : item) {
            StringBuilder sb = new StringBuilder();
            for (String filedName : indexFieldNames) {
                // Input keys are built from the raw map values, not the type-converted ones used
                // in the query, so they match only when their text equals the stored value's text.
                sb.append(String.valueOf(map.get(filedName)).length()).append(':').append(map.get(filedName));
            }
            Map valueMap = indexFiledValuesMap.get(sb.toString());
            if (MapUtils.isEmpty(valueMap)) {
                if (Objects.nonNull(field)) {
                    //如果不为空拆分数组字段，加密
                    MetaDataTools.convertAndEncryptItemByField(field, map, true);
                }
                insertList.add(map);
            } else {
                if (Objects.nonNull(field)) {
                    //如果不为空拆分数组字段，加密
                    MetaDataTools.convertAndEncryptItemByField(field, map, false);
                }
                //先赋值id
                map.put("id", valueMap.get("id"));
                updateList.add(map);
            }
        }
        List<Map<String, Object>> result = new ArrayList<>();
        try {
            //把数据库表id存入进集合，后续返回使用
            updateBatch(tableName, updateList, ctx);
            result.addAll(updateList);
            List<Map<String, Object>> insert = insertBatch(tableName, insertList, ctx);
            result.addAll(insert);
        } catch (Exception ex) {
            throw new BizException(MdsError.SAVE_ERROR, null);
        }
        return result;
    }

    /**
     * 这个方法item转换后加密了
     */
    public Map<String, Object> saveByIndexName(String tableName, Map<String, Object> item, List<String> uniqueIndexFieldNames, Field field, ModelContext ctx) {
        if (Objects.isNull(item)) {
            return null;
        }
        Condition condition = null;
        int sequenceNum = 0;
        // Each unique index field adds an equality test ANDed to the others, with the value
        // converted to the field's declared type when a field is given.
        for (String filedName : uniqueIndexFieldNames) {
            Object value = item.get(filedName);
            if (Objects.nonNull(field)) {
                value = MetaDataTools.convertFieldValueByFieldType(field.getProperties().get(filedName).getType(), value);
            }
            if (sequenceNum == 0) {
                condition = DSL.field(filedName).eq(value);
            } else {
                condition = condition.and(DSL.field(filedName).eq(value));
            }
            sequenceNum++;
        }
        Map db = readManage.selectOne(tableName, condition, Map.class);
        boolean rsFlag = false;
        //新增，更新是否成功
        if (MapUtils.isEmpty(db)) {
            if (Objects.nonNull(field)) {
                //如果不为空拆分数组字段，加密
                MetaDataTools.convertAndEncryptItemByField(field, item, true);
            }
            // A stale id in the item is dropped before inserting, so the row receives either a
            // generated id or one assigned by the database.
            item.remove("id");
            item = insert(tableName, item, ctx);
            // insert returns null only for an empty item, so success here means the item still has
            // content.
            rsFlag = MapUtils.isNotEmpty(item);
        } else {
            if (Objects.nonNull(field)) {
                //如果不为空拆分数组字段，加密
                MetaDataTools.convertAndEncryptItemByField(field, item, false);
            }
            // The three-argument update reads the id from the item and removes it, so it is set
            // here from the stored row and put back after the update.
            item.put("id", db.get("id"));
            Long rs = update(tableName, item, ctx);
            // Exactly one changed row counts as success; any other count makes the method return
            // null while the item keeps its converted, encrypted values.
            if (rs == 1) {
                //如果更新的话，把根据唯一键查询出的数据的id赋值给item
                item.put("id", db.get("id"));
                rsFlag = true;
            }
        }
        return rsFlag ? item : null;
     }

    /**
     * 修改record参数请删除 "create_time" 此字段
     */
    public int update(String tableName, Map<String, Object> data, String whereSql, String[] args, ModelContext ctx) {
        // With a null ctx nothing is added, so neither sync status nor timestamps change and data
        // is written as given.
        if (ctx != null) {
            data.put("mds_sync_status",ctx.getSyncStatus());
        }
        //如果不是同步，更新修改时间
        if (ctx != null && !ctx.isSyncData()) {
            // Outside sync, create_time is dropped so the stored value is not overwritten, and
            // update_time is reset to now.
            data.remove("create_time");
            data.remove("update_time");
            data.put("update_time", new Timestamp(System.currentTimeMillis()));
        }
        ContentValues contentValues = itemToValues(data);
        try {
            // whereSql placeholders are filled from args in order; the return value is the number
            // of rows changed, which may be zero.
            return DatabaseHelper.getInstance().update(tableName, contentValues, whereSql, args);
        } catch (SQLiteConstraintException e) {
            throw new BizException(MdsError.DUPLICATE_KEY_EXCEPTION, e, e.toString());
        }
    }

    /**
     * 真正的更新方法
     */
    public Long update(String tableName, Map<String, Object> item, ModelContext ctx) {
        // The id is removed so it is not part of the SET values. The item is already changed when
        // the null check below throws.
        Object id = item.remove("id");
        item.remove("update_time");
        item.put("update_time", new Timestamp(System.currentTimeMillis()));
        item.remove("create_time");
        if (id == null) {
            throw new BizException(MdsError.ID_IS_NULL, null);
        }
        // The row must exist; its stored create_time is copied back so the SET writes the same
        // value rather than leaving the key out.
        Map map = readManage.findById(tableName, id, Map.class);
        if (MapUtils.isEmpty(map)) {
            throw new BizException(MdsError.DATA_NOT_EXISTS, null);
        }
        item.put("create_time", map.get("create_time"));
        if (ctx != null) {
            item.put("mds_sync_status",ctx.getSyncStatus());
        }
        ContentValues contentValues = itemToValues(item);
        try {
            String whereSql = "id=?";
            // Always one WHERE on id, so the result is 0 or 1 rows.
            return Long.valueOf(DatabaseHelper.getInstance().update(tableName, contentValues, whereSql, new String[]{String.valueOf(id)}));
        } catch (SQLiteConstraintException e) {
            throw new BizException(MdsError.DUPLICATE_KEY_EXCEPTION, e, e.toString());
        }
    }

    /**
     * Returns the number of rows changed; the statement is closed by try-with-resources even when
     * execution throws. Callers in this class pass null args because their values are inlined into
     * the SQL.
     */
    public Integer executeUpdateDelete(String sql, String[] args) {
        try (final android.database.sqlite.SQLiteStatement statement = DatabaseHelper.getInstance().compileStatement(sql)) {
            statement.bindAllArgsAsStrings(args);
            return statement.executeUpdateDelete();
        }
    }

    /**
     * Caps both the size of an updateBatch call and the preview read in saveBatchByIndexName.
     */
    private final Integer MAX_LIMIT = 10000;
    public Integer updateBatch(String tableName, List<Map<String, Object>> items, ModelContext ctx) {
        if (CollectionUtils.isEmpty(items)) {
            // An empty or null list returns null, not 0, and opens no transaction.
            return null;
        }
        if (items.size() > MAX_LIMIT) {
            // The size check runs before the transaction, so a batch of 10001 items is refused
            // without touching the database.
            throw new BizException(MdsError.BATCH_MAX_NUM, null);
        }
        DatabaseHelper.getInstance().beginTransaction();
        int updateCount = 0;
        try {
            for (int i = 0; i < items.size(); i++) {
                Map<String, Object> item = items.get(i);
                // The id is read, not removed, so it also appears in the SET values and writes
                // back the same value.
                Object id = item.get("id");
                if (Objects.isNull(id)) {
                    throw new BizException(MdsError.ID_IS_NULL, null);
                }
                item.remove("update_time");
                item.put("update_time", new Timestamp(System.currentTimeMillis()));
                item.remove("create_time");
                if (ctx != null) {
                    item.put("mds_sync_status",ctx.getSyncStatus());
                }
                ContentValues contentValues = itemToValues(item);
                String whereSql = "id=?";
                int num = DatabaseHelper.getInstance().update(tableName, contentValues, whereSql, new String[]{String.valueOf(id)});
                // Each item must change exactly one row; a missing row aborts the whole batch, and
                // the catch below ends the transaction without marking it successful.
                if (num != 1) {
                    throw new BizException(MdsError.UPDATE_ERROR.getErrorMsgEn());
                }
                updateCount += num;
            }

            DatabaseHelper.getInstance().setTransactionSuccessful();
        } catch (Exception exp) {
            exp.printStackTrace();
            throw new BizException(MdsError.UPDATE_ERROR, exp);
        } finally {
            DatabaseHelper.getInstance().endTransaction();
        }
        // On success this equals items.size(), since each item adds exactly 1.
        return updateCount;
    }
    public Long deleteBySql(String tenantCode, String tableName, String sql, String[] args, ModelContext ctx) {
      // Upper-casing lets the plain replace and indexOf below match however the caller wrote the
      // keywords. It also upper-cases any literal written into sql, while values in args stay as
      // given.
      sql = sql.toUpperCase(Locale.ROOT);
      // For example, "DELETE FROM T WHERE ID = ?" becomes "SELECT *FROM T WHERE ID = ?", run with
      // the same args to find the rows before they go.
      String selectString = sql.replace("DELETE FROM", "SELECT *FROM");
      List<Map<String, Object>> deleteData = readManage.selectBySql(selectString,args);
      // No matching rows returns 0 before any relation lookup or transaction.
      if(CollectionUtils.isEmpty(deleteData)){
          return 0L;
      }
      //删除关联系统数据
      List<ModelRelationDo> modelRelationDoList = modelRelationManage.getByModelName(tenantCode, tableName);
      String physicalTableName = tableManage.getTableName(tenantCode, tableName);
        DatabaseHelper.getInstance().beginTransaction();
        try{
            // The copy only changes the generic type to the raw Map list the helper takes;
            // relation deletes run inside this transaction before the main delete.
            deleteByModelRelation(modelRelationDoList, new ArrayList<>(deleteData), ctx);
            // Everything after the first WHERE is kept (5 is the length of "WHERE"), so " ID = ?"
            // is passed as the where clause with the original args.
            String sqlWhere = sql.substring(sql.indexOf("WHERE") + 5);

            if(ctx != null) {
                //将删除的数据放入历史表
                HistoryManage.getInstance().insertBatchWithData(physicalTableName,deleteData,ctx);
            }
            // The delete targets the physical name resolved from tenantCode and tableName, while
            // the preview SELECT used the table named in sql.
            Long deleteNum = Long.parseLong(String.valueOf(DatabaseHelper.getInstance().delete(physicalTableName, sqlWhere, args)));
            DatabaseHelper.getInstance().setTransactionSuccessful();
            return deleteNum;
        }catch (Exception ex){
            throw new BizException(MdsError.UPDATE_ERROR, null);
        } finally {
            DatabaseHelper.getInstance().endTransaction();
        }
    }

    /**
     * 根据关联模型删除关联数据
     * @param modelRelationDoList 模型关系
     * @param dataMapList 被删除的数据
     */
    private void deleteByModelRelation(List<ModelRelationDo> modelRelationDoList,List<Map> dataMapList,ModelContext ctx){
        if(CollectionUtils.isEmpty(dataMapList)){
            return;
        }
        if(CollectionUtils.isEmpty(modelRelationDoList)){
            return;
        }
        for (ModelRelationDo modelRelationDo:modelRelationDoList){
            // DELETE_ONE relations are skipped, so their linked rows are left in place.
            if(DeleteDataModeEnum.DELETE_ONE.getCode().equals(modelRelationDo.getDeleteDataMode())){
                continue;
            }
            Condition condition = null;
            int sequenceNum = 0;
            for (FieldRelation fieldRelation : modelRelationDo.getFieldRelations()) {
                List<Object> valueList = new ArrayList<>();
                for (Map<String, Object> item : dataMapList) {
                    // Source values are collected from every deleted row; with several field
                    // relations, each target field gets its own IN list ANDed together.
                    Object o = item.get(fieldRelation.getSourceFieldName());
                    valueList.add(o);
                }
                if (sequenceNum == 0) {
                    condition = DSL.field(fieldRelation.getTargetFieldName()).in(valueList.toArray());
                } else {
                    condition = condition.and(DSL.field(fieldRelation.getTargetFieldName()).in(valueList.toArray()));
                }
                sequenceNum++;
            }
            // The relation's target store name is passed as the tenant code for the table lookup.
            Integer delNum = deleteByCondition(modelRelationDo.getTargetStoreName(),modelRelationDo.getTargetEntityName(),condition,ctx);
            // For DELETE_NOT_EXISTS_LINKED the linked rows are deleted first and then this throws;
            // the exception leaves the caller's try before it marks its transaction successful.
            if(delNum != null && delNum != 0 && DeleteDataModeEnum.DELETE_NOT_EXISTS_LINKED.getCode().equals(modelRelationDo.getDeleteDataMode())){
                //不能删除
                throw new BizException(MdsError.DELETE_ERROR, null, modelRelationDo.getTargetEntityName());
            }
        }
    }

    /**
     * 根据删除条件删除数据
     */
    public Integer deleteByCondition(String tenantCode, String tableName, Condition condition, ModelContext ctx) {
        try {
            String physicalTableName = tableManage.getTableName(tenantCode, tableName);
            // The condition's values are inlined into the SQL text, which is why
            // executeUpdateDelete is later called with no args.
            String sql = DSL.using(JOOQConfig.getConfig()).delete(DSL.table(physicalTableName)).where(condition).getSQL(ParamType.INLINED);
            boolean began = false;
            try {
                List<ModelRelationDo> modelRelationDoList = modelRelationManage.getByModelName(tenantCode, tableName);
                // A full-row preview is needed only when relations or history use the row
                // contents; otherwise just ids are read to test whether anything matches.
                boolean hasRelationFlag = CollectionUtils.isNotEmpty(modelRelationDoList);//是否有关联关系
                //有关联关系时需要全部字段来查关联数据
                // The history rows (ctx given) take the sharding value and the version from the whole row too.
                String selectSql = hasRelationFlag || ctx != null
                        ? sql.replaceFirst("(?i)delete from","SELECT * FROM")
                        : sql.replaceFirst("(?i)delete from","SELECT id FROM");
                List<Map<String, Object>> deleteData =  readManage.selectBySql(selectSql,null);
                if(CollectionUtils.isEmpty(deleteData)){
                    return 0;
                }
                // The transaction starts after the preview SELECT. An empty match returns 0
                // without opening one, and the finally block only ends the transaction this
                // call began.
                DatabaseHelper.getInstance().beginTransaction();
                began = true;
                deleteByModelRelation(modelRelationDoList, new ArrayList<>(deleteData), ctx);
                if(ctx != null) {
                    //将删除的数据放入历史表
                    HistoryManage.getInstance().insertBatchWithData(physicalTableName,deleteData,ctx);
                }
                int executeNum = executeUpdateDelete(sql, null);
                // The check skips marking success when no transaction is open on the helper.
                if(DatabaseHelper.getInstance().inTransaction()) {
                    DatabaseHelper.getInstance().setTransactionSuccessful();
                }
                return executeNum;
            } catch (Exception e) {
                e.printStackTrace();
                // Failures inside are wrapped as UPDATE_ERROR, and the outer catch wraps that
                // again, so callers always get DELETE_ERROR.
                throw new BizException(MdsError.UPDATE_ERROR,e);
            } finally {
                if(began) {
                    DatabaseHelper.getInstance().endTransaction();
                }
            }
        }catch (Exception e){
            throw new BizException(MdsError.DELETE_ERROR,e);
        }
    }


    /**
     * Deletes by condition directly in the given table, without resolving relations. When ctx is
     * given, the matching rows are first copied to history in the same transaction.
     */
    public Integer deleteByCondition(String tableName, Condition condition, ModelContext ctx){
        try {
            // Unlike the four-argument overload, tableName is used as given, with no table name
            // lookup and no relation cascade.
            String sql = DSL.using(JOOQConfig.getConfig()).delete(DSL.table(tableName)).where(condition).getSQL(ParamType.INLINED);
            String selectSql = sql.replaceFirst("(?i)delete from","SELECT * FROM");
            List<Map<String, Object>> deleteData;
            // The transaction opens before the history copy, so the history rows and the delete
            // commit or roll back together.
            DatabaseHelper.getInstance().beginTransaction();
            try {
                if(ctx != null) {
                    // The rows are read only when a context asks for history; otherwise the DELETE
                    // runs with no preview.
                    deleteData =  readManage.selectBySql(selectSql,null);
                    //将删除的数据放入历史表
                    HistoryManage.getInstance().insertBatchWithData(tableName,deleteData,ctx);
                }
                int executeNum = executeUpdateDelete(sql, null);
                if(DatabaseHelper.getInstance().inTransaction()) {
                    DatabaseHelper.getInstance().setTransactionSuccessful();
                }
                return executeNum;
            } catch (Exception e) {
                e.printStackTrace();
                throw new BizException(MdsError.UPDATE_ERROR,e);
            } finally {
                // Ends the transaction only if one is still open, while any exception goes on to
                // the outer catch and becomes DELETE_ERROR.
                if(DatabaseHelper.getInstance().inTransaction()) {
                    DatabaseHelper.getInstance().endTransaction();
                }
            }
        }catch (Exception e){
            throw new BizException(MdsError.DELETE_ERROR,e);
        }
    }

    public Map<String, Object> saveConfig(String appCode, String configType, Object data) {
        List<String> args = new ArrayList<>();
        args.add(appCode);
        args.add(configType);
        // At most one record is expected per app code and config type; the same two args are
        // reused for the update's where clause.
        Map<String, Object> recordMap = readManage.selectOneBySql(
                "SELECT id, " + APP_CODE + ", " + CONFIG_TYPE + ", " + CONFIG + ", create_time, update_time FROM " +
                        MDS_APP_CONFIG + " WHERE " + SQL_WHERE_CONFIG,
                args.toArray(new String[0]));
        ObjectMapper om = new ObjectMapper();
        String configStr;
        try {
            // The data is serialized to JSON text before any write, so a serialization failure
            // logs and returns null with the database unchanged.
            configStr = om.writeValueAsString(data);
        } catch (Exception e) {
            Log.e(getClass().getName(), "Shad app config data convert failed.", e);
            e.printStackTrace();
            return null;
        }
        Timestamp now = new Timestamp(System.currentTimeMillis());

        // An existing row is updated in full: every column read back, including id and
        // create_time, is written again along with the new config and update_time.
        if(MapUtils.isNotEmpty(recordMap) && recordMap.get("id") != null) {
            recordMap.put(CONFIG, configStr);
            recordMap.put("update_time", now);
            ContentValues contentValues = itemToValues(recordMap);

            int rnum = DatabaseHelper.getInstance().update(
                    MDS_APP_CONFIG, contentValues, SQL_WHERE_CONFIG, args.toArray(new String[0]));
            // Any count other than one row changed returns null.
            if(rnum != 1) {
                Log.e(getClass().getName(), "Shad app config update failed: " + recordMap);
                return null;
            }
        } else {
            recordMap = new HashMap<>();
            recordMap.put(APP_CODE, appCode);
            recordMap.put(CONFIG_TYPE, configType);
            recordMap.put(CONFIG, configStr);
            recordMap.put("create_time", now);
            recordMap.put("update_time", now);

            ContentValues contentValues = itemToValues(recordMap);
            // The new row's id is stored as the Long returned by insert, whereas the generic
            // insert method stores the id as a String.
            Long id = DatabaseHelper.getInstance().insert(MDS_APP_CONFIG, null, contentValues);
            recordMap.put("id", id);
        }
        return recordMap;
    }
}
