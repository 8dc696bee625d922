/*
 * Registers the permission module the same way. create builds a PermissionModule, and call maps
 * the names isGranted and request onto its methods by reference equality against methods.
 */
package com.sunmi.android.elephant.permission;

import com.milelio.core.MaxUIModule;
import com.milelio.core.MaxUIModuleManager;
import com.whl.quickjs.wrapper.JSObject;

public class MaxUIExternalRegisterClazz {
    public static void register() {
        MaxUIModuleManager.register("permission", new PermissionModuleModel());
    }

    public static class PermissionModuleModel extends MaxUIModuleManager.ModuleModel {
        public PermissionModuleModel() {
            this.apiNameSpace = "MaxAPI";
            this.componentNameSpace = "";
            this.lazy = false;
            this.className = "PermissionModule";
            this.path = "com.sunmi.android.elephant.permission.PermissionModule";
            this.packageName = "com.sunmi.android.elephant.permission";
            this.value = "permission";
            this.methods = new String[]{"isGranted", "request"};
        }

        @Override
        public MaxUIModule create() {
            return new PermissionModule();
        }

        @Override
        public Object call(MaxUIModule callTarget, String methodKey, Object... methodParams) {
            PermissionModule realTarget = (PermissionModule) callTarget;
            if (this.methods[0] == methodKey) {
                // isGranted is declared with Object, so any non-null argument passes the
                // instanceof test. Strings, arrays and other values are sorted out inside
                // isGranted, and its boolean goes back to JS.
                return realTarget.isGranted(checkType((getParam(0, methodParams) != null ? methodParams[0] instanceof Object : true), value, this.methods[0], 0, Object.class, getParam(0, methodParams) != null ? methodParams[0].getClass() : null) ? getParam(0, methodParams) : null);
            }
            if (this.methods[1] == methodKey) {
                // request reports through its JS callback, so this branch falls through to return
                // null.
                realTarget.request(checkType((getParam(0, methodParams) != null ? methodParams[0] instanceof JSObject : true), value, this.methods[1], 0, JSObject.class, getParam(0, methodParams) != null ? methodParams[0].getClass() : null) ? (JSObject) getParam(0, methodParams) : null);
            }
            return null;
        }
    }

}
