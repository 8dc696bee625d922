/*
 * Registers the "message" module with the module manager. It describes the module's namespace and
 * class and turns calls from script into calls on MessageModule. call() matches the method name,
 * checks each argument's type and passes a null for any argument that is absent or of the wrong
 * type.
 */
package com.sunmi.max.mqtt;

import com.milelio.core.MaxUIModule;
import com.milelio.core.MaxUIModuleManager;
import com.whl.quickjs.wrapper.JSFunction;

public class MaxUIExternalRegisterClazz {

    static public void register() {
        // The module is registered under the same name as value; create() supplies the instances
        // that call() later receives.
        MaxUIModuleManager.register("message", new MaxUIExternalRegisterClazz.MessageModuleModel());
    }


    public static class MessageModuleModel extends MaxUIModuleManager.ModuleModel {

        public MessageModuleModel() {
            this.apiNameSpace = "MaxAPI";
            this.componentNameSpace = "";
            // With lazy set to false, the manager is told not to create this module lazily.
            this.lazy = false;
            this.className = "MessageModule";
            this.path = "com.sunmi.max.mqtt.MessageModule";
            this.packageName = "com.sunmi.max.mqtt";
            this.value = "message";
            // The order of this array matters, because call() picks the branch by index: 0 is
            // subscribe and 1 is unsubscribe.
            this.methods = new String[]{"subscribe", "unsubscribe"};
        }

        @Override
        public Object call(MaxUIModule instance, String method, Object ...params) {
            MessageModule currentInstance = (MessageModule) instance;
            Object result = null;
            if (method == this.methods[0]) {
                String name = null;
                // An absent or null argument counts as checked and is passed as null; a present
                // argument is used only when checkType accepts its class, and null is passed
                // otherwise.
                boolean isCheckedType = getParam(0, params) != null ? params[0] instanceof String : true;
                name = checkType(isCheckedType, this.value, this.methods[0], 0, String.class, getParam(0, params) != null ? params[0].getClass() : null) ? (String) getParam(0, params) : null;
                JSFunction onMessage = null;
                 isCheckedType = getParam(1, params) != null ? params[1] instanceof JSFunction : true;
                onMessage = checkType(isCheckedType, this.value, this.methods[0], 1, JSFunction.class, getParam(1, params) != null ? params[1].getClass() : null) ? (JSFunction) getParam(1, params) : null;
                JSFunction onError = null;
                 isCheckedType = getParam(2, params) != null ? params[2] instanceof JSFunction : true;
                onError = checkType(isCheckedType, this.value, this.methods[0], 2, JSFunction.class, getParam(2, params) != null ? params[2].getClass() : null) ? (JSFunction) getParam(2, params) : null;
                // A null callback passed here makes subscribe return without registering anything.
                currentInstance.subscribe(name,onMessage,onError);
            }
            else if (method == this.methods[1]) {
                String topic = null;
                boolean isCheckedType = getParam(0, params) != null ? params[0] instanceof String : true;
                topic = checkType(isCheckedType, this.value, this.methods[1], 0, String.class, getParam(0, params) != null ? params[0].getClass() : null) ? (String) getParam(0, params) : null;
                currentInstance.unsubscribe(topic);
            }
            // Neither module method returns a value, so the result is always null.
            return result;
        }

        @Override
        public MaxUIModule create() {
            return new MessageModule();
        }

    }
}
