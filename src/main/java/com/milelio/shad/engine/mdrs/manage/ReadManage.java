/*
 * Reads rows from the local SQLite database through DatabaseHelper and turns them into column maps
 * or typed objects. Every query funnels into selectBySql, which walks the cursor and builds one
 * map per row, and selectOneBySql narrows that to at most one row. The find and select methods
 * either format SQL with ? placeholders or build it with jOOQ with values inlined, then convert
 * the maps via fastjson or JsonUtil.fromMap. Row counts are capped by CommonConstants.MAX_COL_LIM,
 * and failures surface as BizException with an MdsError code.
 */
package com.milelio.shad.engine.mdrs.manage;

import android.database.Cursor;

import com.alibaba.fastjson.JSONObject;
import com.milelio.shad.engine.mdrs.DatabaseHelper;
import com.milelio.shad.engine.mdrs.config.JOOQConfig;
import com.milelio.shad.engine.mdrs.constant.CommonConstants;
import com.milelio.shad.engine.mdrs.exception.BizException;
import com.milelio.shad.engine.mdrs.exception.MdsError;
import com.milelio.shad.engine.mdrs.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.jooq.Condition;
import org.jooq.DSLContext;
import org.jooq.SelectSelectStep;
import org.jooq.conf.ParamType;
import org.jooq.impl.DSL;

public class ReadManage {

    /**
     * The two ? placeholders are bound in order to appCode and configType by getConfig.
     */
    public static final String SQL_GET_CONFIG = "SELECT id, app_code, config_type, config, create_time, update_time FROM mds_app_config WHERE app_code =? AND config_type = ?";
    private static ReadManage readManage;

    /**
     * Lazily creates the single shared instance; the second null check inside the lock keeps two
     * threads that both saw null from each creating an instance.
     */
    public static ReadManage getInstance() {
        if (readManage == null) {
            synchronized (ReadManage.class) {
                if (readManage == null) {
                    readManage = new ReadManage();
                }
            }
        }
        return readManage;
    }

    /**
     * The table name is formatted into the SQL text while the id is bound as a string argument. A
     * missing row gives null, and any exception inside the try, including the multi-row error from
     * selectOneBySql, is rethrown as CONVERT_DATA_ERROR.
     */
    public <T> T findById(String tableName, Object id, Class<T> t) {
        String sql = String.format("select *from %s where id=? limit %s", tableName, CommonConstants.MAX_COL_LIM);
        try {
            Map<String, Object> map = selectOneBySql(sql, new String[]{String.valueOf(id)});
            if (map == null) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(map);
            // The row map is wrapped in a fastjson JSONObject so its keys are matched to the
            // fields of t; the id column arrives as a String because selectBySql reads it with
            // getString.
            return jsonObject.toJavaObject(t);
        } catch (Exception e) {
            throw new BizException(MdsError.CONVERT_DATA_ERROR, e);
        }
    }

    public <T> List<T> findByIds(String tableName, List<?> ids, Class<T> t, Integer limit, Long offset) {
        // Limit falls back to MAX_COL_LIM when it is null or not below the cap: 20 stays 20, while
        // null or MAX_COL_LIM itself becomes MAX_COL_LIM. Offset defaults to 0.
        limit = (limit != null && limit < CommonConstants.MAX_COL_LIM) ? limit : CommonConstants.MAX_COL_LIM;
        offset = (offset == null) ? 0 : offset;
        String idSplit = "";
        String[] args = new String[ids.size()];
        int index = 0;
        for (Object o : ids) {
            idSplit += "?,";
            // Each id is bound as a string with one ? per id, so three ids give "?,?,?," before
            // the trailing comma is cut.
            args[index++] = String.valueOf(o);
        }
        // An empty ids list leaves idSplit empty, so an empty list is returned before any query
        // runs.
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        idSplit = idSplit.substring(0, idSplit.length()-1);
        String sql = String.format("select *from %s where id in (%s) limit %s  offset %s ", tableName, idSplit, limit, offset);
        try {
            return JsonUtil.fromMap(selectBySql(sql, args), t);
        } catch (Exception e) {
            throw new BizException(MdsError.CONVERT_DATA_ERROR, e);
        }
    }

    public <T> List<T> findAll(String tableName, Class<T> t) {
        // Returns at most MAX_COL_LIM rows from offset 0; this method offers no way to page
        // further.
        String sql = String.format("select *from %s limit %s  offset %s ", tableName, CommonConstants.MAX_COL_LIM, 0);
        try {
            return JsonUtil.fromMap(selectBySql(sql, null), t);
        } catch (Exception e) {
            throw new BizException(MdsError.CONVERT_DATA_ERROR, e);
        }
    }

    /**
     * Builds the query with jOOQ using JOOQConfig's settings and renders it with
     * ParamType.INLINED, so condition values are written into the SQL text and selectBySql gets no
     * bind arguments. A null limit or one above MAX_COL_LIM becomes MAX_COL_LIM; offset is passed
     * through as given. Any failure in rendering, querying or converting is rethrown as
     * DATA_NOT_EXISTS.
     */
    public <T> List<T> select(String tableName, Condition condition, Integer limit, Long offset, Class<T> t) {
        limit = (limit == null || limit > CommonConstants.MAX_COL_LIM) ? CommonConstants.MAX_COL_LIM : limit;
        DSLContext create = DSL.using(JOOQConfig.getConfig());
        try (SelectSelectStep<?> selectSelectStep = create.select()) {
            String sql = selectSelectStep.from(tableName).where(condition).limit(limit).offset(offset).getSQL(ParamType.INLINED);
            return JsonUtil.fromMap(selectBySql(sql, null), t);
        } catch (Exception e) {
            throw new BizException(MdsError.DATA_NOT_EXISTS, e);
        }
    }

    public <T> List<T> findByField(String tableName, String field, Object id, Class<T> t, Integer limit, Long offset) {
        // A null limit is passed on unchanged and select then replaces it with MAX_COL_LIM; values
        // at or above the cap become MAX_COL_LIM here.
        limit = (limit == null || limit < CommonConstants.MAX_COL_LIM) ? limit : CommonConstants.MAX_COL_LIM;
        offset = (offset == null) ? 0 : offset;
        // Matches rows whose named column equals id; select inlines the value into the SQL.
        Condition condition = DSL.field(field).eq(id);
        return select(tableName, condition, limit, offset, t);
    }

    public <T> List<T> findByFields(String tableName, String field, List<?> ids, Class<T> t, Integer limit, Long offset) {
        limit = (limit == null || limit < CommonConstants.MAX_COL_LIM) ? limit : CommonConstants.MAX_COL_LIM;
        offset = (offset == null) ? 0 : offset;
        // An IN condition over ids, so rows matching any listed value are returned, up to the
        // limit.
        Condition condition = DSL.field(field).in(ids);
        return select(tableName, condition, limit, offset, t);
    }

    /**
     * Renders the condition as inlined SQL capped at MAX_COL_LIM rows and expects at most one
     * match: no row gives null, more than one makes selectOneBySql throw, and that and any other
     * exception are rethrown as CONVERT_DATA_ERROR.
     */
    public <T> T selectOne(String tableName, Condition condition, Class<T> t) {
        DSLContext create = DSL.using(JOOQConfig.getConfig());
        try (SelectSelectStep<?> selectSelectStep = create.select()) {
            String sql = selectSelectStep.from(tableName).where(condition).limit(CommonConstants.MAX_COL_LIM).getSQL(ParamType.INLINED);
            Map<String, Object> map = selectOneBySql(sql, null);
            if (map == null) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(map);
            return jsonObject.toJavaObject(t);
        } catch (Exception e) {
            throw new BizException(MdsError.CONVERT_DATA_ERROR, e);
        }
    }


    /**
     * Copies each cursor row into a new HashMap keyed by column name, choosing the Java type from
     * the column's SQLite storage type: INTEGER as Long, FLOAT as Double, TEXT as String, BLOB as
     * byte[] and NULL as a null value. An empty result gives an empty list.
     */
    public List<Map<String, Object>> selectBySql(String sql, String[] args) {
        Cursor cursor = DatabaseHelper.getInstance().rawQuery(sql, args);
        List<Map<String, Object>> list = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int columnNum = cursor.getColumnCount();
            Map<String, Object> map = new HashMap<>();
            for (int i = 0; i < columnNum; i++) {
                if (cursor.getColumnName(i) != null) {
                    // If reading a column throws, that column is left out of the map and the
                    // remaining columns and rows are still read.
                    try {
                        int type = cursor.getType(i);
                        // The id column is checked before the type, so it is stored as a String
                        // even when it holds an integer.
                        if ("id".equals(cursor.getColumnName(i))) {
                            map.put(cursor.getColumnName(i), cursor.getString(i));
                        } else if (type == Cursor.FIELD_TYPE_NULL) {
                            map.put(cursor.getColumnName(i), null);
                        } else if (type == Cursor.FIELD_TYPE_INTEGER) {
                            map.put(cursor.getColumnName(i), cursor.getLong(i));
                        } else if (type == Cursor.FIELD_TYPE_FLOAT) {
                            // FLOAT columns are read with getDouble, which keeps SQLite's double
                            // precision.
                            map.put(cursor.getColumnName(i), cursor.getDouble(i));
                        } else if (type == Cursor.FIELD_TYPE_STRING) {
                            if (cursor.getString(i) != null) {
                                map.put(cursor.getColumnName(i), cursor.getString(i));
                            }
                        } else if (type == Cursor.FIELD_TYPE_BLOB) {
                            if (cursor.getBlob(i) != null) {
                                map.put(cursor.getColumnName(i), cursor.getBlob(i));
                            }
                        }
                    } catch (Exception exception) {
                        // ignore
                    }
                }
            }
            // A row map is added even when no column was stored, so the list size matches the
            // number of rows read.
            list.add(map);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Returns null when the query yields no rows, the single row's map when it yields one, and
     * throws SELECT_ONE_ERROR for two or more, so callers must write SQL that matches at most one
     * row.
     */
    public Map<String, Object> selectOneBySql(String sql, String[] args) {
        List<Map<String, Object>> list = selectBySql(sql, args);
        if (CollectionUtils.isNotEmpty(list)) {
            if (list.size() != 1) {
                throw new BizException(MdsError.SELECT_ONE_ERROR, null);
            }
            return list.get(0);
        }
        return null;
    }

    /**
     * Same one-row rule as selectOneBySql, then converts the row map to t through fastjson; unlike
     * findById, conversion errors here are not wrapped in a BizException.
     */
    public <T> T selectOneBySql(String sql, String[] args, Class<T> t) {
        Map<String, Object> map = selectOneBySql(sql, args);
        if (map == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(map);
        return jsonObject.toJavaObject(t);
    }

    /**
     * Loads the mds_app_config row for this app code and config type as a column map, or null if
     * none exists; two or more such rows throw SELECT_ONE_ERROR.
     */
    public Map<String, Object> getConfig(String appCode, String configType) {
        return selectOneBySql(SQL_GET_CONFIG, new String[]{appCode, configType});
    }

}
