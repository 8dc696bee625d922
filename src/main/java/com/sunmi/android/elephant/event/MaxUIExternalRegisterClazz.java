/*
 * Registers the event module with MaxUIModuleManager under the key "event". It supplies a model
 * giving the module's namespace, class, package and the three method names scripts may call. The
 * model builds BusEventModule instances and dispatches each call by method name. Every argument is
 * type-checked with checkType before it is cast and passed on, and a rejected or missing argument
 * arrives as null.
 */
package com.sunmi.android.elephant.event;

import com.milelio.core.MaxUIModule;
import com.milelio.core.MaxUIModuleManager;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSFunction;

public class MaxUIExternalRegisterClazz {
    public static void register(){
        // The key here matches the model's value field, which call also passes to checkType.
        MaxUIModuleManager.register("event", new BusEventModuleModel());
    }
    public static class BusEventModuleModel extends MaxUIModuleManager.ModuleModel {
        public BusEventModuleModel(){
            this.apiNameSpace = "MaxAPI";
            this.componentNameSpace = "";
            this.lazy = false;
            this.className = BusEventModule.class.getSimpleName();
            this.path = BusEventModule.class.getCanonicalName();
            this.packageName = BuildConfig.LIBRARY_PACKAGE_NAME;
            this.value = "event";
            // The order is significant, because call treats methods[0], methods[1] and methods[2]
            // as register, unregister and send.
            this.methods = new String[] {
                    "register",
	                "unregister",
	                "send",
            };
        }
        @Override
        public MaxUIModule create() {
            return new BusEventModule();
        }
        @Override
        public Object call(MaxUIModule target, String methodName, Object... args) {
            BusEventModule node = (BusEventModule) target;
            // The comparison uses ==, so a match needs methodName to be the very String reference
            // stored in this array.
            if(methods[0] == methodName) {
            	// register
                // a missing argument counts as a matching type
                boolean isArgTypeMatched0 = getParam(0, args) != null ? args[0] instanceof String : true;
                String arg0 = null;
                // arg0 is assigned only when checkType returns true. Otherwise register receives
                // null and throws QuickJSException "event key is null".
                if(checkType(isArgTypeMatched0, this.value, methods[0], 0, String.class , getParam(0, args) != null ? args[0].getClass() : null )) {
                    arg0 = (String) getParam(0, args);
                }
                boolean isArgTypeMatched1 = getParam(1, args) != null ? args[1] instanceof JSArray : true;
                JSArray arg1 = null;
                // When checkType rejects the second argument, register receives a null array.
                if(checkType(isArgTypeMatched1, this.value, methods[0], 1, JSArray.class , getParam(1, args) != null ? args[1].getClass() : null )) {
                    arg1 = (JSArray) getParam(1, args);
                }
                node.register(arg0, arg1);
                return null;
            } else if(methods[1] == methodName) {
            	// unregister
                boolean isArgTypeMatched0 = getParam(0, args) != null ? args[0] instanceof String : true;
                String arg0 = null;
                if(checkType(isArgTypeMatched0, this.value, methods[1], 0, String.class , getParam(0, args) != null ? args[0].getClass() : null )) {
                    arg0 = (String) getParam(0, args);
                }
                boolean isArgTypeMatched1 = getParam(1, args) != null ? args[1] instanceof JSFunction : true;
                JSFunction arg1 = null;
                if(checkType(isArgTypeMatched1, this.value, methods[1], 1, JSFunction.class , getParam(1, args) != null ? args[1].getClass() : null )) {
                    arg1 = (JSFunction) getParam(1, args);
                }
                // A rejected or missing callback arrives as null, so this call removes every
                // listener for the name rather than one.
                node.unregister(arg0, arg1);
                return null;
            } else if(methods[2] == methodName) {
            	// send
                boolean isArgTypeMatched0 = getParam(0, args) != null ? args[0] instanceof String : true;
                String arg0 = null;
                if(checkType(isArgTypeMatched0, this.value, methods[2], 0, String.class , getParam(0, args) != null ? args[0].getClass() : null )) {
                    arg0 = (String) getParam(0, args);
                }
                // instanceof Object holds for any non-null value, so every payload passes here.
                // BusEventModule.send filters payload types later.
                boolean isArgTypeMatched1 = getParam(1, args) != null ? args[1] instanceof Object : true;
                Object arg1 = null;
                if(checkType(isArgTypeMatched1, this.value, methods[2], 1, Object.class , getParam(1, args) != null ? args[1].getClass() : null )) {
                    arg1 = getParam(1, args);
                }
                node.send(arg0, arg1);
                return null;
            }
            // An unrecognised method name calls nothing and returns null.
            return null;
        }
    }


}
