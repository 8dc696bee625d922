/*
 * Registers the file module with MaxUIModuleManager under the key "file" through an IOModuleModel.
 * The model records the module's namespaces, class and exposed method names, creates IOModule
 * instances, and routes a method name plus arguments to the matching IOModule method.
 */
package com.sunmi.android.elephant.io;

import com.milelio.core.MaxUIModule;
import com.milelio.core.MaxUIModuleManager;
import com.whl.quickjs.wrapper.JSObject;

/**
 * 服务于QuickJS, 批量注册
 */
public class MaxUIExternalRegisterClazz {

    public static void register() {
        MaxUIModuleManager.register("file", new IOModuleModel());
    }

    public static class IOModuleModel extends MaxUIModuleManager.ModuleModel {
        public IOModuleModel() {
            this.apiNameSpace = "MaxAPI";
            this.componentNameSpace = "";
            this.lazy = false;
            this.className = "IOModule";
            this.path = "com.sunmi.android.elephant.io.IOModule";
            this.packageName = "com.sunmi.android.elephant.io";
            this.value = "file";
            // call() dispatches by index into this array, so the entries must stay aligned with
            // its branches.
            this.methods = new String[]{"read", "create", "append", "exists", "delete"};
        }

        @Override
        public MaxUIModule create() {
            return new IOModule();
        }

        @Override
        public Object call(MaxUIModule uiModule, String method, Object... args) {
            IOModule tModule = (IOModule) uiModule;
            Object result = null;
            // Method names are compared by reference, so a branch matches only when the caller
            // passes the very String held in methods (an equal interned literal qualifies); any
            // other name falls through and nothing is called.
            if (this.methods[0] == method) {
                // The type flag is true when the first argument is absent or a JSObject; if
                // checkType returns false, the module method receives null and returns without
                // calling back.
                tModule.read(checkType(getParam(0, args) != null ? args[0] instanceof JSObject : true, this.value, this.methods[0], 0, JSObject.class, getParam(0, args) != null ? args[0].getClass() : null) ? (JSObject) getParam(0, args) : null);
            } else if (this.methods[1] == method) {
                tModule.create(checkType(getParam(0, args) != null ? args[0] instanceof JSObject : true, this.value, this.methods[1], 0, JSObject.class, getParam(0, args) != null ? args[0].getClass() : null) ? (JSObject) getParam(0, args) : null);
            } else if (this.methods[2] == method) {
                tModule.append(checkType(getParam(0, args) != null ? args[0] instanceof JSObject : true, this.value, this.methods[2], 0, JSObject.class, getParam(0, args) != null ? args[0].getClass() : null) ? (JSObject) getParam(0, args) : null);
            } else if (this.methods[3] == method) {
                tModule.exists(checkType(getParam(0, args) != null ? args[0] instanceof JSObject : true, this.value, this.methods[3], 0, JSObject.class, getParam(0, args) != null ? args[0].getClass() : null) ? (JSObject) getParam(0, args) : null);
            } else if (this.methods[4] == method) {
                tModule.delete(checkType(getParam(0, args) != null ? args[0] instanceof JSObject : true, this.value, this.methods[4], 0, JSObject.class, getParam(0, args) != null ? args[0].getClass() : null) ? (JSObject) getParam(0, args) : null);
            }
            // Always null, since every exposed method is void and reports its result through the
            // JS callbacks.
            return result;
        }

    }
}
