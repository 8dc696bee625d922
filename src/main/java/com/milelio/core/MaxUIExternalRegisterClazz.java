/*
 * Binds four platform plugin classes to the module manager. register() hands one model per plugin
 * to MaxUIModuleManager.register, keyed by the same string that the model stores in value. Each
 * model fills descriptor fields in its constructor, builds its plugin through create(), and lists
 * its callable names in an ordered methods array. call() receives a module made by create() and
 * matches the requested name against methods. It then checks each positional argument with
 * checkType, forwards the arguments to the plugin method, and returns the plugin's result or null.
 */
package com.milelio.core;

import com.milelio.core.plugin.MaxPlatformAlert;
import com.milelio.core.plugin.MaxPlatformLoader;
import com.milelio.core.plugin.MaxPlatformRender;
import com.milelio.core.plugin.MaxPlatformTimer;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;

public class MaxUIExternalRegisterClazz {

    /**
     * Registers the timer, alert, loader and render models. Each key passed here equals that
     * model's value field, and call() also hands value to checkType as the module name.
     */
    public static void register() {

        MaxUIModuleManager.register("timerPlugin", new MaxPlatformTimerModel());

        MaxUIModuleManager.register("alertPlugin", new MaxPlatformAlertModel());

        MaxUIModuleManager.register("loader", new MaxPlatformLoaderModel());

        MaxUIModuleManager.register("renderPlugin", new MaxPlatformRenderModel());

    }

    /**
     * Descriptor and dispatcher for MaxPlatformTimer. The constructor only sets fields inherited
     * from ModuleModel, whose meaning is defined there.
     */
    public static class MaxPlatformTimerModel extends MaxUIModuleManager.ModuleModel {
        public MaxPlatformTimerModel() {
            apiNameSpace = "Platform";
            componentNameSpace = "";
            lazy = false;
            className = "MaxPlatformTimer";
            path = "com.milelio.core.plugin.MaxPlatformTimer";
            packageName = "com.milelio.core.plugin";
            value = "timerPlugin";
            // The index of each name here is the index that call() tests, so methods[0] must stay
            // setTimeout and so on. Reordering or inserting names without changing call() routes
            // requests to the wrong plugin method.
            methods = new String[]{"setTimeout","clearTimeout","setInterval","clearInterval","requestIdleCallback","cancelIdleCallback"};
        }

        /**
         * Each branch compares methodName with one entry of methods by reference (==) and converts
         * arguments by position. For setTimeout, params[0] becomes the JSFunction and params[1]
         * the second argument. When checkType returns false, the argument is passed as null
         * instead of being cast.
         */
        @Override
        public Object call(MaxUIModule module, String methodName, Object... params) {
            // The cast requires a module made by this model's create(); any other MaxUIModule
            // subtype throws ClassCastException here.
            MaxPlatformTimer instance = (MaxPlatformTimer) module  ;
            // In each argument expression the getParam null test runs first, so params[i] is read
            // only when getParam gave a non-null value. For a String in slot 0, checkType is given
            // false, JSFunction.class and String.class, and the JSFunction cast happens only if
            // checkType returns true; otherwise setTimeout gets null.
            if (methods[0] == methodName) {
                return instance.setTimeout(
                        checkType((getParam(0,params) == null) || params[0] instanceof JSFunction,this.value ,methods[0] , 0,JSFunction.class,getParam(0,params) != null ? params[0].getClass() : null) ?
                                (JSFunction ) getParam(0,params) : null,
                        checkType((getParam(1,params) == null) || params[1] instanceof java.lang.Object,this.value ,methods[0] , 1,java.lang.Object.class,getParam(1,params) != null ? params[1].getClass() : null) ?
                                (java.lang.Object ) getParam(1,params) : null);
            }


            // The test is null or instanceof Object, and any non-null value is an Object, so
            // checkType always receives true for this single argument; the same holds for
            // clearInterval and cancelIdleCallback.
            if (methods[1] == methodName) {
                return instance.clearTimeout(
                        checkType((getParam(0,params) == null) || params[0] instanceof java.lang.Object,this.value ,methods[1] , 0,java.lang.Object.class,getParam(0,params) != null ? params[0].getClass() : null) ?
                                (java.lang.Object ) getParam(0,params) : null);
            }


            if (methods[2] == methodName) {
                return instance.setInterval(
                        checkType((getParam(0,params) == null) || params[0] instanceof JSFunction,this.value ,methods[2] , 0,JSFunction.class,getParam(0,params) != null ? params[0].getClass() : null) ?
                                (JSFunction ) getParam(0,params) : null,
                        checkType((getParam(1,params) == null) || params[1] instanceof java.lang.Object,this.value ,methods[2] , 1,java.lang.Object.class,getParam(1,params) != null ? params[1].getClass() : null) ?
                                (java.lang.Object ) getParam(1,params) : null);
            }


            if (methods[3] == methodName) {
                return instance.clearInterval(
                        checkType((getParam(0,params) == null) || params[0] instanceof java.lang.Object,this.value ,methods[3] , 0,java.lang.Object.class,getParam(0,params) != null ? params[0].getClass() : null) ?
                                (java.lang.Object ) getParam(0,params) : null);
            }


            // Only params[0] is read; any further arguments from the caller are ignored.
            if (methods[4] == methodName) {
                return instance.requestIdleCallback(
                        checkType((getParam(0,params) == null) || params[0] instanceof JSFunction,this.value ,methods[4] , 0,JSFunction.class,getParam(0,params) != null ? params[0].getClass() : null) ?
                                (JSFunction ) getParam(0,params) : null);
            }


            if (methods[5] == methodName) {
                return instance.cancelIdleCallback(
                        checkType((getParam(0,params) == null) || params[0] instanceof java.lang.Object,this.value ,methods[5] , 0,java.lang.Object.class,getParam(0,params) != null ? params[0].getClass() : null) ?
                                (java.lang.Object ) getParam(0,params) : null);
            }

            // Reached when methodName matches none of the six entries, so unknown names yield null
            // rather than an error.
            return null;
        }

        /**
         * Supplies the plugin that call() later receives as module, building a new
         * MaxPlatformTimer on every call.
         */
        @Override
        public MaxUIModule create() {
            return new MaxPlatformTimer();
        }
    }

    /**
     * Same descriptor pattern for MaxPlatformAlert, exposing the single alert method under the key
     * alertPlugin.
     */
    public static class MaxPlatformAlertModel extends MaxUIModuleManager.ModuleModel {
        public MaxPlatformAlertModel() {
            apiNameSpace = "Platform";
            componentNameSpace = "";
            lazy = false;
            className = "MaxPlatformAlert";
            path = "com.milelio.core.plugin.MaxPlatformAlert";
            packageName = "com.milelio.core.plugin";
            value = "alertPlugin";
            methods = new String[]{"alert"};
        }

        @Override
        public Object call(MaxUIModule module, String methodName, Object... params) {
            MaxPlatformAlert instance = (MaxPlatformAlert) module  ;
            if (methods[0] == methodName) {
                // The result of alert is not returned, so this branch falls through to the final
                // return null. Both slots are cast only when they are String or null, or when
                // checkType returns true.
                instance.alert(
                        checkType((getParam(0,params) == null) || params[0] instanceof String,this.value ,methods[0] , 0,String.class,getParam(0,params) != null ? params[0].getClass() : null) ?
                                (String ) getParam(0,params) : null,
                        checkType((getParam(1,params) == null) || params[1] instanceof String,this.value ,methods[0] , 1,String.class,getParam(1,params) != null ? params[1].getClass() : null) ?
                                (String ) getParam(1,params) : null);

            }


            return null;
        }

        @Override
        public MaxUIModule create() {
            return new MaxPlatformAlert();
        }
    }

    /**
     * Exposes MaxPlatformLoader.eval: the single String argument is forwarded, and eval's result
     * is returned to the caller of call().
     */
    public static class MaxPlatformLoaderModel extends MaxUIModuleManager.ModuleModel {
        public MaxPlatformLoaderModel() {
            apiNameSpace = "Platform";
            componentNameSpace = "";
            lazy = false;
            className = "MaxPlatformLoader";
            path = "com.milelio.core.plugin.MaxPlatformLoader";
            packageName = "com.milelio.core.plugin";
            value = "loader";
            methods = new String[]{"eval"};
        }

        @Override
        public Object call(MaxUIModule module, String methodName, Object... params) {
            MaxPlatformLoader instance = (MaxPlatformLoader) module  ;
            if (methods[0] == methodName) {
                return instance.eval(
                        checkType((getParam(0,params) == null) || params[0] instanceof String,this.value ,methods[0] , 0,String.class,getParam(0,params) != null ? params[0].getClass() : null) ?
                                (String ) getParam(0,params) : null);
            }

            return null;
        }

        @Override
        public MaxUIModule create() {
            return new MaxPlatformLoader();
        }
    }

    /**
     * Dispatcher for MaxPlatformRender with five methods. Only the setProp branch returns the
     * plugin's result; the other four branches end at the final null.
     */
    public static class MaxPlatformRenderModel extends MaxUIModuleManager.ModuleModel {
        public MaxPlatformRenderModel() {
            apiNameSpace = "Platform";
            componentNameSpace = "";
            lazy = false;
            className = "MaxPlatformRender";
            path = "com.milelio.core.plugin.MaxPlatformRender";
            packageName = "com.milelio.core.plugin";
            value = "renderPlugin";
            methods = new String[]{"setStyle","setProp","create","lazyLoadElement","batch"};
        }

        @Override
        public Object call(MaxUIModule module, String methodName, Object... params) {
            MaxPlatformRender instance = (MaxPlatformRender) module  ;
            // setStyle takes two Strings and a third slot that accepts any Object, and its outcome
            // is discarded.
            if (methods[0] == methodName) {
                instance.setStyle(
                        checkType((getParam(0,params) == null) || params[0] instanceof String,this.value ,methods[0] , 0,String.class,getParam(0,params) != null ? params[0].getClass() : null) ?
                                (String ) getParam(0,params) : null,
                        checkType((getParam(1,params) == null) || params[1] instanceof String,this.value ,methods[0] , 1,String.class,getParam(1,params) != null ? params[1].getClass() : null) ?
                                (String ) getParam(1,params) : null,
                        checkType((getParam(2,params) == null) || params[2] instanceof java.lang.Object,this.value ,methods[0] , 2,java.lang.Object.class,getParam(2,params) != null ? params[2].getClass() : null) ?
                                (java.lang.Object ) getParam(2,params) : null);

            }


            if (methods[1] == methodName) {
                // setProp has the same argument shape as setStyle, but its return value is passed
                // back.
                return instance.setProp(
                        checkType((getParam(0,params) == null) || params[0] instanceof String,this.value ,methods[1] , 0,String.class,getParam(0,params) != null ? params[0].getClass() : null) ?
                                (String ) getParam(0,params) : null,
                        checkType((getParam(1,params) == null) || params[1] instanceof String,this.value ,methods[1] , 1,String.class,getParam(1,params) != null ? params[1].getClass() : null) ?
                                (String ) getParam(1,params) : null,
                        checkType((getParam(2,params) == null) || params[2] instanceof java.lang.Object,this.value ,methods[1] , 2,java.lang.Object.class,getParam(2,params) != null ? params[2].getClass() : null) ?
                                (java.lang.Object ) getParam(2,params) : null);
            }


            // create expects a JSObject. A value of another type makes the instanceof test false,
            // and the cast is skipped unless checkType returns true.
            if (methods[2] == methodName) {
                instance.create(
                        checkType((getParam(0,params) == null) || params[0] instanceof JSObject,this.value ,methods[2] , 0,JSObject.class,getParam(0,params) != null ? params[0].getClass() : null) ?
                                (JSObject ) getParam(0,params) : null);

            }


            // lazyLoadElement reads two Strings and a JSArray from slots 0 to 2.
            if (methods[3] == methodName) {
                instance.lazyLoadElement(
                        checkType((getParam(0,params) == null) || params[0] instanceof String,this.value ,methods[3] , 0,String.class,getParam(0,params) != null ? params[0].getClass() : null) ?
                                (String ) getParam(0,params) : null,
                        checkType((getParam(1,params) == null) || params[1] instanceof String,this.value ,methods[3] , 1,String.class,getParam(1,params) != null ? params[1].getClass() : null) ?
                                (String ) getParam(1,params) : null,
                        checkType((getParam(2,params) == null) || params[2] instanceof JSArray,this.value ,methods[3] , 2,JSArray.class,getParam(2,params) != null ? params[2].getClass() : null) ?
                                (JSArray ) getParam(2,params) : null);

            }


            if (methods[4] == methodName) {
                // batch takes one JSArray; as with setStyle, create and lazyLoadElement, nothing
                // it returns reaches the caller.
                instance.batch(
                        checkType((getParam(0,params) == null) || params[0] instanceof JSArray,this.value ,methods[4] , 0,JSArray.class,getParam(0,params) != null ? params[0].getClass() : null) ?
                                (JSArray ) getParam(0,params) : null);

            }

            // Unknown names end here, and so do the branches whose plugin results are not
            // returned; both give null.
            return null;
        }

        /**
         * Builds a new MaxPlatformRender each time, and that instance is what call() casts.
         */
        @Override
        public MaxUIModule create() {
            return new MaxPlatformRender();
        }
    }
}
