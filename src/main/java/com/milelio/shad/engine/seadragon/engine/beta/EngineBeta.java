/*
 * Runs request functions in a QuickJS context whose callable functions live under the global
 * max.cloud object. At construction it evaluates the version's API scripts and an optional domain
 * script. Per request, initJSApi lets each QuickJsApi for the version install itself on the global
 * object, and getJsFunction resolves the requested name under max.cloud. clearContext swaps out
 * the per-request objects, releases the old ones and calls clearJSApi to undo the API setup. The
 * QuickJsApiLocator singleton supplies the API scripts and API objects for both setup and
 * teardown.
 */
package com.milelio.shad.engine.seadragon.engine.beta;

import android.util.Log;

import com.milelio.shad.engine.common.exception.PlatformException;
import com.milelio.shad.engine.seadragon.api.QuickJsApi;
import com.milelio.shad.engine.seadragon.api.QuickJsApiLocator;
import com.milelio.shad.engine.seadragon.common.ContextKey;
import com.milelio.shad.engine.seadragon.engine.EngineProperties;
import com.milelio.shad.engine.seadragon.engine.JsEngine;
import com.milelio.shad.engine.seadragon.enums.SeaDragonErrorEnum;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequest;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequestContext;
import com.milelio.shad.engine.seadragon.utils.JsObjectRecoveryWorker;
import com.milelio.shad.engine.seadragon.utils.ValidateUtil;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class EngineBeta extends JsEngine {
    private String projectName;
    private QuickJsApiLocator quickJsApiLocator;


    public EngineBeta(EngineProperties engineProperties) {
        super(engineProperties);
        this.projectName=engineProperties.getProjectName();
        this.quickJsApiLocator= QuickJsApiLocator.getInstance();
        // Runs after both fields are assigned, because init reads quickJsApiLocator.
        this.init(engineProperties);
    }

    @Override
    protected void init(EngineProperties engineProperties) {
        // API scripts are evaluated in list order before the domain script, so the domain script
        // can use globals they define; a null or empty list, or a blank domain script, is skipped.
        LinkedList<String> apis=this.quickJsApiLocator.getApiConfig(engineProperties.getVersion());
        if(CollectionUtils.isNotEmpty(apis)){
            for (String api:apis){
                this.getJsContext().evaluate(api);
            }
        }
        if(StringUtils.isNotBlank(engineProperties.getDomainAPi())){
            this.getJsContext().evaluate(engineProperties.getDomainAPi());
        }
    }

    @Override
    protected void initJSApi(ModelFunctionRequest request, ModelFunctionRequestContext context) {
        JSObject globalObject= this.getJsContext().getGlobalObject();
        // clearJSApi repeats this same version lookup, so each API initialised here is paired with
        // a clear there.
        List<QuickJsApi> apis=this.quickJsApiLocator.getQuickJsApi(this.getEngineProperties().getVersion());
        for (QuickJsApi api : apis) {
            api.init(globalObject,request,context);
        }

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
        String functionName=request.getFunctionName();
        JSObject maxObject=globalObject.getJSObject("max");
        ValidateUtil.assertTrue(Objects.nonNull(maxObject), SeaDragonErrorEnum.PARAM_ERROR.getMsg()+":MAX");
        JSObject cloudObject=maxObject.getJSObject("cloud");
        ValidateUtil.assertTrue(Objects.nonNull(cloudObject), SeaDragonErrorEnum.PARAM_ERROR.getMsg()+":CLOUD");
        // Dotted names walk nested objects below max.cloud: for "order.query.run", split (a regex,
        // hence the escaped dot) gives three parts, the loop descends to cloud.order and then
        // cloud.order.query, and run is looked up there; an undotted name is looked up on
        // max.cloud directly.
        if(functionName.contains(".")){
            String[] names=functionName.split("\\.");
            for(int i=0;i<(names.length-1);i++){
                cloudObject=cloudObject.getJSObject(names[i]);
            }
            functionName=names[names.length-1];
        }
        JSFunction jsFunction=cloudObject.getJSFunction(functionName);
        // A missing function is logged with the full requested name and surfaces as
        // FUNCTION_LOAD_ERROR.
        if(Objects.isNull(jsFunction)){
            Log.w(EngineBeta.class.getName(), MessageFormat.format("engine 【v1】can't load function 【{0}】by name ",request.getFunctionName()));
            throw new PlatformException(SeaDragonErrorEnum.FUNCTION_LOAD_ERROR);
        }
        return jsFunction;
    }

    @Override
    protected void clearContext() {
        JSObject global = this.getJsContext().getGlobalObject();
        JSObject maxObj = global.getJSObject("max");
        JSObject contextObj = maxObj.getJSObject("context");
        // The fresh object is installed before the old one is released, so max.context never
        // refers to a released object.
        maxObj.setProperty("context",this.getJsContext().createNewJSObject());
        if(contextObj != null) {
            // The user and request-context entries are released separately, before their parent
            // object.
            JSObject userContext = contextObj.getJSObject(ContextKey.CONTEXT_KEY_USER);
            if(userContext!=null){
                JsObjectRecoveryWorker.releaseJSObject(userContext);
            }
            JSObject requestContext = contextObj.getJSObject(ContextKey.CONTEXT_KEY_REQUEST_CONTEXT);
            if(requestContext!=null){
                JsObjectRecoveryWorker.releaseJSObject(requestContext);
            }
            JsObjectRecoveryWorker.releaseJSObject(contextObj);
        }
        JSArray array = global.getJSArray("totalLog");
        // totalLog is reset the same way; its items are cast to JSObject, so every entry is
        // expected to be an object.
        global.setProperty("totalLog",this.getJsContext().createNewJSArray());
        //释放日志
        if(array != null) {
            int len = array.length();
            for(int i = 0 ; i < len; i++) {
                // Reads each index up to the original length; each item is handed
                // to the recovery worker.
                JSObject item = (JSObject)(array.get(i));
                JsObjectRecoveryWorker.releaseJSObject(item);
            }
            JsObjectRecoveryWorker.releaseJSArray(array);
        }
        JSObject cloudObj = maxObj.getJSObject("cloud");
        maxObj.setProperty("cloud",this.getJsContext().createNewJSObject());
        if(cloudObj != null) {
            JsObjectRecoveryWorker.releaseJSObject(cloudObj);
        }
        // Teardown order: clear the recovery worker, let the version's APIs remove their globals,
        // then run QuickJS garbage collection over what is now unreferenced.
        JsObjectRecoveryWorker.clear();
        this.clearJSApi();
        this.getJsContext().runGC();
    }

}
