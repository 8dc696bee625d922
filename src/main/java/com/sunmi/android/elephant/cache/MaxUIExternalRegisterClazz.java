/*
 * Registers the cache module with MaxUIModuleManager under the name "cache" and describes it: its
 * API namespace, class path and the four method names it exposes. When a script calls the module,
 * call matches the method name against that list, checks each argument with checkType and casts it
 * before invoking the CacheModule method. create supplies new CacheModule instances. They all
 * share CacheModule's static store, so the cached data stays the same whichever instance handles a
 * call.
 */
package com.sunmi.android.elephant.cache;

import com.milelio.core.MaxUIModule;
import com.milelio.core.MaxUIModuleManager;

public class MaxUIExternalRegisterClazz {

    public static void register() {
        MaxUIModuleManager.register("cache", new MaxUIExternalRegisterClazz.CacheModuleModel());
    }

    /**
     * The order of methods matters: call refers to get, set, remove and clear as indexes 0 to 3.
     */
    public static class CacheModuleModel extends MaxUIModuleManager.ModuleModel {
        public CacheModuleModel() {
            apiNameSpace = "MaxAPI";
            componentNameSpace = "";
            lazy = false;
            className = "CacheModule";
            path = "com.sunmi.android.elephant.cache.CacheModule";
            packageName = "com.sunmi.android.elephant.cache";
            value = "cache";
            methods = new String[]{"get", "set", "remove", "clear"};
        }

        @Override
        public Object call(MaxUIModule module, String method, Object... params) {
            CacheModule _module = (CacheModule) module;
            // Names are compared with == (by reference), so the method argument must be the same
            // String instance as the entry in methods, as interned literals are.
            if (this.methods[0] == method) {
                // A null parameter counts as type-correct. When checkType returns false, null is
                // passed instead; for example get(42) gives an Integer, fails the String check and
                // would call get(null).
                return _module.get(
                        checkType(
                                getParam(0, params) != null
                                        ? params[0] instanceof java.lang.String
                                        : true,
                                this.value,
                                this.methods[0],
                                0,
                                java.lang.String.class,
                                getParam(0, params) != null ? params[0].getClass() : null)
                                ? (java.lang.String) getParam(0, params)
                                : null);
            }
            if (this.methods[1] == method) {
                // The key is checked as a String, but the value is checked only as Object, so any
                // non-null value gets through and CacheModule.set does the real type check.
                _module.set(
                        checkType(
                                getParam(0, params) != null
                                        ? params[0] instanceof java.lang.String
                                        : true,
                                this.value,
                                this.methods[1],
                                0,
                                java.lang.String.class,
                                getParam(0, params) != null ? params[0].getClass() : null)
                                ? (java.lang.String) getParam(0, params)
                                : null,
                        checkType(
                                getParam(1, params) != null
                                        ? params[1] instanceof java.lang.Object
                                        : true,
                                this.value,
                                this.methods[1],
                                1,
                                java.lang.Object.class,
                                getParam(1, params) != null ? params[1].getClass() : null)
                                ? getParam(1, params)
                                : null);
                // Only get returns a value; set, remove, clear and any unknown method name all
                // return null.
                return null;
            }
            if (this.methods[2] == method) {
                _module.remove(
                        checkType(
                                getParam(0, params) != null
                                        ? params[0] instanceof java.lang.String
                                        : true,
                                this.value,
                                this.methods[2],
                                0,
                                java.lang.String.class,
                                getParam(0, params) != null ? params[0].getClass() : null)
                                ? (java.lang.String) getParam(0, params)
                                : null);
                return null;
            }
            if (this.methods[3] == method) {
                _module.clear();
            }
            return null;
        }

        @Override
        public MaxUIModule create() {
            // A fresh instance is returned on each call, and it shares cached data with the others
            // through CacheModule's static store.
            return new CacheModule();
        }
    }
}
