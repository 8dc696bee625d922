/*
 * Registers a module description under the key netCache and dispatches calls by method name onto a
 * NetCacheModule instance. register must run before the framework can resolve netCache. create
 * supplies the instance that call later receives and casts. The position of each name in the
 * methods array picks the dispatch branch. Arguments are checked one at a time through checkType,
 * and a missing argument, or one for which checkType returns false, reaches the module as null.
 */
package com.sunmi.android.elephant.netcache;

import com.milelio.core.MaxUIModule;
import com.milelio.core.MaxUIModuleManager;

/**
 * Registers NetCacheModule with MaxUI under the name netCache in the MaxAPI namespace and maps JS
 * method calls onto it.
 */
public class MaxUIExternalRegisterClazz {

    /**
     * Registration is keyed by the string netCache, which matches value set in the model.
     */
    public static void register() {
        MaxUIModuleManager.register("netCache", new MaxUIExternalRegisterClazz.NetCacheModuleModel());
    }

    public static class NetCacheModuleModel extends MaxUIModuleManager.ModuleModel {
        public NetCacheModuleModel() {
            apiNameSpace = "MaxAPI";
            componentNameSpace = "";
            lazy = false;
            className = "NetCacheModule";
            path = "com.sunmi.android.elephant.netcache.NetCacheModule";
            packageName = "com.sunmi.android.elephant.netcache";
            value = "netCache";
            // Order matters: call compares method against methods[0] to methods[4] by position, so
            // index 3 answers invalid, and reordering this array changes which branch runs for
            // which name.
            methods = new String[]{"clear", "enable", "getSize", "invalid", "setHost"};
        }

        @Override
        public Object call(MaxUIModule module, String method, Object... params) {
            NetCacheModule _module = (NetCacheModule) module;
            // Only clear and getSize return the module's result; every other branch returns null.
            if (this.methods[0] == method) {
                return _module.clear();
            }
            if (this.methods[1] == method) {
                // A missing or null first argument passes the instanceof guard and is cast to
                // null. For a non-Boolean such as the text yes, the guard gives false, and if
                // checkType then returns false, enable receives null.
                _module.enable(
                        checkType(
                                getParam(0, params) != null
                                        ? params[0] instanceof java.lang.Boolean
                                        : true,
                                this.value,
                                this.methods[1],
                                0,
                                java.lang.Boolean.class,
                                getParam(0, params) != null ? params[0].getClass() : null)
                                ? (java.lang.Boolean) getParam(0, params)
                                : null);
                return null;
            }
            if (this.methods[2] == method) {
                return _module.getSize();
            }
            if (this.methods[3] == method) {
                _module.invalid();
                return null;
            }
            if (this.methods[4] == method) {
                // Each String argument is checked on its own. For setHost with "a" and 5, the
                // first arrives as "a" and the second as null whenever checkType rejects index 1.
                _module.setHost(
                        checkType(
                                getParam(0, params) != null
                                        ? params[0] instanceof java.lang.String
                                        : true,
                                this.value,
                                this.methods[4],
                                0,
                                java.lang.String.class,
                                getParam(0, params) != null ? params[0].getClass() : null)
                                ? (java.lang.String) getParam(0, params)
                                : null,
                        checkType(
                                getParam(1, params) != null
                                        ? params[1] instanceof java.lang.String
                                        : true,
                                this.value,
                                this.methods[4],
                                1,
                                java.lang.String.class,
                                getParam(1, params) != null ? params[1].getClass() : null)
                                ? (java.lang.String) getParam(1, params)
                                : null);
            }
            // Reached by setHost after it runs and by any name not in methods.
            return null;
        }

        @Override
        public MaxUIModule create() {
            // A new module on each create; nothing here caches an instance.
            return new NetCacheModule();
        }
    }
}
