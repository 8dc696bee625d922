/*
 * Version 1 email API in the email group; it overrides nothing, so a script's email-send call
 * still fails with API_NOT_SUPPORT, and it is served as one lazily built shared instance.
 */
package com.milelio.shad.engine.seadragon.api.middle.email.v1;

import com.milelio.shad.engine.seadragon.api.annotation.QuickJsApiComponent;
import com.milelio.shad.engine.seadragon.api.middle.email.AbstractEmailApi;
import com.milelio.shad.engine.seadragon.enums.JsEngineVersionEnum;

@QuickJsApiComponent(desc = "email api v1", group = "email", version = JsEngineVersionEnum.V1)
public class EmailApiV1 extends AbstractEmailApi {

    private static EmailApiV1 instance;

    /**
     * Rechecks null under the class lock so only one instance is built.
     */
    public static EmailApiV1  getInstance(){
        if (instance == null) {
            synchronized (EmailApiV1 .class) {
                if (instance == null) {
                    instance = new EmailApiV1();
                }
            }
        }
        return instance;
    }


}
