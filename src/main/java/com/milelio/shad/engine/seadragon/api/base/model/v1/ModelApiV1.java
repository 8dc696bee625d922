/*
 * Exposes the version 1 model API as one lazily created, shared instance; all of its behaviour
 * comes from AbstractModelApi.
 */
package com.milelio.shad.engine.seadragon.api.base.model.v1;

import com.milelio.shad.engine.seadragon.api.annotation.QuickJsApiComponent;
import com.milelio.shad.engine.seadragon.api.base.model.AbstractModelApi;
import com.milelio.shad.engine.seadragon.enums.JsEngineVersionEnum;

@QuickJsApiComponent(
        desc = "model api v1",
        group = "model",
        version = JsEngineVersionEnum.V1
)
public class ModelApiV1 extends AbstractModelApi {


    private static ModelApiV1 INSTANCE;

    /**
     * The unlocked null check skips the lock once the instance exists. The second check inside the
     * lock stops two first callers from each creating an instance.
     */
    public static ModelApiV1 getInstance() {
        if (INSTANCE == null) {
            synchronized (ModelApiV1.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ModelApiV1();
                }
            }
        }
        return INSTANCE;
    }


}
