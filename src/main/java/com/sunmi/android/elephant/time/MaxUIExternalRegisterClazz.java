/*
 * Registers the time module under the name "time" with MaxUIModuleManager, supplying a model that
 * describes it (namespaces, class path, method names), creates MaxTime instances and dispatches
 * calls to them. call() picks the method by comparing the incoming name with entries of methods,
 * then type-checks each argument with checkType before passing it on. An argument that fails the
 * check is passed as null, so MaxTime's own null handling produces the error result.
 */
package com.sunmi.android.elephant.time;

import com.milelio.core.MaxUIModule;
import com.milelio.core.MaxUIModuleManager;

public class MaxUIExternalRegisterClazz {
    public static void register() {
        MaxUIModuleManager.register("time", new MaxTimeModel());
    }

    public static class MaxTimeModel extends MaxUIModuleManager.ModuleModel {

        public MaxTimeModel() {
            

            this.apiNameSpace = "MaxAPI"; 
            this.componentNameSpace = ""; 
            this.lazy = false; 
            this.className = "MaxTime"; 
            this.path = "com.sunmi.android.elephant.time.MaxTime"; 
            this.packageName = "com.sunmi.android.elephant.time"; 
            this.value = "time"; 
            // call() indexes this array, so methods[0] is now, [1] format and [2] parse;
            // reordering it changes the dispatch.
            this.methods = new String[]{"now", "format", "parse"}; 
        }

        public MaxUIModule create() {
            return new MaxTime();
        }

        public Object call(MaxUIModule target, String method, Object... args) {
            MaxTime m = (MaxTime) target;
            // == compares references, so a match needs the very String instance held in methods
            // (string literals are interned); an equal but distinct string falls through to return
            // null.
            if (methods[0] == method) {
                return m.now();
            }else if (methods[1] == method) {
                String format = null;
                // A missing argument counts as acceptable; otherwise it must be a String. Only
                // when checkType returns true is it kept, so a wrong type leaves format null.
                boolean formatNeed = (getParam(0, args) == null) ? true:args[0] instanceof String;
                if (checkType(formatNeed, value, methods[1], 0, String.class, getParam(0,args) == null?null:args[0].getClass())) {
                    format = (String) getParam(0, args);
                }
                Object param = null;
                // instanceof Object holds for any non-null value, so this flag is always true;
                // whether the value is a Number is found out later in MaxTime.format.
                boolean paramNeed = (getParam(1, args) == null) ? true:args[1] instanceof Object;
                if (checkType(paramNeed, value, methods[1], 1, Object.class, getParam(1,args) == null?null:args[1].getClass())) {
                    param = getParam(1, args);
                }
                return m.format(format, param);
            }else if (methods[2] == method) {
                String pattern = null;
                boolean patternNeed = (getParam(0, args) == null) ? true:args[0] instanceof String;
                if (checkType(patternNeed, value, methods[2], 0, String.class, getParam(0,args) == null?null:args[0].getClass())) {
                    pattern = (String) getParam(0, args);
                }
                String date = null;
                boolean dateNeed = (getParam(1, args) == null) ? true:args[1] instanceof String;
                if (checkType(dateNeed, value, methods[2], 1, String.class, getParam(1,args) == null?null:args[1].getClass())) {
                    date = (String) getParam(1, args);
                }
                return m.parse(pattern, date);
            }

            // Unknown method names give null.
            return null;
        }

    }

}
