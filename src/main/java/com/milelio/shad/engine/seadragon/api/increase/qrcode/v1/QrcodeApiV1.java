/*
 * Binds the unsupported QR-code API to engine version V1 under the "qrcode" group and supplies a
 * lazily created shared instance.
 */
package com.milelio.shad.engine.seadragon.api.increase.qrcode.v1;

import com.milelio.shad.engine.seadragon.api.annotation.QuickJsApiComponent;
import com.milelio.shad.engine.seadragon.api.increase.qrcode.AbstractQrcodeApi;
import com.milelio.shad.engine.seadragon.enums.JsEngineVersionEnum;

/**
 * 小程序二维码接口
 */
@QuickJsApiComponent(desc = "qrcode api v1", group = "qrcode", version = JsEngineVersionEnum.V1)
public class QrcodeApiV1 extends AbstractQrcodeApi {

    /**
     * 单例
     */
    private static QrcodeApiV1 instance;

    /**
     * Builds the shared instance on first use; the null check repeated inside the class lock keeps
     * concurrent first callers from creating two.
     */
    public static QrcodeApiV1 getInstance() {
        if (instance == null) {
            synchronized (QrcodeApiV1.class) {
                if (instance == null) {
                    instance = new QrcodeApiV1();
                }
            }
        }
        return instance;
    }

}
