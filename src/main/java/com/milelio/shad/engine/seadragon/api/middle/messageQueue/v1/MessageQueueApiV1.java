/*
 * Version 1 message-queue API in the messageQueue group; it inherits all three queue functions
 * unchanged, so each still throws API_NOT_SUPPORT, and one lazily built instance is shared.
 */
package com.milelio.shad.engine.seadragon.api.middle.messageQueue.v1;

import com.milelio.shad.engine.seadragon.api.annotation.QuickJsApiComponent;
import com.milelio.shad.engine.seadragon.api.middle.messageQueue.AbstractMessageQueueApi;
import com.milelio.shad.engine.seadragon.enums.JsEngineVersionEnum;

@QuickJsApiComponent(desc = "message queue api v1", group = "messageQueue", version = JsEngineVersionEnum.V1)
public class MessageQueueApiV1 extends AbstractMessageQueueApi {

    private static MessageQueueApiV1 instance;

    /**
     * Rechecks null under the class lock so only one instance is built.
     */
    public static MessageQueueApiV1  getInstance(){
        if (instance == null) {
            synchronized (MessageQueueApiV1 .class) {
                if (instance == null) {
                    instance = new MessageQueueApiV1();
                }
            }
        }
        return instance;
    }





}
