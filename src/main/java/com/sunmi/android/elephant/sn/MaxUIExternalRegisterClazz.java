/*
 * Registers the serial-number module with the MaxUI module manager under the name "sunmi". The
 * model builds SerialNumber instances and routes the one exposed call, getSerialNumber, to them.
 * Before the call, it checks that the first argument is a JSObject.
 */
package com.sunmi.android.elephant.sn;

import com.milelio.core.MaxUIModule;
import com.milelio.core.MaxUIModuleManager;
import com.whl.quickjs.wrapper.JSObject;

public class MaxUIExternalRegisterClazz {
    public static void register(){
        // The name "sunmi" here is the one scripts use to reach this module.
        MaxUIModuleManager.register("sunmi", new SerialNumberModel());
    }

   public static class SerialNumberModel extends MaxUIModuleManager.ModuleModel{
        public SerialNumberModel(){
            apiNameSpace = "MaxAPI";
            componentNameSpace = "";
            lazy = false;
            className = "SerialNumber";
            path = "com.sunmi.android.elephant.sn.SerialNumber";
            packageName = "com.sunmi.android.elephant.sn";
            value = "sunmi";
            // call relies on methods[0] being getSerialNumber.
            methods = new String[]{"getSerialNumber",};
        }

        @Override
        public MaxUIModule create() {
            return new SerialNumber();
        }

        @Override
        public Object call(MaxUIModule serialNumber,String method, Object... p) {
                                         SerialNumber module = (SerialNumber) serialNumber;
                                         if(methods[0] == method){
                                         boolean typeCheck = getParam(0,p)!=null?p[0] instanceof JSObject:true;
                                         // A missing or wrong-typed argument can reach
                                         // getSerialNumber as null.
                                         module.getSerialNumber(checkType(typeCheck, value, methods[0], 0, JSObject.class , getParam(0,p)!=null?p[0].getClass():null) ? (JSObject)getParam(0,p) : null);
                                         }
            // Every path returns null, since getSerialNumber reports its result through the script
            // callback.
            return null;
        }
    }
}
