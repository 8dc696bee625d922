/*
 * Chooses which QuickJsApi implementations and which configuration list apply to an engine
 * version. The BEAT constant selects the beta set of three APIs (lock, model, request) and
 * QuickJsApiConfigBeta. Every other version value falls to the V1 set of fifteen APIs and
 * QuickJsApiConfigV1. Each API object is obtained through its own getInstance. A new list is built
 * on every call, so changing a returned list does not affect later calls. Because both lookups use
 * the same BEAT/default split, the API objects and the configuration list come from the same
 * version.
 */
package com.milelio.shad.engine.seadragon.api;

import com.milelio.shad.engine.seadragon.api.base.async.v1.AsyncApiV1;
import com.milelio.shad.engine.seadragon.api.base.crypto.v1.CryptoApiV1;
import com.milelio.shad.engine.seadragon.api.base.image.v1.ImageApiV1;
import com.milelio.shad.engine.seadragon.api.base.lock.beta.LockApi;
import com.milelio.shad.engine.seadragon.api.base.lock.v1.LockApiV1;
import com.milelio.shad.engine.seadragon.api.base.model.beta.ModelApi;
import com.milelio.shad.engine.seadragon.api.base.model.v1.ModelApiV1;
import com.milelio.shad.engine.seadragon.api.base.request.beta.RequestApi;
import com.milelio.shad.engine.seadragon.api.base.request.v1.RequestApiV1;
import com.milelio.shad.engine.seadragon.api.base.sequence.v1.SequenceApiV1;
import com.milelio.shad.engine.seadragon.api.base.transaction.v1.TransactionApiV1;
import com.milelio.shad.engine.seadragon.api.config.QuickJsApiConfigBeta;
import com.milelio.shad.engine.seadragon.api.config.QuickJsApiConfigV1;
import com.milelio.shad.engine.seadragon.api.increase.permission.v1.PermissionApiV1;
import com.milelio.shad.engine.seadragon.api.increase.qrcode.v1.QrcodeApiV1;
import com.milelio.shad.engine.seadragon.api.increase.tempFile.v1.TempFileApiV1;
import com.milelio.shad.engine.seadragon.api.middle.cache.v1.CacheApiV1;
import com.milelio.shad.engine.seadragon.api.middle.email.v1.EmailApiV1;
import com.milelio.shad.engine.seadragon.api.middle.message.v1.MessageApiV1;
import com.milelio.shad.engine.seadragon.api.middle.messageQueue.v1.MessageQueueApiV1;
import com.milelio.shad.engine.seadragon.enums.JsEngineVersionEnum;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class QuickJsApiLocator {

    /**
     * Shared locator, created lazily by getInstance.
     */
    private static QuickJsApiLocator instance;

    public static QuickJsApiLocator getInstance() {
        // The null check repeats inside the synchronized block, so two threads that both saw null
        // still create only one instance.
        if (instance == null) {
            synchronized (QuickJsApiLocator.class) {
                if (instance == null) {
                    instance = new QuickJsApiLocator();
                }
            }
        }
        return instance;
    }

    public List<QuickJsApi> getQuickJsApi(JsEngineVersionEnum jsEngineVersion) {
        // Switching on a null version throws NullPointerException. The default branch covers every
        // enum value other than BEAT, including any added later.
        switch (jsEngineVersion) {
            case BEAT:
                return getQuickJsApiForBeta();
            default:
                return getQuickJsApiForV1();
        }
    }

    /**
     * 获取所有版本号 为 beta版本 的 API定义
     */
    private List<QuickJsApi> getQuickJsApiForBeta() {
        // Beta entries are added in the order lock, model, request.
        List<QuickJsApi> apis=new ArrayList<>();

        //lock
        apis.add(LockApi.getInstance());
        //model
        apis.add(ModelApi.getInstance());
        //request
        apis.add(RequestApi.getInstance());

        return apis;
    }

    /**
     * 获取所有版本号 为 V1版本 的 API定义
     */
    private List<QuickJsApi> getQuickJsApiForV1() {
        // Entries keep their insertion order, from lock through tempFile.
        List<QuickJsApi> apis=new ArrayList<>();

        //lock
        apis.add(LockApiV1.getInstance());
        //crypto
        apis.add(CryptoApiV1.getInstance());
        //image
        apis.add(ImageApiV1.getInstance());
        //model
        apis.add(ModelApiV1.getInstance());
        //request
        apis.add(RequestApiV1.getInstance());
        //sequence
        apis.add(SequenceApiV1.getInstance());
        //transaction
        apis.add(TransactionApiV1.getInstance());

        //cache
        apis.add(CacheApiV1.getInstance());
        //message
        apis.add(MessageApiV1.getInstance());
        //qrcode
        apis.add(QrcodeApiV1.getInstance());
        //permission
        apis.add(PermissionApiV1.getInstance());
        //email
        apis.add(EmailApiV1.getInstance());
        //messageQueue
        apis.add(MessageQueueApiV1.getInstance());
        //async
        apis.add(AsyncApiV1.getInstance());
        //tempFile
        apis.add(TempFileApiV1.getInstance());
        return apis;
    }

    /**
     * Only the string list from the configuration pair is returned; its engine-version half is
     * dropped.
     */
    public LinkedList<String> getApiConfig(JsEngineVersionEnum jsEngineVersion) {
        switch (jsEngineVersion) {
            case BEAT:
                return QuickJsApiConfigBeta.getInstance().loadApiConfig().getRight();
            default:
                return QuickJsApiConfigV1.getInstance().loadApiConfig().getRight();
        }
    }
}
