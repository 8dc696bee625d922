/*
 * Provides the V1 distributed-lock API as one lazily created, shared instance; validation, key
 * building and registration are all inherited from AbstractLockApi.
 */
package com.milelio.shad.engine.seadragon.api.base.lock.v1;

import com.milelio.shad.engine.seadragon.api.annotation.QuickJsApiComponent;
import com.milelio.shad.engine.seadragon.api.base.lock.AbstractLockApi;
import com.milelio.shad.engine.seadragon.enums.JsEngineVersionEnum;

/**
 * 分布式锁
 */
@QuickJsApiComponent(desc = "lock api v1", group = "lock", version = JsEngineVersionEnum.V1)
public class LockApiV1 extends AbstractLockApi {
    private static LockApiV1 instance;

    /**
     * Double-checked under the class lock, so concurrent first callers still get a single
     * instance.
     */
    public static LockApiV1 getInstance() {
        if (instance == null) {
            synchronized (LockApiV1.class) {
                if (instance == null) {
                    instance = new LockApiV1();
                }
            }
        }
        return instance;
    }
}
