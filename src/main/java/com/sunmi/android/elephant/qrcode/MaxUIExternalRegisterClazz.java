/*
 * Registers a model for QRCodeModule with MaxUIModuleManager under the "base" key. The model holds
 * the module's naming metadata and its two script-callable method names. create() builds
 * instances, and call() routes a named call to the matching method. call() casts its instance to
 * QRCodeModule, so it only works with instances built by create().
 */
package com.sunmi.android.elephant.qrcode;

import com.milelio.core.MaxUIModule;
import com.milelio.core.MaxUIModuleManager;
import com.whl.quickjs.wrapper.JSObject;

public class MaxUIExternalRegisterClazz {

    public static void register(){
        MaxUIModuleManager.register("base",new QRCodeModuleModel());
    }

    public static class QRCodeModuleModel extends MaxUIModuleManager.ModuleModel {

        public QRCodeModuleModel() {
            super();
            this.apiNameSpace = "MaxAPI";
            this.componentNameSpace = "";
            this.lazy = false;
            this.className = "QRCodeModule";
            this.path = "com.sunmi.android.elephant.qrcode.QRCodeModule";
            this.packageName = "com.sunmi.android.elephant.qrcode";
            this.value = "base";
            // call() dispatches by index, so methods[0] must stay generateQRCodeBase64 and
            // methods[1] must stay generateQRCode.
            this.methods = new String[] {"generateQRCodeBase64","generateQRCode"};
        }

        @Override
        public MaxUIModule create() {
            return new QRCodeModule();
        }

        @Override
        public Object call(MaxUIModule instance, String name, Object... args) {
            QRCodeModule m = (QRCodeModule) instance;
            // name is compared by reference against the array entries, so it must be the very
            // String object held in methods. A missing or null first argument skips the instanceof
            // test. When checkType rejects the argument, null is passed instead.
            if(this.methods[0] == name){
                return m.generateQRCodeBase64(checkType(getParam(0,args)==null ?true:args[0] instanceof String ,this.value, this.methods[0],0,String.class ,getParam(0,args)==null? null: args[0].getClass())? (String)getParam(0,args):null);
            }else if(this.methods[1] == name){
                // generateQRCode is void, so this branch falls through to return null.
                m.generateQRCode(checkType(getParam(0,args)==null ?true:args[0] instanceof JSObject ,this.value, this.methods[1],0,JSObject.class ,getParam(0,args)==null? null: args[0].getClass())? (JSObject)getParam(0,args):null);
            }
            return null;
        }
    }

}
