/*
 * Registers the AI voice module with the MaxUI module manager under the name aiVoice and describes
 * it: its namespaces, class path and the three method names scripts may invoke. The nested model
 * creates AIVoiceModule instances and routes each script call to the matching Java method,
 * checking the type of its single argument first.
 */
package com.sunmi.android.elephant.aivoice;

import com.milelio.core.MaxUIModule;
import com.milelio.core.MaxUIModuleManager;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;

public class MaxUIExternalRegisterClazz {

    public static void register() {
        MaxUIModuleManager.register("aiVoice", new AIVoiceModuleModel());
    }

    public static class AIVoiceModuleModel extends MaxUIModuleManager.ModuleModel {

        public AIVoiceModuleModel() {
            // Scripts reach the methods through the maxsdk_tts API namespace; call relies on the
            // order of the methods array, indexing it 0 to 2.
            apiNameSpace = "maxsdk_tts";
            componentNameSpace = "";
            lazy = false;
            className = "AIVoiceModule";
            path = "com.sunmi.android.elephant.aivoice.AIVoiceModule";
            packageName = "com.sunmi.android.elephant.aivoice";
            value = "aiVoice";
            methods = new String[]{"download", "play", "voiceListener"};
        }

        @Override
        public MaxUIModule create() {
            return new AIVoiceModule();
        }

        @Override
        public Object call(MaxUIModule callTarget, String method, Object... params) {
            AIVoiceModule classInstance = (AIVoiceModule) callTarget;
            // Dispatch compares with ==, so method must be the same String object as the entry in
            // methods. A null or absent argument passes the type check and reaches the method as
            // null, and an argument of another type is passed as null when checkType returns
            // false.
            if (methods[0] == method) {
                boolean __checkType_value = getParam(0, params) != null ? (params[0] instanceof JSArray) : true;
                classInstance.download(checkType(__checkType_value, value, methods[0], 0, JSArray.class, getParam(0, params) != null ? params[0].getClass() : null) ? (JSArray) getParam(0, params) : null);
                return null;
            } else if (methods[1] == method) {
                boolean __checkType_value = getParam(0, params) != null ? (params[0] instanceof JSObject) : true;
                classInstance.play(checkType(__checkType_value, value, methods[1], 0, JSObject.class, getParam(0, params) != null ? params[0].getClass() : null) ? (JSObject) getParam(0, params) : null);
                return null;
            } else if (methods[2] == method) {
                boolean __checkType_value = getParam(0, params) != null ? (params[0] instanceof JSFunction) : true;
                classInstance.voiceListener(checkType(__checkType_value, value, methods[2], 0, JSFunction.class, getParam(0, params) != null ? params[0].getClass() : null) ? (JSFunction) getParam(0, params) : null);
                return null;
            }
            // Unknown method names are ignored, and every branch returns null because none of the
            // module methods has a result.
            return null;
        }
    }
}
