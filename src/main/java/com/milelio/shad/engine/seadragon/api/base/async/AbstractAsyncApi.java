/*
 * Exposes a function to QuickJS scripts that schedules another named script function to run later
 * on a background executor, returning true to the script at once. init registers the callback
 * under the DO_FUNCTION_SUBMIT name through JSApiExecuteTemplate, and clear removes that same name
 * from the same global object. On each call the caller's request and context are copied into fresh
 * objects, and the copied request is marked async and given the new function name and parameters.
 * A task then runs it through the shared QuickJsEnginePool, and any failure in that background run
 * is only logged.
 */
package com.milelio.shad.engine.seadragon.api.base.async;

import android.util.Log;

import com.milelio.shad.engine.common.exception.PlatformException;
import com.milelio.shad.engine.common.utils.JsonUtil;
import com.milelio.shad.engine.common.utils.ThreadPoolUtil;
import com.milelio.shad.engine.mdrs.util.ObjectCopyUtils;
import com.milelio.shad.engine.seadragon.api.ClearApiUtil;
import com.milelio.shad.engine.seadragon.api.JSApiExecuteTemplate;
import com.milelio.shad.engine.seadragon.api.QuickJsApi;
import com.milelio.shad.engine.seadragon.api.enums.CommonApiEnum;
import com.milelio.shad.engine.seadragon.common.EngineConstant;
import com.milelio.shad.engine.seadragon.engine.JsFunctionExecuteResult;
import com.milelio.shad.engine.seadragon.engine.QuickJsEnginePool;
import com.milelio.shad.engine.seadragon.enums.SeaDragonErrorEnum;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequest;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequestContext;
import com.milelio.shad.engine.seadragon.utils.CommonUtil;
import com.milelio.shad.engine.seadragon.utils.ValidateUtil;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSObject;

import java.util.List;

/**
 * 异步提交
 */
public abstract class AbstractAsyncApi implements QuickJsApi {

    @Override
    public void init(JSObject mGlobal, ModelFunctionRequest request, ModelFunctionRequestContext context) {
        initFunctionSubmit(mGlobal, request, context);
    }

    /**
     * The callback runs each time a script invokes the submit function, and the request and
     * context it uses are the ones passed to init, captured by the lambda.
     */
    private void initFunctionSubmit(JSObject mGlobal, ModelFunctionRequest request, ModelFunctionRequestContext context) {
        JSApiExecuteTemplate.execute(mGlobal, CommonApiEnum.DO_FUNCTION_SUBMIT.getName(), (receiver, arguments) -> {
            /* 限制异步调用的方法中再次使用异步调用，避免越调越深而最终堵死。
             * 1. 如果是第一层调用执行到这里，则request.isAsync()为false，放行，走正常异步调用逻辑
             * 2. 如果是异步调用的方法里执行到这里，则request.isAsync()为true，限制再走异步调用。
             */
            ValidateUtil.assertTrue(!request.isAsync(), SeaDragonErrorEnum.ASYNC_NESTED);

            // Argument 0 is the target function name and argument 1 a JS array of its parameters;
            // both are cast directly, so values of other types fail with a ClassCastException.
            String functionName = (String) arguments[0];

            ValidateUtil.notEmpty(functionName, SeaDragonErrorEnum.ASYNC_FUNCTION_EMPTY);
            // Only names starting with the MAX_BIZ or MAX_DOMAIN prefix are accepted; any other
            // name is rejected before a task is queued.
            if (!functionName.startsWith(EngineConstant.MAX_BIZ) && !functionName.startsWith(EngineConstant.MAX_DOMAIN)) {
                throw new PlatformException(SeaDragonErrorEnum.ASYNC_FUNCTION_TYPE_ERROR);
            }

            List<Object> arrays = CommonUtil.toObjectListAndCollect((JSArray) arguments[1]);

            // Working on copies means that setting the async flag, name and parameters below
            // leaves the caller's own request and context unchanged.
            ModelFunctionRequest asyncRequest = new ModelFunctionRequest();
            ModelFunctionRequestContext asyncContext = new ModelFunctionRequestContext();
            try {
                ObjectCopyUtils.copyProperties(request, asyncRequest);
                ObjectCopyUtils.copyProperties(context, asyncContext);
            } catch (Exception e) {
                Log.e(AbstractAsyncApi.class.getName(), String.format("async execute copyProperties failed, " +
                                        "tenantCode:%s, store:%s, function:%s, env:%s, isDebug:%s",
                        asyncRequest.getTntInstCode(), asyncRequest.getStoreName(), asyncRequest.getFunctionName(), asyncRequest.getEnv(),
                        asyncRequest.isDebug()), e);
                // 不影响正常流程
            }
            // Setting async to true here is what makes a further submit from inside the scheduled
            // function fail the nested-call assertion above.
            asyncRequest.setParams(CommonUtil.requestParamToArray(arrays));
            asyncRequest.setFunctionName(functionName);
            asyncRequest.setAsync(true);
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    Log.i(AbstractAsyncApi.class.getName(), String.format("async execute " +
                                    "tenantCode:%s, store:%s, function:%s, env:%s, isDebug:%s",
                            asyncRequest.getTntInstCode(), asyncRequest.getStoreName(), asyncRequest.getFunctionName(), asyncRequest.getEnv(),
                            asyncRequest.isDebug()));
                    try {
                        asyncRequest.setFunctionName(functionName);
                        // The run uses the tenant, store and app environment carried on the copied
                        // request, with highLatency cleared and null as the last argument to
                        // executeFunction.
                        asyncRequest.setHighLatency(false);
                        JsFunctionExecuteResult executeResult =
                                QuickJsEnginePool.getInstance().executeFunction(asyncRequest.getTntInstCode(),
                                        asyncRequest.getStoreName(), asyncRequest.getAppEnv(), asyncRequest, asyncContext, null);
                        if (executeResult != null) {
                            Log.i(AbstractAsyncApi.class.getName(), String.format("async execute success, " +
                                            "tenantCode:%s, store:%s, function:%s, env:%s, isDebug:%s, result:%s",
                                    asyncRequest.getTntInstCode(), asyncRequest.getStoreName(), asyncRequest.getFunctionName(), asyncRequest.getEnv(),
                                    asyncRequest.isDebug(), JsonUtil.toJsonWithoutException(executeResult)));
                        }
                    } catch (Exception e) {
                        Log.e(AbstractAsyncApi.class.getName(), String.format("async execute failed, " +
                                        "tenantCode:%s, store:%s, function:%s, env:%s, isDebug:%s",
                                asyncRequest.getTntInstCode(), asyncRequest.getStoreName(), asyncRequest.getFunctionName(), asyncRequest.getEnv(),
                                asyncRequest.isDebug()), e);
                    }
                }
            };
            // The script gets true as soon as the task is queued, not when it finishes, so its
            // result or error only ever reaches the log.
            ThreadPoolUtil.getAsyncExecutor().submit(task);
            return true;
        }, request);
    }

    @Override
    public void clear(JSObject mGlobal) {
        ClearApiUtil.clearApi(mGlobal,CommonApiEnum.DO_FUNCTION_SUBMIT.getName());
    }
}
