/*
 * Runs one JavaScript function per request inside a QuickJS context and packs the outcome into a
 * JsFunctionExecuteResult. execute fills globalObj and max.context from the request context, then
 * lets the subclass install its APIs. It then evaluates optional source, asks the subclass for the
 * function to call, routes console output to Android logging and LogRecorder, and converts the JS
 * return value to Java lists and maps through JSON. Its finally block rolls back any open
 * transaction and copies response headers and debug info back from JS globals, unless memory ran
 * out. It then either clears the context for reuse or destroys it. Most JS handles created along
 * the way are handed to JsObjectRecoveryWorker to be collected or released.
 */
package com.milelio.shad.engine.seadragon.engine;

import static com.milelio.shad.engine.seadragon.common.ContextKey.*;

import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.milelio.core.apm.LogRecorder;
import com.milelio.shad.engine.common.exception.PlatformException;
import com.milelio.shad.engine.common.utils.JsonUtil;
import com.milelio.shad.engine.common.utils.LogUtil;
import com.milelio.shad.engine.mdrs.facade.TransactionService;
import com.milelio.shad.engine.seadragon.common.EngineConstant;
import com.milelio.shad.engine.seadragon.enums.SeaDragonErrorEnum;
import com.milelio.shad.engine.seadragon.model.LogContent;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequest;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequestContext;
import com.milelio.shad.engine.seadragon.model.ResponseHeader;
import com.milelio.shad.engine.seadragon.utils.JsObjectRecoveryWorker;
import com.milelio.shad.engine.seadragon.utils.JsonCompatibleQuickJsUtil;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSCallFunction;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;
import com.whl.quickjs.wrapper.QuickJSContext;
import com.whl.quickjs.wrapper.QuickJSException;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class JsEngine {
    private String LOG_CONFIG = "log";
    private String LOG_CONFIG_SQL = "sql";

    private String LOG_CONFIG_LEVEL = "level";

    /**
     * Prefix matched against QuickJSException messages; a match is reported as
     * SeaDragonErrorEnum.MEMORY_LIMIT instead of the raw exception.
     */
    private String OUT_OF_MEMORY = "out of memory";

    /**
     * Tags passed to LogRecorder for console.warn and console.error respectively.
     */
    private String LOG_WARN = "MAX_SHAD_LOG:WARN";
    private String LOG_ERROR = "MAX_SHAD_LOG:ERROR";
    /**
     * Four semicolon-joined fields: store name, function name, env, message, e.g.
     * "shop;getOrders;TEST;boom".
     */
    private String LOG_FORMAT = "%s;%s;%s;%s";

    /**
     * One context per engine, created in the constructor; it lives across execute calls only while
     * they run with reusable set to true.
     */
    private QuickJSContext jsContext;

    private EngineProperties engineProperties;

    /**
     * Overwritten from each request at the start of execute, so it reflects the most recent call.
     */
    protected boolean isDebug = false;

    public JsEngine(EngineProperties engineProperties) {
        this.engineProperties = engineProperties;
        this.jsContext = QuickJSContext.create();
        this.jsContext.setMaxStackSize(EngineConstant.MAX_STACK_SIZE);
        // The configured limit is in megabytes and converted to bytes, e.g. 64 becomes
        // 64*1024*1024 = 67108864; null falls back to EngineConstant.MAX_MEMORY_SIZE.
        this.jsContext.setMemoryLimit(engineProperties.getMaxJsContextMemSize() == null ?
                EngineConstant.MAX_MEMORY_SIZE : engineProperties.getMaxJsContextMemSize() * 1024 * 1024
        );
    }

    protected abstract void init(EngineProperties engineProperties);

    /**
     * Called by execute after globalObj and max.context are filled and before the source is
     * evaluated.
     */
    protected abstract void initJSApi(ModelFunctionRequest request, ModelFunctionRequestContext requestContext);

    protected abstract void clearJSApi();

    /**
     * Called in execute's finally block only for reusable runs, after clearGlobalParam.
     */
    protected abstract void clearContext();

    /**
     * Called after the source is evaluated, so the global object can already hold functions
     * defined by that source.
     */
    protected abstract JSFunction getJsFunction(JSObject globalObject, ModelFunctionRequest request);

    /**
     * Maps and Lists are serialised to JSON and re-parsed as JS values inside this context,
     * registered for automatic recovery; everything else, including null, passes through
     * unchanged. Argument order is preserved, so positions match the JS function's parameters.
     */
    protected List<Object> paramConvert(Object... params) {
        List<Object> result = new ArrayList<>();
        for (Object o : params) {
            if (o instanceof Map || o instanceof List) {
                result.add(JsObjectRecoveryWorker.parseJsonAndAutoRecovery(jsContext, JsonCompatibleQuickJsUtil.toJson(o)));
            } else {
                result.add(o);
            }
        }
        return result;
    }

    /**
     * Used instead of paramConvert when the request is async; the conversion is currently
     * identical, so subclasses can override the two paths separately.
     */
    protected List<Object> paramConvertForAsync(Object... params) {
        List<Object> result = new ArrayList<>();
        for (Object o : params) {
            if (o instanceof Map || o instanceof List) {
                result.add(JsObjectRecoveryWorker.parseJsonAndAutoRecovery(jsContext, JsonCompatibleQuickJsUtil.toJson(o)));
            } else {
                result.add(o);
            }
        }
        return result;
    }

    /**
     * Passes reusable=false, so the engine's context is destroyed when the call finishes.
     */
    public JsFunctionExecuteResult executeAndDestroyContext(ModelFunctionRequest request, ModelFunctionRequestContext
            requestContext, String jsSource) {
        return execute(request, requestContext, jsSource, false);
    }

    /**
     * Passes reusable=true, so only this request's globals and the subclass state are cleared
     * afterwards.
     */
    public JsFunctionExecuteResult executeAndClearContext(ModelFunctionRequest request, ModelFunctionRequestContext
            requestContext, String jsSource) {
        return execute(request, requestContext, jsSource, true);
    }

    public JsFunctionExecuteResult execute(ModelFunctionRequest request, ModelFunctionRequestContext
            requestContext, String jsSource, boolean reusable) {
        JsFunctionExecuteResult result = new JsFunctionExecuteResult();
        // Set only when the failure is a memory-limit error, so the finally block skips reading
        // globals from a context that ran out of memory.
        boolean exception = false;
        try {
            isDebug = request.isDebug();
            // globalObj and max.context are filled before the APIs and the script, so the script
            // sees this request's values when it runs.
            initGlobalParam(requestContext);
            initMaxContext(requestContext, request);
            initJSApi(request, requestContext);
            // A null or empty source skips evaluation, so a context that already holds the
            // function can be called directly.
            if (StringUtils.isNotEmpty(jsSource)) {
                jsContext.evaluate(jsSource);
            }
            JSFunction func = getJsFunction(jsContext.getGlobalObject(), request);
            List<LogContent> logList = new ArrayList<>();
            JSObject obj = jsContext.getGlobalObject().getJSObject("console");
            // console.sql and console.debug are replaced here; both log only when env is not
            // "PRODUCTION" (case-insensitive), and both return null to JS.
            obj.setProperty("sql", new JSCallFunction() {
                @Override
                public Object call(Object... objects) {
                    if (!StringUtils.equalsIgnoreCase(request.getEnv(), "PRODUCTION")) {
                        Log.d(JsEngine.class.getName(), "SHAD::Sql::" + handleLog(objects));
                    }
                    return null;
                }
            });
            jsContext.getGlobalObject().getJSObject("console").setProperty("debug", new JSCallFunction() {
                @Override
                public Object call(Object... args) {
                    if (!StringUtils.equalsIgnoreCase(request.getEnv(), "PRODUCTION")) {
                        Log.d(JsEngine.class.getName(), "SHAD::debug::" + handleLog(args));
                    }
                    return null;
                }
            });
            // log and info only reach the Android log outside production. warn and error also go
            // to LogRecorder in every environment; a failure there is printed and swallowed, so
            // script logging cannot abort the call.
            jsContext.setConsole(new QuickJSContext.Console() {
                @Override
                public void log(String info) {
                    if (!StringUtils.equalsIgnoreCase(request.getEnv(), "PRODUCTION")) {
                        Log.d(JsEngine.class.getName(), "SHAD::log::" + info);
                    }
                }

                @Override
                public void info(String info) {
                    if (!StringUtils.equalsIgnoreCase(request.getEnv(), "PRODUCTION")) {
                        Log.i(JsEngine.class.getName(), "SHAD::info::" + info);
                    }
                }

                @Override
                public void warn(String info) {
                    if (!StringUtils.equalsIgnoreCase(request.getEnv(), "PRODUCTION")) {
                        Log.w(JsEngine.class.getName(), "SHAD::warn::" + info);
                    }
                    try {
                        LogRecorder.realTimeLogWithInfo(LOG_WARN, String.format(LOG_FORMAT, request.getStoreName(), request.getFunctionName(), request.getEnv(), info));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void error(String info) {
                    if (!StringUtils.equalsIgnoreCase(request.getEnv(), "PRODUCTION")) {
                        Log.e(JsEngine.class.getName(), "SHAD::error::" + info);
                    }
                    try {
                        LogRecorder.realTimeLogWithInfo(LOG_ERROR, String.format(LOG_FORMAT, request.getStoreName(), request.getFunctionName(), request.getEnv(), info));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            // The JS return value is converted to Java types here, before the context is cleared
            // or destroyed in finally.
            Object jsValue = this.functionCall(func, request);
            result.setResult(jsValue);
            result.setMsgList(logList);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(JsEngine.class.getName(), MessageFormat.format("engine【{0}】execute tenant【{1}】project【{2}】function【{3}】error, params: {4}",
                    this.engineProperties.getVersion().getFullVersion(), this.engineProperties.getTntInstCode(),
                    this.engineProperties.getProjectName(), request.getFunctionName(), JsonUtil.toJsonWithoutException(request.getParams())));
            if (e instanceof QuickJSException && (e.getMessage().startsWith(OUT_OF_MEMORY) || "null".equals(e.getMessage()))) {
                result.setException(new PlatformException(SeaDragonErrorEnum.MEMORY_LIMIT));
                exception = true;
            } else {
                result.setException(e);
            }
            return result;
        } finally {
            try {
                // Runs on success and failure alike, rolling back any transaction the script left
                // open.
                TransactionService.getInstance().autoRollbackTransaction();
                // after an out-of-memory failure the context is not read any further
                if (!exception) {
                    // The global responseHeaderData is read as a list of name/value pairs. For a
                    // duplicate name the later entry wins, e.g.
                    // [{name:"X",value:"a"},{name:"X",value:"b"}] gives X=b.
                    JSArray jsArray = jsContext.getGlobalObject().getJSArray("responseHeaderData");
                    if (jsArray != null) {
                        List<ResponseHeader> headerList = JsonUtil.fromJsonWithoutException(jsArray.stringify(), new TypeReference<List<ResponseHeader>>() {
                        });
                        Map<String, String> responseHeaders = new HashMap<>(8);
                        for (ResponseHeader responseHeader : headerList) {
                            responseHeaders.put(responseHeader.getName(), responseHeader.getValue());
                        }
                        result.setResponseHeaders(responseHeaders);
                        JsObjectRecoveryWorker.releaseJSArray(jsArray);
                    }
                    if (request.isDebug()) {
                        // Step-debug info is read only for debug requests; LinkedHashMap keeps the
                        // JS key order.
                        JSObject jsObject = jsContext.getGlobalObject().getJSObject("max").getJSObject("stepDebuggingStackInfo");
                        if (jsObject != null) {
                            LinkedHashMap<String, Object> debugInfo = JsonUtil.fromJson(jsObject.stringify(), new TypeReference<LinkedHashMap<String, Object>>() {
                            });
                            result.setDebugInfo(debugInfo);
                            JsObjectRecoveryWorker.releaseJSObject(jsObject);
                        }
                    }
                }

            } catch (Exception e) {
                Log.e(JsEngine.class.getName(), MessageFormat.format("engine【{0}】execute tenant【{1}】project【{2}】function【{3}】transaction or log or response header handler error",
                        this.engineProperties.getVersion().getFullVersion(), this.engineProperties.getTntInstCode(),
                        this.engineProperties.getProjectName(), request.getFunctionName()));
                if (e instanceof QuickJSException && (e.getMessage().startsWith(OUT_OF_MEMORY) || "null".equals(e.getMessage()))) {
                    result.setException(new PlatformException(SeaDragonErrorEnum.MEMORY_LIMIT));
                } else {
                    result.setException(e);
                }
            } finally {
                // a reusable context is only cleared, otherwise it is destroyed
                if (reusable) {
                    // Globals are cleared by the keys of this request's global params; keys set by
                    // earlier requests are not touched here.
                    clearGlobalParam(requestContext);
                    clearContext();
                } else {
                    // Nothing here recreates the context, so the engine is finished once this
                    // runs.
                    jsContext.destroy();
                }
            }
        }
    }

    /**
     * 初始化引擎全局变量参数
     */
    protected void initGlobalParam(ModelFunctionRequestContext requestContext) {
        // Each value is a JSON string parsed into a JS value and stored under its key on
        // globalObj, e.g. {"cfg":"{\"a\":1}"} gives globalObj.cfg = {a:1}. A null or empty map
        // leaves globalObj untouched.
        LogUtil.debug(JsEngine.class.getName(), MessageFormat.format("project {0} initGlobalParam start", engineProperties.getProjectName()));
        JSObject globalParamJSObj = jsContext.getGlobalObject().getJSObject("globalObj");
        Map<String, String> globalParam = requestContext.getGlobalParam();
        if (MapUtils.isNotEmpty(requestContext.getGlobalParam())) {
            for (Map.Entry<String, String> entry : globalParam.entrySet()) {
                JSObject globalParamObj = JsObjectRecoveryWorker.parseJsonAndAutoRecovery(jsContext, entry.getValue());
                globalParamJSObj.setProperty(entry.getKey(), globalParamObj);
            }
        }
        LogUtil.debug(JsEngine.class.getName(), MessageFormat.format("project {0} initGlobalParam end", engineProperties.getProjectName()));
    }

    /**
     * 初始化SEA DRAGON执行上下文
     */
    protected void initMaxContext(ModelFunctionRequestContext requestContext, ModelFunctionRequest request) {
        LogUtil.debug(JsEngine.class.getName(), MessageFormat.format("project {0} init context start", engineProperties.getProjectName()));
        // A new user object replaces max.context.user on every call. Old handles are read first
        // and released only after their replacements are set.
        JSObject jsObject = jsContext.getGlobalObject().getJSObject("max");
        JSObject contextObject = jsObject.getJSObject("context");
        Object oldUserObject = contextObject.getProperty(CONTEXT_KEY_USER);
        JSObject contextUserObj = jsContext.createNewJSObject();
        JsObjectRecoveryWorker.collect(contextUserObj);
        contextUserObj.setProperty(CONTEXT_KEY_USER_ID, requestContext.getUserId());
        contextUserObj.setProperty(CONTEXT_KEY_USER_NAME, requestContext.getUserName());
        Object oldPermCodeObj = contextObject.getProperty(CONTEXT_KEY_PERM_CODE);
        // Permission codes are copied index by index; a null or empty list still yields an empty
        // array.
        JSArray permArray = JsObjectRecoveryWorker.createNewJsArrayAndAutoRecovery(jsContext);
        if (CollectionUtils.isNotEmpty(requestContext.getPerms())) {
            for (int i = 0; i < requestContext.getPerms().size(); i++) {
                permArray.set(requestContext.getPerms().get(i), i);
            }
        }
        contextUserObj.setProperty(CONTEXT_KEY_PERM_CODE, permArray);
        JsObjectRecoveryWorker.releaseObject(oldPermCodeObj);

        Object oldRoleObj = contextObject.getProperty(CONTEXT_KEY_ROLE);
        JSArray roleArray = JsObjectRecoveryWorker.createNewJsArrayAndAutoRecovery(jsContext);
        if (CollectionUtils.isNotEmpty(requestContext.getRoles())) {
            for (int i = 0; i < requestContext.getRoles().size(); i++) {
                roleArray.set(requestContext.getRoles().get(i), i);
            }
        }
        contextUserObj.setProperty(CONTEXT_KEY_ROLE, roleArray);
        JsObjectRecoveryWorker.releaseObject(oldRoleObj);
        contextObject.setProperty(CONTEXT_KEY_USER, contextUserObj);
        JsObjectRecoveryWorker.releaseObject(oldUserObject);
        contextObject.setProperty(CONTEXT_KEY_SSO_TOKEN, requestContext.getSsoToken());
        contextObject.setProperty(CONTEXT_KEY_ACCESS_TOKEN, requestContext.getAccessToken());
        contextObject.setProperty(CONTEXT_KEY_ORG_ID, requestContext.getOrgId());
        contextObject.setProperty(CONTEXT_KEY_APP_ID, requestContext.getAppId());
        contextObject.setProperty(CONTEXT_KEY_PROJECT_CODE, requestContext.getProjectCode());
        contextObject.setProperty(CONTEXT_KEY_MERCHANT_NO, requestContext.getMerchantNo());
        contextObject.setProperty(CONTEXT_KEY_APP_VERSION, requestContext.getAppVersion());
        contextObject.setProperty(CONTEXT_KEY_DEVICE, requestContext.getDevice());
        contextObject.setProperty(CONTEXT_KEY_APP_VERSION_CODE, requestContext.getAppVersionCode());
        // mode is always "offline" for this engine.
        contextObject.setProperty(CONTEXT_KEY_MODE, "offline");
        if (StringUtils.isNotEmpty(request.getEnv())) {
            // env is lowercased, e.g. "PRODUCTION" becomes "production"; a null or empty env
            // leaves the previous value in place.
            contextObject.setProperty(CONTEXT_KEY_ENV, request.getEnv().toLowerCase());
        }
        // Defaults when unset: UTC offset 8, country "cn", currency "CNY".
        if (engineProperties.getServeUTCOffset() != null) {
            contextObject.setProperty(SERVE_UTC_OFFSET, engineProperties.getServeUTCOffset().intValue());
        } else {
            contextObject.setProperty(SERVE_UTC_OFFSET, 8);
        }
        if (StringUtils.isNotEmpty(engineProperties.getCountry())) {
            contextObject.setProperty(CONTEXT_KEY_COUNTRY, engineProperties.getCountry());
        } else {
            contextObject.setProperty(CONTEXT_KEY_COUNTRY, "cn");
        }
        if (engineProperties.getCurrency() != null) {
            contextObject.setProperty(CONTEXT_KEY_CURRENCY, engineProperties.getCurrency());
        } else {
            contextObject.setProperty(CONTEXT_KEY_CURRENCY, "CNY");
        }
        Object oldJsObject = contextObject.getProperty(CONTEXT_KEY_REQUEST_CONTEXT);
        // A fresh object receives every request-context entry as a string property; with no
        // request context it stays empty.
        JSObject requestContextJsObject = JsObjectRecoveryWorker.createNewJsObjectAndAutoRecovery(jsContext);
        if (requestContext.getRequestContext() != null) {
            Map<String, String> requestHeader = requestContext.getRequestContext();
            for (Map.Entry<String, String> entry : requestHeader.entrySet()) {
                requestContextJsObject.setProperty(entry.getKey(), entry.getValue());
            }
            // The Engine-config header holds JSON. Keys are lowercased with dashes turned into
            // underscores, and values are stringified, e.g. {"Max-Retry":3} gives
            // max.engineConfig.max_retry = "3". Entries are merged into the existing engineConfig,
            // so keys absent from the header keep their earlier values.
            String engineConfig = requestHeader.get("Engine-config");
            if (StringUtils.isNotEmpty(engineConfig)) {
                Map<String, Object> engineConfigMap = JsonUtil.fromJsonWithoutException(engineConfig
                        , new TypeReference<Map<String, Object>>() {
                        });
                JSObject jsObjectEngineConfig = jsObject.getJSObject("engineConfig");

                for (Map.Entry<String, Object> entry : engineConfigMap.entrySet()) {
                    jsObjectEngineConfig.setProperty(entry.getKey().toLowerCase().replaceAll("-", "_"), String.valueOf(entry.getValue()));
                }
                jsObject.setProperty("engineConfig", jsObjectEngineConfig);

                JsObjectRecoveryWorker.collect(jsObjectEngineConfig);
            }
        }
        // The new request-context object is installed before the old one is released; the context
        // and max handles are then collected or released.
        contextObject.setProperty(CONTEXT_KEY_REQUEST_CONTEXT, requestContextJsObject);
        JsObjectRecoveryWorker.releaseObject(oldJsObject);
        JsObjectRecoveryWorker.collect(contextObject);
        JsObjectRecoveryWorker.releaseObject(jsObject);
        LogUtil.debug(JsEngine.class.getName(), MessageFormat.format("project {0} init context end", engineProperties.getProjectName()));
    }


    protected Object functionCall(JSFunction func, ModelFunctionRequest request) throws IOException {

        // Async requests go through paramConvertForAsync, all others through paramConvert.
        Object response = func.call((request.isAsync() ?
                this.paramConvertForAsync(request.getParams()) :
                this.paramConvert(request.getParams())).toArray());

        if (response == null) {
            return null;
        } else {
            // The array case is checked before the object case, so arrays take the list path.
            if (response instanceof JSArray) {
                JSArray rowsArray = (JSArray) response;
                Object result = null;
                // An empty array becomes the shared immutable empty list, so callers must not add
                // to it.
                if (rowsArray.length() == 0) {
                    result = Collections.EMPTY_LIST;
                } else {
                    // Only the first element decides the element type: [{a:1},{b:2}] becomes two
                    // LinkedHashMaps, while [1,"x"] becomes a plain List<Object>.
                    Object element = rowsArray.get(0);
                    JsObjectRecoveryWorker.collect(element);
                    if (element instanceof JSObject) {
                        result = JsonUtil.fromJson(rowsArray.stringify(), new TypeReference<List<LinkedHashMap<String, Object>>>() {
                        });
                    } else {
                        result = JsonUtil.fromJson(rowsArray.stringify(), new TypeReference<List<Object>>() {
                        });
                    }
                }
                JsObjectRecoveryWorker.releaseJSArray(rowsArray);
                return result;
            }

            // An object becomes a LinkedHashMap that keeps key order; its handle is released after
            // stringify.
            if (response instanceof JSObject) {
                JSObject rowsObj = (JSObject) response;
                Object mapObject = JsonUtil.fromJson(rowsObj.stringify(), new TypeReference<LinkedHashMap<String, Object>>() {
                });
                JsObjectRecoveryWorker.releaseJSObject(rowsObj);
                return mapObject;
            }

            // Strings, numbers, booleans and other values are returned unchanged.
            return response;
        }
    }

    public QuickJSContext getJsContext() {
        // After a non-reusable execute this returns the destroyed context.
        return this.jsContext;
    }

    public EngineProperties getEngineProperties() {
        return engineProperties;
    }

    private String handleLog(Object... objects) {
        // Arguments are joined with a trailing comma each: objects and arrays are stringified,
        // functions are dropped, and anything else is appended via String.valueOf, e.g. ("a", 1)
        // gives "a,1,"; no arguments give "".
        StringBuilder msg = new StringBuilder("");
        if (objects.length == 0) {
            return msg.toString();
        }
        for (Object object : objects) {
            if (object instanceof JSObject) {
                msg.append(((JSObject) object).stringify());
                msg.append(",");
            } else if (object instanceof JSArray) {
                msg.append(((JSArray) object).stringify());
                msg.append(",");
            } else if (object instanceof JSFunction) {
                msg.append("");
            } else {
                msg.append(object);
                msg.append(",");
            }
        }
        return msg.toString();
    }

    /**
     * 清除引擎全局变量参数
     */
    private void clearGlobalParam(ModelFunctionRequestContext requestContext) {
        // Each key from this request's global params is set to null on globalObj and its previous
        // handle released; this mirrors initGlobalParam, so both must use the same requestContext.
        JSObject globalParamJSObj = jsContext.getGlobalObject().getJSObject("globalObj");
        Map<String, String> globalParam = requestContext.getGlobalParam();
        if (MapUtils.isNotEmpty(requestContext.getGlobalParam())) {
            for (Map.Entry<String, String> entry : globalParam.entrySet()) {
                Object globalParamObj = globalParamJSObj.getProperty(entry.getKey());
                globalParamJSObj.setProperty(entry.getKey(), (JSObject) null);
                JsObjectRecoveryWorker.releaseObject(globalParamObj);
            }
        }
    }
}
