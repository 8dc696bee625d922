/*
 * Registers a module named migrate with MaxUIModuleManager and supplies the model that maps named
 * calls onto TinyShad. The model lists six callable method names and creates TinyShad instances on
 * request. call picks the branch whose methods entry matches functionName, checks and casts each
 * argument, then invokes the matching TinyShad method. Arguments that fail the check are passed as
 * null.
 */
package com.milelio.shad;

import com.milelio.core.MaxUIModule;
import com.milelio.core.MaxUIModuleManager;
import com.milelio.shad.model.MigrateUIConfig;
import com.milelio.shad.model.UserInfo;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSObject;

public class MaxUIExternalRegisterClazz {
    public static void register() {
        // The registration key migrate is the same string the model stores in value, which call
        // passes to every checkType.
        MaxUIModuleManager.register("migrate", new TinyShadModel());
    }
    public static class TinyShadModel extends MaxUIModuleManager.ModuleModel {
        public TinyShadModel() {
            this.apiNameSpace = "TinyAPI";
            this.componentNameSpace = "";
            this.lazy = false;
            className = "TinyShad";
            path = "com.milelio.shad.TinyShad";
            packageName = "com.milelio.shad";
            value = "migrate";
            // call's branches index into this array, with methods[0] as init and methods[5] as
            // setMigrateUIConfig, so reordering or inserting a name changes which branch handles
            // each call.
            methods = new String[]{"init","setCurrentUser","networkError","getMode","upgradeMode","setMigrateUIConfig"};
        }
        @Override
        public MaxUIModule create() {
            return new TinyShad();
        }
        @Override
        public Object call(MaxUIModule module, String functionName, Object... params) {
            boolean typeCheckingResult;
            TinyShad o = (TinyShad) module;
            if(methods[0] == functionName) {
                // A null argument passes the check and reaches init as null. A present argument
                // must be a String; otherwise checkType's result decides whether it is cast or
                // replaced by null.
                typeCheckingResult = getParam(0, params) != null ? params[0] instanceof String : true;
                String tmpString = checkType(typeCheckingResult, value, methods[0], 0, String.class, getParam(0, params) != null ? params[0].getClass() : null) ? (String) getParam(0, params) : null;

                typeCheckingResult = getParam(1, params) != null ? params[1] instanceof JSArray : true;
                com.whl.quickjs.wrapper.JSArray tmpJSArray = checkType(typeCheckingResult, value, methods[0], 1, JSArray.class, getParam(1, params) != null ? params[1].getClass() : null) ? (com.whl.quickjs.wrapper.JSArray) getParam(1, params) : null;

                typeCheckingResult = getParam(2, params) != null ? params[2] instanceof JSObject : true;
                com.whl.quickjs.wrapper.JSObject tmpJSObject = checkType(typeCheckingResult, value, methods[0], 2, JSObject.class, getParam(2, params) != null ? params[2].getClass() : null) ? (com.whl.quickjs.wrapper.JSObject) getParam(2, params) : null;

                typeCheckingResult = getParam(3, params) != null ? params[3] instanceof JSObject : true;
                com.whl.quickjs.wrapper.JSObject tmpConfig = checkType(typeCheckingResult, value, methods[0], 3, JSObject.class, getParam(3, params) != null ? params[3].getClass() : null) ? (com.whl.quickjs.wrapper.JSObject) getParam(3, params) : null;

                // init's result goes back to the caller, unlike the setter-style branches, which
                // return null.
                return o.init(tmpString,tmpJSArray,tmpJSObject,tmpConfig);
            }

            if(methods[1] == functionName) {
                // Accepts either a ready UserInfo or a JSObject. Both go through TinyShad.toBean,
                // whose result is typed as UserInfo.
                typeCheckingResult = getParam(0, params) != null ? params[0] instanceof UserInfo || params[0] instanceof JSObject : true;
                com.milelio.shad.model.UserInfo tmpUserInfo = checkType(typeCheckingResult, value, methods[1], 0, UserInfo.class, getParam(0, params) != null ? params[0].getClass() : null) ? TinyShad.toBean(getParam(0, params), UserInfo.class) : null;

                o.setCurrentUser(tmpUserInfo);
                return null;
            }

            if(methods[2] == functionName) {
                // Takes no arguments, so any params passed are ignored.
                o.networkError();
                return null;
            }

            if(methods[3] == functionName) {
                // Besides init, this is the only branch that returns a value from TinyShad.
                return o.getMode();
            }

            if(methods[4] == functionName) {
                typeCheckingResult = getParam(0, params) != null ? params[0] instanceof JSObject : true;
                com.whl.quickjs.wrapper.JSObject tmpJSObject = checkType(typeCheckingResult, value, methods[4], 0, JSObject.class, getParam(0, params) != null ? params[0].getClass() : null) ? (com.whl.quickjs.wrapper.JSObject) getParam(0, params) : null;

                o.upgradeMode(tmpJSObject);
                return null;
            }

            if(methods[5] == functionName) {
                // Same pattern as setCurrentUser: a MigrateUIConfig or a JSObject is accepted and
                // converted through TinyShad.toBean.
                typeCheckingResult = getParam(0, params) != null ? params[0] instanceof MigrateUIConfig || params[0] instanceof JSObject : true;
                com.milelio.shad.model.MigrateUIConfig tmpMigrateUIConfig = checkType(typeCheckingResult, value, methods[5], 0, MigrateUIConfig.class, getParam(0, params) != null ? params[0].getClass() : null) ? TinyShad.toBean(getParam(0, params), MigrateUIConfig.class) : null;

                o.setMigrateUIConfig(tmpMigrateUIConfig);
                return null;
            }

            // A functionName that matches none of the six entries does nothing and returns null.
            return null;
        }
    }
}
