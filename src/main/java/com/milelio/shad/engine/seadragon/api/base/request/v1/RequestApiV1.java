/*
 * Registers the request API group for engine version V1 through its annotation, takes every
 * behaviour from AbstractRequestApi, and exposes one shared, lazily created instance.
 */
package com.milelio.shad.engine.seadragon.api.base.request.v1;

import com.milelio.shad.engine.seadragon.api.annotation.QuickJsApiComponent;
import com.milelio.shad.engine.seadragon.api.base.request.AbstractRequestApi;
import com.milelio.shad.engine.seadragon.enums.JsEngineVersionEnum;

/**
 * 请求api v1
 */
@QuickJsApiComponent(desc = "request api v1", group = "request", version = JsEngineVersionEnum.V1)
public class RequestApiV1 extends AbstractRequestApi {

    private static RequestApiV1 instance;

    /**
     * Double-checked locking creates the instance once under the class lock, and later calls
     * return it without taking the lock.
     */
    public static RequestApiV1 getInstance() {
        if (instance == null) {
            synchronized (RequestApiV1.class) {
                if (instance == null) {
                    instance = new RequestApiV1();
                }
            }
        }
        return instance;
    }
}
