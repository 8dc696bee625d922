/*
 * Registers the transaction API group for engine version V1 through its annotation, with all
 * behaviour inherited from AbstractTransactionApi and a single shared instance built lazily.
 */
package com.milelio.shad.engine.seadragon.api.base.transaction.v1;

import com.milelio.shad.engine.seadragon.api.annotation.QuickJsApiComponent;
import com.milelio.shad.engine.seadragon.api.base.transaction.AbstractTransactionApi;
import com.milelio.shad.engine.seadragon.enums.JsEngineVersionEnum;

/**
 * 事务api v1
 *
 */
@QuickJsApiComponent(desc = "transaction api v1", group = "transaction", version = JsEngineVersionEnum.V1)
public class TransactionApiV1 extends AbstractTransactionApi {

    private static TransactionApiV1 instance;

    /**
     * Double-checked locking constructs the instance once under the class lock; subsequent calls
     * return it directly.
     */
    public static TransactionApiV1 getInstance() {
        if (instance == null) {
            synchronized (TransactionApiV1.class) {
                if (instance == null) {
                    instance = new TransactionApiV1();
                }
            }
        }
        return instance;
    }
}
