/*
 * Version 1 cache API for the script engine, in the cache group; it adds nothing to
 * AbstractCacheApi and is served as one lazily built shared instance.
 */
package com.milelio.shad.engine.seadragon.api.middle.cache.v1;

import com.milelio.shad.engine.seadragon.api.annotation.QuickJsApiComponent;
import com.milelio.shad.engine.seadragon.api.middle.cache.AbstractCacheApi;
import com.milelio.shad.engine.seadragon.enums.JsEngineVersionEnum;

@QuickJsApiComponent(desc = "cache api v1", group = "cache", version = JsEngineVersionEnum.V1)
public class CacheApiV1 extends AbstractCacheApi {
    private static CacheApiV1 instance;

    /**
     * Rechecks null under the class lock so racing first callers build just one instance.
     */
    public static CacheApiV1  getInstance(){
        if (instance == null) {
            synchronized (CacheApiV1 .class) {
                if (instance == null) {
                    instance = new CacheApiV1();
                }
            }
        }
        return instance;
    }
}
