/*
 * Registers the sequence API group for engine version V1 through its annotation, with all
 * behaviour inherited from AbstractSequenceApi and one shared, lazily created instance.
 */
package com.milelio.shad.engine.seadragon.api.base.sequence.v1;

import com.milelio.shad.engine.seadragon.api.annotation.QuickJsApiComponent;
import com.milelio.shad.engine.seadragon.api.base.sequence.AbstractSequenceApi;
import com.milelio.shad.engine.seadragon.enums.JsEngineVersionEnum;

/**
 * 序列api v1
 */
@QuickJsApiComponent(desc = "sequence api v1", group = "sequence", version = JsEngineVersionEnum.V1)
public class SequenceApiV1 extends AbstractSequenceApi {

    private static SequenceApiV1 instance;

    /**
     * Double-checked locking builds the instance once under the class lock; later calls skip the
     * lock.
     */
    public static SequenceApiV1 getInstance() {
        if (instance == null) {
            synchronized (SequenceApiV1.class) {
                if (instance == null) {
                    instance = new SequenceApiV1();
                }
            }
        }
        return instance;
    }
}
