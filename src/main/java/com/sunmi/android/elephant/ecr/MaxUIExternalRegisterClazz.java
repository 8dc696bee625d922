/*
 * Describes the ecr module for the MaxUI module manager and registers it under the name ecr. The
 * model names its API namespace, class and one exposed method, creates ECRServiceAPI instances,
 * and routes sendData calls with the first argument passed as a JSObject.
 */
package com.sunmi.android.elephant.ecr;

import com.milelio.core.MaxUIModule;
import com.milelio.core.MaxUIModuleManager;
import com.whl.quickjs.wrapper.JSObject;

public class MaxUIExternalRegisterClazz {

    public static class ECRServiceAPIModel extends MaxUIModuleManager.ModuleModel {
        {
            this.apiNameSpace = "MaxAPI";
            this.componentNameSpace = "";
            this.lazy = false;
            this.className = "ECRServiceAPI";
            this.path = "com.sunmi.android.elephant.ecr.ECRServiceAPI";
            this.packageName = "com.sunmi.android.elephant.ecr";
            this.value = "ecr";
            this.methods = new String[] {
                "sendData"
            };
        }

        @Override
        public MaxUIModule create() {
            return new ECRServiceAPI();
        }

        @Override
        public Object call(MaxUIModule module, String methodName, Object... params) {
            ECRServiceAPI obj = (ECRServiceAPI)module;
            if (methods[0] == methodName) {
                // A missing first argument counts as a JSObject match; if checkType rejects the
                // argument, sendData receives null.
                boolean isJSObject = getParam(0, params) != null ? params[0] instanceof JSObject : true;
                Class<?> paramClass = getParam(0, params) != null ? params[0].getClass() : null;
                obj.sendData(checkType(isJSObject, this.value, methods[0], 0, JSObject.class, paramClass) ? ((JSObject)getParam(0, params)) : null);
                return null;
            }
            // Any other method name returns null without calling the module.
            return null;
        }
    }

    public static void register() {
        MaxUIModuleManager.register("ecr", new ECRServiceAPIModel());
    }
}
