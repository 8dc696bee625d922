/*
 * Attaches the unsupported temporary-file API to engine version V1 in the "tmp" group and gives it
 * a single lazily created instance.
 */
package com.milelio.shad.engine.seadragon.api.increase.tempFile.v1;

import com.milelio.shad.engine.seadragon.api.annotation.QuickJsApiComponent;
import com.milelio.shad.engine.seadragon.api.increase.tempFile.AbstractTempFileApi;
import com.milelio.shad.engine.seadragon.enums.JsEngineVersionEnum;

/**
 * 版本一的能力接口
 *
 */
@QuickJsApiComponent(desc = "temp file api v1", group = "tmp", version = JsEngineVersionEnum.V1)
public class TempFileApiV1 extends AbstractTempFileApi {

    /**
     * 单例
     */
    private static TempFileApiV1 instance;

    /**
     * The outer null check avoids locking after the first call. The inner check, made under the
     * class lock, means only one instance is constructed when several threads arrive first
     * together.
     */
    public static TempFileApiV1 getInstance() {
        if (instance == null) {
            synchronized (TempFileApiV1.class) {
                if (instance == null) {
                    instance = new TempFileApiV1();
                }
            }
        }
        return instance;
    }

}
