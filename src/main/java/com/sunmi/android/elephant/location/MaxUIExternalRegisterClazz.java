/*
 * Registers the location module under the "device" name with MaxUIModuleManager, describing its
 * namespace, class path and its single method "location". The model routes a "location" call to
 * LocationModule after checking that each argument is a script function, and create supplies new
 * module instances.
 */
package com.sunmi.android.elephant.location;

import com.milelio.core.MaxUIModule;
import com.milelio.core.MaxUIModuleManager;
import com.whl.quickjs.wrapper.JSFunction;

public class MaxUIExternalRegisterClazz {
    public static void register() {
        MaxUIModuleManager.register("device",new LocationModuleModel());
    }

    public static class LocationModuleModel extends MaxUIModuleManager.ModuleModel {
        public LocationModuleModel() {
            this.apiNameSpace = "MaxAPI";
            this.componentNameSpace = "";
            this.lazy = false;
            this.className = "LocationModule";
            this.path = "com.sunmi.android.elephant.location.LocationModule";
            this.packageName = BuildConfig.LIBRARY_PACKAGE_NAME;
            this.value = "device";
            this.methods = new String[]{"location"};
        }

        @Override
        public Object call(MaxUIModule module, String methodName, Object ... params) {
            LocationModule obj = (LocationModule) module;
            // Only the "location" method is dispatched, and call returns null in every case.
            if(methods[0] == methodName){
                // A missing argument counts as correctly typed, while a present one must be a
                // JSFunction; when checkType returns false the argument reaches location as null.
                boolean isSuccessTypeCorrect = getParam(0,params)!=null ? (params[0] instanceof JSFunction) : true;
                JSFunction success = super.checkType(isSuccessTypeCorrect,this.value,this.methods[0],0,JSFunction.class,getParam(0,params)!=null?params[0].getClass():null)?(JSFunction)getParam(0,params):null;
                boolean isFailTypeCorrect = getParam(1,params)!=null ? (params[1] instanceof JSFunction) : true;
                JSFunction fail = super.checkType(isFailTypeCorrect,this.value,this.methods[0],1,JSFunction.class,getParam(1,params)!=null?params[1].getClass():null)?(JSFunction)getParam(1,params):null;
                obj.location(success,fail);
            }
            return null;
        }

        @Override
        public MaxUIModule create() {
            // Each create returns a new LocationModule, which has no manager until its first
            // location call.
            return new LocationModule();
        }
    }
}
