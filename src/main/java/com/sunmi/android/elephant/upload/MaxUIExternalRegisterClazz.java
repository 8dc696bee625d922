/*
 * Registers two module models, both under the name "request": one that creates and dispatches to
 * DownloadModule and one that creates UploadModule backed by a new OkHttpImpl. Each model's call
 * takes a single JSObject options argument, type-checks it with checkType, passes it to the module
 * method and returns null whatever that method does. A wrong argument type is passed on as null
 * rather than rejected here.
 */
package com.sunmi.android.elephant.upload;

import com.milelio.core.MaxUIModule;
import com.milelio.core.MaxUIModuleManager;
import com.sunmi.android.elephant.download.DownloadModule;
import com.whl.quickjs.wrapper.JSObject;

public class MaxUIExternalRegisterClazz {
    public static void register() {
        // Both models share the namespace value "request"; upload is registered first, then
        // download.
        MaxUIModuleManager.register("request", new UploadModuleModel());
        MaxUIModuleManager.register("request", new DownloadModuleModel());
    }



    public static class DownloadModuleModel extends MaxUIModuleManager.ModuleModel {

        public DownloadModuleModel() {
            

            this.apiNameSpace = "MaxAPI"; 
            this.componentNameSpace = ""; 
            this.lazy = false; 
            this.className = "DownloadModule"; 
            this.path = "com.sunmi.android.elephant.download.DownloadModule"; 
            this.packageName = "com.sunmi.android.elephant.download"; 
            this.value = "request"; 
            // Only one method is exposed, so call() compares solely against methods[0], by
            // reference.
            this.methods = new String[]{"download"}; 
        }

        public MaxUIModule create() {
            return new DownloadModule();
        }

        @SuppressWarnings("unchecked")
        public Object call(MaxUIModule target, String method, Object... args) {
            DownloadModule m = (DownloadModule) target;
            if (methods[0] == method) {
                JSObject download = null;
                // A missing argument is accepted; otherwise it must be a JSObject. If checkType
                // refuses it, download receives null.
                boolean downloadNeed = (getParam(0, args) == null) ? true:args[0] instanceof JSObject;
                if (checkType(downloadNeed, value, methods[0], 0, JSObject.class, getParam(0,args) == null?null:args[0].getClass())) {
                    download = (JSObject) getParam(0, args);
                }
                // Nothing from download is returned; call always ends with null.
                m.download(download);
            }

            return null;
        }

    }

    public static class UploadModuleModel extends MaxUIModuleManager.ModuleModel {

        public UploadModuleModel() {
            

            this.apiNameSpace = "MaxAPI"; 
            this.componentNameSpace = ""; 
            this.lazy = false; 
            this.className = "UploadModule"; 
            this.path = "com.sunmi.android.elephant.upload.UploadModule"; 
            this.packageName = "com.sunmi.android.elephant.upload"; 
            this.value = "request"; 
            this.methods = new String[]{"upload"}; 
        }

        public MaxUIModule create() {
            // Every created UploadModule gets its own OkHttpImpl.
            return new UploadModule(new OkHttpImpl());
        }

        @SuppressWarnings("unchecked")
        public Object call(MaxUIModule target, String method, Object... args) {
            UploadModule m = (UploadModule) target;
            if (methods[0] == method) {
                JSObject upload = null;
                // Same rule as for download: null is allowed, any other non-JSObject value leaves
                // upload null.
                boolean uploadNeed = (getParam(0, args) == null) ? true:args[0] instanceof JSObject;
                if (checkType(uploadNeed, value, methods[0], 0, JSObject.class, getParam(0,args) == null?null:args[0].getClass())) {
                    upload = (JSObject) getParam(0, args);
                }
                // The return value of call stays null regardless of the upload outcome.
                m.upload(upload);
            }

            return null;
        }

    }

}
