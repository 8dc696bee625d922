/*
 * Registers the ECR module with the MaxUI module manager under the name "ecr". It does this
 * through a model object that describes the module's metadata and builds ECRModule instances. The
 * model's call method routes a named script call to the matching ECRModule method. It checks the
 * type of the first argument before the cast and passes null when that check fails.
 */
package com.sunmi.android.elephant.secr;

import com.milelio.core.MaxUIModule;
import com.milelio.core.MaxUIModuleManager;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;

public class MaxUIExternalRegisterClazz {
    public static void register(){
        // register must run before scripts can reach the "ecr" module, since it is what adds the
        // model to the manager.
        MaxUIModuleManager.register("ecr", new ECRModuleModel());
    }

   public static class ECRModuleModel extends MaxUIModuleManager.ModuleModel{
        public ECRModuleModel(){
            apiNameSpace = "MaxAPI";
            componentNameSpace = "";
            lazy = false;
            className = "ECRModule";
            path = "com.sunmi.android.elephant.secr.ECRModule";
            packageName = "com.sunmi.android.elephant.secr";
            value = "ecr";
            // The order of this array is load-bearing: call picks a branch by index (methods[0] is
            // connect, methods[5] is getBlueToothAddress), so reordering or inserting names
            // changes which method runs.
            methods = new String[]{"connect","disconnect","register","unregister","send","getBlueToothAddress",};
        }

        @Override
        public MaxUIModule create() {
            return new ECRModule();
        }

        @Override
        public Object call(MaxUIModule ecrModule,String method, Object... p) {
                                         ECRModule module = (ECRModule) ecrModule;
                                         // The branch is chosen by comparing the incoming name
                                         // with methods at a fixed index.
                                         if(methods[0] == method){
                                         // When no argument is given, typeCheck is true and
                                         // connect receives null. When the argument is not a
                                         // JSObject, checkType decides, and a false result also
                                         // passes null.
                                         boolean typeCheck = getParam(0,p)!=null?p[0] instanceof JSObject:true;
                                         module.connect(checkType(typeCheck, value, methods[0], 0, JSObject.class , getParam(0,p)!=null?p[0].getClass():null) ? (JSObject)getParam(0,p) : null);
                                         return null;
                                         }else if(methods[1] == method){
                                         module.disconnect();
                                         return null;
                                         }else if(methods[2] == method){
                                         boolean typeCheck = getParam(0,p)!=null?p[0] instanceof JSObject:true;
                                         // register is the only branch that returns a value: the
                                         // callback code produced by ECRModule.register.
                                         return module.register(checkType(typeCheck, value, methods[2], 0, JSObject.class , getParam(0,p)!=null?p[0].getClass():null) ? (JSObject)getParam(0,p) : null);
                                         }else if(methods[3] == method){
                                         boolean typeCheck = getParam(0,p)!=null?p[0] instanceof Integer:true;
                                         // unregister expects an Integer. Any other type either
                                         // reaches it as null or, depending on checkType, is cast.
                                         module.unregister(checkType(typeCheck, value, methods[3], 0, Integer.class , getParam(0,p)!=null?p[0].getClass():null) ? (Integer)getParam(0,p) : null);
                                         return null;
                                         }else if(methods[4] == method){
                                         boolean typeCheck = getParam(0,p)!=null?p[0] instanceof JSObject:true;
                                         module.send(checkType(typeCheck, value, methods[4], 0, JSObject.class , getParam(0,p)!=null?p[0].getClass():null) ? (JSObject)getParam(0,p) : null);
                                         return null;
                                         }else if(methods[5] == method){
                                         boolean typeCheck = getParam(0,p)!=null?p[0] instanceof JSFunction:true;
                                         // This branch has no return of its own, so it falls
                                         // through to the final null. An unknown method name
                                         // reaches the same null without calling anything.
                                         module.getBlueToothAddress(checkType(typeCheck, value, methods[5], 0, JSFunction.class , getParam(0,p)!=null?p[0].getClass():null) ? (JSFunction)getParam(0,p) : null);
                                         }
            return null;
        }
    }
}
