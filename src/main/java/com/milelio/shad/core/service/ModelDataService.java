/*
 * Runs raw SQL through singleton helpers. select returns the rows produced by ReadManage, wrapped
 * in a successful Result, and executeSql runs a statement through DatabaseHelper and reports true.
 * Both open a performance session that is closed in finally. Exceptions are not caught here, so
 * they reach the caller after the session ends.
 */
package com.milelio.shad.core.service;

import com.milelio.shad.engine.mdrs.DatabaseHelper;
import com.milelio.shad.engine.mdrs.core.meta.dm.ModelDo;
import com.milelio.shad.engine.mdrs.manage.MetaDataFacadeService;
import com.milelio.shad.engine.mdrs.manage.ReadManage;
import com.milelio.shad.model.Result;

import java.util.List;
import java.util.Map;

import org.jooq.impl.DSL;

import static com.milelio.shad.engine.common.performance.MaxPerformanceHelper.beginSession;
import static com.milelio.shad.engine.common.performance.MaxPerformanceHelper.endSession;

/**
 * 业务对象数据服务
 */
public class ModelDataService {

    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static ModelDataService instance;

    public static ModelDataService getInstance() {
        // Double-checked creation: the outer check skips the lock once the instance exists, and
        // the inner check stops a second thread that waited on the lock from building another one.
        if (instance == null) {
            synchronized (ModelDataService.class) {
                if (instance == null) {
                    instance = new ModelDataService();
                }
            }
        }
        return instance;
    }

    /**
     * 查询
     *
     * @param sql sql
     * @return 结果
     */
    public Result<List<Map<String, Object>>> select(String sql) {
        int monitor = beginSession("ModelDataService#select: %s", sql);

        try {
            MetaDataFacadeService.getInstance().select("model", DSL.field("1").eq(1), 10, 1L, ModelDo.class);

            List<Map<String, Object>> result = ReadManage.getInstance().selectBySql(sql, null);

            return Result.success(result);
        } finally {
            endSession(monitor);
        }
    }

    /**
     * 执行sql
     *
     * @param sql sql
     * @return 结果
     */
    public Result<Boolean> executeSql(String sql) {
        int monitor = beginSession("ModelDataService#executeSql: %s", sql);

        try {
            DatabaseHelper.getInstance().execSQL(sql);
            // True is returned only when execSQL comes back without throwing. Any exception skips
            // this line and propagates after endSession runs.
            return Result.success(true);
        } finally {
            endSession(monitor);
        }
    }
}
