/*
 * Message-queue API that binds three script-callable functions, for normal, ordered and delayed
 * queues, on the global object at init and removes all three at clear. Each body throws
 * PlatformException with API_NOT_SUPPORT when a script calls it. The three binders are private, so
 * a subclass cannot replace one alone; it would have to override the three-argument init.
 */
package com.milelio.shad.engine.seadragon.api.middle.messageQueue;

import com.milelio.shad.engine.common.exception.PlatformException;
import com.milelio.shad.engine.seadragon.api.ClearApiUtil;
import com.milelio.shad.engine.seadragon.api.JSApiExecuteTemplate;
import com.milelio.shad.engine.seadragon.api.QuickJsApi;
import com.milelio.shad.engine.seadragon.api.enums.CommonApiEnum;
import com.milelio.shad.engine.seadragon.enums.SeaDragonErrorEnum;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequest;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequestContext;
import com.whl.quickjs.wrapper.JSObject;

public class AbstractMessageQueueApi implements QuickJsApi {

    public void init(){

    }

    /**
     * Binds in a fixed order: normal, then ordered, then delayed; only the request reaches the
     * template, not the context.
     */
    @Override
    public void init(JSObject mGlobal, ModelFunctionRequest request, ModelFunctionRequestContext context) {
        initNormalMessageQueue(mGlobal, request);
        initOrderMessageQueue(mGlobal, request);
        initDelayMessageQueue(mGlobal, request);
    }

    private void initNormalMessageQueue(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, CommonApiEnum.DO_NORMAL_MESSAGE_QUEUE.getName(), (object, os) -> {
            throw new PlatformException(SeaDragonErrorEnum.API_NOT_SUPPORT);
        }, request);
    }

    private void initOrderMessageQueue(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, CommonApiEnum.DO_ORDER_MESSAGE_QUEUE.getName(), (object, os) -> {
            throw new PlatformException(SeaDragonErrorEnum.API_NOT_SUPPORT);
        }, request);
    }

    private void initDelayMessageQueue(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, CommonApiEnum.DO_DELAY_MESSAGE_QUEUE.getName(), (object, os) -> {
            throw new PlatformException(SeaDragonErrorEnum.API_NOT_SUPPORT);
        }, request);
    }


    @Override
    public void clear(JSObject mGlobal) {
        // One call passes all three names, matching the three bindings made in init.
        ClearApiUtil.clearApi(mGlobal, CommonApiEnum.DO_NORMAL_MESSAGE_QUEUE.getName(), CommonApiEnum.DO_ORDER_MESSAGE_QUEUE.getName(), CommonApiEnum.DO_DELAY_MESSAGE_QUEUE.getName());
    }
}
