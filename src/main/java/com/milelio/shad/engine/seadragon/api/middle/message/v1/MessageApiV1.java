/*
 * Version 1 message API in the message group; with no overrides, both MQTT push and device notify
 * still throw API_NOT_SUPPORT, and one lazily built instance is shared.
 */
package com.milelio.shad.engine.seadragon.api.middle.message.v1;

import com.milelio.shad.engine.seadragon.api.annotation.QuickJsApiComponent;
import com.milelio.shad.engine.seadragon.api.middle.message.AbstractMessageApi;
import com.milelio.shad.engine.seadragon.enums.JsEngineVersionEnum;

@QuickJsApiComponent(desc = "message api v1", group = "message", version = JsEngineVersionEnum.V1)
public class MessageApiV1 extends AbstractMessageApi {

    private static MessageApiV1 instance;

    /**
     * Rechecks null under the class lock so only one instance is built.
     */
    public static MessageApiV1  getInstance(){
        if (instance == null) {
            synchronized (MessageApiV1 .class) {
                if (instance == null) {
                    instance = new MessageApiV1();
                }
            }
        }
        return instance;
    }



}
