/*
 * Gives callers a single entry point for running a model function. It checks the request and
 * context, hands both to ModelManage, and turns any Exception into a failed Result instead of
 * letting it propagate. A ShadException is logged, reported to the APM recorder together with the
 * current sharding store, and mapped to FUNCTION_RUNTIME_EXCP. Any other Exception is only logged
 * locally and mapped to SYSTEM_ERROR. Callers therefore inspect the Result's code instead of
 * catching exceptions.
 */
package com.milelio.shad.core.service;

import android.util.Log;

import com.milelio.core.apm.LogRecorder;
import com.milelio.shad.common.constant.ApmTagEnum;
import com.milelio.shad.common.exp.CommonErrorEnum;
import com.milelio.shad.common.exp.ShadErrorEnum;
import com.milelio.shad.common.exp.ShadException;
import com.milelio.shad.common.util.AssertUtils;
import com.milelio.shad.core.engine.ShadContext;
import com.milelio.shad.core.mapp.ModelManage;
import com.milelio.shad.engine.seadragon.engine.JsFunctionExecuteResult;
import com.milelio.shad.model.ModelFunctionContext;
import com.milelio.shad.model.ModelFunctionReq;
import com.milelio.shad.model.Result;

/**
 * 业务对象数据服务
 */
public class ModelService {

    private static ModelService instance;

    /**
     * The private constructor means the instance can only be obtained through getInstance.
     */
    private ModelService() {
    }

    /**
     * Same double-checked lazy creation as the other singletons: the lock is taken only while the
     * instance is still null.
     */
    public static ModelService getInstance() {
        if (instance == null) {
            synchronized (ModelService.class) {
                if (instance == null) {
                    instance = new ModelService();
                }
            }
        }
        return instance;
    }

    /**
     * 调用
     *
     * @param modelFunctionReq     执行函数请求
     * @param modelFunctionContext 执行函数上下文信息
     * @return 结果
     */
    public Result<JsFunctionExecuteResult> call(ModelFunctionReq modelFunctionReq, ModelFunctionContext modelFunctionContext) {
        try {

            // A failed check throws from AssertUtils before ModelManage is reached. Any Exception
            // it raises is handled by the catch blocks below.
            AssertUtils.notEmpty(modelFunctionReq, CommonErrorEnum.ILLEGAL_PARAM);
            AssertUtils.notEmpty(modelFunctionContext, CommonErrorEnum.ILLEGAL_PARAM);

            return ModelManage.getInstance().call(modelFunctionReq, modelFunctionContext);
        } catch (ShadException exception) {
            Log.e(ModelService.class.getName(), ShadErrorEnum.FUNCTION_RUNTIME_EXCP.getMsg(), exception);
            // The APM message has the form "<shardingStore>;<message>;", so an error report can be
            // traced back to a store.
            LogRecorder.reportError(ApmTagEnum.MAX_SHAD_ERROR.getCode(), String.format("%s;%s;",
                    ShadContext.getShardingStore(), ShadErrorEnum.FUNCTION_RUNTIME_EXCP.getMsg()), exception);
            return Result.failed(ShadErrorEnum.FUNCTION_RUNTIME_EXCP.getCode(), ShadErrorEnum.FUNCTION_RUNTIME_EXCP.getMsg());
        } catch (Exception exception) {
            Log.e(ModelService.class.getName(), CommonErrorEnum.SYSTEM_ERROR.getMsg(), exception);
            return Result.failed(CommonErrorEnum.SYSTEM_ERROR.getCode(), CommonErrorEnum.SYSTEM_ERROR.getMsg());
        }
    }

}
