/*
 * Runs a script file from the asset store inside the module's QuickJS context. eval reads the file
 * as bytecode or as source text, depending on the module loader's mode, and fails with
 * IllegalArgumentException when the asset is missing. The evaluation result is released and never
 * passed back; callers always get an empty string. The context is cached in onModuleCreate, so
 * eval relies on that having run first.
 */
package com.milelio.core.plugin;

import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.core.MaxUIModule;
import com.milelio.core.assets.MaxAssetsManager;
import com.whl.quickjs.wrapper.JSObject;
import com.whl.quickjs.wrapper.QuickJSContext;

public class MaxPlatformLoader extends MaxUIModule {

    /**
     * Cached from getJSContext() in onModuleCreate.
     */
    private QuickJSContext jsContext;

    @Override
    public void onModuleCreate() {
        super.onModuleCreate();
        jsContext = getJSContext();
    }

    @MaxUIMethodAnnotation
    public String eval(@MaxUIParamsAnnotation final String path) {
        Object result;
        // Bytecode mode runs raw bytes; otherwise the text is evaluated as a module, with the path
        // doubling as its module name.
        if (jsContext.getModuleLoader().isBytecodeMode()) {
            byte[] data = MaxAssetsManager.getBytes(path);
            if (data == null) {
                throw new IllegalArgumentException("file not found :" + path);
            }
            result = jsContext.execute(data);
        } else {
            String script = MaxAssetsManager.getString(path);
            if (script == null) {
                throw new IllegalArgumentException("file not found :" + path);
            }
            result = jsContext.evaluateModule(script, path);
        }
        // An object result is released here because nothing keeps a reference to it after eval
        // returns.
        if (result instanceof JSObject) {
            ((JSObject) result).release();
        }
        return "";
    }
}
