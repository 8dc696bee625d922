/*
 * Registers the pay module with MaxUIModuleManager through a ModuleModel that names its JS
 * namespace, implementing class and four callable methods. The manager uses create to build a
 * FaceSDKModule and call to route a JS method name to the matching Java method. The first argument
 * is passed as a JSObject when checkType accepts it and as null otherwise. Only signature returns
 * a value; the other branches return null.
 */
package com.sunmi.android.elephant.pay;

import com.milelio.core.MaxUIModule;
import com.milelio.core.MaxUIModuleManager;
import com.whl.quickjs.wrapper.JSObject;

public class MaxUIExternalRegisterClazz {
    public static void register(){
        MaxUIModuleManager.register("pay", new FaceSDKModuleModel());
    }

    public static class FaceSDKModuleModel extends MaxUIModuleManager.ModuleModel {
        public FaceSDKModuleModel(){
            this.apiNameSpace = "MaxAPI";
            this.componentNameSpace = "";
            this.lazy = false;
            this.className = "FaceSDKModule";
            this.path = "com.sunmi.android.elephant.pay.FaceSDKModule";
            this.packageName = "com.sunmi.android.elephant.pay";
            this.value = "pay";
            // call indexes this array by position, so entries 0 to 3 must stay aligned with the
            // branches below.
            this.methods = new String[]{"deviceInfo","verify","exit","signature"};
        }
        @Override
        public MaxUIModule create() {
            return new FaceSDKModule();
        }

        @Override
        public Object call(MaxUIModule callTarget, String methodKey, Object... methodParams) {
            FaceSDKModule realTarget = (FaceSDKModule)callTarget;
            // Matching uses ==, so methodKey must be the same String instance as the array entry.
            // An equal string built elsewhere falls through every branch and returns null.
            if(methods[0] == methodKey){
                realTarget.deviceInfo(checkType((getParam(0, methodParams) != null ? methodParams[0] instanceof JSObject : true),value, methods[0],0,JSObject.class,getParam(0,methodParams) != null ? methodParams[0].getClass() : null) ? (JSObject) getParam(0,methodParams) : null);
                return null;
            }
            if(methods[1] == methodKey){
                realTarget.verify(checkType((getParam(0, methodParams) != null ? methodParams[0] instanceof JSObject : true),value, methods[1],0,JSObject.class,getParam(0,methodParams) != null ? methodParams[0].getClass() : null) ? (JSObject) getParam(0,methodParams) : null);
                return null;
            }
            if(methods[2] == methodKey){
                realTarget.exit();
                return null;
            }
            if(methods[3] == methodKey){
                return (Object) realTarget.signature(checkType((getParam(0, methodParams) != null ? methodParams[0] instanceof JSObject : true),value, methods[3],0,JSObject.class,getParam(0,methodParams) != null ? methodParams[0].getClass() : null) ? (JSObject) getParam(0,methodParams) : null);
            }
            return null;
        }
    }

}
