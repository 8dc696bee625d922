/*
 * Provides the V1 crypto API to scripts as one lazily created, process-wide instance; all of its
 * behaviour comes from AbstractCryptoApi, and this class overrides nothing.
 */
package com.milelio.shad.engine.seadragon.api.base.crypto.v1;

import com.milelio.shad.engine.seadragon.api.annotation.QuickJsApiComponent;
import com.milelio.shad.engine.seadragon.api.base.crypto.AbstractCryptoApi;
import com.milelio.shad.engine.seadragon.enums.JsEngineVersionEnum;

@QuickJsApiComponent(desc = "crypto api", group = "crypto", version = JsEngineVersionEnum.V1)
public class CryptoApiV1 extends AbstractCryptoApi {

    private static CryptoApiV1 instance;

    /**
     * The field is checked once without a lock and again under the class lock, so callers racing
     * on first use construct only one instance.
     */
    public static CryptoApiV1 getInstance() {
        if (instance == null) {
            synchronized (CryptoApiV1.class) {
                if (instance == null) {
                    instance = new CryptoApiV1();
                }
            }
        }
        return instance;
    }
}
