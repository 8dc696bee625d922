/*
 * Binds the async submit API to engine version V1 in the "async" group and hands out one lazily
 * created shared instance, checking the field again under the class lock before constructing it.
 */
package com.milelio.shad.engine.seadragon.api.base.async.v1;

import com.milelio.shad.engine.seadragon.api.annotation.QuickJsApiComponent;
import com.milelio.shad.engine.seadragon.api.base.async.AbstractAsyncApi;
import com.milelio.shad.engine.seadragon.enums.JsEngineVersionEnum;

@QuickJsApiComponent(desc = "async api", version = JsEngineVersionEnum.V1, group = "async")
public class AsyncApiV1 extends AbstractAsyncApi {

    private static AsyncApiV1 instance;

    public static AsyncApiV1 getInstance() {
        if (instance == null) {
            synchronized (AsyncApiV1.class) {
                if (instance == null) {
                    instance = new AsyncApiV1();
                }
            }
        }
        return instance;
    }
}
