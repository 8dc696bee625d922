/*
 * Runs request functions in a QuickJS context that is preloaded at construction with the version's
 * API scripts and with the project's JavaScript sources and byte contents. getJsFunction resolves
 * the requested name from the global root for debug engines and async requests, and from max.biz
 * otherwise. paramConvert packs all call arguments into one JSON-derived JS object. initJSApi and
 * clearJSApi apply the version's QuickJsApi list from the shared QuickJsApiLocator. clearContext
 * hands per-request cleanup to the script function max.private.clearContext, then clears the APIs
 * and collects garbage.
 */
package com.milelio.shad.engine.seadragon.engine.v1;

import android.util.Log;

import com.milelio.shad.engine.common.exception.PlatformException;
import com.milelio.shad.engine.common.utils.LogUtil;
import com.milelio.shad.engine.seadragon.api.QuickJsApi;
import com.milelio.shad.engine.seadragon.api.QuickJsApiLocator;
import com.milelio.shad.engine.seadragon.engine.EngineProperties;
import com.milelio.shad.engine.seadragon.engine.JsEngine;
import com.milelio.shad.engine.seadragon.enums.SeaDragonErrorEnum;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequest;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequestContext;
import com.milelio.shad.engine.seadragon.utils.JsObjectRecoveryWorker;
import com.milelio.shad.engine.seadragon.utils.JsonCompatibleQuickJsUtil;
import com.milelio.shad.engine.seadragon.utils.ValidateUtil;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;

public class EngineV1 extends JsEngine {
    private String projectName;
    private QuickJsApiLocator quickJsApiLocator;


    public EngineV1(EngineProperties engineProperties) {
        super(engineProperties);
        this.projectName=engineProperties.getProjectName();
        this.quickJsApiLocator= QuickJsApiLocator.getInstance();
        // Called only after both fields are set, since init logs projectName and reads
        // quickJsApiLocator.
        this.init(engineProperties);
    }

    @Override
    protected void init(EngineProperties engineProperties) {
        LogUtil.debug(EngineV1.class.getName(), MessageFormat.format("engine【v1】project {0} init api start", projectName));
        // Order matters: API scripts, then source strings, then byte contents, so each later batch
        // can use globals defined earlier; a null or empty collection is skipped.
        LinkedList<String> apis=this.quickJsApiLocator.getApiConfig(engineProperties.getVersion());
        if(CollectionUtils.isNotEmpty(apis)){
            for (String api:apis){
                this.getJsContext().evaluate(api);
            }
        }
        if(CollectionUtils.isNotEmpty(engineProperties.getJsContents())){
            for (String content:engineProperties.getJsContents()){
                getJsContext().evaluate(content);
            }
        }
        if(CollectionUtils.isNotEmpty(engineProperties.getJsByteContents())){
            for (byte[] content:engineProperties.getJsByteContents()){
                getJsContext().execute(content);
            }
        }
        LogUtil.debug(EngineV1.class.getName(), MessageFormat.format("engine【v1】project {0} init api end",projectName));
    }

    @Override
    protected void initJSApi(ModelFunctionRequest request, ModelFunctionRequestContext context) {
        LogUtil.debug(EngineV1.class.getName(), MessageFormat.format("engine【v1】project {0} init js api start",projectName));
        JSObject globalObject= this.getJsContext().getGlobalObject();
        List<QuickJsApi> apis=this.quickJsApiLocator.getQuickJsApi(this.getEngineProperties().getVersion());
        for (QuickJsApi api : apis) {
            api.init(globalObject,request,context);
        }
        LogUtil.debug(EngineV1.class.getName(), MessageFormat.format("engine【v1】project {0} init js api end", projectName));
    }

    @Override
    protected void clearJSApi() {
        JSObject globalObject= this.getJsContext().getGlobalObject();
        List<QuickJsApi> apis=this.quickJsApiLocator.getQuickJsApi(this.getEngineProperties().getVersion());
        for (QuickJsApi api : apis) {
            api.clear(globalObject);
        }
    }

    @Override
    protected JSFunction getJsFunction(JSObject globalObject, ModelFunctionRequest request) {
        if(this.isDebug){
            return getDebugJsFunction(globalObject,request);
        }else{
            return getNormalJsFunction(globalObject,request);
        }
    }

    private JSFunction getDebugJsFunction(JSObject globalObject, ModelFunctionRequest request) {
        String functionName=request.getFunctionName();
        // Lookup starts at the global root, not under max.biz; for "util.fmt" it resolves
        // global.util.fmt.
        JSObject jsObject=globalObject;
        if(functionName.contains(".")){
            String[] names=functionName.split("\\.");
            for(int i=0;i<(names.length-1);i++){
                jsObject=jsObject.getJSObject(names[i]);
            }
            functionName=names[names.length-1];
        }
        JSFunction jsFunction=jsObject.getJSFunction(functionName);
        // Falls back to a top-level function with the last name part, for example global.fmt when
        // global.util has no fmt; this applies only when isDebug is set, so async requests on a
        // non-debug engine get no fallback.
        if(null==jsFunction && isDebug){
            jsFunction=globalObject.getJSFunction(functionName);
        }
        if(Objects.isNull(jsFunction)){
            Log.w(EngineV1.class.getName(), MessageFormat.format("engine 【v1】can't load function 【{0}】by name ",request.getFunctionName()));
            throw new PlatformException(SeaDragonErrorEnum.FUNCTION_LOAD_ERROR);
        }
        return jsFunction;
    }

    private JSFunction getNormalJsFunction(JSObject globalObject, ModelFunctionRequest request) {
        // Async requests skip max.biz and use the root-based lookup.
        if(request.isAsync()){
            return getDebugJsFunction(globalObject,request);
        }
        JSObject maxObject=globalObject.getJSObject("max");
        ValidateUtil.assertTrue(Objects.nonNull(maxObject), SeaDragonErrorEnum.PARAM_ERROR.getMsg()+":MAX");
        JSObject bizObject=maxObject.getJSObject("biz");
        ValidateUtil.assertTrue(Objects.nonNull(bizObject), SeaDragonErrorEnum.PARAM_ERROR.getMsg()+":BIZ");
        String functionName=request.getFunctionName();
        // Same dotted walk as the debug path but rooted at max.biz: "pay.order.submit" descends to
        // biz.pay.order and looks up submit there.
        if(functionName.contains(".")){
            String[] names=functionName.split("\\.");
            for(int i=0;i<(names.length-1);i++){
                bizObject=bizObject.getJSObject(names[i]);
            }
            functionName=names[names.length-1];
        }
        JSFunction jsFunction=bizObject.getJSFunction(functionName);
        if(Objects.isNull(jsFunction)){
            Log.w(EngineV1.class.getName(), MessageFormat.format("engine 【v1】can't load function 【{0}】by name ",request.getFunctionName()));
            throw new PlatformException(SeaDragonErrorEnum.FUNCTION_LOAD_ERROR);
        }
        return jsFunction;
    }

    @Override
    protected List<Object> paramConvert(Object... params) {
        List<Object> jsParams=new ArrayList<>();
        Map<String,Object> paramMap=new HashMap<>();
        // All arguments go under one key, are serialised to JSON and are parsed back inside the
        // QuickJS context, so the function always receives exactly one argument: called with two
        // params, the list still has one element whose MAX_CLOUD_REQUEST_BODY holds both.
        paramMap.put("MAX_CLOUD_REQUEST_BODY",params);
        Object jsObject= JsObjectRecoveryWorker.parseJsonAndAutoRecovery(getJsContext(), JsonCompatibleQuickJsUtil.toJson(paramMap));
        jsParams.add(jsObject);
        return jsParams;
    }

    @Override
    protected void clearContext() {
        // Resetting per-request state is delegated to the script-defined max.private.clearContext.
        JSFunction jsFunction=this.getJsContext().getGlobalObject().getJSObject("max").getJSObject("private").getJSFunction("clearContext");
        jsFunction.call();
        // The Java handle to the function is released right after the call because it is fetched
        // anew on each clearContext.
        jsFunction.release();
        // Then, as in the beta engine, the recovery worker is cleared, the APIs remove their
        // globals and QuickJS collects garbage.
        JsObjectRecoveryWorker.clear();
        this.clearJSApi();
        this.getJsContext().runGC();
    }

}
