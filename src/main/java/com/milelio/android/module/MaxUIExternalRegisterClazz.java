/*
 * Describes two script-callable modules to a module registry and turns each script call into a
 * typed Java call. register() puts one descriptor per module into MaxUIModuleManager under the
 * keys "iot" and "bIot", and each descriptor's constructor fills the inherited fields, including
 * the methods array of exposed names. The manager can then get an instance through create() and
 * pass it back to call() with a method name and loose arguments. call() picks the branch whose
 * methods entry is that name, checks and casts each argument by position, and invokes the matching
 * method on the instance.
 */
package com.milelio.android.module;

import com.milelio.core.MaxUIModule;
import com.milelio.core.MaxUIModuleManager;

// This file is generated automatically. DO NOT MODIFY.

public class MaxUIExternalRegisterClazz {

    /**
     * Both descriptors are built eagerly here, so their constructors run on every register() call,
     * and a second call passes fresh descriptors for the same two keys.
     */
    public static void register() {
        MaxUIModuleManager.register("iot", new IOTModuleModel());
        MaxUIModuleManager.register("bIot", new BIoTModuleModel());
    }

    /**
     * Descriptor for the "bIot" module, whose nine exposed methods all take a JSObject followed by
     * a JSFunction.
     */
    public static class BIoTModuleModel extends MaxUIModuleManager.ModuleModel {
        public BIoTModuleModel() {
            // init fields
            apiNameSpace = "MaxAPI";
            componentNameSpace = "";
            lazy = false;
            className = "BIoTModule";
            path = "com.sunmi.iot.BIoTModule";
            packageName = "com.sunmi.iot";
            // value is the module key, matching the key passed to register(), and call() also
            // passes it to checkType along with the method name.
            value = "bIot";
            // The index of each name here is what call() tests against, so adding an exposed
            // method means enlarging this array, filling the new slot and adding a branch in
            // call() that uses the same index.
            methods = new String[9];
            methods[0] = "exeCommands";
            methods[1] = "setProperty";
            methods[2] = "getProperty";
            methods[3] = "queryDevice";
            methods[4] = "updateDevice";
            methods[5] = "addDevice";
            methods[6] = "removeDevice";
            methods[7] = "registerEvent";
            methods[8] = "unregisterEvent";

        }

        /**
         * Each call returns a new instance, and call() casts its instance argument to this type,
         * so that argument must come from here or be of the same class.
         */
        @Override
        public MaxUIModule create() {
            return new com.sunmi.iot.BIoTModule();
        }

        /**
         * Returns whatever the selected module method returns, or null when method matches no
         * entry.
         */
        @Override
        public Object call(MaxUIModule instance, String method, Object... params) {
            com.sunmi.iot.BIoTModule clazz = (com.sunmi.iot.BIoTModule) instance;
            // Matching uses ==, so method must be the same String object as the array entry (for
            // example one read from methods, or an equal compile-time literal, which Java
            // interns), not merely an equal string.
            if (methods[0] == method) {
                // A missing or null argument counts as well-typed, so it reaches the module method
                // as null; otherwise the flag is true only for a JSObject.
                boolean val0bl = getParam(0, params) == null ? true : (getParam(0, params) instanceof com.whl.quickjs.wrapper.JSObject);
                // The argument is cast only when checkType returns true and is otherwise replaced
                // by null. checkType receives the flag, module key, method name, position,
                // expected class and actual class (null when absent); for example a String first
                // argument gives (false, "bIot", "exeCommands", 0, JSObject.class, String.class).
                final com.whl.quickjs.wrapper.JSObject val0 = checkType(val0bl, value, methods[0], 0, com.whl.quickjs.wrapper.JSObject.class, getParam(0, params) == null ? null : (getParam(0, params).getClass())) ? (com.whl.quickjs.wrapper.JSObject) getParam(0, params) : null;
                // The second argument follows the same rule, with JSFunction as the expected type
                // and position 1.
                boolean val1bl = getParam(1, params) == null ? true : (getParam(1, params) instanceof com.whl.quickjs.wrapper.JSFunction);
                final com.whl.quickjs.wrapper.JSFunction val1 = checkType(val1bl, value, methods[0], 1, com.whl.quickjs.wrapper.JSFunction.class, getParam(1, params) == null ? null : (getParam(1, params).getClass())) ? (com.whl.quickjs.wrapper.JSFunction) getParam(1, params) : null;
                // The module's return value is passed back to the caller unchanged.
                return clazz.exeCommands(val0, val1);

            }
            // The remaining branches repeat this check-and-cast sequence, differing only in the
            // methods index used for matching and for checkType, and in the module method invoked.
            if (methods[1] == method) {
                boolean val0bl = getParam(0, params) == null ? true : (getParam(0, params) instanceof com.whl.quickjs.wrapper.JSObject);
                final com.whl.quickjs.wrapper.JSObject val0 = checkType(val0bl, value, methods[1], 0, com.whl.quickjs.wrapper.JSObject.class, getParam(0, params) == null ? null : (getParam(0, params).getClass())) ? (com.whl.quickjs.wrapper.JSObject) getParam(0, params) : null;
                boolean val1bl = getParam(1, params) == null ? true : (getParam(1, params) instanceof com.whl.quickjs.wrapper.JSFunction);
                final com.whl.quickjs.wrapper.JSFunction val1 = checkType(val1bl, value, methods[1], 1, com.whl.quickjs.wrapper.JSFunction.class, getParam(1, params) == null ? null : (getParam(1, params).getClass())) ? (com.whl.quickjs.wrapper.JSFunction) getParam(1, params) : null;
                return clazz.setProperty(val0, val1);

            }
            if (methods[2] == method) {
                boolean val0bl = getParam(0, params) == null ? true : (getParam(0, params) instanceof com.whl.quickjs.wrapper.JSObject);
                final com.whl.quickjs.wrapper.JSObject val0 = checkType(val0bl, value, methods[2], 0, com.whl.quickjs.wrapper.JSObject.class, getParam(0, params) == null ? null : (getParam(0, params).getClass())) ? (com.whl.quickjs.wrapper.JSObject) getParam(0, params) : null;
                boolean val1bl = getParam(1, params) == null ? true : (getParam(1, params) instanceof com.whl.quickjs.wrapper.JSFunction);
                final com.whl.quickjs.wrapper.JSFunction val1 = checkType(val1bl, value, methods[2], 1, com.whl.quickjs.wrapper.JSFunction.class, getParam(1, params) == null ? null : (getParam(1, params).getClass())) ? (com.whl.quickjs.wrapper.JSFunction) getParam(1, params) : null;
                return clazz.getProperty(val0, val1);

            }
            if (methods[3] == method) {
                boolean val0bl = getParam(0, params) == null ? true : (getParam(0, params) instanceof com.whl.quickjs.wrapper.JSObject);
                final com.whl.quickjs.wrapper.JSObject val0 = checkType(val0bl, value, methods[3], 0, com.whl.quickjs.wrapper.JSObject.class, getParam(0, params) == null ? null : (getParam(0, params).getClass())) ? (com.whl.quickjs.wrapper.JSObject) getParam(0, params) : null;
                boolean val1bl = getParam(1, params) == null ? true : (getParam(1, params) instanceof com.whl.quickjs.wrapper.JSFunction);
                final com.whl.quickjs.wrapper.JSFunction val1 = checkType(val1bl, value, methods[3], 1, com.whl.quickjs.wrapper.JSFunction.class, getParam(1, params) == null ? null : (getParam(1, params).getClass())) ? (com.whl.quickjs.wrapper.JSFunction) getParam(1, params) : null;
                return clazz.queryDevice(val0, val1);

            }
            if (methods[4] == method) {
                boolean val0bl = getParam(0, params) == null ? true : (getParam(0, params) instanceof com.whl.quickjs.wrapper.JSObject);
                final com.whl.quickjs.wrapper.JSObject val0 = checkType(val0bl, value, methods[4], 0, com.whl.quickjs.wrapper.JSObject.class, getParam(0, params) == null ? null : (getParam(0, params).getClass())) ? (com.whl.quickjs.wrapper.JSObject) getParam(0, params) : null;
                boolean val1bl = getParam(1, params) == null ? true : (getParam(1, params) instanceof com.whl.quickjs.wrapper.JSFunction);
                final com.whl.quickjs.wrapper.JSFunction val1 = checkType(val1bl, value, methods[4], 1, com.whl.quickjs.wrapper.JSFunction.class, getParam(1, params) == null ? null : (getParam(1, params).getClass())) ? (com.whl.quickjs.wrapper.JSFunction) getParam(1, params) : null;
                return clazz.updateDevice(val0, val1);

            }
            if (methods[5] == method) {
                boolean val0bl = getParam(0, params) == null ? true : (getParam(0, params) instanceof com.whl.quickjs.wrapper.JSObject);
                final com.whl.quickjs.wrapper.JSObject val0 = checkType(val0bl, value, methods[5], 0, com.whl.quickjs.wrapper.JSObject.class, getParam(0, params) == null ? null : (getParam(0, params).getClass())) ? (com.whl.quickjs.wrapper.JSObject) getParam(0, params) : null;
                boolean val1bl = getParam(1, params) == null ? true : (getParam(1, params) instanceof com.whl.quickjs.wrapper.JSFunction);
                final com.whl.quickjs.wrapper.JSFunction val1 = checkType(val1bl, value, methods[5], 1, com.whl.quickjs.wrapper.JSFunction.class, getParam(1, params) == null ? null : (getParam(1, params).getClass())) ? (com.whl.quickjs.wrapper.JSFunction) getParam(1, params) : null;
                return clazz.addDevice(val0, val1);

            }
            if (methods[6] == method) {
                boolean val0bl = getParam(0, params) == null ? true : (getParam(0, params) instanceof com.whl.quickjs.wrapper.JSObject);
                final com.whl.quickjs.wrapper.JSObject val0 = checkType(val0bl, value, methods[6], 0, com.whl.quickjs.wrapper.JSObject.class, getParam(0, params) == null ? null : (getParam(0, params).getClass())) ? (com.whl.quickjs.wrapper.JSObject) getParam(0, params) : null;
                boolean val1bl = getParam(1, params) == null ? true : (getParam(1, params) instanceof com.whl.quickjs.wrapper.JSFunction);
                final com.whl.quickjs.wrapper.JSFunction val1 = checkType(val1bl, value, methods[6], 1, com.whl.quickjs.wrapper.JSFunction.class, getParam(1, params) == null ? null : (getParam(1, params).getClass())) ? (com.whl.quickjs.wrapper.JSFunction) getParam(1, params) : null;
                return clazz.removeDevice(val0, val1);

            }
            if (methods[7] == method) {
                boolean val0bl = getParam(0, params) == null ? true : (getParam(0, params) instanceof com.whl.quickjs.wrapper.JSObject);
                final com.whl.quickjs.wrapper.JSObject val0 = checkType(val0bl, value, methods[7], 0, com.whl.quickjs.wrapper.JSObject.class, getParam(0, params) == null ? null : (getParam(0, params).getClass())) ? (com.whl.quickjs.wrapper.JSObject) getParam(0, params) : null;
                boolean val1bl = getParam(1, params) == null ? true : (getParam(1, params) instanceof com.whl.quickjs.wrapper.JSFunction);
                final com.whl.quickjs.wrapper.JSFunction val1 = checkType(val1bl, value, methods[7], 1, com.whl.quickjs.wrapper.JSFunction.class, getParam(1, params) == null ? null : (getParam(1, params).getClass())) ? (com.whl.quickjs.wrapper.JSFunction) getParam(1, params) : null;
                return clazz.registerEvent(val0, val1);

            }
            // The last index, 8, must stay in step with the array size of 9 set in the
            // constructor; a larger index would throw ArrayIndexOutOfBoundsException when call()
            // reaches it.
            if (methods[8] == method) {
                boolean val0bl = getParam(0, params) == null ? true : (getParam(0, params) instanceof com.whl.quickjs.wrapper.JSObject);
                final com.whl.quickjs.wrapper.JSObject val0 = checkType(val0bl, value, methods[8], 0, com.whl.quickjs.wrapper.JSObject.class, getParam(0, params) == null ? null : (getParam(0, params).getClass())) ? (com.whl.quickjs.wrapper.JSObject) getParam(0, params) : null;
                boolean val1bl = getParam(1, params) == null ? true : (getParam(1, params) instanceof com.whl.quickjs.wrapper.JSFunction);
                final com.whl.quickjs.wrapper.JSFunction val1 = checkType(val1bl, value, methods[8], 1, com.whl.quickjs.wrapper.JSFunction.class, getParam(1, params) == null ? null : (getParam(1, params).getClass())) ? (com.whl.quickjs.wrapper.JSFunction) getParam(1, params) : null;
                return clazz.unregisterEvent(val0, val1);

            }

            // Reached only when method matches none of the nine entries, and the caller cannot
            // tell this apart from a module method that returned null.
            return null;
        }
    }

    /**
     * Descriptor for the "iot" module, exposing a single method that takes a JSObject and a
     * String.
     */
    public static class IOTModuleModel extends MaxUIModuleManager.ModuleModel {
        public IOTModuleModel() {
            // init fields
            apiNameSpace = "MaxAPI";
            componentNameSpace = "";
            lazy = false;
            className = "IOTModule";
            path = "com.sunmi.iot.IOTModule";
            packageName = "com.sunmi.iot";
            value = "iot";
            methods = new String[1];
            methods[0] = "setLanguageMsg";

        }

        /**
         * Returns a new instance per call, and call() expects exactly this type.
         */
        @Override
        public MaxUIModule create() {
            return new com.sunmi.iot.IOTModule();
        }

        @Override
        public Object call(MaxUIModule instance, String method, Object... params) {
            com.sunmi.iot.IOTModule clazz = (com.sunmi.iot.IOTModule) instance;
            if (methods[0] == method) {
                boolean val0bl = getParam(0, params) == null ? true : (getParam(0, params) instanceof com.whl.quickjs.wrapper.JSObject);
                final com.whl.quickjs.wrapper.JSObject val0 = checkType(val0bl, value, methods[0], 0, com.whl.quickjs.wrapper.JSObject.class, getParam(0, params) == null ? null : (getParam(0, params).getClass())) ? (com.whl.quickjs.wrapper.JSObject) getParam(0, params) : null;
                // Unlike the bIot methods, the second argument is expected to be a String, and a
                // null or missing one is passed on as null.
                boolean val1bl = getParam(1, params) == null ? true : (getParam(1, params) instanceof java.lang.String);
                final java.lang.String val1 = checkType(val1bl, value, methods[0], 1, java.lang.String.class, getParam(1, params) == null ? null : (getParam(1, params).getClass())) ? (java.lang.String) getParam(1, params) : null;
                // The result of setLanguageMsg is not returned, so this branch yields null.
                clazz.setLanguageMsg(val0, val1);

                return null;
            }

            // An unmatched method name also yields null, the same as a successful setLanguageMsg
            // call.
            return null;
        }
    }

}
