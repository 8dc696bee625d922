/*
 * Detaches named functions from a QuickJS global object: each name's property is overwritten with
 * null, and the function it held before, if any, is then passed to JsObjectRecoveryWorker for
 * release.
 */
package com.milelio.shad.engine.seadragon.api;

import com.milelio.shad.engine.seadragon.utils.JsObjectRecoveryWorker;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class ClearApiUtil {


    public static void clearApi(JSObject mGlobal, String... apis) {
        List<String> apiNameList = Arrays.asList(apis);
        // Calling with no names gives an empty list, so the method returns before touching the
        // global.
        if (CollectionUtils.isEmpty(apiNameList)) {
            return;
        }


        for (String api : apiNameList) {
            JSFunction heldReference = (JSFunction) mGlobal.getProperty(api);
            //置空全局变量上的 api，再释放原先持有的函数
            mGlobal.setProperty(api, (JSObject) null);
            if (heldReference != null) {
                JsObjectRecoveryWorker.releaseJSFunction(heldReference);
            }
        }
    }
}
