/*
 * Registers the converter module under the name "converter" and supplies the model the module
 * manager uses to create it and route script calls. The model declares the namespace, the class
 * path and the callable method names. call picks the branch whose methods entry matches method,
 * checks that the single argument is null or of the expected type, and forwards it, or null when
 * checkType returns false. Every branch returns null because the module methods answer through
 * script callbacks.
 */
package com.sunmi.android.elephant.convert;

import com.milelio.core.MaxUIModule;
import com.milelio.core.MaxUIModuleManager;
import com.whl.quickjs.wrapper.JSObject;

public class MaxUIExternalRegisterClazz {
    public static void register() {
        MaxUIModuleManager.register("converter", new ConverterModuleModel());
    }

    public static  class ConverterModuleModel extends MaxUIModuleManager.ModuleModel{

        public ConverterModuleModel() {
            apiNameSpace = "MaxAPI";
            componentNameSpace = "";
            lazy = false;
            className = "ConverterModule";
            path = "com.sunmi.android.elephant.convert.ConverterModule";
            packageName = "com.sunmi.android.elephant.convert";
            value = "converter";
            // call indexes this array by position, so entry i must name the module method called
            // in branch i.
            methods = new String[] {"draw", "laserPrint", "picture", "pdf", "onlinePrint", "bmp", "bmps"};
        }

        @Override
        public MaxUIModule create() {
            return new ConverterModule();
        }

        @Override
        public Object call(MaxUIModule instance, String method, Object... params) {
            ConverterModule module = (ConverterModule) instance;
            // == compares references, so a branch matches only when method is the same String
            // instance as the array entry, not merely equal text.
            if (methods[0] == method) {
                // A null or missing argument counts as valid; otherwise it must be a Boolean. For
                // example, params = {"yes"} gives valid false, so draw receives null if checkType
                // then returns false.
                boolean valid = (getParam(0, params) != null) ? (params[0] instanceof Boolean) : true;
                module.draw(!checkType(valid, value, methods[0], 0, Boolean.class, (getParam(0, params) != null) ? params[0].getClass() : null) ? null : (Boolean) getParam(0, params));
                return null;
            } else if (methods[1] == method) {
                // Each remaining branch repeats the same check with JSObject as the expected type.
                boolean valid = (getParam(0, params) != null) ? (params[0] instanceof JSObject) : true;
                module.laserPrint(!checkType(valid, value, methods[1], 0, JSObject.class, (getParam(0, params) != null) ? params[0].getClass() : null) ? null : (JSObject) getParam(0, params));
                return null;
            } else if (methods[2] == method) {
                boolean valid = (getParam(0, params) != null) ? (params[0] instanceof JSObject) : true;
                module.picture(!checkType(valid, value, methods[2], 0, JSObject.class, (getParam(0, params) != null) ? params[0].getClass() : null) ? null : (JSObject) getParam(0, params));
                return null;
            } else if (methods[3] == method) {
                boolean valid = (getParam(0, params) != null) ? (params[0] instanceof JSObject) : true;
                module.pdf(!checkType(valid, value, methods[3], 0, JSObject.class, (getParam(0, params) != null) ? params[0].getClass() : null) ? null : (JSObject) getParam(0, params));
                return null;
            } else if (methods[4] == method) {
                boolean valid = (getParam(0, params) != null) ? (params[0] instanceof JSObject) : true;
                module.onlinePrint(!checkType(valid, value, methods[4], 0, JSObject.class, (getParam(0, params) != null) ? params[0].getClass() : null) ? null : (JSObject) getParam(0, params));
                return null;
            } else if (methods[5] == method) {
                boolean valid = (getParam(0, params) != null) ? (params[0] instanceof JSObject) : true;
                module.bmp(!checkType(valid, value, methods[5], 0, JSObject.class, (getParam(0, params) != null) ? params[0].getClass() : null) ? null : (JSObject) getParam(0, params));
                return null;
            } else if (methods[6] == method) {
                boolean valid = (getParam(0, params) != null) ? (params[0] instanceof JSObject) : true;
                module.bmps(!checkType(valid, value, methods[6], 0, JSObject.class, (getParam(0, params) != null) ? params[0].getClass() : null) ? null : (JSObject) getParam(0, params));
                return null;
            } else {
                // An unmatched method name is ignored and returns null.
                return null;
            }
        }
    }
}
