/*
 * Registers Java-implemented APIs as QuickJS functions on a global object and turns Java-side
 * failures into result objects that the script receives instead of exceptions. execute binds a
 * lambda under apiName. When a script calls that function, the callback runs, and its result is
 * passed to JsObjectRecoveryWorker.collect and returned. BizException, PlatformException and other
 * throwables are logged with tenant, project, function and argument details. The script then gets
 * an object whose ret is throw_error and whose resultMsg is a short message without arguments.
 * QuickJS exceptions about running out of memory, or whose message is "null", are rethrown to the
 * engine.
 */
package com.milelio.shad.engine.seadragon.api;

import android.util.Log;

import com.milelio.shad.engine.common.exception.PlatformException;
import com.milelio.shad.engine.mdrs.exception.BizException;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequest;
import com.milelio.shad.engine.seadragon.utils.JsObjectRecoveryWorker;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSObject;
import com.whl.quickjs.wrapper.QuickJSException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class JSApiExecuteTemplate {

    /**
     * global 中 注册方法 主要处理
     * 1。把java回调方法，映射到一个qjs function，保证对应apiName 是可以被调用的
     * 2。添加异常处理
     *
     * @param mGlobalObj api所在全局上下文
     */
    public static void execute(JSObject mGlobalObj, String apiName, JSApiExecuteCallback callback, ModelFunctionRequest request) {
        mGlobalObj.setProperty(apiName, args -> {
            // The request fields are read each time the script calls the API, not at registration,
            // so they reflect the request's state at call time.
            String tntInstCode = request.getTntInstCode();
            String storeName = request.getStoreName();
            String functionName = request.getFunctionName();
            try {
                Object execute = callback.execute(mGlobalObj, args);
                // The result is passed to collect before it goes back to the script.
                JsObjectRecoveryWorker.collect(execute);
                return execute;
            } catch (BizException e) {
                e.printStackTrace();
                // Uses the English message when it is present and falls back to getMessage when it
                // is null or empty.
                String engErrorMsg = StringUtils.isEmpty(e.getMsgEn()) ? e.getMessage() : e.getMsgEn();
                // The full message, with tenant, project, function and stringified arguments, goes
                // only to the Android log; the script's message leaves the arguments out.
                Pair<String, String> pair = buildErrorMsg(tntInstCode, storeName, functionName, apiName, convertArgs(args), engErrorMsg);
                Log.e(JSApiExecuteTemplate.class.getName(), pair.getLeft());
                //捕获业务进行的异常，封装调用结果后发给js脚本
                return buildErrorResult(mGlobalObj, buildErrorMsgWithoutArgs(tntInstCode, storeName, functionName, apiName, engErrorMsg).getRight());
            } catch (PlatformException e) {
                e.printStackTrace();
                Pair<String, String> pair = buildErrorMsg(tntInstCode, storeName, functionName, apiName, convertArgs(args), e.getErrorMsg());
                Log.e(JSApiExecuteTemplate.class.getName(), pair.getLeft());
                //捕获平台异常，封装调用结果后发给js脚本
                return buildErrorResult(mGlobalObj, buildErrorMsgWithoutArgs(tntInstCode, storeName, functionName, apiName, e.getErrorMsg()).getRight());
            } catch (Throwable e) {
                e.printStackTrace();
                // Only QuickJS exceptions can be rethrown here; every other throwable falls
                // through to the generic path.
                if (e instanceof QuickJSException) {
                    String message = e.getMessage();
                    if (message.startsWith("out of memory") || "null".equals(message)) {
                        //内存不足或消息为 "null" 的 QuickJS 异常直接上抛
                        throw (QuickJSException) e;
                    }
                }
                // For unknown failures the exception's own text is dropped, and both the log and
                // the script see the fixed text system error; the stack trace is still printed
                // above.
                Pair<String, String> pair = buildErrorMsg(tntInstCode, storeName, functionName, apiName, convertArgs(args), "system error");
                Log.e(JSApiExecuteTemplate.class.getName(), pair.getLeft());
                //其他异常统一以 system error 返回给js脚本
                return buildErrorResult(mGlobalObj, buildErrorMsgWithoutArgs(tntInstCode, storeName, functionName, apiName, "system error").getRight());
            }
        });
    }

    /**
     * Wraps each argument in 【】 brackets, using stringify for JS objects and arrays and
     * StringBuilder.append otherwise, so a JS object {a:1} followed by 5 gives 【{"a":1}】【5】. JS
     * arguments are passed to collect after they are stringified. This runs only on the error
     * paths.
     */
    private static String convertArgs(Object[] args) {
        StringBuilder builder = new StringBuilder();
        for (Object a : args) {
            if (a instanceof JSObject) {
                builder.append("【");
                builder.append(((JSObject) a).stringify());
                builder.append("】");
                JsObjectRecoveryWorker.collect(a);
            } else if (a instanceof JSArray) {
                builder.append("【");
                builder.append(((JSArray) a).stringify());
                builder.append("】");
                JsObjectRecoveryWorker.collect(a);
            } else {
                builder.append("【");
                builder.append(a);
                builder.append("】");
            }
        }
        return builder.toString();
    }

    /**
     * Builds the value returned to the script on failure: a new object created through
     * JsObjectRecoveryWorker, with ret set to throw_error and resultMsg set to the given message,
     * so the script inspects ret rather than catching.
     */
    private static JSObject buildErrorResult(JSObject mGlobalObj, String localizeErrorMsg) {
        JSObject ret = JsObjectRecoveryWorker.createNewJsObjectAndAutoRecovery(mGlobalObj.getContext());
        ret.setProperty(JSApiExecuteCallback.RET, JSApiExecuteCallback.THROW_ERROR);
        ret.setProperty(JSApiExecuteCallback.MSG, localizeErrorMsg);
        return ret;
    }

    /**
     * Left is the tenant-qualified log line and right is the shorter line naming only the API.
     * With apiName pay, args 【5】 and message boom, right is call api [pay] error, input
     * parameter:【5】, message: boom. Callers in this class use only the left value.
     */
    private static Pair<String, String> buildErrorMsg(String tntInstCode, String storeName, String functionName, String apiName, String args, String errorMsg) {
        String fullMsg = String.format("tenant [%s] project [%s] function [%s] call api [%s] error, input parameter:%s, message: %s", tntInstCode, storeName, functionName, apiName, args, errorMsg);
        String shortMsg = String.format("call api [%s] error, input parameter:%s, message: %s", apiName, args, errorMsg);
        return new ImmutablePair<>(fullMsg, shortMsg);
    }

    /**
     * Same pair as buildErrorMsg without the input parameters; its right value is the message that
     * reaches the script, so argument contents stay out of it.
     */
    private static Pair<String, String> buildErrorMsgWithoutArgs(String tntInstCode, String storeName, String functionName, String apiName, String errorMsg) {
        String fullMsg = String.format("tenant [%s] project [%s] function [%s] call api [%s] error, message: %s", tntInstCode, storeName, functionName, apiName, errorMsg);
        String shortMsg = String.format("call api [%s] error, message: %s", apiName, errorMsg);
        return new ImmutablePair<>(fullMsg, shortMsg);
    }
}
