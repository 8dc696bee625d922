/*
 * Provides the V1 image API as one lazily created, shared instance; the URL-to-Base64 function and
 * its cleanup are inherited unchanged from AbstractImageApi.
 */
package com.milelio.shad.engine.seadragon.api.base.image.v1;

import com.milelio.shad.engine.seadragon.api.annotation.QuickJsApiComponent;
import com.milelio.shad.engine.seadragon.api.base.image.AbstractImageApi;
import com.milelio.shad.engine.seadragon.enums.JsEngineVersionEnum;

@QuickJsApiComponent(desc = "image api v1", group = "image", version = JsEngineVersionEnum.V1)
public class ImageApiV1 extends AbstractImageApi {

    private static ImageApiV1 instance;

    /**
     * Double-checked under the class lock, so concurrent first callers still get a single
     * instance.
     */
    public static ImageApiV1 getInstance() {
        if (instance == null) {
            synchronized (ImageApiV1.class) {
                if (instance == null) {
                    instance = new ImageApiV1();
                }
            }
        }
        return instance;
    }

}
