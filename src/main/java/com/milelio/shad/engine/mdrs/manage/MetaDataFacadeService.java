/*
 * Facade over ReadManage and WriteManage for metadata tables. Every public method prefixes the
 * given table name with "mds_" before use. getInstance runs each statement in
 * MetaDataConstants.DDL_LIST through DatabaseHelper before creating the shared instance, so setup
 * happens on first access. Writes turn beans into maps and serialize non-basic values to JSON.
 * Reads map rows back to the requested class, and list queries are capped at
 * CommonConstants.MAX_COL_LIM rows.
 */
package com.milelio.shad.engine.mdrs.manage;

import com.milelio.shad.engine.mdrs.DatabaseHelper;
import com.milelio.shad.engine.mdrs.config.JOOQConfig;
import com.milelio.shad.engine.mdrs.constant.CommonConstants;
import com.milelio.shad.engine.mdrs.core.meta.dm.BaseDo;
import com.milelio.shad.engine.mdrs.core.meta.sql.MetaDataConstants;
import com.milelio.shad.engine.mdrs.core.request.Page;
import com.milelio.shad.engine.mdrs.exception.BizException;
import com.milelio.shad.engine.mdrs.exception.MdsError;
import com.milelio.shad.engine.mdrs.util.JacksonUtil;
import com.milelio.shad.engine.mdrs.util.JsonUtil;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jooq.Condition;
import org.jooq.DSLContext;
import org.jooq.SelectSelectStep;
import org.jooq.conf.ParamType;
import org.jooq.impl.DSL;

public class MetaDataFacadeService {

    private static final WriteManage writeManage = WriteManage.getInstance();
    private static final ReadManage readManage = ReadManage.getInstance();

    private static MetaDataFacadeService metaDataFacadeService;

    private final String storeName;

    public MetaDataFacadeService() {
        storeName = "mds";
    }

    public static MetaDataFacadeService getInstance() {
        if (metaDataFacadeService == null) {
            // The DDL runs only while no instance exists, so it executes on the first getInstance
            // call; each statement is also echoed to standard output.
            for (String ddl : MetaDataConstants.DDL_LIST) {
                DatabaseHelper.getInstance().execSQL(ddl);
                System.out.println("MetaDataFacadeService init ddl::::::::::::::::::::::::::::::::\n" + ddl);
            }
            metaDataFacadeService = new MetaDataFacadeService();
        }
        return metaDataFacadeService;
    }

    public <T extends BaseDo> T save(String tableName, T object, Class<T> clz) {
        if (object == null) {
            return null;
        }

        // Any exception from conversion or the insert is rethrown as a BizException with
        // INSERT_ERROR. Unlike BaseManage.insertObj, serialized fields are not restored before the
        // result is mapped to clz.
        try {
            Map<String, Object> objMap = JacksonUtil.beanToMap(object);
            convertItemJsonField(objMap);
            tableName = "mds_" + tableName;

            Map<String, Object> resultMap = writeManage.insert(tableName, objMap, null);
            return JsonUtil.snackMapToBean(resultMap, clz);
        } catch (Exception e) {
            throw new BizException(MdsError.INSERT_ERROR, null);
        }
    }

    /**
     * 非基础数据类型的字段，转成json
     *
     * @param item
     */
    private void convertItemJsonField(Map<String, Object> item) {
        // Values are replaced in place, so after this call item holds JSON strings for every
        // non-basic field.
        for (String key : item.keySet()) {
            Object value = item.get(key);
            if (Objects.nonNull(value) && !CommonConstants.COMMON_PROPERTY_TYPE.contains(value.getClass())) {
                item.put(key, JsonUtil.toJson(value));
            }
        }
    }

    public <T extends BaseDo> Boolean updateById(String tableName, T object) {
        if (object == null) {
            // A null object yields null rather than false.
            return null;
        }
        Map<String, Object> objMap = JacksonUtil.beanToMap(object);
        convertItemJsonField(objMap);
        tableName = "mds_" + tableName;

        Long updateCount = writeManage.update(tableName, objMap, null);
        // True only when exactly one row changed; zero or several changed rows give false.
        return Long.compare(1, updateCount) == 0;
    }

    public Boolean deleteById(String tableName, Object id) {
        if (id == null) {
            throw new BizException(MdsError.ID_IS_NULL, null);
        }
        tableName = "mds_" + tableName;
        // True only when exactly one row was deleted.
        int updateCount = writeManage.deleteByCondition(tableName, DSL.field("id").eq(id), null);
        return 1 == updateCount;
    }

    public <T> T selectOneByCondition(String tableName, Condition condition, Class<T> clz) {
        tableName = "mds_" + tableName;
        return readManage.selectOne(tableName, condition, clz);
    }

    public <T> T selectOneById(String tableName, Object id, Class<T> clz) {
        return selectOneByCondition(tableName, DSL.field("id").eq(id), clz);
    }

    public <T> List<T> selectListByCondition(String tableName, Condition condition, Class<T> clz) {
        tableName = "mds_" + tableName;
        // Always starts at offset 0 and returns at most MAX_COL_LIM rows.
        return readManage.select(tableName, condition, CommonConstants.MAX_COL_LIM, 0L, clz);
    }

    public <T> Page<T> selectPage(String tableName, Condition condition, Page<T> page, Class<T> clz) {
        // Rows and total come from two separate queries with the same condition. Start and limit
        // come from page, and the same page object is filled and returned.
        List<T> result = select(tableName, condition, page.getLimit(), page.getStart().longValue(), clz);
        Integer c = selectCount(tableName, condition);
        page.setList(result);
        page.setTotal(c);
        return page;
    }

    public <T> List<T> select(String tableName, Condition condition, Integer limit, Long skip, Class<T> clz) {
        // A null limit or one above MAX_COL_LIM is replaced by MAX_COL_LIM, so one call never
        // reads more than the cap. A null skip becomes 0.
        limit = Objects.isNull(limit) || limit > CommonConstants.MAX_COL_LIM ? CommonConstants.MAX_COL_LIM : limit;
        tableName = "mds_" + tableName;
        return readManage.select(tableName, condition, limit, skip == null ? 0L : skip, clz);
    }

    public Integer selectCount(String tableName, Condition condition) {
        DSLContext dslContext = DSL.using(JOOQConfig.getConfig());
        tableName = "mds_" + tableName;

        try (SelectSelectStep selectSelectStep = dslContext.select(DSL.count().as("c"))) {
            // Builds SELECT count(*) AS c FROM mds_<table> WHERE <condition> with the values
            // inlined, then runs it as raw SQL with no bind arguments.
            String execSql = selectSelectStep.from(tableName).where(condition).getSQL(ParamType.INLINED);
            Map<String, Object> metaDataResult = readManage.selectOneBySql(execSql, null);
            // A missing row or a missing c column counts as 0.
            if (metaDataResult == null || metaDataResult.isEmpty() || !metaDataResult.containsKey("c")) {
                return 0;
            }
            // The c value is cast to Long, so the row mapper must return the count as a Long.
            return Long.valueOf((Long) metaDataResult.get("c")).intValue();
        }
    }
}
