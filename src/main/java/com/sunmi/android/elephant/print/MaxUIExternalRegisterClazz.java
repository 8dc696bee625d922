/*
 * Exposes NetworkPrintModule to the MaxUI script engine under the module name "print". register
 * installs a ModuleModel that describes the module's namespace, class and its one callable method.
 * The manager then uses create to build the module and call to route a named script call to it,
 * with the first argument passed on as a JSObject.
 */
package com.sunmi.android.elephant.print;

import com.milelio.core.MaxUIModule;
import com.milelio.core.MaxUIModuleManager;
import com.whl.quickjs.wrapper.JSObject;

/**
 * Registers the print module with the MaxUI module manager.
 */
public class MaxUIExternalRegisterClazz {
    public static void register() {
        MaxUIModuleManager.register("print", new NetworkPrintModuleModel());
    }

    public static class NetworkPrintModuleModel extends MaxUIModuleManager.ModuleModel {

        public NetworkPrintModuleModel() {
            this.apiNameSpace = "MaxAPI";
            this.componentNameSpace = "";
            this.lazy = false;
            this.className = "NetworkPrintModule";
            this.path = "com.sunmi.android.elephant.print.NetworkPrintModule";
            this.packageName = "com.sunmi.android.elephant.print";
            this.value = "print";
            this.methods = new String[]{
                "networkPrinter",
            };
        }

        @Override
        public MaxUIModule create() {
            return new NetworkPrintModule();
        }

        @Override
        public Object call(MaxUIModule callTarget, String name, Object... params) {
            NetworkPrintModule realModule = (NetworkPrintModule) callTarget;
            Object result = null;
            if (this.methods[0] == name) {
                // A missing first argument counts as valid; any other value must be a JSObject.
                boolean checkParam1 = true;
                if (this.getParam(0, params) != null) {
                    checkParam1 = params[0] instanceof JSObject;
                }

                // When checkType rejects the argument, networkPrinter receives null and returns at
                // once.
                realModule.networkPrinter(this.checkType(checkParam1, this.value, this.methods[0], 0, JSObject.class, this.getParam(0, params) != null ? params[0].getClass() : null) ? (JSObject) this.getParam(0, params) : null);
            }

            return result;
        }
    }
}
